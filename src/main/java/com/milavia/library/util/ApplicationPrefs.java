/*
 * Static helpers that read and write single strings in one private preferences file named
 * PREFS_NAME.
 */
package com.milavia.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in the application's private SharedPreferences, so they survive restarts.
 */
public class ApplicationPrefs {

	public static final String PREFS_NAME = "ApplicationPrefs";

	public static String getString(Context ctx, String key, String def) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, def);
	}

	public static void putString(Context ctx, String key, String value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread; its boolean result is not used.
		editor.commit();
	}
}
