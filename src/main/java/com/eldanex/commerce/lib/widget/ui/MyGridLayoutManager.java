package com.eldanex.commerce.lib.widget.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The app's GridLayoutManager for its RecyclerViews. Scrolling can be switched off, for a grid
 * that sits inside a page that scrolls as a whole.
 */
public class MyGridLayoutManager extends GridLayoutManager {
    private boolean mScrollEnabled = true;

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return mScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return mScrollEnabled && super.canScrollHorizontally();
    }
}
