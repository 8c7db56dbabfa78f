package com.eldanex.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video of one mic in the PC room: shows a stream of any mic type, and its drawing is stopped
 * and started again as the mic's state changes.
 */
public class RoomRtpVideoSurfaceView extends RtpVideoSurfaceView {

	public RoomRtpVideoSurfaceView(Context context) {
		super(context);
	}

	public RoomRtpVideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows stream playIndex of mic type micType (0 main mic, 2 private mic). */
	public void setStreamingPlayer(byte micType, int playIndex, RtpMobilePlayer player) {
		setStream(micType, playIndex, player);
	}

	/** Makes sure the stream is being drawn. */
	public void ensureGLThread() {
		startGLThread();
	}

	/** Stops drawing; the stream stays set for ensureGLThread. */
	public void stopGLThread() {
		stopRenderThread();
	}
}
