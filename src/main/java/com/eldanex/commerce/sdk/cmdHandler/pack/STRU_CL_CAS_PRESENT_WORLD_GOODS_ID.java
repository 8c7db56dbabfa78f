/*
 * Carries a world-gift notice: the room id, and for sender and receiver a station id, user id and
 * nickname. It adds the goods ids, count, description, an extra int, OEM id, online state, a
 * total, and the receiver's bean and coin amounts as floats.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_PRESENT_WORLD_GOODS_ID implements Serializable {
	public int m_lRoomID;
	public byte m_byUserStationID;
	public long m_i64UserID;
	public String m_szUserNickName;
	public byte m_byRecvUserStationId;
	public long m_i64RecvUserID;
	public String m_szRecvUserNickName;
	public int m_lGoodsID;
	public int m_lBaseGoodsID;
	public int m_lGoodsCount;
	public String m_szDescribe;
	public int m_lOtherPara;
	public int m_lOemID;
	public int m_lOnlineState;
	public int m_lGoodsTotal;
	public float m_fRecvBeanAmount;
	public float m_fRecvCoinAmount;
}
