package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

/**
 * One entry of a CheckGroup: its key and shown text, and the check box and normal background the
 * group makes for it.
 */
public final class CheckItem {
    /**
     * The key that identifies this entry in its group.
     */
    public String key;
    public String value;
    public String description;
    public CheckBox checkBox;
    /**
     * The normal background the group made for this entry's check box.
     */
    public Drawable background;
}
