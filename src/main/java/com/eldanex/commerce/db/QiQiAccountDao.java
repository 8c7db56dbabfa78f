/*
 * Keeps one logged-in account row in the SQLite account table. saveUser replaces any existing rows
 * with the given user. The update, clear and read methods find that row through getUserID, which
 * takes the uid of the first row. isLogin counts the account as logged in only when authtoken,
 * meck and guagua_authtoken are all non-empty. Every method catches its own exceptions, so callers
 * see no error, only an unchanged row or an empty or null result.
 */
package com.eldanex.commerce.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.eldanex.commerce.bean.AppLiveUserInfo;
import com.eldanex.commerce.lib.utils.ProtocolParser;

import org.json.JSONObject;

public class QiQiAccountDao extends QiQiDao {

	public QiQiAccountDao(SQLiteDatabase db) {
		super(db);
	}

	public void saveUser(AppLiveUserInfo user) {
		if (user != null) {
			try {
				// Deleting all rows first keeps at most one account row, which getUserID relies on
				// because it reads the first uid without a filter; if the insert then fails, the
				// table stays empty.
				String sql = "delete from account";
				execute(sql, new Object[0]);
				sql = "insert into account (uid, password, nickname, authtoken, meck, "
						+ "guagua_authtoken, updatetime) values (?, ?, ?, ?, ?, ?, ?)";
				// password and guagua_authtoken are written empty, and updatetime takes the
				// current epoch milliseconds.
				execute(
						sql,
						new Object[] { user.guagua_id, "", user.guagua_name, user.authtoken, user.meck, "",
								System.currentTimeMillis() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void saveUserForPeriod(AppLiveUserInfo user) {
		if (user != null) {
			try {
				String sql = "update account set authtoken = ?, meck = ?, nickname = ?, updatetime = ? "
						+ "where uid = ?";
				// The row is found through getUserID rather than user.guagua_id; authtoken is
				// blanked while meck and nickname come from the given user.
				execute(sql, new Object[] { "", user.meck, user.guagua_name, System.currentTimeMillis(),
						getUserID() });
			} catch (Exception e) {
			}
		}
	}

	public void deleteUser(String uid) {
		try {
			String sql = "delete from account where uid = ?";
			execute(sql, new Object[] { uid });
		} catch (Exception e) {
		}
	}

	public void clearUser() {
		try {
			String sql = "update account set authtoken = '', meck = '', guagua_authtoken = '', "
					+ "password = '', updatetime = ? where uid = ?";
			// uid and nickname stay, so getUserID still returns this uid after the tokens and
			// password are cleared.
			execute(sql, new Object[] { System.currentTimeMillis(), getUserID() });
		} catch (Exception e) {
		}
	}

	public AppLiveUserInfo getUser() {
		AppLiveUserInfo user = null;
		Cursor cursor = null;
		try {
			String sql = "select * from account where uid = ?";
			// getUserID gives an empty string when the table is empty, so the query matches
			// nothing and null is returned.
			cursor = query(sql, new String[] { getUserID() });

			if (cursor.moveToFirst()) {
				user = new AppLiveUserInfo();
				user.guagua_id = cursor.getLong(cursor.getColumnIndex("uid"));
				user.meck = cursor.getString(cursor.getColumnIndex("meck"));
				user.guagua_name = cursor.getString(cursor.getColumnIndex("nickname"));
				user.authtoken = cursor.getString(cursor.getColumnIndex("authtoken"));
				user.guagua_authtoken = cursor.getString(cursor.getColumnIndex("guagua_authtoken"));
				user.face = cursor.getString(cursor.getColumnIndex("face"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}

	public String getUserID() {
		Cursor cursor = null;
		try {
			String sql = "select uid from account";
			// There is no where clause or ordering, so with more than one row the first row the
			// cursor yields decides the id.
			cursor = query(sql, null);
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			} else {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached only when the query throws.
		return "";
	}

	public void updateUser(String info, long guagua_id) {
		try {
			// info must be a JSON object string; a parse failure skips the whole update silently.
			JSONObject obj = new JSONObject(info);
			String sql = "update account set nickname = ?, province = ?, face = ? where uid = ?";
			execute(sql, new Object[] { ProtocolParser.getJsonStr(obj, "nickname"),
					ProtocolParser.getJsonStr(obj, "province"), ProtocolParser.getJsonStr(obj, "face"),
					guagua_id });
		} catch (Exception e) {
		}
	}

	public void updateUserFace(String face, long guagua_id) {
		try {
			String sql = "update account set face = ? where uid = ?";
			execute(sql, new Object[] { face, guagua_id });
		} catch (Exception e) {
		}
	}
	
	public String getUserFace(long guagua_id) {
		Cursor cursor = null;
		try {
			String sql = "select face from account";
			// Returns the face column of the first account row, or an empty string when there are
			// no rows or the query fails.
			cursor = query(sql, null);
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex("face"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	public boolean isLogin() {
		Cursor cursor = null;
		try {
			String sql = "select * from account where uid = ?";
			cursor = query(sql, new String[] { getUserID() });
			if (cursor.moveToFirst()) {
				String authToken = cursor.getString(cursor.getColumnIndex("authtoken"));
				String guagua_authToken = cursor.getString(cursor.getColumnIndex("guagua_authtoken"));
				String meck = cursor.getString(cursor.getColumnIndex("meck"));

				// A missing authtoken or meck means not logged in, and so does a missing
				// guagua_authtoken.
				if (TextUtils.isEmpty(authToken) || TextUtils.isEmpty(meck)) {
					return false;
				}
				if (TextUtils.isEmpty(guagua_authToken)) {
					return false;

				}
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
}
