/*
 * Keeps one process-wide list of automation listeners and passes widget, report, data and error
 * notifications to each of them in registration order. Subclasses implement the four abstract
 * callbacks and add themselves with register. Each static dispatch method then calls the matching
 * callback on every registered listener. Until the first register call the list is null, and every
 * dispatch method returns without doing anything. Listeners are never removed, so registering the
 * same object twice makes it receive each event twice.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class AutomationEventListener {
	/**
	 * Created on the first register call; while it is null or empty, isActive returns false and
	 * every dispatch method is a no-op.
	 */
	private static ArrayList _listeners = null;

	/**
	 * eventData is null when the call comes from dispatchWidgetEvent, and is the caller's object
	 * when it comes from dispatchWidgetDataEvent.
	 */
	public abstract void onEvent(String instanceId, String controllerName, String eventName, JSONObject eventData);

	public abstract void onReport(String eventName, String instanceId);
	
	public abstract void onDataEvent(String dataName, String eventName, JSONObject eventData);
	
	public abstract void onError(Throwable t);
	
	public static boolean isActive(){
		return ((_listeners != null ? _listeners.size(): 0) > 0);
	}

	public static void register(AutomationEventListener listener){
		if (_listeners == null){
			_listeners = new ArrayList();
		}

		_listeners.add(listener);
	}

	public static final void dispatchWidgetEvent(LuaWidget instance, String controllerName, String eventName){
		if (_listeners != null && _listeners.size() > 0){
			ArrayList lst = _listeners;
			String instanceId = null;
			if (instance != null){
				// The id is read from the widget's own table under ATTR_WIDGET_ID, so a null
				// widget gives listeners a null id instead of throwing.
				instanceId = (String)instance.getTable(LuaWidget.ATTR_WIDGET_ID);
			}

			Iterator itr = lst.iterator();
			while(itr.hasNext()){
				AutomationEventListener listener = ((AutomationEventListener)itr.next());
				listener.onEvent(instanceId, controllerName, eventName, null);
			}
		}
	}

	/**
	 * Works like dispatchWidgetEvent, except that eventData is passed to onEvent unchanged.
	 */
	public static final void dispatchWidgetDataEvent(LuaWidget instance, String controllerName, String eventName, JSONObject eventData){
		if (_listeners != null && _listeners.size() > 0){
			ArrayList lst = _listeners;
			String instanceId = null;
			if (instance != null){
				instanceId = (String)instance.getTable(LuaWidget.ATTR_WIDGET_ID);
			}

			Iterator itr = lst.iterator();
			while(itr.hasNext()){
				AutomationEventListener listener = ((AutomationEventListener)itr.next());
				listener.onEvent(instanceId, controllerName, eventName, eventData);
			}
		}
	}

	/**
	 * reportArgs is not passed on. onReport receives eventName first, then instanceId, as declared.
	 */
	public static final void dispatchReport(String eventName, Hashtable reportArgs, String instanceId){
		if (_listeners != null && _listeners.size() > 0){
			ArrayList lst = _listeners;
			Iterator itr = lst.iterator();
			while(itr.hasNext()){
				AutomationEventListener listener = ((AutomationEventListener)itr.next());
				listener.onReport(eventName, instanceId);
			}
		}
	}

	public static final void dispatchDataEvent(String dataName, String eventName, JSONObject eventData) {
		if (_listeners != null && _listeners.size() > 0){
			ArrayList lst = _listeners;
			Iterator itr = lst.iterator();
			while(itr.hasNext()){
				AutomationEventListener listener = ((AutomationEventListener)itr.next());
				listener.onDataEvent(dataName, eventName, eventData);
			}
		}
	}
	
	public static final void dispatchError(Throwable t) {
		if (_listeners != null && _listeners.size() > 0){
			ArrayList lst = _listeners;
			Iterator itr = lst.iterator();
			while(itr.hasNext()){
				AutomationEventListener listener = ((AutomationEventListener)itr.next());
				listener.onError(t);
			}
		}
	} 

}
