package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * The voltmx.ui.ImageClassifier class (registry key "ImageClassifier"). The tree has no model
 * class of this widget that compiles and no script method, so it makes no widget and lists no
 * method.
 */
public final class ImageClassifierLib extends JSLibrary {

    /**
     * This class shares voltmx.ui with the widget classes but creates nothing and declares no
     * method.
     */
    @Override
    public String getNameSpace() {
        return "voltmx.ui";
    }
}
