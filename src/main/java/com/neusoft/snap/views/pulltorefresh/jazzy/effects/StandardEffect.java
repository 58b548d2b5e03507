/*
 * Implements JazzyEffect with no effect: both callbacks leave the item view and the animator
 * untouched, so items show without any extra animation.
 */
package com.neusoft.snap.views.pulltorefresh.jazzy.effects;

import android.view.View;

import com.neusoft.snap.views.pulltorefresh.jazzy.JazzyEffect;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class StandardEffect implements JazzyEffect {

     @Override
     public void initView(View item, int position, int direction) {
          //do nothing
     }

     @Override
     public void setupAnimation(View item, int position, int direction,
                                ViewPropertyAnimator animator) {
          //do nothing
     }
}
