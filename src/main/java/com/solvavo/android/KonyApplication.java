package com.solvavo.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The runtime's Application: holds the app context for static code, the logger singleton, the
 * device flags and the app's "application.properties".
 */
public class KonyApplication extends Application {
    public static boolean isTabletDevice;
    public static boolean isUniversalApp;
    public static boolean isWearDevice;
    public static boolean automationEnabled;
    public static boolean jasmineCodeCoverage;
    public static String projectName;

    private static Context appContext;
    private static Properties appProps = new Properties();
    private static KonyApplication loggerInstance;
    private static String buildType;
    private static automation.AutomationManager automationVM;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything logs, so getKonyLoggerInstance returns this Application rather than
        // a detached instance.
        loggerInstance = this;
        setAppContext(getApplicationContext());
        // Missing properties give an empty set, so createLoggerInstance gets null and every level
        // is logged.
        setAppProps(readAssetProperties(this, "application.properties"));
        createLoggerInstance(appProps.getProperty("BUILD"));
        Configuration config = getResources().getConfiguration();
        // A smallest width of 600dp or more counts as a tablet; it is read once and not updated on
        // configuration changes.
        isTabletDevice = config.smallestScreenWidthDp >= 600;
        isWearDevice = (config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_WATCH;
        // A universal app ships a second property set for tablets under assets/tab.
        isUniversalApp = assetExists(this, "tab/application.properties");
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Properties getAppProps() {
        return appProps;
    }

    public static void setAppProps(Properties props) {
        // Never null afterwards, so getAppProps callers need no null check.
        appProps = props != null ? props : new Properties();
    }

    /** A "debug" build logs every level; any other build logs warnings and errors only. */
    public static void createLoggerInstance(String build) {
        buildType = build;
        // This only creates an instance when none exists; the build type is what changes the
        // filtering.
        if (loggerInstance == null) loggerInstance = new KonyApplication();
    }

    /** The automation recorder and test runner (made on first use; it opens nothing until started). */
    public static synchronized automation.AutomationManager getKonyAutomationVM() {
        if (automationVM == null) automationVM = new automation.AutomationManager();
        return automationVM;
    }

    /** The logger; created on first use so that logging works before onCreate (library start, tests). */
    public static synchronized KonyApplication getKonyLoggerInstance() {
        if (loggerInstance == null) loggerInstance = new KonyApplication();
        return loggerInstance;
    }

    /** Levels as the callers use them: 0 debug, 1 info (enter/exit traces), 2 error, 3 warning, 4 verbose. */
    public void log(int level, String tag, String msg) {
        int priority;
        switch (level) {
            case 0: priority = Log.DEBUG; break;
            case 1: priority = Log.INFO; break;
            case 2: priority = Log.ERROR; break;
            case 3: priority = Log.WARN; break;
            default: priority = Log.VERBOSE; break;
        }
        // Debug, info and verbose are dropped in non-debug builds; with no build type set,
        // everything is logged.
        if (priority < Log.WARN && buildType != null && !buildType.equalsIgnoreCase("debug")) return;
        // A null tag or message is replaced, so every call still logs a line.
        Log.println(priority, tag == null ? "KonyApplication" : tag, msg == null ? "null" : msg);
    }

    static Properties readAssetProperties(Context context, String name) {
        Properties props = new Properties();
        try (InputStream in = context.getAssets().open(name)) {
            props.load(in);
        } catch (IOException e) {
            // No properties file: the packaged defaults apply.
        }
        return props;
    }

    private static boolean assetExists(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
