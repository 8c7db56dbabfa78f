package com.eldanex.commerce.logic;

/**
 * The modules the app's logs are grouped by (the first argument of LogUtils.d(module, tag, msg)).
 */
public class LogManager {
	public static final String LOGIN_LOG = "[login]";
	public static final String PERSONAL_LOG = "[personal]";
	public static final String PM_LOG = "[pm]";
}
