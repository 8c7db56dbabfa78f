package com.eldanex.pingguocommerce.ui.personal;

import android.view.View;

import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.pingguocommerce.ui.BaseActivity;

/**
 * Base of the personal and recharge screens: toasts, the loading dialog while a request is out,
 * showing and hiding views, and click(View), the handler the layouts name in android:onClick.
 */
public class PersonBaseActivity extends BaseActivity {

	public void showToast(int resId) {
		ToastUtils.showToast(this, resId);
	}

	/** Shows the loading dialog; cancelable lets a tap outside it close it. */
	public void setLoading(boolean cancelable) {
		showAnimLoading("", cancelable, false);
	}

	public void click(View view) {
	}

	public void hideView(View view) {
		view.setVisibility(View.GONE);
	}

	public void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}
}
