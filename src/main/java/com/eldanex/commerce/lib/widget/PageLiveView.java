package com.eldanex.commerce.lib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Vertical pager showing one full-size page at a time: dragging up brings the next page, dragging
 * down the previous one. A release past a quarter of the height, or a fling, turns the page;
 * otherwise the page springs back. There is no page before the first or after the last.
 * {@link OnPageListener#onPageChanged(int)} is told the page that has settled (also once when the
 * adapter is set, and -1 when there is no page). Vertical drags are taken from the pages' own
 * views only after the touch slop, so taps and horizontal gestures still reach them.
 * <p>
 * Three page views are kept (above, current, below); the view that leaves goes back to the
 * adapter as convertView for the page that comes into reach.
 */
public class PageLiveView extends ViewGroup {
    private static final int SNAP_DURATION = 300;

    public interface OnPageListener {
        void onPageChanged(int position);
    }

    /**
     * Supplies the pages. After changing the data, call {@link #noticeDeleteData(int)} or
     * {@link #noticeInsertData(int)} with the index that went or came, so the pager keeps showing
     * the same page.
     */
    public static abstract class PagerAdapter {
        private PageLiveView mPager;

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void noticeDeleteData(int index) {
            if (mPager != null) {
                mPager.onDataDeleted(index);
            }
        }

        public void noticeInsertData(int index) {
            if (mPager != null) {
                mPager.onDataInserted(index);
            }
        }
    }

    private static final int ABOVE = 0;
    private static final int CURRENT = 1;
    private static final int BELOW = 2;

    private final View[] mSlots = new View[3];
    private PagerAdapter mAdapter;
    private OnPageListener mListener;
    private boolean mTurnable = true;
    private int mCurrent = -1;
    /** Vertical shift of all pages while dragging or settling; negative moves toward the page below. */
    private int mOffset;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private ValueAnimator mSnapAnimator;

    public PageLiveView(Context context) {
        this(context, null);
    }

    public PageLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setOnPageListener(OnPageListener listener) {
        mListener = listener;
    }

    /** Whether the user may drag to other pages. */
    public void setTurnable(boolean turnable) {
        mTurnable = turnable;
    }

    public void setPageAdapter(PagerAdapter adapter, int position) {
        if (mAdapter != null) {
            mAdapter.mPager = null;
        }
        mAdapter = adapter;
        adapter.mPager = this;
        removeAllViews();
        mSlots[ABOVE] = mSlots[CURRENT] = mSlots[BELOW] = null;
        int count = adapter.getCount();
        mCurrent = count == 0 ? -1 : Math.max(0, Math.min(position, count - 1));
        showPosition(mCurrent);
    }

    public int getCurrentIndex() {
        return mCurrent;
    }

    /** The view of the current page. */
    public View getCurrentItem() {
        return mSlots[CURRENT];
    }

    /** Shows the page at position at once, without scrolling. */
    public void setPosition(int position) {
        showPosition(position);
    }

    private void showPosition(int position) {
        if (mSnapAnimator != null) {
            mSnapAnimator.cancel();
        }
        mCurrent = position;
        mOffset = 0;
        bindSlot(CURRENT, position);
        bindSlot(ABOVE, position - 1);
        bindSlot(BELOW, position + 1);
        requestLayout();
        notifyPageChanged();
    }

    private void notifyPageChanged() {
        if (mListener != null) {
            mListener.onPageChanged(mCurrent);
        }
    }

    /** Binds the slot to the page at position, or hides it when there is no such page. */
    private void bindSlot(int slot, int position) {
        View old = mSlots[slot];
        if (position < 0 || position >= mAdapter.getCount()) {
            if (old != null) {
                old.setVisibility(GONE);
            }
            return;
        }
        View view = mAdapter.getView(position, old, this);
        if (view != old) {
            if (old != null) {
                removeView(old);
            }
            addView(view);
            mSlots[slot] = view;
        }
        view.setVisibility(VISIBLE);
    }

    void onDataDeleted(int index) {
        if (mCurrent < 0) {
            return;
        }
        if (index == mCurrent) {
            showPosition(mAdapter.getCount() == 0 ? -1 : Math.min(mCurrent, mAdapter.getCount() - 1));
            return;
        }
        if (index < mCurrent) {
            mCurrent--;
        }
        bindSlot(ABOVE, mCurrent - 1);
        bindSlot(BELOW, mCurrent + 1);
        requestLayout();
    }

    void onDataInserted(int index) {
        if (mCurrent < 0) {
            showPosition(0);
            return;
        }
        if (index <= mCurrent) {
            mCurrent++;
        }
        bindSlot(ABOVE, mCurrent - 1);
        bindSlot(BELOW, mCurrent + 1);
        requestLayout();
    }

    private boolean hasPage(int position) {
        return mAdapter != null && position >= 0 && position < mAdapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutSlots();
    }

    private void layoutSlots() {
        int width = getWidth();
        int height = getHeight();
        for (int slot = ABOVE; slot <= BELOW; slot++) {
            View view = mSlots[slot];
            if (view != null) {
                int top = (slot - CURRENT) * height + mOffset;
                view.layout(0, top, width, top + height);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mTurnable || mAdapter == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                float dx = ev.getX() - mDownX;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx) && hasPage(dy < 0 ? mCurrent + 1 : mCurrent - 1)) {
                    startDrag(ev);
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTurnable || mAdapter == null) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    if (Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
                        break;
                    }
                    startDrag(ev);
                }
                int max = hasPage(mCurrent - 1) ? getHeight() : 0;
                int min = hasPage(mCurrent + 1) ? -getHeight() : 0;
                mOffset = Math.max(min, Math.min(max, mOffset + (int) (ev.getY() - mLastY)));
                mLastY = ev.getY();
                layoutSlots();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    settle(mVelocityTracker.getYVelocity());
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    private void startDrag(MotionEvent ev) {
        mDragging = true;
        mLastY = ev.getY();
        if (mSnapAnimator != null) {
            mSnapAnimator.cancel();
        }
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    /** Chooses the page to settle on from the drag distance and the release velocity. */
    private void settle(float velocityY) {
        int height = getHeight();
        int target = 0;
        if (mOffset < 0 && (mOffset < -height / 4 || velocityY < -mMinFlingVelocity)) {
            target = -height;
        } else if (mOffset > 0 && (mOffset > height / 4 || velocityY > mMinFlingVelocity)) {
            target = height;
        }
        final int finalTarget = target;
        mSnapAnimator = ValueAnimator.ofInt(mOffset, target);
        mSnapAnimator.setDuration(SNAP_DURATION);
        mSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Integer) animation.getAnimatedValue();
                layoutSlots();
            }
        });
        mSnapAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSnapAnimator = null;
                if (!mCanceled) {
                    finishTurn(finalTarget);
                }
            }
        });
        mSnapAnimator.start();
    }

    private void finishTurn(int target) {
        mOffset = 0;
        if (target < 0) {
            View above = mSlots[ABOVE];
            mSlots[ABOVE] = mSlots[CURRENT];
            mSlots[CURRENT] = mSlots[BELOW];
            mSlots[BELOW] = above;
            mCurrent++;
            bindSlot(BELOW, mCurrent + 1);
        } else if (target > 0) {
            View below = mSlots[BELOW];
            mSlots[BELOW] = mSlots[CURRENT];
            mSlots[CURRENT] = mSlots[ABOVE];
            mSlots[ABOVE] = below;
            mCurrent--;
            bindSlot(ABOVE, mCurrent - 1);
        }
        layoutSlots();
        if (target != 0) {
            notifyPageChanged();
        }
    }
}
