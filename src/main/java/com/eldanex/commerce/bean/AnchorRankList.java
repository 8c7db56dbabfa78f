/*
 * Builds a list of UserRank entries from a "list" JSON array, reading each field through
 * ProtocolParser. When the key is absent, parse succeeds with nothing added.
 */
package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.utils.ProtocolParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnchorRankList extends com.eldanex.commerce.lib.bean.BaseBean {

	private static final String Tag = "AnchorRankList";

	/**
	 * The list is appended to and never cleared, so calling parse twice on one instance
	 * accumulates entries.
	 */
	public List<UserRank> list = new ArrayList<UserRank>();

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		super.parse(contentJson);
		JSONArray array;
		// A missing "list" key becomes an empty array, so the loop simply does not run.
		if(contentJson.has("list")) {
			array = contentJson.getJSONArray("list");
		} else {
			array = new JSONArray();
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			UserRank userRank = new UserRank();
			userRank.setAmount(ProtocolParser.getJsonStr(jsonObject, "amount"));
			userRank.setGender(ProtocolParser.getJsonStr(jsonObject, "gender"));
			userRank.setGuagua_name(ProtocolParser.getJsonStr(jsonObject, "guagua_name"));
			userRank.setImgurl(ProtocolParser.getJsonStr(jsonObject, "imgurl"));
			userRank.setIsanchor(ProtocolParser.getJsonBool(jsonObject, "isanchor"));
			userRank.setRank(ProtocolParser.getJsonLong(jsonObject, "rank"));
			userRank.setRefresh_time(ProtocolParser.getJsonStr(jsonObject, "refresh_time"));
			userRank.setUid(ProtocolParser.getJsonStr(jsonObject, "uid"));
			userRank.setUser_level(ProtocolParser.getJsonInt(jsonObject, "user_level"));
			list.add(userRank);
		}
	}
}
