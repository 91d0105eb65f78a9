/*
 * Exposes wearable-device operations to the script layer through one string-keyed entry point,
 * execute, which maps each script function name to a call on WearableManager,
 * ForegroundWearableListener or the static setters of KonyWearableListenerService. Each branch
 * first checks its positional arguments, treating Java null and LuaNil.nil alike as absent, and
 * throws LuaError before anything is sent or registered: code 100 when too few arguments arrive,
 * code 101 when a required value is missing or any value has the wrong type. Optional arguments
 * that are absent stay null and are passed on as null. Only getConnectedNodes hands a value back;
 * every other branch, and any unrecognised name, returns null.
 */
package com.solvavo.js.api;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.wearable.KonyWearableListenerService;
import com.solvavo.api.wearable.WearableManager;
import com.solvavo.api.wearable.ForegroundWearableListener;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * Keeps no fields of its own, so any state shared between calls, such as registered listeners,
 * lives in the manager and listener singletons it reaches.
 */
public final class WearableJsLibrary extends JSLibrary{

    /**
     * Returns null rather than a namespace string; how the JSLibrary caller treats that value is
     * decided outside this class.
     */
    @Override
    public final String getNameSpace() {
        return null;
    }

    /**
     * Dispatches on methodName and returns result, which is non-null only when the
     * getConnectedNodes branch runs; a name that matches no branch does nothing and returns null.
     * methodName must not be null, since intern() is called on it before any check.
     */
    @Override
    public final Object[] execute(String methodName, Object[] params) {
        Object[] result = null;
        // interned so the branches below can compare by reference
        String s = methodName.intern();
        // The == tests hold because string literals are interned as well, so a matching name is
        // the very same reference as the literal.
        if(s == "putDataItem"){
            Object[] param = params;
            String path = null;
            LuaTable localTable = null;
            Function statusCallback = null;
            LuaTable table = null;
            // The length check runs before any indexing, so three positional slots are required
            // even when the callback is nil; a fourth slot for options is optional and read only
            // when present.
            if(param == null || param.length < 3){
                throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.putDataItem()");
            } else if(param[0] != LuaNil.nil && param[0] != null){
                // type 2 yields the argument as a String, or null if it can't be converted
                path = (String) CommonUtil.convertValue(param[0], 2);
                if(path == null){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.putDataItem()");
                }
                // Only the first character is tested: "/sync" passes, while "sync" throws 101.
                if(!path.startsWith("/")){
                    throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem() must start with single \"/\" (forward slash)character ");
                }
            } else{

                throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem() can't be null ");
            }
            // The payload is optional: nil or null leaves localTable null, and it is forwarded as
            // null.
            if(param[1] != LuaNil.nil && param[1] != null){
                if(!(param[1] instanceof LuaTable)){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()");
                }else{
                    localTable = (LuaTable)param[1];
                    Hashtable map = localTable.map;
                    // Only the table's map is inspected; when it has no entries the call fails
                    // with 101, so a supplied payload must carry at least one key.
                    if (map.size() == 0) {
                        throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem(): Expected type is object with key:value pair's");
                    }
                }
            }

            // statusCallback is optional; nil keeps it null, and anything else must be a Function
            // or the call fails with 101.
            if(param[2] != LuaNil.nil && param[2] != null){
                if(!(param[2] instanceof Function)){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.putDataItem()");
                }
                statusCallback = (Function)param[2];
            }
            // Guarding on length keeps param[3] from throwing ArrayIndexOutOfBoundsException when
            // exactly three arguments are given.
            if(param.length > 3){
                if(param[3] != LuaNil.nil && param[3] != null){
                    if(!(param[3] instanceof LuaTable)){
                        throw new LuaError(101, "Error", "Invalid type of argument passed to options parameter of kony.wearable.putDataItem()");
                    }
                    table = (LuaTable)param[3];
                }
            }
            WearableManager wearableManager = WearableManager.getInstance();
            // Reached only after every check passes, so path is non-null and starts with "/",
            // while the payload, callback and options may each still be null.
            wearableManager.sendDataItem2(path, localTable, statusCallback, table);
        }else if(s == "addForegroundDataItemListener"){
            // Two slots are demanded even though errorCallback may be nil; onDataItemReceiver is
            // the one mandatory value, and a nil there fails with 101 rather than 100.
            Object[] param = params;
            Function onDataItemReceiver = null;
            Function errorCallback = null;
            if(param == null || param.length < 2){
                throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundDataItemListener ()");
            } else if(param[0] == LuaNil.nil || param[0] == null){
                throw new LuaError(101, "Error", "onDataItemReceiver parameter of kony.wearable.addForegroundDataItemListener() can't be null ");
            } else {
                if(!(param[0] instanceof Function)){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to onDataItemReceiver of kony.wearable.addForegroundDataItemListener()");
                }
                onDataItemReceiver = (Function)param[0];
            }
            if(param[1] != LuaNil.nil && param[1] != null){
                if(!(param[1] instanceof Function)){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundDataItemListener()");
                }
                errorCallback = (Function)param[1];
            }
            ForegroundWearableListener listener = ForegroundWearableListener.getInstance();
            // Registration goes through the shared ForegroundWearableListener instance, the same
            // one removeForegroundDataItemListener later calls removeDataListener on.
            listener.setDataListener(onDataItemReceiver, errorCallback);
        }else if(s == "setDataItemListener"){
            Object[] param = params;
            Function onDataItemReceiver = null;
            // Unlike the foreground variant, a nil first argument is accepted here and forwarded
            // as null to the static setter; only an empty or null argument list fails, with 100.
            if (param == null || param.length <= 0){
                throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setDataItemListener ()");
            }else if(param[0] != LuaNil.nil && param[0] != null){
                if(!(param[0] instanceof Function)){
                    throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setDataItemListener()");
                }
                onDataItemReceiver = (Function)param[0];
            }
            // This registers on KonyWearableListenerService through a static setter, separate from
            // the foreground listener singleton used by addForegroundDataItemListener.
            KonyWearableListenerService.setDataItemListener(onDataItemReceiver);
        }else if(s == "removeForegroundDataItemListener"){
            // Reads no arguments, so params may be null or empty for this call.
            ForegroundWearableListener listener = ForegroundWearableListener.getInstance();
            listener.removeDataListener();
        }else if(s == "sendMessage"){
            Object[] param = params;
            String path = null;
            Object obj = null;
            Function statusCallback = null;
            LuaTable table = null;
            // sendMessage repeats putDataItem's checks for path, statusCallback and options; only
            // the payload rule differs.
            if(param == null || param.length < 3){
                throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.sendMessage()");
            } else if(param[0] != LuaNil.nil && param[0] != null){
                path = (String) CommonUtil.convertValue(param[0], 2);
                if(path == null){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.sendMessage()");
                }
                if(!path.startsWith("/")){
                    throw new LuaError(101, "Error", "path argument of kony.wearable.sendMessage() must start with single \"/\" (forward slash)character ");
                }
            } else{

                throw new LuaError(101, "Error", "path parameter of kony.wearable.sendMessage() can't be null ");
            }
            if(param[1] != LuaNil.nil && param[1] != null){
                // The payload must already be a String or RawBytes and is not converted; any other
                // type, a LuaTable for instance, fails with 101.
                if(!(param[1] instanceof String) && !(param[1] instanceof RawBytes)){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to payload parameter of kony.wearable.sendMessage()");
                }else{
                    // obj keeps its runtime type, so sendMessage2 receives a String, a RawBytes or
                    // null.
                    obj = param[1];
                }
            }

            if(param[2] != LuaNil.nil && param[2] != null){
                if(!(param[2] instanceof Function)){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.sendMessage()");
                }
                statusCallback = (Function)param[2];
            }
            if(param.length > 3){
                if(param[3] != LuaNil.nil && param[3] != null){
                    if(!(param[3] instanceof LuaTable)){
                        throw new LuaError(101, "Error", "Invalid type of argument passed to options parameter of kony.wearable.sendMessage()");
                    }
                    table = (LuaTable)param[3];
                }
            }
            WearableManager wearableManager = WearableManager.getInstance();
            wearableManager.sendMessage2(path, obj, statusCallback, table);
        }else if(s == "addForegroundMessageListener"){
            Object[] param = params;
            Function onMessageReceiver = null;
            Function errorCallback = null;
            // Same shape as addForegroundDataItemListener: two slots are needed, the receiver is
            // mandatory and the error callback may be nil.
            if(param == null || param.length < 2){
                throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundMessageListener ()");
            } else if(param[0] == LuaNil.nil || param[0] == null){
                throw new LuaError(101, "Error", "MessageListener parameter of kony.wearable.addForegroundMessageListener() can't be null ");
            } else {
                if(!(param[0] instanceof Function)){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to MessageListener of kony.wearable.addForegroundMessageListener()");
                }
                onMessageReceiver = (Function)param[0];
            }
            if(param[1] != LuaNil.nil && param[1] != null){
                if(!(param[1] instanceof Function)){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundMessageListener()");
                }
                errorCallback = (Function)param[1];
            }
            ForegroundWearableListener listener = ForegroundWearableListener.getInstance();
            // Message and data-item listeners are set through separate methods of the same
            // singleton instance.
            listener.setMessageListener(onMessageReceiver, errorCallback);
        }else if(s == "setMessageListener"){
            Object[] param = params;
            Function messageReceiver = null;
            // As with setDataItemListener, nil is allowed and passed on as null; only an empty or
            // null argument list fails.
            if (param == null || param.length <= 0){
                throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setMessageListener()");
            }else if(param[0] != LuaNil.nil && param[0] != null){
                if(!(param[0] instanceof Function)){
                    throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setMessageListener()");
                }
                messageReceiver = (Function)param[0];
            }
            KonyWearableListenerService.setMessageListener(messageReceiver);
        }else if(s == "removeForegroundMessageListener"){
            ForegroundWearableListener listener = ForegroundWearableListener.getInstance();
            // Takes no arguments, like removeForegroundDataItemListener.
            listener.removeMessageListener();
        }else if(s == "getConnectedNodes"){
            WearableManager.getInstance();
            // The array from the static getConnectedNodes2 becomes the return value unchanged; it
            // is the only branch that assigns result.
            result = WearableManager.getConnectedNodes2();
        }else if(s == "addCapabilityChangeListener"){
            Object[] param = params;
            String capability = null;
            Function onCapabilityChanged = null;
            Function errorCallback = null;
            // All three slots must exist; capability and onCapabilityChanged are required, while
            // errorCallback may be nil.
            if(param == null || param.length < 3){
                throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addCapabilityChangeListener()");
            } else if(param[0] != LuaNil.nil && param[0] != null){
                // The capability string goes through the same conversion as a path but has no
                // leading-slash rule, so any convertible value is accepted.
                capability = (String) CommonUtil.convertValue(param[0], 2);
                if(capability == null){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.addCapabilityChangeListener()");
                }
            } else{

                throw new LuaError(101, "Error", "capability argument of kony.wearable.addCapabilityChangeListener() can't be null ");
            }
            if(param[1] != LuaNil.nil && param[1] != null){
                if(!(param[1] instanceof Function)){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener()");
                }
                onCapabilityChanged = (Function)param[1];
            } else{

                // A nil callback raises 101 here, not 100, because the slot exists but holds
                // nothing.
                throw new LuaError(101, "Error", "onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener() can't be null ");
            }

            if(param[2] != LuaNil.nil && param[2] != null){
                if(!(param[2] instanceof Function)){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addCapabilityChangeListener()");
                }
                errorCallback = (Function)param[2];
            }
            WearableManager wearableManager = WearableManager.getInstance();
            // Both the capability string and the callbacks are handed to the shared manager;
            // removeCapabilityChangeListener later passes a capability string to
            // removeCapabilityListener on that same instance.
            wearableManager.addCapabilityListener(capability, onCapabilityChanged, errorCallback);
        }else if(s == "removeCapabilityChangeListener"){
            Object[] param = params;
            String capability = null;
            // One argument is enough; a nil or null first argument fails with 101.
            if(param == null || param.length <= 0){
                throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.removeCapabilityChangeListener()");
            } else if(param[0] != LuaNil.nil && param[0] != null){
                capability = (String) CommonUtil.convertValue(param[0], 2);
                if(capability == null){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.removeCapabilityChangeListener()");
                }
            } else{

                throw new LuaError(101, "Error", "capability argument of kony.wearable.removeCapabilityChangeListener() can't be null ");
            }
            WearableManager wearableManager = WearableManager.getInstance();
            wearableManager.removeCapabilityListener(capability);
        }else if(s == "getCapabilityAsync"){
            Object[] param = params;
            String capability = null;
            Function capabilityCallback = null;
            // This check is a separate if rather than part of an else-if chain, but it throws, so
            // the indexing below still runs only when at least two slots exist.
            if(param == null || param.length < 2){
                throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.wearable.getCapabilityAsync()");
            }
            if(param[0] != LuaNil.nil && param[0] != null) {
                capability = (String) CommonUtil.convertValue(param[0], 2);
                if(capability == null){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.getCapabilityAsync()");
                }
            } else{
                throw new LuaError(101, "Error", "capability argument of kony.wearable.getCapabilityAsync() can't be null ");
            }
            // Both arguments are mandatory here: a missing callback is 101, and a non-Function
            // value is 101 as well.
            if(param[1] != LuaNil.nil && param[1] != null){
                if(!(param[1] instanceof Function)){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to capabilityCallback parameter of getCapabilityAsync()");
                }
                capabilityCallback = (Function)param[1];
            }else{
                throw new LuaError(101, "Error", "capabilityCallback parameter of getCapabilityAsync can't be null ");
            }
            WearableManager wearableManager = WearableManager.getInstance();
            wearableManager.getCapability(capability, capabilityCallback);
        }else if(s == "openAppListingInPlayStoreOnRemoteDevice"){
            Object[] param = params;
            String appPackageName = null;
            String nodeId = null;
            Function statusCallback = null;
            // Three slots are needed; the package name and node id are required strings, and the
            // status callback may be nil.
            if(param == null || param.length < 3){
                throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
            } else if(param[0] != LuaNil.nil && param[0] != null){
                appPackageName = (String) CommonUtil.convertValue(param[0], 2);
                if(appPackageName == null){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to appPackageName parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
                }
            } else{

                throw new LuaError(101, "Error", "appPackageName argument of kony.wearable.openAppListingInPlayStoreOnRemoteDevice() can't be null ");
            }
            if(param[1] != LuaNil.nil && param[1] != null){
                // nodeId is converted the same way as the package name, and both must come back as
                // a non-null String before the request is made.
                nodeId = (String) CommonUtil.convertValue(param[1], 2);
                if(nodeId == null){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to nodeId parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
                }
            } else{

                throw new LuaError(101, "Error", "nodeId argument of kony.wearable.openAppInPlayStoreOnRemoteDevice() can't be null ");
            }

            if(param[2] != LuaNil.nil && param[2] != null){
                if(!(param[2] instanceof Function)){
                    throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
                }
                statusCallback = (Function)param[2];
            }
            WearableManager wearableManager = WearableManager.getInstance();
            // statusCallback may be null when the script passed nil in the third slot.
            wearableManager.openAppInPlayStore(appPackageName, nodeId, statusCallback);
        }
        // Single exit for every branch that does not throw; apart from getConnectedNodes this
        // returns null.
        return result;
    }
}
