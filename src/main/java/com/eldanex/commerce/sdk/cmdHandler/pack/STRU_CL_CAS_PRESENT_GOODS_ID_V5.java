/*
 * Adds each party's second equip state to the V4 wrapper of a gift notice.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

public class STRU_CL_CAS_PRESENT_GOODS_ID_V5 extends STRU_CL_CAS_PRESENT_GOODS_ID_V4 {
	public long m_i64SenderEquipState2;
	public long m_i64RecvEquipState2;

	public STRU_CL_CAS_PRESENT_GOODS_ID_V5(STRU_CL_CAS_PRESENT_GOODS_ID_V4 goodsV4) {
		// Takes the same V3 object, not a copy, so edits through either wrapper show in both.
		goodsV3 = goodsV4.goodsV3;
	}
}
