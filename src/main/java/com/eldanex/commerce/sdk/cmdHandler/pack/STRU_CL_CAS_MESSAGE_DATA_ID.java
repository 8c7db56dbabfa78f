/*
 * Holds one chat message in a room: sender, session key, target, private flag, data length, font
 * color, size, effects and name, and the text.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_MESSAGE_DATA_ID implements Serializable {
	public int m_lRoomID;
	public long m_i64UserID;
	public int m_nSessionKey;
	public long m_i64DstUserID;
	public byte m_bIsPrivate;
	public short m_wDataLen;
	public int fontColor;
	public short fontSize;
	public int effects;
	public String fontName;
	public String txtMsg;
}
