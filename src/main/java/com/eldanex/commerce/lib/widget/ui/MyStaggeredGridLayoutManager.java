/*
 * A StaggeredGridLayoutManager that only passes on its span count and orientation, adding no
 * behaviour of its own.
 */
package com.eldanex.commerce.lib.widget.ui;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * The app's StaggeredGridLayoutManager for its RecyclerViews.
 */
public class MyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public MyStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
