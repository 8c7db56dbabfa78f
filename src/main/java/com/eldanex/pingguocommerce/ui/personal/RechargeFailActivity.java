/*
 * Shows the recharge-failure screen. It can display the failure message from the intent, dial
 * customer service, or restart the recharge. onCreate shows "fail_msg" in a text view only for pay
 * type "1", and as a toast whenever it is non-empty. The back key and the title's right button
 * both log an event and return to the room. Button clicks are ignored while UiUtils reports a
 * payment in progress.
 */
package com.eldanex.pingguocommerce.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.stat.StatUtils;
import com.eldanex.pingguocommerce.utils.UiUtils;

/**
 * 充值失败
 */
public class RechargeFailActivity extends PersonBaseActivity implements
		View.OnClickListener {
	public static String roomOrOtherKey = "isRoom_orOther";

	private ViewGroup callButton;
	private ViewGroup rechargeButton;
	private TextView failMessageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.af_activity_order_recharge_fail);
		setTitle(R.string.recharge_page_title);
		setLeftIcon(R.drawable.common_icon_return_gold);
		initTitleBar();
		callButton = (ViewGroup) findViewById(R.id.btn_call);
		rechargeButton = (ViewGroup) findViewById(R.id.btn_recharge);
		failMessageView = (TextView) findViewById(R.id.txt_fail_msg);
		String payType = getIntent().getStringExtra("pay_type");
		if (payType != null && payType.equals("1")) {
			failMessageView.setVisibility(View.VISIBLE);
			String failMessage = getIntent().getStringExtra("fail_msg");
			failMessageView.setText(failMessage);
		}
		callButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);

		// The toast is not limited to a pay type, so with pay type "1" the message appears both in
		// the text view and as a toast.
		String failMessage = getIntent().getStringExtra("fail_msg");
		if (!TextUtils.isEmpty(failMessage)) {
			Toast.makeText(this, failMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Declared final, so subclasses cannot override this back setting.
	 */
	@Override
	protected final boolean isBackEnabled() {
		return false;
	}

	/**
	 * Adds a "from" entry only for pay types "1", "2" and "3", then reports the action under
	 * "EnchargeFail".
	 */
	private void trackEvent(String action) {
		String pay_type = getIntent().getStringExtra("pay_type");
		HashMap<String, String> map = new HashMap<String, String>();
		if ("1".equals(pay_type)) {
			map.put("from", "");
		} else if ("2".equals(pay_type)) {
			map.put("from", "");
		} else if ("3".equals(pay_type)) {
			map.put("from", "");
		}
		map.put("action", action);
		StatUtils.onEventWithParams(this, "EnchargeFail",
				map);
	}

	@Override
	public void onBackPressed() {
		// Sends the back key through onRightBtnClick, so it is logged and returns to the room
		// instead of just finishing.
		onRightBtnClick(null);
	}

	@Override
	public void onRightBtnClick(View view) {
		trackEvent("");
		UiUtils.goBackToRoom(this);
	}

	@Override
	public void onClick(View view) {
		if (UiUtils.isPaying()) {
			return;
		}
		switch (view.getId()) {
		case R.id.btn_call:
			trackEvent("");
			String customerServiceTel = getResources().getString(
					R.string.customer_service_tel);
			Intent intent = new Intent();
			// ACTION_CALL places the call directly rather than opening the dialer, which on
			// Android needs the CALL_PHONE permission.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("" + customerServiceTel));
			startActivity(intent);
			break;
		case R.id.btn_recharge:
			trackEvent("");
			Intent intent2 = new Intent(getApplicationContext(),
					RechargeActivityV2.class);
			// With CLEAR_TOP plus SINGLE_TOP, an existing RechargeActivityV2 in the task has the
			// activities above it cleared and receives this intent through onNewIntent instead of
			// being recreated. The intent carries no extras.
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent2);
			finish();
			break;
		default:
			break;
		}
	}
}
