package com.solvavo.api.ui;

import android.view.View;

import ui.flex.WidgetCallback;

/**
 * A segment's table view (rows one under the other, in sections with headers): what its model sets
 * beyond the ContainerView basics: its sections and headers, row menus, selection look
 * and when it is to be refreshed.
 */
public interface SegmentWidget {
    void refresh2();

    void addMenuItem(MenuEntry entry);

    void setMenuHandler(WidgetCallback handler);

    void setRounded(boolean rounded);

    /**
     * The section number ties the header to its section.
     */
    void addHeader(String title, int section, String accessibilityLabel);

    /**
     * A custom view stands for a whole section, drawn with the given skin.
     */
    void addCustomSection(View view, int section, Skin skin);

    void removeAllItemMenus();

    void setSelectionEnabled(boolean enabled);

    void removeSection(int section);

    void markDirty(boolean refresh);
}
