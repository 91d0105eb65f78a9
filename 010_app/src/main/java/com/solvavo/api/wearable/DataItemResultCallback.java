/*
 * Turns the outcome of a data-item write into a script result and then closes the task's
 * connection.
 */
package com.solvavo.api.wearable;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.solvavo.android.KonyMain;

final class DataItemResultCallback implements ResultCallback {
	
	private PutDataItemTask sender;
	
	DataItemResultCallback(PutDataItemTask sender) {
		this.sender = sender;
	}

	@Override
	public final void onResult(Result arg0) {
		DataApi.DataItemResult dataItemResult = (DataApi.DataItemResult)arg0; 
        // Success reports 0; a failure reports the status code mapped through toKonyError, where
        // any unlisted code becomes -1.
        if (dataItemResult.getStatus().isSuccess()) {
            this.sender.deliverResult(0);
        } else {
        	if (KonyMain.ERROR_LOGGING) {
    			Log.e(WearableManager.TAG, "KonyDataItem : failed to putDataItem, status code: " 
                        + dataItemResult.getStatus().getStatusCode());
    		}
            this.sender.deliverResult(WearableConnection.toKonyError(dataItemResult.getStatus().getStatusCode()));
        }
        // Runs on both paths; the task's disconnect also drops it from the manager's
        // dataItemTasks.
        this.sender.disconnect();
	}
}
