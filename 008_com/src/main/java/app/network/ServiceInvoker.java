package app.network;

import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.ServiceApi;
import com.solvavo.vm.MessageHandler;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public final class ServiceInvoker
{
    private static ServiceInvoker instance;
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
        ServiceRequest request = null;
        if (ServiceApi.serviceInterfaceMode)
        {
            request = new JsonServiceRequest(serviceName);
        }
        else
        {
            request = new LegacyServiceRequest(serviceName);
        }
        request.setHttpConfig(httpConfig);

        try
        {
            // add in the data posted by the user
            while (postData.hasNext())
            {
                Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) postData.next();
                if (entry.getKey().equals("httpheaders") || entry.getKey().equals("httpconfig"))
                {
                    continue;
                }
                request.addParam(entry.getKey(), entry.getValue());
            }

            // add in the header data
            if (httpHeaders != null)
            {
                while (httpHeaders.hasNext())
                {
                    Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) httpHeaders.next();
                    request.addHeader(entry.getKey().toString(), entry.getValue().toString());
                }
            }

            // mark busy while the request is running
            synchronized (busy)
            {
                busy = true;
            }

            // Contact the service
            request.execute();

            Object[] results = null;
            if (request instanceof LegacyServiceRequest)
            {
                LegacyServiceRequest legacyServiceRequest = (LegacyServiceRequest) request;
                results = LegacyServiceRequest.getResults(legacyServiceRequest);
            }
            else
            {
                results = JsonServiceRequest.getResults((JsonServiceRequest) request);
            }
            return results;
        }
        finally
        {
            request.close();

            synchronized (busy)
            {
                busy = false;
            }
            Message msg = Message.obtain();
            msg.what = 6;
            KonyMain.getMainHandler().sendMessageAtFrontOfQueue(msg);
        }

    }

    public AbortableTask invokeAsync(String serviceName, Iterator<Map.Entry<Object, Object>> postData, Iterator<Map.Entry<Object, Object>> httpHeaders, Hashtable<Object, Object> httpConfig, MessageHandler handler,
            HttpCallback responseListener)
    {
        ServiceRequest request = null;
        if (ServiceApi.serviceInterfaceMode)
        {
            request = new JsonServiceRequest(serviceName);
        }
        else
        {
            request = new LegacyServiceRequest(serviceName);
        }
        request.setHttpConfig(httpConfig);

        // add in the data posted by the user
        while (postData.hasNext())
        {
            Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) postData.next();
            if (entry.getKey().equals("httpheaders") || entry.getKey().equals("httpconfig"))
            {
                continue;
            }
            request.addParam(entry.getKey(), entry.getValue());
        }

        // add in the header data
        if (httpHeaders != null)
        {
            while (httpHeaders.hasNext())
            {
                Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) httpHeaders.next();
                request.addHeader(entry.getKey().toString(), entry.getValue().toString());
            }
        }

        if (ServiceApi.serviceInterfaceMode)
        {
            ServiceInvokerAsync serviceInvokerAsync = new ServiceInvokerAsync((JsonServiceRequest) request, handler, responseListener);
            serviceInvokerAsync.start();
            return serviceInvokerAsync;
        }
        else
        {
            LegacyServiceInvokerAsync serviceInvokerAsync = new LegacyServiceInvokerAsync((LegacyServiceRequest) request, handler, responseListener);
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
