/*
 * Holds one page of followed users built from a JSON payload, together with the screen type the
 * list was requested for. The constructor sets that type and an empty list. parse then appends one
 * UserBean per element of "list" and, if a "page" object is present, reads the paging numbers from
 * it.
 */
package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowList extends BaseBean {

	public List<UserBean> list;
	public int totalpage;
	public int page;
	public String mType = "";
	/**
	 * 主页关注
	 */
	public static final String TYPE_HOME_PAGE = "1";
	/**
	 * 个人中心
	 */
	public static final String TYPE_USER_CENTER = "2";
	/**
	 * 广场
	 */
	public static final String TYPE_SQUARE = "3";

	/**
	 * 广场关注界面关注
	 */
	public static final String TYPE_SQUARE_ATTENTION = "5";
	private static final String Tag = "FollowList";

	public FollowList(String type){
		list=new ArrayList<UserBean>();
		this.mType=type;
	}

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		// This return comes before the paging block, so page and totalpage stay 0 when "list" is
		// absent.
		if (contentJson == null || contentJson != null && !contentJson.has("list")) {
			return;
		}

		JSONArray array = contentJson.getJSONArray("list");

        // New users are added to the existing list, so a second parse extends the list rather than
        // replacing it.
        for (int i = 0; i < array.length(); i++) {
			list.add(new UserBean(array.getJSONObject(i)));
		}

		JSONObject page = getJSONObject(contentJson, "page");
		if (page != null) {
			this.page = getInt(page, "curpage", 1);
			totalpage = getInt(page, "totalpage");
		}
	}
}
