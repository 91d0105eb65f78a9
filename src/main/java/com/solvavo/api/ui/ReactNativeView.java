/*
 * Hosts a React Native application inside a widget by extending ReactRootView. Callers set the app
 * id and optional native package class names, then call start(). start() builds a
 * ReactInstanceManager that loads the bundle asset under the app id, registers a forwarder for
 * activity resume, pause and result events, shows a loading indicator and launches the app.
 * onAttachedToReactInstance dismisses the indicator once the JS app attaches, and stop() tears
 * everything down.
 */
package com.solvavo.api.ui;

import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.solvavo.android.ActivityLifeCycleRegistry;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import app.animation.FlexNativeView;
import app.layout.MeasurableView;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.reactNative.bridge.KonyReactNativePackage;
import com.solvavo.vm.LuaTable;

import java.util.Vector;


public final class ReactNativeView extends ReactRootView implements MeasurableView, NamedWidget {

    private static String TAG = "KonyReactNativeContainer";
    private String appId;
    /**
     * The field is assigned the table's list itself, so it holds the same Vector the Lua table
     * uses.
     */
    private Vector<String> nativeModulePackageNames;
    /**
     * Joined with the app id in start(); for example, app id "demo" gives the asset path
     * "demo/index.android.bundle".
     */
    private static String bundleAssetName = "index.android.bundle";
    /**
     * Null before start() builds it and after stop() destroys it; every forwarder callback checks
     * for null first.
     */
    ReactInstanceManager reactInstanceManager;

    /* ActivityLifecycleForwarder is used to call lifecycle
    methods for the KonyReactNative ReactInstanceManager
     */
    private ActivityLifecycleForwarder lifecycleListener = new ActivityLifecycleForwarder();
    /**
     * Set in start() and cleared by onAttachedToReactInstance after dismissing.
     */
    LoadingIndicator loadingIndicator;


    public ReactNativeView(KonyMain konyMain) {
        super(konyMain);
    }

    public final void setAppId(final String appId) {
        this.appId = appId;
    }

    public final void setNativeModulePackages(final LuaTable luaTable) {
        // A null table leaves any previously set package list in place.
        if (luaTable != null) {
            nativeModulePackageNames = luaTable.list;
        }
    }

    public final long getDefaultWidth() {
        return FlexNativeView.FlexUnits.getDefaultSize("BrowserWidth");
    }

    public final long getDefaultHeight() {
        return FlexNativeView.FlexUnits.getDefaultSize("BrowserHeight");
    }

