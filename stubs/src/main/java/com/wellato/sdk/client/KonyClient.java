// Stand-in for the vendor MBaaS client SDK (com.wellato.sdk), which can't be had: a client that keeps its service doc and params locally.
package com.wellato.sdk.client;

import android.content.Context;

import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.metrics.MetricsService;

import org.json.JSONObject;

import java.util.Hashtable;

public class KonyClient {
    private String serviceName;
    private JSONObject initParams;
    private Hashtable clientParams;
    private MetricsService metricsService;

    /** Checks the arguments and makes the client ready; nothing is sent anywhere. */
    public void initWithServiceDoc(Context context, String serviceDoc, String serviceName, JSONObject initParams)
            throws KonyException {
        if (context == null || serviceDoc == null || serviceDoc.length() == 0) {
            throw new KonyException("Invalid service doc");
        }
        this.serviceName = serviceName;
        this.initParams = initParams;
        this.metricsService = new MetricsService();
    }

    /** The metrics service of an initialized client, else null. */
    public MetricsService getMetricsService() {
        return metricsService;
    }

    public void setClientParams(Hashtable params) {
        clientParams = params;
    }
}
