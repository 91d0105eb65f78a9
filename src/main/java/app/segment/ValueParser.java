package app.segment;

import com.solvavo.api.ui.LuaForm;

// Resolves a template given by name (rowTemplate: "flxRow") to the widget of that id.
public final class ValueParser {
    private ValueParser() {
    }

    /** The widget with this id on the current form, or null when there is no form or no such widget. */
    public static Object parse(Object name) {
        LuaForm form = LuaForm.getCurrentForm();
        // Anything but a String gives null. Only the current form is searched.
        if (form == null || !(name instanceof String)) {
            return null;
        }
        return form.getChildWidget((String) name);
    }
}
