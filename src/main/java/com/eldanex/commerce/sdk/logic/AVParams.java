package com.eldanex.commerce.sdk.logic;

import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_VIDEO_CONFIG_INFO;

/**
 * The media parameters of the room being shown: the mic indexes the players open and the video
 * config of the stream (set when the config arrives or when this user goes on the mic).
 */
public class AVParams {
	/** The mic indexes whose audio and video the player switches together. */
	public static final int[] MIC_INDEX = { 0, 1, 2 };

	/** The video config of the stream being shown, or null before one is known. */
	public static STRU_VIDEO_CONFIG_INFO videoConfig;

	/** The video config of a mic: the room's stream config for any mic it shows, else null. */
	public static STRU_VIDEO_CONFIG_INFO getAVParams(int micIndex) {
		return micIndex >= 0 ? videoConfig : null;
	}

	/** Forgets the parameters of the last room. */
	public static void resetAll() {
		videoConfig = null;
	}
}
