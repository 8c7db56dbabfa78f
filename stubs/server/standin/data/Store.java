/*
 * The stand-in servers' data: the small data set in stubs/data (one JSON file per kind of thing) and
 * everything later requests store, kept in memory. The HTTP and room stand-ins share it, so a gift
 * sent in a room spends the same balance that the HTTP API reports. Handlers run while holding
 * the Store's lock.
 */
package standin.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class Store {
	private static Store sInstance;
	private final Map<String, Object> mFiles = new HashMap<String, Object>();

	public static synchronized Store get() {
		if (sInstance == null) {
			sInstance = new Store();
		}
		return sInstance;
	}

	/** Drops everything stored since the data set was read. */
	public synchronized void reset() {
		mFiles.clear();
	}

	/** stubs/data/NAME parsed (a JSONObject or a JSONArray), read once and then kept and changed in memory. */
	public synchronized Object file(String name) {
		Object data = mFiles.get(name);
		if (data == null) {
			try {
				String text = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", name)),
						StandardCharsets.UTF_8).trim();
				data = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
			} catch (Exception e) {
				throw new IllegalStateException("stand-in data " + name, e);
			}
			mFiles.put(name, data);
		}
		return data;
	}

	public JSONArray array(String name) {
		return (JSONArray) file(name);
	}

	public JSONObject object(String name) {
		return (JSONObject) file(name);
	}

	/** The users of users.json, each with "guagua_id", "password" and the profile the API hands out. */
	public synchronized JSONObject user(long uid) {
		JSONArray users = array("users.json");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (user.optLong("guagua_id") == uid) {
				return user;
			}
		}
		return null;
	}

	/** The user a login handed this session token (the "meck") to, or null. */
	public synchronized JSONObject userByMeck(String meck) {
		if (meck == null || meck.isEmpty()) {
			return null;
		}
		JSONArray users = array("users.json");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (meck.equals(user.optString("meck"))) {
				return user;
			}
		}
		return null;
	}
}
