package com.solvavo.js.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.solvavo.android.KonyMain;

/**
 * The battery-optimization calls of voltmx.application: whether the system exempts this app, and
 * the settings screens that change it.
 */
final class BatteryOptimization {

    private BatteryOptimization() {
    }

    static Object[] isIgnoringBatteryOptimizations(Object[] params) {
        Context context = KonyMain.getAppContext();
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The flag is wrapped as the single return value.
        return new Object[]{power.isIgnoringBatteryOptimizations(context.getPackageName())};
    }

    /** The system list of apps and their optimization state. */
    static void launchBatteryOptimizationSettings(Object[] params) {
        start(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    /** The system dialog that asks the user to exempt this app. */
    static void requestIgnoreBatteryOptimizations(Object[] params) {
        // This screen needs a "package:" Uri naming the app it asks about.
        start(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + KonyMain.getAppContext().getPackageName())));
    }

    private static void start(Intent intent) {
        // From an activity the screen joins the app's task; from the application context Android
        // requires FLAG_ACTIVITY_NEW_TASK and throws without it.
        if (KonyMain.getActContext() != null) {
            KonyMain.getActContext().startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KonyMain.getAppContext().startActivity(intent);
        }
    }
}
