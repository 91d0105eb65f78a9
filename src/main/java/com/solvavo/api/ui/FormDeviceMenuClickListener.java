/*
 * Connects the form layout's lifecycle notification to the script-side device menu click handler.
 * On each notification it reloads the handler from the form's table into
 * onDeviceMenuClickCallback. It then runs the handler with the form as its only argument, either
 * inline or, when deferCallbacks is set, posted to the main handler. Errors are logged under the
 * LuaForm tag and rethrown as LuaError in both paths.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * Runs the form's device menu click callback when the form layout reports it has been hidden.
 */
final class FormDeviceMenuClickListener implements FormLayout.LifecycleListener {
    final LuaForm outer;

    FormDeviceMenuClickListener(LuaForm form) {
        this.outer = form;
    }

    @Override
    public final void onLifecycle() {
        Object callback;
        // The callback is looked up again on every hide, and a nil entry clears any previously
        // stored function.
        this.outer.onDeviceMenuClickCallback = (callback = this.outer.getTable(LuaForm.ATTR_ON_DEVICE_MENU_CLICK)) != LuaNil.nil?(Function)callback:null;
        if(this.outer.onDeviceMenuClickCallback != null) {
            // When callbacks are deferred, the call is posted to the UI handler instead of running
            // inside the hide notification.
            if(!this.outer.deferCallbacks) {
                try {
                    this.outer.onDeviceMenuClickCallback.execute(new Object[]{this.outer});
                } catch (Exception e) {
                    // Appending an empty string turns a null message into the text null, so the
                    // logger never receives null.
                    KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", e.getMessage() + "");
                    // LuaErrors propagate unchanged. Any other exception is logged and wrapped
                    // with code 605, so callers only ever see a LuaError.
                    if (e instanceof LuaError) {
                        throw (LuaError) e;
                    } else {
                        throw new LuaError("Error in form OnDeviceMenuClick callback. " + e.getMessage(), 605);
                    }
                }
            } else {
                // The posted runnable reads onDeviceMenuClickCallback when it runs, not when it is
                // posted, so it uses whatever the form holds at that moment.
                KonyMain.getMainHandler().post(new Runnable() {
                    private FormDeviceMenuClickListener parent;

                    {
                        this.parent = FormDeviceMenuClickListener.this;
                    }

                    @Override
                    public final void run() {
                        try {
                            this.parent.outer.onDeviceMenuClickCallback.execute(new Object[]{this.parent.outer});
                        } catch (Exception e) {
                            // Handled the same way as the inline path, but the thrown LuaError
                            // comes up on the main handler's thread instead of reaching the
                            // lifecycle caller.
                            KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", e.getMessage() + "");
                            if (e instanceof LuaError) {
                                throw (LuaError) e;
                            } else {
                                throw new LuaError("Error in form OnDeviceMenuClick. " + e.getMessage(), 605);
                            }
                        }
                    }
                });
            }
        }

    }
}