    public final void start() {
        // Without an app id there is no bundle path or module name, so nothing is built and no
        // listener is registered.
        if (appId == null) {
            KonyApplication.getKonyLoggerInstance()
                    .log(2, TAG, "reactNativeAppID is null");
            return;
        }
        // With no activity context, start() also returns without building anything, and this case
        // is not logged.
        if (KonyMain.getActContext() != null) {
            String path = appId + "/" + bundleAssetName;
            ReactInstanceManagerBuilder reactInstanceManagerBuilder =
                    ReactInstanceManager.builder()
                    .setApplication(KonyMain.getActContext().getApplication())
                    .setCurrentActivity(KonyMain.getActContext())
                    .setBundleAssetName(path)
                    .setJSMainModulePath("index")
                    .addPackage(new MainReactPackage())
                    .addPackage(new KonyReactNativePackage())
                    .setInitialLifecycleState(LifecycleState.RESUMED);
            // Each entry must be a fully qualified class name with an accessible no-argument
            // constructor. A lookup or instantiation failure is logged and skipped, while the
            // remaining names are still tried.
            if (nativeModulePackageNames != null) {
                if (nativeModulePackageNames != null) {
                    Class<?> cls = null;
                    for (String nativeModuleClassName : nativeModulePackageNames) {
                        try {
                            KonyApplication.getKonyLoggerInstance()
                                    .log(0, TAG,
                                            "nativeModulePackage class name = " + nativeModuleClassName);
                            cls = Class.forName(nativeModuleClassName);
                            ReactPackage reactPackage = (ReactPackage) cls.newInstance();
                            // Extra packages are added in list order after the two built-in
                            // packages.
                            reactInstanceManagerBuilder.addPackage(reactPackage);
                        } catch (ClassNotFoundException e) {
                            KonyApplication.getKonyLoggerInstance()
                                    .log(2, TAG,
                                            "ClassNotFoundException for " + e.getMessage() +
                                                    " ,check are you passing fully qualified class name ? ");
                        } catch (InstantiationException e) {
                            KonyApplication.getKonyLoggerInstance()
                                    .log(2, TAG, e.getMessage());
                        } catch (IllegalAccessException e) {
                            KonyApplication.getKonyLoggerInstance()
                                    .log(2, TAG, e.getMessage());
                        }
                    }
                }
            }

            // The manager is built only after all packages are added, because the builder fixes
            // its package set at build time.
            reactInstanceManager = reactInstanceManagerBuilder.build();

            // Registration routes host lifecycle events to the manager through the forwarder;
            // stop() unregisters it.
            ActivityLifeCycleRegistry.addActivityLifeCycleListener(lifecycleListener);
            loadingIndicator = LoadingIndicator.getInstance();
            loadingIndicator.setMessage("");
            // When the activity already has a current view, the indicator is shown at once.
            if(KonyMain.getActContext().getCurrentView() != null) {
                loadingIndicator.show();
            } else {
                // not laid out yet: show the indicator once the view is ready
                post(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadingIndicator.show();
                            }
                        }
                );
            }
            // Must come after the indicator is set up, because onAttachedToReactInstance dismisses
            // loadingIndicator once the JS app attaches.
            startReactApplication(reactInstanceManager, appId, null);
        }
    }

    @Override
    public void onAttachedToReactInstance() {
        // The superclass handling runs first, before the indicator is dismissed.
        super.onAttachedToReactInstance();
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "onAttachedToReactInstance is called");
        // The field is cleared after dismissing, so a later attach does not dismiss again. It is
        // also null when start() never reached the indicator setup.
        if(loadingIndicator != null) {
            loadingIndicator.dismiss();
            loadingIndicator = null;
        }
    }

    /**
     * Tears down in the reverse order of start(): host destroy, unmount, destroy the manager,
     * then unregister the lifecycle forwarder.
     */
    public final void stop() {
        // The manager is null when start() returned early or stop() already ran. Unmounting and
        // unregistering the listener still run in that case.
        if(reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(KonyMain.getActContext());
        }
        unmountReactApplication();
        if(reactInstanceManager != null) {
            reactInstanceManager.destroy();
            // Clearing the field turns later forwarder callbacks into no-ops.
            reactInstanceManager = null;
        }
        ActivityLifeCycleRegistry.removeActivityLifeCycleListener(lifecycleListener);
    }

    @Override
    public final String getWidgetName() {
        return "KonyReactNativeContainer";
    }


    /*Lifecycle forwarder class*/
    public final class ActivityLifecycleForwarder extends KonyActivityLifeCycleListener {
        private ReactNativeView container;

        public ActivityLifecycleForwarder() {
            container = ReactNativeView.this;
        }

        @Override
        public void onResume() {
            if (container.reactInstanceManager != null) {
                // Each callback passes the current activity context rather than one captured at
                // start().
                container.reactInstanceManager.onHostResume(KonyMain.getActContext());
            }
        }

        @Override
        public void onPause() {
            if (container.reactInstanceManager != null) {
                container.reactInstanceManager.onHostPause(KonyMain.getActContext());
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (container.reactInstanceManager != null) {
                container.reactInstanceManager.onActivityResult(KonyMain.getActContext(), requestCode, resultCode, intent);
            }
        }
    }
}
