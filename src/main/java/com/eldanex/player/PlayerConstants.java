package com.eldanex.player;

/**
 * The RTP player's event codes, as StreamingPlayerCallBack.videoStatus reports them.
 */
public interface PlayerConstants {
	/** A stream's CMS address can't be used. */
	int PLAYER_EVENT_FAILED = -1;
	/** A stream starts connecting to its CMS. */
	int PLAYER_EVENT_CONNECTING = 1;
	/** A stream is connected. */
	int PLAYER_EVENT_CONNECTED = 4;
	/** A stream's first frame is rendered. */
	int PLAYER_EVENT_FIRST_FRAME = 10;
	/** This user's upload channel is open. */
	int PLAYER_EVENT_UPLOAD_OPEN = 1000;
	/** A stream's speaker has left. */
	int PLAYER_EVENT_SPEAKER_LEFT = 8001;
}
