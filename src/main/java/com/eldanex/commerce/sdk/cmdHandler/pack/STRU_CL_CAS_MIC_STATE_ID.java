/*
 * Lists the mic states of one room for one mic type.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;
import java.util.ArrayList;

public class STRU_CL_CAS_MIC_STATE_ID implements Serializable {
	public byte m_byMicType;
	public int m_lRoomID;
	public ArrayList<STRU_MIC_STATE_INFO> mic;
}
