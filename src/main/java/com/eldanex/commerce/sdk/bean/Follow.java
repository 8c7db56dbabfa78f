package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * Reply to RoomRequest.reqFollow/cancelFollow. guagua_id is the user followed or left, set when
 * the request is made so a failed reply still tells whom it was about; fansNum is that user's fan
 * count after the change.
 */
public class Follow extends BaseBean {
	public String guagua_id;
	public boolean isFollow;
	public long fansNum;

	public Follow(long guagua_id, boolean isFollow) {
		this.guagua_id = String.valueOf(guagua_id);
		this.isFollow = isFollow;
	}

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		guagua_id = getString(contentJson, "guagua_id");
		isFollow = getBoolean(contentJson, "isfollow");
		fansNum = getLong(contentJson, "fans_num");
	}
}
