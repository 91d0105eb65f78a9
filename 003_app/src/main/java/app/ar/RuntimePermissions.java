/*
 * Maps integer permission flags to Android manifest permission names, then checks and requests
 * them at runtime through ActivityCompat. getPermissionsFor turns a flag into the permissions that
 * are both listed here and declared in the app manifest. A flag is either a group code such as
 * 1003 or a bitmask over permissionFlags, and the answer is cached per flag. Each request
 * registers its listener in pendingCallbacks under a fresh request code.
 * onRequestPermissionsResult must later be called with that code; it removes the listener and
 * gives it a result code. requirePermission and requestPermissionBlocking make the same round trip
 * synchronously by parking the calling thread on a PermissionWaiter until the result arrives.
 */
package app.ar;

import android.content.Context;
import android.content.pm.PackageInfo;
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
 * Utility class for making Android runtime permission requests
 */

public final class RuntimePermissions {
    private static final String TAG = "RuntimePermissions";

    // Flag meaning no permission is required
    private static final int K_NONE = -1;

    // Result codes delivered to listeners
    private static final int PERMISSION_UNKNOWN = Integer.MIN_VALUE;
    /**
     * These result codes sit in the 50000 range, apart from PackageManager's own grant codes (0
     * and -1). PERMISSION_DEVICE is returned when the flag is K_NONE and no permission is
     * involved.
     */
    private static final int PERMISSION_DEVICE = 50000;
    private static final int PERMISSION_DENIED = 50001;
    private static final int PERMISSION_GRANTED = 50002;
    private static final int PERMISSION_PERMANENTLY_DENIED = 50004;

    public interface PermissionListener {
        public void onResult(int result);
    }

    /**
     * Hands an asynchronous result back to a blocked thread: onResult stores the code and wakes
     * the thread that waits on this object's monitor in requestPermissionBlocking.
     */
    private static final class PermissionWaiter implements PermissionListener {
        /**
         * PERMISSION_UNKNOWN means no result has arrived yet. The wait loop keeps blocking while
         * it holds, so delivering this value would leave the waiter asleep.
         */
        int result = PERMISSION_UNKNOWN;

        @Override
        public synchronized void onResult(int result) {
            this.result = result;
            notify();
        }
    }

    public interface PermissionRequestCallback extends PermissionListener{
    }

    /**
     * Request codes start at the map size at request time and skip any code still pending, so a
     * new request never replaces a pending listener.
     */
    private static Hashtable<Integer, PermissionListener> pendingCallbacks = new Hashtable<>();

    /**
     * Synchronized so that two concurrent registrations cannot claim the same code. Example: if
     * codes 1 and 2 are pending, size is 2, 2 is taken, and the new listener gets 3.
     */
    private static synchronized int registerListener(PermissionListener listener) {
        int code = pendingCallbacks.size();
        while (pendingCallbacks.containsKey(code)) {
            code++;
        }
        pendingCallbacks.put(code, listener);
        return code;
    }

    /**
     * Parallel to permissionNames: flag i selects name i, so both arrays must keep the same length
     * and order. For example, flag 4 is index 2, CAMERA.
     */
    private static final int[] permissionFlags = new int[] {
            1,
            2,
            4,
            8,
            16,
            32,
            64,
            128,
            256,
            512,
            1024,
            2048,
            4096
    };

    private static final String[] permissionNames = new String[] {
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
            "android.permission.CAMERA",
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_BACKGROUND_LOCATION"
    };

    private static HashMap<Integer, String> flagToPermission;
    private static HashMap<Integer, String[]> permissionCache;
    private static ArrayList<String> requestedPermissions = null;
    /**
     * Assigned during class initialization, before the static block below runs. It holds only
     * names from permissionNames that the manifest declares, in permissionNames order.
     */
    private static ArrayList<String> manifestPermissions = getRequestedPermissions();

