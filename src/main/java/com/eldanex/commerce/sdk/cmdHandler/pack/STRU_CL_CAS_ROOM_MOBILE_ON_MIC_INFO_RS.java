/*
 * Describes a mobile room with a user on mic: room id and name, the user's id and nickname, open
 * and last-update times, and the online count. It also holds the mic index and type, the command
 * server address and port, audio and video channel ids, city, grade and face URL, plus a sender
 * id, nickname and base goods id.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS implements Serializable {
	public int m_lRoomID;
	public String m_szRoomName;
	public long m_i64UserID;
	public String m_szNickName;
	public long m_i64OpenTime;
	public int m_lOnlineNum;
	public byte m_bIsReborter;
	public byte m_byMicIndex;
	public byte m_byMicType;
	public String m_szCmdAddr;
	public short m_wCmdPort;
	public int m_lAudioChannelID;
	public int m_lVideoChannelID;
	public long m_i64LastUpdateTime;
	public String m_szCityAddr;
	public int m_lUserGrade;
	public String m_szFaceUrl;
	public long m_i64SenderUserID;
	public String m_szSenderNickName;
	public int m_lBaseGoodID;
}
