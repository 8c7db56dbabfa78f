package com.eldanex.commerce.sdk.room.praise;

import java.util.List;

/** Likes in the room, from the room proxy. */
public class SCS000011 {
	public List<DoLike> dl;
}
