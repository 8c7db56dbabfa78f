package com.eldanex.commerce.sdk.bean;

import org.json.JSONObject;

/**
 * Reply to RoomRequest.reqUserFollowerList: one page of a user's fans, read like FollowList.
 */
public class FollowerList extends UserBeanList {
	public int page;
	public int totalpage;

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		JSONObject pageJson = getJSONObject(contentJson, "page");
		page = getInt(pageJson, "curpage", 1);
		totalpage = getInt(pageJson, "totalpage");
	}
}
