package app.automation;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Listeners live in one static list that is created on first registration.
 */
public abstract class AutomationEventListener {
	private static ArrayList<AutomationEventListener> listeners = null;
	
	/**
	 * checks whether the automation event listener is present or not
	 * @return true if present, else false
	 */
	public static boolean isActive() {
		int size = listeners != null ? listeners.size() : 0;
		return size > 0;
	}
	
	/**
	 * registers automation event listener
	 * @param obj
	 */
	public static void registerListener(AutomationEventListener obj) {
		// Duplicates are allowed, so a listener registered twice gets every event twice.
		if (listeners == null) listeners = new ArrayList<AutomationEventListener>(); 
		listeners.add(obj);
	}

	/**
	 * Dispatches the event to the listeners
	 * @param aWidget
	 * @param action
	 * @param timestamp
	 */
	public final static void dispatchEvent(LuaWidget aWidget, String action, String timestamp) {
		if (listeners != null && listeners.size() > 0) {
		  // With no widget, listeners receive a null widget id. The timestamp arrives as onEvent's
		  // argument parameter.
		  String widgetId = aWidget != null ? (String) aWidget.getTable(LuaWidget.ATTR_WIDGET_ID) : null;
			// A listener that registers another during dispatch makes this loop throw
			// ConcurrentModificationException.
			for (AutomationEventListener listener: listeners) {
				listener.onEvent(widgetId, action, timestamp, null);
			}
		}
	}
	
	/**
  	 * Dispatches the event along with data (if provided) to the listeners
	 * @param aWidget
	 * @param action
	 * @param timestamp
	 */
	public final static void dispatchEventWithData(LuaWidget aWidget, String action, String timestamp, JSONObject data) {
		if (listeners != null && listeners.size() > 0) {
		  String widgetId = aWidget != null ? (String) aWidget.getTable(LuaWidget.ATTR_WIDGET_ID) : null;
			for (AutomationEventListener listener: listeners) {
				listener.onEvent(widgetId, action, timestamp, data);
			}
		}
	}
	
	/**
	 * Dispatches the API operations to the automation listeners
	 * @param action
	 * @param aParams
	 */
	public final static void dispatchAction(String action, Hashtable aParams, String timestamp) {
		// Listeners receive only the action and the timestamp.
		if (listeners != null && listeners.size() > 0) {
			for (AutomationEventListener listener: listeners) {
				listener.onEventData(action, timestamp);
			}
		}
	}
	
	/**
	 * This method dispatches the data events to the listeners
	 * @param action
	 * @param dataKey
	 * @param data
	 */
	public final static void dispatchData(String action, String dataKey,  JSONObject data) {
		if (listeners != null && listeners.size() > 0) {
			for (AutomationEventListener listener: listeners) {
				listener.onDataEvent(action, dataKey, data);
			}
		}
	}
	
	/**
	 * This method dispatches the error to the registered AutomationEventListener
	 * @param t
	 */
	public final static void dispatchError(Throwable t) {
		if (listeners != null && listeners.size() > 0) {
			for (AutomationEventListener listener: listeners) {
				listener.onError(t);
			}
		}
	}
	
	/**
	 * Handles the event based on the arguments passed
	 * @param widgetId
	 * @param action
	 * @param argument
	 * @param data
	 */
	public abstract void onEvent(String widgetId, String action, String argument, JSONObject data);
	
	/**
	 * handles the event for the specified action and timestamp
	 * @param action
	 * @param timestamp
	 */
	public abstract void onEventData(String action, String timestamp);
	
	/**
	 * handles the data event for key and value based on the action
	 * @param action
	 * @param key
	 * @param data
	 */
	public abstract void onDataEvent(String action, String key, JSONObject data);
	
	/**
	 * captures error
	 * @param error
	 */
	public abstract void onError(Throwable error);
}
