package com.eldanex.commerce.sdk.cmdHandler.bean;

import java.io.Serializable;

/**
 * A media server (CMS) address of a room: from packet 1057 (one mic), 1031 (the list), the
 * login reply's MCS address or the HTTP live_data.
 */
public class CMSAddress implements Serializable {
	public int roomId;
	public String roomIp;
	public int roomPort;
	public short m_wSvrType;
	public int m_lSvrID;
	public byte m_bSvrState;
	public byte m_byIspType;
	public byte m_byMicType;
	public short m_sMicIndex;

	public CMSAddress() {
	}

	public CMSAddress(int roomId, String roomIp, int roomPort) {
		this.roomId = roomId;
		this.roomIp = roomIp;
		this.roomPort = roomPort;
	}
}
