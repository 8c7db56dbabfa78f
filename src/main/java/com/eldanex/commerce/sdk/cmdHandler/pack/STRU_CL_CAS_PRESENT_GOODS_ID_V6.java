/*
 * Extends the V3 gift notice with each party's photo number, money goods id and balance.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

public class STRU_CL_CAS_PRESENT_GOODS_ID_V6 extends STRU_CL_CAS_PRESENT_GOODS_ID_V3 {
	public short m_wSrcPhotoNum;
	public short m_wDesPhotoNum;
	public int m_lSrcMoneyGoodsID;
	public double m_dbSrcBalance;
	public int m_lRecvMoneyGoodsID;
	public double m_dbRecvBalance;
}
