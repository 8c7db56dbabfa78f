/*
 * Carries a room's mic states: the room id, a mic type, a count and a list of
 * STRU_MIC_STATE_INFO_V2 entries.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;
import java.util.ArrayList;

public class STRU_CL_CAS_MIC_STATE_ID_V2 implements Serializable {
	public short m_sMicCount;
	public int m_lRoomID;
	public byte m_byMicType;
	public ArrayList<STRU_MIC_STATE_INFO_V2> mic;
}
