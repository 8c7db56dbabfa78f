/*
 * Wraps a ViewPager whose inner adapter builds one page per PAGE_SIZE items, asking the
 * ListAdapter for each cell and recording it in mItemViews by item position. The observer that
 * setAdapter registers makes the ViewPager rebuild every page on each data change. The offscreen
 * limit is raised to the page count so no page is torn down while swiping, which keeps mItemViews
 * filled for every item; destroyItem clears a page's entries when it is dropped.
 */
package com.eldanex.commerce.lib.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Grid of a ListAdapter's items split into pages of {@value #ROWS} rows by {@value #COLUMNS}
 * columns, swiped sideways page by page. Every page is kept built, so
 * {@link #getItemView(int)} finds the cell of any item. A tap on a cell goes to the
 * AdapterView.OnItemClickListener (with a null parent) with the item's position.
 */
public class PageGridView extends FrameLayout {
    private static final int COLUMNS = 4;
    private static final int ROWS = 2;
    private static final int PAGE_SIZE = COLUMNS * ROWS;

    public interface OnPageChangeListener {
        void onPageChange(int page);
    }

    private final ViewPager mPager;
    /**
     * Cell views by adapter position; filled by instantiateItem, emptied per page by destroyItem
     * and wholly by setAdapter.
     */
    private final SparseArray<View> mItemViews = new SparseArray<View>();
    private ListAdapter mAdapter;
    private PagesAdapter mPagesAdapter;
    private OnPageChangeListener mPageListener;
    private AdapterView.OnItemClickListener mItemClickListener;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mPagesAdapter.notifyDataSetChanged();
            // The page count may have changed; a limit of at least the page count keeps every page
            // built on both sides of the current one.
            mPager.setOffscreenPageLimit(Math.max(1, getPageCount()));
        }
    };

    public PageGridView(Context context) {
        this(context, null);
    }

    public PageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mPageListener != null) {
                    mPageListener.onPageChange(position);
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Detach from the old adapter first so its later changes no longer rebuild this grid.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mItemViews.clear();
        mPagesAdapter = null;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            mPagesAdapter = new PagesAdapter();
        }
        // A null adapter leaves the pager with no pages.
        mPager.setAdapter(mPagesAdapter);
        mPager.setOffscreenPageLimit(Math.max(1, getPageCount()));
    }

    public int getPageCount() {
        // Ceiling division: 9 items give (9 + 7) / 8 = 2 pages, 8 give 1, 0 give 0.
        return mAdapter == null ? 0 : (mAdapter.getCount() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /** The cell showing the item at position, or null when there is none. */
    public View getItemView(int position) {
        return mItemViews.get(position);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mPageListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            LinearLayout pageView = new LinearLayout(getContext());
            pageView.setOrientation(LinearLayout.VERTICAL);
            int count = mAdapter.getCount();
            for (int r = 0; r < ROWS; r++) {
                LinearLayout row = new LinearLayout(getContext());
                for (int c = 0; c < COLUMNS; c++) {
                    // Row-major inside the page: page 1, row 1, column 2 gives 8 + 4 + 2 = 14.
                    final int position = page * PAGE_SIZE + r * COLUMNS + c;
                    View cell;
                    if (position < count) {
                        // No convertView is passed, so each rebuild gets a new cell from the
                        // adapter.
                        cell = mAdapter.getView(position, null, row);
                        cell.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mItemClickListener != null) {
                                    // The id is read at tap time, from the adapter set at that
                                    // moment.
                                    mItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
                                }
                            }
                        });
                        mItemViews.put(position, cell);
                    } else {
                        // An empty filler keeps the last page's columns as wide as on full pages.
                        cell = new View(getContext());
                    }
                    // Zero width with weight 1 splits the row into equal columns; rows split the
                    // page height the same way.
                    row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                }
                pageView.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            // Covers every position the page could hold; filler positions have no entry, so
            // removing them does nothing.
            for (int i = page * PAGE_SIZE; i < (page + 1) * PAGE_SIZE; i++) {
                mItemViews.remove(i);
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as gone, so notifyDataSetChanged destroys and rebuilds them all
            // with fresh cells.
            return POSITION_NONE;
        }
    }
}
