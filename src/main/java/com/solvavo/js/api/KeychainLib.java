/*
 * Implements the keychain namespace, where save, retrieve and remove each take a table as the
 * first argument and pass its "identifier" (and, for save, its "securedata") to
 * KonyKeyChainManager. Return codes come back as a one-element array: -50 marks a missing or
 * mistyped argument, and -4 marks an OS level below API 18. Both of these are checked before the
 * switch, and an unknown action with at least one argument returns null.
 */
package com.solvavo.js.api;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public final class KeychainLib extends JSLibrary {

	@Override
	public Object[] execute(String actionName, Object[] params) {
		
		KonyApplication.getKonyLoggerInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + actionName );
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			KonyApplication.getKonyLoggerInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + actionName + " via api not supported less that 18");
			return new Object[]{-4};
		}
		    
		// Empty params return before any action runs, so even an unknown action name gets -50
		// here.
		if(params.length <= 0)
		{
			KonyApplication.getKonyLoggerInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + actionName + " via invalid args");
			return new Object[]{-50};
		}
		
		Object param;
		// This is an Object because save stores an array directly, while retrieve and remove store
		// a raw value and wrap it afterwards. The final cast relies on every case leaving either
		// an array or null.
		Object result = null;
		
		switch (actionName.intern()) {
			case "save":
				param = params[0]; 
				result = new Object[1];
				((Object[]) result)[0] = -50;
				if(param instanceof LuaTable)
				{
					LuaTable table = (LuaTable)param;
					Object secureData = table.getTable("securedata");
					if(secureData instanceof String)
					{
						Object identifier = table.getTable("identifier");
						if(identifier instanceof String)
						{
							Object objectStr = CommonUtil.convertWithFallback( table.getTable("encryptionPaddingType" ), 1, 1 );
							int paddingtype =  ((Double) objectStr).intValue();

							((Object[])result)[0] = KonyKeyChainManager.storeEncrypted((String) identifier, (String) secureData);
						}
					}
				}
				KonyApplication.getKonyLoggerInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + actionName );
				break;
				
			case "retrieve":
				param = params[0]; 
				// It starts as a bare -50, so a failed lookup and a real result share the same
				// wrapping below.
				result = -50;
				if(param instanceof LuaTable)
				{
					LuaTable table = (LuaTable)param;
					Object objectStr = table.getTable("identifier");
					if(objectStr instanceof String)
					{
						result = KonyKeyChainManager.getEncrypted((String) objectStr);
					}
				}	
				result = new Object[]{result};
				KonyApplication.getKonyLoggerInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + actionName );
				break;
				
			case "remove":
				param = params[0]; 
				result = -50;
				if(param instanceof LuaTable)
				{
					LuaTable table = (LuaTable)param;
					Object objectStr = table.getTable("identifier");
					if(objectStr instanceof String)
					{
						result = KonyKeyChainManager.removeEncrypted((String) objectStr);
					}
				}
				result = new Object[]{result};
				KonyApplication.getKonyLoggerInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + actionName );
				break;
				
			default:
		}
		
		return (Object[]) result;
	}

	@Override
	public String getNameSpace() {
		return "keychain";
	}

}
