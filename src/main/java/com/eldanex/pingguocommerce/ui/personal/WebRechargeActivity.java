package com.eldanex.pingguocommerce.ui.personal;

/**
 * What a web recharge page hands back to the screen that opened it. This app pays through its
 * own order screen (com.eldanex.commerce.sdk.ui.room.RechargeOrderActivity), not a web page, so
 * only the result key is here.
 */
public class WebRechargeActivity {
	/** Result extra: true when the user asked to go straight back to the room. */
	public static final String KEY_RETURN_TO_ROOM = "return_to_room";
}
