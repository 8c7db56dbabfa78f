package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The room's local database (LiveSDKManager.getDBHelper). It holds the table gift: the gift list
 * last fetched from the server, one row per gift, kept by GiftHelper so rooms can look gifts up
 * without a request.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "room.db";
	private static final int DB_VERSION = 1;

	public static final String TABLE_GIFT = "gift";
	public static final String COLUMN_BASE_GOODS_ID = "base_goods_id";
	public static final String COLUMN_JSON = "json";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_GIFT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_BASE_GOODS_ID + " TEXT, " + COLUMN_JSON + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GIFT);
		onCreate(db);
	}
}
