/*
 * Builds one user entry of a follow list from a JSON object, reading profile, room and anchor
 * fields through BaseBean's readers. Paging numbers are read as well when the item has its own
 * "page" object. FollowList creates one of these for each element of its "list" array.
 */
package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

public class UserBean extends BaseBean {
	public String guagua_name = "";
	public String gender = "男";
	public String user_level;
	public String guagua_id;
	public String room_id;
	public String signature;
	public String face = "";
	public String desc = "";
	public String live_data;
	public String user_grade;
	public int fwstate = 0;
	public int page;
	public int totalpage;
	public int index;
	public boolean isAnchor;
	public String province;
	public long onlineNum;
	private int state;

	public UserBean() {

	}

	public UserBean(JSONObject o) {
		// Paging is read for each item only when that item carries a "page" object; otherwise page
		// and totalpage stay 0.
		JSONObject page = getJSONObject(o, "page");
		if (page != null) {
			this.page = getInt(page, "curpage", 1);
			totalpage = getInt(page, "totalpage");
		}

		user_level = getString(o, "user_level");
		fwstate = getInt(o, "fwstate");
		guagua_id = getString(o, "guagua_id");
		room_id = getString(o, "room_id");
		face = getString(o, "imgurl");
		guagua_name = getString(o, "guagua_name");
		// This overwrites the "男" default with whatever getString returns, so the default holds
		// only for the no-argument constructor.
		gender = getString(o, "gender");
		signature = getString(o, "signature");
		live_data = getString(o, "live_data");
		user_grade = getString(o, "user_grade");
		isAnchor = getBoolean(o, "is_anchor");
		state = getInt(o, "state");
		province = getString(o, "province");
		onlineNum = getLong(o,"online");
	}
}
