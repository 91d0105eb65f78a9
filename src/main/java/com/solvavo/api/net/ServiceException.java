/*
 * Checked error carrying a numeric error code, a message and optional response headers set after
 * construction. ServiceInvokerThread reads these to report a failed result.
 */
package com.solvavo.api.net;

import java.util.HashMap;

public final class ServiceException extends Exception {
    private int errorCode;
    private String errorMessage;
    private HashMap<String, Object> headers;

    public ServiceException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final void setHeaders(HashMap<String, Object> headers) {
        this.headers = headers;
    }

    public final HashMap<String, Object> getHeaders() {
        return this.headers;
    }
}
