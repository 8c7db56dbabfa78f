/*
 * Holds the result of one user kicking another from a room, with the session key and description.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_KING_KICK_RS implements Serializable {
	public int m_lRoomID;
	public int m_lSessionKey;
	public byte m_byResult;
	public long m_i64UsrId;
	public long m_i64DstUserId;
	public String m_szDescribe;
}
