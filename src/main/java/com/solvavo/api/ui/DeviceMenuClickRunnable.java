/*
 * Reads the form's device-menu-click callback when the form layout reports a lifecycle event,
 * caches it on the form, and runs it with the form as its only argument. A nil attribute caches
 * null and nothing runs. Without deferCallbacks the call happens at once; with it the call is
 * posted to the main handler. Failures are logged, then rethrown as a LuaError with code 605
 * unless they already are one.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

final class DeviceMenuClickRunnable implements FormLayout.LifecycleListener {
        final LuaForm form;

        DeviceMenuClickRunnable(LuaForm form) {
            this.form = form;
        }

        @Override
        public final void onLifecycle() {
            Object callback = this.form.getTable(LuaForm.ATTR_ON_DEVICE_MENU_CLICK);
            // A non-nil attribute that is not a Function fails this cast.
            this.form.onDeviceMenuClickCallback = callback != LuaNil.nil ? (Function) callback : null;
            if (this.form.onDeviceMenuClickCallback != null) {
                if (!this.form.deferCallbacks) {
                    try {
                        this.form.onDeviceMenuClickCallback.execute(new Object[]{this.form});
                        return;
                    } catch (Exception ex) {
                        KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + ex.getMessage());
                        if ((ex instanceof LuaError)) {
                            throw ((LuaError) ex);
                        }
                        throw new LuaError("Error in form OnDeviceMenuClick callback. " + ex.getMessage(), 605);
                    }
                }
                // Reached only when callbacks are deferred, because the direct path either returns
                // or throws.
                KonyMain.getMainHandler().post(new Runnable() {
                    private DeviceMenuClickRunnable runnable;

                    {
                        runnable = DeviceMenuClickRunnable.this;
                    }

                    @Override
                    public final void run() {
                        // The cached field is read again when the runnable runs, so a callback
                        // cleared in the meantime is not called.
                        if (runnable.form.onDeviceMenuClickCallback == null) {
                            return;
                        }
                        try {
                            runnable.form.onDeviceMenuClickCallback.execute(new Object[]{runnable.form});
                            return;
                        } catch (Exception ex) {
                            KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + ex.getMessage());
                            if ((ex instanceof LuaError)) {
                                throw ((LuaError) ex);
                            }
                            throw new LuaError("Error in form OnDeviceMenuClick. " + ex.getMessage(), 605);
                        }
                    }
                });
            }
        }
    }
