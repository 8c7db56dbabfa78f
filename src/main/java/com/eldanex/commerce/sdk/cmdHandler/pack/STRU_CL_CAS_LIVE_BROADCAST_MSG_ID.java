/*
 * Holds a live room action relayed to the room: its option type, and the source and target users
 * with their nicknames.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_LIVE_BROADCAST_MSG_ID implements Serializable {
	public short m_wOptType;
	public long m_i64SrcUserID;
	public String m_szSrcNickName;
	public long m_i64DstUserID;
	public String m_szDstNickName;
}
