package com.eldanex.pingguocommerce.util;

import android.app.Activity;

import com.eldanex.pingguocommerce.utils.UiUtils;

/**
 * Opens the pay screens.
 */
public class PayNavigator {

	/**
	 * Phone-card pay of the card kind phoneType: the app's order screen (UiUtils.openSelectMoney),
	 * where the amount is picked and paid.
	 */
	public static void startPhonePay(Activity activity, String payType, String phoneType, int coin, String roomId,
			String broadId) {
		UiUtils.openSelectMoney(activity, payType, phoneType, coin, roomId, broadId);
	}
}
