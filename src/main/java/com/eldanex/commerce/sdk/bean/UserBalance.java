package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * Reply to RoomRequest.reqUserBalance and sendExchangeGold. money (coins) and keLeDou (beans)
 * come as text with one decimal, e.g. "50000.0"; gender 0 is male, 1 female.
 */
public class UserBalance extends BaseBean {
	public String money = "";
	public String keLeDou = "";
	public String user_level = "";
	public boolean isanchor;
	public String imgurl_mid = "";
	public int gender;

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		money = getString(contentJson, "money");
		keLeDou = getString(contentJson, "beans");
		user_level = getString(contentJson, "user_level");
		isanchor = getBoolean(contentJson, "isanchor");
		imgurl_mid = getString(contentJson, "imgurl_mid");
		gender = "男".equals(getString(contentJson, "gender")) ? 0 : 1;
	}
}
