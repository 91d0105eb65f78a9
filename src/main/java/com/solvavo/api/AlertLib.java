package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.AlertDialogWrapper;
import com.solvavo.api.ui.ResultListener;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * Alerts for UILib and the global alert(): Alert(config, psp) shows a dialog from config's message,
 * alertTitle, alertType (2 = confirmation with Yes/No, else a single button labelled yesLabel or OK),
 * alertIcon and alertHandler (called with true for Yes/OK, false for No or back) and answers a
 * handle; dismissAlert(handle) closes it without calling the handler.
 */
public final class AlertLib extends JSLibrary {

    @Override
    public final Object[] execute(String name, Object[] args) {
        // If the argument is missing or is not an alert handle, the call is ignored without an
        // error.
        if (name.equals("dismissAlert")) {
            if (args.length > 0 && args[0] instanceof AlertDialogWrapper) {
                final AlertDialogWrapper alert = (AlertDialogWrapper) args[0];
                KonyMain.runOnMainThread(new Runnable() {
                    public void run() {
                        alert.dismiss(true);
                    }
                });
            }
            return null;
        }
        if (!name.equals("Alert")) {
            throw new LuaError(100, "Error", name + " is not an alert call");
        }
        if (args.length < 1 || !(args[0] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for Alert");
        }
        // This is checked before the dialog is built, because the wrapper is created with the
        // activity as its context.
        if (KonyMain.getActContext() == null) {
            throw new LuaError(102, "Error", "Alert needs a running activity");
        }
        LuaTable config = (LuaTable) args[0];
        final AlertDialogWrapper alert = new AlertDialogWrapper(KonyMain.getActContext());
        Object message = config.getTable("message");
        // A missing message shows as an empty string; any other non-string value, numbers
        // included, shows its String.valueOf text.
        alert.setMessage(message instanceof String ? (String) message : String.valueOf(message == null ? "" : message));
        if (config.getTable("alertTitle") instanceof String) {
            alert.setTitle((String) config.getTable("alertTitle"));
        }
        // A non-numeric alertType is ignored; a script number such as 2.0 becomes 2 through
        // intValue().
        if (config.getTable("alertType") instanceof Number) {
            alert.setIconType(((Number) config.getTable("alertType")).intValue());
        }
        if (config.getTable("alertIcon") instanceof String) {
            alert.setIconSource((String) config.getTable("alertIcon"));
        }
        if (config.getTable("yesLabel") instanceof String) {
            alert.setNeutralText((String) config.getTable("yesLabel"));
        }
        final Object handler = config.getTable("alertHandler");
        if (handler instanceof Function) {
            alert.setResultListener(new ResultListener() {
                public void onResult(boolean result) {
                    // Handler failures are logged rather than rethrown, so they never reach the
                    // code that reported the result.
                    try {
                        ((Function) handler).execute(new Object[]{result});
                    } catch (Exception e) {
                        KonyApplication.getKonyLoggerInstance().log(2, "AlertLib", "alertHandler failed: " + e);
                    }
                }
            });
        }
        // The dialog is built on the calling thread and shown on the main thread, so the handle is
        // returned before the dialog is visible.
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                alert.show();
            }
        });
        // This handle is the value dismissAlert expects as its argument.
        return new Object[]{alert};
    }
}
