package com.eldanex.commerce.sdk.bean;

/**
 * Reply to RoomRequest.reqOtherUserFollowList: the users uid follows; uid is the user asked about.
 */
public class OtherFollowList extends UserBeanList {
	public long uid;

	public OtherFollowList(long uid) {
		this.uid = uid;
	}
}
