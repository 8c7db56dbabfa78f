/*
 * Stand-in for the native beauty filter of the media filter library (com.eldanex.mediafilter.LibFilter),
 * done in Java. A filter is made for one frame size, told its input and output formats (option 5:
 * 3 = NV21 in, 1 = I420 out) and its beauty settings (option 7: smoothing and whitening, 0..100),
 * then turns each frame: the luma is smoothed (a 3x3 average, mixed in by the smoothing value) and
 * lifted towards white (by the whitening value), and the frame is written as I420.
 */
package com.eldanex.mediafilter;

import java.util.HashMap;
import java.util.Map;

public class LibFilter {
	public static final int OPTION_IMAGE_TYPE = 5;
	public static final int OPTION_BEAUTY = 7;
	public static final int TYPE_I420 = 1;
	public static final int TYPE_NV21 = 3;

	public static class ImageTypeInfo {
		public int m_iInType;
		public int m_iOutType;
	}

	public static class BeautyMagicInfo {
		public int m_iEnable;
		public int m_iSmoothValue;
		public int m_iWhiteValue;
	}

	private static class Filter {
		final int width;
		final int height;
		int inType = TYPE_NV21;
		int outType = TYPE_I420;
		boolean beauty;
		int smooth;
		int white;

		Filter(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private static final Map<Integer, Filter> sFilters = new HashMap<Integer, Filter>();
	private static int sNextHandle = 1;

	/** Makes a filter for width x height frames; returns its handle, 0 when the size is unusable. */
	public static synchronized int EffectInit(int width, int height) {
		if (width <= 0 || height <= 0 || width % 2 != 0 || height % 2 != 0) {
			return 0;
		}
		int handle = sNextHandle++;
		sFilters.put(handle, new Filter(width, height));
		return handle;
	}

	public static synchronized int EffectSetOptions(int handle, int option, Object info) {
		Filter filter = sFilters.get(handle);
		if (filter == null) {
			return -1;
		}
		if (option == OPTION_IMAGE_TYPE && info instanceof ImageTypeInfo) {
			filter.inType = ((ImageTypeInfo) info).m_iInType;
			filter.outType = ((ImageTypeInfo) info).m_iOutType;
			return 0;
		}
		if (option == OPTION_BEAUTY && info instanceof BeautyMagicInfo) {
			BeautyMagicInfo beauty = (BeautyMagicInfo) info;
			filter.beauty = beauty.m_iEnable != 0;
			filter.smooth = Math.max(0, Math.min(100, beauty.m_iSmoothValue));
			filter.white = Math.max(0, Math.min(100, beauty.m_iWhiteValue));
			return 0;
		}
		return -1;
	}

	public static int Effect(int handle, byte[] in, int inLength, byte[] out, int outLength) {
		Filter filter;
		synchronized (LibFilter.class) {
			filter = sFilters.get(handle);
		}
		int width = filter == null ? 0 : filter.width;
		int height = filter == null ? 0 : filter.height;
		int size = width * height;
		if (filter == null || filter.inType != TYPE_NV21 || filter.outType != TYPE_I420 || inLength < size * 3 / 2
				|| outLength < size * 3 / 2) {
			return -1;
		}
		LibProcess.ImageConver(in, inLength, out, outLength, width, height, LibProcess.FORMAT_I420);
		if (filter.beauty) {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int sum = 0;
					int count = 0;
					for (int dy = -1; dy <= 1; dy++) {
						for (int dx = -1; dx <= 1; dx++) {
							int sx = x + dx;
							int sy = y + dy;
							if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
								sum += in[sy * width + sx] & 0xff;
								count++;
							}
						}
					}
					int luma = in[y * width + x] & 0xff;
					luma += (sum / count - luma) * filter.smooth / 100;
					luma += (255 - luma) * filter.white / 400;
					out[y * width + x] = (byte) luma;
				}
			}
		}
		return 0;
	}

	public static synchronized void EffectClose(int handle) {
		sFilters.remove(handle);
	}
}
