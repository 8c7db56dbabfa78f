package com.eldanex.pingguocommerce.ui.personal;

import android.text.TextUtils;

import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.bean.WXPayOrder;
import com.eldanex.pingguocommerce.R;
import com.heepay.plugin.api.HeepayPlugin;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Takes the reply to the recharge chooser's direct order (PayRequest) and hands the order to the
 * HeePay plugin, which answers the chooser's onActivityResult with its respCode.
 */
public class PaymentListener {
	private final RechargeActivityV2 mActivity;

	public PaymentListener(RechargeActivityV2 activity) {
		mActivity = activity;
	}

	/** The chooser's pay result for HeePay's respCode: "01" paid, "00" (in process) or "-1" not paid. */
	static String payResult(String respCode) {
		if (respCode == null) {
			return null;
		}
		return "01".equals(respCode) ? "success" : "fail";
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onOrder(WXPayOrder order) {
		String asked = mActivity.paymentManager.getAmount();
		if (asked == null) {
			// Not an order the chooser asked for (the order screen's own, or one already answered).
			return;
		}
		mActivity.paymentManager.reset();
		mActivity.dismissAnimLoading();
		if (!order.isSuccess()) {
			mActivity.showToast(R.string.tips_order_get_fail);
		} else if ("1".equals(order.result)) {
			ToastUtils.showToast(mActivity, order.error);
		} else if (Utils.parseStr2Long(order.charge) != Utils.parseStr2Long(asked)) {
			// Not the amount asked: nothing is paid.
			mActivity.showToast(R.string.tips_service_incorrect_amount_fail);
		} else if (TextUtils.isEmpty(order.tokenId) || TextUtils.isEmpty(order.tradeId)
				|| TextUtils.isEmpty(order.orderNo)) {
			mActivity.showToast(R.string.tips_service_incorrect_amount_null);
		} else {
			HeepayPlugin.pay(mActivity, order.tokenId + "," + order.tradeId + "," + order.orderNo + ",30");
		}
	}
}
