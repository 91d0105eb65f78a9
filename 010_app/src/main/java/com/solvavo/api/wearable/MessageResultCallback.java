/*
 * Reports the outcome of one message send to the sender's script callback and then ends the
 * sender's connection.
 */
package com.solvavo.api.wearable;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.solvavo.android.KonyMain;

final class MessageResultCallback implements ResultCallback {
	
	private SendMessageTask sender;
	
	MessageResultCallback(SendMessageTask sender) {
		this.sender = sender;
	}

	@Override
	public final void onResult(Result arg0) {
		MessageApi.SendMessageResult sendMessageResult = (MessageApi.SendMessageResult)arg0;
		// Success reports 0; failure logs the status code when error logging is on and reports its
		// toKonyError mapping.
		if (sendMessageResult.getStatus().isSuccess()) {
			sender.deliverResult(0);
		} else {
			if (KonyMain.ERROR_LOGGING) {
				Log.e(WearableManager.TAG, "ERROR: failed to sendMessage, status code: " 
					    + sendMessageResult.getStatus().getStatusCode());
			}            
			sender.deliverResult(WearableConnection.toKonyError(sendMessageResult.getStatus().getStatusCode()));
		}
		// Runs on both paths, so the sender is also removed from the manager's messageTasks.
		sender.disconnect();
	}
}
