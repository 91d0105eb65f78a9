/*
 * Base for the wearable operations: owns one Play services client built with the Wearable API,
 * receives its connection callbacks and turns failures into numeric script errors. Subclasses
 * override onConnected to do their work once connected. A suspension or an unrecoverable failure
 * delivers an error and disconnects. A user-resolvable failure shows the Play services error
 * dialog once and reconnects through onResolutionResult. deliverResult posts each code to the
 * script callback on the main handler.
 */
package com.solvavo.api.wearable;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;

public class WearableConnection extends KonyActivityLifeCycleListener
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		ResolutionResultListener {
	private static String TAG = "KonyWearableConnection.";
	protected GoogleApiClient client;
	/**
	 * Set once the error dialog has been shown, so a second failure reports its error instead of
	 * showing the dialog again.
	 */
	private boolean resolutionShown;
	private Function callback;

	public WearableConnection(Function callback) {
		this.resolutionShown = false;
		this.callback = callback;
		this.client = new GoogleApiClient.Builder(KonyApplication.getAppContext())
				.addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}
	
	public final void connect() {
		if (this.client != null) {
			this.client.connect();
		}
	}
	
	public void onConnected(@Nullable Bundle bundle) {
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		if (KonyMain.DEBUG) {
			Log.d(TAG, "onConnectionSuspended() is called ");
		}
		
		// Cause 2 becomes 12, cause 1 becomes 13, and any other cause becomes -1.
		int retVal = -1;
		if (cause == 2) {
			retVal = 12;
		} else if (cause == 1) {
			retVal = 13;
		}
		this.deliverResult(retVal);
		this.disconnect();

	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (KonyMain.DEBUG) {
			Log.d(TAG, "onConnectionFailed is called");
		}
		int errCode = result.getErrorCode();
		int konyError = toKonyError(errCode);
		KonyMain activity = KonyMain.getActContext();
		if (activity != null && KonyMain.appState == 1
				&& GoogleApiAvailability.getInstance().isUserResolvableError(errCode)
				&& !this.resolutionShown) {
			// let the user resolve the error once; the outcome arrives in onResolutionResult
			activity.addActivityLifeCycleListener(this);
			DialogInterface.OnCancelListener l =  new ConnectionCancelListener(this, activity, konyError);
			GoogleApiAvailability.getInstance().getErrorDialog(activity, errCode, 999, l)
			.show();
			this.resolutionShown = true;
		} else {
			// Also taken when there is no activity or appState is not 1; the mapped code, which is
			// -1 for unlisted errors, goes to the callback.
			if (KonyMain.ERROR_LOGGING) {
				Log.e(TAG, "Connection to Google API client has failed");
			}
			this.deliverResult(konyError);
			this.disconnect();
		}
	}

	/**
	 * Posts a message with what set to 1 and the callback as its target; key0 holds the code, and
	 * the two flags are always true. Nothing is sent when the callback is null.
	 */
	public void deliverResult(int konyError) {
		if (this.callback != null) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = this.callback;
			Bundle messageBundle = new Bundle(3);
			messageBundle.putSerializable("key0", konyError);
			messageBundle.putSerializable("hideProgress", true);
			messageBundle.putSerializable("keepVKBOpen", true);
			message.setData(messageBundle);
			KonyMain.getMainHandler().sendMessage(message);
		}
	}
	
	@Override
	public final void onResolutionResult(int result) {
		// Results -1 and 0 both reconnect; any other value leaves the client unconnected and
		// delivers nothing.
		KonyMain.getActContext().removeActivityLifeCycleListener(this);
		if (result == -1) {
			if (this.client != null) {
				this.client.connect();
			}
		} else if (result == 0) {
			if (this.client != null) {
				this.client.connect();
			}
		}
	}
	
	public void disconnect() {
		if (this.client != null) {
			this.client.disconnect();
		}
	}
	
	/**
	 * Maps a Play services or wearable status code to a script error number through a fixed table:
	 * for example, 4000 gives 9, 18 gives 5, and any code not listed gives -1.
	 */
	public static int toKonyError(int code) {
		int konyErr = -1;
		switch (code) {
		case 18:
			konyErr = 5;
			break;
		case 16:
			konyErr = 1;
			break;
		case 1:
			konyErr = 4;
			break;
		case 2:
			konyErr = 6;
			break;
		case 8:
			konyErr = 7;
			break;
		case 9:
			konyErr = 3;
			break;
		case 7:
			konyErr = 8;
			break;
		case 3:
			konyErr = 2;
			break;
		case 4003:
			konyErr = 11;
			break;
		case 4000:
			konyErr = 9;
			break;
		case 4004:
			konyErr = 10;
			break;
		}
		if (KonyMain.DEBUG) {
			Log.d(TAG, new StringBuilder().append("getKonyErrorConstant is called statusCode = ")
					.append(code).append(" return res = ").append(konyErr).toString());
					}
		return konyErr;
	}
}
