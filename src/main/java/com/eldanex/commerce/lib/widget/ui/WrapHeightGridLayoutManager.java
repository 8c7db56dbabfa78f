/*
 * Turning auto-measure off hands sizing to onMeasure. onMeasure keeps the stock grid measure for
 * an exact height or an empty list, and otherwise sizes the grid from one probe item, so every row
 * is taken to be as tall as the first item.
 */
package com.eldanex.commerce.lib.widget.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Vertical grid whose height wraps its rows, for a grid placed inside a scrolling page: unless the
 * parent fixes the height, the grid measures one item and takes rows * item height, where rows
 * comes from the adapter's item count.
 */
public class WrapHeightGridLayoutManager extends GridLayoutManager {
    private final RecyclerView.Adapter mAdapter;

    public WrapHeightGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout,
                                       RecyclerView.Adapter adapter) {
        super(context, spanCount, orientation, reverseLayout);
        mAdapter = adapter;
    }

    /**
     * With auto-measure off, RecyclerView takes the size set in onMeasure as its own.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int count = mAdapter.getItemCount();
        // The empty checks also keep getViewForPosition(0) from asking for an item that does not
        // exist.
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY || count == 0 || state.getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthSpec);
        View item = recycler.getViewForPosition(0);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) item.getLayoutParams();
        // One column's width: 720 px wide with 20 px padding on each side over 3 spans gives (720
        // - 40) / 3 = 226 px, with the remainder dropped.
        int itemWidth = (width - getPaddingLeft() - getPaddingRight()) / getSpanCount();
        int childWidthSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                lp.leftMargin + lp.rightMargin, lp.width);
        // An unspecified height lets the item take its natural height, and its vertical margins
        // are added back below.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                lp.topMargin + lp.bottomMargin, lp.height);
        item.measure(childWidthSpec, childHeightSpec);
        int itemHeight = item.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        recycler.recycleView(item);

        // Ceiling division: 7 items over 3 spans give (7 + 2) / 3 = 3 rows.
        int rows = (count + getSpanCount() - 1) / getSpanCount();
        int height = rows * itemHeight + getPaddingTop() + getPaddingBottom();
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, View.MeasureSpec.getSize(heightSpec));
        }
        setMeasuredDimension(width, height);
    }
}
