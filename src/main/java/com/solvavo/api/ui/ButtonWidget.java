package com.solvavo.api.ui;

/** The script property names of the Button widget. */
public final class ButtonWidget {
    public static final String enabledKey = "enabled";

    private ButtonWidget() {
    }
}
