/*
 * Plain holder of a validity flag and its message; both fields are public and can change.
 */
package com.milavia.library.ui;

/**
 * The result of validating a field: whether it is valid and, if not, the message to show.
 */
public class ValidateMessage {

	public boolean valid;
	public String message;

	public ValidateMessage(boolean valid, String message) {
		this.valid = valid;
		this.message = message;
	}
}
