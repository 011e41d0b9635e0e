package com.milavia.library.util;

import android.os.Environment;

import java.io.File;

/**
 * Files the app writes for the user (e.g. camera photos), in its own folder of the shared
 * pictures directory.
 */
public class MediaFilePaths {

	public static final String MEDIA_FOLDER = "Milavia";

	/**
	 * Creates the folder if needed, not the file.
	 */
	public static File getMediaFile(String fileName) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MEDIA_FOLDER);
		dir.mkdirs();
		return new File(dir, fileName);
	}
}
