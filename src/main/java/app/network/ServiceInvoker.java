/*
 * Builds service requests from script-supplied post data, headers and HTTP options, then runs them
 * either on the calling thread or on a ServiceInvokerAsync thread. Both paths copy every post
 * entry except the httpheaders and httpconfig keys as request properties and every header as a
 * string pair. The synchronous path sets a busy flag that isBusy reports, and when it finishes it
 * always closes the request, clears the flag and posts message 6 at the front of the main
 * handler's queue.
 */
package app.network;

import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.net.NetworkConnection;
import com.solvavo.api.net.NetworkResultTask;
import com.solvavo.api.net.ServiceException;
import com.solvavo.api.net.ServiceInvokerConnection;
import com.solvavo.js.api.NetLib;
import com.solvavo.vm.MessageHandler;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public final class ServiceInvoker
{
    private static ServiceInvoker instance;
    /**
     * True while invokeSync is connecting and processing; read by isBusy and never set by the
     * async path.
     */
    private Boolean busy;

    private ServiceInvoker()
    {
        busy = Boolean.FALSE;
    }

    public static ServiceInvoker getInstance()
    {
        if (instance == null)
            instance = new ServiceInvoker();

        return instance;
    }

    public Object[] invokeSync(String serviceName, Iterator<Map.Entry<Object, Object>> postData, Iterator<Map.Entry<Object, Object>> httpHeaders, Hashtable<Object, Object> httpConfig) throws ServiceException
    {
        NetworkConnection request = null;
        // Both branches create the same connection type, so serviceInterfaceMode does not change
        // the request here.
        if (NetLib.serviceInterfaceMode)
        {
            request = new ServiceInvokerConnection(serviceName);
        }
        else
        {
            request = new ServiceInvokerConnection(serviceName);
        }
        request.setOptions(httpConfig);

        try
        {
            // add in the data posted by the user
            while (postData.hasNext())
            {
                Map.Entry<Object, Object> entry = postData.next();
                // Entries keyed httpheaders or httpconfig are left out of the properties; headers
                // and options are applied from their own arguments instead.
                if (entry.getKey().equals("httpheaders") || entry.getKey().equals("httpconfig"))
                {
                    continue;
                }
                request.setProperty(entry.getKey(), entry.getValue());
            }

            // add in the header data
            if (httpHeaders != null)
            {
                while (httpHeaders.hasNext())
                {
                    Map.Entry<Object, Object> entry = httpHeaders.next();
                    // Keys and values are turned into strings, so a null key or value throws
                    // before the request connects.
                    request.setHeader(entry.getKey().toString(), entry.getValue().toString());
                }
            }

            // mark busy while the request is running
            synchronized (busy)
            {
                busy = true;
            }

            // Contact the service
            request.connect();

            Object[] results = null;
            // Both branches call the same static processResponse, and its array is returned
            // unchanged.
            if (request instanceof ServiceInvokerConnection)
            {
                ServiceInvokerConnection legacyServiceRequest = (ServiceInvokerConnection) request;
                results = ServiceInvokerConnection.processResponse(legacyServiceRequest);
            }
            else
            {
                results = ServiceInvokerConnection.processResponse((ServiceInvokerConnection) request);
            }
            return results;
        }
        finally
        {
            // Runs on success and on ServiceException alike, so the request is always closed, the
            // flag always cleared and the main handler always notified.
            request.close();

            synchronized (busy)
            {
                busy = false;
            }
            // Takes a pooled message, sets what to 6 and places it ahead of everything already
            // queued.
            Message msg = Message.obtain();
            msg.what = 6;
            KonyMain.getMainHandler().sendMessageAtFrontOfQueue(msg);
        }

    }

    /**
     * Returns immediately with the started thread as the AbortableTask; progress and results reach
     * responseListener through handler.
     */
    public AbortableTask invokeAsync(String serviceName, Iterator<Map.Entry<Object, Object>> postData, Iterator<Map.Entry<Object, Object>> httpHeaders, Hashtable<Object, Object> httpConfig, MessageHandler handler,
            NetworkResultTask responseListener)
    {
        NetworkConnection request = null;
        if (NetLib.serviceInterfaceMode)
        {
            request = new ServiceInvokerConnection(serviceName);
        }
        else
        {
            request = new ServiceInvokerConnection(serviceName);
        }
        request.setOptions(httpConfig);

        // add in the data posted by the user
        while (postData.hasNext())
        {
            Map.Entry<Object, Object> entry = postData.next();
            if (entry.getKey().equals("httpheaders") || entry.getKey().equals("httpconfig"))
            {
                continue;
            }
            request.setProperty(entry.getKey(), entry.getValue());
        }

        // add in the header data
        if (httpHeaders != null)
        {
            while (httpHeaders.hasNext())
            {
                Map.Entry<Object, Object> entry = httpHeaders.next();
                request.setHeader(entry.getKey().toString(), entry.getValue().toString());
            }
        }

        // Both branches build and start the same task.
        if (NetLib.serviceInterfaceMode)
        {
            ServiceInvokerAsync serviceInvokerAsync = new ServiceInvokerAsync((ServiceInvokerConnection) request, handler, responseListener);
            serviceInvokerAsync.start();
            return serviceInvokerAsync;
        }
        else
        {
            ServiceInvokerAsync serviceInvokerAsync = new ServiceInvokerAsync((ServiceInvokerConnection) request, handler, responseListener);
            serviceInvokerAsync.start();
            return serviceInvokerAsync;
        }
    }

    public boolean isBusy()
    {
        synchronized (busy)
        {
            return busy;
        }
    }
}
