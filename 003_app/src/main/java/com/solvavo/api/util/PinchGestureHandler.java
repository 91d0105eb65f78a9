package com.solvavo.api.util;

import android.os.Bundle;
import android.os.Message;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import app.ar.AutomationRecorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PinchGestureHandler.
 */
public final class PinchGestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	
	/** The listeners. */
	public HashMap<Integer,Object> listeners = new HashMap<Integer,Object>();
	
	/** The gesture params. */
	public HashMap<Integer,Object> gestureParams = new HashMap<Integer,Object>();
	
	/** The Constant SCALE_GESTURE_TYPE. */
	public final static Integer SCALE_GESTURE_TYPE = 0x00000006;
	
	/** The Constant STATE_BEGIN. */
	private final int STATE_BEGIN  = 0x00000001;
	
	/** The Constant STATE_CHANGE. */
	private final int STATE_CHANGE = 0x00000002;
	
	/** The Constant STATE_END. */
	private final int STATE_END    = 0x00000003;
	
	/** The widget. */
	private LuaWidget widget = null;
	
	/**
	 * Optional. When set, it is asked once per reported event, and its result goes to the callback
	 * as the third argument.
	 */
	private DataProvider dataProvider;
	
	/**
	 * Used only to label the reported UI events and recorded gestures, e.g. "SCALE_2" for a
	 * two-finger handler.
	 */
	private int fingerCount = 0;
	
	/**
	 * Interaction to get data 
	 *
	 */
	public static interface DataProvider {
		/**
		 * In debug record mode the result is cast to LuaTable, so it must then be a LuaTable or
		 * null.
		 */
		public Serializable provideData();
	}
	
	public PinchGestureHandler(int fingerCount) {		
		this.fingerCount = fingerCount;
	}
	
	/**
	 * Creates a copy of this pinch gesture handler bound to the given widget.
	 * 
	 * @param cw  the widget for the copy
	 * @return the pinch gesture handler
	 */
	public final PinchGestureHandler copyForWidget(ContainerWidget cw) {
		// The maps are copied, so adding or removing listeners on the copy leaves this handler
		// unchanged, but the stored callbacks and params are shared. The data provider and the
		// scaling state are not carried over.
		PinchGestureHandler pinchHandler = new PinchGestureHandler(fingerCount);
		pinchHandler.listeners = new HashMap<Integer, Object>(listeners);
		pinchHandler.gestureParams = new HashMap<Integer, Object>(gestureParams);
		pinchHandler.widget = cw;
		return pinchHandler;
	}

	/**
	 * Setter to update container widget pointer .
	 *
	 *
	 * @param cw
	 */
	public final void setWidget(LuaWidget cw) {
		// Must be set before any gesture arrives, because every callback dereferences the widget
		// without a check.
		widget = cw;
	}
	
	/**
	 * Setter to update dataprovider which provides data for the event.
	 * @param provider
	 */
	public final  void setDataProvider(DataProvider provider){
		dataProvider = provider;
	}
	
	/**
	 * Without continuous events, this flag limits delivery to the first onScale of each gesture.
	 * It is cleared only in onScaleEnd.
	 */
	private boolean scaling = false;
	/**
	 * Span at onScaleBegin. Later events report currentSpan / initialSpan, e.g. 200 / 100 gives a
	 * scale of 2.0.
	 */
	private float initialSpan;
	
	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		Object scaleKonyFunc = listeners.get(SCALE_GESTURE_TYPE);

		// With no scale listener registered, the event is left unconsumed.
		if( null != scaleKonyFunc ) {
			Boolean bContinuous = null;
			LuaTable setUpParams = null;
			
			if (null != gestureParams.get(SCALE_GESTURE_TYPE)){
				setUpParams = (LuaTable) gestureParams.get(SCALE_GESTURE_TYPE);
				if (setUpParams.getTable("continuousEvents") != LuaNil.nil)
					bContinuous = (Boolean) setUpParams.getTable("continuousEvents");
			}

			// A missing or false continuousEvents setting means only one change event per gesture.
			// Later calls still return true so the detector treats them as handled.
			if (null == bContinuous || !bContinuous) {
				if (scaling)
					return true;
				scaling = true;
			}
			
		    // 1) get the x, y values of the pinch-zoom gesture
		    // 2) the scale-factor of the gesture
		    // 3) the state of the gesture
		    // 4) set it into the luatable that will ultimately get returned to the callback
		    LuaTable gestureInfoTable = new LuaTable();
		    gestureInfoTable.setTable("gestureType", (double) SCALE_GESTURE_TYPE);
		    gestureInfoTable.setTable("gesturesetUpParams", setUpParams);
		    gestureInfoTable.setTable("gestureX", (double) detector.getFocusX());
		    gestureInfoTable.setTable("gestureY", (double) detector.getFocusY());
		    View widget = this.widget.getWidget();
		    gestureInfoTable.setTable("widgetWidth",  (double) widget.getWidth());
		    gestureInfoTable.setTable("widgetHeight", (double) widget.getHeight());
		    gestureInfoTable.setTable("gestureState", (double) STATE_CHANGE);
		    
			// This ratio is measured against the starting span, not the previous frame, so it is
			// cumulative for the whole gesture.
			float scaleFactor = detector.getCurrentSpan()/initialSpan;
		    // Set the scale-factor into the table
		    gestureInfoTable.setTable("scale", (double)scaleFactor);
		    KonyApplication.getKonyLoggerInstance().log(0, "ScaleGestureListenerUtil", "NA::onScaleChange******** " + scaleFactor);

			Serializable data = null;
		    if(null!=dataProvider){
		    	data = dataProvider.provideData();
		    }
			// Message the handler with params and the pinch-gesture table that 
		    // will be sent as arguments to the callback
			Message msg = Message.obtain();
			// All three phases send the same message shape: what=1, the callback in obj, and key0
			// (widget), key1 (gesture info), key2 (provider data).
			msg.what = 1;
			msg.obj = scaleKonyFunc;
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("key0", (Serializable) this.widget);
			bundle.putSerializable("key1", gestureInfoTable);
			bundle.putSerializable("key2", data);
			msg.setData(bundle);
			KonyMain.getHandler().sendMessage(msg);
			sendDebugEvent(gestureInfoTable, "move", data);
			this.widget.reportUIEvent("Gesture", "SCALE_" + fingerCount);
			return true;
		}

		return false;
	}
	
	/**
	 * Shared by the start, move and end debug events of one gesture, so the recorder can group
	 * them.
	 */
	private String sessionId = null;
	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		Object scaleKonyFunc = listeners.get(SCALE_GESTURE_TYPE);
	    // Returning false here makes the detector skip onScale and onScaleEnd for this gesture.
	    if( null != scaleKonyFunc ) {
		    // 1) get the x, y values of the pinch-zoom gesture
		    // 2) the scale-factor of the gesture
		    // 3) the state of the gesture
		    // 4) set it into the luatable that will ultimately get returned to the callback
		    LuaTable gestureInfoTable = new LuaTable();
		    gestureInfoTable.setTable("gestureType", (double) SCALE_GESTURE_TYPE);
		    Object setUpParams = gestureParams.get(SCALE_GESTURE_TYPE);
		    if (null != setUpParams || LuaNil.nil != setUpParams)
		    	gestureInfoTable.setTable("gesturesetUpParams", setUpParams);
		    gestureInfoTable.setTable("gestureX", (double) detector.getFocusX());
		    gestureInfoTable.setTable("gestureY", (double) detector.getFocusY());
		    View widget = this.widget.getWidget();
		    gestureInfoTable.setTable("widgetWidth",  (double) widget.getWidth());
		    gestureInfoTable.setTable("widgetHeight", (double) widget.getHeight());
		    gestureInfoTable.setTable("gestureState", (double) STATE_BEGIN);
		    // Must be captured before any onScale, which divides by it.
		    initialSpan = detector.getCurrentSpan();
		    // The begin event reports the detector's frame factor, unlike the span ratio used in
		    // later phases.
		    float scaleFactor = detector.getScaleFactor();
		    // Set the scale-factor into the table
		    gestureInfoTable.setTable("scale", (double)scaleFactor);
		    KonyApplication.getKonyLoggerInstance().log(0, "ScaleGestureListenerUtil", "NA::onScaleBegin******** " + scaleFactor);
			Serializable data = null;
		    if(null!=dataProvider){
		    	data = dataProvider.provideData();
		    }
			// Message the handler with params and the pinch-gesture table that 
		    // will be sent as arguments to the callback
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = scaleKonyFunc;
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("key0", (Serializable) this.widget);
			bundle.putSerializable("key1", gestureInfoTable);
			bundle.putSerializable("key2", data);
			msg.setData(bundle);
			KonyMain.getHandler().sendMessage(msg);
			
			// Assigned after the begin message and before its debug event, so the "start" record
			// already carries the new session.
			sessionId = UUID.randomUUID().toString();
			
			sendDebugEvent(gestureInfoTable, "start", data);
			this.widget.reportUIEvent("Gesture", "SCALEBEGIN_" + fingerCount);
			return true;
		}

		return false;
	}
	
	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		Object scaleKonyFunc = listeners.get(SCALE_GESTURE_TYPE);
	    if( null != scaleKonyFunc ) {
		    // 1) get the x, y values of the pinch-zoom gesture
		    // 2) the scale-factor of the gesture
		    // 3) the state of the gesture
		    // 4) set it into the luatable that will ultimately get returned to the callback
		    LuaTable gestureInfoTable = new LuaTable();
		    gestureInfoTable.setTable("gestureType", (double) SCALE_GESTURE_TYPE);
		    Object setUpParams = gestureParams.get(SCALE_GESTURE_TYPE);
		    if (null != setUpParams || LuaNil.nil != setUpParams)
		    	gestureInfoTable.setTable("gesturesetUpParams", setUpParams);			    
		    gestureInfoTable.setTable("gestureX", (double) detector.getFocusX());
		    gestureInfoTable.setTable("gestureY", (double) detector.getFocusY());
		    View widget = this.widget.getWidget();
		    gestureInfoTable.setTable("widgetWidth",  (double) widget.getWidth());
		    gestureInfoTable.setTable("widgetHeight", (double) widget.getHeight());
		    gestureInfoTable.setTable("gestureState", (double) STATE_END);
		    float scaleFactor = detector.getCurrentSpan()/initialSpan;
		    gestureInfoTable.setTable("scale", (double)scaleFactor);
		    KonyApplication.getKonyLoggerInstance().log(0, "ScaleGestureListenerUtil", "NA::onScaleEnd******** " + scaleFactor);
			
			
		    Serializable data = null;
		    if(null!=dataProvider){
		    	data = dataProvider.provideData();
		    }
		    
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = scaleKonyFunc;
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("key0", (Serializable) this.widget);
			bundle.putSerializable("key1", gestureInfoTable);
			bundle.putSerializable("key2", data);
			msg.setData(bundle);
			KonyMain.getHandler().sendMessage(msg);
			
			sendDebugEvent(gestureInfoTable, "end", data);
			
			// Cleared only after the "end" debug event is sent, so that event still carries the
			// session id.
			sessionId = null;
			
			this.widget.reportUIEvent("Gesture", "SCALEEND_" + fingerCount);
			// Re-arms the one-event-per-gesture limit for the next gesture.
			scaling = false;
		}
	}
	
	private void sendDebugEvent(LuaTable gestureInfoTable, String phase, Serializable data) {
		// Recording runs only in debug builds while the automation recorder is in RECORD mode.
		if (KonyMain.DEBUG && AutomationRecorder.getMode() == AutomationRecorder.AutomationMode.RECORD) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("widgetType", "gesture");
			params.put("ActionType", "pinch");
			JSONObject metadata = new JSONObject();
			JSONObject gestureInfo = new JSONObject();
			JSONObject value = new JSONObject();
			try {
				gestureInfo.put("fingers", fingerCount);
				JSONArray points = new JSONArray();
				points.put(gestureInfoTable.getTable("gestureX"));
				points.put(gestureInfoTable.getTable("gestureY"));
				value.put("point", points);
				value.put("scale", gestureInfoTable.getTable("scale"));
				metadata.put( "scaleState", gestureInfoTable.getTable("gestureState"));
				gestureInfo.put(phase, value);
				metadata.put( "gestureInfo", gestureInfo );
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
			
			params.put("metadata", metadata);
			
			LuaTable widgetInfo = null;
			LuaTable tab = (LuaTable)data;
			// Row and section indexes are attached only when the provided data names a SegmentUI2
			// widget.
			if(tab != null && tab.getTable("widgetInfo") instanceof LuaWidget &&  ((LuaWidget)tab.getTable("widgetInfo")).getType().intern() == "SegmentUI2") {
				widgetInfo = new LuaTable();
				Hashtable<Object, Object> hash = new Hashtable<Object, Object>();
				hash.put("sectionIndex",tab.getTable("sectionIndex"));
				hash.put("rowIndex",tab.getTable("rowIndex"));
				widgetInfo.map = hash;
			}
			AutomationRecorder.getInstance().recordAction(params, widget, widgetInfo, sessionId);
		}
	}
}
