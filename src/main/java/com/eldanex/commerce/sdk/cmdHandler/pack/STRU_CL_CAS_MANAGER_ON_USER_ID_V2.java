/*
 * Pairs a manager action with the room users of the manager and the target.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import java.io.Serializable;

public class STRU_CL_CAS_MANAGER_ON_USER_ID_V2 implements Serializable {
	public STRU_CL_CAS_MANAGER_ON_USER_ID managerV1;
	public RoomUser managerUser;
	public RoomUser destUser;
}
