/*
 * Forwards importScripts calls, with their arguments untouched, to the AutomationRecorder
 * instance. It returns straight away with no default-timeout pause.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public final class ScriptLoaderLib
extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        if (methodName.intern() == "importScripts") {
            AutomationRecorder recorder = AutomationRecorder.getInstance();
            // With no recorder instance, the call is ignored and still returns null.
            if (recorder != null) {
                recorder.importScripts(args);
            }
            return null;
        }
        return null;
    }
}
