package com.solvavo.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.solvavo.api.ui.FormLayout;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.MenuEntry;
import com.solvavo.api.ui.MenuHandler;
import com.solvavo.api.ui.WidgetManager;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.notification.LocalNotificationManager;
import com.solvavo.api.service.KonyForegroundService;
import com.solvavo.api.service.KonyForegroundServiceConnectionManager;
import com.solvavo.gcm.GcmPushHandler;
import app.animation.RuntimePermissions;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaLoader;
import com.solvavo.vm.MessageHandler;
import com.solvavo.vm.TaskQueue;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.solvavo.vmintf.WidgetCloneBridge;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The runtime's one Activity: publishes itself and the app context, owns the one handler that
 * runs script messages (what 1 and 7) and UI posts on the main looper, forwards every lifecycle
 * callback to ActivityLifeCycleRegistry, keeps the form navigation state, and starts the app's
 * script: "app.js" through the JS VM, else the compiled Lua 5.1 chunk "app.luac", each taken from
 * the app's files directory if it is there, else from the assets.
 */
public class KonyMain extends FragmentActivity {
    public static final String TAG = "KonyMain";
    static final String JS_MAIN_SCRIPT = "app.js";
    static final String LUA_MAIN_SCRIPT = "app.luac";

    // Device and build facts, set in onCreate.
    public static int mSDKVersion = Build.VERSION.SDK_INT;
    public static int targetSdkVersion;
    /**
     * The platform version the app is built for (major*1000 + minor*100, as callers compare it with
     * 7000, 8200, 8400); this runtime has the behaviour of the newest one.
     */
    public static int platformVersion = 9000;
    public static int screenDensity;
    public static int statusBarHeight;

    // Feature flags.
    public static boolean DEBUG;
    public static boolean ERROR_LOGGING = true;
    public static boolean warnLogEnabled = true;
    public static boolean widgetIdsEnabled;
    public static boolean profiling;
    public static boolean automationRecording;
    public static boolean eventTrackingEnabled;
    public static boolean viewEventsEnabled;
    public static boolean rtlLayout;
    public static boolean ultraLite;
    public static boolean layoutRequestsSuspended;

    // Foreground state: appState 1 means resumed.
    public static int appState;
    public static boolean isActivityInForeground;

    // Navigation and launch state.
    public static String currentFormId;
    public static int backBehavior;
    public static int launchMode;
    public static boolean launchModeActive;
    public static boolean localServiceStarted;
    public static boolean wifiConnected;

    // Idle timeout.
    public static long idleTimeoutMillis;
    public static long lastInteractionTime;
    public static boolean idleTimeoutSuspended = true;
    public static Handler idleHandler;
    public static Runnable idleTimeoutRunnable;

    private static KonyMain activity;
    private static MessageHandler handler;
    private static TaskQueue jsTaskQueue;
    private static Function uncaughtExceptionHandler;
    private static KonyJavaScriptVM scriptVM;
    private static final WidgetCloneBridge cloneBridge = new WidgetCloneBridge();
    private static final java.util.HashMap<String, Integer> generatedViewIds = new java.util.HashMap<>();
    /** The options menu of the current form (its MenuEntry items). */
    private static Vector menuItems;
    private static MenuHandler menuHandler;
    private static final WidgetManager widgetManager = new WidgetManager();
    private static final java.util.Map<Thread, LuaError> postedErrors = new java.util.concurrent.ConcurrentHashMap<>();
    /** The threads whose posted task is running on the main thread (it may wake its poster before it throws). */
    private static final java.util.Set<Thread> runningPosts = new java.util.HashSet<>();
    /** Told when the running form transition has ended. */
    static final PendingCompletion pendingCompletion = new PendingCompletion();

