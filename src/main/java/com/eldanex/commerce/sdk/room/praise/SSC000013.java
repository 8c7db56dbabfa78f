package com.eldanex.commerce.sdk.room.praise;

/** The room proxy's notice that a user was put out of the room. */
public class SSC000013 {
	public long playerId;
}
