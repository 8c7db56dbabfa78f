/*
 * Carries a dummy-count change for a user: user id, an operation type, the count and a speaker id.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_USER_DUMMY_INFO_ID implements Serializable {
	public long m_i64UserID;
	public byte m_byOptType;
	public int m_lDummyCount;
	public long m_i64SpeakerID;
}
