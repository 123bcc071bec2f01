/*
 * A SwipeRefreshLayout with its own listener interface. Because that interface extends the base
 * one, it can be passed to setOnRefreshListener. stopRefreshing is a named way to hide the spinner
 * once loading ends.
 */
package com.velroro.dubaidesignweek.utils.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The Explore page's pull-to-refresh container: an AndroidX SwipeRefreshLayout with its own
 * listener type and a call that ends the spinner.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Told when the user pulls the page down far enough to refresh.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the spinner but does not call the refresh listener, so it is safe to call from inside
     * the listener's own work.
     */
    public void stopRefreshing() {
        setRefreshing(false);
    }
}
