package com.solvavo.js.api;

import com.solvavo.gcm.KonyGCMManager;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * voltmx.push: register({senderid: "..."}) asks Google messaging for a registration of this app
 * for that sender; deRegister() drops it.
 */
public final class PushLib extends JSLibrary {

    private final KonyGCMManager manager = new KonyGCMManager();

    @Override
    public String getNameSpace() {
        return "voltmx.push";
    }

    @Override
    public Object[] execute(String name, Object[] args) {
        switch (name) {
            case "register": {
                Object sender = args.length > 0 && args[0] instanceof LuaTable ? ((LuaTable) args[0]).getTable("senderid") : null;
                if (!(sender instanceof String) || ((String) sender).isEmpty()) {
                    throw new LuaError(101, "Error", "voltmx.push.register needs a config with a senderid");
                }
                manager.registerForRemoteNotifications((String) sender);
                return null;
            }
            case "deRegister":
                manager.deregisterRemoteNotifications();
                return null;
            default:
                throw new LuaError(100, "Error", "voltmx.push." + name + " is not supported");
        }
    }
}
