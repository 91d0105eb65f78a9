/*
 * Routes voltmx.store calls to one LocalStorageImpl, which is created lazily on the first execute
 * and kept in a static field for all later calls. Each action name is passed through unchanged.
 * key, getItem and length return the implementation's result, while setItem, removeItem and clear
 * discard it and return null, as an unknown name does.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import runtime.LocalStorageImpl;

public final class LocalStorageLib  extends JSLibrary {
	
	/**
	 * This field is public and static, so every LocalStorageLib shares it, and a null value makes
	 * the next execute create a fresh instance.
	 */
	public static LocalStorageImpl storage = null;

	@Override
	public final String getNameSpace() {
		return "voltmx.store";
	}
	

	@Override
	public final Object[] execute(String actionName, Object[] params) {
		Object[] result = null;
		// It is set to an empty string on both branches, so each log line ends at the
		// "voltmx.store." prefix without the action name.
		String calledFunction;
				
			
		if(storage == null ) {
			storage = new LocalStorageImpl();
			calledFunction="";
		}
		else {
			calledFunction="";
		}
				
		switch (actionName.intern()) {
		        case "key":
					KonyApplication.getKonyLoggerInstance().log(1, "LocalStorageNative" , " ENTRY voltmx.store." + calledFunction );
			    	result = storage.execute("key", params);
			    	break;

				case "getItem":
					KonyApplication.getKonyLoggerInstance().log(1, "LocalStorageNative" , " ENTRY voltmx.store." + calledFunction);
				    result = storage.execute("getItem", params);
					break;

				case "setItem":
					KonyApplication.getKonyLoggerInstance().log(1, "LocalStorageNative" , " ENTRY voltmx.store." + calledFunction );
					storage.execute("setItem", params);
 					break;	

                case "removeItem":
                	KonyApplication.getKonyLoggerInstance().log(1, "LocalStorageNative" , " ENTRY voltmx.store." + calledFunction );
					storage.execute("removeItem", params);
					break;


				case "clear":
				    KonyApplication.getKonyLoggerInstance().log(1, "LocalStorageNative" , " ENTRY voltmx.store." + calledFunction );
					storage.execute("clear",params);
					break;

				case "length":
				    KonyApplication.getKonyLoggerInstance().log(1, "LocalStorageNative" , " ENTRY voltmx.store." + calledFunction );
				    result = storage.execute("length",params);
					break;

				default:

			}

		return result;
	}

}
