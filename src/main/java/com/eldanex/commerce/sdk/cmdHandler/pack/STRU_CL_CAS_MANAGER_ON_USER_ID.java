/*
 * Holds a manager action on a user with its result and description, plus an extra byte parameter,
 * the speaker's live time and a total consume figure.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_MANAGER_ON_USER_ID implements Serializable {
	public long m_i64ManagerId;
	public long m_i64DstUserId;
	public byte m_byOptType;
	public int m_lOtherParam;
	public byte m_byResult;
	public String m_szDescribe;
	public byte m_byOtherParam1;
	public long m_i64SpeakerLiveTime;
	public float m_fTotalConsume;
}
