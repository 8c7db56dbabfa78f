/*
 * Carries what a room screen needs when entering or creating a room. Being Serializable lets it
 * travel as the "room_params" Intent extra.
 */
package com.eldanex.commerce.sdk;

import com.eldanex.commerce.sdk.cmdHandler.bean.LiveData;

import java.io.Serializable;

public class RoomParams implements Serializable {
	public int typeFrom = 0;
	public int roomId;
	public LiveData liveData;

	/**
	 * 主播ID
	 */
	public long anchorId;

	public long roomAnthorId;


	@Override
	public String toString() {
		// Gives a readable dump of the identity and anchor fields; typeFrom, liveData,
		// roomAnthorId and roomFace are left out.
		return "RoomParams{" +
				"roomId=" + roomId +
				", roomName='" + roomName + '\'' +
				", uid=" + uid +
				", meck='" + meck + '\'' +
				", anchorId=" + anchorId +
				", anchorName='" + anchorName + '\'' +
				", anchorHead='" + anchorHead + '\'' +
				", isFollowed=" + isFollowed +
				", referKey='" + referKey + '\'' +
				'}';
	}

	/**
	 * 主播头像
	 */
	public String anchorHead;

	/**
	 * 主播是否关注
	 */
	public boolean isFollowed;

	/**
	 * 主播名称
	 */
	public String anchorName;
	public String referKey;

	/**
	 * 房间名字
	 */
	public String roomName;

	/**
	 * 房间封面
	 */
	public String roomFace;


	/**
	 * 用户id
	 */
	public long uid;

	public String meck;
}
