package com.solvavo.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solvavo.vm.LuaError;

/**
 * voltmx.application.launchApplication: opens another app, given its URL ("scheme:...") or its
 * package name.
 */
public final class AppLauncher {

    private AppLauncher() {
    }

    public static void launchApplication(Object[] params) {
        if (params == null || params.length < 1 || !(params[0] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of argument: launchApplication expects a URL or package name");
        }
        String target = (String) params[0];
        // The running activity is preferred; without one, the app context is used.
        Context context = KonyMain.getActContext() != null ? KonyMain.getActContext() : KonyMain.getAppContext();
        // Any colon marks a URL, so "tel:123" opens a viewer. Otherwise the launch intent is null
        // when the package isn't installed or has no launcher.
        Intent intent = target.contains(":")
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(target))
                : context.getPackageManager().getLaunchIntentForPackage(target);
        if (intent == null) {
            throw new LuaError(100, "Error", "No application to launch for " + target);
        }
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context == KonyMain.getAppContext()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new LuaError(100, "Error", "No application to launch for " + target);
        }
    }
}
