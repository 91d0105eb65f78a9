/*
 * Serves the kony.location script namespace, dispatching on the method name to one-shot position
 * requests, position watches, geofence setup and teardown, and location-settings checks, and
 * logging entry and exit around each call. Position and geofence calls first go through
 * ensurePermissions. It checks the foreground, or foreground-plus-background, permission set and,
 * if that is not held, runs the runtime request flow in requestPermissions. The outcome arrives
 * through a GeoLocationCallback, sometimes synchronously. Watch ids are handed out at once and
 * kept in a shared synchronized set until the outcome arrives, so clearWatch can cancel a watch
 * whose prompt is still open.
 */
package com.solvavo.js.api;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.GeofenceManager;
import com.solvavo.api.location.LocationManagerBase;
import com.solvavo.api.location.GeoLocationManager;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.animation.RuntimePermissions2;
import app.animation.RuntimePermissions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GeoLocationLibrary extends JSLibrary {
    // Watch ids whose permission request has not yet been answered.
    private static final Set<Long> pendingWatchIds = Collections.synchronizedSet(new HashSet<Long>());

    public final Object[] execute(String methodName, Object[] args) {
        Object[] result = null;
        String method;

        // The name is interned so the branches below can compare it with string literals by
        // reference. An unmatched name falls through and returns null after the exit log.
        KonyApplication.getKonyLoggerInstance().log(1, "JSGeoLocationLib", " ENTRY kony.location." + (method = methodName.intern()));
        if (method == "getCurrentPosition") {
            // Without a success callback in args[0] the call does nothing and returns null. The
            // error callback in args[1] and the options table in args[2] are optional.
            if (args != null && args.length > 0 && args[0] != null && args[0] != LuaNil.nil) {
                Object cb, errCb = null;
                LuaTable props = null;
                boolean requireBackgroundAccess = false;
                if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) errCb = args[1];
                if (args.length > 2 && args[2] != null && args[2] != LuaNil.nil)
                    props = (LuaTable) args[2];
                if (props != null)
                    requireBackgroundAccess = (boolean) CommonUtil.convertWithFallback(props.getTable("requireBackgroundAccess"), 0, false);
                cb = args[0];
                Object errorCallback = errCb;
                LuaTable options = props;
                // ensurePermissions may call back straight away when permission is already held,
                // or later from the permission-request result.
                ensurePermissions(requireBackgroundAccess, new GeoLocationCallback() {
                    public final void onGranted() {
                        LocationManagerBase.getInstance().requestSingleLocation(cb, errorCallback, options);
                    }

                    public final void onDenied(int errorCode, String gppError) {
                        LocationManagerBase.getInstance();
                        LocationManagerBase.notifyError(errorCallback, errorCode, gppError);
                    }
                });
            }
        } else if (method == "watchPosition") {
            if (args != null && args.length > 0 && args[0] != null && args[0] != LuaNil.nil) {
                Object onErrorFailureCB = null;
                boolean requireBackgroundAccess = false;
                LuaTable props = null;
                if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) onErrorFailureCB = args[1];
                if (args.length > 2 && args[2] != null && args[2] != LuaNil.nil)
                    props = (LuaTable) args[2];
                if (props != null)
                    requireBackgroundAccess = (boolean) CommonUtil.convertWithFallback(props.getTable("requireBackgroundAccess"), 0, false);
                // The id is allocated before permission is known, so the script gets its id even
                // while the prompt is open.
                long userUniqueId = LocationManagerBase.nextWatchId();
                Object cb = args[0];
                Object onErrorFailureCB2 = onErrorFailureCB;
                LuaTable table = props;
                long watchId = userUniqueId;
                // The id is registered before ensurePermissions runs because that call can invoke
                // onGranted immediately, and onGranted only starts a watch whose id is still in
                // the set.
                pendingWatchIds.add(watchId);
                ensurePermissions(requireBackgroundAccess, new GeoLocationCallback() {
                    public final void onGranted() {
                        // remove returns false if clearWatch already dropped the id, so a watch
                        // cleared during the prompt is never started.
                        if (pendingWatchIds.remove(watchId))
                            LocationManagerBase.getInstance().startWatch(cb, onErrorFailureCB2, table, watchId);
                    }

                    public final void onDenied(int errorCode, String gppError) {
                        LocationManagerBase.getInstance();
                        pendingWatchIds.remove(watchId);
                        LocationManagerBase.notifyError(onErrorFailureCB2, errorCode, gppError);
                    }
                });
                // Script numbers are doubles, so the id goes back as a Double: id 7 becomes 7.0. A
                // non-positive id yields null.
                if (userUniqueId > 0L) result = new Object[]{Double.valueOf((double) userUniqueId)};
            }
        } else if (method == "clearWatch") {
            if (args != null && args.length > 0 && args[0] != null && args[0] != LuaNil.nil) {
                // The id arrives as a script number, so 7.0 becomes 7L; an argument that is not a
                // Double fails this cast.
                long userUniqueId = ((Double) args[0]).longValue();
                // A pending watch is dropped before the watch is removed, so its permission
                // callback cannot start a watch that is already cleared.
                pendingWatchIds.remove(userUniqueId);
                if (LocationManagerBase.getInstance().isWatching(userUniqueId)) {
                    LocationManagerBase.getInstance().stopWatch(userUniqueId);
                }
            }
        } else if (method == "createGeofences") {
            // Geofences need Play location services; without them the call throws LuaError 101
            // before any permission is asked.
            if (!GeoLocationManager.checkPlayServices()) {
                throw new LuaError(101, "Missing Library", "GooglePlayLocationServices are not bundled");
            }
            // Geofencing always passes true, so on API 29+ the background set is checked whatever
            // the script's options say.
            ensurePermissions(true, new GeoLocationCallback() {
                public final void onGranted() {
                    // Adding is posted to the KonyMain handler rather than run inside the
                    // permission callback, and the whole argument array is handed over.
                    KonyMain.getHandler().post(() -> GeofenceManager.getInstance().addGeofences(args));
                }

                public final void onDenied(int errorCode, String errorMessage) {
                    // A background permission missing from the manifest is thrown as LuaError
                    // 2300. ensurePermissions reports that case synchronously, so the error leaves
                    // execute. Other denials become an ERROR geofence event with the code as text.
                    if (errorCode == LocationManagerBase.BACKGROUND_NOT_IN_MANIFEST_CODE) {
                        throw new LuaError(2300, "PermissionError", "GeoLocation : Permission Denied : Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml");
                    } else {
                        GeofenceManager.getInstance().sendGeofenceEvent(null, 0.0D, 0.0D, "ERROR", errorCode + "", "GeoLocation : Permission Denied for " + errorMessage);
                    }
                }
            });
        } else if (method == "clearAllGeofences") {
            if (!GeoLocationManager.checkPlayServices()) {
                throw new LuaError(101, "Missing Library", "GooglePlayLocationServices are not bundled");
            } else {
                // Clears by passing null to replaceGeofences, with no permission check, unlike
                // createGeofences.
                GeofenceManager.getInstance().replaceGeofences(null);
            }
        } else if (method == "setGeofencesCallback") {
            GeofenceManager.getInstance().handleTransitionEvent(args);
        } else if (method == "checkLocationSettings") {
            if (args != null && args.length > 0 && args[0] != null && args[0] != LuaNil.nil) {
                // args[0] must be an options table with onSuccess and onFailure functions. A
                // missing or non-function entry throws LuaError 101; the table itself is passed
                // on.
                LuaTable props = (LuaTable) args[0];
                Object onSuccess = props.getTable("onSuccess");
                if (onSuccess == null || onSuccess == LuaNil.nil || !(onSuccess instanceof Function)) {
                    throw new LuaError(101, "Error", "onSuccess callback is null or invalid callback object passed,Expected:Type Function");
                }
                Object onFailure = props.getTable("onFailure");
                if (onFailure == null || onFailure == LuaNil.nil || !(onFailure instanceof Function)) {
                    throw new LuaError(101, "Error", "onFailure callback is null or invalid callback object passed,Expected:Type Function");
                }
                LocationManagerBase.getInstance().checkLocationSettings(onSuccess, onFailure, props);
            }
        }
        KonyApplication.getKonyLoggerInstance().log(1, "JSGeoLocationLib", " EXIT kony.location." + method);
        return result;
    }

    public final String getNameSpace() {
        return "kony.location";
    }

    // 64 is foreground location, 4160 adds background location (4096).
    // The check covers the full set; the request only includes background
    // on API 29, since later versions request it separately afterwards.
    private void ensurePermissions(boolean requireBackgroundAccess, GeoLocationCallback callback) {
        int requestType = 64;
        int permissionType = 64;
        // Background access is considered only on devices at API 29 or later and only when the
        // caller asks for it; otherwise both the check and the request use 64.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.Q && requireBackgroundAccess) {
            // When targeting API 29+ without the background permission declared, the request is
            // denied at once and synchronously, with no prompt shown.
            if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.Q && !RuntimePermissions.loadManifestPermissions().contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                callback.onDenied(LocationManagerBase.BACKGROUND_NOT_IN_MANIFEST_CODE, LocationManagerBase.BACKGROUND_NOT_IN_MANIFEST_MESSAGE);
                return;
            }
            // Example: device and target both at API 30 give permissionType 4160 but requestType
            // 64, so the prompt covers foreground only; a device at API 29 gives 4160 for both.
            if (KonyMain.targetSdkVersion == Build.VERSION_CODES.Q || KonyMain.mSDKVersion == Build.VERSION_CODES.Q) {
                requestType = 4160;
            }
            permissionType = 4160;
        }

        int permissionResult = RuntimePermissions.checkPermission(permissionType);
        // 50002 means granted
        if (permissionResult == 50002) {
            callback.onGranted();
        } else {
            // The request uses requestType, which can be narrower than the permission set just
            // checked.
            this.requestPermissions(requireBackgroundAccess, callback, requestType);
        }
    }

    // Result codes: 50002 granted, 50001 denied, 50004 denied with "Don't Ask Again".
    private void requestPermissions(Boolean backgroundLocationPermission, GeoLocationCallback callback, int permissionType) {
        RuntimePermissions.requestPermissions(permissionType, new RuntimePermissions2.PersistentPermissionCallback() {
            @Override
            public void sendResults(String[] permissions, int[] result) {
                // Despite its name, denialNumber counts every result, granted or not.
                int denialNumber = result.length;
                int errorCode = LocationManagerBase.PERMISSION_DENIED_CODE;
                String errorString = LocationManagerBase.PERMISSION_DENIED_MESSAGE;
                int finalResult = 50002;
                // An empty result array calls neither callback method.
                if (denialNumber > 0) {
                    int i = 0;
                    // The loop skips granted entries and stops at the first one that is not, so
                    // only that entry shapes the error. Example: results {50002, 50004} for fine
                    // and background location give DONT_ASK_AGAIN_CODE and a message naming the
                    // background permission, because Don't Ask Again overrides the
                    // background-denied code.
                    while (true) {
                        if (i < denialNumber) {
                            if (result[i] == 50002) {
                                ++i;
                                continue;
                            }
                            finalResult = 50001;
                            String denial = permissions[i];
                            if (denial.equals("android.permission.ACCESS_BACKGROUND_LOCATION"))
                                errorCode = LocationManagerBase.BACKGROUND_PERMISSION_DENIED_CODE;
                            if (result[i] == 50004) {
                                errorCode = LocationManagerBase.DONT_ASK_AGAIN_CODE;
                                errorString = "Permission Denied for " + denial + " with Don't Ask Again";
                            }
                        }
                        break;
                    }
                    if (finalResult == 50002) {
                        // The separate background request happens only when the caller wanted
                        // background access and both device and target are at API 30 or later;
                        // otherwise a granted first request is reported as granted.
                        if (backgroundLocationPermission && KonyMain.mSDKVersion >= Build.VERSION_CODES.R && KonyMain.targetSdkVersion >= Build.VERSION_CODES.R) {
                            // Background location is requested on its own once foreground access is granted
                            RuntimePermissions.requestPermissions(4096, new RuntimePermissions2.PermissionCallback() {
                                @Override
                                public void onPermissionsResult(int foregroundResult) {
                                    // Despite its name, this parameter holds the result of the
                                    // 4096 request. 50002 reports success, 50004 reports Don't Ask
                                    // Again, and anything else reports a background denial.
                                    if (foregroundResult == 50002) {
                                        callback.onGranted();
                                    } else if (foregroundResult == 50004) {
                                        callback.onDenied(LocationManagerBase.DONT_ASK_AGAIN_CODE, "Permission Denied for ACCESS_BACKGROUND_LOCATION with Don't Ask Again");
                                    } else {
                                        callback.onDenied(LocationManagerBase.BACKGROUND_PERMISSION_DENIED_CODE, LocationManagerBase.BACKGROUND_PERMISSION_DENIED_MESSAGE);
                                    }
                                }

                                @Override
                                public void sendResults(String[] permissionNames, int[] permissionResult) {
                                    super.sendResults(permissionNames, permissionResult);
                                }
                            });
                        } else {
                            callback.onGranted();
                        }
                    } else {
                        callback.onDenied(errorCode, errorString);
                    }
                }
            }
        });
    }

    /**
     * Receives the permission outcome from ensurePermissions or requestPermissions; onDenied
     * carries a LocationManagerBase error code and a message.
     */
    interface GeoLocationCallback {
        void onGranted();

        void onDenied(int errorCode, String gppError);
    }
}
