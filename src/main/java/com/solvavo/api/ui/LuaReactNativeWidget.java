/*
 * Wraps a React Native container as a Lua-configured widget: the three-table constructor copies
 * the app id, visibility and native module package list from the config tables into the widget's
 * own table. The first getWidget call in the KONY_WIDGET_BACKUP state turns those entries into a
 * ReactNativeView, starts it, moves the state to KONY_WIDGET_RESTORE and caches the view in
 * widgetView. setVisibility always records the value and forwards it to the view only once it is
 * live. cleanup stops and drops the view and puts the state back to backup, so a later build
 * creates a fresh one.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public final class LuaReactNativeWidget extends LuaWidget {
    /**
     * These key names are shared by the constructor (reading config), getWidget (reading the
     * widget's own table) and getProperties (advertising supported properties).
     */
    private static String APP_ID_KEY = "reactNativeAppID";
    private ReactNativeView reactView = null;
    /**
     * The module package list is read only from pspConfig, never from basicConfig or layoutConfig.
     */
    private static String MODULE_PACKAGES_KEY = "nativeModulePackages";

    /**
     * This constructor passes the table straight to the superclass with a null second argument and
     * copies none of the keys that the three-table constructor handles.
     */
    public LuaReactNativeWidget(final LuaTable luaTable) {
        super(luaTable, null);
    }

    public LuaReactNativeWidget(
            final LuaTable basicConfig, final LuaTable layoutConfig, final LuaTable pspConfig) {
        // The capacity hint is the combined entry count of the three config tables, and each null
        // table counts as zero; basicConfig itself must not be null because its widget id is read on
        // the next lines.
        super(0, (basicConfig != null ? basicConfig.map.size() : 0) + (layoutConfig != null ?
                layoutConfig.map.size() : 0) + (pspConfig != null ? pspConfig.map.size() : 0), 1.0f, true);
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        setTable(LuaWidget.ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));
        super.init(mBasicConfig, mLayoutConfig, mPspConfig);
        Object value;
        // Each key is copied only when present; an absent key reads as LuaNil.nil, so getWidget
        // later skips it and the view keeps its own default.
        if ((value =  mBasicConfig.getTable(APP_ID_KEY)) != LuaNil.nil) {
            setTable(APP_ID_KEY, value);
        }
        if ((value = mBasicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            setTable(ATTR_WIDGET_ISVISIBLE, value);
        }
        // Unlike basicConfig, pspConfig may be null, in which case no package list is stored.
        if (pspConfig != null) {
            if ((value = pspConfig.getTable(MODULE_PACKAGES_KEY)) != LuaNil.nil) {
                setTable(MODULE_PACKAGES_KEY, value);
            }
        }
    }

    public final View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }
        // The view is built only from the backup state; in any other state with no cached view,
        // whatever reactView holds (possibly null) is cached and returned.
        if (widgetState == KONY_WIDGET_BACKUP) {
            reactView = new ReactNativeView(KonyMain.getActContext());
            Object value;
            if ((value = getTable(APP_ID_KEY)) != LuaNil.nil) {
                // The app id must reach the view before start(), which logs and builds nothing
                // when the id is null.
                reactView.setAppId((String) CommonUtil.convertValue(value, 2));
            }
            if ((value = getTable(MODULE_PACKAGES_KEY)) != LuaNil.nil) {
                reactView.setNativeModulePackages((LuaTable) value);
            }
            if ((value = getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
                reactView.setVisibility(toVisibility((Boolean) CommonUtil.parseBooleanOrNull(value)));
            }
            // start() runs after every setter because it reads the app id and package names while
            // building the React instance.
            reactView.start();
            // After this, setVisibility forwards changes to reactView instead of only storing
            // them.
            widgetState = KONY_WIDGET_RESTORE;
        }
        widgetView = reactView;
        return widgetView;
    }

    public String getType() {
        return "ReactNativeContainer";
    }

    public String toString() {
        return "LuaReactNativeContainer: " + getTable(ATTR_WIDGET_ID);
    }

    /**
     * The value is stored in the table even before the view exists, so a later getWidget applies
     * it when building.
     */
    public void setVisibility(final boolean b) {
        setTable(ATTR_WIDGET_ISVISIBLE, b);
        if (widgetState == KONY_WIDGET_RESTORE) {
            reactView.setVisibility(toVisibility(b));
        }
    }

    public void setWidth(final int n) {
    }

    public void setHeight(final int n) {
    }

    public void setFontColor(final Object[] array) {
    }

    public void setEnabled(final boolean b) {
    }

    public void setFocus() {
    }

    public void handleOrientationChange(final int n) {
    }

    public final void setWeight() {
    }

    public final int getWidth() {
        return 0;
    }

    public LuaWidget getParent() {
        return parentWidget;
    }

    public Object getProperty(String s) {
        return getTable(s);
    }

    /**
     * Only the app id and module package keys are listed, each with its expected Lua type.
     */
    public java.util.Hashtable getProperties() {
        Hashtable supportedProperties = new Hashtable();
        supportedProperties.put(APP_ID_KEY, "string");
        supportedProperties.put(MODULE_PACKAGES_KEY, "table");
        return supportedProperties;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (reactView != null) {
            reactView.stop();
            reactView = null;
        }
        // Resetting to backup makes the next getWidget that finds no cached view build and start a
        // new ReactNativeView.
        widgetState = KONY_WIDGET_BACKUP;
    }

    public final LuaWidget getChildWidget(String s) {
        return null;
    }

    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    public final String getID() {
        return getTable(ATTR_WIDGET_ID).toString();
    }
}
