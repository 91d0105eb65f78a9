package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class ClickLibrary implements Library {
    
    private static String[] methodNames = new String[] {
            "click"
    };

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.automation";
    }

    public final Object[] execute(int methodInstanceId, Object[] args) {
        switch (methodInstanceId) {
            case 0:
                if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof Double)
                    WidgetActions.pressDialogButton(((Double) args[0]).intValue());
                else if (args.length == 0)
                    WidgetActions.pressDialogButton(0);
                else
                    throw new LuaError(100, "Error", "syntax error");
                break;
        }

        AutomationRuntime.sleepMs(ArgumentParser.getPollInterval());
        return null;
    }
    
}
