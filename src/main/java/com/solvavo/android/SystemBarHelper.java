/*
 * Keeps the app's chosen status bar color, navigation bar color, status bar hiding and system bar
 * mode in static fields, and applies them to the current activity's window. Each setter stores a
 * value, sets a marker bit and asks the current LuaForm, if any, to refresh. Each refresh method
 * uses the stored value while its bit is set and a default otherwise, then calls an apply method
 * that makes the window change on the main thread. On API 30 and up, hiding goes through the
 * window's WindowInsetsController; below that it sets decor view system UI flags. Some bar modes
 * also install a single shared insets listener, so content keeps the space of bars that are
 * hidden.
 */
package com.solvavo.android;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.solvavo.api.ui.LuaForm;

/**
 * All state is static and shared by every form. The window is looked up again on each apply, so
 * stored choices reach whichever activity is current at that moment.
 */
public final class SystemBarHelper {
    /**
     * Used by refreshStatusBarColor whenever bit 0x01 of statusBarColorFlags is clear, that is,
     * when the app has not set its own color.
     */
    private static int defaultStatusBarColor;
    private static int defaultNavigationBarColor;
    /**
     * The app's chosen color; it counts only while statusBarColorFlags has bit 0x01 set.
     */
    private static int statusBarColor;
    private static int navigationBarColor;
    /**
     * Bit 0x01 marks statusBarColor as set; 0 means fall back to defaultStatusBarColor.
     */
    private static int statusBarColorFlags = 0;
    /**
     * Bit 0x02 marks navigationBarColor as set; it lives in its own int, separate from the status
     * bar flag.
     */
    private static int navigationBarColorFlags = 0;
    /**
     * The app's hide choice; it counts only while statusBarHiddenFlags has bit 0x04 set.
     */
    private static boolean statusBarHidden;
    private static int statusBarHiddenFlags = 0;
    /**
     * Mode number 0 to 19 handed to applySystemBarsMode; bit 0x08 of uiVisibilityFlags marks it as
     * set.
     */
    private static int uiVisibilityMode;
    private static int uiVisibilityFlags = 0;
    /**
     * The one listener that reports bar insets even while the bars are hidden; null while none is
     * installed, which removeInsetsListener restores.
     */
    private static View.OnApplyWindowInsetsListener insetsListener = null;
    /**
     * Insets type mask chosen by the last applySystemBarsMode call on API 30 and up. The listener
     * reads it on every insets pass, so a mode change alters what an existing listener reports
     * without building a new one.
     */
    private static int insetsTypes = 0;

    /**
     * The new default shows up on the next refreshStatusBarColor, and only while no app color is
     * set.
     */
    static void setDefaultStatusBarColor(int color) {
        defaultStatusBarColor = color;
    }

    static void setDefaultNavigationBarColor(int color) {
        defaultNavigationBarColor = color;
    }

    /**
     * Skipped below Lollipop, judged by KonyMain.mSDKVersion. The window change runs in a Runnable
     * on the main thread; if no activity or window exists when it runs, the color is dropped and
     * nothing retries it.
     */
    public static void applyStatusBarColor(final int color) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
            return;

        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KonyMain activity = KonyMain.getActContext();
                if (activity == null)
                    return;

                Window window = activity.getWindow();
                if (window == null)
                    return;

