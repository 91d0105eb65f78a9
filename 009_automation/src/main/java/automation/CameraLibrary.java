/*
 * Drives a camera widget from scripts through three index-selected actions. Launch opens the
 * camera, capture opens it and then captures, and retake waits until the widget path reports idle.
 * The path is converted once before the switch and shared by every case. Each case requires
 * exactly one non-nil table argument or raises Lua error 202. After any completed case the call
 * sleeps for WidgetPathUtil's timeout and returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Library for camera automation
 */
public final class CameraLibrary implements Library {

    /**
     * Order matches execute's index: 0 launch, 1 capture, 2 retake.
     */
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return CameraLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(final int index, final Object[] args) {
        // The path is converted only when the first argument is a table; otherwise the cases
        // below raise error 202.
        String[] widgetPath = (args.length > 0 && args[0] instanceof LuaTable) ? WidgetPathUtil.toStringArray(args[0]) : null;
        // An index above 2 matches no case and goes straight to the sleep.
        switch (index) {
            case 0: {//launch()
                if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
                    JasmineAutomation.openCamera(widgetPath);
                    break;
                } else {
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
            }
            case 1: {//capture()
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCameraLib", "ENTER camera.capture");
                if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
                    // Capture opens the camera first, so a capture does not depend on an earlier
                    // launch call.
                    JasmineAutomation.openCamera(widgetPath);
                    JasmineAutomation.captureCamera(widgetPath);
                    break;
                } else {
                    KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT camera.capture Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
            }
            case 2: {//retake()
                if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
                    // Retake only waits for idle on the path; no camera action is issued in this
                    // case.
                    JasmineAutomation.waitForIdle(widgetPath);
                    break;
                } else {
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
            }
        }
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
        return null;
    }
    
    static {
        CameraLibrary.methodNames = new String[] {"launch", "capture", "retake"};
    }
}
