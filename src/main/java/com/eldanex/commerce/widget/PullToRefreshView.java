package com.eldanex.commerce.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.eldanex.commerce.R;

/**
 * Wraps one scrolling view (best a RecyclerView, as its direct child). Pulling down at the top
 * refreshes: past the threshold the spinner shows and {@link OnRefreshListener#onRefresh()} is
 * called; the caller ends it with setRefreshing(false). Reaching the bottom (scrolling to the
 * end, or dragging up when nothing is left below) loads more: {@link OnGetMoreListener#onGetMore()}
 * is called once and a "loading" bar shows at the bottom until the caller reports
 * {@link #loadComplete(boolean)}, telling whether more can still be loaded. No load-more starts
 * while refreshing.
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    public interface OnGetMoreListener {
        void onGetMore();
    }

    private OnGetMoreListener mGetMoreListener;
    private boolean mCanLoadMore = true;
    private boolean mLoadingMore;
    private View mContent;
    private float mDownY;
    private final int mTouchSlop;
    private final int mFooterHeight;
    private final Paint mFooterPaint = new Paint();
    private final Paint mFooterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mLoadingText;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                loadMore();
            }
        }
    };

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeResources(R.color.pull_to_refresh_view_spinner);
        mFooterHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_view_footer_height);
        mFooterPaint.setColor(getResources().getColor(R.color.pull_to_refresh_view_footer_bg));
        mFooterTextPaint.setColor(getResources().getColor(R.color.pull_to_refresh_view_footer_text));
        mFooterTextPaint.setTextSize(getResources().getDimension(R.dimen.pull_to_refresh_view_footer_text));
        mFooterTextPaint.setTextAlign(Paint.Align.CENTER);
        mLoadingText = getResources().getString(R.string.pull_to_refresh_view_loading);
    }

    public void setOnGetMoreListener(OnGetMoreListener listener) {
        mGetMoreListener = listener;
    }

    /** Ends a load-more; canLoadMore says whether reaching the bottom may load again. */
    public void loadComplete(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        if (mLoadingMore) {
            mLoadingMore = false;
            invalidate();
        }
    }

    private void loadMore() {
        if (mGetMoreListener == null || !mCanLoadMore || mLoadingMore || isRefreshing()) {
            return;
        }
        mLoadingMore = true;
        invalidate();
        mGetMoreListener.onGetMore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Child 0 is the refresh spinner SwipeRefreshLayout adds itself; the wrapped view follows.
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        if (content != mContent) {
            if (mContent instanceof RecyclerView) {
                ((RecyclerView) mContent).removeOnScrollListener(mScrollListener);
            }
            mContent = content;
            if (content instanceof RecyclerView) {
                ((RecyclerView) content).addOnScrollListener(mScrollListener);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY - ev.getY() > mTouchSlop && mContent != null && !mContent.canScrollVertically(1)) {
                    loadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mLoadingMore) {
            int top = getHeight() - mFooterHeight;
            canvas.drawRect(0, top, getWidth(), getHeight(), mFooterPaint);
            float baseline = top + (mFooterHeight - mFooterTextPaint.ascent() - mFooterTextPaint.descent()) / 2;
            canvas.drawText(mLoadingText, getWidth() / 2f, baseline, mFooterTextPaint);
        }
    }
}
