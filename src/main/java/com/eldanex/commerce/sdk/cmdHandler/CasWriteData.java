/*
 * Builds the client-to-CAS requests as byte arrays: each static method chains writes on a fresh
 * ByteBuffer and ends with toByteArray. Every packet starts with its short type from
 * PackConstants. Most then carry the common room id and user id header from packet(), while login,
 * logout and managerOnUserV4 write their own field order. The chained order is the wire layout, so
 * moving a call changes the packet. Flags go out as one byte, 1 or 0.
 */
package com.eldanex.commerce.sdk.cmdHandler;

import com.eldanex.commerce.sdk.cmdHandler.pack.PackConstants;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;

/** The packets the client sends to CAS (layouts in PackConstants). */
public class CasWriteData {
	/** The font sent with chat text. */
	public static final String FONT_NAME = "宋体";
	/**
	 * Color and size are sent with every chat message. FONT_SIZE is an int but goes through
	 * writeShort.
	 */
	public static final int FONT_COLOR = 0;
	public static final int FONT_SIZE = 12;

	/**
	 * Common header: type, then room id as an int, then user id as a long. Callers append their
	 * own fields after it.
	 */
	private static ByteBuffer packet(short type, int roomId, long uid) {
		return new ByteBuffer().writeShort(type).writeInt(roomId).writeLong(uid);
	}

	public static byte[] login(long uid, int roomId, String name, String sessionToken, String password, boolean publish,
			String city, String face, short version) {
		// Unlike the common header, the user id comes before the room id here. publish goes out as
		// a 1 or 0 byte before city, face and version.
		return new ByteBuffer().writeShort(PackConstants.CAS_LOGIN_ROOM_RQ).writeLong(uid).writeInt(roomId)
				.writeGB2312String(name).writeGB2312String(sessionToken).writeGB2312String(password)
				.writeByte(publish ? 1 : 0).writeGB2312String(city).writeGB2312String(face).writeShort(version).toByteArray();
	}

	public static byte[] logout(long uid, int roomId) {
		// Uses the same uid-before-room order as login, with nothing after it.
		return new ByteBuffer().writeShort(PackConstants.CAS_LOGOUT_ROOM_RQ).writeLong(uid).writeInt(roomId).toByteArray();
	}

	public static byte[] keepLive(int roomId, long uid, int sessionKey) {
		// The session key follows the header as an int.
		return packet(PackConstants.CAS_KEEP_LIVE_RQ, roomId, uid).writeInt(sessionKey).toByteArray();
	}

	public static byte[] message(int roomId, long uid, long dstUid, boolean isPrivate, String text) {
		// After the target id and private flag come font color, size, an int 0 and the font name,
		// and only then the text. Both strings use GB18030, not GB2312.
		return packet(PackConstants.CAS_MESSAGE_RQ, roomId, uid).writeLong(dstUid).writeByte(isPrivate ? 1 : 0)
				.writeInt(FONT_COLOR).writeShort(FONT_SIZE).writeInt(0).writeGB18030String(FONT_NAME)
				.writeGB18030String(text).toByteArray();
	}

	public static byte[] askAction(int roomId, long uid, long dstUid, int opt, int param) {
		// opt is an int but is written as one byte.
		return packet(PackConstants.CAS_ASK_ACTION_RQ, roomId, uid).writeLong(dstUid).writeByte(opt).writeInt(param).toByteArray();
	}

	public static byte[] presentGoods(int roomId, long uid, long recvUid, String recvName, int goodsId, int baseGoodsId, int count) {
		return packet(PackConstants.CAS_PRESENT_GOODS_RQ, roomId, uid).writeLong(recvUid).writeGB2312String(recvName)
				.writeInt(goodsId).writeInt(baseGoodsId).writeInt(count).toByteArray();
	}

	public static byte[] packagePresent(int roomId, long uid, long recvUid, int goodsId, int baseGoodsId, int count) {
		// Same layout as presentGoods without the receiver's name.
		return packet(PackConstants.CAS_PACKAGE_PRESENT_RQ, roomId, uid).writeLong(recvUid).writeInt(goodsId)
				.writeInt(baseGoodsId).writeInt(count).toByteArray();
	}

