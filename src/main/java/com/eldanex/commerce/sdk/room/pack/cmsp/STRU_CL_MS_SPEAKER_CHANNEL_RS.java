package com.eldanex.commerce.sdk.room.pack.cmsp;

/** The media server's answer about a speaker's channels. */
public class STRU_CL_MS_SPEAKER_CHANNEL_RS {
}
