/*
 * Timeout task for a PlatformLocationManager location request, run through the KonyMain handler
 * after timeoutMillis. When it fires, it may first deliver the owner's last known location;
 * otherwise it reports a timeout error. A single-shot request then stops the owner's updates and
 * clears owner.singleRequest, while a continuous one re-arms itself. configure sets the callbacks
 * and timeout that the post methods rely on.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.solvavo.android.KonyMain;

final class LocationCallbackTask implements Runnable {
    public String requestId;
    public boolean enabled;
    public boolean useLastKnown;
    public boolean delivered;
    boolean highAccuracy;

    private PlatformLocationManager owner;
    /**
     * callback that receives a location
     */
    private Object successCallback;
    /**
     * callback that receives an error code and message
     */
    private Object errorCallback;
    private long timeoutMillis;
    private boolean singleShot;

    public LocationCallbackTask(PlatformLocationManager owner, boolean singleShot) {
        this.owner = owner;
        this.successCallback = null;
        this.errorCallback = null;
        this.timeoutMillis = -1;
        this.singleShot = false;
        this.highAccuracy = false;
        this.requestId = null;
        this.enabled = true;
        this.useLastKnown = false;
        this.delivered = false;
        this.singleShot = singleShot;
    }

    public final void configure(Object successCallback, Object errorCallback,
            long timeoutMillis, boolean highAccuracy, String requestId) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.timeoutMillis = timeoutMillis;
        this.highAccuracy = highAccuracy;
        this.requestId = requestId;
    }

    public final void run() {
        // Off the handler's thread the task reposts itself through the handler and returns; the
        // callback work below runs on the handler's thread.
        if (Thread.currentThread() != KonyMain.getHandler().getLooper().getThread()) {
            KonyMain.getHandler().post(this);
        } else {
            // Without an error callback the task stops here and is not re-armed.
            if (errorCallback == null) {
                return;
            }

            // Once delivered is true, later runs neither try the last known location again nor
            // report a timeout.
            if (useLastKnown && !delivered) {
                Location location = PlatformLocationManager.getLastKnownLocation(owner, 0);
                if (location != null && successCallback != null) {
                    deliverLocation(location);
                    delivered = true;
                    // A single-shot request ends after the last known location is delivered, and
                    // no timeout error is reported.
                    if (singleShot) {
                        owner.stopUpdates();
                        owner.singleRequest = null;
                        return;
                    }
                }
            }

            if (!delivered) {
                deliverError(LocationManagerBase.TIMEOUT_CODE, LocationManagerBase.TIMEOUT_MESSAGE);
            }

            // A continuous request is re-armed even right after a timeout error, so the error
            // repeats once per period.
            if (singleShot) {
                owner.stopUpdates();
                owner.singleRequest = null;
            } else {
                postRequest();
            }
        }
    }

    public final void postRequest() {
        KonyMain activity = KonyMain.getActContext();
        if (activity != null) {
            // Removing first keeps at most one pending copy of this task; a timeout of 0 or less
            // only cancels.
            KonyMain.removeCallbacks(this, null);
            if (timeoutMillis > 0)
                KonyMain.postDelayed(this, timeoutMillis);
        }
    }

    public final void schedulePost() {
        KonyMain activity = KonyMain.getActContext();
        if (activity != null) {
            // Unlike postRequest, nothing is removed first, so calling this twice queues the task
            // twice.
            if (timeoutMillis > 0)
                KonyMain.postDelayed(this, timeoutMillis);
        }
    }

    public final void cancelPost() {
        KonyMain activity = KonyMain.getActContext();
        if (activity != null) {
            // Nothing is removed when there is no activity or the timeout is not positive.
            if (timeoutMillis > 0)
                KonyMain.removeCallbacks(this, null);
        }
    }

    public final void deliverLocation(Location location) {
        PlatformLocationManager.notifyLocation(successCallback, location);
    }

    public final void deliverError(int errorCode, String errorMessage) {
        PlatformLocationManager.notifyError(errorCallback, errorCode, errorMessage);
    }

}
