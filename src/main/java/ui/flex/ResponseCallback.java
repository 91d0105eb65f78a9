package ui.flex;

import java.util.HashMap;

/**
 * Each instance carries one status and its payload until run() dispatches it. Subclasses must
 * implement copy() so that several states can be posted one after another.
 */
public abstract class ResponseCallback implements Runnable {
    /**
     * run() sends OPENING_CONNECTION, SENDING_DATA and CANCELLED to onStatus. Any other value,
     * including 0 before setResult, does nothing.
     */
    static final int OPENING_CONNECTION = 100;

    static final int SENDING_DATA = 200;

    static final int CANCELLED = 300;

    static final int SUCCESS = 400;

    static final int FAILURE = 500;

    private int status;
    private String message;
    private int errorCode;
    private HashMap data;

    public void run() {
        switch (status) {
            case OPENING_CONNECTION:
            case SENDING_DATA:
            case CANCELLED:
                onStatus(status);
                break;

            case FAILURE:
                onFailure(errorCode, message, data);
                break;

            case SUCCESS:
                onSuccess(message, data);
                break;
        }
    }

    /**
     * Callback when the service invocation succeeds.
     *
     * @param jsonresult
     *            Result from the server
     * @param details
     *            Additional details returned with the response
     */
    protected abstract void onSuccess(String jsonresult, HashMap details);

    /**
     * Callback when the service invocation fails.
     *
     * @param errorCode
     *            Error code
     * @param errorMessage
     *            A message corresponding to the error code
     * @param httpStatusDetails
     *            Additional details returned with the failure
     */
    protected abstract void onFailure(int errorCode, String errorMessage, HashMap httpStatusDetails);

    /**
     * @param status
     *            Progress status: opening connection, sending data or cancelled
     */
    protected abstract void onStatus(int status);

    /**
     * Must return a separate instance, because setResult on the copy must not change a result
     * already posted from this one.
     */
    protected abstract ResponseCallback copy();

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Delegates to copy() instead of Object.clone.
        return copy();
    }

    final void setResult(int status, String message, int errorCode, HashMap data) {
        this.status = status;
        this.message = message;
        this.errorCode = errorCode;
        this.data = data;
    }
}
