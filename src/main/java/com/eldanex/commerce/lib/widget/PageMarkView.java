/*
 * Draws the dots itself on a Canvas: onMeasure sizes the view to fit the whole row plus padding,
 * and onDraw centres the row and colours the dot at mPageIndex. The setters only store the count
 * or index and ask for a new measure or draw.
 */
package com.eldanex.commerce.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.eldanex.commerce.lib.R;

/**
 * Row of page dots under a pager: one dot per page, the current page's dot highlighted. Nothing
 * is drawn for fewer than two pages.
 */
public class PageMarkView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private final int mColor;
    private final int mCurrentColor;
    private int mPageCount;
    private int mPageIndex;

    public PageMarkView(Context context) {
        this(context, null);
    }

    public PageMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = getResources().getDimension(R.dimen.page_mark_view_dot_radius);
        mGap = getResources().getDimension(R.dimen.page_mark_view_dot_gap);
        mColor = getResources().getColor(R.color.page_mark_view_dot);
        mCurrentColor = getResources().getColor(R.color.page_mark_view_dot_current);
    }

    public void setPageCount(int count) {
        mPageCount = count;
        // An index past the new count would highlight no dot, so it falls back to the first page.
        if (mPageIndex >= count) {
            mPageIndex = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setPageIndex(int index) {
        mPageIndex = index;
        // The size depends only on the count, so a redraw is enough.
        invalidate();
    }

    public void setPageInfo(int count, int index) {
        mPageCount = count;
        mPageIndex = index;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // n dots of diameter 2r with n - 1 gaps: 3 dots, radius 4, gap 6 give 24 + 12 = 36 plus
        // padding; max keeps zero pages from giving a negative gap.
        int width = (int) (mPageCount * 2 * mRadius + Math.max(0, mPageCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount < 2) {
            return;
        }
        float rowWidth = mPageCount * 2 * mRadius + (mPageCount - 1) * mGap;
        // Centre of the first dot: width 100 and row 36 give (100 - 36) / 2 + 4 = 36.
        float x = (getWidth() - rowWidth) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mPageCount; i++) {
            mPaint.setColor(i == mPageIndex ? mCurrentColor : mColor);
            canvas.drawCircle(x, y, mRadius, mPaint);
            // Steps one diameter and one gap to the next dot's centre.
            x += 2 * mRadius + mGap;
        }
    }
}
