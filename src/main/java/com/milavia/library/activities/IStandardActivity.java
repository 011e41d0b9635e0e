/*
 * Contract for an activity that can show a message dialog and dismiss it again, provide its
 * Context and report whether it is valid.
 */
package com.milavia.library.activities;

import android.content.Context;

public interface IStandardActivity {

	void showDialog(String message);
	
	Context getContext();
	
	boolean isValidActivity();
	
	void dismissDialog();
}
