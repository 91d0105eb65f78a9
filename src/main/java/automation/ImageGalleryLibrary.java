/*
 * Lets a script select one image in an image gallery named by a path table, exposed as click.
 * Index 0 needs a path table and a numeric image index. It converts the path with AutomationUtil,
 * truncates the index and calls WidgetAutomation.selectGalleryImage. It then sleeps for
 * AutomationUtil's wait timeout. Wrong shapes are logged and raise Lua error 202.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ImageGalleryLibrary implements Library
{
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return ImageGalleryLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(final int methodIndex, final Object[] args) {
        switch (methodIndex) {
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationImageGalleryLib", "ENTER imagegallery.click ");
                // Exactly two arguments are accepted: a non-nil path table and a non-nil number;
                // anything else falls to error 202.
                if (args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof Double) {
                    final String[] widgetPath = AutomationUtil.tableToStringArray(args[0]);
                    // intValue truncates, so 2.9 selects image 2. Negative or too-large values are
                    // passed on unchecked.
                    final int imageIndex = ((Double)args[1]).intValue();
                    WidgetAutomation.selectGalleryImage(widgetPath, imageIndex);
                    KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationImageGalleryLib", "EXIT imagegallery.click ");
                    break;
                }
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT imagegallery.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
        }
        // Any index other than 0 skips the switch and only waits before returning null.
        AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
        return null;
    }
    
    static {
        ImageGalleryLibrary.methodNames = new String[] { "click" };
    }
}
