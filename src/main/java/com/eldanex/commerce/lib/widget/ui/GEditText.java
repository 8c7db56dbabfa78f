/*
 * Passes every focus change on to one optional extra listener, after the base EditText has handled
 * it.
 */
package com.eldanex.commerce.lib.widget.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * EditText that reports focus changes to a {@link GOnFocusChangeListener}, leaving the ordinary
 * OnFocusChangeListener slot free.
 */
public class GEditText extends EditText {

    public interface GOnFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    private GOnFocusChangeListener mGOnFocusChangeListener;

    public GEditText(Context context) {
        super(context);
    }

    public GEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds a single listener: a new call replaces the old one, and null stops the reports.
     */
    public void setGOnFocusChangeListener(GOnFocusChangeListener listener) {
        mGOnFocusChangeListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // super runs first, so the view's focus state is already updated when the listener is
        // told.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mGOnFocusChangeListener != null) {
            mGOnFocusChangeListener.onFocusChange(this, focused);
        }
    }
}
