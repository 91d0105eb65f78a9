package app.animation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Maps script permission request codes to Android permissions and reports status codes: 50000
 * never asked, 50001 denied, 50002 granted, 50004 permanently denied.
 */
public final class RuntimePermissions {

	// One to one mapping, as the java permission flags are uniquely distributed
	// in the same order as the permission names below
	private static final int[] permissionFlags = {
			0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080,
			0x0100, 0x0200, 0x0400, 0x0800, 0x1000, 0x2000
	};

	/**
	 * Must keep the same length and order as permissionFlags; the static block pairs them by
	 * index.
	 */
	private static final String[] permissionNames = {
			android.Manifest.permission.READ_CALENDAR,
			android.Manifest.permission.WRITE_CALENDAR,
			android.Manifest.permission.CAMERA,
			android.Manifest.permission.READ_CONTACTS,
			android.Manifest.permission.WRITE_CONTACTS,
			android.Manifest.permission.GET_ACCOUNTS,
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION,
			android.Manifest.permission.RECORD_AUDIO,
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
			android.Manifest.permission.READ_MEDIA_AUDIO
	};
	private static String TAG = "RuntimePermissions";

	/**
	 * Callbacks are keyed by the Android request code. The key is the smallest code not already
	 * pending, so a new request never replaces a pending entry.
	 */
	private static Hashtable<Integer, PermissionCallback> pendingCallbacks = new Hashtable<Integer, PermissionCallback>();

	private static HashMap<Integer, String[]> cachedPermissionsByRequest;

	private static ArrayList<String> manifestPermissions = null;

	/**
	 * Runs during class initialisation, so the app context must already exist when the class is
	 * first used.
	 */
	private static ArrayList<String> permissionsInManifest = loadManifestPermissions();

	private static HashMap<Integer, String> flagToPermission;

	static {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		for (int i=0, length = permissionFlags.length; i < length; i++) {
			map.put(permissionFlags[i], permissionNames[i]);
		}
		flagToPermission = map;
	}

	private static synchronized int registerCallback(PermissionCallback callback) {
		int index = 0;
		while (pendingCallbacks.containsKey(index)) {
			index++;
		}
		pendingCallbacks.put(index, callback);
		return index;
	}

	/**
	 * Special callback object to hook onto a thread wait/wakeup,
	 * while waiting for permissions.
	 */
	private final static class PermissionWaiter implements PermissionCallback {

		/**
		 * Integer.MIN_VALUE means no result yet; waiting loops spin until it changes, which also
		 * absorbs spurious wakeups.
		 */
		int result;

		PermissionWaiter() {
			result = Integer.MIN_VALUE;
		}

		@Override
		public synchronized void onPermissionsResult(int result) {
			this.result = result;
			this.notify();
		}
	}

	/**
	 * Receives the combined status of a permission request.
	 */
	public interface PermissionCallback {
		void onPermissionsResult(int result);
	}

	/**
	 * Parse the permissions in the manifest.
	 *
	 * @return List of permissions in manifest.
	 */
	public static synchronized ArrayList<String> loadManifestPermissions() {
		// Only permissions listed in permissionNames are kept, so other manifest entries never
		// reach getPermissionsForRequest. After NameNotFoundException the list stays null and the
		// next call tries again.
		if (manifestPermissions == null) {
			try {
				List<String> pkgPermList = Arrays.asList(
						KonyMain.getAppContext().getPackageManager()
								.getPackageInfo(
										KonyMain.getAppContext().getPackageName(),
										PackageManager.GET_PERMISSIONS
								)
								.requestedPermissions
				);
				manifestPermissions = new ArrayList<String>();
				for (String permission : permissionNames) {
					if (pkgPermList.contains(permission)) {
						manifestPermissions.add(permission);
					}
				}
			} catch (PackageManager.NameNotFoundException nnfe) {
				KonyApplication.getKonyLoggerInstance().log(2, TAG, nnfe.toString());
			}
		}
		return manifestPermissions;
	}

