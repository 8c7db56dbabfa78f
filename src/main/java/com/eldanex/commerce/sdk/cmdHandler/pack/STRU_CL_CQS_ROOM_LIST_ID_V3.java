/*
 * Carries one page of a room list: the asking user and session key, search type, category, start
 * index, total count and the Room entries.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import com.eldanex.commerce.sdk.cmdHandler.bean.Room;
import java.io.Serializable;
import java.util.ArrayList;

public class STRU_CL_CQS_ROOM_LIST_ID_V3 implements Serializable {
	public long m_i64UserID;
	public int m_lSessionKey;
	public byte m_bySearchType;
	public int m_lCategoryID;
	public int m_nStartIndex;
	public int m_nTotalNum;
	public ArrayList<Room> roomList;
}
