package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The identity line under the user's name on the recharge order screen.
 */
public class RechargeIdentityView extends TextView {

	public RechargeIdentityView(Context context) {
		super(context);
	}

	public RechargeIdentityView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void displayIdentity(String identity) {
		setText(identity);
		setVisibility(View.VISIBLE);
	}
}
