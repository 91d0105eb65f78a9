package com.solvavo.api.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

/**
 * A slider track: its layers (track, progress, secondary progress) fill the width and are drawn as
 * a band of the given thickness, centred vertically.
 */
public class TrackLayerDrawable extends LayerDrawable {
    private final int thickness;

    public TrackLayerDrawable(Drawable[] layers, int thickness) {
        super(layers);
        this.thickness = thickness;
        for (int i = 0; i < layers.length; i++) {
            // Every layer spans the full width and is centred vertically, so track and progress
            // line up in one band.
            setLayerGravity(i, Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // Each layer is forced to the band thickness, whatever its own intrinsic height.
            setLayerHeight(i, thickness);
        }
    }

    /**
     * Reports the band thickness as the slider's track height.
     */
    @Override
    public int getIntrinsicHeight() {
        return thickness;
    }
}
