package com.eldanex.commerce.sdk.room.praise;

/** The room proxy's notice that a user was silenced, for times minutes. */
public class SSC000015 {
	public long playerId;
	public Integer times;
}
