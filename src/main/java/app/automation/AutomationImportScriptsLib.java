package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

/**
 * This class implements kony automation import scripts interface implementation
 */
public final class AutomationImportScriptsLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * This is the only library here with no wait and no KonyMain.waitForMainThread() call after executing.
     */
    @Override
    public final Object[] execute(final String methodName, final Object[] params) {

        final String method = methodName.intern();
        automation.AutomationManager manager;
        if (method == "importScripts") {
            // When KonyApplication.getKonyAutomationVM() returns null, the call does nothing and returns null
            // without any error.
            if ((manager = KonyApplication.getKonyAutomationVM()) != null) {
                manager.importScripts(params);
            }
        }
        return null;
    }
}
