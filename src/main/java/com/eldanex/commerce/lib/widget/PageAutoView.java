/*
 * A LoopViewPager fills the frame, and a private PagerAdapter builds each page from the
 * ListAdapter's getView, mapping the pager position back to an item index. Setting an adapter, or
 * any change it reports through the observer, swaps in a fresh pager adapter and reports position
 * 0. The turn task reposts itself on this view's handler every 3000 ms, advancing one page only
 * when there are at least two items.
 */
package com.eldanex.commerce.lib.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.eldanex.commerce.lib.widget.ui.LoopPagerAdapterWrapper;
import com.eldanex.commerce.lib.widget.ui.LoopViewPager;

/**
 * Banner pager: each item of a ListAdapter is one page, the pages loop endlessly, and while the
 * turn timer runs the banner moves to the next page every few seconds (a touch holds it until the
 * finger lifts). The adapter's notifyDataSetChanged rebuilds the pages from the first one.
 * {@link PositionListener} hears the page shown; a tap on a page goes to the
 * AdapterView.OnItemClickListener (with a null parent) with the item's position.
 */
public class PageAutoView extends FrameLayout {
    private static final long TURN_DELAY = 3000;

    public interface PositionListener {
        void onPositionChange(int position);
    }

    private final LoopViewPager mPager;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private PositionListener mPositionListener;
    /**
     * Set by startTurnTimer and cleared by abortTurnTimer; a finger lift restarts the turn only
     * while it is set, so a stopped banner stays stopped after a touch.
     */
    private boolean mTurning;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && mAdapter.getCount() > 1) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
            // Reposts even with zero or one item, so the banner starts turning on its own once the
            // adapter grows; only removeCallbacks ends it.
            postDelayed(this, TURN_DELAY);
        }
    };

    public PageAutoView(Context context) {
        this(context, null);
    }

    public PageAutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new LoopViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mPositionListener != null) {
                    mPositionListener.onPositionChange(position);
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        // Without unregistering, changes in the old adapter would still rebuild this banner.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setPositionListener(PositionListener listener) {
        mPositionListener = listener;
    }

    public void startTurnTimer() {
        mTurning = true;
        // Removing first keeps repeated starts from queuing two tasks, which would turn two pages
        // per period.
        removeCallbacks(mTurnTask);
        postDelayed(mTurnTask, TURN_DELAY);
    }

    public void abortTurnTimer() {
        mTurning = false;
        removeCallbacks(mTurnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Any press cancels the pending turn, so the page does not move under the finger.
            removeCallbacks(mTurnTask);
        } else if (mTurning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            removeCallbacks(mTurnTask);
            // The full delay starts again from the lift, not from the last turn.
            postDelayed(mTurnTask, TURN_DELAY);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void rebuild() {
        // A new adapter instance makes the pager drop all its pages and build them again from the
        // first one.
        mPager.setAdapter(mAdapter == null ? null : new PagesAdapter());
        if (mPositionListener != null) {
            // Position 0 is reported even when the adapter is null or empty.
            mPositionListener.onPositionChange(0);
        }
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With one item or none the pager position is the item index; with more it goes
            // through LoopPagerAdapterWrapper.getReal.
            final int real = getCount() > 1 ? LoopPagerAdapterWrapper.getReal(position) : position;
            // A null convertView means getView builds a new view for each page; no page is reused.
            final View page = mAdapter.getView(real, null, container);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The parent is always null, so listeners must not use it; the id comes
                        // from the same mapped index.
                        mOnItemClickListener.onItemClick(null, page, real, mAdapter.getItemId(real));
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
