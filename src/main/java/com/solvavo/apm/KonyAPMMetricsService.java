/*
 * Wraps the SDK MetricsService that belongs to the owning client service and exposes it to script
 * code. The constructor fetches that service, fails if there is none, registers a
 * KonyAPMServiceListener so that logged calls become APM events, and posts a ServiceInitTask.
 * Script entry points read positional arguments starting at index 1. Most of them do nothing until
 * setInitState(1); they then forward to the SDK and, for user ids and events, to every registered
 * provider. Event names map to SDK types through eventTypeMap. The tracked-name list set by
 * setEventTracking is what the listener checks through isEventTracked.
 */
package com.solvavo.apm;

import android.os.Handler;
import android.util.Log;

import com.wellato.sdk.client.KonyClient;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.metrics.MetricsService;
import com.solvavo.android.TableJsonConverter;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import com.solvavo.api.util.CommonUtil;
import app.animation.ServiceRequestLogger;

public final class KonyAPMMetricsService extends KonyJSObject {
	/**
	 * Pinned in setJSObject when the handle is nonzero; KonyAPMClientService disposes it and
	 * resets it to 0.
	 */
	long persistentRef = 0L;

	/**
	 * Set by the client service after creation; only the value 1 enables the guarded methods.
	 */
	private int initState = 0;

	private MetricsService metricsService = null;
	/**
	 * The list object of the table given to setEventTracking, not a copy; null means no event name
	 * is tracked.
	 */
	private Vector trackedEvents = null; 
	
	/**
	 * Script event-type names, matched exactly and case-sensitively, mapped to SDK EventType
	 * values; a lookup with any other name yields null.
	 */
	private static Hashtable eventTypeMap = null;
	private KonyClient sdkClient = null;

	public Object userData = null;
	public Object sessionData = null;
	
	/**
	 * Handle value to Boolean recording whether "Crash" was in the tracked list when
	 * setEventTracking ran under that handle.
	 */
	private Hashtable trackingStates = new Hashtable(2);
	
	static {
		eventTypeMap = new Hashtable(12);
		eventTypeMap.put("FormEntry", MetricsService.EventType.EVENT_TYPE_FORM_ENTRY);
		eventTypeMap.put("FormExit", MetricsService.EventType.EVENT_TYPE_FORM_EXIT);
		eventTypeMap.put("Gesture", MetricsService.EventType.EVENT_TYPE_GESTURE);
		eventTypeMap.put("Crash", MetricsService.EventType.EVENT_TYPE_CRASH);
		eventTypeMap.put("Custom", MetricsService.EventType.EVENT_TYPE_CUSTOM);
		eventTypeMap.put("Error", MetricsService.EventType.EVENT_TYPE_ERROR);
		eventTypeMap.put("HandledException", MetricsService.EventType.EVENT_TYPE_EXCEPTION);
		eventTypeMap.put("Orientation", MetricsService.EventType.EVENT_TYPE_ORIENTATION);
		eventTypeMap.put("ServiceRequest", MetricsService.EventType.EVENT_TYPE_SERVICE_REQUEST);
		eventTypeMap.put("ServiceResponse", MetricsService.EventType.EVENT_TYPE_SERVICE_RESPONSE);
		eventTypeMap.put("Touch", MetricsService.EventType.EVENT_TYPE_TOUCH);
	}
	
	public KonyAPMMetricsService(Object[] args) throws Exception{
		try{
			// If args[0] is not a client service, sdkClient stays null and the next line throws
			// NullPointerException, which the catch rethrows.
			if(args.length > 0 && args[0] instanceof KonyAPMClientService){
				sdkClient = ((KonyAPMClientService) args[0]).client;
			}
		
			metricsService = sdkClient.getMetricsService();
			if(metricsService == null){
				if (KonyMain.DEBUG) {
					Log.d("KonyAPMMetricsService","***************** Not Able to Create MetricsService Object ***********************");
				}
				throw new Exception("Not able to create SDK MetricsService Object");
			} else {
				// The listener is registered before the init task is posted, so logger callbacks
				// can arrive before that task runs.
				ServiceRequestLogger.addListener(new KonyAPMServiceListener(this));
				// A no-argument Handler binds to the calling thread's Looper, so the task runs
				// later on that same thread, and a thread without a Looper makes this throw.
				new Handler().post(new ServiceInitTask(this));
			}
		}catch(Exception e){
			if (KonyMain.DEBUG) {
				e.printStackTrace();
			}
			// Rethrown so that construction fails instead of producing an object with no SDK
			// service.
			throw e;
		}
	}

