/*
 * Carries a resource-request reply: room and user ids, an operation type, an extra parameter, a
 * result and a description.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_RES_REQUEST_RS implements Serializable {
	public int m_lRoomID;
	public long m_i64UserID;
	public byte m_byOptType;
	public int m_lOtherParam;
	public int m_lResult;
	public String m_szDescribe;
}
