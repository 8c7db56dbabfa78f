package com.eldanex.commerce.sdk.ui.room;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.Gift;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the gift list in the gift table of DBHelper and looks gifts up in it. Each row holds the
 * gift in the JSON form of the server's gift list, so a stored gift reads back through
 * new Gift(JSONObject) like a fetched one.
 */
public class GiftHelper {
	private static final String TAG = "GiftHelper";

	private static SQLiteDatabase getDatabase() {
		return LiveSDKManager.getInstance().getDBHelper().getWritableDatabase();
	}

	public static synchronized void clearGiftList() {
		getDatabase().delete(DBHelper.TABLE_GIFT, null, null);
	}

	public static synchronized void addGiftList(ArrayList<Gift> gifts) {
		if (gifts == null) {
			return;
		}
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			for (Gift gift : gifts) {
				ContentValues values = new ContentValues();
				values.put(DBHelper.COLUMN_BASE_GOODS_ID, gift.base_good_id);
				values.put(DBHelper.COLUMN_JSON, toJson(gift).toString());
				db.insert(DBHelper.TABLE_GIFT, null, values);
			}
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			LogUtils.printStackTrace(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The stored gifts in the order they were added, or null when none are stored.
	 */
	public static synchronized ArrayList<Gift> getGiftList() {
		ArrayList<Gift> gifts = query(null, null);
		return gifts.size() > 0 ? gifts : null;
	}

	/**
	 * The first stored gift of this kind (base goods id), or null.
	 */
	public static synchronized Gift getGift(int baseGoodId) {
		ArrayList<Gift> gifts = query(DBHelper.COLUMN_BASE_GOODS_ID + " = ?", new String[] { String.valueOf(baseGoodId) });
		return gifts.size() > 0 ? gifts.get(0) : null;
	}

	private static ArrayList<Gift> query(String selection, String[] selectionArgs) {
		ArrayList<Gift> gifts = new ArrayList<Gift>();
		Cursor cursor = getDatabase().query(DBHelper.TABLE_GIFT, new String[] { DBHelper.COLUMN_JSON }, selection,
				selectionArgs, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				try {
					gifts.add(new Gift(new JSONObject(cursor.getString(0))));
				} catch (JSONException e) {
					LogUtils.e(TAG, "unreadable gift row: " + e.getMessage());
				}
			}
		} finally {
			cursor.close();
		}
		return gifts;
	}

	/**
	 * The gift in the form of one entry of the server's gift list (the keys new Gift reads).
	 */
	static JSONObject toJson(Gift gift) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("goods_id", gift.giftId);
		json.put("base_goods_id", gift.base_good_id);
		json.put("name", gift.name);
		json.put("price", gift.giftPrice);
		json.put("type_id", gift.typeId);
		json.put("type_name", gift.typeName);
		json.put("img", gift.giftSrc);
		json.put("view_img", gift.giftViewSrc);
		json.put("desc", gift.giftDesc);
		json.put("gift_type", gift.giftType);
		json.put("num", gift.giftNum);
		json.put("succ_tips", gift.succ_tips);
		json.put("show_video_area", gift.isShowVideoArea);
		json.put("res_url", gift.resUrl);
		return json;
	}
}
