package com.solvavo.api.ui;

/** The script property names of the TextBox widget. */
public final class TextBoxWidget {
    /**
     * These strings are table keys and must match the script's spelling exactly.
     */
    public static final String autoCapitalizeKey = "autoCapitalize";
    public static final String autoCorrectKey = "autoCorrect";
    public static final String controlTypeKey = "controlType";
    public static final String keyboardTypeKey = "keyboardType";
    public static final String maxTextLengthKey = "maxTextLength";
    public static final String secureTextEntryKey = "secureTextEntry";
    public static final String textInputModeKey = "textInputMode";
    public static final String textKey = "text";
    /** The selection the text view reports to its model (WidgetState.updateState). */
    public static final String SELECTION_START = "selectionStart";
    public static final String SELECTION_END = "selectionEnd";

    /**
     * Only constants; never instantiated.
     */
    private TextBoxWidget() {
    }
}
