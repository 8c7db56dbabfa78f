/*
 * RoomCmdHandler posts it, with only the room id set, after packets 1040, 1226, 1005, 1006 and
 * 1015.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CAS_CL_ROOM_USERNUMBER_ID implements Serializable {
	public int m_lRoomID;
}
