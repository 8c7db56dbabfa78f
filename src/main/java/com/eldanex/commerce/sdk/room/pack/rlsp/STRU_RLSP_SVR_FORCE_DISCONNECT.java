package com.eldanex.commerce.sdk.room.pack.rlsp;

/** The logic server put this client off (m_dwErrorCode 1: the account signed in on another client). */
public class STRU_RLSP_SVR_FORCE_DISCONNECT {
	public int m_dwErrorCode;
}
