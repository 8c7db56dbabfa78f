package com.eldanex.commerce.sdk.cmdHandler.bean;

import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CQS_NEW_BUGLE_ID_MOBILE;

/** A tapped fly-screen item that leads to another anchor's live: a bugle (type 1) or a super gift. */
public class BugleOrSuperGiftBean {
	public int type;
	public STRU_CL_CQS_NEW_BUGLE_ID_MOBILE bugle;
	public STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS superGift;
}
