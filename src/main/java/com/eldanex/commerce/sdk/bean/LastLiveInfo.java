package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * Reply to RoomRequest.reqRoomLastLive: the anchor's last show, its income and its viewers.
 */
public class LastLiveInfo extends BaseBean {
	public long income;
	public int viewers;

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		income = getLong(contentJson, "income");
		viewers = getInt(contentJson, "viewers");
	}
}
