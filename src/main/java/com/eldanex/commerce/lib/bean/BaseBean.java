package com.eldanex.commerce.lib.bean;

import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.ProtocolParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of every HTTP reply. The server wraps each reply as {"state":0,"message":"...","content":{...}}:
 * state 0 is success and the content is handed to {@link #parse(JSONObject)}; any other state is the
 * error code (200300: the login has expired), with the message to show. A request that never got a
 * reply carries {@link #ERROR_NETWORK}. The filled bean travels on the EventBus as an event of its
 * own class.
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int STATE_SUCCESS = 0;
	public static final int ERROR_NETWORK = -1;
	public static final int ERROR_PARSE = -2;

	private int mState = ERROR_NETWORK;
	private String mMessage = "";

	public boolean isSuccess() {
		return mState == STATE_SUCCESS;
	}

	public int getErrorCodeID() {
		return mState;
	}

	public String getMessage() {
		return mMessage;
	}

	/** The failure as the server put it: {"state":..,"message":..}. */
	public JSONObject getErrorObject() {
		JSONObject error = new JSONObject();
		try {
			error.put("state", mState);
			error.put("message", mMessage);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		return error;
	}

	public void setError(int state, String message) {
		mState = state;
		mMessage = message == null ? "" : message;
	}

	/**
	 * Reads the reply envelope and, on success, the content. A content that fails to parse turns the
	 * bean into an {@link #ERROR_PARSE} failure.
	 */
	public void parseResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			int state = ProtocolParser.getJsonInt(json, "state", ERROR_PARSE);
			setError(state, ProtocolParser.getJsonStr(json, "message"));
			if (state == STATE_SUCCESS) {
				JSONObject content = json.optJSONObject("content");
				parse(content == null ? new JSONObject() : content);
			}
		} catch (Exception e) {
			setError(ERROR_PARSE, e.getMessage());
		}
	}

	/** Fills the bean from the reply's content; the base reads nothing. */
	public void parse(JSONObject contentJson) throws Exception {
	}

	public static String getString(JSONObject json, String key) {
		return ProtocolParser.getJsonStr(json, key);
	}

	public static int getInt(JSONObject json, String key) {
		return ProtocolParser.getJsonInt(json, key);
	}

	public static int getInt(JSONObject json, String key, int def) {
		return ProtocolParser.getJsonInt(json, key, def);
	}

	public static long getLong(JSONObject json, String key) {
		return ProtocolParser.getJsonLong(json, key);
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return ProtocolParser.getJsonBool(json, key);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return ProtocolParser.getJSONObject(json, key);
	}

	public static JSONArray getArray(JSONObject json, String key) {
		return ProtocolParser.getArray(json, key);
	}
}
