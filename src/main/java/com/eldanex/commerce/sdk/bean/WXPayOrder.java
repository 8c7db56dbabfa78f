package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * Reply to RoomRequest.sendWXPayOrderRequest: the order made for a recharge. result "1" is a
 * refusal explained in error; otherwise charge (yuan), coin (coins it buys), orderNo and the
 * payment plugin's tokenId/tradeId.
 */
public class WXPayOrder extends BaseBean {
	public String result = "";
	public String error = "";
	public String charge = "";
	public String coin = "";
	public String orderNo = "";
	public String tokenId = "";
	public String tradeId = "";

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		result = getString(contentJson, "result");
		error = getString(contentJson, "error");
		charge = getString(contentJson, "charge");
		coin = getString(contentJson, "coin");
		orderNo = getString(contentJson, "order_no");
		tokenId = getString(contentJson, "token_id");
		tradeId = getString(contentJson, "trade_id");
	}
}
