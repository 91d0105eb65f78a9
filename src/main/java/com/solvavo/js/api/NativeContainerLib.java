/*
 * Registers the voltmx.ui.NativeContainer namespace: createInstance builds a NativeContainerModel
 * from the constructor arguments, and execute handles only getContainerView, which returns the
 * widget's one-element handle array.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.NativeContainerModel;
import com.solvavo.libintf.JSLibrary;

public final class NativeContainerLib extends JSLibrary {
    private Object args[] = null;

    public NativeContainerLib() {
    }

    public final String getNameSpace() {
        return "voltmx.ui.NativeContainer";
    }

    /** new voltmx.ui.NativeContainer(basic): the widget getContainerView takes. */
    public final Object createInstance(Object aobj[]) {
        return new NativeContainerModel(WidgetLib.properties(aobj, "NativeContainer"));
    }

    public final Object[] execute(String methodName, Object aobj[]) {
        Object[] result = null;
        // Interning allows the == comparison with the literal, and any other method name returns
        // null; aobj[0] must be a NativeContainerModel, and its handle stays null until its view
        // has been built.
        if(methodName.intern() == "getContainerView") {
        	KonyApplication.getKonyLoggerInstance().log(0, "JSNativeContainerLib", "Executing getContainerView method");
            result = (((NativeContainerModel)aobj[0]).getJSObjects());
        }
        return result;
    }
}
