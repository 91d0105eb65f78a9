/*
 * Receives ServiceRequestLogger callbacks and turns them into pooled KonyAPMEvents aimed at the
 * owning metrics service, which it hands to KonyAPMDispatcher instead of sending them directly.
 * Each callback returns early unless APM is active and the owner tracks the matching event name.
 * logMessage and logJson derive the service id the same way: for servlet URLs, the method or the
 * serviceID query parameter, and otherwise the URL text before the first "?". logError attaches
 * the error details as a JSON string.
 */
package com.solvavo.apm;

import android.net.Uri;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.KonyJSException;

import java.util.Hashtable;

import app.animation.ServiceRequestLogger;

import org.json.JSONObject;

public final class KonyAPMServiceListener extends ServiceRequestLogger {
	private KonyAPMMetricsService owner = null;
	
	public  KonyAPMServiceListener(KonyAPMMetricsService apmmetricsservice) {
		owner = apmmetricsservice;
	}
	
	/**
	 * Logger method names mapped to APM event names. An unmapped name gives null, which
	 * isEventTracked rejects, so only these five names can produce events here.
	 */
	private static Hashtable eventNameMap = null;
	static {
		eventNameMap = new Hashtable(7);
		eventNameMap.put("FormPreShow", "FormEntry");
		eventNameMap.put("FormOnHide", "FormExit");
		eventNameMap.put("Touch", "Touch");
		eventNameMap.put("Orientation", "Orientation");
		eventNameMap.put("Gesture", "Gesture");
	}
	
	@Override
	public final void logEvent(String methodname, String componentid, String formid, JSONObject metadata) {
		if(!KonyAPM.isActive())
			return;
		
		String processedName = (String)eventNameMap.get(methodname);
		if(!owner.isEventTracked(processedName))
			return;
		
		// Because null names have already returned, eventType always equals processedName at this
		// point.
		String eventType = processedName != null?processedName:methodname;
		
		KonyAPMEvent evt  = KonyAPMEvent.obtain(componentid, eventType, formid);
		// Identity comparison works because both sides are string literals, which are interned.
		if(eventType == "FormEntry" || eventType == "FormExit"){
			evt.widgetId = null;
			evt.formId = formid;
			if(metadata != null) {
				if(KonyMain.DEBUG)
					Log.d("META DATA"," formDuration meta data ::"+metadata.toString());
				evt.metaData = metadata.toString();
			}
			
		}
		evt.target = this.owner;
		KonyAPMDispatcher.dispatch(evt);
	}

	@Override
	public final void logMessage(String servicename, String servicemethod) {
		if(!KonyAPM.isActive() || !owner.isEventTracked("ServiceRequest")) 
			return;
		
		String serviceId = null;
		// For servlet URLs the explicit method wins; otherwise the serviceID query parameter is
		// used, and a parse failure leaves the id null.
		if(servicename.contains("MWServlet")){
			if(servicemethod != null) serviceId = servicemethod;
			else {
				Uri serviceUri = null;
				try{
					serviceUri = Uri.parse(servicename);
					serviceId = serviceUri.getQueryParameter("serviceID");
				}catch(Exception ex){
					
				} 
			}	
		}
		// Fallback: "api/orders?id=7" becomes "api/orders", and a URL without "?" is used whole.
		if(serviceId == null)
			serviceId = servicename.split("\\?")[0];
		
		// A two-argument obtain taking the event type and the service id as sub-type.
		KonyAPMEvent evt = KonyAPMEvent.obtain("ServiceRequest", serviceId);
		evt.target = this.owner;
		KonyAPMDispatcher.dispatch(evt);
	}

	@Override
	public final void logJson(/*service_url, service_method*/String servicename, String servicemethod,  JSONObject metaData) {
		
		if(!KonyAPM.isActive() || !owner.isEventTracked("ServiceResponse")) 
			return;
		
		String serviceId = null;
		if(servicename.contains("MWServlet")){
			if(servicemethod != null) serviceId = servicemethod;
			else {
				Uri serviceUri = null;
				try{
					serviceUri = Uri.parse(servicename);
					serviceId = serviceUri.getQueryParameter("serviceID");
				}catch(Exception ex){
					
				} 
			}	
		}
		if(serviceId == null)
			serviceId = servicename.split("\\?")[0];
		
		// Fields are set directly here so the response metadata can be attached.
		KonyAPMEvent evt = KonyAPMEvent.obtain();
		evt.eventType = "ServiceResponse";
		evt.subEventType = serviceId;
		if(metaData != null){
			evt.metaData = metaData.toString();
		}
		evt.target = this.owner;
		KonyAPMDispatcher.dispatch(evt);
		
	}
	
	@Override 
	public final void logError(Throwable exception) {
		
		if(!KonyAPM.isActive() || exception == null || !owner.isEventTracked("Error")) 
			return;
		
		// The exception message is the initial sub-type; a KonyJSException replaces it with its
		// own message field.
		KonyAPMEvent evt = KonyAPMEvent.obtain("Error", exception.getMessage());
		
		JSONObject metaData = null;
		try {
			metaData = new JSONObject();
			if (exception instanceof KonyJSException) {
				KonyJSException konyJSException = (KonyJSException) exception;
				evt.subEventType = konyJSException.message;
				metaData.put("errmsg", konyJSException.message);
				metaData.put("errfile", konyJSException.fileName);
				metaData.put("errmethod", konyJSException.sourceLine);
				metaData.put("errline", konyJSException.lineNumber);
				metaData.put("errstacktrace", konyJSException.stackTrack);
			} else {
				metaData.put("errmsg", exception.getMessage());
			}
			evt.metaData = metaData.toString();
			evt.target = this.owner;
			KonyAPMDispatcher.dispatch(evt);
		} catch (Exception excep) {
			if (KonyMain.DEBUG) {
				excep.printStackTrace();
			}
		}
	}

}
