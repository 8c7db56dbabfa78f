package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * Reply to RoomRequest.isFollowRoom: fwstate "1" when the user follows the room, "0" when not.
 */
public class ISFollowRoom extends BaseBean {
	public String fwstate = "";

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		fwstate = getString(contentJson, "fwstate");
	}
}
