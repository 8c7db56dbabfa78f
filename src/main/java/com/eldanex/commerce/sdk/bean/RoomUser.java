package com.eldanex.commerce.sdk.bean;

/**
 * The logged-in user as the rooms know it: id, session token (meck), name, province and head.
 */
public class RoomUser {
	public long uid;
	public String meck;
	public String name;
	public String province;
	public String faceUrl;
}
