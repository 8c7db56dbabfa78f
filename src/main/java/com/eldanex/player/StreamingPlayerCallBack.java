package com.eldanex.player;

/**
 * Receives the RTP player's events: the status code, the mic index of the stream and its mic type
 * (0 main mic, 2 private mic).
 */
public interface StreamingPlayerCallBack {
	void videoStatus(int status, int micIndex, byte micType);
}
