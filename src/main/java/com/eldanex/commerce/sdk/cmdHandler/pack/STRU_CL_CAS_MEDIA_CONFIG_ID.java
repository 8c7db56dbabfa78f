/*
 * Holds a room's media setup: one audio config, a count and list of video configs, and the mic
 * type and count.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;
import java.util.ArrayList;

public class STRU_CL_CAS_MEDIA_CONFIG_ID implements Serializable {
	public int m_lRoomID;
	public STRU_AUDIO_CONFIG_INFO m_oAudioConfig;
	public byte m_nVideoTypeCount;
	public ArrayList<STRU_VIDEO_CONFIG_INFO> m_szVideoConfig;
	public byte m_byMicType;
	public byte m_byMicCount;
}
