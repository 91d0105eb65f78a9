/*
 * Exposes two device actions to scripts: deviceBack presses the system back key through
 * AutomationUtils, and rotate sets the screen orientation from a number. Each call logs entry and
 * exit with the method name looked up by index, and then sleeps for WidgetPathUtil's timeout.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;

/**
 * Library for device automation
 */
public final class DeviceLibrary implements Library
{
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return DeviceLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(final int index, final Object[] args) {
    	// The name is looked up before the switch, so an index outside 0..1 fails here with an
    	// out-of-bounds error rather than reaching the sleep.
    	KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDeviceLib", " ENTER device." + methodNames[index]);
        switch (index) {
            case 0: {//deviceBack()
                AutomationUtils.pressBack();
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDeviceLib", " EXIT device." + methodNames[index]);
                break;
            }
            case 1: {//rotate()
                // Rotate expects a numeric first argument. It is truncated to int, so 1.0 becomes
                // 1, and the result goes to setScreenOrientation unchanged.
                AutomationUtils.setScreenOrientation((int)(double)(Double)args[0]);
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDeviceLib", " EXIT device." + methodNames[index]);
                break;
            }
        }
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
        return null;
    }
    
    static {
        DeviceLibrary.methodNames = new String[] { "deviceBack", "rotate" };
    }
}