    /**
     * Built lazily once. If the package lookup throws NameNotFoundException, the error is logged
     * and the list stays null, so the next call tries again.
     */
    public synchronized static ArrayList<String> getRequestedPermissions() {
        if (requestedPermissions == null) {
            try {
                PackageInfo packageInfo = KonyMain.getAppContext().getPackageManager().getPackageInfo(KonyMain.getAppContext().getPackageName(), PackageManager.GET_PERMISSIONS);
                List<String> backingList = Arrays.asList(packageInfo.requestedPermissions);
                requestedPermissions = new ArrayList<>();
                // Looping over permissionNames rather than the manifest list keeps only the
                // permissions this class knows how to flag.
                for(String permission : permissionNames){
                    if (backingList.contains(permission)){
                        requestedPermissions.add(permission);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                KonyApplication.getKonyLoggerInstance().log(2, TAG, e.toString());
            }
        }
        return requestedPermissions;
    }

    static {
        flagToPermission = buildFlagMap();
    }

    private static HashMap<Integer, String> buildFlagMap() {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        for (int i = 0; i < permissionFlags.length; i++) {
            map.put(permissionFlags[i], permissionNames[i]);
        }
        return map;
    }

    /**
     * Resolves a flag to the manifest-declared permissions it covers, or null when it covers none.
     * Group codes are matched first; any other value is read as a bitmask.
     */
    private static String[] getPermissionsFor(int flag) {
        if (permissionCache == null) {
            permissionCache = new HashMap<Integer, String[]>();
        }

        String[] permissions = permissionCache.get(flag);

        if (permissions == null) {
            ArrayList<String> list = new ArrayList<String>(3);

            switch (flag) {
                // 1021 adds background location, then deliberately falls into 1001, so the result
                // is background, coarse and fine location in that order, each only if declared.
                case 1021: // background location, falls through to location
                    if(manifestPermissions.contains(permissionNames[12])){
                        list.add(permissionNames[12]);
                    }
                case 1001: // location
                    if(manifestPermissions.contains(permissionNames[7])){
                        list.add(permissionNames[7]);
                    }
                    if(manifestPermissions.contains(permissionNames[6])){
                        list.add(permissionNames[6]);
                    }
                    break;
                case 1003: // camera
                    if(manifestPermissions.contains(permissionNames[2])){
                        list.add(permissionNames[2]);
                    }
                    break;
                case 1005: // contacts
                    if(manifestPermissions.contains(permissionNames[3])){
                        list.add(permissionNames[3]);
                    }
                    if(manifestPermissions.contains(permissionNames[4])){
                        list.add(permissionNames[4]);
                    }
                    if(manifestPermissions.contains(permissionNames[5])){
                        list.add(permissionNames[5]);
                    }
                    break;
                // 1011 is a known group code with no mapped permissions, so it always resolves to
                // null, and checkPermission then reports it as denied.
                case 1011:
                    break;
                case 1007: // calendar
                    if(manifestPermissions.contains(permissionNames[0])){
                        list.add(permissionNames[0]);
                    }
                    if(manifestPermissions.contains(permissionNames[1])){
                        list.add(permissionNames[1]);
                    }
                    break;
                case 1009: // external storage
                    if(manifestPermissions.contains(permissionNames[9])){
                        list.add(permissionNames[9]);
                    }
                    if(manifestPermissions.contains(permissionNames[10])){
                        list.add(permissionNames[10]);
                    }
                    break;
                // Bitmask case: flag 5 (1 | 4) yields READ_CALENDAR and CAMERA when both are
                // declared. Bits with no entry in permissionFlags are ignored.
                default:
                    for (int i = 0; i < permissionFlags.length; i++) {
                        int f = permissionFlags[i];
                        if ((flag & f) == f) {
                            if (manifestPermissions.contains(permissionNames[i])){
                                list.add(flagToPermission.get(f));
                            }
                        }
                    }
                    break;
            }

            // An empty list leaves permissions null, which every caller treats as denied.
            if (!list.isEmpty()) {
                permissions = new String[list.size()];
                list.toArray(permissions);
            }

            // A null result is stored too, but the lookup above cannot tell it from a miss, so
            // such a flag is recomputed on every call.
            permissionCache.put(flag, permissions);
        }
        return permissions;
    }

    /**
     * Checks first and prompts only if the permission is currently denied. A denial after
     * prompting becomes LuaError 2300 with the caller's message. Otherwise it returns
     * PERMISSION_GRANTED, or PERMISSION_DEVICE for K_NONE.
     */
    public static int requirePermission(int permission, String errorMessage) {
        int result = checkPermission(permission);
        if (result == PERMISSION_DENIED) {
            result = requestPermissionBlocking(permission);
            if (result == PERMISSION_DENIED) {
                throw new LuaError(2300, "PermissionError", errorMessage);
            }
        }
        return result;
    }

    /**
     * Reports PERMISSION_GRANTED only when every mapped permission is held. No mapped permissions,
     * or no application context, gives PERMISSION_DENIED.
     */
    public static int checkPermission(int flag) {
        if (flag == K_NONE) {
            return PERMISSION_DEVICE;
        }

        String[] permissions = getPermissionsFor(flag);
        Context context = KonyMain.getAppContext();

        if (permissions == null || context == null) {
            return PERMISSION_DENIED;
        }

        int result = PERMISSION_GRANTED;

        if (permissions != null) {
            for (String permission : permissions) {
                // A single denied permission decides the result for the whole group.
                if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                    return PERMISSION_DENIED;
                }
            }
        }

        return result;
    }

    /**
     * Blocks the calling thread until onRequestPermissionsResult delivers the result for this
     * request's code. Because PermissionWaiter is not a ResultListener, the answer is only ever
     * GRANTED or DENIED.
     */
    private static int requestPermissionBlocking(int flag) {
        if (flag == K_NONE) {
            return PERMISSION_DEVICE;
        }

        String[] permissions = getPermissionsFor(flag);
        KonyMain activity = KonyMain.getActContext();

        if (permissions == null || activity == null ) {
            return PERMISSION_DENIED;
        }

        PermissionWaiter listener = new PermissionWaiter();
        // Register the listener so the result callback can find it by request code
        int code = registerListener(listener);

        // The request code returned by registerListener is what later lets
        // onRequestPermissionsResult find this waiter.
        ActivityCompat.requestPermissions(activity, permissions, code);

        // The loop guards against spurious wakeups. Interrupts are swallowed, so the thread keeps
        // waiting until a real result is set.
        synchronized (listener) {
            while (listener.result == PERMISSION_UNKNOWN) {
                try {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, "Waiting for permission");
                    listener.wait();
                } catch (InterruptedException e) {
                    // Keep waiting for the result
                    continue;
                }
            }
        }

        return listener.result;
    }

