/*
 * Forwards a ResultReceiver result code to the onSuccess Function through the main handler, using
 * the same bundle layout as WearableConnection.notifyResult. A result of 0 stays 0, 1 becomes 14,
 * and any other code becomes 15.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class PlayStoreResultReceiver extends ResultReceiver {
    private Function callback;
    private WearableManager manager;

    PlayStoreResultReceiver(WearableManager manager, Handler handler, Function onSuccess) {
        // The handler given to ResultReceiver decides which thread onReceiveResult runs on.
        super(handler);
        this.manager = manager;
        this.callback = onSuccess;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        KonyApplication.getKonyLoggerInstance().log(0, WearableManager.TAG, "openAppListingInPlayStoreOnRemoteDevice: onReceiveResult() is called ");
        int index = 0;
        if (resultCode == 0) {
            index = 0;
        } else if (resultCode == 1) {
            index = 14;
        } else {
            index = 15;
        }

        if (callback != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;
            Bundle data = new Bundle(3);
            data.putSerializable("key0", index);
            data.putSerializable("hideProgress", true);
            data.putSerializable("keepVKBOpen", true);
            message.setData(data);
            KonyMain.getHandler().sendMessage(message);
        }
    }
}
