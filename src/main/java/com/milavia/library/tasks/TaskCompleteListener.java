/*
 * Receives the finished task's getData result.
 */
package com.milavia.library.tasks;

public interface TaskCompleteListener {

	 public void onComplete(Object data);
	 
}
