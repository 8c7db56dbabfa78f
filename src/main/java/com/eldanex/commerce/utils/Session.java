package com.eldanex.commerce.utils;

import com.eldanex.commerce.lib.widget.app.BaseApplication;

import java.util.HashMap;

/**
 * Values kept for as long as the process lives. It starts with "version", the app's version name.
 */
public class Session extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
	private static Session sSession;

	public static synchronized Session getSession() {
		if (sSession == null) {
			sSession = new Session();
			sSession.put("version", BaseApplication.version);
		}
		return sSession;
	}
}
