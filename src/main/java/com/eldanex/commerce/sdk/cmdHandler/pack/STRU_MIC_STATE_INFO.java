package com.eldanex.commerce.sdk.cmdHandler.pack;

import com.eldanex.commerce.sdk.cmdHandler.bean.Anchor;

import java.io.Serializable;

public class STRU_MIC_STATE_INFO implements Serializable {
	public short m_sMicIndex;
	public long m_i64SpeakUserID;
	public int m_lMicState;
	public long m_i64ManagerID;
	public short m_sMicTime;
	public int m_lAudioChannelID;
	public int m_lVideoChannelID;
	public short m_byMicType;
	/** The anchor's profile, fetched over HTTP for the PC room's mics. */
	public Anchor anchor;
}
