package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.FlexNativeView;

/**
 * The collapsible view of a TabPane (037 names it ButtonWidget, the name of the Button model): a
 * column of tabs, each a pressable header over its content. Each tab's state is a ButtonHolder;
 * 037 PressStateLayout (the header) and MeasureLinearLayout (the tab) read it.
 */
public final class CollapsibleTabView extends LinearLayout {
    /** Set once the tabs are placed in contentView (the view that goes into the parent). */
    boolean useContentView;
    View contentView;
    /** The flex layout mode given to each tab's content. */
    int layoutMode;

    public CollapsibleTabView(Context context) {
        super(context);
        // Tabs stack top to bottom, each header above its own content.
        setOrientation(VERTICAL);
    }

    /** One tab: its header, its flex content, whether it is selected, and the header's skins. */
    public final class ButtonHolder {
        /**
         * The owning view, so code that holds only a tab can reach its widget.
         */
        final CollapsibleTabView widget = CollapsibleTabView.this;
        View header;
        FlexNativeView content;
        boolean selected;
        Skin selectedSkin;
        Skin normalSkin;
        Skin focusSkin;
        Skin defaultSkin;
        /** The header's title, which the skins style. */
        TextView skinTarget;
    }
}
