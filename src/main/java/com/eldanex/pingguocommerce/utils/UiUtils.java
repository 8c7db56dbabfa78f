package com.eldanex.pingguocommerce.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.sdk.ui.room.RechargeOrderActivity;
import com.eldanex.commerce.utils.UIUtils;

/**
 * Where the recharge chooser (ui.personal.RechargeActivityV2) leads: the app's order screen
 * (com.eldanex.commerce.sdk.ui.room.RechargeOrderActivity: amount, order, HeePay, result screens)
 * and its recharge result screen.
 */
public class UiUtils {
	/** The pay type the order screen orders (WeChat through HeePay), the only one it takes. */
	private static final String PAY_TYPE_ORDER = "51";
	/** Coins a yuan buys when recharging for a room, as the chooser counts them. */
	private static final int COINS_PER_YUAN = 2000;

	/**
	 * The order screen, for the chooser's result: payType (empty: the screen's own), phoneType, coin
	 * (yuan to prefill, 0 for none) and the room and anchor asking.
	 */
	public static void openSelectMoney(Activity activity, String payType, String phoneType, int coin, String roomId,
			String broadId) {
		Intent intent = new Intent(activity, RechargeOrderActivity.class);
		intent.putExtra("pay_type", TextUtils.isEmpty(payType) ? PAY_TYPE_ORDER : payType);
		intent.putExtra("phone_type", phoneType);
		intent.putExtra("coin", coin);
		intent.putExtra("roomid", roomId);
		intent.putExtra("broadid", broadId);
		activity.startActivityForResult(intent, RechargeOrderActivity.REQUEST_CODE);
	}

	/**
	 * WeChat pay of coin yuan: the order screen with the amount filled in. It orders for the
	 * signed-in user, so goodsId, rechargeType, payedUserId and extra are not passed on.
	 */
	public static void startWechatPay(Activity activity, String coin, String roomId, String broadId, String goodsId,
			String rechargeType, String payedUserId, String extra) {
		openSelectMoney(activity, PAY_TYPE_ORDER, null, Utils.parseStr2Int(coin), roomId, broadId);
	}

	/** The app has no Alipay page: the recharge goes through the order screen. */
	public static void startAlipayRecharge(Activity activity, String roomId, String broadId) {
		openSelectMoney(activity, "", null, 0, roomId, broadId);
	}

	/** Ends the recharge: closes the chooser. */
	public static void finishRecharge(Activity activity) {
		activity.finish();
	}

	/**
	 * Shows the recharge result screen for coins bought (0 when the payment bought goods for
	 * userId rather than coins) and, with finish, closes the chooser.
	 */
	public static void onRechargeSuccess(Activity activity, String userId, int coins, boolean finish) {
		UIUtils.startRechargeOKActivity(activity, coins / COINS_PER_YUAN, coins);
		if (finish) {
			activity.finish();
		}
	}
}
