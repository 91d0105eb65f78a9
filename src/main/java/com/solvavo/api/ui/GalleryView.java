package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A sideways strip of items that centres the selected one (the segment's gallery page view). A
 * Gallery takes the taps on its items itself; a tapped item's own click listener (the row's) runs.
 */
public class GalleryView extends Gallery {
    public GalleryView(Context context) {
        super(context);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A Gallery handles taps on its items itself, so the item's own click listener runs
            // only because of this forward.
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                item.performClick();
            }
        });
    }
}
