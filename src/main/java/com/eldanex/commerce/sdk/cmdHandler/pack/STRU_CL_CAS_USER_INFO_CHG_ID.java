/*
 * Carries a user's changed info in a room: room id, user id, session key, nickname and photo
 * number.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CL_CAS_USER_INFO_CHG_ID implements Serializable {
	public int roomId;
	public long uid;
	public int sessionKey;
	public String nickName;
	public short m_wPhotoNum;
}
