package com.eldanex.commerce.sdk.ui.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast "closePrivateMic" that the close button of a private-mic video sends
 * (VideoView): the room releases the private mic it shows and returns to the public videos.
 */
public class VideoPrivateReciver extends BroadcastReceiver {
	private RoomActivity roomActivity;

	public VideoPrivateReciver(RoomActivity roomActivity) {
		this.roomActivity = roomActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("closePrivateMic".equals(intent.getAction())) {
			roomActivity.privateMicChangePublic();
		}
	}
}
