package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to RoomRequest.reqUserFollowerList: one page of a user's fans, read like FollowList.
 */
public class FollowerList extends BaseBean {
	public List<UserBean> list = new ArrayList<UserBean>();
	public int page;
	public int totalpage;

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		JSONArray array = getArray(contentJson, "list");
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new UserBean(array.getJSONObject(i)));
		}
		JSONObject pageJson = getJSONObject(contentJson, "page");
		page = getInt(pageJson, "curpage", 1);
		totalpage = getInt(pageJson, "totalpage");
	}
}
