package com.solvavo.api.net;

import com.solvavo.libintf.JSLibrary;

/**
 * The voltmx.net.DOMDocument class (registry key "DOMDocument"). The tree has no XML/DOM code and
 * no script method of this class, so it makes no object and lists no method.
 */
public final class DOMDocumentLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        // Scripts reach the class under this namespace.
        return "voltmx.net";
    }
}
