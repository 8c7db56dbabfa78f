/*
 * Carries one manager action on a room user, with its option, parameter, result, description and
 * the manager's nickname.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class CL_CAS_MANAGER_ON_ROOM_ID implements Serializable {
	public long m_i64ManagerId;
	public long m_i64DstUserId;
	public byte m_byOptType;
	public int m_lOtherParam;
	public byte m_byResult;
	public String m_szDescribe;
	public String m_szManagerNickName;
}
