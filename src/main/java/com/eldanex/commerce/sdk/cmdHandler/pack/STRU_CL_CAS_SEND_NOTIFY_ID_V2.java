/*
 * Carries a notice to a user in a room: user and room ids, session key, notice type and text, and
 * a RoomUser record.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import java.io.Serializable;

public class STRU_CL_CAS_SEND_NOTIFY_ID_V2 implements Serializable {
	public long m_i64UserID;
	public int m_lRoomID;
	public int m_nSessionKey;
	public byte m_byNotifyType;
	public String m_szNotifyInfo;
	public RoomUser m_oUserInfo;
}
