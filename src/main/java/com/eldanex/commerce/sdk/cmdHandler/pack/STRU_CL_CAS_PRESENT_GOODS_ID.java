/*
 * Carries a gift notice in a room: sender and receiver ids and nicknames, the goods id and base
 * goods id, the count and a description.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_PRESENT_GOODS_ID implements Serializable {
	public int m_lRoomID;
	public long m_i64UserID;
	public String m_szSrcNickName;
	public long m_i64RecvUserID;
	public String m_szRecvNickName;
	public int m_lGoodsID;
	public int m_lBaseGoodsID;
	public int m_lGoodsCount;
	public String m_szDescribe;
}
