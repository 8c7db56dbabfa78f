/*
 * Carries one room property: a type, a data length and the data as a string.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_ROOM_PROPERTY implements Serializable {
	public short m_wPropertyType;
	public short m_sDataLen;
	public String m_szDataBuff;
}
