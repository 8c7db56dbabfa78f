/*
 * Carries the reply to a package gift: server, room and session ids, sender and receiver ids, a
 * record id, goods ids, consumed amount and count, a result byte and description. It also holds
 * both parties' two equip states, rule bytes and state ints, and the room name with both
 * nicknames.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_SVR_ACS_PACKAGE_PRESENT_RS implements Serializable {
	public int m_iSvrID;
	public int m_iRoomID;
	public int m_iSessionKey;
	public long m_i64UserID;
	public long m_i64RecvUserID;
	public long m_i64ID;
	public int m_iBaseGoodsID;
	public int m_iGoodsId;
	public int m_iConsumedAmount;
	public int m_iGoodsCount;
	public byte m_byResult;
	public String m_szDescribe;
	public long m_i64EquipState;
	public long m_i64EquipState2;
	public long m_i64RecvState;
	public long m_i64RecvState2;
	public byte m_bySendUserRule;
	public byte m_byRecvUserRule;
	public int m_iSendUserState;
	public int m_iRecvUserState;
	public String m_szRoomName;
	public String m_szRecvNickName;
	public String m_szSrcNickName;
}
