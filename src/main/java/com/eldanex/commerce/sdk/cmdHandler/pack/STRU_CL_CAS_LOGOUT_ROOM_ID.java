/*
 * Tells that a user was logged out of a room, with the logout type and error text.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_LOGOUT_ROOM_ID implements Serializable {
	public long m_i64UserID;
	public int m_lRoomID;
	public byte m_byLogOutType;
	public String m_szErrInfo;
}
