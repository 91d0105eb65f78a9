package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

/**
 * Supplies a widget's background from outside its skins (null: use the skins).
 */
public interface BackgroundProvider {
    /**
     * Null is a valid answer and leaves the background to the skins.
     */
    Drawable getBackground();
}
