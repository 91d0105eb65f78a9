/*
 * Runs one service request on its own thread and reports each stage to a result task posted on a
 * message handler: 100 before connecting, 200 after connecting, then 300 if the request was
 * disconnected, 400 with message and headers on success, or 500 with the error code on failure.
 * abort disconnects the request, and a network-state callback reporting a lost connection does the
 * same. After the final report the request is closed and cleared, so later aborts do nothing.
 */
package app.network;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.net.NetworkResultTask;
import com.solvavo.api.net.ServiceException;
import com.solvavo.api.net.ServiceInvokerConnection;
import com.solvavo.vm.MessageHandler;

import java.util.HashMap;

import automation.NetworkStateListener;

public final class ServiceInvokerAsync extends Thread implements AbortableTask, NetworkStateListener {
    /**
     * Cleared at the end of run; abort checks it so a finished task ignores abort.
     */
    private ServiceInvokerConnection request;
    private MessageHandler handler;
    private NetworkResultTask responseListener;
    private String TAG = "ServiceInvokerAsync";
    
    ServiceInvokerAsync(final ServiceInvokerConnection request, final MessageHandler handler, final NetworkResultTask listener) {
        super();
        this.request = request;
        this.handler = handler;
        responseListener = listener;
    }
    
    @Override
    public final void run() {
        if (request != null) {
            String message = null;
            HashMap response = null;
            int errorCode = -1;
            // Stays false for any exception, so even an unchecked one yields a 500 report with
            // errorCode -1 before it propagates.
            boolean succeeded = false;
            try {
                if (responseListener != null) {
                    // connect
                    responseListener.setResult(100, null, -1, null);
                    handler.post(responseListener);
                }
                
                request.connect();
                
                if (responseListener != null) {
                    // Each later stage posts a fresh copy, so a result already queued on the
                    // handler is not changed by the next setResult.
                    NetworkResultTask responseCopy = responseListener.copy();
                    // connected
                    responseCopy.setResult(200, null, -1, null);
                    handler.post(responseCopy);
                }
                
                Object[] result = ServiceInvokerConnection.processResponse(request);
                message = (String) result[0];
                response = (HashMap) result[1];
                succeeded = true;
            } catch (ServiceException e) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage());
                message = e.getErrorMessage();
                errorCode = e.getErrorCode();
                response = e.getHeaders();
            } finally {
                if (responseListener != null) {
                    NetworkResultTask responseCopy = responseListener.copy();
                    // Disconnection is checked first, so an aborted request reports 300 even if
                    // processing had finished.
                    if(request.isDisconnected()){
                        responseCopy.setResult(300, null, -1, null);
                    } else if (succeeded) {
                        responseCopy.setResult(400, message, -1, response);
                    } else {
                        responseCopy.setResult(500, message, errorCode, response);
                    }
                    handler.post(responseCopy);
                }
                
                request.close();
                request = null;
            }
        }
    }
    
    @Override
    public final void abort() {
        // Only disconnects; the final report and close happen in run's finally block.
        if (request != null) {
            request.disconnect();
        }
    }
    
    @Override
    public final void onConnected() {}
    
    @Override
    public final void onDisconnected() {
        abort();
    }
}
