/*
 * Tells that a user left a room: the leave type, reason, leave tip, dummy count and a speaker id.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_LEAVE_USER_ID implements Serializable {
	public int m_lRoomID;
	public long m_i64UserID;
	public byte m_byLeaveType;
	public String m_szReason;
	public String m_szLeaveTip;
	public int m_lDummyCount;
	public long m_i64SpeakerID;
}
