/*
 * Collects each element of the reply's list into a UserFace entry holding the user's guagua_id and
 * head image, in reply order.
 */
package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to RoomRequest.sendUserList: the head image of each user asked for.
 */
public class UserListFace extends BaseBean {
	public ArrayList<UserFace> list = new ArrayList<UserFace>();

	public static class UserFace {
		public String guagua_id;
		public String face;
	}

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		JSONArray array = getArray(contentJson, "list");
		// With no list array, list stays empty.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			UserFace userFace = new UserFace();
			userFace.guagua_id = getString(item, "guagua_id");
			// The head image is read from the imgurl key and stored as face.
			userFace.face = getString(item, "imgurl");
			list.add(userFace);
		}
	}
}