	/**
	 * Exact-key test: "Custom" gives true, "custom" and null give false.
	 */
	public static boolean isKnownEventType(String eventtype){
		if(eventtype != null)
			return eventTypeMap.containsKey(eventtype);
		return false;
	}
	
	@Override
	public final void setJSObject(long jsObject) {
		super.setJSObject(jsObject);
		// A nonzero handle is pinned so the script object stays alive while Java holds it.
		if (jsObject != 0) 
			persistentRef = KonyJSVM.createPersistent(jsObject);
		else 
			trackingStates.remove(Long.valueOf(getJSObject()));
	}
	
	public final void setInitState(int state){
		initState = state;
	}

	public final void setUserId2(Object[] args) {
		if(initState != 1) {
			return;
		}
		
		// parameters
		Object userId = null;
		
		// args[0] is not read. A missing or null value is passed on as null to both the SDK and
		// the providers.
		if(args.length > 1) {
			userId = CommonUtil.convertValue(args[1], 2);		
		}
		
		if (KonyMain.DEBUG) {
			Log.d("KonyAPMMetricsService","*****************setUserID***********************");
			Log.d("KonyAPMMetricsService", "UserId   =" + userId);
			Log.d("KonyAPMMetricsService","**************************************************");
		}
		
		// call method
		metricsService.setUserId(userId!=null?(String) userId:null);
		// Providers receive the same id after the SDK call.
		if(KonyAPM.getProviderCount() > 0){
			for(IKonyAPMProvider provider : KonyAPM.providers){
				provider.setUserId(userId!=null?(String) userId:null);
			}
		}
	}
	
	public final void setEventFlowTag(Object[] args){
		if(initState != 1){
			return;
		}
		
		// parameters
		Object flowTag = null;
		
		// A missing argument passes a null tag to setFlowTag.
		if(args.length > 1){
			flowTag = CommonUtil.convertValue(args[1], 2);	
		}
		if(KonyMain.DEBUG){
			Log.d("KonyAPMMetricsService","*****************setEventFlowTag***********************");
			Log.d("KonyAPMMetricsService", "FlowTag   =" + flowTag);
			Log.d("KonyAPMMetricsService","**************************************************");
		}
		
		try {
			metricsService.setFlowTag(flowTag!=null?(String)flowTag:null);
		} catch (KonyException e) {
			e.printStackTrace();
		}
	}
	
	public final void clearEventFlowTag(){
		if(initState != 1){
			return;	
		}
		
		metricsService.clearFlowTag();
	}

	public final void setEventConfig(Object[] args){
		// Needs args[1] and args[2]. Missing optional values default to 15 for the second SDK
		// argument, 1000 for the third, and buffered mode.
		if(initState != 1 || args.length < 3)
			return;
		
		// parameters
		int maxEvents = 15;
		int autoflushsize = 1000;
		MetricsService.EventConfigType reportingMode = MetricsService.EventConfigType.CONF_TYPE_BUFFER;
		Object v = null;
		
		// Matched case-insensitively: "instant" selects INSTANT, and any other string such as
		// "Stream" keeps BUFFER.
		if((v = CommonUtil.convertValue(args[1], 2))!= null && v instanceof String){
			if(((String)v).equalsIgnoreCase("Instant"))
				reportingMode = MetricsService.EventConfigType.CONF_TYPE_INSTANT;
			else if(((String)v).equalsIgnoreCase("Buffer"))
				reportingMode = MetricsService.EventConfigType.CONF_TYPE_BUFFER;
		}
		
		// The numeric value arrives as a Double and is truncated, so 20.9 becomes 20; args[2]
		// feeds the second SDK argument and args[3] the third.
		if((v = CommonUtil.convertValue(args[2], 1))!=null){
			maxEvents = ((Double)v).intValue();
		}
		
		if(args.length > 3 && (v = CommonUtil.convertValue(args[3], 1))!=null){
			autoflushsize = ((Double)v).intValue();
		}
		
		if(KonyMain.DEBUG) {
			Log.d("KonyAPMMetricsService", "*****************setEventConfig***********************");
			Log.d("KonyAPMMetricsService", "reportingmode   =" + args[1]);
			Log.d("KonyAPMMetricsService", "eventBufferAutoFlushCount   =" + args[2]);
			Log.d("KonyAPMMetricsService", "eventBufferMaxCount   =" + (args.length > 3 ? args[3] : null));
			Log.d("KonyAPMMetricsService","**************************************************");
		}
		
		try{
			// An SDK rejection is only logged and does not propagate to the script caller.
			metricsService.setEventConfig(reportingMode, maxEvents, autoflushsize);
		} catch (KonyException e) {
			if (KonyMain.DEBUG) {
				e.printStackTrace();
			}
		}
	}
	
