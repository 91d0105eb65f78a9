package com.solvavo.api.ui;

/**
 * Widget state keys the image gallery and grid views report through WidgetState.updateState.
 */
public final class GalleryStateKeys {

    /**
     * The index of the selected item.
     */
    public static final String SELECTED_INDEX = "selectedIndex";
    /** The tabs a collapsible tab view (010 TabGroup) has open. */
    public static final String EXPANDED_INDICES = "expandedIndices";

    private GalleryStateKeys() {
    }
}
