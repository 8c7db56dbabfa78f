package com.eldanex.commerce.sdk.cmdHandler.bean;

import java.io.Serializable;

/** A room as CQS describes it in packet 4023: where its CAS is and its state. */
public class Room implements Serializable {
	/** Bit of m_lRoomState that marks a locked room, which no one may enter. */
	public static final int ROOM_STATE_LOCKED = 1;
	/** Bit of m_lRoomState set while public chat is closed (private chat still goes). */
	public static final int ROOM_STATE_PUBLIC_CHAT_CLOSED = 2;

	public int m_szRoomId;
	public String roomName;
	public int m_lRoomProperty;
	public int m_lRoomState;
	public byte casIspType;
	public String CasAddress;
	public int casPort;
	public byte micNum;
	public short m_wMaxUserCount;
	public short m_wUserCount;
	public byte m_byRed;
	public int m_lPlugID;
	public int m_lDegree;
	public int m_lRoomTypePlugID;
	public long cacheTimeMillis;

	public boolean isLock() {
		return (m_lRoomState & ROOM_STATE_LOCKED) != 0;
	}

	public boolean isAllowPublicSendMsg() {
		return (m_lRoomState & ROOM_STATE_PUBLIC_CHAT_CLOSED) == 0;
	}
}
