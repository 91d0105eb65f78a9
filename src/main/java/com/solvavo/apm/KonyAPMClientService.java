/*
 * Connects a script-side client object to an SDK KonyClient. initClient builds the client from a
 * service document, a service name and a parameter table converted to JSON, and records the
 * outcome in initState. getMetricsService and setClientParams only act when that state is 1, so
 * initClient must run first. getMetricsService caches one metrics object, and the first time it
 * creates one it activates APM and initialises the dispatcher. setJSObject releases that object's
 * persistent reference when this object's own handle is cleared.
 */
package com.solvavo.apm;

import com.wellato.sdk.client.KonyClient;
import com.solvavo.android.TableJsonConverter;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;

import com.solvavo.api.util.CommonUtil;

import org.json.JSONObject;

public final class KonyAPMClientService extends KonyJSObject {

	/**
	 * Starts at 0, becomes 1 after a successful initClient and 3 after any exception in it; every
	 * other method here tests for exactly 1.
	 */
	private int initState = 0;
	KonyClient client = null;
	private KonyAPMMetricsService metricsObject = null;
	
	public final void initClient(Object[] args) {
		try{
			Object v = null;
			// parameters
			String serviceDoc = null;
			String serviceName = null;
			LuaTable clientparams = null;
			
			// args[0] is not read here. A non-null converted value is cast to String, and a
			// ClassCastException would land in the catch and set state 3.
			if((v = CommonUtil.convertValue(args[1],2))!=null){
				serviceDoc = (String)v;
			}
			if((v = CommonUtil.convertValue(args[2],2))!=null){
				serviceName = (String)v;	
			}
			
			// A null args[3] fails at the .map read below and a non-table fails this cast; both
			// end in the catch with state 3.
			clientparams = (LuaTable) args[3];
			
			// The field is assigned before initialisation, so a failed init can leave a non-null
			// client, and callers must test initState rather than client.
			client = new KonyClient();
			
			JSONObject initParams = null;
			Hashtable dataMap = clientparams.map;
			initParams = TableJsonConverter.mapToJson(dataMap);

			client.initWithServiceDoc(KonyMain.getAppContext() ,serviceDoc, serviceName, initParams);
			
			// Reached only if initWithServiceDoc returns without throwing.
			initState = 1;
			
		}catch(Exception e){
			initState = 3;
			if (KonyMain.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	public final KonyJSObject getMetricsService() {
		if(initState != 1){
			return null;
		}
		
		// The cached object is reused while its handle is nonzero; once its handle is 0 a fresh
		// script object is created in its place.
		if(metricsObject != null && metricsObject.getJSObject() != 0) return metricsObject;
		
		// this is passed so the metrics constructor can read client.
		metricsObject = (KonyAPMMetricsService) KonyJSVM.createJSObject("kony.internal.sdk.MetricsService", new Object[]{this});
		if(metricsObject != null){
			metricsObject.setInitState(initState);
			// Dispatcher setup and activation happen only when creation returned an object.
			KonyAPMDispatcher.initialize();
			KonyAPM.setActive(true);
		}
		return metricsObject;
	}
	
	@Override
	public final void setJSObject(long jsObject) {
		super.setJSObject(jsObject);
		// A zero handle releases the metrics object's pinned reference, and zeroing the field
		// keeps a later call from disposing it twice.
		if (jsObject == 0) {
			if(metricsObject != null){
				if (metricsObject.persistentRef != 0) 
					KonyJSVM.disposePersistent(metricsObject.persistentRef);
				metricsObject.persistentRef = 0;
			}
		} 
	}
	
	public final void setClientParams(Hashtable clientparams) {
		if(initState != 1 || client == null)
			return;
		
		client.setClientParams(clientparams);
	}
}
