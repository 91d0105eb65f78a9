/*
 * Base wearable status listener. onStatus records the code, registers the object with
 * ActivityLifeCycleRegistry and passes the code to onStatusChanged. By default that method posts
 * the code under key0 to KonyMain's handler for the stored callback. Subclasses override
 * onStatusChanged to send status elsewhere, and toKonyErrorCode converts status codes into script
 * error constants.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.ActivityLifeCycleRegistry;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;

public class WearableConnection extends KonyActivityLifeCycleListener implements WearableManager.StatusListener {
	private static String TAG = "KonyWearableConnection.";
	private Function callback;
	private int status = -1;
	private boolean connected = false;

	public WearableConnection(Function cb) {
		this.callback = cb;
	}

	/**
	 * Does nothing when no callback was given, as with the null passed by
	 * ForegroundWearableListener.
	 */
	public void onStatusChanged(int statusCode) {
		if (this.callback != null) {
			Message m = Message.obtain();
			m.what = 1;
			m.obj = this.callback;
			Bundle b = new Bundle(3);
			b.putSerializable("key0", statusCode);
			b.putSerializable("hideProgress", Boolean.TRUE);
			b.putSerializable("keepVKBOpen", Boolean.TRUE);
			m.setData(b);
			KonyMain.getHandler().sendMessage(m);
		}
	}

	@Override
	public final void onStatus(int statusCode) {
		this.status = statusCode;
		ActivityLifeCycleRegistry.addActivityLifeCycleListener(this);
		// Called last, so the status field and the registry entry are set before any override
		// runs.
		onStatusChanged(statusCode);
	}

	// Maps a Wearable API status code to the matching Kony error constant, -1 if none.
	public static int toKonyErrorCode(int status) {
		// Example: 4003 gives 11, while an unlisted code such as 0 falls through every case and
		// keeps this initial value.
		int res = -1;
		switch(status) {
			case 1:
				res = 4;
				break;
			case 2:
				res = 6;
				break;
			case 3:
				res = 2;
				break;
			case 4000:
				res = 9;
				break;
			case 4003:
				res = 11;
				break;
			case 4004:
				res = 10;
				break;
			case 7:
				res = 8;
				break;
			case 8:
				res = 7;
				break;
			case 9:
				res = 3;
				break;
			case 16:
				res = 1;
				break;
			case 18:
				res = 5;
				break;
		}

		// Every call is logged, whether or not the code matched.
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "getKonyErrorConstant is called statusCode = " + status + " return res = " + res);
		return res;
	}
}
