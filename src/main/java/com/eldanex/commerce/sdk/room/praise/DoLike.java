package com.eldanex.commerce.sdk.room.praise;

/** Likes one user gave. */
public class DoLike {
	public Integer num;
}
