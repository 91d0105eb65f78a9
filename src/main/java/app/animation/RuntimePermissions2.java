/*
 * Script-facing permission entry points check Lua argument arrays and turn a numeric permission
 * type or a permission name into a call on RuntimePermissions. Results go back to the script
 * function by posting a Message to the main handler: what is 1, obj is the function, and a
 * LuaTable is stored under bundle key key0. A bad permission argument is reported as status 50000
 * instead of an exception. Missing arguments throw LuaError 100, and wrongly typed arguments throw
 * 101. PermissionCallback carries the script function and two request flags into each request, and
 * reports either one combined status or a table of results per permission.
 */
package app.animation;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 
 * Script-facing runtime permission APIs: checks and requests permissions and
 * reports the resulting status to a script callback.
 * 
 */
public final class RuntimePermissions2 {

	/**
	 * Presets both neverAskAgain and repeating to true; being abstract, it must be subclassed
	 * before use.
	 */
	public static abstract class PersistentPermissionCallback extends PermissionCallback {
		public PersistentPermissionCallback() {
			neverAskAgain = true;
			repeating = true;
		}
	}

	/**
	 * Listener handed to RuntimePermissions with the script function and two flags;
	 * requestPermissionSet sets both flags, while requestPermission sets only neverAskAgain from
	 * its options.
	 */
	public static class PermissionCallback implements RuntimePermissionListener {
		boolean neverAskAgain = false;
		Function callback = null;
		boolean repeating = false;

		@Override
		public void onPermissionsResult(int statusFlags) {
			RuntimePermissions2.notifyStatus(callback, statusFlags);
		}

		/**
		 * Sends one table mapping each permission name to its result as a Double, walking
		 * results.length entries, so permissions must be at least that long. Example: names a and
		 * b with results 0 and -1 give {a=0.0, b=-1.0}. Nothing is sent when no script function is
		 * set.
		 */
		public void sendResults(String[] permissions, int[] results) {
			if (callback != null) {
				int noOfPermissionsToBeSent = results.length;
				LuaTable returnTable = new LuaTable();

				for (int i = 0; i < noOfPermissionsToBeSent; i++)
					returnTable.setTable(permissions[i], new Double(results[i]));

				// Uses the same message layout as notifyStatus, so both kinds of reply reach the
				// script through the main handler.
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = callback;
				Bundle bundle = new Bundle(1);
				bundle.putSerializable("key" + 0, returnTable);
				msg.setData(bundle);
				com.solvavo.android.KonyMain.getActContext();
				com.solvavo.android.KonyMain.getHandler().sendMessage(msg);

			}
		}
		
	}

	/**
	 * API - Checks whether a specific permission was already granted to the
	 * app.
	 * 
	 * @Param inputs:
	 *            the permission and an optional table of options
	 * @return a table with the details like status, canRequestPermission
	 */

