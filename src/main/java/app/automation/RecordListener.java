/*
 * Keeps one static list of listeners and passes widget records, status reports, events and errors
 * to each of them in the order they were added. The list is made on the first addListener and
 * never shrinks, and each notify method does nothing while it is null or empty.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public abstract class RecordListener {
    private static ArrayList<RecordListener> listeners = null;

    public abstract void onRecord(String action, String source, String metadata, JSONObject json);
    public abstract void onStatus(String status, String extra);
    public abstract void onEvent(String eventType, String eventData, JSONObject json);
    public abstract void onError(Throwable error);
    
    public static boolean isActive() {
        // True once at least one listener has been added.
        return (listeners != null ? listeners.size() : 0) > 0;
    }
    
    public static void addListener(RecordListener listener) {
        if (listeners == null)
            listeners = new ArrayList<RecordListener>();
        
        listeners.add(listener);
    }
    
    public static final void notifyWidget(LuaWidget widget, String metadata, String action) {
        if (listeners != null && listeners.size() > 0) {
            // The ID is read from the widget's table, and a null widget gives a null ID; the ID
            // goes into onRecord's first parameter, metadata into its second and action into its
            // third, whatever those parameters are named.
            String widgetId = widget == null ? null : (String) widget.getTable(LuaWidget.ATTR_WIDGET_ID);
            for (RecordListener listener : listeners)
                listener.onRecord(widgetId, metadata, action, null);
        }
    }
    
    public static final void notifyWidgetWithData(LuaWidget widget, String metadata, String action, JSONObject json) {
        if (listeners != null && listeners.size() > 0) {
            String widgetId = widget == null ? null : (String) widget.getTable(LuaWidget.ATTR_WIDGET_ID);
            for (RecordListener listener : listeners)
                listener.onRecord(widgetId, metadata, action, json);
        }
    }

    public static final void notifyStatus(String apiChannel, Hashtable data, String errorMessage) {
        // The data table is not passed on; listeners receive only the channel and the error
        // message.
        if (listeners != null && listeners.size() > 0) {
            for (RecordListener listener : listeners)
                listener.onStatus(apiChannel, errorMessage);
        }
    }
    
    public static final void notifyEvent(String eventSource, String eventCategory, JSONObject json) {
        if (listeners != null && listeners.size() > 0) {
            for (RecordListener listener : listeners)
                listener.onEvent(eventSource, eventCategory, json);
        }
    }
    
    public static final void notifyError(Throwable t) {
        if (listeners != null && listeners.size() > 0)
            for (RecordListener listener : listeners)
                listener.onError(t);
    }
}
