/*
 * Pages a fixed list of views in a ViewPager. getCount and instantiateItem map an unbounded page
 * position onto the list so that paging wraps around. The same View objects are moved from page to
 * page instead of being recreated.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组现成 View 为页面的 ViewPager 适配器（大图浏览）。多于一个 View 时循环：第 n 页是第 n % size 个 View，
 * 一直可以往后翻。相邻的页不能是同一个 View，所以大图页只有两张图时把它们各放两遍。
 */
public class ViewPagerAdapters extends PagerAdapter {

    private List<View> views;

    public ViewPagerAdapters(List<View> views, Context context) {
        this.views = views;
    }

    @Override
    public int getCount() {
        if (views == null) {
            return 0;
        }
        // Example: with 3 views the count is Integer.MAX_VALUE and page 7 shows view 7 % 3 = 1;
        // with one view the count is 1 and nothing wraps.
        return views.size() > 1 ? Integer.MAX_VALUE : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % views.size());
        // 循环时这个 View 可能还挂在已离开的那一页上
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不移除：同一个 View 可能已被另一页重新用上，由 instantiateItem 在复用时取下
    }
}
