/*
 * Carries one network result from a worker thread to a dispatcher. setResult stores a status code,
 * message, error code and headers, and run later calls the matching abstract hook.
 */
package com.solvavo.api.net;

import java.util.HashMap;

public abstract class NetworkResultTask implements Runnable {
    private int statusCode;
    private String message;
    private int errorCode;
    private HashMap<String, Object> headers;

    protected abstract void onSuccess(String message, HashMap<String, Object> headers);

    protected abstract void onError(int errorCode, String message, HashMap<String, Object> headers);

    protected abstract void onProgress(int statusCode);

    /**
     * Must return a fresh instance, so each posted result keeps its own fields; clone delegates to
     * it.
     */
    public abstract NetworkResultTask copy();

    @Override
    public void run() {
        // Codes 100, 200 and 300 report progress, 400 success and 500 error; any other code does
        // nothing.
        switch(this.statusCode) {
            case 100:
            case 200:
            case 300:
                this.onProgress(this.statusCode);
                return;
            case 400:
                this.onSuccess(this.message, this.headers);
                return;
            case 500:
                this.onError(this.errorCode, this.message, this.headers);
                return;
            default:
        }
    }

    public final void setResult(int statusCode, String message, int errorCode, HashMap<String, Object> headers) {
        this.statusCode = statusCode;
        this.message = message;
        this.errorCode = errorCode;
        this.headers = headers;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
}
