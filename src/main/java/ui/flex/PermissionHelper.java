package ui.flex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/*
 * Java class providing properties for handling runtime permissions. Also an API exposed that checks and requests runtime permission.
 *
 * Status values: 50001 denied, 50002 granted.
 */
public final class PermissionHelper {

    /**
     * PERMISSION_FLAGS[i] is the single bit for PERMISSION_NAMES[i]. Both arrays must keep the
     * same order, and PERMISSION_FLAGS must be at least as long. Bits combine into one code, e.g.
     * 4|256 = 260 means camera plus audio recording.
     */
    private static final int[] PERMISSION_FLAGS = {
            1, // Calendar Read
            2, // Calendar Write
            4, // Camera
            8, // Contacts Read
            16, // Contacts Write
            32,  // Accounts
            64, // Location fine
            128, // Location coarse
            256, // Audio Recording
            512, // External Storage Read
            1024, // External Storage Write
            2048, // Phone State
    };

    private static final String[] PERMISSION_NAMES = {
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
            android.Manifest.permission.READ_PHONE_STATE

    };

    private static String TAG = "RuntimePermissions";

    // Cache of permission code to the manifest permissions it requires
    private static HashMap permissionCache;
    // Pending request codes and the callbacks to be called onResult
    private static Hashtable pendingRequests = new Hashtable();

    // Store the permissions declared to not have to query the system
    private static ArrayList grantedPermissions;
    // Maps each permission flag to its permission name
    private static HashMap flagToName;

    static {
        // Runs at class load, so KonyMain.getActContext() must be available by then.
        // grantedPermissions is null if the package lookup fails.
        grantedPermissions = loadGrantedPermissions();
        flagToName = buildFlagMap();
    }

