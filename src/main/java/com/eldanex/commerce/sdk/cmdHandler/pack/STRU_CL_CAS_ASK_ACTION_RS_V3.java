/*
 * Same shape as the V2 answer: the action answer plus its sending and receiving users, as a
 * separate type.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import java.io.Serializable;

public class STRU_CL_CAS_ASK_ACTION_RS_V3 implements Serializable {
	public STRU_CL_CAS_ASK_ACTION_RQ actionRS;
	public RoomUser sendUser;
	public RoomUser receiveUser;
}
