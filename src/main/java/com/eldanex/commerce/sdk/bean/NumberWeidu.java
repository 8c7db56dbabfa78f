package com.eldanex.commerce.sdk.bean;

/**
 * Event: the number of unread private messages, shown on the room's chat button.
 */
public class NumberWeidu {
	public int number;

	public NumberWeidu(int number) {
		this.number = number;
	}
}
