/*
 * Carries a bugle message for mobile: bugle id and type, sender id and nickname, and room id. It
 * holds the background picture, scope and repeat count, font, size, colour and text, a second id
 * and name, an image URL, an anchor flag, level and grade. Last come a server IP held as a string,
 * the port, mic index, and audio and video channel ids.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CQS_NEW_BUGLE_ID_MOBILE implements Serializable {
	public int m_lBugleID;
	public long m_i64UserID;
	public String m_szNickName;
	public int m_lRoomID;
	public byte m_byBugleType;
	public byte m_byBackPic;
	public byte m_byScope;
	public byte m_byRepeatTimes;
	public String m_szFontName;
	public byte m_byFontSize;
	public int m_dwFontColor;
	public String m_strMsgText;
	public long m_i64GuaguaID;
	public String m_szGuaguaName;
	public String m_szImgUrl;
	public byte m_byIsAnchor;
	public int m_lUserLevel;
	public int m_lUserGrade;
	public String m_lCmsIP;
	public short m_stCmsPort;
	public short m_stMicIndex;
	public int m_lAudioChannelID;
	public int m_lVideoChannelID;
}
