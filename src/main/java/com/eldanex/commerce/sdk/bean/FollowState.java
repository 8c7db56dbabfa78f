package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * Reply to RoomRequest.reqIsFollow/reqUserIsFollow: how the logged-in user stands to uid.
 * fwstate 0 none, 1 the user follows uid, 2 uid follows the user, 3 both.
 */
public class FollowState extends BaseBean {
	public long uid;
	public String mUid;
	public int fwstate;
	public boolean isFollow;

	public FollowState(long uid) {
		this.uid = uid;
		this.mUid = String.valueOf(uid);
	}

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		fwstate = getInt(contentJson, "fwstate");
		isFollow = fwstate == 1 || fwstate == 3;
	}
}
