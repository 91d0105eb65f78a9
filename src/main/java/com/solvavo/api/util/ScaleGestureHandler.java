/*
 * Turns pinch gestures from an Android ScaleGestureDetector into scale events for a script
 * listener. Each of the three callbacks builds a LuaTable holding the gesture type, setup table,
 * focus point, widget size, phase (1 begin, 2 change, 3 end) and scale. It posts that table to the
 * main handler with the widget and optional provider extras. While automation records in debug
 * mode, each phase is also recorded. onScaleBegin sets the span and session id that the later
 * callbacks use, and onScaleEnd clears them. A widget must be set through attach or copyForWidget
 * before gestures arrive.
 */
package com.solvavo.api.util;

import android.os.Bundle;
import android.os.Message;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import automation.AutomationManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

public final class ScaleGestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    /**
     * Recorded as the finger count and appended to the UI event names, for example SCALE_2 when it
     * is 2.
     */
    private int gestureIndex;
    /**
     * Optional; while it is null, the extras sent and recorded with each event are null.
     */
    private ParamsProvider paramsProvider;
    private final int scaleStateBegin = 1;
    private final int scaleStateChange = 2;
    private final int scaleStateEnd = 3;
    /**
     * Span at onScaleBegin, which later scales divide by. A pinch that starts 200 px wide and
     * reaches 300 px reports 1.5.
     */
    private float initialSpan;
    /**
     * Set by the first reported change when continuous events are off and cleared in onScaleEnd,
     * so each pinch then reports at most one change.
     */
    private boolean scaleStarted = false;
    /**
     * Created in onScaleBegin and cleared after the end is recorded, so every recorded phase of
     * one pinch shares the same id.
     */
    private String sessionId = null;
    private LuaWidget widget = null;
    /**
     * Both maps are keyed by gesture type, and only key 6, the pinch, is read here. listeners
     * holds the object placed in each message, and gestureParams holds the setup table.
     */
    public HashMap<Integer, Object> listeners = new HashMap<>();
    public HashMap<Integer, Object> gestureParams = new HashMap<>();
    public static final Integer SCALE_GESTURE_KEY = 6;

    public interface ParamsProvider {
        Serializable provideParams();
    }

    public ScaleGestureHandler(int gestureIndex) {
        this.gestureIndex = 0;
        this.gestureIndex = gestureIndex;
    }

    /**
     * Gives another widget a handler with the same index and new maps holding the same entries, so
     * later changes to one map leave the other alone. The ParamsProvider, span and session are not
     * carried over.
     */
    public ScaleGestureHandler copyForWidget(LuaWidget widget) {
        ScaleGestureHandler copy = new ScaleGestureHandler(this.gestureIndex);
        copy.listeners = new HashMap<>(this.listeners);
        copy.gestureParams = new HashMap<>(this.gestureParams);
        copy.widget = widget;
        return copy;
    }

    public void attach(LuaWidget widget) {
        this.widget = widget;
    }

    public void setParamsProvider(ParamsProvider paramsProvider) {
        this.paramsProvider = paramsProvider;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
    public boolean onScale(ScaleGestureDetector detector) {
        boolean continuousEvents;
        LuaTable param = null;
        // With no listener nothing is reported. Returning false leaves the event unhandled, so the
        // detector keeps accumulating movement.
        if (this.listeners.get(6) == null) {
            return false;
        }
        // The setup table must be a LuaTable whose continuousEvents entry is nil or a Boolean. A
        // missing table or a nil entry turns continuous events off.
        if (this.gestureParams.get(6) != null) {
            param = (LuaTable) this.gestureParams.get(6);
            if (param.getTable("continuousEvents") == LuaNil.nil) {
                continuousEvents = false;
            } else {
                continuousEvents = ((Boolean) param.getTable("continuousEvents")).booleanValue();
            }
        } else {
            continuousEvents = false;
        }
        // Without continuous events only the first scale change of a gesture is reported
        if (!continuousEvents) {
            if (this.scaleStarted) {
                // Returning true marks the event handled so the detector stops accumulating it,
                // even though nothing is posted.
                return true;
            }
            this.scaleStarted = true;
        }
        LuaTable onScaleEvent = new LuaTable();
        onScaleEvent.setTable("gestureType", Double.valueOf(6));
        // param stays null when no setup table is stored.
        onScaleEvent.setTable("gesturesetUpParams", param);
        onScaleEvent.setTable("gestureX", Double.valueOf(detector.getFocusX()));
        onScaleEvent.setTable("gestureY", Double.valueOf(detector.getFocusY()));
        View w = this.widget.getWidget();
        onScaleEvent.setTable("widgetWidth", Double.valueOf(w.getWidth()));
        onScaleEvent.setTable("widgetHeight", Double.valueOf(w.getHeight()));
        onScaleEvent.setTable("gestureState", Double.valueOf(this.scaleStateChange));
        float currentSpan = detector.getCurrentSpan();
        float scale = currentSpan / this.initialSpan;
        onScaleEvent.setTable("scale", Double.valueOf(scale));
        KonyApplication.getKonyLoggerInstance().log(0, "ScaleGestureListenerUtil", "NA::onScaleChange******** " + scale);
        Serializable extra = null;
        if (this.paramsProvider != null) {
            extra = this.paramsProvider.provideParams();
        }
        // Message what 1 carries the listener as obj, with the widget, event table and extras
        // under key0, key1 and key2; all three callbacks use this layout.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = this.listeners.get(6);
        Bundle b = new Bundle(1);
        b.putSerializable("key0", this.widget);
        b.putSerializable("key1", onScaleEvent);
        b.putSerializable("key2", extra);
        msg.setData(b);
        // Sending is asynchronous, so the listener runs later on that handler's thread while the
        // detector carries on.
        KonyMain.getHandler().sendMessage(msg);
        recordGesture(onScaleEvent, "move", extra);
        this.widget.reportUIEvent("Gesture", "SCALE_" + this.gestureIndex);
        return true;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false tells the detector not to track this pinch, so onScale and onScaleEnd
        // are not called for it.
        if (this.listeners.get(6) == null) {
            return false;
        }
        LuaTable onScaleEvent = new LuaTable();
        onScaleEvent.setTable("gestureType", Double.valueOf(6));
        Object param = this.gestureParams.get(6);
        if (!(param == null && param == LuaNil.nil)) {
            onScaleEvent.setTable("gesturesetUpParams", param);
        }
        onScaleEvent.setTable("gestureX", Double.valueOf(detector.getFocusX()));
        onScaleEvent.setTable("gestureY", Double.valueOf(detector.getFocusY()));
        View w = this.widget.getWidget();
        onScaleEvent.setTable("widgetWidth", Double.valueOf(w.getWidth()));
        onScaleEvent.setTable("widgetHeight", Double.valueOf(w.getHeight()));
        onScaleEvent.setTable("gestureState", Double.valueOf(this.scaleStateBegin));
        // Must be stored before any onScale or onScaleEnd, since both divide by it.
        this.initialSpan = detector.getCurrentSpan();
        // At begin, the reported scale is the detector's own factor rather than a ratio to
        // initialSpan.
        float scale = detector.getScaleFactor();
        onScaleEvent.setTable("scale", Double.valueOf(scale));
        KonyApplication.getKonyLoggerInstance().log(0, "ScaleGestureListenerUtil", "NA::onScaleBegin******** " + scale);
        Serializable extra = null;
        if (this.paramsProvider != null) {
            extra = this.paramsProvider.provideParams();
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = this.listeners.get(6);
        Bundle b = new Bundle(1);
        b.putSerializable("key0", this.widget);
        b.putSerializable("key1", onScaleEvent);
        b.putSerializable("key2", extra);
        msg.setData(b);
        KonyMain.getHandler().sendMessage(msg);
        // The id is created before the start phase is recorded so that the start carries it.
        this.sessionId = UUID.randomUUID().toString();
        recordGesture(onScaleEvent, "start", extra);
        this.widget.reportUIEvent("Gesture", "SCALEBEGIN_" + this.gestureIndex);
        return true;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (this.listeners.get(6) == null) {
            return;
        }
        LuaTable onScaleEvent = new LuaTable();
        onScaleEvent.setTable("gestureType", Double.valueOf(6));
        Object param = this.gestureParams.get(6);
        if (!(param == null && param == LuaNil.nil)) {
            onScaleEvent.setTable("gesturesetUpParams", param);
        }
        onScaleEvent.setTable("gestureX", Double.valueOf(detector.getFocusX()));
        onScaleEvent.setTable("gestureY", Double.valueOf(detector.getFocusY()));
        View w = this.widget.getWidget();
        onScaleEvent.setTable("widgetWidth", Double.valueOf(w.getWidth()));
        onScaleEvent.setTable("widgetHeight", Double.valueOf(w.getHeight()));
        onScaleEvent.setTable("gestureState", Double.valueOf(this.scaleStateEnd));
        float currentSpan = detector.getCurrentSpan();
        float scale = currentSpan / this.initialSpan;
        onScaleEvent.setTable("scale", Double.valueOf(scale));
        KonyApplication.getKonyLoggerInstance().log(0, "ScaleGestureListenerUtil", "NA::onScaleEnd******** " + scale);
        Serializable extra = null;
        if (this.paramsProvider != null) {
            extra = this.paramsProvider.provideParams();
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = this.listeners.get(6);
        Bundle b = new Bundle(1);
        b.putSerializable("key0", this.widget);
        b.putSerializable("key1", onScaleEvent);
        b.putSerializable("key2", extra);
        msg.setData(b);
        KonyMain.getHandler().sendMessage(msg);
        // The end is recorded before the id is cleared, which keeps it in the same session as its
        // start.
        recordGesture(onScaleEvent, "end", extra);
        this.sessionId = null;
        this.widget.reportUIEvent("Gesture", "SCALEEND_" + this.gestureIndex);
        // Resetting here lets the next pinch report its first change again.
        this.scaleStarted = false;
    }

    /**
     * While the automation records, each phase of the pinch goes to the recorder under the
     * gesture's session id; a segment row's widget comes with its section and row.
     */
    private void recordGesture(LuaTable onScaleEvent, String phase, Serializable extra) {
        if (KonyMain.DEBUG && AutomationManager.getMode() == AutomationManager.Mode.RECORD) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("widgetType", "gesture");
            params.put("ActionType", "pinch");
            JSONObject metadata = new JSONObject();
            JSONObject gestureInfo = new JSONObject();
            JSONObject value = new JSONObject();
            // A JSONException is only printed, and the event is still sent with whatever metadata
            // was filled in.
            try {
                // metadata holds scaleState and gestureInfo. gestureInfo holds fingers and, under
                // the phase name such as start, the focus point as an x, y array plus the scale.
                gestureInfo.put("fingers", this.gestureIndex);
                JSONArray point = new JSONArray();
                point.put(onScaleEvent.getTable("gestureX"));
                point.put(onScaleEvent.getTable("gestureY"));
                value.put("point", point);
                value.put("scale", onScaleEvent.getTable("scale"));
                metadata.put("scaleState", onScaleEvent.getTable("gestureState"));
                gestureInfo.put(phase, value);
                metadata.put("gestureInfo", gestureInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("metadata", metadata);
            LuaTable row = null;
            // While recording, the provider's extras must be null or a LuaTable for this cast to
            // succeed.
            LuaTable info = (LuaTable) extra;
            // intern() returns the pooled string, so the identity check matches any type string
            // equal to the interned literal.
            if (info != null && info.getTable("widgetInfo") instanceof LuaWidget
                    && ((LuaWidget) info.getTable("widgetInfo")).getType().intern() == "SegmentUI2") {
                row = new LuaTable();
                row.setTable("sectionIndex", info.getTable("sectionIndex"));
                row.setTable("rowIndex", info.getTable("rowIndex"));
            }
            // row is null unless the extras name a SegmentUI2 widget.
            KonyApplication.getKonyAutomationVM().sendRecordEvent(params, this.widget, row, this.sessionId);
        }
    }
}
