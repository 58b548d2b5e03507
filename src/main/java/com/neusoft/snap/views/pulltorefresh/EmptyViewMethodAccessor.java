/*
 * Declares two setters, a public and an internal one, for attaching an empty view.
 */
package com.neusoft.snap.views.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyViewInternal(View emptyView);
    void setEmptyView(View emptyView);
}
