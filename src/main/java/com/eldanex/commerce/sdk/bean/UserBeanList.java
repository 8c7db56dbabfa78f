package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A reply that lists users, {"list":[user...]}. Each list (followed, fans, recommended) answers as its
 * own event class.
 */
public abstract class UserBeanList extends BaseBean {
	public List<UserBean> list = new ArrayList<UserBean>();

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		JSONArray array = getArray(contentJson, "list");
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new UserBean(array.getJSONObject(i)));
		}
	}
}
