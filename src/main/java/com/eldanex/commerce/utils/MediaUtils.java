package com.eldanex.commerce.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.lib.utils.CloseUtils;
import com.eldanex.commerce.lib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Photos for the avatar and the Mine background: taking them, turning them upright, shrinking and
 * saving them. They live in KELE_PHOTOS_DIR, the app's pictures folder.
 */
public class MediaUtils {
	private static final String TAG = "MediaUtils";
	/** The request code of the system camera started by startTakePhoto(). */
	public static final int REQUESTCODE_CAPTURE = 102;
	public static final String KELE_PHOTOS_DIR = photosDir();
	/** comp() shrinks pictures whose longer side is beyond this. */
	private static final int MAX_SIDE = 1280;

	private static String photosDir() {
		Context context = LiveApplication.getInstance();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return (dir != null ? dir : new File(context.getFilesDir(), "photos")).getAbsolutePath();
	}

	/** The in-app camera (CameraActivity) is used when the device has no camera app. */
	public static boolean isStartLocalCamera() {
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		return capture.resolveActivity(LiveApplication.getInstance().getPackageManager()) == null;
	}

	/** Starts the system camera, which writes the photo to dir/fileName; the result comes as REQUESTCODE_CAPTURE. */
	public static void startTakePhoto(Activity activity, String dir, String fileName) {
		new File(dir).mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, fileName)));
		activity.startActivityForResult(intent, REQUESTCODE_CAPTURE);
	}

	/** How far the photo's EXIF says it is turned: 0, 90, 180 or 270. */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
			return 0;
		}
	}

	/** The picture at path turned by degree; null when it can't be read. */
	public static Bitmap rotateBitmap(String path, int degree) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The picture scaled down so its longer side is at most 1280 pixels (unchanged when it already is). */
	public static Bitmap comp(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side <= MAX_SIDE) {
			return bitmap;
		}
		float scale = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	public static boolean writeBitmapToPath(Bitmap bitmap, String dir, String fileName) {
		new File(dir).mkdirs();
		return writePng(bitmap, new File(dir, fileName));
	}

	public static boolean saveBitmap(Context context, Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		return writePng(bitmap, file);
	}

	private static boolean writePng(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			LogUtils.e(TAG, "can't write " + file + ": " + e);
			return false;
		} finally {
			CloseUtils.close(out);
		}
	}

	/** The file path behind a file: or content: Uri, or null. */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
				null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}
}
