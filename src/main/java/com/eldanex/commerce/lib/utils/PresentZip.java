package com.eldanex.commerce.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A big gift's animation is a zip of frame images (PNG/JPEG/WebP). It is unpacked once into the
 * folder beside it named like the zip without ".zip" ("6001.zip" -> "6001/"); the frames play in the
 * order of their names, numbers compared as numbers ("2.png" before "10.png").
 */
public class PresentZip {

	static File frameDir(String zipPath) {
		return new File(zipPath.endsWith(".zip") ? zipPath.substring(0, zipPath.length() - 4) : zipPath + "_frames");
	}

	/** True when the zip exists and has not been unpacked yet. */
	public static boolean needDecompress(String zipPath) {
		File dir = frameDir(zipPath);
		return new File(zipPath).isFile() && !(dir.isDirectory() && dir.list().length > 0);
	}

	/** Unpacks the zip's files (not its folders) flat into the frame folder. */
	public static void decompressFile(String zipPath) {
		File dir = frameDir(zipPath);
		dir.mkdirs();
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipPath));
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				File out = new File(dir, new File(entry.getName()).getName());
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				} finally {
					CloseUtils.close(os);
				}
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
			clearDir(dir);
		} finally {
			CloseUtils.close(in);
		}
	}

	/** The frame images' paths in playing order; empty when there are none. */
	public static List<String> getFileList(String zipPath) {
		List<String> frames = new ArrayList<String>();
		File[] files = frameDir(zipPath).listFiles();
		if (files == null) {
			return frames;
		}
		List<File> images = new ArrayList<File>();
		for (File file : files) {
			if (isImage(file)) {
				images.add(file);
			}
		}
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				String na = a.getName(), nb = b.getName();
				return na.length() != nb.length() ? na.length() - nb.length() : na.compareTo(nb);
			}
		});
		for (File image : images) {
			frames.add(image.getAbsolutePath());
		}
		return frames;
	}

	private static void clearDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static boolean isImage(File file) {
		String name = file.getName().toLowerCase();
		return file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
				|| name.endsWith(".webp"));
	}
}
