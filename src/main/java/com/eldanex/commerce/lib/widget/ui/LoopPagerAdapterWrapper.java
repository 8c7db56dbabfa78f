package com.eldanex.commerce.lib.widget.ui;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter that {@link LoopViewPager} puts around the caller's adapter. With more than one real
 * page it adds a copy of the last page before the first and a copy of the first after the last
 * (n real pages give n + 2 pager positions), so the pager can always move on and then jump back
 * to the real page without animation.
 * <p>
 * Since two pager positions show the same real page, the wrapped adapter is told both: the
 * position it receives in instantiateItem/destroyItem/setPrimaryItem packs the pager ("virtual")
 * position and the real index, read back with {@link #getVirtual(int)} and {@link #getReal(int)}.
 * With one page (or none) nothing is added and positions are passed on unchanged.
 */
public class LoopPagerAdapterWrapper extends PagerAdapter {
    private static final int REAL_BITS = 16;
    private static final int REAL_MASK = (1 << REAL_BITS) - 1;

    private final PagerAdapter mAdapter;

    public LoopPagerAdapterWrapper(PagerAdapter adapter) {
        mAdapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** The pager position packed into the position the wrapped adapter receives. */
    public static int getVirtual(int position) {
        return position >>> REAL_BITS;
    }

    /** The real page index packed into the position the wrapped adapter receives. */
    public static int getReal(int position) {
        return position & REAL_MASK;
    }

    int getRealCount() {
        return mAdapter.getCount();
    }

    boolean isLooping() {
        return mAdapter.getCount() > 1;
    }

    int toRealPosition(int position) {
        int realCount = mAdapter.getCount();
        if (realCount <= 1) {
            return position;
        }
        return (position - 1 + realCount) % realCount;
    }

    int toInnerPosition(int realPosition) {
        return isLooping() ? realPosition + 1 : realPosition;
    }

    private int pack(int position) {
        return isLooping() ? (position << REAL_BITS) | toRealPosition(position) : position;
    }

    @Override
    public int getCount() {
        int realCount = mAdapter.getCount();
        return realCount > 1 ? realCount + 2 : realCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mAdapter.instantiateItem(container, pack(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mAdapter.destroyItem(container, pack(position), object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mAdapter.setPrimaryItem(container, pack(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The wrapped adapter speaks in real indexes, so only its "gone" answer carries over.
        return mAdapter.getItemPosition(object) == POSITION_NONE ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        mAdapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        mAdapter.finishUpdate(container);
    }

    @Override
    public Parcelable saveState() {
        return mAdapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        mAdapter.restoreState(state, loader);
    }
}
