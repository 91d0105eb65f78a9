/*
 * Receives a result code from a remote-activity request, maps it to a script result and hands it
 * to the owner's callback.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class RemoteActivityCallback extends ResultReceiver {

    private WearableManager owner;
    private Function callback;

    /**
     * The handler decides which thread onReceiveResult runs on.
     */
    RemoteActivityCallback(final WearableManager owner, Handler handler, Function callback) {
        super(handler);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        if (KonyMain.DEBUG) {
            Log.d(WearableManager.TAG, "openAppListingInPlayStoreOnRemoteDevice: onReceiveResult() is called ");
        }

        // Result code 0 maps to 0, 1 maps to 14 and any other code maps to 15; with a null
        // callback the result is dropped.
        int retVal = 0;
        if (resultCode == 0)  {
            retVal = 0;
        } else if (resultCode == 1) {
            retVal = 14;
        } else {
            retVal = 15;
        }

        if (callback != null) {
            this.owner.invokeCallback(callback, retVal);
        }
    }

}
