/*
 * Keeps a static registry of listeners and forwards automation callbacks to them. Record, status,
 * event and error callbacks go to every registered listener in the order it was added. The list is
 * created on the first addListener and has no removal, and with no listeners each dispatch does
 * nothing. Duplicates are kept, so a listener added twice is called twice.
 */
package app.ar;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public abstract class AutomationListener {
	
	/** The listeners. */
	private static ArrayList<AutomationListener> listeners = null;
	
	/** Returns true if the listeners is active */
	public static boolean isActive() {
		// Active means at least one listener has been added.
		int count = (listeners != null)?listeners.size():0;
		if(count>0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Adds a listener.
	 *
	 * @param listener the listener
	 */
	public static void addListener(AutomationListener listener) {
		if(listeners == null) {
			listeners = new ArrayList<AutomationListener>();
 		}
		listeners.add(listener);
	}
	
	/**
	 * Dispatch.
	 *
	 * @param widget the widget
	 * @param action the action
	 * @param data the data
	 */
    public static final void dispatch(LuaWidget widget, String action, String data) {
    	if(listeners != null && listeners.size()>0) {
	        String id = null;
	        if (widget != null) {
	            id = (String)widget.getTable(LuaWidget.ATTR_WIDGET_ID);
	        }
	        for(AutomationListener listener : listeners) {
	        	listener.onRecord(id, action, data, null);
	        }
    	}
    }
    
    /**
     * Dispatch.
     *
     * @param widget the widget
     * @param action the action
     * @param data the data
     * @param metadata the metadata
     */
    public static final void dispatch(LuaWidget widget, String action, String data, JSONObject metadata) {
    	if(listeners != null && listeners.size()>0) {
    		String id = null;
    		if (widget != null) {
    			id = (String)widget.getTable(LuaWidget.ATTR_WIDGET_ID);
    		}
    		for(AutomationListener listener : listeners) {
    			listener.onRecord(id, action, data, metadata);
    		}
    	}
    }

    /**
     * Dispatch status.
     *
     * @param status the status
     * @param map the map
     * @param data the data
     */
    public static final void dispatchStatus(String status, Hashtable map,String data) {
    	if(listeners != null && listeners.size()>0) {
	        for(AutomationListener listener : listeners) {
	        	listener.onStatus(status, data);
	        }
    	}
    }

    public abstract void onRecord(String id, String action, String data, JSONObject metadata);

    public abstract void onStatus(String status, String data);

    /**
     * Dispatch event.
     *
     * @param event the event
     * @param type the type
     * @param data the data
     */
    public static final void dispatchEvent(String event, String type, JSONObject data) {
    	if(listeners != null && listeners.size()>0) {
	        for(AutomationListener listener : listeners) {
	        	listener.onEvent(event, type, data);
	        }
    	}
    }

    public abstract void onEvent(String event, String type, JSONObject data);

    /**
     * Every listener receives the same Throwable instance, in the order it was added.
     */
    public static final void dispatchError(Throwable e) {
    	if(listeners != null && listeners.size()>0) {
	        for(AutomationListener listener : listeners) {
	        	listener.onError(e);
	        }
    	}
    }

    public abstract void onError(Throwable e);
}
