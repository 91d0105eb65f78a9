package com.solvavo.api.ui;

/** The script property names of the Map widget. */
public final class MapWidget {
    public static final String defaultPinImageKey = "defaultPinImage";
    public static final String mapHeightKey = "mapHeight";
    public static final String mapProviderKey = "mapProvider";
    public static final String mapTypeKey = "mapType";
    public static final String showCurrentLocationKey = "showCurrentLocation";
    public static final String showZoomControlKey = "showZoomControl";
    public static final String zoomLevelKey = "zoomLevel";

    private MapWidget() {
    }
}
