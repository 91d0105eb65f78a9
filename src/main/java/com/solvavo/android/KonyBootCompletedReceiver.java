/*
 * Handles the boot-completed broadcast by setting a static flag, then asking GeofenceManager to
 * restore geofences.
 */
package com.solvavo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvavo.api.location.GeofenceManager;

public class KonyBootCompletedReceiver extends BroadcastReceiver {

	/**
	 * Starts false and is set to true only by a boot-completed broadcast.
	 */
	public static boolean isBootCompleted = false;

	@Override
	public void onReceive(Context context, Intent intent) {

        if (intent.getAction().matches(Intent.ACTION_BOOT_COMPLETED)){
            KonyApplication.getKonyLoggerInstance().log(4, "KonyBootCompletedReceiver","Boot Completed");
            isBootCompleted = true;
            // A NoClassDefFoundError from GeofenceManager is swallowed, so boot handling still
            // completes when that class cannot load.
            try {
                GeofenceManager.getInstance().restoreGeofences();
            }
            catch(NoClassDefFoundError e){}
        }
    }
}
