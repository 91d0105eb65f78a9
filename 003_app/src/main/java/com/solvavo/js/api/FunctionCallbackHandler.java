/*
 * Receives the outcome of a URI-producing operation and forwards it to a JavaScript callback on
 * the main thread. It does this only when a callback was supplied. It builds a Message whose data
 * bundle carries three keys: key0 holds the result value, key1 the error code and key2 the error
 * message.
 */
package com.solvavo.js.api;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.UriResultListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

final class FunctionCallbackHandler implements UriResultListener {
	private Function callback;
	private CallbackOwner owner;

	FunctionCallbackHandler(CallbackOwner owner, Function callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onResult(boolean status, Uri uri, String errorMsg,
			int errorCode) {
		// With no callback the result is dropped and nothing is posted.
		if (callback != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle bundle = new Bundle(3);
			// A URI is wrapped as a RawBytes JS object only when the status is true and a URI is
			// present; a successful status with a null URI still yields nil.
			if (status && uri != null) {
				bundle.putSerializable("key0", KonyJSVM.createJSObject(
						"kony.types.RawBytes", new Object[] { uri }));
			} else {
				bundle.putSerializable("key0", LuaNil.nil);
			}
			bundle.putSerializable("key1", errorCode);
			bundle.putSerializable("key2", errorMsg);
			msg.setData(bundle);
			// Hand the result to the UI thread, which invokes the JS callback
			KonyMain.getMainHandler().sendMessage(msg);
		}
	}
}
