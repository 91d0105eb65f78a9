package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ImageView;

import com.solvavo.android.KonyMain;

/**
 * The selection indicator of a segment row in the selection modes: it shows the segment's selected
 * or unselected state image, by image name; its tag holds whether the row is checked.
 */
public class SelectionImageView extends ImageView {
    public SelectionImageView(Context context) {
        super(context);
        // A new indicator starts unchecked (tag FALSE) until its row's checked state is set.
        setTag(Boolean.FALSE);
    }

    /** Shows the named image ("tick.png" finds the drawable tick); none when the name is null or unknown. */
    public void setImageSource(String imageName) {
        // A null name clears the image rather than keeping the one shown before.
        setImageDrawable(imageName != null ? KonyMain.loadDrawable(imageName) : null);
    }
}
