/*
 * Carries a world-gift notice across stations. It holds the room id and name, the sending station
 * and the sender's own station with their names, and the sender's id and nickname. For the
 * receiver it holds the station id and name, id and nickname. It adds goods ids and count, send
 * time, a world gift id, an action property, a description, an extra int, an OEM id, both parties'
 * two equip states, and a RunWayRS.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CQS_PRESENT_WORLD_GOODS_ID implements Serializable {
	public int m_lRoomID;
	public String m_szRoomName;
	public byte m_bySendStationID;
	public String m_szSendStationName;
	public byte m_bySendUserStationID;
	public String m_szSendUserStationName;
	public long m_i64UserID;
	public String m_szUserNickName;
	public byte m_byRecvUserStationID;
	public String m_szRecvUserStationName;
	public long m_i64RecvUserID;
	public String m_szRecvUserNickName;
	public int m_lGoodsID;
	public int m_lBaseGoodsID;
	public int m_lGoodsCount;
	public long m_i64SendTime;
	public long m_i64WorldGiftID;
	public int m_lActionProperty;
	public String m_szDescript;
	public int m_lOtherPara;
	public int m_lOemID;
	public long m_i64SendUserEquipState;
	public long m_i64SendUserEquipState2;
	public long m_i64RecvUserEquipState;
	public long m_i64RecvUserEquipState2;
	public RunWayRS runWayRS;
}
