/*
 * Pages a fixed list of ready-made Views through a ViewPager. instantiateItem adds the page view
 * at a position to the pager and returns that same View as the page key. isViewFromObject
 * therefore only has to test identity, and destroyItem removes the view again by position.
 */
package com.prilavia.littlebee.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * viewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private Context context;

    /**
     * The views are created by the caller, and the list's order is the page order.
     */
    public ViewPagerAdapter(List<View> views, Context context) {
        this.views = views;
        this.context = context;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    /**
     * Returning the View itself as the key is what lets isViewFromObject use ==; returning any
     * other object would break that match.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
