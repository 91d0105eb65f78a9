package com.solvavo.js.api;

import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

/**
 * The script's form class: new voltmx.ui.Form(basicConfig, layoutConfig, pspConfig) makes a
 * LuaForm; form.show(), form.add(w1, w2...), form.addAt(w, index[, anim]),
 * form.remove(w[, anim]), form.replaceAt(w, newWidget, index[, anim]), form.destroy().
 */
public final class FormLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "voltmx.ui";
    }

    @Override
    public Object createInstance(Object[] args) {
        return new LuaForm(WidgetLib.properties(args, "Form"), WidgetLib.table(args, 1), WidgetLib.table(args, 2));
    }

    @Override
    public Object[] execute(String name, Object[] args) {
        // The form is always the first argument. Any call without one is refused before the cast
        // below.
        if (args == null || args.length == 0 || !(args[0] instanceof LuaForm)) {
            throw new LuaError(101, "Error", "Form." + name + " needs a form");
        }
        LuaForm form = (LuaForm) args[0];
        // intern() returns the pooled instance that string literals also share, so == against the
        // method-name literals works as an equality test.
        String method = name.intern();
        if (method == "show") {
            form.show();
        } else if (method == "add") {
            // Everything after the form is a widget to add. With only the form given, an empty
            // array is passed.
            Object[] widgets = new Object[args.length - 1];
            System.arraycopy(args, 1, widgets, 0, widgets.length);
            form.add(widgets);
        } else if (method == "addAt") {
            form.addAt(widget(args, 1), index(args, 2), args.length > 3 ? args[3] : null);
        } else if (method == "remove") {
            form.remove(widget(args, 1), args.length > 2 ? args[2] : null);
        } else if (method == "replaceAt") {
            // The new widget in args[2] is passed without a type check. Here the index is the
            // fourth argument, not the third.
            form.replaceAt(widget(args, 1), args.length > 2 ? args[2] : null, index(args, 3), args.length > 4 ? args[4] : null);
        } else if (method == "destroy") {
            form.cleanup();
        } else {
            throw new LuaError(108, "Error", "No such method: Form." + name);
        }
        return null;
    }

    /**
     * Argument i counts the form as 0. Anything other than a widget at that position fails with
     * error 101.
     */
    private static LuaWidget widget(Object[] args, int i) {
        if (args.length > i && args[i] instanceof LuaWidget) {
            return (LuaWidget) args[i];
        }
        throw new LuaError(101, "Error", "A widget is needed as argument " + i);
    }

    /** Script indexes count from 0 here, as in the JS API. */
    private static int index(Object[] args, int i) {
        if (args.length > i && args[i] instanceof Number) {
            return ((Number) args[i]).intValue();
        }
        throw new LuaError(101, "Error", "An index is needed as argument " + i);
    }
}
