package com.eldanex.commerce.sdk.cmdHandler.utils;

/**
 * Reads the grades packed into a room user's equip states (m_i64EquipState / m_i64EquipState2):
 * bits 0-7 the anchor (compere) grade, bits 8-15 the nobility grade, bits 16-23 the manager level.
 */
public class UserGradeUtils {

	public static long getCompereGrade(long equipState) {
		return equipState & 0xff;
	}

	public static long getNobilityGrade(long equipState) {
		return (equipState >> 8) & 0xff;
	}

	public static int getManagerLevel(long equipState) {
		return (int) ((equipState >> 16) & 0xff);
	}

	/**
	 * The order of a user in the room list, highest first: manager level, then the grade that
	 * counts for the user (the anchor grade for ids 550000-559999, the nobility grade otherwise).
	 */
	public static long calculationSortNum(long uid, long equipState) {
		long grade = (uid >= 550000 && uid <= 559999) ? getCompereGrade(equipState) : getNobilityGrade(equipState);
		return ((long) getManagerLevel(equipState) << 8) | grade;
	}
}
