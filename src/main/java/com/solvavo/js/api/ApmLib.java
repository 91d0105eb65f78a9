/*
 * Bridges a JS class to a KonyAPMClientService. createInstance builds one client per JS object and
 * links it back through setJSObject, and execute then dispatches each method name to that client.
 * initWithServiceDoc throws on bad input, while the other two methods quietly do nothing when
 * their arguments are short or of the wrong type.
 */
package com.solvavo.js.api;

import com.solvavo.apm.KonyAPMClientService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * A null namespace with getMethods and createInstance exposes this as an instantiable JS class
 * whose methods receive the KonyAPMClientService as params[0].
 */
public final class ApmLib extends JSLibrary{
	
	/**
	 * These are the names exposed as instance methods, and execute recognises only these three.
	 */
	static private String[] methodNames = {"initWithServiceDoc", "getMetricsService", "setClientParams" };
	
	
	@Override
	public String getNameSpace() {
		return null;
	}
	
	@Override
	public String[] getMethods(){
		return methodNames;
	}
	
	@Override
	public Object createInstance( Object[] args, long jsObject)
	{
		KonyAPMClientService client = new KonyAPMClientService();
		client.setJSObject(jsObject);
		return client;
	}

	@Override
	public Object[] execute(String actionName, Object[] params) {
	
		Object[] result = null;
		
		switch (actionName.intern()) {
			case "initWithServiceDoc":
				// The client plus three more arguments are required, and the fourth (index 3) must
				// be a table. Too few arguments raise code 100 and a wrong type raises code 101.
				// The whole params array is handed to initClient.
				if( params.length > 3)
				{
					
					if( params[3] instanceof LuaTable )
					{
						
						KonyAPMClientService client = (KonyAPMClientService) params[0];
						client.initClient(params);
					}
					else
					{
						throw new LuaError( 101, "Error", "Invalid type of parameters to initWithServiceDoc()");
					
					}
				}
				else
				{
					throw new LuaError( 100, "Error", "Invalid number of arguments to initWithServiceDoc()");
				}
				
				break;
			case "getMetricsService":
			{
				if( params.length > 0)
				{
					KonyAPMClientService client = (KonyAPMClientService) params[0];
					// This is the only action that returns a value; the others leave result null.
					KonyJSObject jsObj = client.getMetricsService();
					result = new Object[]{ jsObj} ;
				}
				break;
			}
			case "setClientParams":
			{
				if( params.length > 1)
				{
					if( params[1] instanceof LuaTable)
					{
						KonyAPMClientService client = (KonyAPMClientService) params[0];
						// Only the table's underlying map is passed, not the LuaTable itself, and
						// a non-table second argument is ignored without error.
						client.setClientParams(((LuaTable)params[1]).map);
					}
				}
				break;
			}
			
			default:
					
		}

		return result;
	}

}
