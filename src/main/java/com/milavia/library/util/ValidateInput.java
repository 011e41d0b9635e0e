/*
 * Static checks for form fields, by Android's email pattern or by a caller's regex.
 */
package com.milavia.library.util;

import android.util.Patterns;
import android.widget.TextView;

/**
 * Checks the trimmed text of a field. Empty text is valid only when the field is not required.
 */
public class ValidateInput {

	public static boolean isEmailAddress(TextView tv, boolean required) {
		String text = tv.getText().toString().trim();
		if (text.length() == 0)
			return !required;
		return Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	/**
	 * The whole text must match regex.
	 */
	public static boolean isValid(TextView tv, String regex, boolean required) {
		String text = tv.getText().toString().trim();
		if (text.length() == 0)
			return !required;
		// For example, the regex \d{5} accepts " 12345 ", because the text is trimmed before
		// matching.
		return text.matches(regex);
	}
}
