/*
 * Bridges the runtime permission API to Lua scripts, and also serves as the blocking waiter for
 * PermissionHelper. checkPermissionLua and requestPermissionLua check their arguments, answer
 * missing or unknown codes with status 50000, let adjustFlags widen the camera code from an
 * options table, and then call PermissionHelper. Results for Lua go through sendResult, which
 * wraps the status in a table and queues the function on the app handler. As a callback object,
 * onResult stores the status and wakes the thread waiting on this instance in
 * requestPermissionBlocking.
 */
package ui.flex;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public class PermissionResult implements PermissionCallback {
    /**
     * Integer.MIN_VALUE marks a request that has not been answered yet. requestPermissionBlocking
     * keeps waiting while the field holds it, so every real status must differ from it.
     */
    int result = Integer.MIN_VALUE;

    PermissionResult() {
    }

    /**
     * Synchronized so that the store and the notify happen under the same monitor the waiting
     * thread holds; notify wakes the one thread blocked on this instance.
     */
    public synchronized final void onResult(int result) {
        this.result = result;
        notify();
    }

    public static Object[] checkPermissionLua(Object params[]) {
        if (params != null && params.length > 0) {
            // A missing, nil or non-numeric code is answered with status 50000 instead of raising
            // an error.
            if (params[0] == null || params[0] == LuaNil.nil || !(params[0] instanceof Number)) {
                LuaTable table = new LuaTable();
                table.map.put("status", 50000);
                return new Object[]{table};
            }
            // The optional second argument must be an options table; any other type raises error
            // 101.
            if (params.length > 1 && !(params[1] instanceof LuaTable)) {
                throw new LuaError(101, "Error",
                                          "Invalid types of parameters passed to kony.application.checkPermission()");
            }
            int permissionCode = ((Number) params[0]).intValue();
            // Codes other than the six accepted by isValidPermissionCode also get status 50000,
            // and the system is never queried for them.
            if (!PermissionHelper.isValidPermissionCode(permissionCode)) {
                LuaTable table = new LuaTable();
                table.map.put("status", 50000);
                return new Object[]{table};
            }
            // Only code 1003 with a non-empty options table changes here. For example, 1005, or
            // 1003 with no second argument, passes through unchanged.
            permissionCode = adjustFlags(permissionCode, params.length > 1 ? ((LuaTable) params[1]).map : null);
            int status = PermissionHelper.checkPermission(permissionCode);
            LuaTable table = new LuaTable();
            // The status is stored as a Double. canRequestPermission is added only on this path,
            // and it is always true.
            table.map.put("status", new Double(status));
            table.map.put("canRequestPermission", true);
            return new Object[]{table};
        }
        throw new LuaError(100, "Error",
                                  "Insufficient number of parameters passed to kony.application.checkPermission()");
    }

    public static void requestPermissionLua(Object params[]) {
        // At least a code and a callback are required; fewer arguments raise error 100.
        if (params != null && params.length >= 2) {
            // Types are checked before the code is read, so even a nil or invalid code needs a
            // Function callback and, when a third argument is given, a table.
            if (!(params[1] instanceof Function) || (params.length > 2 && !(params[2] instanceof LuaTable))) {
                throw new LuaError(101, "Error",
                                          "Invalid types of parameters passed to kony.application.requestPermission()");
            }
            Function callback = (Function) params[1];
            if (params[0] == null || params[0] == LuaNil.nil || !(params[0] instanceof Number)) {
                sendResult(callback, 50000);
                return;
            }
            int permissionCode = ((Number) params[0]).intValue();
            if (!PermissionHelper.isValidPermissionCode(permissionCode)) {
                sendResult(callback, 50000);
                return;
            }
            permissionCode = adjustFlags(permissionCode, params.length > 2 ? ((LuaTable) params[2]).map : null);
            // The Lua function is wrapped so that the later result, whether from
            // onRequestPermissionsResult or from a posted denial, reaches it through sendResult.
            PermissionHelper.requestPermission(permissionCode, new LuaPermissionCallback(callback));
            return;
        }
        throw new LuaError(100, "Error",
                                  "Insufficient number of parameters passed to kony.application.requestPermission()");
    }

    static void sendResult(Function callback, int status) {
        // A null callback is ignored, and nothing is queued.
        if (callback == null) {
            return;
        }
        // The result table holds a single status entry, stored as a Double.
        LuaTable table = new LuaTable(0, 1);
        table.map.put("status", new Double(status));
        // The message carries what 1, the function as obj, and the table under key0 in its data
        // bundle.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle args = new Bundle(1);
        args.putSerializable("key0", table);
        msg.setData(args);
        KonyMain.getActContext();
        KonyMain.getHandler().sendMessage(msg);
    }

    /**
     * When options are given, turns camera code 1003 into a bit mask: 4 for the camera, plus 256
     * when isVideoCapture is true, plus 0x400 (1024) when isAccessModePublic is true. For example,
     * with both options true the code becomes 4 | 256 | 1024 = 1284, and PermissionHelper's
     * default case resolves each bit to a permission.
     */
    private static int adjustFlags(int permissionCode, Hashtable flagDetailsMap) {
        // Camera options map to camera, audio recording and external storage write flags
        if (permissionCode == 1003 && flagDetailsMap != null && !flagDetailsMap.isEmpty()) {
            permissionCode = 4;
            Object object = com.solvavo.api.util.CommonUtil.convertValue(flagDetailsMap.get("isVideoCapture"), 0);
            // An option that converts to null counts as false.
            boolean video = (object != null) ? ((Boolean) object).booleanValue() : false;
            object = com.solvavo.api.util.CommonUtil.convertValue(flagDetailsMap.get("isAccessModePublic"), 0);
            boolean publicAccess = (object != null) ? ((Boolean) object).booleanValue() : false;
            if (video) {
                permissionCode |= 256;
            }
            if (publicAccess) {
                permissionCode |= 0x400;
            }
        }
        return permissionCode;
    }
}
