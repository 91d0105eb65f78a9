/*
 * Dispatches messages on the looper passed to the constructor. Codes 1 and 7 go to the VM's
 * processMessage, while code 6 removes queued code-1 messages carrying the same obj. Any exception
 * is swallowed, so that message is simply dropped.
 */
package app.ar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;

final class RunnerHandler extends Handler {
	 private AutomationRecorder.ScriptRunnerThread thread;
	 
		RunnerHandler(AutomationRecorder.ScriptRunnerThread t, Looper loopr){
			super(loopr);
			this.thread= t;
		}

	    @Override
	    public final void handleMessage(Message msg) {
			try {
			    if(msg.what == 1 || msg.what == 7) {
					KonyMain.getVM().processMessage(msg);
			    } else if (msg.what == 6) {
			    	removeMessages(1, msg.obj);
			    }
			} catch(Exception e) {
				return;
			}
	    }
}
