/*
 * Bridges script calls for location and geofencing onto a location manager and a geofence manager,
 * choosing the branch by the interned method name in execute. Every location request first passes
 * through requestLocationPermission. It checks the runtime permission flags and then either calls
 * back at once or asks the user through requestPermissionsAndHandle, and the caller learns the
 * outcome only through a LocationCallback. watchPosition hands out its watch id before permission
 * is settled and keeps that id in the shared pendingWatchIds set, so clearWatch and the permission
 * callbacks agree on whether the watch may still start. Geofence creation runs on the main handler
 * once permission, including background location, is granted.
 */
package com.solvavo.js.api;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.GeofenceManager;
import com.solvavo.api.location.LocationManagerBase;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import app.animation.RuntimePermissions2;
import app.animation.PreferenceStore;
import app.animation.RuntimePermissions;

public final class GeoLocationLib extends JSLibrary {
	// Watch ids whose permission request has not yet been answered.
	private static final Set<Long> pendingWatchIds = Collections.synchronizedSet(new HashSet<Long>());

	@Override
	public Object[] execute(String methodName,
			Object[] args) {
		Object[] retArgs = null;
		// Interning lets every branch below compare names with ==; without it, a name with equal
		// text but a different string object would match no branch and fall through to a null
		// return.
		methodName = methodName.intern();
		KonyApplication.getKonyLoggerInstance().log(1, "JSGeoLocationLib", " ENTRY voltmx.location" + methodName);
		if( methodName == "getCurrentPosition" ) {
			// Without a usable success callback the call does nothing and returns null.
			if( args != null && args.length > 0 && args[0] != null && args[0] != LuaNil.nil) {
				Object positionSuccessCallback = args[0];
				Object positionFailureCallback = null;
				LuaTable geoCatPoData = null;
				boolean backGroundAccess = false;
				boolean coarseLocation = false;
				// An argument equal to LuaNil.nil is treated like a missing one, so the failure
				// callback and the option table stay null.
				if( args.length > 1 && args[1] != null && args[1] != LuaNil.nil)
					positionFailureCallback = args[1];
				if( args.length > 2 && args[2] != null && args[2] != LuaNil.nil)
					geoCatPoData = (LuaTable)args[2];
				if (geoCatPoData != null){
					// The two options start as false and are read only when an option table is
					// given; they decide which permission flags requestLocationPermission asks
					// for.
					backGroundAccess = (boolean)CommonUtil.convertWithFallback(geoCatPoData.getTable("requireBackgroundAccess"), 0, false);
					coarseLocation = (boolean)CommonUtil.convertWithFallback(geoCatPoData.getTable("requireCoarseLocation"), 0, false);
				}
				// These copies are effectively final, so the anonymous callback can capture them;
				// the originals are reassigned above and cannot be captured.
				Object finalPositionFailureCallback = positionFailureCallback;
				LuaTable finalGeoCatPoData = geoCatPoData;
				// The position is requested only after permission is held. A denial goes to the
				// failure callback with the code and message from the permission step, and that
				// callback may be null here.
				requestLocationPermission(backGroundAccess, coarseLocation, new LocationCallback() {
					@Override
					public void onSuccess() {
						LocationManagerBase.getInstance().requestSingleLocation(positionSuccessCallback,finalPositionFailureCallback,finalGeoCatPoData);
					}

					@Override
					public void onError(int id, String message) {
						LocationManagerBase.notifyError(finalPositionFailureCallback,id,message);
					}
				});
					
			}
		}
		else if( methodName == "watchPosition" ) {

			if( args != null && args.length > 0 && args[0] != null && args[0] != LuaNil.nil ) {
				Object positionSuccessCallback = args[0];
				Object positionFailureCallback = null;
				LuaTable geoCatPoData = null;
				boolean backGroundAccess = false;
				boolean coarseLocation = false;
				if( args.length > 1 && args[1] != null && args[1] != LuaNil.nil)
					positionFailureCallback = args[1];
				if( args.length > 2 && args[2] != null && args[2] != LuaNil.nil)
					geoCatPoData = (LuaTable)args[2];
				if (geoCatPoData != null){
					backGroundAccess = (boolean)CommonUtil.convertWithFallback(geoCatPoData.getTable("requireBackgroundAccess"), 0, false);
					coarseLocation = (boolean)CommonUtil.convertWithFallback(geoCatPoData.getTable("requireCoarseLocation"), 0, false);
				}
				// The id is taken before permission is asked, so it can be returned to the script
				// at once while the user has not answered yet.
				long watchId = LocationManagerBase.nextWatchId();
				Object finalPositionFailureCallback = positionFailureCallback;
				LuaTable finalGeoCatPoData = geoCatPoData;
				// The id is added before the request because onSuccess can run during
				// requestLocationPermission itself when permission is already held, and onSuccess
				// removes the id first.
				pendingWatchIds.add(watchId);
				requestLocationPermission(backGroundAccess, coarseLocation, new LocationCallback() {
				@Override
				public void onSuccess() {
					// remove returns false when clearWatch has already dropped the id, so a watch
					// cleared while the prompt was open never starts.
					if (pendingWatchIds.remove(watchId))
						LocationManagerBase.getInstance().startWatch(positionSuccessCallback, finalPositionFailureCallback,finalGeoCatPoData,watchId);
				}

				@Override
				public void onError(int id, String message) {
				// A denial also drops the pending id, so a later clearWatch finds nothing to stop.
				pendingWatchIds.remove(watchId);
				LocationManagerBase.notifyError(finalPositionFailureCallback,id,message);
				}
				
			});
			// The id goes back to the script as a Double; a non-positive id returns nothing,
			// although the permission request has still been made.
			if( watchId > 0 )
				retArgs = new Object[]{Double.valueOf(watchId)};
			}
		} else if(methodName == "clearWatch" ){
			if( args != null && args.length > 0 && args[0] != null && args[0] != LuaNil.nil ){
				// The argument must be the Double returned by watchPosition, since it is cast
				// directly.
				long watchId = (((Double)args[0]).longValue());
				// A pending watch is dropped before the watch is removed, so its permission
				// callback cannot start a watch that is already cleared.
				pendingWatchIds.remove(watchId);
				if( LocationManagerBase.getInstance().isWatching(watchId) ){
					// 192 is 64 | 128, the fine and coarse flags listed in
					// requestLocationPermission; the permission is ensured only when a watch is
					// actually running.
					RuntimePermissions.ensurePermission(192, "Permission Denied for GeoLocation");
					LocationManagerBase.getInstance().stopWatch(watchId);
				}
			}
		} else if(methodName == "createGeofences") {
			// A final copy of args for capture by the callback and the posted lambda.
			Object[] finalArgs = args;
			// Geofences always require background access and never the coarse-only option, so fine
			// location is requested, together with coarse from S onward.
			requestLocationPermission(true, false, new LocationCallback() {
				@Override
				public void onSuccess() {
					// The geofence work is posted to the main handler, so it runs after this
					// callback returns and does not block the caller.
					KonyMain.getMainHandler().post(() -> {
						GeofenceManager geofenceManager = GeofenceManager.getInstance();
						KonyApplication.getKonyLoggerInstance().log(0, "GeofenceManager", "clearAndCreateGeofences");
						if (finalArgs != null && finalArgs.length > 0 && finalArgs[0] instanceof LuaTable) {
							Hashtable requestIds = null;
							// Request ids stored by earlier geofence creation decide whether the
							// new set replaces existing geofences or is simply added.
							Object storedRequestIds = new PreferenceStore(KonyMain.getAppContext()).getObject("geoFenceRequestIds");
							if (storedRequestIds instanceof Hashtable) {
								requestIds = (Hashtable) storedRequestIds;
							}
							// existing geofences are cleared before the new ones are created
							if (requestIds != null && requestIds.size() > 0) {
								geofenceManager.replaceGeofences(finalArgs);
								return;
							}
							geofenceManager.addGeofences(finalArgs);
						}
					});

				}

				@Override
				public void onError(int id, String message) {
					// requestLocationPermission calls onError directly when the manifest lacks
					// background location, so this LuaError is thrown synchronously out of
					// execute. Other denials become an ERROR geofence event with zero coordinates.
					if(id == LocationManagerBase.BACKGROUND_NOT_IN_MANIFEST_CODE){
						throw new LuaError(2300, "PermissionError",
								"GeoLocation : Permission Denied : Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml");
					}else{
						GeofenceManager.getInstance().sendGeofenceEvent(null, 0.0, 0.0, "ERROR",
								String.valueOf(id),
								"GeoLocation : Permission Denied for " + message
						);
					}
				}
			});

		} else if(methodName == "clearAllGeofences") {
			// Unlike createGeofences, this makes no permission request before calling
			// replaceGeofences.
			GeofenceManager.getInstance().replaceGeofences(null);
		} else if(methodName == "setGeofencesCallback") {
			GeofenceManager.getInstance().handleTransitionEvent(args);
		}else if(methodName == "checkLocationSettings"){
			// Both callbacks must be Function objects; if either is missing, error 101 is raised
			// before the settings check starts.
			if( args != null && args.length > 0 && args[0] != null && args[0] != LuaNil.nil ) {
				// The first argument must be a LuaTable holding onSuccess, onFailure and any
				// further settings, which are passed along whole.
				LuaTable params = (LuaTable) args[0];
				Object onSuccess = params.getTable("onSuccess");
				if (onSuccess == null || onSuccess == LuaNil.nil
						|| !(onSuccess instanceof Function)) {
					throw new LuaError(101, "Error",
							"onSuccess callback is null or invalid callback object passed,Expected:Type Function");
				}
				Object onFailure = params.getTable("onFailure");
				if (onFailure == null || onFailure == LuaNil.nil
						|| !(onFailure instanceof Function)) {
					throw new LuaError(101, "Error",
							"onFailure callback is null or invalid callback object passed,Expected:Type Function");
				}
				LocationManagerBase.getInstance().checkLocationSettings(onSuccess, onFailure, params);
			}

		}
		KonyApplication.getKonyLoggerInstance().log(1, "JSGeoLocationLib", " EXIT voltmx.location"+methodName);
		return retArgs;
	}

