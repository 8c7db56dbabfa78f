package com.eldanex.commerce.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.sdk.LiveSDKManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helpers of the live screens: level icons, default faces and times.
 */
public class PublicUtils {
	private static final int[] ANCHOR_LEVELS = { R.drawable.icon_emcee_star1, R.drawable.icon_emcee_star2,
			R.drawable.icon_emcee_star3, R.drawable.icon_emcee_star4, R.drawable.icon_emcee_star5,
			R.drawable.icon_emcee_star6, R.drawable.icon_emcee_star7 };
	private static final int[] USER_LEVELS = { R.drawable.user_leavl_1, R.drawable.user_leavl_2,
			R.drawable.user_leavl_3, R.drawable.user_leavl_4, R.drawable.user_leavl_5, R.drawable.user_leavl_6,
			R.drawable.user_leavl_7, R.drawable.user_leavl_8, R.drawable.user_leavl_9 };
	/** The format the live screens write start and end times in. */
	private static final String TIME_FORMAT = "yyyy年MM月dd日    HH:mm:ss     ";

	public static int dip2px(Context context, float dp) {
		return Utils.dip2px(context, dp);
	}

	private static int icon(int[] icons, int level) {
		return icons[Math.max(1, Math.min(icons.length, level)) - 1];
	}

	/** The anchor's star icon: levels 1 to 7, lower ones show 1 star, higher ones 7. */
	public static int getAuthorLevel(int level) {
		return icon(ANCHOR_LEVELS, level);
	}

	/** The user grade icon: grades 1 to 9, lower (or unreadable) ones show grade 1, higher ones 9. */
	public static int setUserLeavl(String grade) {
		return icon(USER_LEVELS, Utils.parseStr2Int(grade));
	}

	/** The user grade icon of the room user lists (as setUserLeavl). */
	public static int getUserListLeavel(int grade) {
		return icon(USER_LEVELS, grade);
	}

	/** The default face of a user: init.do's default_face_url followed by the user id; "" before init. */
	public static String getDefFaceURL(String uid) {
		String base = LiveSDKManager.getInstance().defFaceURL;
		return TextUtils.isEmpty(base) ? "" : base + uid;
	}

	/** Seconds as "HH:mm:ss" (3725 -> "01:02:05"). */
	public static String secToTime(int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** A time written as "yyyy年MM月dd日    HH:mm:ss     " as epoch seconds, or "0" when unreadable. */
	public static String getTime(String time) {
		try {
			return String.valueOf(new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time).getTime() / 1000);
		} catch (Exception e) {
			return "0";
		}
	}
}
