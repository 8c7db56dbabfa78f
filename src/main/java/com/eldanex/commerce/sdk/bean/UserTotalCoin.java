/*
 * Parses a user's id and coin total from JSON, keeping both as the strings that BaseBean's
 * getString returns.
 */
package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

public class UserTotalCoin extends BaseBean {
	public String userId;
	public String totalCoins;

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		userId = getString(contentJson, "guagua_id");
		totalCoins = getString(contentJson, "coins");
	}
}
