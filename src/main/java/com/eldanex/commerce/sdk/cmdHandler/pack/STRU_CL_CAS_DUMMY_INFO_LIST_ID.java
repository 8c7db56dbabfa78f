/*
 * Carries a single dummy count for a room.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_DUMMY_INFO_LIST_ID implements Serializable {
	public int m_lDummyCount;
}
