package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import app.animation.FlexContainer;

/**
 * The script's container class: new voltmx.ui.FlexContainer(basic, layout, psp);
 * container.add(w1, w2...), addAt(w, index), removeAt(index), removeAll(), widgets(),
 * setGestureRecognizer / addGestureRecognizer(type, config, callback) (the gesture id) and
 * removeGestureRecognizer(id), checked as 005 UserWidgetLib checks them.
 */
public final class FlexContainerLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "voltmx.ui";
    }

    @Override
    public Object createInstance(Object[] args) {
        // args[1] and args[2] are the layout and platform-specific property tables of the
        // constructor call.
        return new FlexContainer(WidgetLib.properties(args, "FlexContainer"), WidgetLib.table(args, 1), WidgetLib.table(args, 2));
    }

    @Override
    public Object[] execute(String name, Object[] args) {
        if (args == null || args.length == 0 || !(args[0] instanceof FlexContainer)) {
            throw new LuaError(101, "Error", "FlexContainer." + name + " needs a FlexContainer");
        }
        FlexContainer container = (FlexContainer) args[0];
        // Interned so == against the literal names compares by value; without it no branch would
        // ever match.
        String method = name.intern();
        if (method == "add") {
            // addWidgets takes the call's arguments as they are: the container, then the widgets.
            container.addWidgets(args);
            return null;
        } else if (method == "addAt" && args.length > 2 && args[2] instanceof Number) {
            container.insertChildAt(args[1], ((Number) args[2]).intValue());
            return null;
        } else if (method == "removeAt" && args.length > 1 && args[1] instanceof Number) {
            return container.removeWidgetAt(((Number) args[1]).intValue());
        } else if (method == "removeAll") {
            container.clearChildren();
            return null;
        } else if (method == "widgets") {
            return container.getChildrenTable();
        } else if (method == "animate") {
            // Missing trailing arguments reach setAnimation as null.
            container.setAnimation(args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
            return null;
        } else if (method == "setGestureRecognizer" || method == "addGestureRecognizer") {
            // Needs the container, the gesture type, its config and the callback.
            if (args.length < 4) {
                throw new LuaError("Invalid parameters specified for widget setGestureRecognizer() API", 900);
            }
            // The type is parsed from its text, so 1, 1.0 and "1" all give 1; a non-numeric type
            // throws NumberFormatException.
            return new Object[]{container.registerGesture((int) Double.parseDouble(args[1].toString()), args[2], args[3])};
        } else if (method == "removeGestureRecognizer") {
            if (args.length < 2) {
                throw new LuaError("Invalid parameters specified for widget removeGestureRecognizer API", 900);
            }
            container.cancelGesture(args[1]);
            return null;
        }
        // Unknown names and addAt or removeAt calls without a numeric index all end here with 108.
        throw new LuaError(108, "Error", "No such method: FlexContainer." + name);
    }
}