	@Override
	public String getNameSpace() {
		return "voltmx.location";
	}

	/**
	 * Builds two flag sets. permission is what the prompt asks for, and checkFlag is what must
	 * already be held to skip the prompt. Example: on an S device with target R, and no
	 * coarse-only option, permission is 64 | 128 = 192. With background access, background is
	 * added only to checkFlag (192 | 0x1000 = 0x10C0), so the prompt asks for 192 and
	 * requestPermissionsAndHandle asks for 0x1000 afterwards.
	 */
	private void requestLocationPermission(boolean backgroundAccess,boolean coarseLocation, LocationCallback locationCallback) {
		// permission flags: 64 fine location, 128 coarse location, 0x1000 background location
		int permission = 64;
		boolean fineLocation = false;
		// The coarse-only option replaces the fine flag and leaves fineLocation false, so a fine
		// denial is never skipped later.
		if(coarseLocation){
			permission = 128;
		}else if(KonyMain.mSDKVersion >= Build.VERSION_CODES.S){
			fineLocation = true;
			permission |= 128;
		}
		int checkFlag = permission;
		if(KonyMain.mSDKVersion >= Build.VERSION_CODES.Q && backgroundAccess) {
			// When the target is Q or later, background location must be declared in the manifest;
			// otherwise the callback gets the manifest error and nothing is requested.
			if(KonyMain.targetSdkVersion >= Build.VERSION_CODES.Q && !RuntimePermissions.loadManifestPermissions().contains("android.permission.ACCESS_BACKGROUND_LOCATION")){
				locationCallback.onError(LocationManagerBase.BACKGROUND_NOT_IN_MANIFEST_CODE, LocationManagerBase.BACKGROUND_NOT_IN_MANIFEST_MESSAGE);
				return;
			}
			// Background joins the same prompt as foreground only when the device or the target is
			// exactly Q; from R onward it is left to the separate request.
			if(KonyMain.targetSdkVersion == Build.VERSION_CODES.Q || KonyMain.mSDKVersion==Build.VERSION_CODES.Q) {
				permission |= 0x1000;
			}
			// Once background is required it is always part of the pre-check, so a missing
			// background grant leads to the prompt even when foreground is held.
			checkFlag |= 0x1000;
		}
		int grantFlag = RuntimePermissions.checkPermission(checkFlag);
		// 50002 means all requested permissions are granted
		if (grantFlag == 50002) {
			locationCallback.onSuccess();
		} else {
			// Anything short of a full grant, including a partial one, sends the whole permission
			// set to the prompt.
			requestPermissionsAndHandle(backgroundAccess,fineLocation,locationCallback,permission);
		}
	}

