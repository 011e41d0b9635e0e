/*
 * Callback contract for receiving an activity result, using the same request code, result code and
 * Intent as Activity.onActivityResult.
 */
package com.milavia.library.activities;

import android.content.Intent;

public interface IActivityResultListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