	public static byte[] liveBroadcast(int roomId, long uid, short opt, long dstUid, String dstName) {
		return packet(PackConstants.CAS_LIVE_BROADCAST_RQ, roomId, uid).writeShort(opt).writeLong(dstUid)
				.writeGB2312String(dstName).toByteArray();
	}

	public static byte[] managerOnUser(int roomId, long managerUid, long dstUid, int opt, int param, String reason) {
		// The header's user slot carries the manager, not the target.
		return packet(PackConstants.CAS_MANAGER_ON_USER_RQ, roomId, managerUid).writeLong(dstUid).writeByte(opt)
				.writeInt(param).writeGB2312String(reason).toByteArray();
	}

	public static byte[] managerOnUserV4(int roomId, long anchorUid, long managerUid, long dstUid, int opt, int param, String reason) {
		// There is no common header: room id comes first, then the anchor, manager and target ids.
		// This makes the V4 layout differ from managerOnUser.
		return new ByteBuffer().writeShort(PackConstants.CAS_MANAGER_ON_USER_V4_RQ).writeInt(roomId).writeLong(anchorUid)
				.writeLong(managerUid).writeLong(dstUid).writeByte(opt).writeInt(param).writeGB2312String(reason).toByteArray();
	}

	public static byte[] userState(int roomId, long uid, int state) {
		return packet(PackConstants.CAS_USER_STATE_RQ, roomId, uid).writeInt(state).toByteArray();
	}

	public static byte[] micUserChange(int roomId, long uid, short micIndex, int audioChannel, int videoChannel) {
		return packet(PackConstants.CAS_MIC_USER_CHANGE_RQ, roomId, uid).writeShort(micIndex).writeInt(audioChannel)
				.writeInt(videoChannel).toByteArray();
	}

	public static byte[] cmsAddress(int roomId, long uid, long speakerUid, int micType, int micIndex, boolean watch) {
		// micType and watch are single bytes around a short micIndex.
		return packet(PackConstants.CAS_CMS_ADDRESS_RQ, roomId, uid).writeLong(speakerUid).writeByte(micType)
				.writeShort(micIndex).writeByte(watch ? 1 : 0).toByteArray();
	}

	public static byte[] sendBugle(int roomId, long uid, String text, byte type, byte backPic, byte scope, byte repeatTimes,
			long anchorUid, String anchorName, String anchorFace, String cmsIp, int cmsPort, int micIndex, int audioChannel,
			int videoChannel) {
		// cmsPort and micIndex are ints but go through writeShort, while the channel ids stay full
		// ints.
		return packet(PackConstants.CAS_SEND_BUGLE_RQ, roomId, uid).writeGB2312String(text).writeByte(type).writeByte(backPic)
				.writeByte(scope).writeByte(repeatTimes).writeLong(anchorUid).writeGB2312String(anchorName)
				.writeGB2312String(anchorFace).writeGB2312String(cmsIp).writeShort(cmsPort).writeShort(micIndex)
				.writeInt(audioChannel).writeInt(videoChannel).toByteArray();
	}

	public static byte[] depleteGoods(int roomId, long uid, byte type, byte scope, int baseGoodsId, int count, String text, long recvUid) {
		// Text here is GB18030, and the receiver id comes last, after it.
		return packet(PackConstants.CAS_DEPLETE_GOODS_RQ, roomId, uid).writeByte(type).writeByte(scope).writeInt(baseGoodsId)
				.writeInt(count).writeGB18030String(text).writeLong(recvUid).toByteArray();
	}

	public static byte[] shareVideo(int roomId, long uid, long speakerUid) {
		return packet(PackConstants.CAS_SHARE_VIDEO_RQ, roomId, uid).writeLong(speakerUid).toByteArray();
	}

	public static byte[] roomMobileOnMicInfo(int roomId, long recvUid, long senderUid, String senderName, int baseGoodsId) {
		// The header's user slot carries the receiver. The sender's id and name follow it.
		return packet(PackConstants.CAS_ROOM_MOBILE_ON_MIC_INFO_RQ, roomId, recvUid).writeLong(senderUid)
				.writeGB2312String(senderName).writeInt(baseGoodsId).toByteArray();
	}
}
