/*
 * Reusable event record drawn from a shared synchronized pool of up to 30 idle instances. obtain
 * takes a pooled or new event and stamps it with the current form id, and the overloads also set
 * the type fields and widget id. recycle clears every field and returns the event to the pool, so
 * a caller must not touch an event after recycling it.
 */
package com.solvavo.apm;

import androidx.core.util.Pools;

import com.solvavo.android.KonyMain;

public class KonyAPMEvent {

    public String eventType;

    public String subEventType;

    public String formId;

    public String widgetId;

    public String metaData;

    public Object target;

    public String flowTag;

    /**
     * When 30 instances are already pooled, release returns false and the extra event is left to
     * the garbage collector. Releasing an instance that is already in the pool throws
     * IllegalStateException.
     */
    private static final Pools.SynchronizedPool<KonyAPMEvent> pool = new Pools.SynchronizedPool<>(30);

    /**
     * A private constructor forces callers through obtain.
     */
    private KonyAPMEvent() {

    }

    public static KonyAPMEvent obtain() {
        KonyAPMEvent mEvent = pool.acquire();
        if (mEvent == null) {
            mEvent = new KonyAPMEvent();
        }
        KonyMain mainActivity;
        String currentForm = null;
        // formId stays null when there is no activity context.
        if ((mainActivity = KonyMain.getActContext()) != null) {
            currentForm = KonyMain.getCurrentFormId();
        }
        mEvent.formId = currentForm;
        return mEvent;
    }

    public static KonyAPMEvent obtain(String eventType, String subEventType) {
        KonyAPMEvent event = KonyAPMEvent.obtain();
        event.eventType = eventType;
        event.subEventType = subEventType;
        return event;
    }

    public static KonyAPMEvent obtain(String widgetId, String eventType, String subEventType) {
        KonyAPMEvent event = KonyAPMEvent.obtain();
        event.widgetId = widgetId;
        event.eventType = eventType;
        event.subEventType = subEventType;
        return event;
    }

    /**
     * All fields are cleared so that a reused event never carries values from its previous use.
     */
    public void recycle() {
        this.eventType = null;
        this.subEventType = null;
        this.formId = null;
        this.widgetId = null;
        this.flowTag= null;
        this.metaData = null;
        this.target = null;
        pool.release(this);
    }
}
