package com.eldanex.commerce.sdk.cmdHandler;

import com.eldanex.commerce.sdk.cmdHandler.pack.PackConstants;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;

import java.util.ArrayList;

/** The packets the client sends to CQS (layouts in PackConstants). */
public class CqsWriteData {

	/** 4005 for the room being entered. */
	public byte[] _4005() {
		ArrayList<Integer> roomIds = new ArrayList<Integer>();
		roomIds.add(LiveRoomManager.roomID);
		return _4005(roomIds);
	}

	/** 4005 for these rooms. */
	public byte[] _4005(ArrayList<Integer> roomIds) {
		ByteBuffer data = new ByteBuffer().writeShort(PackConstants.CQS_ROOM_CAS_RQ).writeShort(roomIds.size());
		for (Integer roomId : roomIds) {
			data.writeInt(roomId);
		}
		return data.toByteArray();
	}

	/** 4008: what of this kind came after lastId. */
	public byte[] _4008(short type, long lastId) {
		return new ByteBuffer().writeShort(PackConstants.CQS_RUN_AWAY_RQ).writeShort(type).writeLong(lastId).toByteArray();
	}
}
