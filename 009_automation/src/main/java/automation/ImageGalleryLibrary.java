package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Exposes image gallery selection under "kony.automation"; index 0 is "click".
 */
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
    public final Object[] execute(final int n, final Object[] array) {
        switch (n) {
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationImageGalleryLib", "ENTER imagegallery.click ");
                // Needs a widget path table plus a numeric image index; anything else raises error
                // 202.
                if (array.length == 2 && array[0] != LuaNil.nil && array[0] instanceof LuaTable && array[1] != LuaNil.nil && array[1] instanceof Double) {
                    final String[] stringArray = AutomationUtil.tableToStringArray(array[0]);
                    // The index is truncated toward zero, e.g. 1.9 becomes 1; bounds are left to
                    // selectGalleryImage.
                    final int intValue = ((Double)array[1]).intValue();
                    WidgetAutomation.selectGalleryImage(stringArray, intValue);
                    KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationImageGalleryLib", "EXIT imagegallery.click ");
                    break;
                }
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT imagegallery.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
        }
        // Waits the shared timeout after selecting, before returning null.
        AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
        return null;
    }
    
    static {
        ImageGalleryLibrary.methodNames = new String[] { "click" };
    }
}
