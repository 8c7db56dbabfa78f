package com.eldanex.commerce.sdk.ui.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast "videoIndex" (extra "videoIndex": a public mic index) and turns the video
 * pager of the room to that mic.
 */
public class VideoReciver extends BroadcastReceiver {
	private VideoViewGroup videoViewGroup;

	public VideoReciver(RoomActivity roomActivity, VideoViewGroup videoViewGroup) {
		this.videoViewGroup = videoViewGroup;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("videoIndex".equals(intent.getAction())) {
			videoViewGroup.setCurrentItem(intent.getIntExtra("videoIndex", 0));
		}
	}
}
