/*
 * Closes any Closeable without throwing: a null is skipped and an IOException is only logged.
 */
package com.eldanex.commerce.lib.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

	/** Closes quietly; a null is skipped. */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			LogUtils.printStackTrace(e);
		}
	}
}
