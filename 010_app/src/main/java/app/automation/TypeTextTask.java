/*
 * Types text into an input widget by setting its edit field to each longer prefix of the string in
 * turn, then reports completion to the driver. Only widgets of type vq or vz are typed into; a
 * null or other widget goes straight to completion.
 */
package app.automation;

import android.widget.EditText;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.mb;
import com.solvavo.api.ui.vq;
import com.solvavo.api.ui.vz;

final class TypeTextTask implements Runnable {

    private LuaWidget widget;
    private String text;
    private AutomationDriver host;


    TypeTextTask(AutomationDriver driver, LuaWidget widget, String value) {
        host = driver;
        this.widget = widget;
        text = value;
    }


    public final void run() {
        if (widget != null &&
                (widget instanceof vq ||
                        widget instanceof vz)) {
            EditText editText = ((mb) widget.getViewForAutomation()).kM();
            char[]   keys     = text.toCharArray();
            String   current  = "";
            // Enter the text one character at a time, as typing would
            for (int i = 0; i < keys.length; i++) {
                // Example: "abc" sets "a", then "ab", then "abc", so text-change listeners see
                // each step.
                current += keys[i];
                editText.setText(current);
            }
        }
        host.onAutomatedEventCompletion();
    }
}
