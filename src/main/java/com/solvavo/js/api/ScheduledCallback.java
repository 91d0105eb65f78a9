/*
 * Runs a script callback after a delay, once or repeatedly. schedule takes the main handler and
 * posts this runnable. When it fires, run sends a message of kind 7 carrying the wrapped callback,
 * unless the timer was cancelled. The wrapper runs the target and then either schedules the timer
 * again or removes its task key from TimerLib.scheduledTasks.
 */
package com.solvavo.js.api;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.MessageHandler;

final class ScheduledCallback implements Runnable {
	long delay;
	String taskKey;
	CallbackWrapper callback;
	
	boolean repeating = false;

	/**
	 * Volatile because the wrapper reads it while holding only its own lock, not this object's.
	 */
	private volatile boolean cancelled = false;
	
	private MessageHandler handler = null;
	
	public final void run() {
		// Shares its lock with cancel, so a cancel either completes before the check or waits
		// until the message has been sent.
		synchronized(this){
			
			if (cancelled) {
				/**
				 * User has cancelled timer before fire
				 */
				return;
			}

			// Post callback
			final Message msg = Message.obtain();
			msg.what = 7;
			msg.obj = callback;
			
			Bundle data = new Bundle(2);
			data.putSerializable("hideProgress", Boolean.TRUE);
			data.putSerializable("keepVKBOpen", Boolean.TRUE);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	public final void schedule(){
		handler = KonyMain.getHandler();
		KonyMain.postDelayed(this, delay);
	}
	
	/**
	 * A message that was already sent still runs the target once, but the wrapper then sees the
	 * flag and drops the task instead of rescheduling it.
	 */
	public final synchronized void cancel(){
		KonyMain.removeCallbacks(this, taskKey);
		cancelled  = true;
	};
	
	public final synchronized void setCallback(Function callback) {
		if(callback != null) this.callback = new CallbackWrapper(callback);
		else this.callback = null;
	}	
	
	final class CallbackWrapper extends Function{
		private Function target;
		private ScheduledCallback owner;
		
		public CallbackWrapper(Function func){
			owner = ScheduledCallback.this;
			this.target = func;
		}
		
		@Override
		public final synchronized Object[] execute(Object[] params) throws Exception{
			//Execute callback
			target.execute(params);
			
			// Reschedule callback if repeat is on or cleanup
			// otherwise 
			if (owner.repeating && !owner.cancelled) {
				owner.schedule();
			} else {
				// Removal happens when the timer does not repeat or has been cancelled, so a
				// repeating timer keeps its entry until then.
				TimerLib.scheduledTasks.remove(owner.taskKey);
			}
			return null;
		}
	}	
}
