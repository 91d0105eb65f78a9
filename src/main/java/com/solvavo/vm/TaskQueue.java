package com.solvavo.vm;

import android.os.Handler;

/**
 * Runs tasks on the script thread through that thread's Handler. Once the handler is detached
 * (setHandler(null)) further tasks are dropped.
 */
public class TaskQueue {
	private volatile Handler handler;

	public TaskQueue(Handler handler) {
		this.handler = handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void post(Runnable task) {
		// The handler is read once into a local, so a concurrent setHandler(null) cannot clear it
		// between the check and post.
		Handler h = handler;
		if (h != null && task != null) {
			h.post(task);
		}
	}
}