	/**
	 * Use permissions flag to get application permissions to request
	 *
	 * @param flag Permissions flag
	 * @return String[] permissions to request
	 */
	private static String[] getPermissionsForRequest(int flag) {
		// Lazily created and not synchronized; results are cached per flag, including null for no
		// matching permissions.
		if (cachedPermissionsByRequest == null) {
			cachedPermissionsByRequest = new HashMap<Integer, String[]>();
		}
		String[] applicationPermissions = cachedPermissionsByRequest.get(flag);
		if (applicationPermissions == null) {
			ArrayList <String> currentMatch = new ArrayList<String>(3);

			switch (flag)
			{
				case 1003: //If camera permission, return only camera permission
					if (permissionsInManifest.contains(android.Manifest.permission.CAMERA)){
						currentMatch.add(android.Manifest.permission.CAMERA);
					}
					break;
				case 1005: //If contacts permission, return only Contacts permission
					if (permissionsInManifest.contains(android.Manifest.permission.READ_CONTACTS)){
						currentMatch.add(android.Manifest.permission.READ_CONTACTS);
					}
					if (permissionsInManifest.contains(android.Manifest.permission.WRITE_CONTACTS)){
						currentMatch.add(android.Manifest.permission.WRITE_CONTACTS);
					}
					if (permissionsInManifest.contains(android.Manifest.permission.GET_ACCOUNTS)){
						currentMatch.add(android.Manifest.permission.GET_ACCOUNTS);
					}
					break;
				case 1007: //If calendar permission, return only Calendar permission
					if (permissionsInManifest.contains(android.Manifest.permission.READ_CALENDAR)){
						currentMatch.add(android.Manifest.permission.READ_CALENDAR);
					}
					if (permissionsInManifest.contains(android.Manifest.permission.WRITE_CALENDAR)){
						currentMatch.add(android.Manifest.permission.WRITE_CALENDAR);
					}
					break;
				case 1009: //If Storage permission, return only Storage permission (Same as External Storage)
					if (permissionsInManifest.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)){
						currentMatch.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
					}
					if (permissionsInManifest.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						currentMatch.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
					break;
				// Falls through on purpose, so 1021 asks for background, coarse and fine location
				// together.
				case 1021: // Background location also requests the location permissions below
					if (permissionsInManifest.contains(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
						currentMatch.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
					}
				case 1001: //If Location permission, return Course and Fine Location permission also.
					if (permissionsInManifest.contains(android.Manifest.permission.ACCESS_COARSE_LOCATION)){
						currentMatch.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
					}
					if (permissionsInManifest.contains(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
						currentMatch.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
					}
					break;
				case 1011: // No permissions are requested for this code
					break;
				default:
					// Collect every manifest permission whose flag bit is set in the request
					for (int i=0, length = permissionFlags.length; i < length; i++) {
						if ((flag & permissionFlags[i]) == permissionFlags[i] && permissionsInManifest.contains(permissionNames[i])) {
							currentMatch.add(flagToPermission.get(permissionFlags[i]));
						}
					}
					break;
			}
			// An empty match leaves null, which callers treat as denied (50001).
			if (!currentMatch.isEmpty()) {
				applicationPermissions = new String[currentMatch.size()];
				currentMatch.toArray(applicationPermissions);
			}
			cachedPermissionsByRequest.put(flag, applicationPermissions);
		}
		return applicationPermissions;
	}

	/**
	 * This function will be used to ensure that the app or the feature is allowed to do a desired action.
	 * Use before doing an action that requires permission
	 *
	 * @param request ApplicationPermissions flag
	 * @param message Message needed to be shown if permission is not allowed
	 * @return applicationpermission status
	 * @throws LuaError throws error if permission is denied
	 */
	public static int ensurePermission(int request, String message) {
		int result = checkPermission(request);
		if (result == 50001) {
			result = requestPermissionBlocking(request);
			if(result == 50001) {
				throw new LuaError(2300, "PermissionError", message);
			}
		}
		return result;
	}

	/**
	 * Use to check if the application has a certain permission.
	 * Notice that even if the application has the appropriate permissions in the Manifest, but does not have user permission, the app would not be able to use the feature, for this we need to use ensurePermission(request)
	 *
	 * @param request ApplicationPermissions flag
	 * @return applicationpermission status
	 */
	public static int checkPermission(int request) {
		if (request == -1){
			return 50000; //never ask permission
		}
		String[] permissions = getPermissionsForRequest(request);
		Context appContext = KonyMain.getAppContext();
		// A request with no matching manifest permissions reports denied rather than granted.
		if (permissions == null || appContext == null){
			return 50001;
		}
		int result = 50002;
		if (permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_DENIED) {
					return 50001;
				}
			}
		}
		return result;
	}

