/*
 * Keeps one static registry of listeners and fans out widget, record, data and error events to
 * every registered listener, in the order they were added. Each dispatch does nothing when no
 * listener has been added, and isActive reports whether any exist. Listeners can only be added,
 * never removed.
 */
package automation;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class AutomationListener {

  /**
   * Null until the first addListener. Duplicates are kept, so a listener added twice receives each
   * event twice.
   */
  private static ArrayList<AutomationListener> listeners = null;

  public abstract void onWidgetEvent(String uuid, String fullPath, String widgetType, JSONObject metaData);

  public abstract void onRecordEvent(String action, String message);

  public abstract void onDataEvent(String type, String uuid, JSONObject data);

  public abstract void onError(Throwable th);

  public static boolean isActive() {
    return ((listeners != null ? listeners.size() : 0) > 0);
  }

  public static void addListener(AutomationListener listener) {
    if (listeners == null) {
      listeners = new ArrayList<AutomationListener>();
    }

    listeners.add(listener);
  }

  public static final void dispatchWidgetEvent(LuaWidget widget, String fullPath, String widgetType) {
    if (listeners != null && listeners.size() > 0) {
      String uuid = null;
      
      if (widget != null) {
        // The UUID passed on is the widget's ATTR_WIDGET_ID table value, or null when there is no
        // widget.
        uuid = (String)widget.getTable(LuaWidget.ATTR_WIDGET_ID);
      }
      
      Iterator<AutomationListener> listenerItr = listeners.iterator();
      while (listenerItr.hasNext()) {
        AutomationListener listener = listenerItr.next();
        // Always passes null metadata; dispatchWidgetEventWithData is the variant that forwards
        // metadata.
        listener.onWidgetEvent(uuid, fullPath, widgetType, null);
      }
    }
  }

  public static final void dispatchWidgetEventWithData(LuaWidget widget, String fullPath, String widgetType, JSONObject metaData) {
    if (listeners != null && listeners.size() > 0) {
      String uuid = null;
      
      if (widget != null) {
        uuid = (String)widget.getTable(LuaWidget.ATTR_WIDGET_ID);
      }
      
      Iterator<AutomationListener> listenerItr = listeners.iterator();
      while (listenerItr.hasNext()) {
        AutomationListener listener = listenerItr.next();
        listener.onWidgetEvent(uuid, fullPath, widgetType, metaData);
      }
    }
  }

  /**
   * params is accepted but never forwarded; listeners receive only action and message.
   */
  public static final void dispatchRecordEvent(String action, Hashtable params, String message) {
    if (listeners != null && listeners.size() > 0) {
      Iterator<AutomationListener> listenerItr = listeners.iterator();
      while (listenerItr.hasNext()) {
        AutomationListener listener = listenerItr.next();
        listener.onRecordEvent(action, message);
      }
    }
  }

  public static final void dispatchDataEvent (String funcName, String id, JSONObject data) {
    if (listeners != null && listeners.size() > 0) {
      Iterator<AutomationListener> listenerItr = listeners.iterator();
      while (listenerItr.hasNext()) {
        AutomationListener listener = listenerItr.next();
        listener.onDataEvent(funcName, id, data);
      }
    }
  }

  public static final void dispatchError (Throwable th) {
    if (listeners != null && listeners.size() > 0) {
      Iterator<AutomationListener> listenerItr = listeners.iterator();
      while (listenerItr.hasNext()) {
        AutomationListener listener = listenerItr.next();
        listener.onError(th);
      }
    }
  }

}
