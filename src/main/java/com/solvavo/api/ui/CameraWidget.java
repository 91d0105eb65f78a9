package com.solvavo.api.ui;

/** The script property names of the Camera widget. */
public final class CameraWidget {
    public static final String compressionLevelKey = "compressionLevel";
    public static final String enableOverlayKey = "enableOverlay";
    public static final String scaleToFitKey = "scaleToFit";

    private CameraWidget() {
    }
}
