package com.eldanex.commerce.sdk.cmdHandler.pack;

/**
 * Packet types the client sends to the room servers (CQS: 4005, 4008; CAS: the rest), and the
 * room property types of packet 1016. The server packet types are the numbers RoomReadData and
 * CqsCmdHandler switch on.
 */
public interface PackConstants {
	/** The key (its GB2312 bytes) of a CAS connection until the login reply 1002 hands out the session key. */
	String CAS_LOGIN_KEY = "CAS_AES_KEY_PLACEHOLDER";

	/** CQS: the CAS addresses of rooms. i16 count, count x i32 room id. Answered by 4023. */
	short CQS_ROOM_CAS_RQ = 4005;
	/** CQS: news after the last one seen. i16 kind (0 gift runway, 10 world gift, 18 horn), i64 last id. */
	short CQS_RUN_AWAY_RQ = 4008;

	/** i64 uid, i32 room, str name, str session token, str password, i8 publish, str city, str face, i16 version. Answered by 1002. */
	short CAS_LOGIN_ROOM_RQ = 1001;
	/** i64 uid, i32 room. */
	short CAS_LOGOUT_ROOM_RQ = 1003;
	/** i32 room, i64 uid, i64 dst (0 everyone), i8 private, i32 color, i16 size, i32 effects, str18 font, str18 text. Relayed as 1007. */
	short CAS_MESSAGE_RQ = 1008;
	/** i32 room, i64 manager, i64 dst, i8 opt, i32 param, str reason. Relayed as 1011. */
	short CAS_MANAGER_ON_USER_RQ = 1010;
	/** i32 room, i64 uid, i32 state. Relayed as 1015. */
	short CAS_USER_STATE_RQ = 1014;
	/** i32 room, i64 uid, i16 mic index, i32 audio channel, i32 video channel. Relayed as 1171 and 1026. */
	short CAS_MIC_USER_CHANGE_RQ = 1023;
	/** i32 room, i64 uid, i64 dst, i8 opt, i32 param. Answered by 1030 (17: my free flowers, 18: send flowers). */
	short CAS_ASK_ACTION_RQ = 1027;
	/** i32 room, i64 uid, i32 session key. Answered by 1035. */
	short CAS_KEEP_LIVE_RQ = 1034;
	/** i32 room, i64 uid, i64 speaker, i8 mic type, i16 mic index, i8 watch (1) or release (0). Answered by 1057. */
	short CAS_CMS_ADDRESS_RQ = 1056;
	/** i32 room, i64 uid, i64 recv, str recv name, i32 goods, i32 base goods, i32 count. Answered by 1217 to all, or 1046; a world gift by 1067 to all and 4024 (CQS) to every room, or 1066. */
	short CAS_PRESENT_GOODS_RQ = 1045;
	/** i32 room, i64 uid, str text, i8 type, i8 back picture, i8 scope, i8 repeat, i64 anchor, str anchor name, str anchor face, str cms ip, i16 cms port, i16 mic index, i32 audio, i32 video. Answered by 1049. */
	short CAS_SEND_BUGLE_RQ = 1048;
	/** i32 room, i64 uid, i8 type, i8 scope, i32 base goods, i32 count, str18 text, i64 recv. Answered by 1170. */
	short CAS_DEPLETE_GOODS_RQ = 1169;
	/** i32 room, i64 uid, i64 speaker. Relayed as 1178. */
	short CAS_SHARE_VIDEO_RQ = 1177;
	/** i32 room, i64 uid, i16 opt (1 follow, 2 share, 3 light up, 4 like, 5 anchor away, 6 make manager), i64 dst, str dst name. Relayed as 1223. */
	short CAS_LIVE_BROADCAST_RQ = 1222;
	/** i32 room, i64 recv (an anchor), i64 sender, str sender name, i32 base goods. Answered by 1229. */
	short CAS_ROOM_MOBILE_ON_MIC_INFO_RQ = 1228;
	/** i32 room, i64 anchor, i64 manager, i64 dst, i8 opt (22 mute, 23 kick, 24 IP, 25 device), i32 param, str reason. Relayed as 1231. */
	short CAS_MANAGER_ON_USER_V4_RQ = 1230;
	/** i32 room, i64 uid, i64 recv, i32 goods, i32 base goods, i32 count. Answered by 20001. */
	short CAS_PACKAGE_PRESENT_RQ = 20000;

	/** Types of the room properties in packet 1016. */
	enum enum_Room_Property_Type {
		enum_Room_Property_Name(2), enum_Room_Property_Welcome(3);

		private final short mValue;

		enum_Room_Property_Type(int value) {
			mValue = (short) value;
		}

		public short getValue() {
			return mValue;
		}
	}
}
