package com.eldanex.commerce.lib.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * ScrollView that reports pulling down past its top. While the content is at the top and the
 * finger moves down, {@link DropScrollListner#dropScrollY(int)} gets the pull distance (half the
 * finger travel); on release {@link DropScrollListner#replyScroll(float)} gets the last distance so
 * the listener can spring its header back.
 */
public class DropZoomScrollView extends ScrollView {
    private static final float PULL_RATIO = 0.5f;

    public interface DropScrollListner {
        void dropScrollY(int distance);

        void replyScroll(float distance);
    }

    private DropScrollListner mListener;
    private final int mTouchSlop;
    private float mDownY;
    private float mStartY;
    private boolean mDropping;
    private int mDistance;

    public DropZoomScrollView(Context context) {
        this(context, null);
    }

    public DropZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDropScrollListner(DropScrollListner listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() == 0 && ev.getY() - mDownY > mTouchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mDropping) {
                    if (getScrollY() == 0 && ev.getY() > mDownY) {
                        // The pull starts where the content reached its top.
                        mDropping = true;
                        mStartY = ev.getY();
                    }
                    break;
                }
                mDistance = Math.max(0, (int) ((ev.getY() - mStartY) * PULL_RATIO));
                if (mListener != null) {
                    mListener.dropScrollY(mDistance);
                }
                if (mDistance > 0) {
                    return true;
                }
                // Pushed back up to the top: the content scrolls normally again.
                mDropping = false;
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDropping) {
                    mDropping = false;
                    if (mListener != null) {
                        mListener.replyScroll(mDistance);
                    }
                    mDistance = 0;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