    /**
     * Asynchronous form. The early exits post the result to the main handler, so the listener runs
     * later on that handler's thread, as it would after a real prompt, rather than inside this
     * call.
     */
    public static void requestPermissions(int flag, final PermissionListener listener) {
        if (flag == K_NONE) {
            KonyMain.getMainHandler().post(new Runnable() {
                public void run() {
                    listener.onResult(PERMISSION_DEVICE);
                }
            });
            return;
        }

        final String[] permissions = getPermissionsFor(flag);
        KonyMain activity = KonyMain.getActContext();

        if (permissions == null || activity == null) {
            KonyMain.getMainHandler().post(new Runnable(){
                public void run() {
                    listener.onResult(PERMISSION_DENIED);
                }
            });
            return;
        }

        int code = registerListener(listener);

        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    /**
     * Collapses grant results into one code. An empty array is treated as denied, as is any single
     * PackageManager.PERMISSION_DENIED entry.
     */
    private static int resultFromGrants(int[] grantResults) {
        int result;
        if (grantResults.length == 0) {
            result = PERMISSION_DENIED;
        } else {
            result = PERMISSION_GRANTED;
            for (int resultCode : grantResults) {
                if (resultCode == PackageManager.PERMISSION_DENIED) {
                    result = PERMISSION_DENIED;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Denied with no rationale to show counts as permanently denied. Below API 23 (M), or when
     * there is no activity, this is always false.
     */
    private static boolean isPermanentlyDenied(String permissionName) {
        boolean isPermanentlyDenied = false;
        KonyMain activity = KonyMain.getActContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity != null && !activity.shouldShowRequestPermissionRationale(permissionName)) {
                // denied without a rationale to show: treated as permanently denied
                isPermanentlyDenied = true;
            }
        }
        return isPermanentlyDenied;
    }

    /**
     * Routes a platform permission result to the listener registered under requestCode.
     * ResultListener instances can ask for per-permission codes or for permanent-denial detection;
     * every other listener gets the combined result.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removing the entry means each code is delivered at most once. An unknown code returns
        // null, and no listener is called.
        PermissionListener listener =  pendingCallbacks.remove(requestCode);
        if (listener instanceof PermissionsLib.ResultListener) {
            PermissionsLib.ResultListener newListener = (PermissionsLib.ResultListener) listener;
            // Maps each entry to GRANTED, DENIED or PERMANENTLY_DENIED, index-aligned with the
            // permissions array.
            if (newListener.perPermissionResults) {
                int[] results = new int[grantResults.length];
                for (int i=0; i < grantResults.length; i++) {
                    int result = grantResults[i];
                    if (result == PackageManager.PERMISSION_DENIED) {
                        if (isPermanentlyDenied(permissions[i])) {
                            results[i] = PERMISSION_PERMANENTLY_DENIED;
                        } else {
                            results[i] = PERMISSION_DENIED;
                        }
                    } else {
                        results[i] = PERMISSION_GRANTED;
                    }
                }
                newListener.onPermissionResults(permissions, results);
                return;
            } else if (newListener.detectPermanentDenial) {
                int result;
                if (grantResults.length != 0) {
                    result = PERMISSION_GRANTED;
                    for (int i=0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            result = PERMISSION_DENIED;
                            if (isPermanentlyDenied(permissions[i])) {
                                result = PERMISSION_PERMANENTLY_DENIED;
                                break;
                            }
                        }
                    }
                } else {
                    result = PERMISSION_DENIED;
                }
                newListener.onResult(result);
                return;
            } else {
                newListener.onResult(resultFromGrants(grantResults));
                return;
            }
        }

        if (listener != null) {
            listener.onResult(resultFromGrants(grantResults));
        }
    }

    /**
     * True for exactly the group codes that getPermissionsFor handles by name rather than as a
     * bitmask.
     */
    public static boolean isRuntimeGroup(int flag) {
        switch (flag) {
            case 1001:
            case 1003:
            case 1005:
            case 1007:
            case 1009:
            case 1011:
            case 1021:
                return true;
        }
        return false;
    }

    /**
     * Use KonyMain.getAppContext to access the context of the application
     */
    public static int checkSinglePermission(String permission) {
        // Checks one raw permission name directly, without the flag mapping or the manifest filter
        // used by checkPermission.
        Context context = KonyMain.getAppContext();
        if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
            return PERMISSION_DENIED;
        }
        return PERMISSION_GRANTED;
    }

    /**
     * Requests a single permission to be granted by the user. The result is returned via the listener.
     *
     * Use KonyMain.getActivityContext to access the object for running activity
     */
    public static void requestSinglePermission(String permission, final PermissionListener listener) {
        // With no activity to show a prompt, the listener gets PERMISSION_DENIED through the main
        // handler and nothing is registered.
        KonyMain activity = KonyMain.getActContext();
        if (activity == null) {
            KonyMain.getMainHandler().post(new Runnable(){
                public void run() {
                    listener.onResult(PERMISSION_DENIED);
                }
            });
            return;
        }
        int code = registerListener(listener);
        ActivityCompat.requestPermissions(activity,  new String[]{permission}, code);
    }

    /**
     * Requests all Android permissions of the provided group. Result will be sent to the listener.
     */
    public static void requestPermissionGroup (final String[] permissionGroup, final PermissionListener listener) {
        // Requests the given names as they are, without the manifest filter. With no activity,
        // only a ResultListener hears back; other listeners get no callback on that path.
        KonyMain parentActivity = KonyMain.getActContext();
        if (parentActivity == null) {
            KonyMain.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    int[] grantResults = new int[permissionGroup.length];
                    // The array is filled with this class's PERMISSION_DENIED result code, not
                    // PackageManager's grant code.
                    Arrays.fill(grantResults, PERMISSION_DENIED);
                    if (listener instanceof PermissionsLib.ResultListener) {
                        PermissionsLib.ResultListener newListener = (PermissionsLib.ResultListener) listener;
                        newListener.onPermissionResults(permissionGroup, grantResults);
                    }
                }
            });
            return;
        }
        int key = registerListener(listener);
        ActivityCompat.requestPermissions(parentActivity, permissionGroup, key);
        return;
    }
}
