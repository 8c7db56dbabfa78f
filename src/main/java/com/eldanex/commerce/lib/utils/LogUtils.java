package com.eldanex.commerce.lib.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log wrapper. Everything goes to logcat while ISDEBUG is on; once a file path is set, lines are
 * also appended to "log.txt" under it.
 */
public class LogUtils {
	public static boolean ISDEBUG = true;
	private static String sFileLogPath;

	public static void setFileLogPath(String path) {
		sFileLogPath = path;
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	/** Logs under tag, with the module name (see LogManager) in front of the text. */
	public static void d(String module, String tag, String msg) {
		log(Log.DEBUG, tag, module + " " + msg);
	}

	/** Logs under tag, with the throwable's stack trace after the text. */
	public static void d(String tag, String msg, Throwable tr) {
		log(Log.DEBUG, tag, msg + "\n" + Log.getStackTraceString(tr));
	}

	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	public static void w(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	public static void e(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}

	public static void debug(String msg) {
		log(Log.DEBUG, "LogUtils", msg);
	}

	public static void debug(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void info(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	public static void warn(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	public static void printStackTrace(Throwable e) {
		if (ISDEBUG && e != null) {
			log(Log.ERROR, "Exception", Log.getStackTraceString(e));
		}
	}

	private static void log(int priority, String tag, String msg) {
		if (!ISDEBUG) {
			return;
		}
		Log.println(priority, String.valueOf(tag), String.valueOf(msg));
		if (sFileLogPath != null) {
			writeFile(tag, msg);
		}
	}

	private static synchronized void writeFile(String tag, String msg) {
		File dir = new File(sFileLogPath);
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(dir, "log.txt"), true);
			writer.write(time + " " + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.e("LogUtils", "writeFile", e);
		} finally {
			CloseUtils.close(writer);
		}
	}
}
