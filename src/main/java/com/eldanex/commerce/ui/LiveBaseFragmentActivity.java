package com.eldanex.commerce.ui;

import com.eldanex.commerce.lib.widget.app.BaseFragmentActivity;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;

/**
 * Base of the app's own (non-room) screens: the title bar screen of the lib, plus short toasts.
 */
public class LiveBaseFragmentActivity extends BaseFragmentActivity {

	protected void toast(int resId) {
		ToastUtils.showToast(this, resId);
	}

	protected void toast(String text) {
		ToastUtils.showToast(this, text);
	}
}
