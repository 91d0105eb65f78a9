package com.solvavo.gcm;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

/**
 * Push notification helpers shared by the push service and the local notification receiver.
 */
public final class GcmPushHandler {

    private GcmPushHandler() {
    }

    /**
     * The channel importance for a notification priority (NotificationCompat.PRIORITY_MIN..MAX);
     * an unknown priority gets the default importance.
     */
    public static int importanceForPriority(int priority) {
        switch (priority) {
            case NotificationCompat.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;
            case NotificationCompat.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            case NotificationCompat.PRIORITY_HIGH:
                return NotificationManager.IMPORTANCE_HIGH;
            case NotificationCompat.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_MAX;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }
}