	public static Object[] checkPermission(Object[] inputs) {
		int noOfArgs;
		// Null or empty inputs throw error 100; a first argument that is not a number or string
		// returns status 50000 instead.
		if (inputs != null && (noOfArgs = inputs.length) > 0) {
			if (inputs[0] != null && inputs[0] != LuaNil.nil
					&& (inputs[0] instanceof Number || inputs[0] instanceof String)) {
				// An options argument, when given, must be a table or error 101 is thrown; this
				// check runs only after the first argument has passed.
				if (noOfArgs > 1 && !(inputs[1] instanceof LuaTable)) {
					throw new LuaError(101, "Error",
							"Invalid types of parameters passed to voltmx.application.checkPermission()");
				}
				int permissionState = 0;
				if (inputs[0] instanceof Number) {
					// generate the correct permission flags based on the
					// arguments and then call runtime permissions to get the
					// permission status
					int permissionType = ((Number) inputs[0]).intValue();
					// Numeric types that RuntimePermissions does not accept return status 50000
					// without checking anything.
					if (!RuntimePermissions.isRuntimePermissionRequest(permissionType)) {
						LuaTable returnObj = new LuaTable();
						returnObj.map.put("status", 50000);
						KonyApplication.getKonyLoggerInstance().log(1, "RuntimePermissionsLib",
								"EXIT checkPermission with status exception ::5000  return:2");
						return new Object[] { returnObj };
					}
					Hashtable optionsMap = null;
					if (noOfArgs > 1) {
						LuaTable luaObj = (LuaTable) inputs[1];
						optionsMap = luaObj.map;
					}
					int permissionFlags = buildPermissionFlags(permissionType, optionsMap);

					permissionState = RuntimePermissions.checkPermission(permissionFlags);
				} else if (inputs[0] instanceof String) {
					String permission = (String) inputs[0];
					permissionState = RuntimePermissions.checkSinglePermission(permission);

				}
				// A successful check always reports canRequestPermission as true, with the status
				// stored as a Double.
				LuaTable returnObj = new LuaTable();
				returnObj.map.put("status", new Double(permissionState));
				returnObj.map.put("canRequestPermission", true);
				KonyApplication.getKonyLoggerInstance().log(1, "RuntimePermissionsLib",
						"EXIT checkPermission ");
				return new Object[] { returnObj };
			} else {
				LuaTable returnObj = new LuaTable();
				returnObj.map.put("status", 50000);
				KonyApplication.getKonyLoggerInstance().log(1, "RuntimePermissionsLib",
						"EXIT checkPermission with status exception ::5000");
				return new Object[] { returnObj };
			}
		} else {
			throw new LuaError(100, "Error",
					"Insufficient number of parameters passed to voltmx.application.checkPermission()");
		}
	}

	/**
	 * API - Requests a set of permissions from the user.
	 * 
	 * @Param inputs:Table data
	 *            with the details
	 */
	public static void requestPermissionSet(final Object[] inputs) {
		int noOfParameters = 0;
		if (inputs == null || (noOfParameters = inputs.length) < 2) {
			throw new LuaError(100, "Error",
					"Insufficient number of parameters passed to voltmx.application.requestPermission()");
		}
		// The callback is checked before the permission table, so later problems can be reported
		// through it as status 50000 instead of an exception.
		if (!(inputs[1] instanceof Function)) {
			throw new LuaError(101, "Error",
					"Invalid types of parameters passed to voltmx.application.requestPermission()");
		}
		final Function function = (Function) inputs[1];
		if (!(inputs[0] instanceof LuaTable)) {
			notifyStatus(function, 50000);
			KonyApplication.getKonyLoggerInstance().log(1, "RuntimePermissionsLib",
					"EXIT requestpermission with status exception ::5000 ");
			return;
		}
		LuaTable tableObj = (LuaTable) inputs[0];
		Object[] stuff = tableObj.getArrayValues();
		List<String> permissionsList = new ArrayList<String>();
		// One non-string or empty entry rejects the whole set; for example, {"a", ""} reports
		// status 50000 and requests nothing.
		for (Object perm : stuff) {
			if (!(perm instanceof String) || TextUtils.isEmpty((String) perm)) {
				notifyStatus(function, 50000);
				KonyApplication.getKonyLoggerInstance().log(1, "RuntimePermissionsLib",
						"EXIT requestpermission with status exception ::5000 ");
				return;
			}
			permissionsList.add((String) perm);
		}
		PermissionCallback callback = new PermissionCallback();
		callback.callback = function;
		// Both flags are set, the same values PersistentPermissionCallback presets, on a plain
		// PermissionCallback.
		callback.neverAskAgain = true;
		callback.repeating = true;
		RuntimePermissions.requestPermissionsWithRequest(permissionsList.toArray(new String[0]), callback);
		KonyApplication.getKonyLoggerInstance().log(1, "RuntimePermissionsLib", "EXIT requestPermissionSet");

	}