	/**
	 * Requests the permissions and blocks the calling thread until the result arrives.
	 *
	 * @param request Permissions status accepted during runtime
	 * @return 50002 if granted, 50001 if denied, 50000 for request -1.
	 */
	private static int requestPermissionBlocking(int request) {
		if (request == -1){
			return 50000; //never ask permission
		}
		String[] permissions = getPermissionsForRequest(request);
		KonyMain ktx = KonyMain.getActContext();
		if (permissions == null || ktx == null){
			return 50001;
		}
		// Blocks the calling thread until onRequestPermissionsResult notifies the waiter, so it
		// must not run on the thread that delivers that result, or it waits forever.
		PermissionWaiter waiter = new PermissionWaiter();
		int index = registerCallback(waiter);
		ActivityCompat.requestPermissions(ktx, permissions, index);
		synchronized(waiter) {
			while(waiter.result == Integer.MIN_VALUE) {
				try {
					KonyApplication.getKonyLoggerInstance().log(0, TAG ,"Waiting for permission");
					// Interrupts are swallowed and the wait resumes.
					waiter.wait();
				} catch (InterruptedException ie) {}
			}
		}
		return waiter.result;
	}

	/**
	 * Used to ask for application permissions during runtime
	 *
	 * @param request Permissions status accepted during runtime (System permission request codes)
	 * @param callback callback to bridge the permissions status between java and Lua
	 */
	public static void requestPermissions(int request, final PermissionCallback callback) {
		// -1: no permission dialog is shown
		if (request == -1){
			// The -1 and failure paths deliver the callback through KonyMain.getJSTaskQueue().b rather than
			// calling it directly.
			KonyMain.getJSTaskQueue().post(
					new Runnable() {
						@Override
						public void run() {
							callback.onPermissionsResult(50000);
						}
					}
			);
			return;
		}
		String[] permissions = getPermissionsForRequest(request);
		KonyMain ktx = KonyMain.getActContext();
		if (permissions == null || ktx == null) {
			// Report denial if nothing can be requested
			KonyMain.getJSTaskQueue().post(
					new Runnable() {
						@Override
						public void run() {
							callback.onPermissionsResult(50001);
						}
					}
			);
			return;
		}
		int index = registerCallback(callback);
		ActivityCompat.requestPermissions(ktx, permissions, index);
	}

