/*
 * Carries a gift-sending packet: room, sender and receiver ids, a private flag, goods ids and
 * count, a result byte and a description.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_PRESENT_GOODS_RQ implements Serializable {
	public int m_lRoomID;
	public long m_i64UserID;
	public long m_i64RecvUserID;
	public byte m_bIsPrivate;
	public int m_lGoodsID;
	public int m_lBaseGoodsID;
	public int m_lGoodsCount;
	public byte m_byResult;
	public String m_szDescribe;
}
