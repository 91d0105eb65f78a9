/*
 * Delivers APM events on a dedicated HandlerThread: dispatch wraps an event in a message, and the
 * thread handles messages one at a time in posting order. For each event, deliver passes it to the
 * registered metrics service, then to every APM provider, and then recycles it. initialize must
 * run first, because postMessage drops everything before that. The metrics service is set and read
 * only on that thread, so a register message affects only the events posted after it.
 */
package com.solvavo.apm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;

/**
 * Delivers automatic APM events (widget, service, error) off the UI thread: each event goes to
 * the metrics service that registered itself (message 14) and to the registered APM providers,
 * then returns to the event pool.
 */
public final class KonyAPMDispatcher {
    static final int MSG_EVENT = 1;
    static final int MSG_REGISTER_SERVICE = 14;

    private static Handler handler;
    private static KonyAPMMetricsService metricsService;

    private KonyAPMDispatcher() {
    }

    /** Starts the dispatcher thread once. */
    public static synchronized void initialize() {
        if (handler != null) {
            return;
        }
        HandlerThread thread = new HandlerThread("KonyAPMDispatcher");
        thread.start();
        // Every message carries an Object[] whose first element is the payload; any other message
        // code is ignored.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Object[] args = (Object[]) msg.obj;
                if (msg.what == MSG_REGISTER_SERVICE) {
                    metricsService = (KonyAPMMetricsService) args[0];
                } else if (msg.what == MSG_EVENT) {
                    deliver((KonyAPMEvent) args[0]);
                }
            }
        };
    }

    /** Queues a message for the dispatcher thread; dropped before initialize(). */
    public static synchronized void postMessage(int what, Object[] args) {
        if (handler != null) {
            handler.obtainMessage(what, args).sendToTarget();
        }
    }

    public static void dispatch(KonyAPMEvent event) {
        postMessage(MSG_EVENT, new Object[]{event});
    }

    private static void deliver(KonyAPMEvent event) {
        if (metricsService != null) {
            metricsService.dispatchEvent(event);
        }
        if (KonyAPM.getProviderCount() > 0) {
            // The loop walks a copy, so the provider list itself is not iterated while providers
            // run.
            for (IKonyAPMProvider provider : new ArrayList<IKonyAPMProvider>(KonyAPM.providers)) {
                provider.sendEvent(event);
            }
        }
        // Recycling comes last, after every receiver has been called.
        event.recycle();
    }
}
