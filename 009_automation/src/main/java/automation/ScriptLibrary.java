/*
 * Forwards the script's importScripts arguments unchanged to the AutomationController singleton
 * when one exists. With no controller the call does nothing and returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;

public final class ScriptLibrary implements Library
{
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return ScriptLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(final int index, final Object[] args) {
        switch (index) {
            case 0: {
                final AutomationController controller;
                // The instance is fetched and null-checked in one step, so a missing controller
                // skips the import instead of throwing.
                if ((controller = AutomationController.getInstance()) != null) {
                    controller.importScripts(args);
                    break;
                }
                break;
            }
        }
        // Unlike the widget libraries, no timeout sleep follows, so the call returns null at once.
        return null;
    }
    
    static {
        ScriptLibrary.methodNames = new String[] { "importScripts" };
    }
}
