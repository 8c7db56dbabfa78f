package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * Reply to RoomRequest.reqLimitUser: type echoes the limit recorded, "1" the user's IP, "2" the
 * device.
 */
public class LimitUserBean extends BaseBean {
	public String type = "";

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		type = getString(contentJson, "type");
	}
}
