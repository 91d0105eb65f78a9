package com.solvavo.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.text.NumberFormat;

/**
 * voltmx.os: device facts and number helpers; ApplicationLib also routes the application mode and
 * accessibility announcements here, and the service layer reads the OS version for its user agent.
 */
public final class OSLib extends JSLibrary {

    /**
     * Static, so every OSLib instance reads back the last value set. It is 1 until a script calls
     * setApplicationMode.
     */
    private static double applicationMode = 1;

    @Override
    public final String getNameSpace() {
        return "voltmx.os";
    }

    /** [0] the Android release ("14"), [1] the API level. */
    public Object[] getOsInfo() {
        return new Object[]{Build.VERSION.RELEASE, (double) Build.VERSION.SDK_INT};
    }

    @Override
    public final Object[] execute(String name, Object[] args) {
        // Both lookups run before the switch, so every call touches the application context, even
        // an unsupported name.
        Context context = KonyMain.getAppContext();
        PackageManager packages = context.getPackageManager();
        switch (name) {
            case "toNumber": {
                // A missing argument becomes the text "null", which Double.valueOf rejects, so the
                // call yields null.
                Object value = args.length > 0 ? args[0] : null;
                if (value instanceof Number) {
                    return new Object[]{((Number) value).doubleValue()};
                }
                try {
                    // Surrounding spaces are dropped first: " 12.5 " gives 12.5, and "1e3" gives
                    // 1000.0.
                    return new Object[]{Double.valueOf(String.valueOf(value).trim())};
                } catch (NumberFormatException e) {
                    // A non-numeric value returns no result instead of raising an error.
                    return null;
                }
            }
            case "toCurrency":
                if (args.length < 1 || !(args[0] instanceof Number)) {
                    throw new LuaError(101, "Error", "Invalid type of argument for voltmx.os.toCurrency");
                }
                // Uses the default locale's currency and symbol.
                return new Object[]{NumberFormat.getCurrencyInstance().format(((Number) args[0]).doubleValue())};
            case "freeMemory": {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
                // Available memory in bytes, as a double like every number handed to scripts.
                return new Object[]{(double) info.availMem};
            }
            case "deviceInfo":
                return new Object[]{deviceInfo(context)};
            case "userAgent":
                return new Object[]{WebSettings.getDefaultUserAgent(context)};
            case "hasGPSSupport":
                return new Object[]{packages.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)};
            case "hasCameraSupport":
                return new Object[]{packages.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)};
            case "hasTouchSupport":
                return new Object[]{packages.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)};
            case "hasAccelerometerSupport":
                return new Object[]{packages.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)};
            case "hasOrientationSupport":
                // True only when the device supports both portrait and landscape.
                return new Object[]{packages.hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT)
                        && packages.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE)};
            case "getDeviceCurrentOrientation":
                // Any orientation that is not landscape, including undefined, reports "portrait".
                return new Object[]{context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait"};
            case "setApplicationMode":
                if (args.length < 1 || !(args[0] instanceof Number)) {
                    throw new LuaError(101, "Error", "Invalid type of argument for setApplicationMode");
                }
                applicationMode = ((Number) args[0]).doubleValue();
                return null;
            case "getApplicationMode":
                return new Object[]{applicationMode};
            case "announceAccessibilityHint": {
                Activity activity = KonyMain.getActContext();
                // With no activity or no string argument, the call does nothing.
                if (activity != null && args.length > 0 && args[0] instanceof String) {
                    activity.getWindow().getDecorView().announceForAccessibility((String) args[0]);
                }
                return null;
            }
            default:
                throw new LuaError(100, "Error", "voltmx.os." + name + " is not supported");
        }
    }

    private static LuaTable deviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        LuaTable info = new LuaTable();
        info.setTable("name", "android");
        info.setTable("version", Build.VERSION.RELEASE);
        info.setTable("APILevel", (double) Build.VERSION.SDK_INT);
        info.setTable("model", Build.MODEL);
        info.setTable("manufacturer", Build.MANUFACTURER);
        info.setTable("deviceWidth", (double) metrics.widthPixels);
        info.setTable("deviceHeight", (double) metrics.heightPixels);
        info.setTable("screenDensity", (double) metrics.densityDpi);
        // A device id failure is only logged, and the table then has no deviceid key.
        try {
            info.setTable("deviceid", new VoltmxDeviceIDManager().getDeviceId());
        } catch (RuntimeException e) {
            KonyApplication.getKonyLoggerInstance().log(2, "JSOsLib", "device id unavailable: " + e);
        }
        return info;
    }
}
