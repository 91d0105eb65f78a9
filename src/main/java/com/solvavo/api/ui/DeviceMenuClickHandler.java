/*
 * Form lifecycle listener that reads the device-menu-click entry from the form's table again,
 * caches it on the form and calls it with the form as the only argument. When the form defers
 * callbacks, the call is posted to the app handler; otherwise it runs inline. In both paths a
 * LuaError is logged and rethrown unchanged, and any other exception is logged and wrapped in a
 * new LuaError with code 605.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

final class DeviceMenuClickHandler implements FormLayout.LifecycleListener {
    final LuaForm controller;

    DeviceMenuClickHandler(LuaForm controller) {
        this.controller = controller;
    }

    @Override
    public final void onLifecycle() {
        Object onDeviceMenuClick = controller.getTable(LuaForm.ATTR_ON_DEVICE_MENU_CLICK);
        // The entry is read again on every lifecycle event, so a callback that is set or cleared
        // later is picked up; a nil entry clears the cached field.
        controller.onDeviceMenuClickCallback = onDeviceMenuClick != LuaNil.nil ? (Function) onDeviceMenuClick : null;
        if (controller.onDeviceMenuClickCallback != null) {
            if (controller.deferCallbacks) {
                KonyMain.getHandler().post(new Runnable() {
                    @Override
                    public final void run() {
                        // A later lifecycle event may clear the field between posting and running,
                        // so the field is checked again here.
                        if (controller.onDeviceMenuClickCallback == null) {
                            return;
                        }
                        try {
                            controller.onDeviceMenuClickCallback.execute(new Object[]{controller});
                        } catch (Exception e) {
                            KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", String.valueOf(e.getMessage()));
                            if (e instanceof LuaError) {
                                throw ((LuaError) e);
                            }
                            throw new LuaError("Error in form OnDeviceMenuClick. " + e.getMessage(), 605);
                        }
                    }
                });
                return;
            }
            try {
                controller.onDeviceMenuClickCallback.execute(new Object[]{controller});
            } catch (Exception e2) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", String.valueOf(e2.getMessage()));
                if (e2 instanceof LuaError) {
                    throw ((LuaError) e2);
                }
                throw new LuaError("Error in form OnDeviceMenuClick callback. " + e2.getMessage(), 605);
            }
        }
    }
}
