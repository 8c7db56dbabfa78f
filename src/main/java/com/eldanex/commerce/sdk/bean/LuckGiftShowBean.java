package com.eldanex.commerce.sdk.bean;

/**
 * A lucky-gift win shown in the room: the text telling who won how much.
 */
public class LuckGiftShowBean {
	public String LuckInfo;
}
