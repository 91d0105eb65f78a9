package com.solvavo.api.ui;

import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ConfigUtil;

import ny0k.WidgetCallbacks;

/**
 * Sizes come from config keys, not from measured layout, so they stay fixed while the view is
 * resized.
 */
public final class NativeContainerLayout extends RelativeLayout implements KonyRenderable, WidgetCallbacks {
    public final long getContainerWidth() {
        return ConfigUtil.getLong("NativeContainerWidth");
    }

    public final long getContainerHeight() {
        return ConfigUtil.getLong("NativeContainerHeight");
    }

    public final String getLayoutName() {
        return "KonyNativeContainerLayout";
    }

    public NativeContainerLayout(KonyMain mainActivity) {
        super(mainActivity);
    }
}
