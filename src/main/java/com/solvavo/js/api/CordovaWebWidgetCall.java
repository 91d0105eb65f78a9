package com.solvavo.js.api;

/** A CordovaWebWidgetLibrary call posted to the main thread; its result becomes the library's last result. */
final class CordovaWebWidgetCall implements Runnable {
    private final CordovaWebWidgetLibrary library;
    private final String methodName;
    private final Object[] args;

    CordovaWebWidgetCall(CordovaWebWidgetLibrary library, String methodName, Object[] args) {
        this.library = library;
        this.methodName = methodName;
        this.args = args;
    }

    public void run() {
        CordovaWebWidgetLibrary.access$000(library, CordovaWebWidgetLibrary.access$100(library, methodName, args));
    }
}
