/*
 * Shows the recharge-success screen, built on the same pattern as the failure screen. It reports
 * the charged money and coins from the intent extras. The back key and the title's right button
 * log an event under "EnchargeFail" and return to the room. One button opens personal info and the
 * other restarts the recharge, and clicks are ignored while a payment is in progress.
 */
package com.eldanex.pingguocommerce.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.stat.StatUtils;
import com.eldanex.pingguocommerce.utils.UiUtils;

public class RechargeOKActivity extends PersonBaseActivity implements
		View.OnClickListener {
	public static String roomOrOtherKey = "isRoom_orOther";

	private ViewGroup personalInfoButton;
	private ViewGroup rechargeButton;
	private TextView messageView;
	private TextView successTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.af_activity_order_recharge_ok);
		setTitle("");
		setLeftIcon(R.drawable.common_icon_return_gold);
		initTitleBar();
		personalInfoButton = (ViewGroup) findViewById(R.id.btn_call);
		rechargeButton = (ViewGroup) findViewById(R.id.btn_recharge);
		messageView = (TextView) findViewById(R.id.txt_fail_msg);
		successTextView = (TextView) findViewById(R.id.tv_recharge_success);
		String payType = getIntent().getStringExtra("pay_type");
		// Only pay type "1" reveals the message view, which shows the "fail_msg" extra.
		if (payType != null && payType.equals("1")) {
			messageView.setVisibility(View.VISIBLE);
			String failMessage = getIntent().getStringExtra("fail_msg");
			messageView.setText(failMessage);
		}
		// Both amounts are read as long extras and default to 0 when missing. For example,
		// chargeMoney 10 and coin 1000 produce "您充值10元成功，价值1000".
		long chargeMoney = getIntent().getLongExtra("chargeMoney", 0);
		long chargeCoins = getIntent().getLongExtra("coin", 0);
		successTextView.setText("尊敬的用户：\n您充值" + chargeMoney
				+ "元成功，价值" + chargeCoins + "");
		personalInfoButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
	}

	@Override
	protected final boolean isBackEnabled() {
		return false;
	}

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
			// Although it reuses the btn_call id, this button opens PersonalInfoActivity. It logs
			// no event and leaves this screen open.
			startActivity(new Intent(this, PersonalInfoActivity.class));
			break;
		case R.id.btn_recharge:
			trackEvent("");
			Intent intent2 = new Intent(getApplicationContext(),
					RechargeActivityV2.class);
			// As on the failure screen, this reuses an existing RechargeActivityV2 and clears the
			// activities above it, then closes this screen.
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
