package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_PRESENT_GOODS_ID_V6 implements Serializable {
	public int m_lRoomID;
	public long m_i64SenderUserID;
	public String m_szSenderNickName;
	public byte m_bySenderUserRule;
	public int m_lSenderUserState;
	public long m_i64SenderEquipState;
	public long m_i64RecvUserID;
	public String m_szRecvNickName;
	public byte m_byRecvUserRule;
	public int m_lRecvUserState;
	public long m_i64RecvEquipState;
	public int m_lGoodsID;
	public int m_lBaseGoodsID;
	public int m_lGoodsCount;
	public String m_szDescribe;
	public int m_lGoodsTotal;
	public short m_wSrcPhotoNum;
	public short m_wDesPhotoNum;
	public int m_lSrcMoneyGoodsID;
	public double m_dbSrcBalance;
	public int m_lRecvMoneyGoodsID;
	public double m_dbRecvBalance;
}
