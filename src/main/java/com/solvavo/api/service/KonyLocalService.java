package com.solvavo.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solvavo.android.KonyMain;

/**
 * Started when a silent (content-available) push arrives while the app is not in the foreground,
 * so the process keeps running while the script handles the message. Not restarted if killed.
 */
public class KonyLocalService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the started flag so that it is true only while this service is alive, however the
        // system ends it.
        KonyMain.localServiceStarted = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
