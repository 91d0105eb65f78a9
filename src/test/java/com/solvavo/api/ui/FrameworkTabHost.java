package com.solvavo.api.ui;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows fake the tabs (no tab bar, no pages); these let the
 * framework's TabHost run, as a device does.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {
    /**
     * Shadows nothing, so TabSpec runs on the framework's own code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }
}
