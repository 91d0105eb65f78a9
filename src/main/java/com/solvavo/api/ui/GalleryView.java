package com.solvavo.api.ui;

import android.content.Context;
import android.widget.Gallery;

/** A sideways strip of items that centres the selected one (the segment's gallery page view). */
public class GalleryView extends Gallery {
    public GalleryView(Context context) {
        super(context);
    }
}
