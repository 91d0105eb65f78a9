/*
 * Runs a callback after a delay, optionally repeating. schedule captures the main handler and
 * posts this runnable. Unless cancelled, run sends the wrapped callback to that handler. When
 * executed, the wrapper reschedules or removes the task from TimerLib.scheduledTasks.
 */
package com.solvavo.js.api;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.MessageHandler;

final class DelayedTask implements Runnable {
    String cacheKey;
    CallbackWrapper callback;
    long delay;
    boolean repeat = false;
    private volatile boolean cancelled = false;
    private MessageHandler handler = null;

    @Override
    public final void run() {
        synchronized (this) {
            if (!this.cancelled) {
                // run and cancel share this lock, so a cancel cannot fall between the check and
                // the send; handler is set only by schedule, so run before schedule throws
                // NullPointerException.
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = this.callback;
                Bundle data = new Bundle(2);
                data.putSerializable("hideProgress", Boolean.TRUE);
                data.putSerializable("keepVKBOpen", Boolean.TRUE);
                msg.setData(data);
                this.handler.sendMessage(msg);
            }
        }

    }

    public final void schedule() {
        this.handler = KonyMain.getHandler();
        KonyMain.postDelayed(this, this.delay);
    }

    public final synchronized void cancel() {
        KonyMain.removeCallbacks(this, this.cacheKey);
        // After this, a queued run finds cancelled set and sends nothing.
        this.cancelled = true;
    }

    public final synchronized void setCallback(Function callback) {
        if (callback != null) {
            this.callback = new CallbackWrapper(callback);
        } else {
            this.callback = null;
        }

    }

    // Runs the wrapped function, then reschedules a repeating task or drops a finished one.
    final class CallbackWrapper extends Function {
        private Function function;

        public CallbackWrapper(Function function) {
            this.function = function;
        }

        @Override
        public final synchronized Object[] execute(Object[] params) throws Exception {
            this.function.execute(params);
            // The next run is timed from when the callback finished; an exception from the
            // function skips both rescheduling and removal.
            if (DelayedTask.this.repeat && !DelayedTask.this.cancelled) {
                DelayedTask.this.schedule();
            } else {
                TimerLib.scheduledTasks.remove(DelayedTask.this.cacheKey);
            }

            return null;
        }
    }
}