	/**
	 * If there are multiple permissions, return the result
	 * denied if any one of them is denied.
	 *
	 * @param grantResults result from permissionsrequest
	 *
	 * @return application permission status
	 */
	static private int combineResults(int[] grantResults) {
		// An empty result array, as when a request is cancelled, counts as denied.
		if (grantResults.length == 0) {
			// No permission requested
			return 50001;
		}
		int result = 50002;
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				result = 50001;
				break;
			}
		}
		return result;
	}

	private static boolean isPermanentlyDenied(String permission) {
		boolean permanentlyDenied = false;
		KonyMain activity = KonyMain.getActContext();
		// Taken as permanent when the activity would no longer show a rationale; this is only
		// consulted after a denial.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& activity != null
				&& !activity.shouldShowRequestPermissionRationale(permission)) {
			permanentlyDenied = true;
		}
		return permanentlyDenied;
	}

	/**
	 * Delivers the result to the callback registered for the request code.
	 *
	 * @param requestCode      gets result code from system
	 * @param permissions      permissions list that have been requested
	 * @param grantResults     contains the granted or not granted result for each permissions (Result selected by user)
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Removing the entry frees its request code; an unknown code is ignored.
		final PermissionCallback callback = pendingCallbacks.remove(requestCode);
		if (callback instanceof RuntimePermissions2.PermissionCallback) {
			// Support for RuntimePermissions2 style
			// callbacks, that send back all required
			// results together.
			RuntimePermissions2.PermissionCallback caller =
					(RuntimePermissions2.PermissionCallback)callback;
			// Repeating callbacks get one status per permission, with 50004 for permanent denials.
			if (caller.repeating) {
				int[] results = new int[grantResults.length];
				for (int i=0, length = grantResults.length; i < length; i++) {
					results[i] = (grantResults[i] == PackageManager.PERMISSION_DENIED) ?
							50001 :
							50002;
					if (results[i] == 50001
							&& isPermanentlyDenied(permissions[i])) {
						results[i] = 50004;
					}
				}
				caller.sendResults(permissions, results);
				return;
			} else if (caller.neverAskAgain){
				// Any denial gives 50001; a permanent one gives 50004 and stops the scan.
				int result = (grantResults.length == 0) ? 50001 :
						50002;
				for (int i=0; i < grantResults.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						result = 50001;
						if (isPermanentlyDenied(permissions[i])) {
							result = 50004;
							break;
						}
					}
				}
				caller.onPermissionsResult(result);
				return;
			}
		} 
		// Non-repeating, non-neverAskAgain callbacks of RuntimePermissions2 also end up here with
		// the combined result.
		if (callback != null) {
			callback.onPermissionsResult(combineResults(grantResults));
		}
	}
	
	/**
	 * Tells whether the request code is one of the runtime permission requests.
	 *
	 * @param request application permission Request
	 * @return result status
	 */
	public static boolean isRuntimePermissionRequest(int request) {
		// Accepts exactly the special codes handled by the switch in getPermissionsForRequest.
		switch(request) {
		case 1003:
		case 1007:
		case 1005:
		case 1001:
		case 1021:
		case 1011:
		case 1009:
			return true;
		}
		return false;
	}

	/**
	 * Use to check if a certain permission is granted.
	 *
	 * @param permission String android permission
	 * @return int The status of the permission: 50002 if granted, 50001 otherwise.
	 *
	 */
	public static int checkSinglePermission(String permission) {
		Context context = KonyMain.getAppContext();
		return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED ? 50001 : 50002;
	}

	/**
	 * Use to ensure a particular permission.
	 *
	 * @param permission String android permission
	 * @param callback callback to bridge the permissions status between java and Lua
	 *
	 */
	public static void requestPermission(String permission, final PermissionCallback callback) {
		KonyMain activity = KonyMain.getActContext();
		if (activity == null) {
			KonyMain.getJSTaskQueue().post(
					new Runnable() {
						@Override
						public void run() {
							callback.onPermissionsResult(50001);
						}
					}
			);
			return;
		}

		String[] permissions = {permission};
		int index = registerCallback(callback);
		ActivityCompat.requestPermissions(activity, permissions, index);
	}

	/**
	 * Only to be used with RuntimePermissions2 class.
	 * Requests the given permissions; the callback receives a status per permission.
	 *
	 * @param permissions String array that have requested permission
	 * @param callback callback to bridge the permissions status between java and Lua
	 *
	 */
	public static void requestPermissionsWithRequest(final String[] permissions, final RuntimePermissions2.PermissionCallback callback) {
		KonyMain activity = KonyMain.getActContext();
		if (activity == null) {
			KonyMain.getJSTaskQueue().post(
					new Runnable() {
						@Override
						public void run() {
							// Without an activity, every permission is reported as 50001.
							int[] grantResults = new int[permissions.length];
							Arrays.fill(grantResults, 50001);
							if (callback instanceof RuntimePermissions2.PermissionCallback) {
								callback.sendResults(permissions, grantResults);
							}
						}
					}
			);
			return;
		}

		int index = registerCallback(callback);
		ActivityCompat.requestPermissions(activity, permissions, index);
	}

	/**
	 * Use to know whether the app is exempt from permissions being auto revoked when it is not used for an extended period of time.
	 *
	 * @return boolean the exemption state on Android 11 and above, true on older versions
	 *
	 */
	public static boolean isAutoRevokeExempt() {
		boolean autoRevokeExempt = true;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			PackageManager manager = KonyMain.getAppContext().getPackageManager();
			autoRevokeExempt = manager.isAutoRevokeWhitelisted();
		}
		return autoRevokeExempt;
	}

	/**
	 * Use to call notification permission before using push Notification.
	 *
	 */
	public static void requestNotificationPermission() {
		int checkResult = checkSinglePermission(android.Manifest.permission.POST_NOTIFICATIONS);
		if (checkResult != 50002) {
			requestPermission(
					android.Manifest.permission.POST_NOTIFICATIONS,
					new RuntimePermissions.PermissionCallback() {
						@Override
						public void onPermissionsResult(int result) {
							if (result != 50002) {
								KonyApplication.getKonyLoggerInstance().log(0, TAG , "Insufficient permissions for Notification");
							}
						}
					}
			);
		}
	}

	/**
	 * Variant of ensurePermission that requests through the callback-based API
	 * and waits for the results synchronously.
	 *
	 * @param request ApplicationPermissions flag
	 * @param message Message needed to be shown if permission is not allowed
	 * @return applicationpermission status
	 * @throws LuaError throws error if permission is denied
	 */
	public static int ensurePermissionWithPrompt(int request, String message) {
		int result = checkPermission(request);
		if (result == 50001) {
			result = requestPermissionViaCallback(request);
			if (result == 50001) {
				throw new LuaError(2300, "PermissionError", message);
			}
		}
		return result;
	}

	/**
	 * Request permission via the callback-based API and synchronously wait for the result.
	 *
	 * @param request ApplicationPermissions flag
	 * @return application permission status
	 */
	private static int requestPermissionViaCallback(int request) {
		final PermissionWaiter waiter = new PermissionWaiter();
		final RuntimePermissions2.PermissionCallback permissionCallback =
				new RuntimePermissions2.PersistentPermissionCallback() {
					@Override
					public void sendResults(String[] permissions, int[] grantResults) {
						// An empty result array never wakes the waiter, so the caller blocks until
						// a later non-empty result.
						int length = grantResults.length;
						if (length > 0) {
							int result = 50002;
							for (int i = 0; i < length; i++) {
								if (grantResults[i] != 50002) {
									result = 50001;
									break;
								}
							}
							waiter.onPermissionsResult(result);
						}
					}
				};
		// A -1 request or a failed request reports through onPermissionsResult, not sendResults,
		// so those results reach this callback only if that method wakes the waiter.
		requestPermissions(request, permissionCallback);
		synchronized(waiter) {
			while(waiter.result == Integer.MIN_VALUE) {
				try {
					KonyApplication.getKonyLoggerInstance().log(
							0,
							TAG,
							"Waiting for permission"
					);
					waiter.wait();
				} catch (InterruptedException ie) {
					// ignore
				}
			}
		}
		return waiter.result;
	}
}
