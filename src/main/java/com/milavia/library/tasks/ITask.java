/*
 * Work unit: performTask runs in the background, then onComplete or onCanceled runs.
 */
package com.milavia.library.tasks;

import android.content.Context;

public interface ITask{
	void performTask();
	void onCanceled();
	void onComplete(Context ctx);
	String getName();
	String getStatus();
	void setStatus(String status);
}
