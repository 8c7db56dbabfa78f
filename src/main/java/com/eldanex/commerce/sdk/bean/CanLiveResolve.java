package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * Reply to RoomRequest.reqCanLive: the anchor's own room, which the broadcast is created in, and
 * the key its mic upload uses. A user who may not broadcast gets a failed reply with the reason.
 */
public class CanLiveResolve extends BaseBean {
	public String is_anchor;
	public String room_name;
	public String room_id;
	public String micKey;

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		is_anchor = getString(contentJson, "is_anchor");
		room_name = getString(contentJson, "room_name");
		room_id = getString(contentJson, "room_id");
		micKey = getString(contentJson, "mic_key");
	}
}
