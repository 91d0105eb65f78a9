package com.solvavo.vm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.ErrorDialogManager;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.mozilla.javascript.RhinoException;

/**
 * Runs script callbacks sent as messages: what 1 (a call) and what 7 (a timer or event) carry
 * the Function in obj and its arguments in the Bundle keys "key0", "key1", ...
 */
public class MessageHandler extends Handler {
	public MessageHandler(Looper looper) {
		super(looper);
	}

	public void handleMessage(Message msg) {
		// Other message kinds, and messages without a Function, are ignored.
		if ((msg.what != 1 && msg.what != 7) || !(msg.obj instanceof Function)) {
			return;
		}
		Bundle data = msg.peekData();
		int count = 0;
		// Arguments are read up to the first missing key, so keys after a gap are not passed.
		while (data != null && data.containsKey("key" + count)) {
			count++;
		}
		Object[] args = new Object[count];
		for (int i = 0; i < count; i++) {
			Object value = data.get("key" + i);
			if (value == null) {
				// A null stored value becomes nil.
				value = LuaNil.nil;
			} else if (value instanceof Number && !(value instanceof Double)) {
				// Integer and other boxed numbers become Double, the runtime's number form.
				value = Double.valueOf(((Number) value).doubleValue());
			}
			args[i] = value;
		}
		try {
			((Function) msg.obj).execute(args);
		} catch (Exception e) {
			// As an error of the main script: the app's uncaught exception handler, else an error dialog.
			KonyJSException error = e instanceof RhinoException ? KonyJavaScriptVM.toKonyException((RhinoException) e, null) : null;
			ErrorDialogManager.getInstance().handleError(1, e.toString(), error);
		}
	}
}
