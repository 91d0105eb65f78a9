/*
 * Keeps process-wide state for the status bar color, navigation bar color, fullscreen mode and
 * system UI visibility, and pushes it to the current activity window. Each setting follows one
 * pattern: an override method stores a value and sets a bit in its own flag field, and a reset
 * method clears both. After either change, the current LuaForm, when one exists, is asked to
 * refresh. The apply and reapply methods read that bit to choose between the override and a
 * fallback (a stored default color, false for fullscreen, or no action for visibility), then pass
 * the result to a set method. Every set method returns early below its API level, and does the
 * window work inside a Runnable given to KonyMain.runOnMainThread, skipping it when there is no
 * activity context, window or decor view.
 */
package com.solvavo.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solvavo.api.ui.LuaForm;

/**
 * All state is static, so it is shared by every form in the process; the class has no instance
 * state.
 */
public final class SystemUiHelper {

    /**
     * Fallback colors used by the apply methods when no override bit is set; they stay 0 until the
     * package-private setters below are called.
     */
    private static int defaultStatusBarColor;
    private static int defaultNavigationBarColor;

    /**
     * Override values, meaningful only while their bit is set in the matching flag field; reset
     * writes them back to 0 or false.
     */
    private static int statusBarColor;
    private static int navigationBarColor;
    private static int systemUiVisibilityMode;
    private static boolean fullscreenEnabled;

    /**
     * Each field holds one distinct bit: 0x1 for the status bar, 0x2 for the navigation bar, 1 <<
     * 2 (4) for fullscreen and 1 << 3 (8) for system UI visibility. Each field only ever holds its
     * own bit, so the fields are independent.
     */
    private static int statusBarOverrideFlags = 0x00000000;
    private static int fullscreenOverrideFlags = 0x00000000;
    private static int navigationBarOverrideFlags = 0x00000000;
    private static int systemUiOverrideFlags = 0x00000000;

    /**
     * Package-private, so only classes in this package set the fallback; the value reaches the
     * window only when applyStatusBarColor runs.
     */
    static void setDefaultStatusBarColor(int color) {
        SystemUiHelper.defaultStatusBarColor = color;
    }

    static void setDefaultNavigationBarColor(int color) {
        SystemUiHelper.defaultNavigationBarColor = color;
    }

