/*
 * Holds the CAS login reply: the result or error text, the session key and encryption key, the
 * room's user limit, property and state, mic and video counts, the MCS address and a verify key.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_LOGIN_ROOM_RS implements Serializable {
	public long m_i64UserID;
	public int m_lRoomID;
	public byte m_byLoginResult;
	public String m_szErrInfo;
	public int m_lSessionKey;
	public short m_wEncryKeyLen;
	public byte[] m_szEncryKey;
	public short m_wRoomMaxUser;
	public int m_lRoomProperty;
	public int m_lRoomState;
	public int m_lNatIpAddr;
	public byte m_byMicCount;
	public byte m_byVideoCount;
	public String m_szMcsAddr;
	public short m_wMcsPort;
	public long m_i64MOPID;
	public String m_szVerifyKey;
	public int allowedCheers;
}
