package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.widget.EditText;

/** Input widgets' views. */
public final class InputWidget {
    private InputWidget() {
    }

    /** A text input; while focusRestricted (a form blocks focus), it does not take the focus. */
    public static class InputView extends EditText {
        public boolean focusRestricted;

        public InputView(Context context) {
            super(context);
        }

        @Override
        public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            // This short-circuits before super, so a restricted input returns false and never
            // takes the focus.
            return !focusRestricted && super.requestFocus(direction, previouslyFocusedRect);
        }
    }
}
