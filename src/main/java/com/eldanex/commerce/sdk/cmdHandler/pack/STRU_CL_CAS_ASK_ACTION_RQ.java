/*
 * Holds one ask action in a room: user, session key, target, option type and parameter, with the
 * server's result and description.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_ASK_ACTION_RQ implements Serializable {
	public int m_lRoomID;
	public long m_i64UserID;
	public int m_nSessionKey;
	public long m_i64DstUserId;
	public byte m_byOptType;
	public int m_lOtherParam;
	public int m_lResult;
	public String m_szDescribe;
}
