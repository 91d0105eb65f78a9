/*
 * Dispatches runtime messages on the looper it is given. Messages with what 1 or 7 go to the JS
 * VM's processMessage, and what 6 cancels queued what-1 messages that carry the same obj.
 */
package automation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;

final class MessageHandler extends Handler {
    private AutomationManager.ScriptThread owner;

    MessageHandler(AutomationManager.ScriptThread owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    public final void handleMessage(Message message) {
        try {
            if (message.what == 1 || message.what == 7) {
                KonyMain.getVM().processMessage(message);
            } else if (message.what == 6) {
                // removeMessages matches obj by identity, so it drops only messages posted with
                // that exact object.
                removeMessages(1, message.obj);
            }
        } catch (Exception e) {
            // failures while dispatching a message are ignored
        }

    }
}
