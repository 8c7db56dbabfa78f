/*
 * Carries the reply to a world gift: the sender id, the receiver's station, id and nickname, goods
 * ids and count, two property ints, a result byte with description, and the receiver's bean and
 * coin amounts.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_PRESENT_WORLD_GOODS_RS implements Serializable {
	public int m_lRoomID;
	public long m_i64UserID;
	public byte m_byRecvUserStationId;
	public long m_i64RecvUserID;
	public String m_szRecvUserNickName;
	public int m_lGoodsID;
	public int m_lBaseGoodsID;
	public int m_lGoodsCount;
	public int m_lRecvProperty;
	public int m_lActionProperty;
	public byte m_byResult;
	public String m_szDescribe;
	public float m_fRecvBeanAmount;
	public float m_fRecvCoinAmount;
}
