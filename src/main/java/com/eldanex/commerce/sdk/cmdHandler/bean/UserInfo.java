package com.eldanex.commerce.sdk.cmdHandler.bean;

import java.io.Serializable;

/** The signed-in user as the SDK keeps it: id, name, access token and session token (meck). */
public class UserInfo implements Serializable {
	public String guagua_id;
	public String guagua_name;
	public String authtoken;
	public String guagua_authtoken;
	public String meck;
}
