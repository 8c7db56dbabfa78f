package com.eldanex.commerce.sdk.cmdHandler.bean;

import java.io.Serializable;

/** A user in a room, as the CAS user lists (1040/1041/1226) and 1005 describe them. */
public class RoomUser implements Serializable {
	/** m_userState bit: the user is in the room but hidden from the list. */
	public static final int STATE_HIDE = 0x01;
	/** m_userState bit: a manager has forbidden the user to send text. */
	public static final int STATE_FORBID_TEXT = 0x02;

	public long uid;
	public String name;
	public String mesk;
	public short m_wPhotoNum;
	public short m_byUserRule;
	public int m_userState;
	public long m_i64EquipState;
	public short m_wTuyaImage;
	public long m_i64EquipState2;
	public long sortIndex;
	public String comeinTip;
	public String m_szCity;
	public String m_szFaceUrl;
	public long m_speakId;
	public long m_i64UserGrade;
	public long enterTime;
	public int m_lHitEggTimes;
	public long m_i64ComeinRoomTime;
	/** The anchor level, from the equip state. */
	public int level;
	public short micIndex;
	/** The packet that carried this user when it is posted as an event: 1005 (entered) or 1015 (state changed). */
	public int packType;

	public RoomUser() {
	}

	public RoomUser(long uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	public boolean isHideInRoom() {
		return (m_userState & STATE_HIDE) != 0;
	}

	/** The state this user has once shown in the list again. */
	public int toOnLineState() {
		return m_userState & ~STATE_HIDE;
	}

	public boolean isForbidText() {
		return (m_userState & STATE_FORBID_TEXT) != 0;
	}
}
