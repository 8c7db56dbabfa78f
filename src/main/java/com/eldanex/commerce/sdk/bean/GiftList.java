/*
 * Turns a gift-list reply into Gift objects, one per element of its list array, after the base
 * fields are read.
 */
package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to RoomRequest.reqLiveGiftList: the gifts of the live rooms, {"timestamp", "list":[gift]}.
 */
public class GiftList extends BaseBean {
	public List<Gift> giftList = new ArrayList<Gift>();

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		JSONArray array = getArray(contentJson, "list");
		// With no list array, giftList stays empty. Entries are appended and never cleared, so
		// parsing twice doubles them.
		for (int i = 0; array != null && i < array.length(); i++) {
			giftList.add(new Gift(array.getJSONObject(i)));
		}
	}
}
