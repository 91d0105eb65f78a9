package app.network;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.MessageHandler;

import java.util.HashMap;

public final class ServiceInvokerAsync extends Thread implements AbortableTask, ServiceEventListener {
    private JsonServiceRequest request;
    private MessageHandler handler;
    private HttpCallback responseListener;
    private String TAG = "ServiceInvokerAsync";
    
    ServiceInvokerAsync(final JsonServiceRequest request, final MessageHandler handler, final HttpCallback listener) {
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
            boolean succeeded = false;
            try {
                if (responseListener != null) {
                    // connect
                    responseListener.setState(100, null, -1, null);
                    handler.post(responseListener);
                }
                
                request.execute();
                
                if (responseListener != null) {
                    HttpCallback responseCopy = responseListener.copy();
                    // connected
                    responseCopy.setState(200, null, -1, null);
                    handler.post(responseCopy);
                }
                
                Object[] result = JsonServiceRequest.getResults(request);
                message = (String) result[0];
                response = (HashMap) result[1];
                succeeded = true;
            } catch (ServiceException e) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage());
                message = e.getErrorMessage();
                errorCode = e.getErrorCode();
                response = e.getResponseData();
            } finally {
                if (responseListener != null) {
                    HttpCallback responseCopy = responseListener.copy();
                    if(request.isAborted()){
                        responseCopy.setState(300, null, -1, null);
                    } else if (succeeded) {
                        responseCopy.setState(400, message, -1, response);
                    } else {
                        responseCopy.setState(500, message, errorCode, response);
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
        if (request != null) {
            request.abort();
        }
    }
    
    @Override
    public final void onConnected() {}
    
    @Override
    public final void onDisconnected() {
        abort();
    }
}
