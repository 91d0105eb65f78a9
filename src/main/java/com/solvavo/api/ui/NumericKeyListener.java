/*
 * Key listener that accepts digits, plus a sign and decimal point when flagged, while reporting a
 * phone input type.
 */
package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

final class NumericKeyListener extends DigitsKeyListener {
    private TextFieldView owner;

    NumericKeyListener(TextFieldView handler, boolean sign, boolean decimal) {
        super(sign, decimal);
        this.owner = handler;
    }

    /**
     * The phone class replaces the digits listener's own numeric input type, which chooses the
     * soft keyboard layout.
     */
    public final int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }
}
