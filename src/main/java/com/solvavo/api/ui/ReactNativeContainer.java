/*
 * Hosts a React Native view as a script widget. The constructor copies the app id, the visibility
 * flag and the native module packages from the config tables into the widget's own table.
 * getWidget builds, configures and starts the view on demand, then caches it. Widget state drives
 * the lifecycle: BACKUP means a view must be created, and RESTORE means a live view exists.
 * cleanup stops the view and returns the widget to BACKUP, so the next getWidget builds a fresh
 * one. Most layout and styling setters do nothing.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

import com.solvavo.api.util.CommonUtil;

public final class ReactNativeContainer extends LuaWidget {
    private static String appIdKey = "reactNativeAppID";
    private static String modulePackagesKey = "nativeModulePackages";
    private ReactNativeView nativeView = null;

    public ReactNativeContainer(LuaTable basicConfig) {
        super(basicConfig, null);
    }

    public ReactNativeContainer(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        // The initial table capacity is the total entry count of the three configs, with a null
        // config counting as zero; for example 4 basic, 2 layout and no psp entries gives 6.
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0)
                + (pspConfig != null ? pspConfig.map.size() : 0), 1.0F, true);
        this.mBasicConfig = basicConfig;
        this.mLayoutConfig = layoutConfig;
        this.mPspConfig = pspConfig;
        // basicConfig is dereferenced here without a null check, so it must be non-null even
        // though the size sum above tolerates null.
        super.setTable(LuaWidget.ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));
        super.init(basicConfig, layoutConfig, pspConfig);
        // Keys missing from the config read back as LuaNil.nil and are left out of the widget
        // table, so getWidget's nil checks skip them.
        Object appID = basicConfig.getTable(appIdKey);
        if (appID != LuaNil.nil) {
            super.setTable(appIdKey, appID);
        }

        Object widgetVisibility = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE);
        if (widgetVisibility != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, widgetVisibility);
        }

        // pspConfig is optional, and module packages are read only from it, not from basicConfig.
        if (pspConfig != null) {
            Object nativeModulePackages = pspConfig.getTable(modulePackagesKey);
            if (nativeModulePackages != LuaNil.nil) {
                super.setTable(modulePackagesKey, nativeModulePackages);
            }
        }

    }

    public View getWidget() {
        if (this.widgetView != null) {
            return this.widgetView;
        } else {
            // A view is created only in the BACKUP state; after cleanup the state is BACKUP again,
            // so a later call rebuilds and restarts it.
            if (this.widgetState == KONY_WIDGET_BACKUP) {
                this.nativeView = new ReactNativeView(KonyMain.getActContext());
                Object appID = super.getTable(appIdKey);
                if (appID != LuaNil.nil) {
                    String appId = (String) CommonUtil.convertValue(appID, 2);
                    this.nativeView.setAppId(appId);
                }

                Object nativeModulePackages = super.getTable(modulePackagesKey);
                if (nativeModulePackages != LuaNil.nil) {
                    this.nativeView.setNativeModulePackages((LuaTable) nativeModulePackages);
                }

                Object widgetVisibility = super.getTable(ATTR_WIDGET_ISVISIBLE);
                if (widgetVisibility != LuaNil.nil) {
                    boolean visibility = ((Boolean) CommonUtil.parseBooleanOrNull(widgetVisibility));
                    this.nativeView.setVisibility(this.toVisibility(visibility));
                }

                // start runs only after the app id, module packages and visibility have been
                // applied, so the view begins with its full configuration.
                this.nativeView.start();
                this.widgetState = KONY_WIDGET_RESTORE;
            }

            this.widgetView = this.nativeView;
            return this.widgetView;
        }
    }

    public String toString() {
        Object ID = super.getTable(ATTR_WIDGET_ID);
        return "LuaReactNativeContainer: " + ID;
    }

    public void setVisibility(boolean isVisible) {
        // The flag is stored even before the view exists, so a later getWidget picks it up; it is
        // forwarded to the native view only while one is live (RESTORE).
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(isVisible));
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.nativeView.setVisibility(this.toVisibility(isVisible));
        }

    }

    public void setFocus() {
    }

    public void setWeight() {
    }

    public void setEnabled(boolean isEnabled) {
    }

    public void setFontColor(Object[] colorDetails) {
    }

    public int getWidth() {
        return 0;
    }

    public LuaWidget getParent() {
        return this.parentWidget;
    }

    public Object getProperty(String key) {
        return super.getTable(key);
    }

    /**
     * Only the app id and module packages are advertised, with their script type names, even
     * though visibility is also stored.
     */
    public Hashtable getProperties() {
        Hashtable props = new Hashtable();
        props.put(appIdKey, "string");
        props.put(modulePackagesKey, "table");
        return props;
    }

    public LuaWidget getChildWidget(String id) {
        return null;
    }

    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    public String getType() {
        return "ReactNativeContainer";
    }

    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void handleOrientationChange(int degree) {
    }

    /**
     * The base cleanup runs first, then the view is stopped and dropped, and the state is reset so
     * a later getWidget builds a fresh view.
     */
    public void cleanup() {
        super.cleanup();
        if (this.nativeView != null) {
            this.nativeView.stop();
            this.nativeView = null;
        }

        this.widgetState = KONY_WIDGET_BACKUP;
    }
}
