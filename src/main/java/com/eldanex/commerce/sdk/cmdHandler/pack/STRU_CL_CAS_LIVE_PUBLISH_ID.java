/*
 * Pairs a user id with the speaker user id of a live publish.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_LIVE_PUBLISH_ID implements Serializable {
	public long m_i64UserID;
	public long m_i64SpeakerUserID;
}
