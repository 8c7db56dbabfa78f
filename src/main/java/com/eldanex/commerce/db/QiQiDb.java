package com.eldanex.commerce.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's own SQLite database ("qiqi.db"): the signed-in account. init() opens it; open() hands out
 * one DAO per kind, which works once init() has run (a DAO opened earlier gets the database then).
 */
public class QiQiDb {
	private static final String NAME = "qiqi.db";
	private static final int VERSION = 1;
	private static final QiQiDb sInstance = new QiQiDb();

	private final Map<QiQiDao.Dao, QiQiDao> mDaos = new EnumMap<QiQiDao.Dao, QiQiDao>(QiQiDao.Dao.class);
	private SQLiteDatabase mDatabase;

	public static QiQiDb getInstance() {
		return sInstance;
	}

	public synchronized void init(Context context) {
		mDatabase = new Helper(context.getApplicationContext()).getWritableDatabase();
		for (QiQiDao dao : mDaos.values()) {
			dao.setDatabase(mDatabase);
		}
	}

	public synchronized QiQiDao open(QiQiDao.Dao kind) {
		QiQiDao dao = mDaos.get(kind);
		if (dao == null) {
			switch (kind) {
			case ACCOUNT:
				dao = new QiQiAccountDao(mDatabase);
				break;
			}
			mDaos.put(kind, dao);
		}
		return dao;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table account (uid integer primary key, password text default '', "
					+ "nickname text default '', authtoken text default '', meck text default '', "
					+ "guagua_authtoken text default '', province text default '', face text default '', "
					+ "updatetime integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