	public final boolean isEventTracked(String event){
		boolean found = false;
		// With no list set, every name is untracked, so the listener drops all automatic events.
		if(trackedEvents == null || event == null)
			return found;
		String eventName = event.intern();
		for(Object evt : trackedEvents){
			// Comparing interned strings by identity gives the same result as equals, so the match
			// is case-sensitive; any non-String element in the list throws ClassCastException.
			if(((String)evt).intern() == eventName){
				found = true;
				break;
			}
		}
		return found;
	}
	
	public final void dispatchEvent(KonyAPMEvent evt){
		try{
			// An unknown eventType yields a null type for the SDK. SDK exceptions are caught here,
			// so providers still receive the event.
			MetricsService.EventType evtType = (MetricsService.EventType)(KonyAPMMetricsService.eventTypeMap.get(evt.eventType));
			if (KonyMain.DEBUG) {
				Log.d("KonyAPMMetricsService","*****************sendEvent(Auto)***********************");
				Log.d("KonyAPMMetricsService", "event     =" + evt.eventType);
				Log.d("KonyAPMMetricsService", "Sub event =" + evt.subEventType);
				Log.d("KonyAPMMetricsService", "Widget ID =" + evt.widgetId);
				Log.d("KonyAPMMetricsService", "Form ID   =" + evt.formId);
				Log.d("KonyAPMMetricsService", "FlowTag   =" + evt.flowTag);
				Log.d("KonyAPMMetricsService", "MetaInfo   =" + evt.metaData);
				Log.d("KonyAPMMetricsService","**************************************************");
			}
			
			metricsService.sendEvent(evtType, evt.subEventType, evt.formId, evt.widgetId, evt.flowTag, evt.metaData);
		}catch(Exception e){
			if (KonyMain.DEBUG) {
				e.printStackTrace();
			}
		}

		// Providers get the same pooled event object and must not keep it past this call.
		if(KonyAPM.getProviderCount() > 0){
			for(IKonyAPMProvider provider : KonyAPM.providers){
				provider.sendEvent(evt);
			}
		}
		
		// The event goes back to the pool only after the SDK and the providers have used it;
		// callers must not touch evt after dispatchEvent.
		if(evt != null){
			evt.recycle();
		}
	}
	public final void sendEvent2(Object[] args) {
		if(initState != 1){
			if (KonyMain.DEBUG) {
				Log.d("KonyAPMMetricsService", "%%%%%%% KONY APM not initialized %%%%%%%");
			}
			return;	
		}
		
		// parameters
		String eventType = null;
		String subEventType = null;
		String formId = null;
		String widgetId = null;
		String flowTag = null;
		String metaInfo = null;
		
		Object v = null;
		
		// Positions 1 to 6 hold type, sub-type, form, widget, flow tag and meta info; any absent
		// position stays null.
		if(args.length > 1){
			v = CommonUtil.convertValue(args[1], 2);
			eventType = v!=null?(String)v:null;
		}
		
		if(args.length > 2){
			v = CommonUtil.convertValue(args[2], 2);
			subEventType = v!=null?(String)v:null;	
		}
		
		if(args.length > 3){
			v = CommonUtil.convertValue(args[3],2);
			formId = v!=null?(String)v:null;
		}
		
		if(args.length > 4){
			v = CommonUtil.convertValue(args[4], 2);
			widgetId = v!=null?(String)v:null;
		}
		
		if(args.length > 5){
			v = CommonUtil.convertValue(args[5], 2);
			flowTag = v!=null?(String)v:null;
		}
		
		if(args.length > 6){
			v = CommonUtil.convertValue(args[6], 2);
			metaInfo = v!=null?(String)v:null;		
		}
		
		// A null or unmapped type name is sent to the SDK as a null EventType.
		MetricsService.EventType evtType = eventType != null ? (MetricsService.EventType)(KonyAPMMetricsService.eventTypeMap.get(eventType)) : null;
		if (KonyMain.DEBUG) {
			Log.d("KonyAPMMetricsService","*****************sendEvent***********************");
			Log.d("KonyAPMMetricsService", "event     =" + eventType);
			Log.d("KonyAPMMetricsService", "Sub event =" + subEventType);
			Log.d("KonyAPMMetricsService", "Form ID   =" + formId);
			Log.d("KonyAPMMetricsService", "Widget ID =" + widgetId);
			Log.d("KonyAPMMetricsService", "FlowTag   =" + flowTag);
			Log.d("KonyAPMMetricsService", "MetaInfo   =" + metaInfo);
			Log.d("KonyAPMMetricsService","**************************************************");
		}

		try{
			metricsService.sendEvent(evtType, subEventType, formId, widgetId, flowTag, metaInfo);
		}catch(Exception e){
			if (KonyMain.DEBUG) {
				e.printStackTrace();
			}
		}
		
		if(KonyAPM.getProviderCount() > 0){
			// A pooled event is built only when providers exist. obtain fills the widget, type and
			// sub-type, the remaining fields are set here, and the event is recycled after the
			// loop.
			KonyAPMEvent evt = KonyAPMEvent.obtain(widgetId, eventType, subEventType);
			evt.formId = formId;
			evt.flowTag = flowTag;
			evt.metaData = metaInfo;
			
			for(IKonyAPMProvider provider : KonyAPM.providers){
				provider.sendEvent(evt);
			}
			evt.recycle();
		}
	}
	
