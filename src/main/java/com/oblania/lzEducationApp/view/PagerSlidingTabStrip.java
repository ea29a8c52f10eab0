/*
 * Extends the library tab strip so tab clicks can be turned off. It stores the pager from
 * setViewPager. After each notifyDataSetChanged it replaces every tab's click listener with one
 * that switches pages only while enClick is true. setViewPager has to run before any tab is
 * clicked, because the listener uses the stored pager.
 */
package com.oblania.lzEducationApp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * com.astuetz.PagerSlidingTabStrip 加上 setEnClick：为 false 时点击标签不切页。
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    private ViewPager pager;
    private boolean enClick = true;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        super.setViewPager(pager);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // 标签都在第一个子 View（标签容器）里，按位置换成可关闭的点击
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each listener captures its own tab index, so a click on tab i selects page i.
            final int position = i;
            tabs.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so setEnClick takes effect without rebuilding the
                    // tabs.
                    if (enClick) {
                        pager.setCurrentItem(position);
                    }
                }
            });
        }
    }

    public void setEnClick(boolean enClick) {
        this.enClick = enClick;
    }
}
