/*
 * Android RelativeLayout that serves as the native view of the NativeContainer widget; it reports
 * a fixed widget name and takes its default width and height from FlexNativeView.FlexUnits lookups
 * keyed by name.
 */
package com.solvavo.api.ui;

import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;
import app.animation.FlexNativeView;

import app.layout.MeasurableView;

public final class NativeContainerLayout extends RelativeLayout implements NamedWidget, MeasurableView {
    public final long getDefaultWidth() {
        return FlexNativeView.FlexUnits.getDefaultSize("NativeContainerWidth");
    }

    public final long getDefaultHeight() {
        return FlexNativeView.FlexUnits.getDefaultSize("NativeContainerHeight");
    }

    public final String getWidgetName() {
        return "KonyNativeContainerLayout";
    }

    public NativeContainerLayout(KonyMain mainActivity) {
        super(mainActivity);
    }
}
