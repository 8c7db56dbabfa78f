package com.eldanex.commerce.sdk.ui.room;

/**
 * A room banner: its picture, the text shown in the reminder dialogs and the web command run when
 * it is chosen (actionType, e.g. "21:4" opens the song request). isqualif tells whether the user
 * qualifies for it. The static flags tell the state of the newcomer mission (send an apple to an
 * anchor); no screen of this app starts that mission, so they stay false.
 */
public class BannerModel {
	public String imgUrl = "";
	public String desc = "";
	public String actionType = "";
	public boolean isqualif;

	private static boolean doSendAppleMission;
	private static boolean newMissionQualify;
	private static boolean todayFirstEnterRoom;
	private static boolean taskFromNewMission;

	public static boolean isDoSendAppleMission() {
		return doSendAppleMission;
	}

	public static boolean isNewMissionQualify() {
		return newMissionQualify;
	}

	public static boolean isTodayFirstEnterRoom() {
		return todayFirstEnterRoom;
	}

	public static boolean isTaskFromNewMission() {
		return taskFromNewMission;
	}
}
