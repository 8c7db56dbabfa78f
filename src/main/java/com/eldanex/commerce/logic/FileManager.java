package com.eldanex.commerce.logic;

import android.content.Context;

import com.eldanex.commerce.LiveApplication;

import java.io.File;

/**
 * The app's folders, under its external files folder (its internal one when there is no external
 * storage): "debug" for the log file, "image" for the image loader's disc cache.
 */
public class FileManager {

	private static File dir(String name) {
		Context context = LiveApplication.getInstance();
		File root = context.getExternalFilesDir(null);
		File dir = new File(root != null ? root : context.getFilesDir(), name);
		dir.mkdirs();
		return dir;
	}

	public static File getDebugPath() {
		return dir("debug");
	}

	public static File getImagePath() {
		return dir("image");
	}
}