	/**
	 * API - requests for a specific permission from the user
	 * 
	 * @Param inputs:Table data
	 *            with the details
	 */
	public static void requestPermission(Object[] inputs) {
		int noOfArgs = 0;
		Function function;
		if (inputs != null && (noOfArgs = inputs.length) >= 2) {
			if (noOfArgs >= 2) {
				// The callback must be a function, and a third argument, if present, must be a
				// table; otherwise error 101 is thrown.
				if (!(inputs[1] instanceof Function) || (noOfArgs > 2 && !(inputs[2] instanceof LuaTable))) {
					throw new LuaError(101, "Error",
							"Invalid types of parameters passed to voltmx.application.requestPermission()");
				}
			}
			function = (Function) inputs[1];
			if (inputs[0] == null || inputs[0] == LuaNil.nil || !(inputs[0] instanceof Number || inputs[0] instanceof String)) {
				notifyStatus(function, 50000);
				KonyApplication.getKonyLoggerInstance().log(1, "RuntimePermissionsLib",
						"EXIT requestpermission with status exception ::5000 ");
				return;
			}

			Hashtable optionsMap = null;
			if (noOfArgs > 2) {
				LuaTable luaObj = (LuaTable) inputs[2];
				optionsMap = luaObj.map;
			}

			// getNeverAskAgainStatus is converted with a fallback of false, and missing options
			// leave it false; repeating stays false on this path.
			boolean neverAsk = false;
			if (optionsMap != null && optionsMap.containsKey("getNeverAskAgainStatus")) {
				neverAsk = (Boolean) CommonUtil.convertWithFallback(optionsMap.get("getNeverAskAgainStatus"), 0, false);
			}
			PermissionCallback callback = new PermissionCallback();
			callback.callback = function;
			callback.neverAskAgain = neverAsk;
			// Numbers are checked and turned into flags; strings are passed on as a single
			// permission name.
			if (inputs[0] instanceof Number) {
				int permissionType = ((Number) inputs[0]).intValue();
				if (!RuntimePermissions.isRuntimePermissionRequest(permissionType)) {
					notifyStatus(function, 50000);
					KonyApplication.getKonyLoggerInstance().log(1, "RuntimePermissionsLib",
							"EXIT requestpermission with status exception ::5000  return:2");
					return;
				}
				int permissionFlags = buildPermissionFlags(permissionType, optionsMap);

				RuntimePermissions.requestPermissions(permissionFlags, callback);
			} else if (inputs[0] instanceof String) {
				String permission = (String) inputs[0];
				RuntimePermissions.requestPermission(permission, callback);
			}
			KonyApplication.getKonyLoggerInstance().log(1, "RuntimePermissionsLib", "EXIT requestpermission");
		} else {
			throw new LuaError(100, "Error",
					"Insufficient number of parameters passed to voltmx.application.requestPermission()");
		}

	}

	/**
	 * Wraps the status as a Double under key status and posts it for the script function; a null
	 * function is ignored.
	 */
	private static void notifyStatus(Function function, int statusFlags) {
		if (function == null)
			return;
		LuaTable returnTable = new LuaTable(0, 1);
		returnTable.map.put("status", new Double(statusFlags));

		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = function;
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("key" + 0, returnTable);
		msg.setData(bundle);
		com.solvavo.android.KonyMain.getActContext();
		com.solvavo.android.KonyMain.getHandler().sendMessage(msg);
	}

	/**
	 * Only type 1003 is rewritten, and only when options are non-empty. It becomes 4, plus 256 if
	 * isVideoCapture is true, plus 0x400 if isAccessModePublic is true below API 33 (Tiramisu).
	 * Example: both true on API 30 give 4|256|1024 = 1284, and on API 33 they give 260. Options
	 * with neither key give 4. A null converted value counts as false.
	 */
	private static int buildPermissionFlags(int permissionType, Hashtable optionsMap) {
		int newPermissionType = permissionType;
		if (permissionType != 1003) {
			return permissionType;
		}
		if (optionsMap != null && !optionsMap.isEmpty()) {
			newPermissionType = 4;
			Object isVideoCapt;
			boolean isVideoCapture = (isVideoCapt = CommonUtil.convertValue(optionsMap.get("isVideoCapture"), 0)) != null ? (boolean) (Boolean) isVideoCapt
					: false;
			Object isAccessModeP;
			boolean isAccessModePublic = (isAccessModeP = CommonUtil.convertValue(optionsMap.get("isAccessModePublic"), 0)) != null ? (boolean) (Boolean) isAccessModeP
					: false;
			if (isVideoCapture) {
				newPermissionType = newPermissionType | 256;
			}
			if (isAccessModePublic && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				newPermissionType = newPermissionType | 0x400;
			}
		}
		return newPermissionType;
	}

}
