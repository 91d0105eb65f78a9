package com.solvavo.api.ui;

/** The script property names of the Browser widget. */
public final class BrowserWidget {
    public static final String detectTelephoneKey = "detectTelephone";
    public static final String enableCacheKey = "enableCache";
    public static final String enableZoomKey = "enableZoom";
    public static final String htmlContentKey = "htmlContent";
    public static final String screenLevelWidgetKey = "screenLevelWidget";

    private BrowserWidget() {
    }
}
