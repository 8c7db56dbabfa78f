/*
 * Pairs an ask action with the room users who sent it and are its target.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import java.io.Serializable;

public class STRU_CL_CAS_ASK_ACTION_RQ_V2 implements Serializable {
	public STRU_CL_CAS_ASK_ACTION_RQ actionRQ;
	public RoomUser srcUser;
	public RoomUser desUser;
}