    // Instance state used by the form transition and back pieces.
    public ViewGroup formHost;
    /** The app-level containers a script sets (voltmx.mvc setAppLevelWidget, type 1 and the other type). */
    public static app.animation.FlexContainer appLevelWidget;
    public static app.animation.FlexContainer appLevelWidgetAlt;
    public FormLayout currentFormContainer;
    public FormLayout previousFormContainer;
    public Handler uiHandler;
    public Vector networkListeners = new Vector();

    /** A network request that is told when the connection drops or comes back (ConnectivityReceiver). */
    public void registerListener(automation.NetworkStateListener listener) {
        synchronized (networkListeners) {
            if (!networkListeners.contains(listener)) networkListeners.add(listener);
        }
    }

    public void unregisterListener(automation.NetworkStateListener listener) {
        synchronized (networkListeners) {
            networkListeners.remove(listener);
        }
    }
    public MediaPlayer mediaPlayer;
    public String previousFormId;
    public View previousFormView;
    public Animation enterAnimation;
    public Animation exitAnimation;
    public float formAnimationFraction;
    public boolean detachOnExit;
    public boolean ignoreBack;
    public boolean formChangePending;
    public String backTargetFormId;
    private boolean navigatingBack;
    private final Stack<String> formHistory = new Stack<>();
    private Function backKeyHandler;
    public ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private View loadingView;
    private ConnectivityReceiver connectivityReceiver;

    // ---------------------------------------------------------------- statics: context, handler, threads

    public static Context getAppContext() {
        return KonyApplication.getAppContext();
    }

    public static KonyMain getActContext() {
        return activity;
    }

    /** The one handler: script messages (what 1 call, 7 timer/event) and UI posts, on the main looper. */
    public static synchronized MessageHandler getHandler() {
        if (handler == null) handler = new MessageHandler(Looper.getMainLooper());
        return handler;
    }

    public static MessageHandler getMainHandler() {
        return getHandler();
    }

    public static synchronized TaskQueue getJSTaskQueue() {
        if (jsTaskQueue == null) jsTaskQueue = new TaskQueue(getHandler());
        return jsTaskQueue;
    }

    /** The JS VM of the running app (null for a Lua app or before the start). */
    public static KonyJavaScriptVM getVM() {
        return scriptVM;
    }

    /** Libraries registered at run time (user widgets) go into the live VM. */
    public static KonyJavaScriptVM getLibraryManager() {
        return scriptVM;
    }

    /** Links the script objects of cloned widgets to their parents. */
    public static WidgetCloneBridge getCloneBridge() {
        return cloneBridge;
    }

    /** The widgets that containers keep alive by reference count. */
    public static WidgetManager getWidgetManager() {
        return widgetManager;
    }

    /**
     * Runs the task at once on the main thread, otherwise posts it there. A LuaError the posted
     * task throws there (an automation action's wrong widget type) is kept for the posting thread,
     * which throwPostedError raises.
     */
    public static void runOnMainThread(final Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else {
            final Thread poster = Thread.currentThread();
            getHandler().post(() -> {
                synchronized (runningPosts) {
                    runningPosts.add(poster);
                }
                try {
                    task.run();
                } catch (LuaError e) {
                    postedErrors.put(poster, e);
                } finally {
                    synchronized (runningPosts) {
                        runningPosts.remove(poster);
                        runningPosts.notifyAll();
                    }
                }
            });
        }
    }

