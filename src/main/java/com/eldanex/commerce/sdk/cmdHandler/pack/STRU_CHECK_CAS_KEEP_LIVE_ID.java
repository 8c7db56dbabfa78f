package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CHECK_CAS_KEEP_LIVE_ID implements Serializable {
	public int m_roomId;
	public long m_uid;
	public int m_sessionKey;
	/** Set on the notices RoomCmdHandler makes itself: "alreadyLogout" with overTime in ms, "onReLogin". */
	public String m_describ;
	public int overTime;
}