	public final void sendCustomMetrics(/*groupId, Map*/ Object[] args) {
		if(initState != 1)
			return;
		
		// Needs both args[1] and args[2].
		if(args.length < 3)
			return;	
		
		String groupId = null;
		Object customMetrics = null;
		
		// Both LuaNil and null count as absent. toString lets a non-string group id such as a
		// number through.
		if((args[1] != LuaNil.nil) && (args[1] != null))
			groupId = args[1].toString();
		
		if((args[2] != LuaNil.nil) && (args[2] != null))
			customMetrics = args[2]; 
		
		if (KonyMain.DEBUG){
			Log.d("KonyAPMMetricsService","*****************sendCustomMetrics***********************");
			if(groupId != null)
				Log.d("KonyAPMMetricsService", "GroupID =" + groupId);
			else 
				Log.d("KonyAPMMetricsService", "GroupID = null");
			
			if(customMetrics != null)
				Log.d("KonyAPMMetricsService", "custom metrics =" + customMetrics);
			else 
				Log.d("KonyAPMMetricsService", "custom metrics = null");
			Log.d("KonyAPMMetricsService","**************************************************");
		}
		
		try{
			// A table with a list part becomes a JSON array of that list, and otherwise its hash
			// part becomes a JSON object: {a=1} gives {"a":1} and {1,2} gives [1,2]. A table with
			// both parts keeps only the list.
			if(customMetrics instanceof LuaTable) {
				LuaTable metricsMap = (LuaTable)customMetrics;
				if(metricsMap.list.size() > 0){
					customMetrics = TableJsonConverter.listToJson(metricsMap.list);
				} else {
					customMetrics = TableJsonConverter.mapToJson(metricsMap.map);
				}
			}
			// Values that are not tables reach the SDK unchanged.
			metricsService.sendCustomMetrics(groupId, customMetrics);
		} catch (Exception e) {
			if (KonyMain.DEBUG) {
				e.printStackTrace();
			}
		}
		
	}

	public final void flushEvents() {
		// Does nothing at all before initialisation.
		if(initState != 1) return;
		metricsService.flushEvents();
	}

