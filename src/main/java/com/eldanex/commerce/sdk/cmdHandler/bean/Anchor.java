/*
 * Holds one anchor's id, name, face picture, province and follow relation; as a reply it fills
 * list from the JSON "list" array after the base class has parsed the common part.
 */
package com.eldanex.commerce.sdk.cmdHandler.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An anchor on a mic of a PC room, and the reply of RoomRequest.sendAnchorList:
 * {"list":[{"guagua_id":10002,"guagua_name":"..","imgurl":"..","province":"..","relation":1}]},
 * relation 1 meaning the current user follows the anchor.
 */
public class Anchor extends BaseBean {
	public long guagua_id;
	public String guaguaName;
	public String face;
	public String province;
	public int relation;
	/**
	 * Filled only on the object parse is called on; each anchor put into it keeps its own list
	 * null.
	 */
	public ArrayList<Anchor> list;

	public Anchor() {
	}

	public Anchor(long guagua_id, String guaguaName) {
		this.guagua_id = guagua_id;
		this.guaguaName = guaguaName;
	}

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		// A new list on every parse, so a missing "list" array leaves it empty rather than null or
		// holding the previous reply's anchors.
		list = new ArrayList<Anchor>();
		JSONArray array = getArray(contentJson, "list");
		// JSON keys map onto differently named fields: guagua_name to guaguaName, imgurl to face.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Anchor anchor = new Anchor(getLong(item, "guagua_id"), getString(item, "guagua_name"));
			anchor.face = getString(item, "imgurl");
			anchor.province = getString(item, "province");
			anchor.relation = getInt(item, "relation");
			list.add(anchor);
		}
	}
}
