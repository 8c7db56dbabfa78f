/*
 * Draws a ring track plus a clockwise arc from the top whose sweep follows a progress value. The
 * value moves linearly in time and is only worked out when it is read, with no timer behind it.
 * startAnimation records the endpoints and the start time. getProgress advances the value and ends
 * the run once the duration has passed. onDraw reads the value and asks for another frame while
 * the run lasts, so repeated draws are what move the arc.
 */
package com.eldanex.commerce.lib.widget.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.eldanex.commerce.lib.R;

/**
 * Ring that shows a progress from 0 to 100 as an arc. {@link #startAnimation(int, int, int)} moves
 * the progress from one value to another over a duration (the splash countdown runs it from 100 to
 * 0); {@link #getProgress()} reads the value reached at the current time and
 * {@link #abortAnimation()} freezes it there.
 */
public class CircleProgressView extends View {
    /**
     * The value of a full ring: 100 sweeps 360 degrees and 50 sweeps 180.
     */
    private static final int MAX = 100;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private int mProgress;
    private int mFrom;
    private int mTo;
    private long mStartTime;
    private long mDuration;
    private boolean mRunning;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = getResources().getDimension(R.dimen.circle_progress_view_stroke);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(getResources().getColor(R.color.circle_progress_view_track));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(getResources().getColor(R.color.circle_progress_view_arc));
    }

    public void startAnimation(int from, int to, int duration) {
        mFrom = from;
        mTo = to;
        mProgress = from;
        // A duration of at least 1 ms keeps the division in getProgress from dividing by zero; a
        // duration of 0 or less ends the run on the first read.
        mDuration = Math.max(1, duration);
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mRunning = true;
        invalidate();
    }

    public void abortAnimation() {
        mProgress = getProgress();
        mRunning = false;
    }

    public int getProgress() {
        if (mRunning) {
            long elapsed = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
            if (elapsed >= mDuration) {
                mProgress = mTo;
                mRunning = false;
            } else {
                // The fraction is computed in long arithmetic and truncated toward zero. Example:
                // from 100 to 0 over 3000 ms, after 1500 ms this gives 100 + (-100)*1500/3000 =
                // 50.
                mProgress = (int) (mFrom + (mTo - mFrom) * elapsed / mDuration);
            }
        }
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int progress = getProgress();
        // The stroke is centred on the path, so the oval is inset by half its width to keep the
        // whole stroke inside the padded bounds.
        float half = mTrackPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(mOval, mTrackPaint);
        // The arc starts at -90 degrees, which is twelve o'clock; a progress of 25 sweeps 90
        // degrees clockwise.
        canvas.drawArc(mOval, -90, 360f * progress / MAX, false, mArcPaint);
        if (mRunning) {
            // This chains one redraw per frame until getProgress or abortAnimation clears
            // mRunning.
            postInvalidateOnAnimation();
        }
    }
}
