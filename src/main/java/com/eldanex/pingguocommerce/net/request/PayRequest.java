package com.eldanex.pingguocommerce.net.request;

import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.http.RoomRequest;

/**
 * Orders a recharge of a known amount without the amount screen: the app's order request
 * (RoomRequest.sendWXPayOrderRequest), whose reply, a WXPayOrder, arrives on the event bus. The
 * server answers whether it takes the pay type. The amount asked is kept until reset(), so that
 * the reply can be checked against it.
 */
public class PayRequest {
	private static final String TAG = "PayRequest";
	private final String mTag;
	private final RoomRequest mRequest = new RoomRequest();
	private String mAmount;

	/** tag: who asks (for the log). */
	public PayRequest(String tag) {
		mTag = tag;
	}

	/**
	 * Orders amount yuan for the account payedUserId with payType. rechargeType, goodsId, roomId and
	 * broadcastId are not part of the app's order request.
	 */
	public void pay(String amount, String payedUserId, String payType, String rechargeType, String goodsId,
			String roomId, String broadcastId, String extra) {
		LogUtils.d(TAG, mTag + " orders " + amount + " yuan, pay type " + payType + ", for " + payedUserId);
		mAmount = amount;
		mRequest.sendWXPayOrderRequest(payedUserId, "", payType, amount, extra == null ? "" : extra);
	}

	/** The same order, for the pay types the chooser sends this way. */
	public void payOther(String amount, String payedUserId, String payType, String rechargeType, String goodsId,
			String roomId, String broadcastId, String extra) {
		pay(amount, payedUserId, payType, rechargeType, goodsId, roomId, broadcastId, extra);
	}

	/** The amount (yuan) of the order asked and not yet settled, or null. */
	public String getAmount() {
		return mAmount;
	}

	/** Forgets the order asked: a reply to it that comes later is not paid. */
	public void reset() {
		mAmount = null;
	}
}
