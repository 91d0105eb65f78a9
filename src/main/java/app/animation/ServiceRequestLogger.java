/*
 * Keeps a static registry of logger listeners alongside the abstract callbacks they implement.
 * Each static log method forwards its call to every registered listener in registration order, and
 * does nothing while none are registered. The list is created on the first addListener, and the
 * shown code has no way to remove a listener.
 */
package app.animation;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class ServiceRequestLogger {
    /**
     * Stays null until the first addListener, and every reader checks for null before using it.
     */
    private static ArrayList<ServiceRequestLogger> listeners;

    static {
        ServiceRequestLogger.listeners = null;
    }

    public static boolean hasListeners() {
        final int count = ServiceRequestLogger.listeners != null ? ServiceRequestLogger.listeners.size() : 0;
        return count > 0;
    }

    /**
     * Duplicates are not checked, so a listener added twice receives each call twice.
     */
    public static void addListener(final ServiceRequestLogger listener) {
        if (ServiceRequestLogger.listeners == null) {
            ServiceRequestLogger.listeners = new ArrayList<ServiceRequestLogger>();
        }
        ServiceRequestLogger.listeners.add(listener);
    }

    public static final void logWidgetEvent(final LuaWidget luaWidget, final String eventType, final String eventInfo) {
        if (ServiceRequestLogger.listeners != null && ServiceRequestLogger.listeners.size() > 0) {
            // Only the widget's ID attribute is passed on, and the cast requires it to be a
            // String. A null widget gives a null widgetId rather than an exception.
            final String widgetId = (luaWidget != null) ? (String) luaWidget.getTable(LuaWidget.ATTR_WIDGET_ID) : null;
            final Iterator<ServiceRequestLogger> iterator = ServiceRequestLogger.listeners.iterator();
            while (iterator.hasNext()) {
                // The data argument is always null here; logWidgetEventWithData is the variant
                // that forwards a JSONObject.
                iterator.next().logEvent(widgetId, eventType, eventInfo, null);
            }
        }
    }

    public static final void logWidgetEventWithData(final LuaWidget luaWidget, final String eventType, final String eventInfo, final JSONObject jsonObject) {
        if (ServiceRequestLogger.listeners != null && ServiceRequestLogger.listeners.size() > 0) {
            final String widgetId = (luaWidget != null) ? (String) luaWidget.getTable(LuaWidget.ATTR_WIDGET_ID) : null;
            final Iterator<ServiceRequestLogger> iterator = ServiceRequestLogger.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().logEvent(widgetId, eventType, eventInfo, jsonObject);
            }
        }
    }

    /**
     * The Hashtable argument is not forwarded; listeners receive only tag and message through
     * logMessage.
     */
    public static final void logTableEvent(final String tag, final Hashtable hashtable, final String message) {
        if (ServiceRequestLogger.listeners != null && ServiceRequestLogger.listeners.size() > 0) {
            final Iterator<ServiceRequestLogger> iterator = ServiceRequestLogger.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().logMessage(tag, message);
            }
        }
    }

    public static final void logJsonEvent(final String tag, final String message, final JSONObject jsonObject) {
        if (ServiceRequestLogger.listeners != null && ServiceRequestLogger.listeners.size() > 0) {
            final Iterator<ServiceRequestLogger> iterator = ServiceRequestLogger.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().logJson(tag, message, jsonObject);
            }
        }
    }

    public static final void logException(final Throwable error) {
        if (ServiceRequestLogger.listeners != null && ServiceRequestLogger.listeners.size() > 0) {
            final Iterator<ServiceRequestLogger> iterator = ServiceRequestLogger.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().logError(error);
            }
        }
    }

    /**
     * data is null for events sent through logWidgetEvent and is the caller's object for
     * logWidgetEventWithData.
     */
    public abstract void logEvent(final String widgetId, final String eventType, final String eventInfo, final JSONObject data);

    public abstract void logMessage(final String tag, final String message);

    public abstract void logJson(final String tag, final String message, final JSONObject data);

    public abstract void logError(final Throwable error);
}
