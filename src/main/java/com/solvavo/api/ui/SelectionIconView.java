package com.solvavo.api.ui;

import android.content.Context;

/** A row's selection indicator drawn as an icon beside the row's content (a SelectionImageView). */
public class SelectionIconView extends SelectionImageView {
    /**
     * Same as SelectionImageView; its tag also starts as unchecked.
     */
    public SelectionIconView(Context context) {
        super(context);
    }
}