	public final void reportError(Object[] args) {
		if(initState != 1)
			return;
		
		String errorCode = null;
		String errorType = null;
		String errorMessage = null;
		String errorDetails = null;
		
		Object v = null;
		
		// Positions 1 to 4 hold code, type, message and details; any absent position stays null.
		if(args.length > 1){
			v = CommonUtil.convertValue(args[1], 2);
			errorCode = v!=null?(String)v:null;
		}
		
		if(args.length > 2 ){
			v = CommonUtil.convertValue(args[2], 2);
			errorType = v!=null?(String)v:null;
		}
		
		if(args.length > 3){
			v = CommonUtil.convertValue(args[3], 2);
			errorMessage =v!=null?(String)v:null;	
		}
		
		if(args.length > 4){
			v = CommonUtil.convertValue(args[4], 2);
			errorDetails = v!=null?(String)v:null;
		}
		
		if (KonyMain.DEBUG) {
			Log.d("KonyAPMMetricsService","*****************reportError***********************");
			Log.d("KonyAPMMetricsService", "errorcode   =" + errorCode);
			Log.d("KonyAPMMetricsService", "errorType   =" + errorType);
			Log.d("KonyAPMMetricsService", "errorMessage   =" + errorMessage);
			Log.d("KonyAPMMetricsService", "errorDetails   =" + errorDetails);
			Log.d("KonyAPMMetricsService","**************************************************");
		}
		
		try {
			metricsService.reportError(errorCode, errorType, errorMessage, errorDetails);
		} catch (KonyException e) {
			if (KonyMain.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	public final void reportHandledException(Object[] args) {
		if(initState != 1)
			return;
		
		String exceptionCode = null;
		String exceptionType = null;
		String exceptionMessage = null;
		String exceptionDetails = null;
		
		Object v = null;
		
		// Same positional layout as reportError: code, type, message, details.
		if(args.length > 1){
			v = CommonUtil.convertValue(args[1], 2);
			exceptionCode = v!=null?(String)v:null;
		}
		
		if(args.length > 2 ){
			v = CommonUtil.convertValue(args[2], 2);
			exceptionType = v!=null?(String)v:null;
		}
		
		if(args.length > 3){
			v = CommonUtil.convertValue(args[3], 2);
			exceptionMessage =v!=null?(String)v:null;	
		}
		
		if(args.length > 4){
			v = CommonUtil.convertValue(args[4], 2);
			exceptionDetails = v!=null?(String)v:null;
		}
		
		if (KonyMain.DEBUG) {
			Log.d("KonyAPMMetricsService","*****************reportHandledException***********************");
			Log.d("KonyAPMMetricsService", "exceptioncode   =" + exceptionCode);
			Log.d("KonyAPMMetricsService", "exceptionType   =" + exceptionType);
			Log.d("KonyAPMMetricsService", "exceptionMessage   =" + exceptionMessage);
			Log.d("KonyAPMMetricsService", "exceptionDetails   =" + exceptionDetails);
			Log.d("KonyAPMMetricsService","**************************************************");
		}
		
		try {
			metricsService.reportHandledException(exceptionCode, exceptionType, exceptionMessage, exceptionDetails);
		} catch (KonyException e) {
			if (KonyMain.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	public final void setEventTracking(/*Array of events*/Object[] args) {
		// Unlike most methods this runs before initialisation too, and it needs args of length at
		// least 2. A non-nil value that is not a table keeps the previous list.
		if((args[1] == LuaNil.nil) || (args[1] == null)){
			trackedEvents = null;
		} else {
			if(args[1] instanceof LuaTable){
				trackedEvents = ((LuaTable)args[1]).list;
			}
		}

		//Check for crash tracking
		if(isEventTracked("Crash"))
			trackingStates.put(Long.valueOf(getJSObject()),true);
		else
			trackingStates.put(Long.valueOf(getJSObject()),false);
		
		// Crash reporting is registered if any handle's entry is true: {h1:false, h2:true}
		// registers, and all false unregisters.
		boolean isCrashTracked = false;
		for(Iterator i = trackingStates.keySet().iterator(); i.hasNext();){
			Object key = i.next();
			isCrashTracked = isCrashTracked || ((Boolean)trackingStates.get(key)).booleanValue();
		}
		
		//register for crash handling
		if(isCrashTracked)
			KonyAPMCrashReporter.register();
		else
			KonyAPMCrashReporter.unregister();
			
		if (KonyMain.DEBUG) {
			Log.d("KonyAPMMetricsService","*****************setEventTracking***********************");
			Log.d("KonyAPMMetricsService", "Events   =" + trackedEvents);
			Log.d("KonyAPMMetricsService","**************************************************");
		}
	}
	
	public final void setSessionId(Object[] args){
		if(initState != 1)
			return;
		
		Object v = null;
		String sessionId = null;
		
		if(args.length > 1){
			// If args has no position 1, v stays null for both calls below.
			v = CommonUtil.convertValue(args[1], 2);
			sessionId = v!=null?(String) v:null;
		}
		
		metricsService.setSessionId(sessionId);
		// The crash reporter receives the converted value as it is, not the String-cast copy.
		KonyAPMCrashReporter.setSessionId(v);
	}

	/**
	 * The flow tag last set by setEventFlowTag; null after clearEventFlowTag or before
	 * initialisation.
	 */
	public final String getEventFlowTag() {
		if(initState != 1)
			return null;
		return metricsService.getFlowTag();
	}

	/**
	 * The tracked event names as a list table; null when nothing is tracked.
	 */
	public final LuaTable getEventTracking() {
		if(trackedEvents == null)
			return null;
		LuaTable events = new LuaTable();
		events.addAll(trackedEvents);
		return events;
	}

	/**
	 * args[1]: how many buffered events are sent together.
	 */
	public final void setBatchSize(Object[] args) {
		if(initState != 1 || args.length < 2)
			return;
		// Numbers are truncated to int (8.7 becomes 8); a null result leaves the batch size
		// unchanged.
		Object v = CommonUtil.convertValue(args[1], 1);
		if(v != null)
			metricsService.setBatchSize(((Double)v).intValue());
	}
}
