/*
 * Per-thread SimpleDateFormat instances for two fixed patterns. Callers call get() to obtain their
 * own thread's formatter.
 */
package com.milavia.library.util;

import java.text.SimpleDateFormat;

/**
 * Shared date formats, one SimpleDateFormat per thread because the class is not thread-safe.
 */
public class CalendarUtility {

	/**
	 * The server's date format, e.g. "03-25-2012 14:05:09".
	 */
	public static final ThreadLocal<SimpleDateFormat> _mmddyyyyhhmmss_dash = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// Built on a thread's first get(), with the default locale and time zone.
			return new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		}
	};

	/**
	 * For file names: no spaces or colons, e.g. "2012-03-25-14-05-09".
	 */
	public static final ThreadLocal<SimpleDateFormat> _yyyymmddhhmmss_fullDash = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// Also built once per thread, with the default locale and time zone.
			return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		}
	};
}
