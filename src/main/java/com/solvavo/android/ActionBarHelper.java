package com.solvavo.android;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.solvavo.api.ui.Skin;

import java.lang.reflect.Method;

/**
 * This holds static state for a single action bar. Every setter does nothing unless enabled is
 * true.
 */
public final class ActionBarHelper {
    public static boolean enabled = false;

    public static void setEnabled(boolean status) {
        enabled = status;
    }

    private static ActionBar actionBar = null;
    private static TextView titleView = null;

    public static void setActionBar(ActionBar ab) {
        actionBar = ab;
    }

    /**
     * cleanup clears both references. A later setTitle then creates a fresh title view for the
     * next activity context.
     */
    public static void cleanup() {
        actionBar = null;
        titleView = null;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * setBackground, setTitle and setVisible use actionBar without a null check. They rely on
     * setActionBar having supplied one whenever enabled is true.
     */
    public static void setBackground(Drawable drawable) {
        if (enabled) {
            actionBar.setBackgroundDrawable(drawable);
        }
    }

    /**
     * With a Skin, the title is shown in a custom TextView that is reused across calls.
     * Without one, the standard action bar title is restored and the activity title is set
     * instead.
     */
    public static void setTitle(String title, Skin style) {
        if (enabled) {
            if (style != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // The view is created once and reused, so later calls only change its text and
                // styling.
                if (titleView == null) {
                    titleView = new TextView(KonyMain.getActContext());
                    titleView.setGravity(Gravity.CENTER_VERTICAL);
                    ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    titleView.setLayoutParams(params);
                }
                titleView.setText(title);
                // The skin is applied after the text is set, on every call.
                style.applyTo(titleView);
                actionBar.setCustomView(titleView);
                // Returning here skips setting the activity title, because the custom view already
                // shows it.
                return;
            } else {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
            }
        }
        // This is reached when the action bar is disabled, or when no Skin was given.
        KonyMain.getActContext().setTitle(title);

    }

    /**
     * The parameter shadows the static field, so the class name is needed to read the enabled
     * flag.
     */
    public static void setHomeButtonEnabled(boolean enabled) {
        if (ActionBarHelper.enabled) {
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(enabled);
            } else {
                KonyApplication.getKonyLoggerInstance().log(0,
                        "KonyActionBar", "actionBar is null");
            }
        }
    }

    public static void setIcon(String iconName) {
        if (enabled && iconName != null) {
            // The returned activity is discarded; only the drawable loaded next is used.
            KonyMain.getActContext();
            Drawable iconDrawable = KonyMain.loadDrawable(iconName);
            if (KonyMain.mSDKVersion >= '\016' && iconDrawable != null) {
                Method m = null;
                try {
                    // setIcon is looked up and invoked reflectively. Any exception is swallowed,
                    // so a failure leaves the current icon unchanged.
                    m = actionBar.getClass().getMethod("setIcon", new Class[]{
                            Drawable.class});
                    m.invoke(actionBar, new Object[]{iconDrawable});
                } catch (Exception e) {
                }
            }
        }
    }

    public static void setHomeAsUpIndicator(String path) {
        if (enabled && path != null && path.length() > 0) {
            KonyMain.getActContext();
            Drawable iconDrawable = KonyMain.loadDrawable(path);
            if (KonyMain.mSDKVersion >= '\016' && iconDrawable != null) {
                Method m = null;
                try {
                    // This is the same reflective pattern as setIcon. A failed lookup or invoke
                    // leaves the indicator as it was.
                    m = actionBar.getClass().getMethod("setHomeAsUpIndicator",
                            new Class[]{Drawable.class});
                    m.invoke(actionBar, new Object[]{iconDrawable});
                } catch (Exception e) {
                }
            }
        }
    }

    public static void setVisible(boolean visibility) {
        if (enabled) {
            if (visibility) {
                // Checking isShowing first avoids calling show or hide when the bar is already in
                // the requested state.
                if (!actionBar.isShowing()) {
                    actionBar.show();
                }
            } else {
                if (actionBar.isShowing()) {
                    actionBar.hide();
                }
            }
        }
    }

    public static void setHomeAsUpEnabled(boolean visibility) {
        if (enabled) {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(visibility);
            } else {
                KonyApplication.getKonyLoggerInstance().log(0,
                        "KonyActionBar", "actionBar is null");
            }
        }
    }

    public static int getActionBarHeight() {
        int actionBarHeight = 0;
        // The attribute id is looked up by name in the app's own package at run time, not taken
        // from a compile-time constant.
        int at[] = {KonyMain.getAppContext().getResources()
                .getIdentifier("actionBarSize", "attr",
                        KonyMain.getAppContext().getPackageName())};
        Activity a = KonyMain.getActContext();
        TypedArray ta = a.obtainStyledAttributes(at);
        // This returns -1 when the attribute has no dimension in the activity's theme.
        actionBarHeight = ta.getDimensionPixelSize(0, -1);
        // The TypedArray has to be recycled after reading. The pixel size is copied into a local
        // before recycling.
        ta.recycle();
        return actionBarHeight;
    }
}
