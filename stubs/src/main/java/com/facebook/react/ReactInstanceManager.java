// Stand-in for React Native's com.facebook.react.ReactInstanceManager (the real library needs its native runtime: no JS runs here).
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.common.LifecycleState;

/**
 * Holds one React instance's configuration and follows the host activity's lifecycle.
 */
public class ReactInstanceManager {
    private LifecycleState lifecycleState;
    private Activity currentActivity;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        lifecycleState = builder.initialLifecycleState;
        currentActivity = builder.currentActivity;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
        }
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    /**
     * This does nothing in this stub, whereas React Native's manager passes the result on to the
     * current React context's activity event listeners.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        currentActivity = null;
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }
}
