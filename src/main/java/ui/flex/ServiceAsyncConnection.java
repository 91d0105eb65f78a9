/*
 * Runs one service request on its own thread and reports progress and the outcome to a
 * ResponseCallback through a task queue. run posts an opening-connection status, connects, posts a
 * sending-data status, and then lets ServiceInvokerConnection.processResponse read the response
 * and its details. When a callback is set, the finally block posts one final status, and in every
 * case it closes the connection. abort, which onDisconnected from the network-state listener also
 * triggers, disconnects the connection, and this makes the final status cancelled.
 */
package ui.flex;

import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.api.net.ServiceException;
import com.solvavo.api.net.ServiceInvokerConnection;

import java.util.HashMap;

import app.network.AbortableTask;
import automation.NetworkStateListener;

public final class ServiceAsyncConnection extends Thread implements NetworkStateListener, AbortableTask {
    private ServiceInvokerConnection connection;

    private com.solvavo.vm.TaskQueue handler;

    private ResponseCallback callback;

    private String TAG = "ServiceInvAsyncURLConn";

    ServiceAsyncConnection(ServiceInvokerConnection connection, com.solvavo.vm.TaskQueue handler, ResponseCallback callback) {
        this.connection = connection;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (connection != null) {
            String responseString = null;
            HashMap details = null;
            // If an unchecked exception escapes, errorCode stays -1 and success stays false, so
            // the finally block posts a failure with a null message.
            int errorCode = -1;
            boolean success = false;

            try {
                if (callback != null) {
                    // The first status uses the original callback; later statuses use copies, so
                    // each posted runnable keeps its own status fields even while an earlier one
                    // has not run yet.
                    callback.setResult(ResponseCallback.OPENING_CONNECTION, null, -1, null);
                    handler.post(callback);
                }

                connection.connect();

                if (callback != null) {
                    ResponseCallback c = callback.copy();
                    c.setResult(ResponseCallback.SENDING_DATA, null, -1, null);
                    handler.post(c);
                }

                // processResponse returns the response string at index 0 and the details map at
                // index 1.
                Object[] response = ServiceInvokerConnection.processResponse(connection);
                responseString = (String) response[0];
                details = (HashMap) response[1];
                success = true;
            } catch (ServiceException e) {
                if (KonyMain.DEBUG) {
                    Log.d(TAG, e.getMessage(), e);
                }
                responseString = e.getErrorMessage();
                errorCode = e.getErrorCode();
                details = e.getHeaders();
            } finally
            {
                if (callback != null) {
                    ResponseCallback c = callback.copy();
                    // Cancellation is checked first, so a connection disconnected by abort reports
                    // cancelled even when a response was read.
                    if (connection.isDisconnected()) {
                        c.setResult(ResponseCallback.CANCELLED, null, -1, null);
                    } else if (success) {
                        c.setResult(ResponseCallback.SUCCESS, responseString, -1, details);
                    } else {
                        c.setResult(ResponseCallback.FAILURE, responseString, errorCode, details);
                    }
                    handler.post(c);
                }

                connection.close();
                // Clearing the field after close turns any later abort into a no-op.
                connection = null;
            }
        }
    }

    public final void abort() {
        if (connection != null)
            connection.disconnect();
    }

    public final void onConnected() {

    }

    public final void onDisconnected() {
        abort();
    }
}
