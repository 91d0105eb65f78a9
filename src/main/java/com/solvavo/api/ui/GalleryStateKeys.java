package com.solvavo.api.ui;

/**
 * Widget state keys the image gallery and grid views report through WidgetState.updateState.
 */
public final class GalleryStateKeys {

    public static final String SELECTED_INDEX = "selectedIndex";

    private GalleryStateKeys() {
    }
}
