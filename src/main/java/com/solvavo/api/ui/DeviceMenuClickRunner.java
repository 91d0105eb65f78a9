/*
 * Form lifecycle hook that reads the form's device menu click attribute, caches it as the form's
 * callback and calls it with the form as its only argument. When the form defers callbacks, the
 * call is posted to KonyMain's handler instead and reads the cached field only when it runs.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

final class DeviceMenuClickRunner implements FormLayout.LifecycleListener {

    final LuaForm outer;

    DeviceMenuClickRunner(LuaForm form) {
        this.outer = form;
    }

    @Override
    public final void onLifecycle() {
        Object val = this.outer.getTable(LuaForm.ATTR_ON_DEVICE_MENU_CLICK);
        // A nil attribute clears the cached callback, so an already posted run does nothing.
        this.outer.onDeviceMenuClickCallback = val != LuaNil.nil ? (Function)val : null;
        if(this.outer.onDeviceMenuClickCallback != null) {
            if(!this.outer.deferCallbacks) {
                try {
                    this.outer.onDeviceMenuClickCallback.execute(new Object[]{this.outer});
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", e.getMessage() + "");
                    // Lua errors are rethrown unchanged; any other exception is logged and wrapped
                    // in a LuaError with code 605 and the original message.
                    if(e instanceof LuaError) {
                        throw (LuaError)e;
                    }

                    throw new LuaError("Error in form OnDeviceMenuClick callback. " + e.getMessage(), 605);
                }
            } else {
                KonyMain.getHandler().post(new Runnable() {
                    private DeviceMenuClickRunner formTask;
                    {
                        this.formTask = DeviceMenuClickRunner.this;
                    }
                    public final void run() {
                        try {
                            // The field is read when the posted task runs, not when it is posted,
                            // so the latest cached value is used.
                            Function callback = this.formTask.outer.onDeviceMenuClickCallback;
                            if(callback == null) {
                                return;
                            }
                            callback.execute(new Object[]{this.formTask.outer});
                        } catch (Exception e) {
                            KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", e.getMessage() + "");
                            if(e instanceof LuaError) {
                                throw (LuaError)e;
                            }

                            throw new LuaError("Error in form OnDeviceMenuClick. " + e.getMessage(), 605);
                        }
                    }
                });
            }
        }
    }
}
