// Stand-in for React Native's com.facebook.react.ReactRootView (the real library needs its native runtime: nothing is rendered).
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The view a React application renders into; attaching reports onAttachedToReactInstance.
 */
public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        reactInstanceManager = manager;
        post(new Runnable() {
            public void run() {
                if (reactInstanceManager != null) {
                    onAttachedToReactInstance();
                }
            }
        });
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
        removeAllViews();
    }

    public void onAttachedToReactInstance() {
    }
}
