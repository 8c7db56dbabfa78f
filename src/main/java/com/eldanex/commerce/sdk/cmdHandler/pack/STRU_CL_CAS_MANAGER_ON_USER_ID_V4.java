/*
 * Adds the live room id to a V3 manager action.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

public class STRU_CL_CAS_MANAGER_ON_USER_ID_V4 extends STRU_CL_CAS_MANAGER_ON_USER_ID_V3 {
	public long m_i64LiveRoomId;
}
