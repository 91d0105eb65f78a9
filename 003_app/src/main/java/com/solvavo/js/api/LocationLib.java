/*
 * Bridges the "kony.location" script namespace to the location and geofence services and gates
 * requests behind runtime permissions. getCurrentPosition, watchPosition and createGeofences first
 * check the permission set. If it is granted they call the service at once; otherwise they request
 * it and finish in the callback, either doing the work or reporting an error. watchPosition
 * allocates its id before asking and records it in the shared pending set, which clearWatch
 * empties so that a late grant cannot start a cleared watch. clearAllGeofences and
 * setGeofencesCallback forward directly.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.GeofenceManager;
import com.solvavo.api.location.LocationService;
import com.solvavo.api.location.PlayServicesLocation;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.ar.PermissionRequest;
import app.ar.RuntimePermissions;

public final class LocationLib extends JSLibrary {
    // Watch ids whose permission request has not yet been answered.
    private static final Set<Long> pendingWatchIds = Collections.synchronizedSet(new HashSet<Long>());
    @Override
    public final String getNameSpace() {
        return "kony.location";
    }

    // Permission results: 50002 granted, 50001 denied, 50004 denied with "Don't Ask Again".
    // Permission flags: 4096 is added to request background location access.
    @Override
    public final Object[] execute(String str, final Object[] objArr) {
        // Stays null except when watchPosition hands back a watch id.
        Object[] result = null;
        String name = str.intern();
        if (name == "getCurrentPosition") {
            // The labeled block lets the manifest check leave the work with break while still
            // reaching the log line below.
            currentPosition:
            if (objArr != null && objArr.length > 0 && objArr[0] != null && objArr[0] != LuaNil.nil) {
                Object obj = objArr[0];
                Object obj2 = null;
                LuaTable luaTable = null;
                boolean z = false;
                // Slot 1 is the target for error reports, and slot 2 is an options table. A
                // missing, null or nil entry leaves the slot null.
                if (objArr.length > 1 && objArr[1] != null && objArr[1] != LuaNil.nil) {
                    obj2 = objArr[1];
                }
                if (objArr.length > 2 && objArr[2] != null && objArr[2] != LuaNil.nil) {
                    // Any non-table third argument fails this cast with a ClassCastException.
                    luaTable = (LuaTable) objArr[2];
                }
                if (luaTable != null) {
                    // An absent key yields nil and keeps z false; a present value must be a
                    // Boolean for the cast to succeed.
                    Object table = luaTable.getTable("requireBackgroundAccess");
                    if (table != LuaNil.nil) {
                        z = ((Boolean) table).booleanValue();
                    }
                }
                // The base set is 192. Only on SDK 29 and later, and only when asked, does it
                // become 4288, which is 192 plus the 4096 background flag.
                int i3 = 192;
                if (KonyMain.mSDKVersion >= 29 && z) {
                    i3 = 4288;
                    // If the app targets 29 or later but its manifest does not declare background
                    // location, the error target gets the manifest-missing code and no permission
                    // is requested.
                    if (KonyMain.targetSdkVersion >= 29 && !RuntimePermissions.getRequestedPermissions().contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        LocationService.getInstance();
                        LocationService.notifyError(obj2, LocationService.MANIFEST_PERMISSION_MISSING_CODE, LocationService.MANIFEST_PERMISSION_MISSING_MESSAGE);
                        break currentPosition;
                    }
                }
                // Final copies so that the anonymous callback can capture them.
                final Object obj3 = obj2;
                final Object obj4 = obj;
                final LuaTable luaTable2 = luaTable;
                int checkPermission = RuntimePermissions.checkPermission(i3);
                if (checkPermission == 50002) {
                    LocationService.getInstance().getCurrentPosition(obj4, obj3, luaTable2);
                } else {
                    RuntimePermissions.requestPermissions(i3, new PermissionRequest.Callback() {
                        @Override
                        public final void onRequestPermissionsResult(String[] strArr, int[] iArr) {
                            // Starts as granted; the loop stops at the first result that is not
                            // granted.
                            int i4 = 50002;
                            int length = iArr.length;
                            // The default denial code is replaced by the background code when the
                            // failed permission is background location. A 50004 result, checked
                            // second, overrides both and names the permission in the message. For
                            // example, a background location result of 50004 gives the
                            // don't-ask-again code.
                            byte errorCode = LocationService.PERMISSION_DENIED_CODE;
                            String message = LocationService.PERMISSION_DENIED_MESSAGE;
                            // An empty result array reports nothing, neither a position nor an
                            // error.
                            if (length > 0) {
                                for (int i6 = 0; i6 < length; i6++) {
                                    if (iArr[i6] == 50002) {
                                        continue;
                                    }
                                    i4 = 50001;
                                    String permission = strArr[i6];
                                    if (permission.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                                        errorCode = LocationService.BACKGROUND_PERMISSION_DENIED_CODE;
                                    }
                                    if (iArr[i6] == 50004) {
                                        errorCode = LocationService.DONT_ASK_AGAIN_CODE;
                                        StringBuilder sb = new StringBuilder("Current Position : Permission Denied for ");
                                        sb.append(permission);
                                        sb.append(" with Don't Ask Again");
                                        message = sb.toString();
                                    }
                                    break;
                                }
                                if (i4 == 50002) {
                                    LocationService.getInstance().getCurrentPosition(obj4, obj3, luaTable2);
                                    return;
                                }
                                LocationService.getInstance();
                                LocationService.notifyError(obj3, errorCode, message);
                            }
                        }
                    });
                }
            }
            // Logged after the work on every call, including calls with invalid arguments.
            KonyApplication.getKonyLoggerInstance().log(1, "JSGeoLocationLib", " ENTRY kony.location.getcurrentposition");
        } else if (name == "watchPosition") {
            watch:
            if (objArr != null && objArr.length > 0 && objArr[0] != null && objArr[0] != LuaNil.nil) {
                final Object obj5 = objArr[0];
                Object obj6 = null;
                LuaTable luaTable3 = null;
                boolean z2 = false;
                if (objArr.length > 1 && objArr[1] != null && objArr[1] != LuaNil.nil) {
                    obj6 = objArr[1];
                }
                if (objArr.length > 2 && objArr[2] != null && objArr[2] != LuaNil.nil) {
                    luaTable3 = (LuaTable) objArr[2];
                }
                if (luaTable3 != null) {
                    Object table2 = luaTable3.getTable("requireBackgroundAccess");
                    if (table2 != LuaNil.nil) {
                        z2 = ((Boolean) table2).booleanValue();
                    }
                }
                // The id is allocated before the permission check so it can be returned to the
                // script even while the request is still pending.
                final long watchId = LocationService.nextWatchId();
                int i5 = 192;
                if (KonyMain.mSDKVersion >= 29 && z2) {
                    i5 = 4288;
                    if (KonyMain.targetSdkVersion >= 29 && !RuntimePermissions.getRequestedPermissions().contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        LocationService.getInstance();
                        LocationService.notifyError(obj6, LocationService.MANIFEST_PERMISSION_MISSING_CODE, LocationService.MANIFEST_PERMISSION_MISSING_MESSAGE);
                        break watch;
                    }
                }
                final Object obj7 = obj6;
                final LuaTable luaTable4 = luaTable3;
                int checkPermission = RuntimePermissions.checkPermission(i5);
                if (checkPermission == 50002) {
                    LocationService.getInstance().watchPosition(obj5, obj7, luaTable4, watchId);
                } else {
                    // Recorded before asking so that clearWatch can cancel the watch before the
                    // user answers.
                    pendingWatchIds.add(watchId);
                    RuntimePermissions.requestPermissions(i5, new PermissionRequest.Callback() {
                        @Override
                        public final void onRequestPermissionsResult(String[] strArr, int[] iArr) {
                            // Returns false when clearWatch has already dropped this id, and a
                            // later grant then starts nothing.
                            boolean pending = pendingWatchIds.remove(watchId);
                            int i9 = 50002;
                            int length = iArr.length;
                            String message = LocationService.PERMISSION_DENIED_MESSAGE;
                            byte errorCode = LocationService.PERMISSION_DENIED_CODE;
                            if (length > 0) {
                                for (int i10 = 0; i10 < length; i10++) {
                                    if (iArr[i10] == 50002) {
                                        continue;
                                    }
                                    i9 = 50001;
                                    String str3 = strArr[i10];
                                    if (str3.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                                        errorCode = LocationService.BACKGROUND_PERMISSION_DENIED_CODE;
                                    }
                                    if (iArr[i10] == 50004) {
                                        errorCode = LocationService.DONT_ASK_AGAIN_CODE;
                                        StringBuilder sb3 = new StringBuilder("WatchPosition : Permission Denied for ");
                                        sb3.append(str3);
                                        sb3.append(" with Don't Ask Again");
                                        message = sb3.toString();
                                    }
                                    break;
                                }
                                if (i9 == 50002) {
                                    if (pending)
                                        LocationService.getInstance().watchPosition(obj5, obj7, luaTable4, watchId);
                                    return;
                                }
                                LocationService.getInstance();
                                // A denial is reported even for a watch that clearWatch has
                                // already dropped.
                                LocationService.notifyError(obj7, errorCode, message);
                            }
                        }
                    });
                }
                // The id is returned as a Double, and only when it is positive. A manifest failure
                // breaks out before this point, so the result stays null.
                if (watchId > 0) {
                    result = new Object[]{new Double(watchId)};
                }
            }
            KonyApplication.getKonyLoggerInstance().log(1, "JSGeoLocationLib", " ENTRY kony.location.watchposition");
        } else if (name == "clearWatch") {
            if (objArr != null && objArr.length > 0 && objArr[0] != null && objArr[0] != LuaNil.nil) {
                // Script numbers arrive as Double and are truncated to long here.
                long longValue = ((Double) objArr[0]).longValue();
                // A pending watch is dropped before the watch is removed, so its permission
                // callback cannot start a watch that is already cleared.
                pendingWatchIds.remove(longValue);
                // For a watch the service holds, requirePermission is called with the base set 192
                // before the watch is cleared.
                if (LocationService.getInstance().hasWatch(longValue)) {
                    RuntimePermissions.requirePermission(192, "Permission Denied for GeoLocation");
                    LocationService.getInstance().clearWatch(longValue);
                }
            }
            KonyApplication.getKonyLoggerInstance().log(1, "JSGeoLocationLib", " ENTRY kony.location.clearwatch");
        } else if (name == "createGeofences") {
            // Geofencing needs the bundled Play Services location library; without it error 101 is
            // thrown.
            if (!PlayServicesLocation.isBundled()) {
                throw new LuaError(101, "Missing Library", "GooglePlayLocationServices are not bundled");
            }
            // Geofences use the base set 64. On SDK 29 and later they always add the background
            // flag, giving 4160 = 64 + 4096, whereas positions add it only on request.
            int i4 = 64;
            if (KonyMain.mSDKVersion >= 29) {
                i4 = 4160;
                if (KonyMain.targetSdkVersion >= 29 && !RuntimePermissions.getRequestedPermissions().contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    // Unlike positions, a missing manifest declaration throws error 2300
                    // synchronously instead of going through a callback.
                    throw new LuaError(2300, "PermissionError", "GeoLocation : Permission Denied : Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml");
                }
            }
            int checkPermission2 = RuntimePermissions.checkPermission(i4);
            if (checkPermission2 == 50002) {
                GeofenceManager.getInstance().createGeofences(objArr);
            } else {
                RuntimePermissions.requestPermissions(i4, new PermissionRequest.Callback() {
                    @Override
                    public final void onRequestPermissionsResult(String[] strArr, int[] iArr) {
                        // Keeps the code and permission name of the first result that is not
                        // granted. An empty array leaves i5 at 50002, so the geofences are still
                        // created.
                        String str3 = "";
                        int i5 = 50002;
                        int length = iArr.length;
                        for (int i6 = 0; i6 < length; i6++) {
                            if (iArr[i6] != 50002) {
                                i5 = iArr[i6];
                                str3 = strArr[i6];
                                break;
                            }
                        }
                        if (i5 == 50002) {
                            // Creation is posted to KonyMain's handler, so it runs there rather
                            // than inside the permission callback, using the original argument
                            // array.
                            KonyMain.getHandler().post(new Runnable() {
                                @Override
                                public final void run() {
                                    GeofenceManager.getInstance().createGeofences(objArr);
                                }
                            });
                            return;
                        }
                        // A plain denial uses 2300, and don't-ask-again passes 50004 through with
                        // the permission named. For example, background location at 50004 gives
                        // code "50004" and the message "GeoLocation : Permission Denied for
                        // android.permission.ACCESS_BACKGROUND_LOCATION with Don't Ask Again".
                        int i7 = 2300;
                        if (i5 == 50004) {
                            i7 = 50004;
                            StringBuilder sb = new StringBuilder();
                            sb.append(str3);
                            sb.append(" with Don't Ask Again");
                            str3 = sb.toString();
                        }
                        // The error goes out as a geofence event with no geofence, zero
                        // coordinates, type "ERROR" and the code as a decimal string.
                        GeofenceManager.getInstance().notifyGeofenceEvent(null, 0.0d, 0.0d, "ERROR", new StringBuilder().append(i7).toString(), "GeoLocation : Permission Denied for ".concat(String.valueOf(str3)));
                    }
                });
            }
            KonyApplication.getKonyLoggerInstance().log(1, "JSGeoLocationLib", " ENTRY kony.location.creategeofences");
        } else if (name == "clearAllGeofences") {
            if (!PlayServicesLocation.isBundled()) {
                throw new LuaError(101, "Missing Library", "GooglePlayLocationServices are not bundled");
            }
            // Requires the same bundled library check as createGeofences; the null argument is
            // passed straight to the manager.
            GeofenceManager.getInstance().clearAllGeofences(null);
            KonyApplication.getKonyLoggerInstance().log(1, "JSGeoLocationLib", " ENTRY kony.location.clearallgeofences");
        } else if (name == "setGeofencesCallback") {
            // Forwards the whole argument array without checking it.
            GeofenceManager.getInstance().setGeofencesCallback(objArr);
            KonyApplication.getKonyLoggerInstance().log(1, "JSGeoLocationLib", " ENTRY kony.location.setgeofencescallback");
        }
        return result;
    }
}
