package com.eldanex.commerce.sdk.bean;

/**
 * Reply to RoomRequest.reqOtherUserFollowerList: uid's fans; uid is the user asked about.
 */
public class OtherFollowerList extends UserBeanList {
	public long uid;

	public OtherFollowerList(long uid) {
		this.uid = uid;
	}
}
