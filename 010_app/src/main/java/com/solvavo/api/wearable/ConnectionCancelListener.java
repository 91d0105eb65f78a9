/*
 * Handles the user dismissing the connection-error dialog by ending the pending connection with
 * the error code chosen when the dialog was shown.
 */
package com.solvavo.api.wearable;

import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

final class ConnectionCancelListener implements DialogInterface.OnCancelListener{
	
	
	private WearableConnection connection;
	private KonyMain activity;
	private int errorCode;
	
	ConnectionCancelListener(WearableConnection connection, KonyMain activity, int errorCode) {
		this.connection = connection;
		this.activity = activity;
		this.errorCode = errorCode;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Undoes the lifecycle registration made when the dialog was shown.
		this.activity.removeActivityLifeCycleListener(this.connection);
		this.connection.deliverResult(errorCode);
		this.connection.disconnect();
	}

}
