/*
 * Carries one gift record: sender and receiver with names and stations, the room, the goods and
 * count, when it was sent, a description and its gift type.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class RunWayRS implements Serializable {
	public int roomID;
	public String roomName;
	public long sendUid;
	public String sendNickName;
	public long recvUid;
	public String recvNickName;
	public int goodsID;
	public int baseGoodsID;
	public int goodsCount;
	public long sendTime;
	public String m_szDescript;
	/** 1: a gift of this station (4010); 2: a world gift (4024). */
	public int giftType;
	public byte m_bySendStationID;
	public String sendStationName;
	public String resvStationName;
}
