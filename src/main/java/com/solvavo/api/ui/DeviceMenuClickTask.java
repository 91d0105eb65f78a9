/*
 * On a lifecycle event, reads the form's device-menu-click entry from its Lua table, caches it on
 * the form (null when nil), and calls it with the form as the only argument. It runs inline unless
 * the form defers callbacks, in which case it is posted to the main handler. Failures are logged,
 * and any exception other than LuaError is wrapped in a LuaError with code 605.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

final class DeviceMenuClickTask implements FormLayout.LifecycleListener {
    final LuaForm form;

    DeviceMenuClickTask(final LuaForm form) {
        this.form = form;
    }

    @Override
    public final void onLifecycle() {
        final Object callback = this.form.getTable(LuaForm.ATTR_ON_DEVICE_MENU_CLICK);
        // The cached field is refreshed on every event, so a nil entry clears an earlier callback.
        this.form.onDeviceMenuClickCallback = callback != LuaNil.nil ? (Function) callback : null;
        if (this.form.onDeviceMenuClickCallback != null) {
            if (!this.form.deferCallbacks) {
                try {
                    this.form.onDeviceMenuClickCallback.execute(new Object[] { this.form });
                    // Returning here skips the deferred post, so an inline call runs only once.
                    return;
                }
                catch (Exception ex) {
                    KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", String.valueOf(ex.getMessage()));
                    if (ex instanceof LuaError) {
                        // A LuaError is rethrown unchanged to keep its own message and code.
                        throw (LuaError)ex;
                    }
                    throw new LuaError("Error in form OnDeviceMenuClick callback. " + ex.getMessage(), 605);
                }
            }
            // Reached only when the form defers callbacks.
            KonyMain.getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    // The field is read again at run time, so a value replaced before the post
                    // runs is what executes; a callback cleared to nil by then is skipped.
                    if (DeviceMenuClickTask.this.form.onDeviceMenuClickCallback == null) {
                        return;
                    }
                    try {
                        DeviceMenuClickTask.this.form.onDeviceMenuClickCallback.execute(new Object[] { DeviceMenuClickTask.this.form });
                    }
                    catch (Exception ex) {
                        KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", String.valueOf(ex.getMessage()));
                        if (ex instanceof LuaError) {
                            throw (LuaError)ex;
                        }
                        throw new LuaError("Error in form OnDeviceMenuClick. " + ex.getMessage(), 605);
                    }
                }
            });
        }
    }
}
