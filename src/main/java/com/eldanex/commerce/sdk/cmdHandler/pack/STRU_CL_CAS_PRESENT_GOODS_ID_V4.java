/*
 * Wraps a STRU_CL_CAS_PRESENT_GOODS_ID_V3; STRU_CL_CAS_PRESENT_GOODS_ID_V5 extends this wrapper.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_PRESENT_GOODS_ID_V4 implements Serializable {
	public STRU_CL_CAS_PRESENT_GOODS_ID_V3 goodsV3;
}
