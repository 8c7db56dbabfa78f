/*
 * Holds the last sent gift and its count in static fields, mirrored in preferences. readSendedGift
 * reloads both from storage. saveSendedGift sets them, writes them back as the gift's JSON plus
 * the count, then notifies the single registered listener.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.bean.Gift;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remembers the last gift the user sent and how many, for the quick-gift button, which sends the
 * same again. The choice is kept in the preferences "quick_gift", so it outlives the room.
 */
public class QuickGiftHelper {
	private static final String TAG = "QuickGiftHelper";
	private static final String PREFS = "quick_gift";
	private static final String KEY_GIFT = "gift";
	private static final String KEY_NUM = "num";

	public static Gift lastGift;
	public static int lastGiftNum;

	private static UpdateListener updateListener;

	public interface UpdateListener {
		void onQuickGiftUpdate();
	}

	public static void setUpdateListener(UpdateListener listener) {
		updateListener = listener;
	}

	public static void readSendedGift(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String json = sp.getString(KEY_GIFT, null);
		// Both are reset first, so an absent or unreadable entry leaves no gift and a count of 0
		// rather than the earlier values.
		lastGift = null;
		lastGiftNum = 0;
		if (json != null) {
			try {
				lastGift = new Gift(new JSONObject(json));
				lastGiftNum = sp.getInt(KEY_NUM, 0);
			} catch (JSONException e) {
				LogUtils.e(TAG, "unreadable quick gift: " + e.getMessage());
			}
		}
	}

	public static void saveSendedGift(Context context, Gift gift, int num) {
		lastGift = gift;
		lastGiftNum = num;
		try {
			// commit writes synchronously on the calling thread. If the gift cannot be turned into
			// JSON, the static fields still change while storage keeps the old entry.
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putString(KEY_GIFT, GiftHelper.toJson(gift).toString()).putInt(KEY_NUM, num).commit();
		} catch (JSONException e) {
			LogUtils.printStackTrace(e);
		}
		if (updateListener != null) {
			updateListener.onQuickGiftUpdate();
		}
	}
}