    /**
     * Sets the color of the Android status bar.
     *
     * @param color the status bar color
     */
    //sets the color for the status bar of the android device
    public static void setStatusBarColor(final int color) {
        // Window.setStatusBarColor exists from Lollipop (API 21), so older versions return at
        // once. The version is read from KonyMain.mSDKVersion, not Build.VERSION.SDK_INT.
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // color is final so the anonymous Runnable can capture it. The window is looked up inside
        // run, so the color goes to whatever activity context is current when run executes.
        KonyMain.runOnMainThread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public final void run() {
                KonyMain ctx = KonyMain.getActContext();

                Window window = null;
                if (ctx != null && (window = ctx.getWindow()) != null) {
                    // The status bar color only shows while this flag is set on the window. It is
                    // added on every call and never cleared here.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(color);
                }
            }
        });
    }

    /**
     * With bit 0x1 set, for example after overrideStatusBarColor(0xFF000000), the override color
     * is used; otherwise defaultStatusBarColor, which is 0 if it was never set.
     */
    public static void applyStatusBarColor() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        int color = defaultStatusBarColor;
        if ((statusBarOverrideFlags & 0x00000001) == 0x00000001) {
            color = statusBarColor;
        }
        setStatusBarColor(color);
    }

    /**
     * The value and bit are written before the form is asked to refresh. With no current form,
     * only the stored state changes and nothing reaches the window here.
     */
    public static void overrideStatusBarColor(int color) {
        statusBarColor = color;
        statusBarOverrideFlags |= 0x00000001;

        LuaForm currentForm = LuaForm.getCurrentForm();
        if (currentForm != null) {
            currentForm.refreshStatusBarColor();
        }
    }

    /**
     * Clearing with &= ~0x1 leaves other bits untouched, so later apply calls fall back to
     * defaultStatusBarColor.
     */
    public static void resetStatusBarColor() {
        statusBarColor = 0;
        statusBarOverrideFlags &= ~0x00000001;

        LuaForm currentForm = LuaForm.getCurrentForm();
        if (currentForm != null) {
            currentForm.refreshStatusBarColor();
        }
    }

    /**
     * Sets the color for the Android navigation bar.
     *
     * @param color the navigation bar color
     */
    //sets the color for the navigationbar at the bottom of the device screen
    public static void setNavigationBarColor(final int color) {
        // Same Lollipop gate as the status bar, since Window.setNavigationBarColor also starts at
        // API 21.
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        KonyMain.runOnMainThread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public final void run() {
                KonyMain ctx = KonyMain.getActContext();
                Window window = null;
                // If the context or its window is null, the call has no effect and is not retried.
                if (ctx != null && (window = ctx.getWindow()) != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setNavigationBarColor(color);
                }
            }
        });
    }

    /**
     * Chooses between navigationBarColor and defaultNavigationBarColor by bit 0x2, the only bit
     * ever written to navigationBarOverrideFlags.
     */
    public static void applyNavigationBarColor() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        int color = defaultNavigationBarColor;
        if ((navigationBarOverrideFlags & 0x00000002) == 0x00000002) {
            color = navigationBarColor;
        }
        setNavigationBarColor(color);
    }

    /**
     * Mirrors overrideStatusBarColor, but uses bit 0x2 and the form's navigation bar refresh.
     */
    public static void overrideNavigationBarColor(int color) {
        navigationBarColor = color;
        navigationBarOverrideFlags |= 0x00000002;

        LuaForm currentForm = LuaForm.getCurrentForm();
        if (currentForm != null) {
            currentForm.refreshNavigationBarColor();
        }
    }

    /**
     * After this, applyNavigationBarColor uses defaultNavigationBarColor again.
     */
    public static void resetNavigationBarColor() {
        navigationBarColor = 0;
        navigationBarOverrideFlags &= ~0x00000002;

        LuaForm currentForm = LuaForm.getCurrentForm();
        if (currentForm != null) {
            currentForm.refreshNavigationBarColor();
        }
    }

    /**
     * sets fullscreen for the android device(Works only for Kitkat and above devices)
     *
     * @param fullscreen whether fullscreen is enabled
     */
    public static void setFullscreenMode(final boolean fullscreen) {
        // Only KitKat (API 19) and above; the value written for true is the same value case 14
        // below maps to, which needs KitKat.
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.KITKAT) {
            return;
        }

        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                // 0x00001004 is the value case 14 of setSystemUiVisibilityMode labels
                // IMMERSIVE_STICKY | FULLSCREEN. false writes 0, which replaces the decor view's
                // whole visibility value, not just these two flags.
                int vis = fullscreen ? 0x00001004 : 0x00000000;
                KonyMain ctx = KonyMain.getActContext();
                Window window = null;
                View decorView = null;
                if (ctx != null && (window = ctx.getWindow()) != null
                        && (decorView = window.getDecorView()) != null) {
                    decorView.setSystemUiVisibility(vis);
                }
            }
        });
    }

    /**
     * Unlike the colors, there is no stored default. Without bit 1 << 2 the result is false, so
     * applying with no override writes 0 to the decor view.
     */
    public static void applyFullscreenMode() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.KITKAT) {
            return;
        }

        boolean enableFullscreen = false;
        if ((fullscreenOverrideFlags & (1 << 2)) == (1 << 2)) {
            enableFullscreen = fullscreenEnabled;
        }
        setFullscreenMode(enableFullscreen);
    }

    /**
     * Stores the flag and sets bit 1 << 2, then asks the current form, if any, to refresh its
     * fullscreen mode.
     */
    public static void overrideFullscreenMode(boolean fullscreen) {
        fullscreenEnabled = fullscreen;
        fullscreenOverrideFlags |= (1 << 2);

        LuaForm currentForm = LuaForm.getCurrentForm();
        if (currentForm != null) {
            currentForm.refreshFullscreenMode();
        }
    }

    /**
     * Resets to false and clears bit 1 << 2, so applyFullscreenMode then writes 0.
     */
    public static void resetFullscreenMode() {
        fullscreenEnabled = false;
        fullscreenOverrideFlags &= ~(1 << 2);

        LuaForm currentForm = LuaForm.getCurrentForm();
        if (currentForm != null) {
            currentForm.refreshFullscreenMode();
        }
    }

    /**
     * sets the system UI visibility based on the visibility mode sent
     *
     * @param mode the visibility mode
     */
    public static void setSystemUiVisibilityMode(final int mode) {
        // Reads Build.VERSION.SDK_INT directly, unlike the other methods. It is captured as final
        // so the Runnable can branch on it. Devices below Ice Cream Sandwich (API 14) are ignored.
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }

        KonyMain.runOnMainThread(new Runnable() {
            @SuppressLint("InlinedApi")
            @Override
            public final void run() {
                // Starts at 0, so any mode outside 0..19, and any mode whose API check fails,
                // clears all visibility flags. For example, mode 8 on a Jelly Bean device fails
                // the KitKat check and writes 0.
                int visibilityMode = 0x00000000;
                // Modes 2 and 5-7 need Jelly Bean (API 16) and modes 8-19 need KitKat. Modes 0, 1,
                // 3 and 4 have no check beyond the outer one.
                switch (mode) {
                    case 0:
                        visibilityMode = 0x00000000; //View.SYSTEM_UI_FLAG_VISIBLE
                        break;
                    case 1:
                        visibilityMode = 0x00000001; //View.SYSTEM_UI_FLAG_LOW_PROFILE
                        break;
                    case 2:
                        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                            visibilityMode = 0x00000004; //View.SYSTEM_UI_FLAG_FULLSCREEN
                        }
                        break;
                    case 3:
                        visibilityMode = 0x00000002; //View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        break;
                    case 4:
                        visibilityMode = 0x00000006; //View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        break;
                    case 5:
                        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                            visibilityMode = 0x00000104; //View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        }
                        break;
                    case 6:
                        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                            visibilityMode = 0x00000102; //View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        }
                        break;
                    case 7:
                        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                            visibilityMode = 0x00000106; //View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        }
                        break;
                    case 8:
                        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            visibilityMode = 0x00000804; //View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        }
                        break;
                    case 9:
                        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            visibilityMode = 0x00000904; //View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        }
                        break;
                    case 10:
                        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            visibilityMode = 0x00000802; //View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        }
                        break;
                    case 11:
                        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            visibilityMode = 0x00000902; //View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        }
                        break;
                    case 12:
                        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            visibilityMode = 0x00000806; //View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        }
                        break;
                    case 13:
                        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            visibilityMode = 0x00000906; //View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        }
                        break;
                    case 14:
                        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            visibilityMode = 0x00001004; //View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                        }
                        break;
                    case 15:
                        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            visibilityMode = 0x00001104; //View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        }
                        break;
                    case 16:
                        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            visibilityMode = 0x00001002; //View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        }
                        break;
                    case 17:
                        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            visibilityMode = 0x00001102; //View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        }
                        break;
                    case 18:
                        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            visibilityMode = 0x00001006; //View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        }
                        break;
                    case 19:
                        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            visibilityMode = 0x00001106; //View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        }
                        break;
                }
                // The chosen flags replace the decor view's whole visibility value rather than
                // adding to it, so switching modes drops bits from the previous mode.
                KonyMain ctx = KonyMain.getActContext();
                Window window = null;
                View decorView = null;
                if (ctx != null && (window = ctx.getWindow()) != null
                        && (decorView = window.getDecorView()) != null) {
                    decorView.setSystemUiVisibility(visibilityMode);
                }
            }
        });
    }

    /**
     * The mode is stored unchecked; a value the switch does not handle later maps to 0 when
     * applied.
     */
    public static void overrideSystemUiVisibility(int systemUiMode) {
        systemUiVisibilityMode = systemUiMode;
        systemUiOverrideFlags |= (1 << 3);

        LuaForm currentForm = LuaForm.getCurrentForm();
        if (currentForm != null) {
            currentForm.refreshSystemUiVisibility();
        }
    }

    /**
     * Resets the mode to 0 and clears bit 1 << 3. After this, reapplySystemUiVisibility does
     * nothing, since it only acts when the bit is set.
     */
    public static void resetSystemUiVisibility() {
        systemUiVisibilityMode = 0;
        systemUiOverrideFlags &= ~(1 << 3);

        LuaForm currentForm = LuaForm.getCurrentForm();
        if (currentForm != null) {
            currentForm.refreshSystemUiVisibility();
        }
    }

    /**
     * Has no fallback branch: only when bit 1 << 3 is set is the stored mode sent again. For
     * example, after overrideSystemUiVisibility(14), each call sends mode 14 to
     * setSystemUiVisibilityMode, which checks SDK_INT itself as well.
     */
    public static void reapplySystemUiVisibility() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;

        if ((systemUiOverrideFlags & (1 << 3)) == (1 << 3)) {
            setSystemUiVisibilityMode(systemUiVisibilityMode);
        }
    }
}
