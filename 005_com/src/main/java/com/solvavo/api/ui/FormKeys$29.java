package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * Reads the form's onDeviceMenuClick function on each lifecycle event and invokes it with the form
 * as sole argument.
 */
final class FormKeys$29 implements FormLayout.LifecycleListener {
    final LuaForm form;
    
    FormKeys$29(LuaForm form) {
        this.form = form;
    }
    
    @Override
    public void onLifecycle() {
        Object temp;
        // A nil lookup is stored as null, so the field is null whenever no callback is set.
        form.onDeviceMenuClickCallback = (Function)((temp = form.getTable(LuaForm.ATTR_ON_DEVICE_MENU_CLICK)) != LuaNil.nil?temp:null);
        if ( form.onDeviceMenuClickCallback != null) {
            // With deferral off the callback runs synchronously on the current thread; otherwise
            // it is posted to the UI handler.
            if (!form.deferCallbacks) {
                try {
                    form.onDeviceMenuClickCallback.execute(new Object[] { form });

                } catch (Exception e) {
                    // Every exception is logged, then rethrown as a LuaError, keeping an existing
                    // LuaError as is and wrapping others with code 605.
                    KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + e.getMessage());
                    if (e instanceof LuaError){
                        throw (LuaError) e;
                    }else{
                        throw new LuaError("Error in form OnDeviceMenuClick callback. " + e.getMessage(),
                                605);                        
                    }
                }
            } else {
                // The posted task reads the field again when it runs, so a later change to the
                // callback is what gets executed.
                KonyMain.getMainHandler().post(new Runnable() {
                    private FormKeys$29 owner;
                    
                    {
                        owner = FormKeys$29.this;
                    }
                    
                    @Override
                    public void run() {
                        try {
                            owner.form.onDeviceMenuClickCallback.execute(new Object[] { owner.form });

                        } catch (Exception e) {
                            KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + e.getMessage());
                            if (e instanceof LuaError){
                                throw (LuaError) e;
                            }else{
                                throw new LuaError("Error in form OnDeviceMenuClick. " + e.getMessage(),
                                        605);    
                            }
                        }
                    }
                });
            }
        }
    }
}
