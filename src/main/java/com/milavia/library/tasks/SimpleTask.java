/*
 * Base for tasks started through GenerateTask. GenerateTask shows a dialog on the current activity
 * from Services and runs the task on a TaskAsyncPerformer. When the task finishes, onComplete
 * dismisses the dialog and passes getData to the listener. The activity is kept in a static field
 * shared by all tasks.
 */
package com.milavia.library.tasks;

import android.content.Context;

import com.milavia.library.activities.IStandardActivity;
import com.milavia.library.services.Services;

public abstract class SimpleTask implements ITask {
	
	protected TaskCompleteListener _listener = null;
	static IStandardActivity _activity = null; 
	public static void GenerateTask(SimpleTask task,TaskCompleteListener listener){
		task.setCompleteListener(listener);
		// Requires a current activity set through Services.setActivity.
		_activity = Services.getInstance().getActivity();
	
		
		_activity.showDialog("");
		
		TaskAsyncPerformer performer = new TaskAsyncPerformer(_activity.getContext());
		performer.execute(task);
	}
	
	public static void GenerateTask(SimpleTask task,Object data,TaskCompleteListener listener){
		task.setCompleteListener(listener);
		task.setData(data);
		_activity = Services.getInstance().getActivity();
		_activity.showDialog("");
		
		TaskAsyncPerformer performer = new TaskAsyncPerformer(_activity.getContext());
		performer.execute(task);
	}
	
	public abstract Object getData();

   public void setData(Object data){
	   
   }
	
	public void setCompleteListener(TaskCompleteListener listener){
		_listener = listener;
	}

	public void onComplete(Context ctx){
		// Clearing the static field after dismissal drops the task's reference to the activity.
		if(_activity != null){
			_activity.dismissDialog();
			_activity = null;
		}
			
		if(_listener != null)
			_listener.onComplete(this.getData());
	}
	
	@Override
	public void onCanceled() {
		
	}
	
	
	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getStatus() {
		return null;
	}

	@Override
	public void setStatus(String status) {
	}
}
