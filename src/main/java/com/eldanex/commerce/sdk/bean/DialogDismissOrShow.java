package com.eldanex.commerce.sdk.bean;

/**
 * Event: a private chat dialog of the room was shown (isShow 1) or dismissed (isShow 2); the room
 * hides its bottom bar and message panel while one is up. type tells which dialog (0: the chat).
 */
public class DialogDismissOrShow {
	public int isShow;
	public int type;

	public DialogDismissOrShow(int isShow, int type) {
		this.isShow = isShow;
		this.type = type;
	}
}
