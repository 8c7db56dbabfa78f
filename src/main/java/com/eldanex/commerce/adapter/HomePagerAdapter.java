/*
 * Backs a ViewPager with views built beforehand: the key object of each page is its view, so
 * instantiateItem adds the listed view to the container and returns it, destroyItem removes it
 * again, and isViewFromObject is an identity check.
 */
package com.eldanex.commerce.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a fixed list of ready-made views.
 */
public class HomePagerAdapter extends PagerAdapter {

    private final List<? extends View> viewlist;

    /**
     * The caller's list is kept, not copied; after changing it the caller must call
     * notifyDataSetChanged so getCount and the pages follow.
     */
    public HomePagerAdapter(List<? extends View> viewlist) {
        this.viewlist = viewlist;
    }

    @Override
    public int getCount() {
        return viewlist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewlist.get(position);
        // A view can have one parent only, so a page must have been removed by destroyItem before
        // its position is instantiated again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
