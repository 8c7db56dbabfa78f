package com.eldanex.commerce.sdk.room.praise;

/** The room proxy's answer to entering a room: -1 when the user is banned from it. */
public class SSC000000 {
	public int result;
}
