/*
 * Locates image files in two ways. One is a fixed folder of the shared Pictures directory. The
 * other is the MediaStore DATA path behind a content Uri returned by a picker.
 */
package com.milavia.library.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Files the app writes for the user (e.g. camera photos), in its own folder of the shared
 * pictures directory, and the files of pictures the user picks.
 */
public class MediaFilePaths {

	public static final String MEDIA_FOLDER = "Milavia";

	/**
	 * Creates the folder if needed, not the file.
	 */
	public static File getMediaFile(String fileName) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MEDIA_FOLDER);
		// The result is ignored; mkdirs also returns false when the folder already exists.
		dir.mkdirs();
		return new File(dir, fileName);
	}

	/**
	 * The file path of a picture that a picker handed back, or null when its content has no file
	 * path or no row. The cursor is managed by the activity.
	 */
	public static String getPickedFilePath(Activity activity, Uri picked) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(picked, proj, null, null, null);
		// A null cursor and a missing DATA column both map to -1, so one test covers both. The ||
		// stops before moveToFirst when the cursor is null.
		int column = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column == -1 || !cursor.moveToFirst())
			return null;
		// Only the first row is read.
		return cursor.getString(column);
	}
}
