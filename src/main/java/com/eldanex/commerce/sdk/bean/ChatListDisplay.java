package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.sdk.room.im.LiveUserInfo;
import com.eldanex.commerce.sdk.room.im.MSG;

/**
 * One row of a private chat list: the other user, the last message and the unread count. Posted
 * as an event when the row changes.
 */
public class ChatListDisplay {
	public LiveUserInfo mLiveUserInfo;
	public MSG mMSG;
	public int number;

	public static ChatListDisplay build(MSG msg, LiveUserInfo liveUserInfo, int number) {
		ChatListDisplay chatListDisplay = new ChatListDisplay();
		chatListDisplay.mMSG = msg;
		chatListDisplay.mLiveUserInfo = liveUserInfo;
		chatListDisplay.number = number;
		return chatListDisplay;
	}
}
