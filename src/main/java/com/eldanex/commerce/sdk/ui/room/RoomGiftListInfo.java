/*
 * Parses the gift-list reply. After the base fields, it reads the timestamp into timestmap and
 * builds one Gift per entry of the list array.
 */
package com.eldanex.commerce.sdk.ui.room;

import com.eldanex.commerce.lib.bean.BaseBean;
import com.eldanex.commerce.sdk.bean.Gift;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to RoomRequest.reqGiftList, the gift list of the rooms: {"timestamp", "list":[gift]}.
 * GiftManager.getRoomListRequestGift receives it.
 */
public class RoomGiftListInfo extends BaseBean {
	public String timestmap = "";
	public ArrayList<Gift> giftList = new ArrayList<Gift>();

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		timestmap = getString(contentJson, "timestamp");
		JSONArray array = getArray(contentJson, "list");
		// A missing list leaves giftList empty. Entries are appended, so parsing twice doubles the
		// list.
		for (int i = 0; array != null && i < array.length(); i++) {
			giftList.add(new Gift(array.getJSONObject(i)));
		}
	}
}
