/*
 * Carries the result of sending a bugle: user and room ids, a result byte, the money used and an
 * error text.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_SEND_BUGLE_RS implements Serializable {
	public long m_i64UserID;
	public int m_lRoomID;
	public byte m_byResult;
	public float m_fUsedMoney;
	public String m_szErrInfo;
}