                // The window shows setStatusBarColor only while it draws system bar backgrounds,
                // so the flag is added before the color is set.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        });
    }

    public static void refreshStatusBarColor() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
            return;

        // Example: after setStatusBarColor(0xFF2196F3) the flags are 0x01, so that color is
        // applied; after clearStatusBarColor the flags are 0, so defaultStatusBarColor is applied.
        int color = ((statusBarColorFlags & 0x01) == 0x01) ? statusBarColor : defaultStatusBarColor;
        applyStatusBarColor(color);
    }

    /**
     * Stores the color and marks it as set, then asks the current form to refresh. With no current
     * form nothing changes on screen until a later refresh.
     */
    public static void setStatusBarColor(int color) {
        statusBarColor = color;
        statusBarColorFlags |= 0x01;

        LuaForm renderer = LuaForm.getCurrentForm();
        if (renderer != null)
            renderer.refreshStatusBarColor();
    }

    /**
     * Zeroes the color and clears bit 0x01, so the next refresh falls back to
     * defaultStatusBarColor.
     */
    public static void clearStatusBarColor() {
        statusBarColor = 0;
        statusBarColorFlags &= ~0x01;

        LuaForm renderer = LuaForm.getCurrentForm();
        if (renderer != null)
            renderer.refreshStatusBarColor();
    }

    /**
     * Same steps as applyStatusBarColor, applied to the navigation bar.
     */
    public static void applyNavigationBarColor(final int color) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
            return;

        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KonyMain activity = KonyMain.getActContext();
                if (activity == null)
                    return;

                Window window = activity.getWindow();
                if (window == null)
                    return;

                // As for the status bar, the color takes effect only while the window draws system
                // bar backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(color);
            }
        });
    }

    public static void refreshNavigationBarColor() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
            return;

        // Example: with navigationBarColorFlags 0x02 the stored color is used; with 0 the default
        // is used.
        int color = ((navigationBarColorFlags & 0x02) == 0x02) ? navigationBarColor : defaultNavigationBarColor;
        applyNavigationBarColor(color);
    }

    /**
     * Stores the color and marks it with bit 0x02, then asks the current form, if any, to refresh.
     */
    public static void setNavigationBarColor(int color) {
        navigationBarColor = color;
        navigationBarColorFlags |= 0x02;

        LuaForm renderer = LuaForm.getCurrentForm();
        if (renderer != null)
            renderer.refreshNavigationBarColor();
    }

    /**
     * Clears bit 0x02, so the next refresh applies defaultNavigationBarColor.
     */
    public static void clearNavigationBarColor() {
        navigationBarColor = 0;
        navigationBarColorFlags &= ~0x02;

        LuaForm renderer = LuaForm.getCurrentForm();
        if (renderer != null)
            renderer.refreshNavigationBarColor();
    }

    /**
     * Gated on KitKat through KonyMain.mSDKVersion. Inside the Runnable, Build.VERSION.SDK_INT
     * picks between the insets controller and the older decor view flags.
     */
    public static void applyStatusBarHidden(final boolean hide) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.KITKAT)
            return;

        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Window window = currentWindow();
                    WindowInsetsController controller = (window != null) ? window.getInsetsController() : null;
                    if (controller == null)
                        return;

                    // A hidden bar can be swiped back in for a moment. Showing the bar resets the
                    // behavior to show-by-touch.
                    if (hide) {
                        controller.hide(WindowInsets.Type.statusBars());
                        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    } else {
                        controller.show(WindowInsets.Type.statusBars());
                        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH);
                    }
                    return;
                }

                // Below API 30, FULLSCREEN with IMMERSIVE_STICKY hides the bar and lets a swipe
                // show it briefly. SYSTEM_UI_FLAG_VISIBLE is 0.
                int flags = (hide) ? (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                                   : View.SYSTEM_UI_FLAG_VISIBLE;

                View decorView = currentDecorView();
                if (decorView != null) {
                    // setSystemUiVisibility replaces the whole flag set on the decor view, so this
                    // call and applySystemBarsMode overwrite each other; the last one applied
                    // wins.
                    decorView.setSystemUiVisibility(flags);
                }
            }
        });

    }

    public static void refreshStatusBarHidden() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.KITKAT)
            return;

        // With bit 0x04 clear, hide is false, so a cleared choice shows the bar rather than
        // leaving it as it was.
        boolean hide = ((statusBarHiddenFlags & 0x04) == 0x04) ? statusBarHidden : false;
        applyStatusBarHidden(hide);
    }

    /**
     * Stores the choice and marks it with bit 0x04, then asks the current form, if any, to refresh
     * fullscreen mode.
     */
    public static void setStatusBarHidden(boolean hide) {
        statusBarHidden = hide;
        statusBarHiddenFlags |= 0x04;

        LuaForm renderer = LuaForm.getCurrentForm();
        if (renderer != null)
            renderer.refreshFullscreenMode();
    }

    /**
     * Clears bit 0x04; on the next refresh the status bar is shown.
     */
    public static void clearStatusBarHidden() {
        statusBarHidden = false;
        statusBarHiddenFlags &= ~0x04;

        LuaForm renderer = LuaForm.getCurrentForm();
        if (renderer != null)
            renderer.refreshFullscreenMode();
    }

    /**
     * The mode picks which bars to hide, how hidden bars come back, and whether the insets
     * listener keeps their space.
     */
    public static void applySystemBarsMode(final int mode) {
        // Unlike the other apply methods, this branch decides on Build.VERSION.SDK_INT rather than
        // KonyMain.mSDKVersion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // These starting values apply to any mode not listed in the switch: both bars hidden,
            // show-by-touch behavior and no listener.
            int types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
            boolean hide = true;
            boolean listener = false;
            int behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
            // Mode 0 shows both bars and mode 1 hides all system bars. Modes 2 to 4 hide the
            // status bar, the navigation bar or both with touch behavior, and 5 to 7 do the same
            // with the listener. Modes 8 to 13 use swipe behavior and 14 to 19 transient swipe,
            // each group in the order status, status with listener, nav, nav with listener, both,
            // both with listener.
            switch (mode) {
                case 0:
                    types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                    // Mode 0 is the only case that shows bars; every other path leaves hide true.
                    hide = false;
                    break;
                case 1:
                    types = WindowInsets.Type.systemBars();
                    break;
                case 2:
                    types = WindowInsets.Type.statusBars();
                    break;
                case 3:
                    types = WindowInsets.Type.navigationBars();
                    break;
                case 4:
                    types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                    break;
                case 5:
                    // The listener modes are exactly those whose pre-API-30 flags below include
                    // SYSTEM_UI_FLAG_LAYOUT_STABLE, so both paths lay content out as if the hidden
                    // bars were still there.
                    listener = true;
                    types = WindowInsets.Type.statusBars();
                    break;
                case 6:
                    listener = true;
                    types = WindowInsets.Type.navigationBars();
                    break;
                case 7:
                    listener = true;
                    types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                    break;
                case 8:
                    behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
                    types = WindowInsets.Type.statusBars();
                    break;
                case 9:
                    behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
                    listener = true;
                    types = WindowInsets.Type.statusBars();
                    break;
                case 10:
                    behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
                    types = WindowInsets.Type.navigationBars();
                    break;
                case 11:
                    behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
                    listener = true;
                    types = WindowInsets.Type.navigationBars();
                    break;
                case 12:
                    behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
                    types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                    break;
                case 13:
                    behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
                    listener = true;
                    types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                    break;
                case 14:
                    behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
                    types = WindowInsets.Type.statusBars();
                    break;
                case 15:
                    behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
                    listener = true;
                    types = WindowInsets.Type.statusBars();
                    break;
                case 16:
                    behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
                    types = WindowInsets.Type.navigationBars();
                    break;
                case 17:
                    behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
                    listener = true;
                    types = WindowInsets.Type.navigationBars();
                    break;
                case 18:
                    behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
                    types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                    break;
                case 19:
                    behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
                    listener = true;
                    types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                    break;
            }
            // Stored before the listener is created or reattached, so its first insets pass
            // already sees the new mask.
            insetsTypes = types;

            if (listener) {
                // Only one listener is ever made; if the decor view is not ready yet, nothing is
                // stored, and a later call can try again. A recreated activity has a new decor
                // view, so a later call sets the same listener on it.
                if (insetsListener == null) {
                    View v = currentDecorView();
                    // setOnApplyWindowInsetsListener exists only from KITKAT_WATCH, so no listener
                    // is built below that level.
                    if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        insetsListener = new View.OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                WindowInsets window = insets;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    // report the bars' insets even while they are hidden
                                    KonyMain activity = KonyMain.getActContext();
                                    WindowManager manager = (activity != null) ? activity.getWindowManager() : null;
                                    WindowMetrics metrics = (manager != null) ? manager.getCurrentWindowMetrics() : null;
                                    if (metrics != null) {
                                        // getInsetsIgnoringVisibility gives bar sizes whether the
                                        // bars are shown or not. For example, a hidden status bar
                                        // of 24 px still yields top 24, so content does not move
                                        // up into its space.
                                        android.graphics.Insets cutouts = metrics.getWindowInsets().getInsetsIgnoringVisibility(insetsTypes);
                                        // The Builder copies the incoming insets, and only the
                                        // system window insets are replaced with the bar sizes.
                                        window = new WindowInsets.Builder(insets).setSystemWindowInsets(Insets.of(cutouts.left, cutouts.top, cutouts.right, cutouts.bottom)).build();
                                    }
                                }
                                // Returns the insets unchanged when the window metrics cannot be read.
                                return window;
                            }
                        };
                        v.setOnApplyWindowInsetsListener(insetsListener);
                    }
                } else {
                    // Reattaches the existing listener to the current decor view, which may be a
                    // different view from the one it was first set on.
                    View v = currentDecorView();
                    if (v != null)
                        v.setOnApplyWindowInsetsListener(insetsListener);
                }
            } else {
                // Modes without a listener detach it, so hidden bars stop keeping their layout
                // space.
                removeInsetsListener();
            }

            // The anonymous Runnable can capture only effectively final locals, and hide, types
            // and behavior are reassigned in the switch, so final copies are made.
            final boolean hideStatusNavigation = hide;
            final int types_ = types;
            final int behavior_ = behavior;

            // If no window or controller exists when this runs, the mode is not applied, even
            // though insetsTypes and the listener were already updated above.
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Window window = currentWindow();
                        WindowInsetsController controller = (window != null) ? window.getInsetsController() : null;
                        if (controller == null)
                            return;

                        if (hideStatusNavigation) {
                            controller.hide(types_);
                            // The behavior is set in both branches; for mode 0 it is
                            // show-by-touch.
                            controller.setSystemBarsBehavior(behavior_);
                        } else {
                            controller.show(types_);
                            controller.setSystemBarsBehavior(behavior_);
                        }
                    }
                }
            });

            return;
        }

        // System UI visibility flags start at Ice Cream Sandwich, so nothing is done below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;

        // Copied into a final local so the Runnable can read it.
        final int sdkInt = Build.VERSION.SDK_INT;
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int flags;
                // Flags that need Jelly Bean (FULLSCREEN, LAYOUT_STABLE) or KitKat (IMMERSIVE,
                // IMMERSIVE_STICKY) drop to 0 on older versions. Since 0 equals
                // SYSTEM_UI_FLAG_VISIBLE, such a mode shows the bars; for example, mode 9 on API
                // 18 yields 0.
                switch (mode) {
                    case 0:
                        flags = View.SYSTEM_UI_FLAG_VISIBLE;
                        break;
                    case 1:
                        // Mode 1 here dims the bars instead of hiding them.
                        flags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                        break;
                    case 2:
                        flags = (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0;
                        break;
                    case 3:
                        // HIDE_NAVIGATION has no version check because it exists from Ice Cream
                        // Sandwich, the floor checked above.
                        flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        break;
                    case 4:
                        flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN;
                        break;
                    case 5:
                        flags = (sdkInt >= Build.VERSION_CODES.JELLY_BEAN)
                            ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                            : 0;
                        break;
                    case 6:
                        flags = (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0;
                        break;
                    case 7:
                        flags = (sdkInt >= Build.VERSION_CODES.JELLY_BEAN)
                            ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                            : 0;
                        break;
                    case 8:
                        // With IMMERSIVE, a swipe brings the bars back and they stay; modes 14 to
                        // 19 use IMMERSIVE_STICKY, where swiped-in bars are shown only for a
                        // moment.
                        flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN : 0;
                        break;
                    case 9:
                        flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            : 0;
                        break;
                    case 10:
                        flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            : 0;
                        break;
                    case 11:
                        flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            : 0;
                        break;
                    case 12:
                        flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            : 0;
                        break;
                    case 13:
                        flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            : 0;
                        break;
                    case 14:
                        flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            : 0;
                        break;
                    case 15:
                        flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            : 0;
                        break;
                    case 16:
                        flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            : 0;
                        break;
                    case 17:
                        flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            : 0;
                        break;
                    case 18:
                        flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            : 0;
                        break;
                    case 19:
                        flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            : 0;
                        break;
                    default:
                        // On this path any mode outside 0 to 19 shows the bars.
                        flags = View.SYSTEM_UI_FLAG_VISIBLE;
                        break;
                }

                // The activity is looked up when the Runnable runs, not when it is posted, so the
                // flags reach whichever activity is current then.
                KonyMain activity = KonyMain.getActContext();
                Window window = (activity != null) ? activity.getWindow() : null;
                View decorView = (window != null) ? window.getDecorView() : null;

                if (decorView != null) {
                    // Replaces all earlier flags on the decor view, including any set by
                    // applyStatusBarHidden.
                    decorView.setSystemUiVisibility(flags);
                }
            }
        });
    }

    /**
     * Stores the mode and marks it with bit 0x08, then asks the current form, if any, to refresh
     * system UI visibility.
     */
    public static void setUiVisibilityMode(int mode) {
        uiVisibilityMode = mode;
        uiVisibilityFlags |= 0x08;

        LuaForm renderer = LuaForm.getCurrentForm();
        if (renderer != null)
            renderer.refreshSystemUiVisibility();
    }

    /**
     * Clears bit 0x08; on the next refresh only the listener is removed, and the bars keep their
     * current visibility.
     */
    public static void clearUiVisibilityMode() {
        uiVisibilityMode = 0;
        uiVisibilityFlags &= ~0x08;

        LuaForm renderer = LuaForm.getCurrentForm();
        if (renderer != null)
            renderer.refreshSystemUiVisibility();
    }

    /**
     * Gated on KonyMain.mSDKVersion, while applySystemBarsMode then decides its own path from
     * Build.VERSION.SDK_INT.
     */
    public static void refreshUiVisibilityMode() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;

        boolean refresh = ((uiVisibilityFlags & 0x08) == 0x08);
        if (refresh) {
            applySystemBarsMode(uiVisibilityMode);
        } else if (insetsListener != null) {
            // The listener is removed only when one exists, so a refresh with no mode set and no
            // listener does nothing.
            removeInsetsListener();
        }
    }

    private static void removeInsetsListener() {
        // No listener can have been installed below KITKAT_WATCH, so the early return leaves
        // nothing attached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            return;

        View v = currentDecorView();
        if (v != null) {
            v.setOnApplyWindowInsetsListener(null);
        }

        // Nulling the field lets the next listener mode build a fresh listener and attach it to
        // the current decor view.
        insetsListener = null;
    }

    /**
     * Returns null when no activity is current; every caller then skips its work.
     */
    private static Window currentWindow() {
        Window window = null;
        KonyMain activity = KonyMain.getActContext();
        if (activity != null) {
            window = activity.getWindow();
        }
        return window;
    }

    /**
     * Returns null when there is no current activity or window.
     */
    private static View currentDecorView() {
        View decorView = null;
        Window window = currentWindow();
        if (window != null) {
            decorView = window.getDecorView();
        }
        return decorView;
    }
}
