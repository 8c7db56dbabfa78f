/*
 * Lets the user choose a recharge channel, either paying a preset amount directly or first opening
 * amount selection. onCreate copies the room, broadcast, coin, type, goods and payee extras into
 * fields. When the "hasMoney" extra is set, it also registers a PaymentListener on the event bus,
 * which onDestroy later unregisters. onClick checks the network and then either starts a payment
 * through PayRequest or the WeChat and Alipay helpers, or opens amount selection. onActivityResult
 * reads the payment outcome and, depending on rechargeType, reports success or ends the recharge
 * flow.
 */
package com.eldanex.pingguocommerce.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldanex.modules.event.bus.BusProvider;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.ui.room.RechargeOrderActivity;
import com.eldanex.modules.utils.NetworkUtils;
import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.net.request.PayRequest;
import com.eldanex.pingguocommerce.stat.StatUtils;
import com.eldanex.pingguocommerce.utils.AccountUtils;
import com.eldanex.pingguocommerce.utils.UiUtils;

/**
 * 充值
 */
public class RechargeActivityV2 extends PersonBaseActivity implements
		View.OnClickListener {
	private String roomId;
	private String broadcastId;
	private PaymentListener paymentListener;
	PayRequest paymentManager;
	private String goodsId;
	String rechargeType;
	String payedUserId;
	/**
	 * When true, the amount is already known, so the buttons pay right away instead of opening
	 * amount selection.
	 */
	private boolean hasMoney = false;
	/**
	 * The preset coin amount from the launching intent, which defaults to 0.
	 */
	int coin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With "needFinish" set, the activity closes without inflating a layout or reading any
		// other extras, so every field stays at its default.
		if (getIntent().getBooleanExtra("needFinish", false)) {
			finish();
		} else {
			setContentView(R.layout.af_activity_recharge);
			setTitle(R.string.recharge_coins);
			roomId = getIntent().getStringExtra("roomid");
			broadcastId = getIntent().getStringExtra("broadid");
			coin = getIntent().getIntExtra("coin", 0);
			rechargeType = getIntent().getStringExtra("type");
			goodsId = getIntent().getStringExtra("goodsId");
			hasMoney = getIntent().getBooleanExtra("hasMoney", false);
			payedUserId = getIntent().getStringExtra("payedUserId");
			// A preset coin amount hides the plain Alipay button and its divider line, so the
			// Alipay recharge path can then only be reached with no preset amount.
			if (coin > 0) {
				findViewById(R.id.line_alipay).setVisibility(View.GONE);
				findViewById(R.id.button_alipay).setVisibility(View.GONE);
			}
			if (hasMoney) {
				// The listener is registered only for direct payment, and onDestroy unregisters it
				// and clears it to null.
				paymentListener = new PaymentListener(this);
				BusProvider.getInstance().getBus().register(paymentListener);
			}
			paymentManager = new PayRequest(
					this.toString());
		}
	}

	@Override
	public void onClick(View view) {
		// Every button, including those that only open amount selection, is refused while there is
		// no network.
		if(!NetworkUtils.isNetworkAvailable(this)){
			showToast(R.string.net_error_common);
			return;
		}
		switch (view.getId()) {
		case R.id.button_hyq:// 会员抢支付
			LogUtils.debug("RechargeActivityV2", "isSkipSelectMoney: "
					+ hasMoney);
			StatUtils.onEvent(this, "EnchargeType",
					"");
			if (hasMoney) {
				// Records the chosen channel in this activity's own intent extras. The member-grab
				// and Alipay-wallet buttons do this only on the direct-payment branch.
				getIntent().putExtra("pay_type", "46");
				paymentManager.payOther(String.valueOf(coin), payedUserId,
						"46", rechargeType, goodsId, roomId, broadcastId, null);
				setLoading(false);
			} else {
				UiUtils.openSelectMoney(this, "", null,
						coin, roomId, broadcastId);
			}
			break;
		case R.id.button_ali_qianbao:// 支付宝钱包
			LogUtils.debug("RechargeActivityV2", "isSkipSelectMoney: "
					+ hasMoney);
			StatUtils.onEvent(this, "EnchargeType", "");
			if (hasMoney) {
				getIntent().putExtra("pay_type", "1");
				paymentManager.pay(String.valueOf(coin), payedUserId, "1",
						rechargeType, goodsId, roomId, broadcastId, null);
				setLoading(false);
			} else {
				UiUtils.openSelectMoney(this, "", null,
						coin, roomId, broadcastId);
			}
			break;
		case R.id.button_wechat_pay:// 微信支付
			// The WeChat button sets its channel before the hasMoney check, so it is recorded on
			// both branches.
			getIntent().putExtra("pay_type", "2");
			StatUtils.onEvent(this, "EnchargeType",
					"");
			if (hasMoney) {
				UiUtils.startWechatPay(
						this,
						String.valueOf(coin),
						roomId, broadcastId, goodsId, rechargeType,
						payedUserId, null);
			} else {
				UiUtils.openSelectMoney(this, "", null,
						coin, roomId, broadcastId);
			}
			break;
		case R.id.button_alipay:// 支付宝支付
			getIntent().putExtra("pay_type", "3");
			StatUtils.onEvent(this, "EnchargeType", "");
			// The Alipay button always uses the Alipay recharge helper, whatever the value of
			// hasMoney.
			UiUtils.startAlipayRecharge(this, roomId, broadcastId);
			break;
		case R.id.button_zhifuka:// 支付卡支付
			LogUtils.debug("RechargeActivityV2", "isSkipSelectMoney: "
					+ hasMoney);
			StatUtils.onEvent(this, "EnchargeType", "");
			// The payment-card button always opens amount selection, even when an amount is
			// preset.
			UiUtils.openSelectMoney(this, "", null,
					coin, roomId, broadcastId);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean returnToRoom = false;
		// A result with no data is ignored entirely, and super.onActivityResult is not called for
		// it.
		if (data != null) {
			returnToRoom = data != null ? data.getBooleanExtra(
					WebRechargeActivity.KEY_RETURN_TO_ROOM, false) : false;
			if (returnToRoom
					&& (requestCode == RechargeOrderActivity.REQUEST_CODE || requestCode == 2300)) {
				UiUtils.finishRecharge(this);
			}
			// Expects the returned intent to carry extras. When "pay_result" is absent, the
			// outcome is derived from "respCode" through PaymentListener.payResult.
			String str = data.getExtras().getString("pay_result");
			if (str == null) str = PaymentListener.payResult(data.getStringExtra("respCode"));
			if (str != null) {
				// Outcomes are compared without regard to case, and any other rechargeType value
				// is left unhandled. On "fail" the payment manager is not reset, while on
				// "success" and "cancel" it is.
				if ("2".equals(rechargeType)) {
					if ((str.equalsIgnoreCase("success"))) {
						paymentManager.reset();
						UiUtils.onRechargeSuccess(this, payedUserId, 0,
								true);
					} else if (str.equalsIgnoreCase("fail")) {
						UiUtils.finishRecharge(this);
					} else if (str.equalsIgnoreCase("cancel")) {
						paymentManager.reset();
						UiUtils.finishRecharge(this);
					}
				} else if("1".equals(rechargeType)){
					if ((str.equalsIgnoreCase("success"))) {
						paymentManager.reset();
						// For type "1" the reported value is coin * 2000, so a coin extra of 5
						// reports 10000 for the current user.
						UiUtils.onRechargeSuccess(this, AccountUtils.getUserId(),
								coin * 2000, true);
					} else if (str.equalsIgnoreCase("fail")) {
						UiUtils.finishRecharge(this);
					} else if (str.equalsIgnoreCase("cancel")) {
						paymentManager.reset();
						UiUtils.finishRecharge(this);
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (paymentListener != null) {
			BusProvider.getInstance().getBus()
					.unregister(paymentListener);
			paymentListener = null;
		}
	}
}
