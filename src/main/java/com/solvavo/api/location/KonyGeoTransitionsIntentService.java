package com.solvavo.api.location;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the geofence transitions Google Play Services reports for GeofenceManager's PendingIntent and passes
 * them to the script callback; a transition that comes before a callback is set is kept for handleTransitionEvent.
 */
public class KonyGeoTransitionsIntentService extends IntentService {

    public KonyGeoTransitionsIntentService() {
        // The name is used for the service's worker thread.
        super("KonyGeoTransitionsIntentService");
    }

    /**
     * Any code other than enter, exit or dwell maps to "UNKNOWN".
     */
    public static String getTransitionType(int transition) {
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "ENTER";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "EXIT";
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return "DWELL";
            default:
                return "UNKNOWN";
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = intent == null ? null : GeofencingEvent.fromIntent(intent);
        if (event == null) {
            return;
        }
        GeofenceManager manager = GeofenceManager.getInstance();
        if (event.hasError()) {
            // An error has no geofence or position, so it is sent with an empty id and 0,0
            // coordinates. Errors are sent even when no callback is set.
            manager.sendGeofenceEvent("", 0.0, 0.0, "ERROR", String.valueOf(event.getErrorCode()),
                    GeofenceStatusCodes.getStatusCodeString(event.getErrorCode()));
            return;
        }
        // Only the latest transition is kept, so an earlier pending event is overwritten.
        if (manager.callback == null) {
            manager.triggerEvent = event;
            manager.eventPending = true;
            return;
        }
        String state = getTransitionType(event.getGeofenceTransition());
        // One callback per triggering geofence, all with the same location and state.
        for (Geofence geofence : event.getTriggeringGeofences()) {
            manager.sendGeofenceEvent(geofence.getRequestId(), event.getTriggeringLocation().getLatitude(),
                    event.getTriggeringLocation().getLongitude(), state, null, null);
        }
    }
}
