package com.eldanex.commerce.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the app database's DAOs: statements and queries with their values as bound parameters.
 */
public class QiQiDao {

	/** The DAOs QiQiDb opens. */
	public enum Dao {
		ACCOUNT
	}

	private SQLiteDatabase mDb;

	public QiQiDao(SQLiteDatabase db) {
		mDb = db;
	}

	/** QiQiDb hands a DAO the database again when the app opens it anew. */
	void setDatabase(SQLiteDatabase db) {
		mDb = db;
	}

	protected void execute(String sql, Object[] args) {
		mDb.execSQL(sql, args);
	}

	protected Cursor query(String sql, String[] args) {
		return mDb.rawQuery(sql, args);
	}
}