	/**
	 * Asks for the flags in permission and reduces the per-permission results to a single
	 * onSuccess or onError on the given callback, adding a second, background-only request when
	 * needed.
	 */
	private void requestPermissionsAndHandle(Boolean backgroundAccess,boolean fineLocation, LocationCallback locationCallback, int permission) {
		RuntimePermissions.requestPermissions(permission, new RuntimePermissions2.PersistentPermissionCallback() {
			@Override
			public void sendResults(String[] permissions, int[] grantResults) {
				int count = grantResults.length;
				// An empty result array triggers neither callback, so the caller is never told the
				// outcome.
				if (count > 0) {
					int permission = 50002;
					String message = LocationManagerBase.PERMISSION_DENIED_MESSAGE;
					int id = LocationManagerBase.PERMISSION_DENIED_CODE;
					// Stops at the first result that is neither granted nor an accepted fine
					// denial, and that permission sets the error. Example: fine denied and coarse
					// granted with fineLocation true skips fine, keeps 50002 and ends in success.
					for (int i = 0; i < count; i++) {
						if (grantResults[i] != 50002) {
							String permissionName = permissions[i];
							// when fine and coarse location are requested together, coarse location is enough
							if (permissionName.equals("android.permission.ACCESS_FINE_LOCATION") && fineLocation) {
								continue;
							}
							permission = 50001;
							if (permissionName.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
								id = LocationManagerBase.BACKGROUND_PERMISSION_DENIED_CODE;
							}
							// Checked after the background test, so a don't-ask-again result on
							// background reports the don't-ask-again code instead of the
							// background code.
							if (grantResults[i] == 50004) {
								id = LocationManagerBase.DONT_ASK_AGAIN_CODE;
								message = "Permission Denied for " + permissionName + " with Don't Ask Again";
							}
							break;
						}
					}
					if (permission == 50002) {
						// Background is asked for only after foreground is granted, and only when
						// both the device and the target are R or later; otherwise foreground
						// alone counts as success.
						if (backgroundAccess && KonyMain.mSDKVersion >= Build.VERSION_CODES.R && KonyMain.targetSdkVersion >= Build.VERSION_CODES.R) {
							// background location is requested on its own after the other permissions
							RuntimePermissions.requestPermissions(0x1000, new RuntimePermissions2.PermissionCallback() {
								@Override
								public void onPermissionsResult(int backgroundResult) {
									if(backgroundResult == 50002){
										locationCallback.onSuccess();
									}else if(backgroundResult == 50004){
										locationCallback.onError(LocationManagerBase.DONT_ASK_AGAIN_CODE,"Permission Denied for ACCESS_BACKGROUND_LOCATION with Don't Ask Again");
									} else {
										locationCallback.onError(LocationManagerBase.BACKGROUND_PERMISSION_DENIED_CODE,LocationManagerBase.BACKGROUND_PERMISSION_DENIED_MESSAGE);
									}
								}

								@Override
								public void sendResults(String[] permissions, int[] grantResults) {
									super.sendResults(permissions, grantResults);
								}
							});
						} else {
							locationCallback.onSuccess();
						}
					} else {
						locationCallback.onError(id,message);
					}
				}
			}
		});
	}

	/**
	 * Receives the outcome of the permission flow: onSuccess when every needed permission is held,
	 * or onError with a code and a message from LocationManagerBase or built from the denied
	 * permission.
	 */
	interface LocationCallback{
		void onSuccess();
		void onError(int id, String message);
	}
}
