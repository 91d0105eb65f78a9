/*
 * Keeps defaults and overrides for status bar color, navigation bar color, translucent status and
 * system UI flags, and applies them on the main thread. Each setting has its own flags field with
 * one bit: 1 for status color, 2 for navigation color, 4 for translucency and 8 for UI flags.
 * Setting an override stores the value, sets the bit and asks the current form, if any, to
 * refresh; clearing resets both. The apply methods use the override when its bit is set. Otherwise
 * the colors fall back to their defaults, translucency falls back to false, and UI flags post
 * nothing.
 */
package com.solvavo.android;

import android.os.Build;

import com.solvavo.api.ui.LuaForm;

public final class SystemBarManager {
    static void setStatusBarColorDefault(int color) {
        statusBarColorDefault = color;
    }
    
    static void setNavigationBarColorDefault(int color) {
        navigationBarColorDefault = color;
    }
    
    /**
     * Below Lollipop (API 21) this does nothing; otherwise the change is posted to the main
     * thread.
     */
    public static void setStatusBarColor(int color) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
            return;
        KonyMain.runOnMainThread(new StatusBarColorTask(color));
    }
    
    public static void applyStatusBarColor() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
            return;
        // Example: flags 1 picks statusBarColorOverride, and flags 0 picks statusBarColorDefault.
        int overrideBit = (statusBarOverrideFlags & 1);
        int color;
        if (overrideBit == 1) color = statusBarColorOverride;
        else color = statusBarColorDefault;
        setStatusBarColor(color);
    }
    
    public static void setStatusBarOverride(int color) {
        statusBarColorOverride = color;
        // The value and bit are stored even below Lollipop, because only the apply path checks the
        // API level.
        statusBarOverrideFlags = (statusBarOverrideFlags | 1);
        LuaForm form = LuaForm.getCurrentForm();
        if (form != null)
            form.refreshStatusBarColor();
    }
    
    public static void clearStatusBarOverride() {
        statusBarColorOverride = 0;
        // The mask 0xfffffffe clears bit 1 and keeps any other bits.
        statusBarOverrideFlags = (statusBarOverrideFlags & 0xfffffffe);
        LuaForm form = LuaForm.getCurrentForm();
        if (form != null)
            form.refreshStatusBarColor();
    }
    
    public static void setNavigationBarColor(int color) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
            return;
        KonyMain.runOnMainThread(new NavigationBarColorTask(color));
    }
    
    public static void applyNavigationBarColor() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
            return;
        // Navigation overrides use bit 2 of their own field, so the test compares against 2, not
        // 1.
        int overrideBit = (navigationBarOverrideFlags & 2);
        int color;
        if (overrideBit == 2) color = navigationBarColorOverride;
        else color = navigationBarColorDefault;
        setNavigationBarColor(color);
    }
    
    public static void setNavigationBarOverride(int color) {
        navigationBarColorOverride = color;
        navigationBarOverrideFlags = (navigationBarOverrideFlags | 2);
        LuaForm form = LuaForm.getCurrentForm();
        if (form != null)
            form.refreshNavigationBarColor();
    }
    
    public static void clearNavigationBarOverride() {
        navigationBarColorOverride = 0;
        // The mask 0xfffffffd clears only bit 2.
        navigationBarOverrideFlags = (navigationBarOverrideFlags & 0xfffffffd);
        LuaForm form = LuaForm.getCurrentForm();
        if (form != null)
            form.refreshNavigationBarColor();
    }
    
    public static void setTranslucentStatus(boolean translucent) {
        // Translucency needs KitKat (API 19), a lower level than the colors need.
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.KITKAT)
            return;
        KonyMain.runOnMainThread(new TranslucentStatusTask(translucent));
    }
    
    public static void applyTranslucentStatus() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.KITKAT)
            return;
        boolean translucent = false;
        // Without the override bit, translucency is off; there is no stored default for it.
        if ((translucentOverrideFlags & 4) == 4) translucent = translucentStatusBar;
        setTranslucentStatus(translucent);
    }
    
    public static void setTranslucentStatusOverride(boolean translucent) {
        translucentStatusBar = translucent;
        translucentOverrideFlags = (translucentOverrideFlags | 4);
        LuaForm form = LuaForm.getCurrentForm();
        if (form != null)
            form.refreshFullscreenMode();
    }
    
    public static void clearTranslucentStatusOverride() {
        translucentStatusBar = false;
        // The mask 0xfffffffb clears only bit 4.
        translucentOverrideFlags = (translucentOverrideFlags & 0xfffffffb);
        LuaForm form = LuaForm.getCurrentForm();
        if (form != null)
            form.refreshFullscreenMode();
    }
    
    public static void setUiFlags(int flags) {
        // Unlike the other setters, this reads Build.VERSION.SDK_INT directly and passes it on to
        // the task. ICE_CREAM_SANDWICH is API 14.
        int sdkVersion = Build.VERSION.SDK_INT;
        if(sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;
        KonyMain.runOnMainThread(new SystemUiFlagsTask(flags, sdkVersion));
    }
    
    public static void setUiFlagsOverride(int flags) {
        uiFlagsOverrideValue = flags;
        uiOverrideFlags = (uiOverrideFlags | 8);
        LuaForm form = LuaForm.getCurrentForm();
        if (form != null)
            form.refreshSystemUiVisibility();
    }
    
    public static void clearUiFlagsOverride() {
        uiFlagsOverrideValue = 0;
        // The mask 0xfffffff7 clears only bit 8.
        uiOverrideFlags = (uiOverrideFlags & 0xfffffff7);
        LuaForm form = LuaForm.getCurrentForm();
        if (form != null)
            form.refreshSystemUiVisibility();
    }
    
    public static void applyUiFlagsOverride() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;
        int overrideBit = (uiOverrideFlags & 8);
        // With the bit clear, nothing is posted, and there is no default value to fall back to.
        if (overrideBit == 8) setUiFlags(uiFlagsOverrideValue);
    }
    
    static {
        // All override bits start cleared, so the apply methods use the fallbacks until an
        // override is set.
        statusBarOverrideFlags = 0;
        translucentOverrideFlags = 0;
        navigationBarOverrideFlags = 0;
        uiOverrideFlags = 0;
    }
    
    private static int navigationBarColorDefault;
    private static int navigationBarColorOverride;
    private static int navigationBarOverrideFlags;
    private static int statusBarColorDefault;
    private static int statusBarColorOverride;
    private static int statusBarOverrideFlags;
    private static boolean translucentStatusBar;
    private static int translucentOverrideFlags;
    private static int uiFlagsOverrideValue;
    private static int uiOverrideFlags;
}