    /**
     * Returns ArrayList with the permissions declared in the manifest
     */
    private static ArrayList loadGrantedPermissions() {
        // Keeps only PERMISSION_NAMES entries that the manifest requests. Whether the user granted
        // them is checked later.
        ArrayList gPermissions = null;
        try {
            PackageInfo packInfo = KonyMain.getActContext()
                                               .getPackageManager()
                                               .getPackageInfo(
                                                                      KonyMain.getActContext().getPackageName(),
                                                                      PackageManager.GET_PERMISSIONS);
            String[] permissionList = packInfo.requestedPermissions;
            List mManifestPermissionList = Arrays.asList(permissionList);

            gPermissions = new ArrayList();
            for (String permission : PERMISSION_NAMES) {
                if (mManifestPermissionList.contains(permission)) {
                    gPermissions.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (KonyMain.DEBUG) {
                Log.e(TAG, e.toString());
            }
        }
        return gPermissions;
    }

    private static HashMap buildFlagMap() {
        HashMap map = new HashMap();
        for (int i = 0; i < PERMISSION_NAMES.length; i++) {
            map.put(PERMISSION_FLAGS[i], PERMISSION_NAMES[i]);
        }
        return map;
    }

    // Get permissions declared in the manifest file
    private static String[] getPermissionsFor(int permissionCode) {
        if (permissionCache == null) {
            permissionCache = new HashMap();
        }
        // A stored null reads the same as a missing entry, so codes with no declared permissions
        // are recomputed on each call.
        String[] permList = (String[]) permissionCache.get(permissionCode);
        if (permList == null) {
            ArrayList permissions = new ArrayList(3);
            // Group codes 1001 to 1011 take every declared permission of the group. Any other code
            // is read as a bit mask, e.g. 4|1024 = 1028 yields CAMERA and WRITE_EXTERNAL_STORAGE
            // if both are declared.
            switch (permissionCode) {
                case 1007: // Calendar
                    if (grantedPermissions.contains(android.Manifest.permission.READ_CALENDAR)) {
                        permissions.add(android.Manifest.permission.READ_CALENDAR);
                    }
                    if (grantedPermissions.contains(android.Manifest.permission.WRITE_CALENDAR)) {

                        permissions.add(android.Manifest.permission.WRITE_CALENDAR);
                    }
                    break;
                case 1003: // Camera
                    if (grantedPermissions.contains(android.Manifest.permission.CAMERA)) {
                        permissions.add(android.Manifest.permission.CAMERA);
                    }
                    break;
                case 1005: // Contacts
                    if (grantedPermissions.contains(android.Manifest.permission.READ_CONTACTS)) {
                        permissions.add(android.Manifest.permission.READ_CONTACTS);
                    }
                    if (grantedPermissions.contains(android.Manifest.permission.WRITE_CONTACTS)) {
                        permissions.add(android.Manifest.permission.WRITE_CONTACTS);
                    }
                    if (grantedPermissions.contains(android.Manifest.permission.GET_ACCOUNTS)) {
                        permissions.add(android.Manifest.permission.GET_ACCOUNTS);
                    }
                    break;
                case 1001: // Location
                    if (grantedPermissions.contains(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                    if (grantedPermissions.contains(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    break;
                case 1011:
                    // No permissions for this code
                    break;
                case 1009: // Storage
                    if (grantedPermissions.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (grantedPermissions.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    break;
                default:
                    int i = 0;
                    int len = PERMISSION_FLAGS.length;
                    for (; i < len; i++) {
                        int permFlag = PERMISSION_FLAGS[i];
                        // Each flag is a single bit, so b == permFlag holds exactly when that bit
                        // is set.
                        int b = permissionCode & permFlag;
                        if ((b == permFlag) && grantedPermissions.contains(PERMISSION_NAMES[i])) {
                            permissions.add(flagToName.get(permFlag));
                        }
                    }
            }
            // An empty list leaves permList null, and callers treat null as denied. For example,
            // 1011 always ends up denied.
            if (!permissions.isEmpty()) {
                permList = new String[permissions.size()];
                permissions.toArray(permList);
            }
            permissionCache.put(permissionCode, permList);
        }
        return permList;
    }

    // Checks the permission, requests it if denied and raises an error if it is still denied
    public static int ensurePermission(int permissionCode, String functionName) {
        // Blocks the calling thread while a request is pending. It must not run on the thread that
        // calls onRequestPermissionsResult, or the wait never ends.
        int status = PermissionHelper.checkPermission(permissionCode);
        // Only 50001 triggers a request, and 50000 and 50002 are returned unchanged. LuaError 2300
        // is thrown if the status is still 50001 after asking.
        if (status == 50001) {
            status = PermissionHelper.requestPermissionBlocking(permissionCode);
            if (status == 50001) {
                throw new LuaError(2300, "PermissionError", functionName);
            }
        }
        return status;
    }

    // Check if the permissionCode passed has access on the device or not and return permission status
    public static int checkPermission(int permissionCode) {
        // -1 returns 50000 without any lookup.
        if (permissionCode == -1) {
            return 50000;
        }
        String permissions[] = PermissionHelper.getPermissionsFor(permissionCode);
        Context context = KonyMain.getAppContext();
        // A missing context or no declared permissions gives 50001. Otherwise a single denied
        // permission makes the whole code 50001.
        if (permissions != null && context != null) {
            int permissionStatus = 50002;
            if (permissions != null) {
                for (String permission : permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                        permissionStatus = 50001;
                        break;   // No Need to continue the loop further as permission is not allowed
                    }
                }
            }
            return permissionStatus;
        }
        return 50001;
    }

    // Request permission from user and block the current app thread till result is received
    private static int requestPermissionBlocking(int permissionCode) {
        if (permissionCode == -1) {
            return 50000;
        }
        String permissions[] = PermissionHelper.getPermissionsFor(permissionCode);
        KonyMain activity = KonyMain.getActContext();

        if (permissions != null && activity != null) {
            PermissionResult result = new PermissionResult();
            // The request code is the lowest free code from the number of pending entries upward,
            // and onRequestPermissionsResult uses it as the key to find this waiter.
            int code = pendingRequests.size();
            while (pendingRequests.containsKey(code)) code++;
            // Stored before requestPermissions, so a result that arrives immediately still finds
            // its entry.
            pendingRequests.put(code, result);
            ActivityCompat.requestPermissions(activity, permissions,
                                              code);
            // wait() needs the monitor of result, and onResult takes the same monitor before
            // setting the value and calling notify. The MIN_VALUE loop covers spurious wakeups and
            // a result set before waiting began. Interrupts are swallowed and waiting resumes.
            synchronized (result) {
                while (result.result == Integer.MIN_VALUE) {
                    try {
                        if (KonyMain.DEBUG) {
                            Log.d(TAG, "Waiting for permission");
                        }
                        result.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            return result.result;
        }
        return 50001;
    }

    public static void requestPermission(int permissionCode, PermissionCallback callback) {
        if (permissionCode == -1) {
            // The callback is posted, so it never runs inside this call.
            KonyMain.getMainHandler().post(new GrantedCallback(callback));
            return;
        }

        String permissions[] = PermissionHelper.getPermissionsFor(permissionCode);
        KonyMain activity = KonyMain.getActContext();
        if (permissions == null || activity == null) {
            KonyMain.getMainHandler().post(new DeniedCallback(callback));
            return;
        }

        // Uses the same request-code scheme as requestPermissionBlocking, with the callback stored
        // under the code.
        int code = pendingRequests.size();
        while (pendingRequests.containsKey(code)) code++;
        pendingRequests.put(code, callback);
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    /**
     * Post operation to be performed after the User gives his/her response on the requested permissions
     *
     * @param requestCode  - code that was used initially to request the permission
     * @param permissions  - String array of permissionList
     * @param grantResults - int array of results from the system
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // remove() means each code is answered once. Unknown codes are ignored.
        PermissionCallback callback = (PermissionCallback) pendingRequests.remove(requestCode);
        if (callback != null) {
            int result;
            // An empty result array means the request was cancelled, which counts as denied.
            // Check if the permission is granted or not
            result = grantResults.length != 0 ? 50002 : 50001;
            // Any denied entry denies the whole request, e.g. {GRANTED, DENIED} gives 50001.
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_DENIED) {
                    result = 50001;
                    break;    // No Need to continue the loop further as permission is not allowed
                }
            }
            callback.onResult(result);
        }
    }

    // Check if permissionCode is valid or not
    public static boolean isValidPermissionCode(int permissionCode) {
        // Only group codes are accepted here. Bit-mask codes are produced afterwards by
        // adjustFlags.
        switch (permissionCode) {
            case 1001:
            case 1003:
            case 1005:
            case 1007:
            case 1009:
            case 1011:
                return true;
            default:
                return false;
        }
    }
}
