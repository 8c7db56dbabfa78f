/*
 * Carries the outcome of a goods-consume request in a room. It holds the sender and receiver ids
 * with their two equip states each (the fields UserGradeUtils reads grades from), the goods id,
 * count, scope and type, the message font, colour and text, an amount as a double, and a result
 * byte with an error-reason string.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_MOBILR_DEPLETE_GOODS_RS implements Serializable {
	public int m_lRoomID;
	public long m_i64SendUserID;
	public String m_szSendNickName;
	public byte m_byType;
	public byte m_byScope;
	public int m_lBaseGoodsID;
	public int m_lGoodsCount;
	public String m_szFontName;
	public byte m_byFontSize;
	public int m_dwFontColor;
	public String m_strMsgText;
	public long m_i64SendEquipState;
	public long m_i64SendEquipState2;
	public long m_i64RecvUserID;
	public long m_i64RecvEquipState;
	public long m_i64RecvEquipState2;
	public int m_lOemID;
	public double m_dbChargeCount;
	public byte m_byResult;
	public String m_pErrReason;
}
