/*
 * A ViewPager whose touch paging can be switched off through setPagingEnabled; paging starts
 * enabled.
 */
package com.velroro.dubaidesignweek.utils.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class TabViewPager extends ViewPager {
    private boolean pagingEnabled;

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports no horizontal scrolling in either direction, whatever pagingEnabled holds, to
        // any view that asks.
        return false;
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is disabled, the pager neither intercepts nor handles touches, so swipes do
        // not change the page.
        return pagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled ? super.onTouchEvent(event) : false;
    }
    public final void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
