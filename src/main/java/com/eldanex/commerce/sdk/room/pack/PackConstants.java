package com.eldanex.commerce.sdk.room.pack;

/**
 * Packet types of the logic server session (RoomProxyHandler). It uses the room servers' framing
 * and the CQS key (TcpPackBuffer).
 */
public interface PackConstants {
	/** Client: i64 uid, str session token (meck). */
	short RLSP_LOGIN_RQ = 6001;
	/** Server: i32 error code (1: the account signed in on another client); the session ends. */
	short RLSP_SVR_FORCE_DISCONNECT = 6003;
}
