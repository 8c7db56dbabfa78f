/*
 * Stand-in for the native image processing of the media filter library (com.eldanex.mediafilter.LibProcess),
 * done in Java on NV21 frames (a w x h luma plane, then interleaved V/U samples for each 2x2 block):
 * crop, rotate, mirror, and conversion to I420 (luma, then the U plane, then the V plane).
 */
package com.eldanex.mediafilter;

public class LibProcess {
	/** ImageConver's destination format: I420. */
	public static final int FORMAT_I420 = 1;

	/** Crops a dstWidth x dstHeight frame out of src; mode 1 takes the centre, any other the top left. */
	public static int ImageCut(byte[] src, byte[] dst, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int mode) {
		if (dstWidth > srcWidth || dstHeight > srcHeight) {
			return -1;
		}
		int left = mode == 1 ? (srcWidth - dstWidth) / 2 & ~1 : 0;
		int top = mode == 1 ? (srcHeight - dstHeight) / 2 & ~1 : 0;
		for (int y = 0; y < dstHeight; y++) {
			System.arraycopy(src, (top + y) * srcWidth + left, dst, y * dstWidth, dstWidth);
		}
		int srcChroma = srcWidth * srcHeight;
		int dstChroma = dstWidth * dstHeight;
		for (int y = 0; y < dstHeight / 2; y++) {
			System.arraycopy(src, srcChroma + (top / 2 + y) * srcWidth + left, dst, dstChroma + y * dstWidth, dstWidth);
		}
		return 0;
	}

	/** Turns a width x height frame clockwise: rotation 1 by 90 degrees, 2 by 180, 3 by 270. */
	public static int ImageRoate(byte[] src, byte[] dst, int width, int height, int rotation) {
		if (rotation < 1 || rotation > 3) {
			return -1;
		}
		turnPlane(src, 0, width, height, 1, dst, rotation);
		turnPlane(src, width * height, width / 2, height / 2, 2, dst, rotation);
		return 0;
	}

	/** Mirrors a width x height frame left to right. */
	public static int ImageMirror(byte[] src, byte[] dst, int width, int height) {
		turnPlane(src, 0, width, height, 1, dst, 0);
		turnPlane(src, width * height, width / 2, height / 2, 2, dst, 0);
		return 0;
	}

	/** Converts a width x height NV21 frame to I420. */
	public static int ImageConver(byte[] src, int srcLength, byte[] dst, int dstLength, int width, int height, int format) {
		int size = width * height;
		if (format != FORMAT_I420 || srcLength < size * 3 / 2 || dstLength < size * 3 / 2) {
			return -1;
		}
		System.arraycopy(src, 0, dst, 0, size);
		int quarter = size / 4;
		for (int i = 0; i < quarter; i++) {
			dst[size + i] = src[size + 2 * i + 1];
			dst[size + quarter + i] = src[size + 2 * i];
		}
		return 0;
	}

	/**
	 * Moves the samples (of `bytes` bytes each) of one plane at offset: rotation 1..3 turns it clockwise
	 * by that many quarter turns, 0 mirrors it left to right. The plane is written at the same offset.
	 */
	private static void turnPlane(byte[] src, int offset, int width, int height, int bytes, byte[] dst, int rotation) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int to;
				switch (rotation) {
				case 1:
					to = x * height + (height - 1 - y);
					break;
				case 2:
					to = (height - 1 - y) * width + (width - 1 - x);
					break;
				case 3:
					to = (width - 1 - x) * height + y;
					break;
				default:
					to = y * width + (width - 1 - x);
					break;
				}
				int from = y * width + x;
				for (int b = 0; b < bytes; b++) {
					dst[offset + to * bytes + b] = src[offset + from * bytes + b];
				}
			}
		}
	}
}
