/*
 * Checked exception that carries a numeric error code and a message for a failed service call,
 * plus an optional details map set after construction. getDetails returns null until setDetails is
 * called.
 */
package ui.flex;

import java.util.HashMap;

public final class ServiceException extends Exception {

    private int errorCode;

    private String errorMessage;

    private HashMap details;

    public ServiceException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setDetails(HashMap details) {
        this.details = details;
    }

    public final HashMap getDetails() {
        return details;
    }
}
