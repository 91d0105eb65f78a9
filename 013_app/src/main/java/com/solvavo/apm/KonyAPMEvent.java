package com.solvavo.apm;

import android.support.v4.util.Pools;

import com.solvavo.android.KonyMain;

/**
 * Generic KonyAPMEvent class.
 */
public class KonyAPMEvent {
	
	   /**
	    * Holds up to 30 recycled events, and releases beyond that are dropped. Releasing an
	    * instance that is already pooled throws IllegalStateException.
	    */
	   private static final Pools.SynchronizedPool<KonyAPMEvent> eventPool
       = new Pools.SynchronizedPool<KonyAPMEvent>(30);
	   
	/**
	 * event type
	 */
	public String eventType;
	
	/**
	 * event sub type
	 */
	public String subEventType;
	
	/**
	 * (optional) id of the widget.
	 */
	public String widgetId;
	
	/**
	 * (Optional) id of flow to which this event belongs.
	 */
	public String flowTag;
	
	/**
	 * id of the current form.
	 */
	public String formId;
	
	/**
	 * (optional) Meta information about the event.
	 */
	public String metaData;
	
	/**
	 * (optional) any reference for identifying the event.
	 */
	public Object target;
	
	private KonyAPMEvent() 
	{
		
	}
	
	public static KonyAPMEvent obtain() 
	{
	       KonyAPMEvent instance = eventPool.acquire();
	       if (instance == null) {
	    	   instance = new KonyAPMEvent();
	       }
	       
	       // When pulled from the pool, we might have residual data
		   instance.formId = null;
	       // formId stays null when there is no current activity.
	       if (KonyMain.getActContext() != null) {
	    	   instance.formId = KonyMain.getActContext().getCurrentFormId();
	       }
	       return instance;
	}
	
	public static KonyAPMEvent obtain(String eventType, String subEventType) 
	{
	  	KonyAPMEvent instance = KonyAPMEvent.obtain();
	  	instance.eventType = eventType;
	  	instance.subEventType = subEventType;
	  	return instance;
	}
	
	public static KonyAPMEvent obtain(String widgetId, String eventType, String subEventType) 
	{
	   	KonyAPMEvent instance = KonyAPMEvent.obtain();
	   	instance.widgetId = widgetId;
	   	instance.eventType = eventType;
	   	instance.subEventType = subEventType;
	   	return instance;
	}
	
	 /**
     * Return an instance back to be reused
     * <p>
     * <p>Note: You must not touch the object after calling this function.</p>
     */
	public void recycle() 
	{
		// Clear data so a pooled instance carries no residual values
		eventType = subEventType = widgetId = formId = flowTag = metaData = null;
		target = null;
        // Once released, another caller may acquire this same object.
        eventPool.release(this);
	}

}
