/*
 * Pairs a chat message with the room users who sent and received it.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import java.io.Serializable;

public class STRU_CL_CAS_MESSAGE_DATA_ID_V2 implements Serializable {
	public STRU_CL_CAS_MESSAGE_DATA_ID msg;
	public RoomUser sendUser;
	public RoomUser receiveUser;
}
