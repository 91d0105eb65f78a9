package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Exposes "click" under kony.automation for widgets, including those inside indexed segment rows.
 */
public final class ClickWidgetLibrary implements Library {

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
            case 0: // click
                if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
                    String[] widgetPath = ArgumentParser.toStringArray(args[0]);
                    int webIdx = ArgumentParser.indexOfIndexedSegment(widgetPath);
                    
                    // An index of -1 means the path has no indexed segment, so the widget is
                    // tapped directly.
                    if (webIdx == -1)
                        WidgetActions.tap(widgetPath);
                    else {
                        // The path is split into a container path, a row table, and an inner path.
                        // The inner path is resolved against the container that was found.
                        Object[] webWidgets = ArgumentParser.parseIndexedPath(widgetPath, webIdx);
                        Object[] nativeContainer = WidgetActions.invokeWithTable(
                                ArgumentParser.toStringArray(webWidgets[0]), (LuaTable) webWidgets[1]);
                        
                        // If the item is not a ContainerWidget, nothing is tapped and no error is
                        // raised.
                        if (nativeContainer[0] instanceof ContainerWidget) {
                            String[] dom = ArgumentParser.toStringArray(webWidgets[2]);
                            Object[] domPath = ArgumentParser.buildArgs(nativeContainer[0], dom);
                            WidgetActions.tap(domPath);
                        }
                    }
                } else
                    throw new LuaError(100, "Error", "syntax error");
                break;
        }
        
        AutomationRuntime.sleepMs(ArgumentParser.getPollInterval());
        return null;
    }
    
}
