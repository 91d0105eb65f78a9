/*
 * Reads the display's pixel height, width and density once, when the class loads, into static
 * fields, and offers test and debug checks that each return false whatever KonyMain.DEBUG holds.
 */
package app.animation;

import com.solvavo.android.KonyMain;

public final class TouchFlags {
    /**
     * These initializers run before the static block, which then replaces the zeros with the
     * display's pixel sizes.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    private static final Object LOCK = new Object();
    private static int defaultLimit;
    private static float density = 0.0F;

    static {
        int flag = KonyMain.screenDensity;
        // Loading this class reads KonyMain's application context, so that context must already be
        // set.
        screenHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
        screenWidth = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
        density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
        defaultLimit =  500;
    }

    public static boolean isTestModeActive() {
        // With the code as shown, both checks always return false, so this also always returns
        // false.
        return isTestMode() || false;
    }

    public static boolean isTestMode() {
        boolean debug = KonyMain.DEBUG;
        return false;
    }

    public static boolean isDebugBuild() {
        boolean debug = KonyMain.DEBUG;
        return false;
    }
}
