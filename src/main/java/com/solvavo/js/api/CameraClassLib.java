package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * The voltmx.ui.Camera class (registry key "Camera"). It lists no method: WidgetLib's Camera class,
 * joined with it at the same path, makes the model (api.ui.LuaCamera, view CameraPreview) and
 * answers the methods every widget has.
 */
public final class CameraClassLib extends JSLibrary {

    /**
     * Same namespace as WidgetLib's Camera class, which this class is joined with.
     */
    @Override
    public String getNameSpace() {
        return "voltmx.ui";
    }
}
