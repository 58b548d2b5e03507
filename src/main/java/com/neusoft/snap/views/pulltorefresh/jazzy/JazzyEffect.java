package com.neusoft.snap.views.pulltorefresh.jazzy;

import android.view.View;

import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Per-item animation hook: initView sets up a recycled item, and setupAnimation configures the
 * animator passed in for that same item.
 */
public interface JazzyEffect {

     /**
      * method called when view recycled
      *
      * @param item      必须是ListView 或者 GridView, 确保子view是AbsListView.LayoutParams.
      * @param position  .getChildAt(position)
      * @param direction Current scroll direction
      */
     void initView(View item, int position, int direction);

     /**
      * @param item      必须是ListView 或者 GridView, 确保子view是AbsListView.LayoutParams.
      * @param position  .getChildAt(position)
      * @param direction Current scroll direction
      * @param animator  animator for this position
      */
     void setupAnimation(View item, int position, int direction,
                         ViewPropertyAnimator animator);
}
