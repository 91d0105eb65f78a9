package com.solvavo.api;

import com.solvavo.api.ui.Image2Widget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

/**
 * The runtime's shared core calls Image2Lib forwards to: an Image2 widget's addOverlayWidgets /
 * removeOverlayWidgets (args[0] the widget, args[1] the widgets).
 */
public final class CoreLibrary extends JSLibrary {

    private static CoreLibrary instance;

    private CoreLibrary() {
    }

    /**
     * The instance is created lazily under the class lock, so every caller shares one instance.
     */
    public static synchronized CoreLibrary getInstance() {
        if (instance == null) {
            instance = new CoreLibrary();
        }
        return instance;
    }

    @Override
    public final Object[] execute(String name, Object[] args) {
        switch (name) {
            case "addOverlayWidgets":
                // All the arguments, the widget included, go to the widget. Only the count and the
                // first argument's type are checked here.
                image2(args, name).addOverlayWidgets(args);
                return null;
            case "removeOverlayWidgets":
                image2(args, name).removeOverlayWidgets(args);
                return null;
            default:
                throw new LuaError(100, "Error", name + " is not a core library call");
        }
    }

    private static Image2Widget image2(Object[] args, String name) {
        if (args.length < 2 || !(args[0] instanceof Image2Widget)) {
            throw new LuaError(101, "Error", "Invalid arguments for " + name);
        }
        return (Image2Widget) args[0];
    }
}
