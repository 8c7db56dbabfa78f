package com.eldanex.commerce.sdk.ui.room;

/**
 * Posted on the EventBus by com.eldanex.player.PlayerManager when a private-mic stream reports a
 * player event (4: logged in to the media server, 10: video arrived) for the mic micIndex of type
 * micType. RoomLoader.receivePlayerCallBack reads it.
 */
public class PlayerState {
	public int micIndex;
	public int micType;
	public int state;
}
