package com.solvavo.api.ui;

/** The script property names of the Image widget. */
public final class ImageWidget {
    /**
     * These are the names scripts use; renaming one breaks every script that sets it.
     */
    public static final String placeholderImageKey = "placeholderImage";
    public static final String scaleModeKey = "scaleMode";

    private ImageWidget() {
    }
}
