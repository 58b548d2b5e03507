/*
 * Declares setters for a loading header's text, typeface and drawable, with separate labels for
 * pulling, releasing, refreshing and last update.
 */
package com.neusoft.snap.views.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setTextTypeface(Typeface tf);

    void setLoadingDrawable(Drawable imageDrawable);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

}
