/*
 * Carries one mic's state: index, state, manager id, time, the speaker's id, nickname and face
 * URL, and audio and video channel ids; the mic-state packets hold lists of it.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_MIC_STATE_INFO_V2 implements Serializable {
	public short m_sMicIndex;
	public int m_lMicState;
	public long m_i64ManagerID;
	public short m_sMicTime;
	public long m_i64SpeakUserID;
	public String m_szNickName;
	public int m_lAudioChannelID;
	public int m_lVideoChannelID;
	public String m_szFaceUrl;
}
