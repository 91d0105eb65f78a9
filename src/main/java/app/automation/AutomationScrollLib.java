package app.automation;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * This is kony.automation scroll Interface implementation class for Android.
 */
public final class AutomationScrollLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * This method reads the arguments of the scroll actions; no scrolling is performed here
     * @param methodName name of the scroll action
     * @param params array of paramters (optional parameters start X and Y) for the scroll
     */
    @Override
    public final Object[] execute(final String methodName, final Object[] params) {

        String[] widgetPath;
        final String method = methodName.intern();
        if (method == "scroll") {
            // Invalid arguments are ignored silently, with no log or error, unlike the other
            // libraries. The call still waits and calls KonyMain.waitForMainThread().
            if ((params.length != 4) || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)
                    || (params[1] == LuaNil.nil) || !(params[1] instanceof LuaTable) || (params[2] == LuaNil.nil)
                    || !(params[2] instanceof LuaTable) || (params[3] == LuaNil.nil)
                    || !(params[3] instanceof LuaTable)) {
            } else {
                widgetPath = automation.AutomationUtil.tableToStringArray(params[0]);
                final LuaTable startPosition = (LuaTable) params[1];
                // The start and end points are read from params[1] and params[3]. params[2] is
                // only type-checked and never read.
                final Vector startPoint = startPosition.list;
                final LuaTable endPosition = (LuaTable) params[3];
                final Vector endPoint = endPosition.list;
                final float[] start = new float[2];
                final float[] end = new float[2];
                // Each point's list must hold at least two numbers, x then y. For example {0, 100}
                // becomes start[0]=0.0 and start[1]=100.0. The arrays are not used after this
                // loop.
                for (int i = 0; i < 2; i++) {
                    start[i] = ((Double) startPoint.get(i)).floatValue();
                    end[i] = ((Double) endPoint.get(i)).floatValue();

                }
            }
        } else if (method == "scrollToWidget") {
            // For these three methods an empty params array throws ArrayIndexOutOfBoundsException.
            // The converted path is not used afterward.
            if ((params[0] == LuaNil.nil) || (!(params[0] instanceof LuaTable))) {
            } else {
                widgetPath = automation.AutomationUtil.tableToStringArray(params[0]);

            }

        } else if (method == "scrollToTop") {
            if ((params[0] == LuaNil.nil) || (!(params[0] instanceof LuaTable))) {
            } else {
                widgetPath = automation.AutomationUtil.tableToStringArray(params[0]);
            }
        } else if (method == "scrollToEnd") {
            if ((params[0] == LuaNil.nil) || (!(params[0] instanceof LuaTable))) {
            } else {
                widgetPath = automation.AutomationUtil.tableToStringArray(params[0]);
            }
        }
        automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
        KonyMain.waitForMainThread();
        return null;
    }

}
