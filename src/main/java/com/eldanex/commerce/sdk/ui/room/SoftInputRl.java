package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the recharge order screen. It tells its listener when the soft keyboard opens or
 * closes, read from the layout shrinking or growing by more than 150 px.
 */
public class SoftInputRl extends RelativeLayout {
	private static final int KEYBOARD_MIN_HEIGHT = 150;

	private OnSoftInputListener listener;

	public interface OnSoftInputListener {
		void onSoftInputChanged(boolean visible);
	}

	public SoftInputRl(Context context) {
		super(context);
	}

	public SoftInputRl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnSoftInputListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null && oldh > 0 && Math.abs(h - oldh) > KEYBOARD_MIN_HEIGHT) {
			listener.onSoftInputChanged(h < oldh);
		}
	}
}
