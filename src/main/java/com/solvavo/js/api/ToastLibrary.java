/*
 * Exposes one script-callable method, show, under the voltmx.ui.Toast namespace, which displays
 * the ToastWidget passed as its first argument.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.ToastWidget;
import com.solvavo.libintf.JSLibrary;

public final class ToastLibrary extends JSLibrary {

    private static String[] methodNames = {"show"};

    public ToastLibrary()
    {}

    @Override
    public final String[] getMethods()
    {
        return methodNames;
    }

    @Override
    public final String getNameSpace()
    {
        return "voltmx.ui.Toast";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args)
    {

        // Interning lets == match the literal "show"; any other method name takes case 0 and does
        // nothing.
        switch ((methodName = methodName.intern()) == "show" ? 1 : 0)
        {
        case 0:
        default:
            break;

        case 1:
            ((ToastWidget)args[0]).display();
            break;
        }
        // Returns null for every method name.
        return null;
    }
}
