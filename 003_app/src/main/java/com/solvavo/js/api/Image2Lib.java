/*
 * Forwards the two overlay-widget calls of the "kony.ui.Image2" namespace unchanged to the base
 * library singleton and returns its result. Any other name returns null. The singleton is fetched
 * once by the first constructor and shared by all instances.
 */
package com.solvavo.js.api;

import com.solvavo.api.BaseLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class Image2Lib extends JSLibrary {
    private static Library imageLibrary;

    public Image2Lib() {
        if (imageLibrary != null) {
            return;
        }
        imageLibrary = BaseLibrary.getInstance();
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.Image2";
    }

    @Override
    public final Object[] execute(String str, Object[] objArr) {
        String name = str.intern();
        if (name == "addOverlayWidgets") {
            return imageLibrary.execute("addOverlayWidgets", objArr);
        }
        if (name == "removeOverlayWidgets") {
            return imageLibrary.execute("removeOverlayWidgets", objArr);
        }
        return null;
    }
}
