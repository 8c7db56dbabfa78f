package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * The input area of the recharge order screen. It closes the soft keyboard when told to, and
 * drops the input focus once the keyboard has been closed (SoftInputRl tells it).
 */
public class EditDaiLiNumFL extends FrameLayout implements SoftInputRl.OnSoftInputListener {

	public EditDaiLiNumFL(Context context) {
		super(context);
	}

	public EditDaiLiNumFL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	@Override
	public void onSoftInputChanged(boolean visible) {
		if (!visible) {
			clearFocus();
		}
	}
}
