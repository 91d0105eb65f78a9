/*
 * Handler on the automation thread's Looper. It forwards messages whose what is 1 or 7 to the VM's
 * processMessage, and for what 6 removes pending what-1 messages carrying the same obj. Other
 * codes are ignored.
 */
package app.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;

final class MessageHandler extends Handler {

    private AutomationController.AutomationThread thread;

    MessageHandler(AutomationController.AutomationThread automationThread, Looper looper) {
        super(looper);
        thread = automationThread;
    }

    public final void handleMessage(Message message) {
        try {
            if (message.what == 1 || message.what == 7) {
                KonyMain.getVM().processMessage(message);
            } else if (message.what == 6) {
                this.removeMessages(1, message.obj);
            }
        } catch (Exception e) {
            // failures while dispatching a message are ignored
        }

    }
}
