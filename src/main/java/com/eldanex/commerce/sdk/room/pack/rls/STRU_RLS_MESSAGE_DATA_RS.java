package com.eldanex.commerce.sdk.room.pack.rls;

/** The logic server's answer to a message: 0 when it went out. */
public class STRU_RLS_MESSAGE_DATA_RS {
	public int m_dwResult;
}
