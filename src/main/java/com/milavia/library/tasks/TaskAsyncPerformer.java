/*
 * AsyncTask wrapper that runs one ITask's performTask off the UI thread, then calls onComplete
 * with the stored context, or onCanceled if the run is cancelled.
 */
package com.milavia.library.tasks;

import android.content.Context;
import android.os.AsyncTask;

public class TaskAsyncPerformer extends AsyncTask<ITask, Integer, Long> {
	
	private static final String TAG = "TaskAsyncPerformer";
	
	ITask task;
	Context _context;
	
	public TaskAsyncPerformer(Context ctx) {
		_context = ctx;
	}
	
	@Override
	protected Long doInBackground(ITask... params) {
		long totalSize = 0;
		
		// Only the first task passed to execute is run.
		task = params[0];
		task.performTask();

		return totalSize;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		
	}
	
	@Override
	protected void onCancelled() {
		task.onCanceled();
	}
	
	@Override
	protected void onPostExecute(Long result) {
		task.onComplete(_context);
	}

}
