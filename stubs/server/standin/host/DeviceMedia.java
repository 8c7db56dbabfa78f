/*
 * Stand-in for the device's media store, as far as the album and the camera use it (Robolectric has none): a
 * file scanned in or picked becomes content://media/external/images/media/N, which reads back
 * (its _data column) as that file. Register it with Robolectric.setupContentProvider(DeviceMedia.class, "media").
 */
package standin.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceMedia extends ContentProvider {
	private static final List<File> sFiles = new ArrayList<File>();

	public static Uri add(File file) {
		sFiles.add(file);
		return Uri.parse("content://media/external/images/media/" + sFiles.size());
	}

	public static File file(Uri uri) {
		return sFiles.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
	}

	@Override
	public boolean onCreate() {
		sFiles.clear();
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if (MediaStore.SCAN_FILE_CALL.equals(method)) {
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		}
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
		cursor.addRow(new Object[] { file(uri).getAbsolutePath() });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
