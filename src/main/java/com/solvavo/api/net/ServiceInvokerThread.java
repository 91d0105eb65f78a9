/*
 * Performs one service request on its own thread and reports each stage through NetworkResultTask
 * objects posted to a TaskQueue. The run posts progress 100 before connecting and 200 after. It
 * then posts a final 400 on success, 500 on a ServiceException, or 300 if the request was
 * disconnected. abort, which onDisconnected also triggers, disconnects the request, and run
 * releases the request once it is done.
 */
package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.TaskQueue;

import app.network.AbortableTask;
import automation.NetworkStateListener;

import java.util.HashMap;

public final class ServiceInvokerThread extends Thread implements AbortableTask, NetworkStateListener {
    private ServiceInvokerConnection request;
    private TaskQueue dispatcher;
    private NetworkResultTask callback;
    private String TAG = "ServiceInvAsyncURLConn";

    ServiceInvokerThread(ServiceInvokerConnection request, TaskQueue dispatcher, NetworkResultTask callback) {
        this.request = request;
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.request != null) {
            String message = null;
            HashMap headers = null;
            int errorCode = -1;
            boolean failed = false;

            try {
                try {
                    if (this.callback != null) {
                        // The first progress result uses the callback itself. Every later result
                        // goes on a copy, so a task still waiting in the queue keeps its own
                        // status.
                        this.callback.setResult(100, (String)null, -1, (HashMap)null);
                        this.dispatcher.post(this.callback);
                    }

                    this.request.connect();
                    if (this.callback != null) {
                        NetworkResultTask connectedTask;
                        (connectedTask = this.callback.copy()).setResult(200, (String)null, -1, (HashMap)null);
                        this.dispatcher.post(connectedTask);
                    }

                    // processResponse returns the body at index 0 and the headers map at index 1.
                    Object[] response = ServiceInvokerConnection.processResponse(this.request);
                    message = (String)response[0];
                    headers = (HashMap)response[1];
                } catch (ServiceException exception) {
                    KonyApplication.getKonyLoggerInstance().log(0, this.TAG, exception.getMessage());
                    message = exception.getErrorMessage();
                    errorCode = exception.getErrorCode();
                    headers = exception.getHeaders();
                    failed = true;
                }
            } catch (Throwable throwable) {
                // Any other throwable still posts a final result, then closes the request and is
                // rethrown. Message and code keep their defaults of null and -1 unless set
                // earlier.
                if (this.callback != null) {
                    NetworkResultTask errorTask = this.callback.copy();
                    if (this.request.isDisconnected()) {
                        errorTask.setResult(300, (String)null, -1, (HashMap)null);
                    } else {
                        errorTask.setResult(500, message, errorCode, headers);
                    }

                    this.dispatcher.post(errorTask);
                }

                this.request.close();
                this.request = null;
                throw throwable;
            }

            if (this.callback != null) {
                NetworkResultTask resultTask = this.callback.copy();
                // A disconnected request is reported as 300 even after a successful read, so an
                // aborted call never reaches onSuccess.
                if (this.request.isDisconnected()) {
                    resultTask.setResult(300, (String)null, -1, (HashMap)null);
                } else if (failed) {
                    resultTask.setResult(500, message, errorCode, headers);
                } else {
                    resultTask.setResult(400, message, -1, headers);
                }

                this.dispatcher.post(resultTask);
            }

            this.request.close();
            // Clearing the field makes a later abort do nothing.
            this.request = null;
        }
    }

    @Override
    public final void abort() {
        if (this.request != null) {
            this.request.disconnect();
        }

    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final void onDisconnected() {
        this.abort();
    }
}
