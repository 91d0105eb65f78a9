/*
 * Lets script code set and read one global uncaught-exception handler under kony.lang, stored
 * through KonyMain. Each call logs entry, and the two known methods also log exit.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public final class LanguageLib extends JSLibrary {
    public final String getNameSpace() {
        return "kony.lang";
    }

    public final Object[] execute(String methodName, Object[] args) {
        KonyApplication.getKonyLoggerInstance().log(1, "JSLanguageLib", " ENTER kony.lang." + methodName);
        String method = methodName.intern();

        if(method == "setUncaughtExceptionHandler") {
            // Null or empty args leave the handler unchanged, and so does a present non-Function
            // value such as a number; an explicit null or LuaNil.nil clears it.
            if (args != null && args.length > 0) {
                if (args[0] != null && args[0] != LuaNil.nil) {
                    if (args[0] instanceof Function) {
                        KonyMain.setUncaughtExceptionHandler((Function) args[0]);
                    }
                } else {
                    // a missing or nil handler clears the current one
                    KonyMain.setUncaughtExceptionHandler((Function) null);
                }
            }

            KonyApplication.getKonyLoggerInstance().log(1, "JSLanguageLib", " EXIT kony.lang." + methodName);
        } else if(method == "getUncaughtExceptionHandler") {
            Function handler;
            // Returns a one-element array holding the handler, or null when none is set; unknown
            // method names also return null, with no exit log.
            if((handler = KonyMain.getUncaughtExceptionHandler()) != null) {
                KonyApplication.getKonyLoggerInstance().log(1, "JSLanguageLib", " EXIT kony.lang." + methodName);
                return new Object[]{handler};
            }

            KonyApplication.getKonyLoggerInstance().log(1, "JSLanguageLib", " EXIT kony.lang." + methodName);
        }

        return null;
    }
}
