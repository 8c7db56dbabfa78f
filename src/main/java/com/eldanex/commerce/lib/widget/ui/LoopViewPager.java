package com.eldanex.commerce.lib.widget.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

/**
 * Endless ViewPager: after the last page comes the first again and before the first the last.
 * The adapter given to {@link #setAdapter(PagerAdapter)} is wrapped in a
 * {@link LoopPagerAdapterWrapper}; {@link #getCurrentItem()}, {@link #setCurrentItem(int)} and the
 * listener set with {@link #setOnPageChangeListener(OnPageChangeListener)} all use real page
 * indexes. {@code setCurrentItem(count)} from the last page moves forward onto the first page
 * (and {@code setCurrentItem(-1)} from the first back onto the last).
 */
public class LoopViewPager extends ViewPagerModify {
    private LoopPagerAdapterWrapper mWrapper;
    private OnPageChangeListener mOuterListener;
    private int mLastRealPosition;

    private final OnPageChangeListener mLoopListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mOuterListener != null && mWrapper != null) {
                mOuterListener.onPageScrolled(mWrapper.toRealPosition(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int real = mWrapper.toRealPosition(position);
            if (real != mLastRealPosition) {
                mLastRealPosition = real;
                if (mOuterListener != null) {
                    mOuterListener.onPageSelected(real);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_IDLE && mWrapper != null && mWrapper.isLooping()) {
                // Resting on one of the two copies: jump to the real page it shows.
                int inner = LoopViewPager.super.getCurrentItem();
                int last = mWrapper.getCount() - 1;
                if (inner == 0 || inner == last) {
                    LoopViewPager.super.setCurrentItem(mWrapper.toInnerPosition(mWrapper.toRealPosition(inner)), false);
                }
            }
            if (mOuterListener != null) {
                mOuterListener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        super.addOnPageChangeListener(mLoopListener);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(mLoopListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mWrapper = adapter == null ? null : new LoopPagerAdapterWrapper(adapter);
        super.setAdapter(mWrapper);
        mLastRealPosition = 0;
        if (mWrapper != null) {
            super.setCurrentItem(mWrapper.toInnerPosition(0), false);
        }
    }

    @Override
    public int getCurrentItem() {
        return mWrapper == null ? 0 : mWrapper.toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mWrapper == null) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        if (!smoothScroll) {
            int realCount = Math.max(1, mWrapper.getRealCount());
            // Without a scroll there is no settling to end on a copy, so go to the real page.
            item = (item % realCount + realCount) % realCount;
        }
        super.setCurrentItem(mWrapper.toInnerPosition(item), smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOuterListener = listener;
    }
}