    /**
     * Throws, on the calling thread, the error that a task it posted threw on the main thread; a
     * task still running there is waited for, as it keeps its error only when it ends.
     */
    public static void throwPostedError() {
        synchronized (runningPosts) {
            while (runningPosts.contains(Thread.currentThread())) {
                try {
                    runningPosts.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        LuaError error = postedErrors.remove(Thread.currentThread());
        if (error != null) throw error;
    }

    /**
     * Waits (off the main thread) until the main thread has run everything queued before this
     * call, so that an automation action's UI work is done when the next action starts.
     */
    public static void waitForMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) return;
        final CountDownLatch done = new CountDownLatch(1);
        getHandler().post(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        getHandler().postDelayed(task, delayMillis);
    }

    /** Cancels a task given to postDelayed; the key only names the task for the caller. */
    public static void removeCallbacks(Runnable task, Object key) {
        getHandler().removeCallbacks(task);
    }

    // ---------------------------------------------------------------- statics: app identity and resources

    /** 0: the app runs from its packaged assets. */
    public static int getAppType() {
        return 0;
    }

    public static String getMainActivityClassName() {
        String name = KonyApplication.getAppProps().getProperty("mainActivityFullyQualifiedName");
        return name != null ? name : KonyMain.class.getName();
    }

    /** The main activity's simple class name; it also names the app in reports. */
    public static String getAppName() {
        String name = getMainActivityClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** The app icon's resource name (notifications show it); "icon" when the app declares none. */
    public static String getNotificationIconName() {
        Context context = getAppContext();
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? context.getResources().getResourceEntryName(icon) : "icon";
    }

    /** The drawer indicator image: the drawable "ic_drawer" of the app. */
    public static String getDrawerIconName() {
        return "ic_drawer";
    }

    /**
     * The view id for a name: the app's R.id of that name, else an id generated once for the name,
     * so that the same name always gives the same id.
     */
    public static synchronized int getViewId(String name) {
        int id = getResource(name, "id");
        if (id != 0) return id;
        Integer generated = generatedViewIds.get(name);
        if (generated == null) {
            generated = View.generateViewId();
            generatedViewIds.put(name, generated);
        }
        return generated;
    }

    /** The drawable resource of an image name ("pin.png" finds R.drawable.pin); 0 when there is none. */
    public static int getResourceID(String imageName) {
        return getResource(withoutExtension(imageName), "drawable");
    }

    public static int getRawResourceId(String name) {
        return getResource(withoutExtension(name), "raw");
    }

    /** A file name as a resource name, which has no extension. */
    private static String withoutExtension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static int getResource(String name, String type) {
        Context context = getAppContext();
        if (context == null || name == null) return 0;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** A drawable resource by image name; null when there is none. */
    public static Drawable loadDrawable(String name) {
        int id = getResourceID(name);
        return id == 0 ? null : getAppContext().getResources().getDrawable(id, null);
    }

    /** JS apps name widget properties in camelCase ("rowSkin"); Lua apps in lower case ("rowskin"). */
    public static boolean usesCamelCaseKeys() {
        return scriptVM != null;
    }

    // ---------------------------------------------------------------- statics: lifecycle listeners, idle timeout

    public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        ActivityLifeCycleRegistry.addActivityLifeCycleListener(listener);
    }

    public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        ActivityLifeCycleRegistry.removeActivityLifeCycleListener(listener);
    }

    public static void removeIdleTimeout() {
        if (idleHandler != null && idleTimeoutRunnable != null) idleHandler.removeCallbacks(idleTimeoutRunnable);
    }

    /** A touch counts as interaction: the idle timeout starts again from now. */
    public static void onUserTouch() {
        lastInteractionTime = SystemClock.elapsedRealtime();
        if (idleHandler != null && idleTimeoutRunnable != null) new IdleTimeoutTask().run();
    }

    public static void setUncaughtExceptionHandler(Function function) {
        uncaughtExceptionHandler = function;
    }

    public static Function getUncaughtExceptionHandler() {
        return uncaughtExceptionHandler;
    }

    /** True while the blocking loading screen is up: the views take no input then. */
    public static boolean isTouchBlocked() {
        KonyMain main = activity;
        return main != null && main.loadingView != null;
    }

    /** The entries of the shown form's menu (null without one). */
    public static Vector getMenuItems() {
        return menuItems;
    }

    /** The handler of the menu entries: the app menu that published them (null without one). */
    public MenuHandler getMenuHandler() {
        return menuHandler;
    }

    public static void setMenuHandler(MenuHandler handler) {
        menuHandler = handler;
    }

    /** The menu of the form being shown becomes the options menu. */
    public static void setMenuItems(Vector items) {
        menuItems = items;
        KonyMain main = activity;
        if (main != null) main.invalidateOptionsMenu();
    }

    public static String getCurrentFormId() {
        return currentFormId;
    }

    /** Forgets the app's navigation state before a restart. */
    public static void clearAppState() {
        currentFormId = null;
        uncaughtExceptionHandler = null;
        menuItems = null;
        menuHandler = null;
        KonyMain main = activity;
        if (main != null) {
            main.formHistory.clear();
            main.currentFormContainer = null;
            main.previousFormContainer = null;
            main.previousFormId = null;
            main.previousFormView = null;
            main.backTargetFormId = null;
            main.navigatingBack = false;
            if (main.formHost != null) main.formHost.removeAllViews();
        }
    }

    /**
     * voltmx.application.appReset: CleanupTask clears the forms, caches and app state and posts
     * RestartTask, which gives the VM a new script context; then the app's script runs again.
     */
    public static void restartApp() {
        AssetStreams.setRestarting(true);
        getHandler().post(new Runnable() {
            public void run() {
                new CleanupTask().run();
                // Posted after the cleanup, so it runs behind the RestartTask the cleanup posted.
                getHandler().post(new Runnable() {
                    public void run() {
                        if (activity != null) activity.startApp();
                    }
                });
            }
        });
    }

    /** The app has drawn its first form: the launch is reported as fully drawn, which ends the splash. */
    public static void hideSplashScreen() {
        KonyMain main = activity;
        if (main != null) main.reportFullyDrawn();
    }

    // ---------------------------------------------------------------- activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        currentFormId = null;
        AppLoadMetrics.appLoadStartTime = System.currentTimeMillis();
        AppLoadMetrics.appLoadPending = true;
        if (KonyApplication.getAppContext() == null) KonyApplication.setAppContext(getApplicationContext());
        mSDKVersion = Build.VERSION.SDK_INT;
        targetSdkVersion = getApplicationInfo().targetSdkVersion;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenDensity = metrics.densityDpi;
        int barId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = barId > 0 ? getResources().getDimensionPixelSize(barId) : 0;
        DEBUG = (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        rtlLayout = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        uiHandler = getHandler();
        idleHandler = getHandler();
        idleTimeoutRunnable = new Runnable() {
            public void run() {
                idleTimeoutSuspended = true;
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "idle timeout");
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) setSplashExitAnimation();
        connectivityReceiver = new ConnectivityReceiver(this, (byte) 0);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The theme's bar colors are what the bars go back to when a form's override is cleared.
        SystemBarManager.setStatusBarColorDefault(getWindow().getStatusBarColor());
        SystemBarManager.setNavigationBarColorDefault(getWindow().getNavigationBarColor());
        formHost = new FrameLayout(this);
        setContentView(formHost);
        // On a device with NFC, scans get tags through the activity: 005's NfcScanManager enables foreground dispatch.
        if (app.animation.NfcScanManager.INSTANCE.isNfcAvailable()) addActivityLifeCycleListener(app.animation.NfcScanManager.INSTANCE);
        ActivityLifeCycleRegistry.onCreate(savedInstanceState);
        // A new activity (a relaunch, or the system recreating it) runs the app in a new VM.
        AssetStreams.started = false;
        AssetStreams.launched = false;
        scriptVM = null;
        if (AssetStreams.scriptExists(JS_MAIN_SCRIPT)) createScriptEngine(getApplicationContext());
        // The script runs from the handler, after onCreate has returned.
        getHandler().post(new Runnable() {
            public void run() {
                startApp();
                openLocalNotification(getIntent());
                openPushNotification(getIntent());
            }
        });
    }

    /**
     * A tapped local notification opens the app with its LOCAL_MSG_VIEW intent: its id, category
     * and action go to the script's offline callback (kept until the script sets one).
     */
    private void openLocalNotification(Intent intent) {
        if (intent == null || !(getPackageName() + ".LOCAL_MSG_VIEW").equals(intent.getAction())) return;
        LuaTable evt = new LuaTable();
        evt.setTable("notificationId", intent.getStringExtra("notificationId"));
        evt.setTable("categoryId", intent.getStringExtra("categoryId"));
        if (intent.getStringExtra("actionId") != null) evt.setTable("actionId", intent.getStringExtra("actionId"));
        LocalNotificationManager.deliverOfflineCallback(evt);
    }

    /**
     * A tapped push notification opens the app with its GCM_MSG_VIEW intent: the message's payload
     * goes to the script's offline callback, as a silent push's does; a tapped action's id goes with
     * it as "actionId", as a local notification's does.
     */
    private void openPushNotification(Intent intent) {
        if (intent == null || !(getPackageName() + ".GCM_MSG_VIEW").equals(intent.getAction())) return;
        Bundle message = intent.getBundleExtra("push-notification-msg");
        String[] keys = message.getStringArray("push-msg-keys"), values = message.getStringArray("push-msg-values");
        if (intent.getStringExtra("actionId") != null) {
            keys = Arrays.copyOf(keys, keys.length + 1);
            values = Arrays.copyOf(values, keys.length);
            keys[keys.length - 1] = "actionId";
            values[keys.length - 1] = intent.getStringExtra("actionId");
        }
        GcmPushHandler.handleBackgroundMessage(keys, values, null);
    }

    /** An animated splash icon of the theme plays out when the splash screen exits. */
    private void setSplashExitAnimation() {
        android.content.res.TypedArray attrs = obtainStyledAttributes(
                new int[] {android.R.attr.windowSplashScreenAnimatedIcon});
        Drawable icon = attrs.getDrawable(0);
        attrs.recycle();
        if (icon instanceof android.graphics.drawable.AnimatedVectorDrawable) {
            getSplashScreen().setOnExitAnimationListener(new SplashExitListener(this, icon));
        }
    }

    /** Makes the JS VM with the library tables: LibraryProxy's by name, then LibraryRegistry's by index. */
    private static void createScriptEngine(Context context) {
        scriptVM = new KonyJavaScriptVM(context);
        AssetStreams.createScriptContext();
        scriptVM.initContext(AssetStreams.scriptContext, AssetStreams.debugAgent);
        Object indexed = AssetStreams.loadLibraryTable("com.solvavo.android.LibraryRegistry", "getLibraries");
        if (indexed != null) scriptVM.initAutomationVM(new Object[] {indexed, AssetStreams.debugAgent});
        AssetStreams.initialized = true;
    }

    /**
     * A library start without an activity (KonyLibrary.initialize): the app's JS script runs in a
     * new script engine on the app context; the listener gets the outcome.
     */
    static void startLibrary(KonyJavaScriptVM.FileCompileListener listener) {
        createScriptEngine(getAppContext());
        AssetStreams.started = true;
        scriptVM.compileFile(AssetStreams.scriptDir().getPath(), JS_MAIN_SCRIPT, listener);
    }

    /** Runs the app's main script once: the JS file, else the Lua chunk. */
    void startApp() {
        if (AssetStreams.started) return;
        AssetStreams.started = true;
        // The bundled "default" theme is current when the app starts (and again after appReset's ThemeManager.reset).
        com.solvavo.api.util.ThemeManager.initDefaultTheme();
        if (scriptVM != null) {
            scriptVM.compileFile(AssetStreams.scriptDir().getPath(), JS_MAIN_SCRIPT, new KonyJavaScriptVM.FileCompileListener() {
                public void onFileCompiled(String statusMsg, int statusCode, KonyJSException ex) {
                    if (statusCode != 0) ErrorDialogManager.getInstance().handleError(statusCode, statusMsg, ex);
                    else AssetStreams.launched = true;
                }
            });
        } else if (AssetStreams.scriptExists(LUA_MAIN_SCRIPT)) {
            try (InputStream chunk = AssetStreams.openScript(LUA_MAIN_SCRIPT)) {
                LuaLoader.run(chunk, luaLibraries(AssetStreams.loadLibraryTable("com.solvavo.android.LibraryRegistry", "getLibraries")));
                AssetStreams.launched = true;
            } catch (Exception e) {
                ErrorDialogManager.getInstance().handleError(1, e.toString(), null);
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, "no app script in the app files or assets: " + JS_MAIN_SCRIPT
                    + " or " + LUA_MAIN_SCRIPT);
        }
    }

    /**
     * The libraries a Lua chunk sees: LibraryProxy's name-style ones (each proxy builds its library
     * first; the class entries, upper-case keys, are constructors only a JS script can call), then
     * the index-style table when it is built.
     */
    private static Library[] luaLibraries(Object indexed) {
        List<Library> libraries = new ArrayList<>();
        for (Map.Entry<String, Object> entry : LibraryProxy.getLibraryRegistry().entrySet()) {
            if (Character.isUpperCase(entry.getKey().charAt(0))) continue;
            ((JSLibrary) entry.getValue()).configureInstance(null);
            libraries.add((Library) entry.getValue());
        }
        if (indexed instanceof Library[]) libraries.addAll(Arrays.asList((Library[]) indexed));
        return libraries.toArray(new Library[0]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifeCycleRegistry.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ActivityLifeCycleRegistry.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        appState = 1;
        isActivityInForeground = true;
        new IdleTimeoutTask().run();
        ActivityLifeCycleRegistry.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        appState = 2;
        isActivityInForeground = false;
        removeIdleTimeout();
        ActivityLifeCycleRegistry.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifeCycleRegistry.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appState = 0;
        unregisterReceiver(connectivityReceiver);
        ActivityLifeCycleRegistry.onDestroy();
        if (activity == this) activity = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityLifeCycleRegistry.onNewIntent(intent);
        openLocalNotification(intent);
        openPushNotification(intent);
        // The foreground service's notification: 5 its launch action, 6 a tap on its body.
        if (intent.hasExtra(KonyForegroundService.SERVICE_EXTRA_KEY)) {
            KonyForegroundServiceConnectionManager.onNotificationAction(intent.getIntExtra(KonyForegroundService.SERVICE_EXTRA_KEY, 6));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RuntimePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityLifeCycleRegistry.onActivityResult(requestCode, resultCode, data);
        // 991: the payment data result GooglePayManager waits for; an unpaid one is error 105 (README).
        if (requestCode == 991) {
            com.google.android.gms.wallet.PaymentData paid = resultCode == RESULT_OK && data != null
                    ? com.google.android.gms.wallet.PaymentData.getFromIntent(data) : null;
            if (paid != null) com.solvavo.js.api.GooglePayManager.getInstance().handlePaymentData(paid);
            else com.solvavo.js.api.GooglePayManager.getInstance().notifyError(105);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        onUserTouch();
    }

    // ---------------------------------------------------------------- back navigation and form changes

    /** Device back: a script back-key handler takes it; otherwise the back task (MainLoopTask). */
    @Override
    public void onBackPressed() {
        if (backKeyHandler != null) {
            try {
                backKeyHandler.execute(new Object[0]);
            } catch (Exception e) {
                Log.e(TAG, "back key handler failed", e);
            }
            return;
        }
        new MainLoopTask(new BackNavigator(this)).run();
    }

    private static int nextActivityRequest = 0x4b00;

    /** Starts intent for a result on the activity; result gets (data, resultCode) once, when that result arrives. */
    public static void launchActivityForResult(android.content.Intent intent, final com.solvavo.api.ui.KonyWeb.FileChooserResult result) {
        final KonyMain activity = getActContext();
        if (activity == null) {
            return;
        }
        final int requestCode = ++nextActivityRequest;
        ActivityLifeCycleRegistry.addActivityLifeCycleListener(new com.solvavo.ffi.KonyActivityLifeCycleListener() {
            @Override
            public void onActivityResult(int code, int resultCode, android.content.Intent data) {
                if (code == requestCode) {
                    // removed after the registry's loop (its HashSet must not change while it iterates)
                    final com.solvavo.ffi.KonyActivityLifeCycleListener self = this;
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            ActivityLifeCycleRegistry.removeActivityLifeCycleListener(self);
                        }
                    });
                    result.onActivityResult(data, resultCode);
                }
            }
        });
        activity.startActivityForResult(intent, requestCode);
    }

    public void setBackKeyHandler(Function handler) {
        backKeyHandler = handler;
    }

    /** The device menu key tells the current form (its onDeviceMenuClick), then opens the options menu. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && currentFormContainer != null) {
            currentFormContainer.notifyLifecycle();
        }
        return super.onKeyUp(keyCode, event);
    }

    /** A key-up while media plays stops the media; other keys go to the activity. */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** The form to go back to, or null at the root. */
    public String getBackFormId() {
        return formHistory.isEmpty() ? null : formHistory.peek();
    }

    /** Back at the root form leaves the app. */
    public void handleBackAtRoot() {
        finish();
    }

    public void setNavigatingBack(boolean back) {
        navigatingBack = back;
    }

    /** Called before the current form changes: the current form becomes the previous one. */
    public void beforeFormChange() {
        previousFormId = currentFormId;
        previousFormView = currentFormContainer;
    }

    /** The view of the current form. */
    public FormLayout getCurrentForm() {
        return currentFormContainer;
    }

    /**
     * The form view that FormLayout.show() brings up becomes the current one. Going to the form
     * below in the history (or a change flagged as back) returns to it; any other change remembers
     * the previous form for back. The new view goes into the form host; the previous one leaves
     * it at once, or, when an enter or exit animation is set, when the transition ends.
     */
    public void setCurrentForm(FormLayout form) {
        if (form == currentFormContainer) return;
        if (!formChangePending) beforeFormChange();
        formChangePending = false;
        LuaForm luaForm = LuaForm.getCurrentForm();
        String formId = luaForm != null ? luaForm.getID() : null;
        if (navigatingBack || (formId != null && formId.equals(getBackFormId()))) {
            if (!formHistory.isEmpty()) formHistory.pop();
        } else if (previousFormId != null && !previousFormId.equals(formId)) {
            formHistory.push(previousFormId);
        }
        navigatingBack = false;
        backTargetFormId = null;
        currentFormId = formId;
        previousFormContainer = currentFormContainer;
        currentFormContainer = form;
        // How far the leaving form's animated widget had got: its exit side of the transition goes on from there.
        LuaForm previousForm = LuaForm.getForm(previousFormId);
        formAnimationFraction = previousForm != null ? previousForm.getAnimationFraction() : 0;
        if (form.getParent() != formHost) {
            if (form.getParent() instanceof ViewGroup) ((ViewGroup) form.getParent()).removeView(form);
            formHost.addView(form, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (previousFormView == null || previousFormView == form) {
            pendingCompletion.complete();
        } else if (enterAnimation != null) {
            // The end of the enter animation removes the previous form (AnimationEndTask); an exit
            // animation runs on it only for states that move it too.
            WidgetAnimationListener listener = new WidgetAnimationListener(this);
            listener.setAnimPhase(1);
            enterAnimation.setAnimationListener(listener);
            if (exitAnimation != null) {
                WidgetAnimationListener exitListener = new WidgetAnimationListener(this);
                exitListener.setAnimPhase(0);
                exitAnimation.setAnimationListener(exitListener);
            }
            form.startAnimation(enterAnimation);
        } else if (exitAnimation != null) {
            WidgetAnimationListener listener = new WidgetAnimationListener(this);
            listener.setAnimPhase(0);
            exitAnimation.setAnimationListener(listener);
            previousFormView.bringToFront();
            previousFormView.startAnimation(exitAnimation);
        } else {
            formHost.removeView(previousFormView);
            pendingCompletion.complete();
        }
    }

    public void setEnterAnimation(Animation animation) {
        enterAnimation = animation;
    }

    public void setExitAnimation(Animation animation) {
        exitAnimation = animation;
    }

    /**
     * The options menu shows the visible entries of the current form's menu (item id: the hash of
     * the entry's key, else of its id); a tap goes to the form view, which handles its menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
        if (menuItems == null) return false;
        View form = getCurrentView();
        for (int i = 0; i < menuItems.size(); i++) {
            MenuEntry entry = (MenuEntry) menuItems.elementAt(i);
            if (!entry.visible) continue;
            String key = entry.key != null ? entry.key : entry.id;
            MenuItem item = menu.add(Menu.NONE, key != null ? key.hashCode() : i, i, entry.title);
            Drawable icon = entry.icon instanceof String ? loadDrawable((String) entry.icon) : null;
            if (icon != null) item.setIcon(icon);
            if (form instanceof MenuItem.OnMenuItemClickListener) {
                item.setOnMenuItemClickListener((MenuItem.OnMenuItemClickListener) form);
            }
        }
        return menu.size() > 0;
    }

    // ---------------------------------------------------------------- views of the activity

    /** The view of the form on top of the form host. */
    public View getCurrentView() {
        if (formHost == null || formHost.getChildCount() == 0) return null;
        return formHost.getChildAt(formHost.getChildCount() - 1);
    }

    /** The activity's toolbar, which forms with an action bar place above their content. */
    public Toolbar getToolbar() {
        if (toolbar == null) toolbar = new Toolbar(this);
        return toolbar;
    }

    /** A blocking progress indicator over the forms, until dismissLoadingScreen. */
    public void showLoadingScreen() {
        if (loadingView != null || formHost == null) return;
        ProgressBar progress = new ProgressBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
        FrameLayout overlay = new FrameLayout(this);
        overlay.setClickable(true);
        overlay.addView(progress, params);
        loadingView = overlay;
        formHost.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismissLoadingScreen() {
        if (loadingView == null) return;
        formHost.removeView(loadingView);
        loadingView = null;
    }

    /** A resource file of the app by name, from the app's assets. */
    public InputStream openResourceStream(String name) throws IOException {
        return AssetStreams.openAsset(name);
    }

    /** The thread that runs script messages and UI posts. */
    public Thread getHandlerThread() {
        return getHandler().getLooper().getThread();
    }

    /** Work in the background counts as activity for the idle timeout. */
    public void onBackgroundTaskStarted() {
        lastInteractionTime = SystemClock.elapsedRealtime();
    }

    /** A popup, dialog or picker is about to take or give back the input: the keyboard goes. */
    public void beforePopupDismiss() {
        hideKeyboard();
    }

    public void prepareForDialog() {
        hideKeyboard();
    }

    public void prepareForPopup() {
        hideKeyboard();
    }

    // ---------------------------------------------------------------- screen and keyboard

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getDeviceWidth() {
        return getScreenWidth();
    }

    public int getDisplayHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** The height of the area the forms fill (the form host); before its first layout, the display less the status bar. */
    public int getContentHeight() {
        int height = formHost != null ? formHost.getHeight() : 0;
        return height > 0 ? height : getDisplayHeight() - statusBarHeight;
    }

    public void hideKeyboard() {
        // The field that opened the keyboard, when focus has already left it.
        View focus = getCurrentFocus() != null ? getCurrentFocus() : activeTextInput;
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        rtlLayout = newConfig.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** The text field holding the soft keyboard (a TextBox2's TextFieldView), between its input start and end. */
    private static View activeTextInput;

    public static void onTextInputStarted(View field) {
        activeTextInput = field;
    }

    public static void onTextInputEnded(View field) {
        if (activeTextInput == field) {
            activeTextInput = null;
        }
    }
}
