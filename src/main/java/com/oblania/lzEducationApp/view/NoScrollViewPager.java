/*
 * A ViewPager whose swipe handling can be switched off. While noScroll is true it neither
 * intercepts nor consumes touches, so child views still receive them and setCurrentItem still
 * changes pages.
 */
package com.oblania.lzEducationApp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭左右滑动的 ViewPager（setCurrentItem 仍可切页）。
 */
public class NoScrollViewPager extends ViewPager {

    private boolean noScroll = false;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets touch events pass on to the page's children.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When false, the pager does not consume the touch, so no drag starts.
        return !noScroll && super.onTouchEvent(ev);
    }
}
