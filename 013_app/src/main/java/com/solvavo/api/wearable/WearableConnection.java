/*
 * Manages one Google Play services client connection to the Wearable API and reports its outcome
 * to a VM Function callback. The constructor only builds the client, so connect() must be called
 * to start it, and subclasses override onConnected to do their work once the connection is up.
 * Failures and suspensions become small integer codes, are posted through notifyResult, and are
 * followed by disconnectClient. A failure the user can resolve is first shown as a Google Play
 * services error dialog, at most once per instance.
 */
package com.solvavo.api.wearable;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;

public class WearableConnection extends KonyActivityLifeCycleListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, WearableManager.ResolutionListener {

    private static String TAG = "KonyWearableConnection.";
    protected GoogleApiClient client;
    /**
     * Posted to the main handler by notifyResult; when null, results are dropped.
     */
    private Function callback;
    /**
     * Set once the error dialog has been shown. Nothing in this class clears it, so a later
     * failure on the same instance skips the dialog and is reported directly.
     */
    private boolean resolutionShown = false;

    public WearableConnection(Function onSuccessCBLoc) {

        this.callback = onSuccessCBLoc;
        // Uses the application context and registers this object for both connection success and
        // connection failure, so every connection event for this client comes back to this
        // instance.
        client = new GoogleApiClient.Builder(KonyApplication.getAppContext())
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

    }

    public final void connect() {
        if (client != null) {
            client.connect();
        }
    }

    /**
     * Does nothing here; subclasses override it to start their request on the connected client.
     */
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        KonyApplication.getKonyLoggerInstance().log(0, WearableConnection.TAG, "onConnectionSuspended() is called ");

        // Cause 2 is reported as 12, cause 1 as 13, and any other cause as -1. The callback
        // receives the code before the client is disconnected.
        int errCode = -1;
        if (i == 2) {
            errCode = 12;
        } else if (i == 1) {
            errCode = 13;
        }
        this.notifyResult(errCode);
        disconnectClient();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        KonyApplication.getKonyLoggerInstance().log(0, WearableConnection.TAG, "onConnectionFailed is called");
        final int konyErrCode = toKonyErrorCode(connectionResult.getErrorCode());
        final int statusCode = connectionResult.getErrorCode();
        final KonyMain activity;
        // The dialog path needs a live activity, appState equal to 1, an error the user can
        // resolve, and no earlier dialog. Otherwise the failure is reported straight away.
        if ((activity = KonyMain.getActContext()) != null && KonyMain.appState == 1 && GoogleApiAvailability.getInstance().isUserResolvableError
                (statusCode) && !resolutionShown) {

            // Stays registered with the activity while the dialog is open; both the cancel path
            // and onResolution remove it again.
            activity.addActivityLifeCycleListener(WearableConnection.this);
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.removeActivityLifeCycleListener(WearableConnection.this);
                    notifyResult(konyErrCode);
                    disconnectClient();
                }
            };
            // Shown with request code 999. Only cancelling the dialog reports an error. The method
            // returns without notifying or disconnecting, so the client is left for onResolution
            // to reconnect.
            GoogleApiAvailability.getInstance().getErrorDialog(activity,
                    statusCode,
                    999,
                    cancelListener).show();
            resolutionShown = true;
            return;
        }
        KonyApplication.getKonyLoggerInstance().log(2, WearableConnection.TAG, "Connection to Google API client has failed");
        notifyResult(konyErrCode);
        disconnectClient();
    }

    /**
     * Posts a Message with what 1 and the callback as obj, carrying errCode under key0 plus the
     * hideProgress and keepVKBOpen flags. The senders use 0 to mean success.
     */
    public void notifyResult(int errCode) {
        if (callback != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;
            Bundle data = new Bundle(3);
            data.putSerializable("key0", errCode);
            data.putSerializable("hideProgress", true);
            data.putSerializable("keepVKBOpen", true);
            message.setData(data);
            KonyMain.getHandler().sendMessage(message);
        }
    }

    @Override
    public final void onResolution(int resultCode) {
        // An OK result and a cancelled result both reconnect the same client; any other result
        // code only removes the listener.
        KonyMain.getActContext().removeActivityLifeCycleListener(WearableConnection.this);
        if (resultCode == Activity.RESULT_OK) {
            if (client != null) {
                client.connect();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (client != null) {
                client.connect();
            }
        }
    }

    public void disconnectClient() {
        if (client != null) {
            client.disconnect();
        }
    }

    /**
     * Maps a Google Play services or Wearable status code to the constant passed to callbacks and
     * logs both. For example, 4000 becomes 9 and 16 becomes 1, while any code not listed,
     * including 0, yields -1.
     */
    public static int toKonyErrorCode(int googlePlayErrCode) {

        int konyErrCode = -1;
        switch (googlePlayErrCode) {
            case 1:
                konyErrCode = 4;
                break;
            case 2:
                konyErrCode = 6;
                break;
            case 3:
                konyErrCode = 2;
                break;
            case 7:
                konyErrCode = 8;
                break;
            case 8:
                konyErrCode = 7;
                break;
            case 9:
                konyErrCode = 3;
                break;
            case 16:
                konyErrCode = 1;
                break;
            case 18:
                konyErrCode = 5;
                break;
            case 4000:
                konyErrCode = 9;
                break;
            case 4003:
                konyErrCode = 11;
                break;
            case 4004:
                konyErrCode = 10;
                break;
            default:
                break;
        }
        KonyApplication.getKonyLoggerInstance().log(0, WearableConnection.TAG, "getKonyErrorConstant is called statusCode = "
                + googlePlayErrCode + " return res = " + konyErrCode);

        return konyErrCode;

    }
}
