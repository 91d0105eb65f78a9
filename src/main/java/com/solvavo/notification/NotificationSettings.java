/*
 * Implements the Lua notification-settings calls by validating Lua tables and writing the results
 * through NotificationDatabase or AppPreferences. createAction stores an action row, and
 * createCategory stores a category as a colon-terminated list of action ids.
 * NotificationDatabase.getCategoryActionIds only returns a category's actions after
 * registerCategories has also recorded that category id, so both calls are needed. setProperties
 * stores key-value metadata per category, while setShowBadge and
 * pickTitleAndDescriptionFromPushPayload persist boolean flags. Each call that writes to the
 * database opens its own NotificationDatabase and closes it before returning or throwing.
 */
package com.solvavo.notification;

import com.solvavo.android.AppPreferences;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import com.solvavo.api.util.CommonUtil;

public final class NotificationSettings {

	public static final Boolean TRUE_FLAG = true;
	/**
	 * Kept in step with the preference written by pickTitleAndDescriptionFromPushPayload; it
	 * starts false in each process until that call sets it.
	 */
	public static Boolean respectDefaultPushTitleAndDescription = false;

	/*
	 * 
	 * API takes a LuaTable (argument index 0) that constructs an ACTION.
	 * Properties for LuaTable 
	 *     string id
	 *     string label
	 *     table pspConfig - optional, with image and Number visibleOn
	 *     
	 */
	public static Object[] createAction(Object[] params) {
		// Error 101 means no argument, 100 a non-table argument or a non-string id or label, and
		// 102 a pspConfig that is neither a table nor nil.
		if (params == null || params.length <= 0) {
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.createAction()");
		}
		
		if (!(params[0] instanceof LuaTable)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createAction()");
		}
		
		LuaTable props = (LuaTable)params[0];
		Object idObj = props.getTable("id");
		Object labelObj = props.getTable("label");
		
		
		if (!(idObj instanceof String) || !(labelObj instanceof String)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createAction()");
		}
		
		/* PSP configuartion settings */
		Object image = null;
		// visibleOn defaults to 1.0 and is replaced only by a numeric value; a value of any other
		// type is silently ignored.
		Double visibleOn = 1.0;
		
		
		Object pspConfig = props.getTable("pspConfig");
		if (pspConfig instanceof LuaTable) {
			LuaTable pspConfigTable = (LuaTable)pspConfig;
			
			image = pspConfigTable.getTable("image");
			// A nil image is stored as null; other values are passed through unchecked.
			if (image == LuaNil.nil) {
				image = null;
			}

			Object visibleObj = pspConfigTable.getTable("visibleOn");
			if (visibleObj instanceof Double) {
				visibleOn = (Double) visibleObj;
			}
		} else if (pspConfig != LuaNil.nil) {
			throw new LuaError(102, "Error", "Invalid pspConfig input for kony.notificationsettings.createAction()");
		}
		
		
		// saveAction replaces any row with the same id, so calling createAction again for an id
		// updates its label, image and visibleOn.
		NotificationDatabase ndb = new NotificationDatabase();
		ndb.saveAction(idObj, labelObj, image, visibleOn);
		ndb.close();
		
		Object obj[] = new Object[1];
		LuaTable actionSaveReturn = new LuaTable();

		// The returned table { actionId = id } is what callers put into a category's actions list,
		// and createCategory reads its actionId field back.
		actionSaveReturn.setTable("actionId", idObj);

		obj[0] = actionSaveReturn;

		return obj;
	}

	
	/*
	 * This API allows to create a category.
	 * 
     *   Parameters: table { string categoryId
	 *                       Table actions { LuaTable of NotificationActions objects } }       
	 */
	public static Object[] createCategory(Object[] params) {
		if (params == null || params.length <= 0) {
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.createCategory()");
		}
		
		if (!(params[0] instanceof LuaTable)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createCategory()");
		}

		LuaTable props = (LuaTable)params[0];
		Object categoryIdObj = props.getTable("categoryId");
		
		if (!(categoryIdObj instanceof String)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createCategory()");
		}

		// Iterate through all the actions and construct the actionIds 
		Object actionsObj = props.getTable("actions");
		// A nil actions entry or an empty list is allowed; the category id is still returned, but
		// nothing is saved.
		if (actionsObj instanceof LuaTable) {
			StringBuffer actionIds = new StringBuffer();
			LuaTable actListObj = (LuaTable) actionsObj;
			if (actListObj.list != null && actListObj.list.size() > 0) {
				// At most three actions per category are accepted.
				if (actListObj.list.size() > 3) {
					throw new LuaError(102, "Error", "Invalid number of actions for kony.notificationsettings.createCategory()");
				}
				for (int i = 0; i < actListObj.list.size(); i++) {
					Object actObj = actListObj.list.get(i);
					if (!(actObj instanceof LuaTable)) {
						throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
					}
					LuaTable actTbl = (LuaTable) actObj;
					Object actionIDObj = actTbl.getTable("actionId");
					if (!(actionIDObj instanceof String)) {
						throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
					}
					
					// Each id gets a trailing colon to match the split on ":" in
					// getCategoryActionIds. The duplicate test looks for ":id:" inside the buffer
					// or "id:" at its start. For example, with "a:b:", adding b is caught by the
					// first test and adding a by the second, while c gives "a:b:c:".
					String actionID = actionIDObj.toString();

					/* to ignore duplicate actionids */
					boolean addActionId = actionIds.indexOf(":" + actionID + ":") == -1
							&& !actionIds.toString().startsWith(actionID + ":");
					if (addActionId) {
						actionIds = actionIds.append(actionIDObj + ":");
					}
				}
				
				NotificationDatabase ndb = new NotificationDatabase();
				// saveCategory deletes any earlier row for this id, so the new action list
				// replaces the old one.
				ndb.saveCategory(categoryIdObj, actionIds.toString());
				ndb.close();

			}
		} else if (actionsObj != LuaNil.nil) {
			throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
		}
		
		Object obj[] = new Object[1];
		LuaTable actionSaveReturn = new LuaTable();

		actionSaveReturn.setTable("categoryId", categoryIdObj);

		obj[0] = actionSaveReturn;

		return obj;

	}
	
	/*
	 * Use this API to register earlier created category. 
	 * 
     *   Parameters: table {  Table categories{ object (reference to Category(Id)) } }
     *
	 *   Return Value: none
	 */
	public static void registerCategories(Object[] params) {
		// Every entry of categories must be a table with a string categoryId, normally the table
		// returned by createCategory; an empty or missing list is error 102.
		if (params == null || params.length <= 0) {
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.registerCategory()");
		}
		
		if (!(params[0] instanceof LuaTable)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.registerCategory()");
		}

		LuaTable props = (LuaTable)params[0];
		Object categoryListObj = props.getTable("categories");
		
		if (categoryListObj instanceof LuaTable) {
			LuaTable categoryTbl = (LuaTable) categoryListObj;
			if (categoryTbl.list != null && categoryTbl.list.size() > 0) {
				// One connection is shared across the loop and closed before either error is
				// thrown; ids registered before a bad entry stay registered.
				NotificationDatabase ndb = new NotificationDatabase();
				for (int i = 0; i < categoryTbl.list.size(); i++) {
					Object categoryObj = categoryTbl.list.get(i);
					if (categoryObj instanceof LuaTable) {
						LuaTable categoryTblEntry = (LuaTable) categoryObj;
						Object categoryIdObj = categoryTblEntry.getTable("categoryId");
						if (categoryIdObj instanceof String) {
							// registerCategory inserts only when the id is not yet present, so
							// registering it again has no further effect.
							ndb.registerCategory(categoryIdObj);
						} else {
							ndb.close();
							throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");							
						}
					} else {
						ndb.close();
						throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
					}
				}
				ndb.close();
			} else {
				throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
			}
		} else {
			throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
		}
	}


	/*
	 * Call this API to set properties for a category
	 *   Parameters: table {  string categoryId
	 *                        Table properties{ Key Value pairs } }
     *    Return value:   none
	 */
	public static void setProperties(Object[] params) {
		if (params == null || params.length <= 0) {
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.setProperties()");
		}
		
		if (!(params[0] instanceof LuaTable)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.setProperties()");
		}
		
		LuaTable props = (LuaTable)params[0];
		Object categoryIDObj = props.getTable("categoryId");
		
		if (!(categoryIDObj instanceof String)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.setProperties()");
		}
		
		// properties is optional; nil does nothing, and any other non-table value is error 102.
		Object propertiesObj = props.getTable("properties");
		
		
	    if(propertiesObj instanceof LuaTable) {
	    	LuaTable properties = (LuaTable) propertiesObj;
	    	
	    	if (properties.map != null && props.map.size() > 0) {
	    		NotificationDatabase ndb = new NotificationDatabase();
	    		// saveProperties replaces only the keys present in this table, so keys stored by
	    		// earlier calls for the category remain.
	    		ndb.saveProperties(properties.map, categoryIDObj);
	    		ndb.close();
	    	}
		} else if(propertiesObj != LuaNil.nil) {
			throw new LuaError(102, "Error", "Invalid properties input for kony.notificationsettings.setProperties()");
		}
	}
	
	/*
	 * Call this API to show or hide the badge on the app icon.
	 *   Parameter : (string contains type of notification pushNotification or localNotification) and boolean.
     *    Return:   no return
	 */
	public static void setShowBadge(Object[] params) {
		
		// Expects a notification type string and a boolean-like second argument; the type picks
		// which preference key is written.
		if (params == null || params.length < 2 ) {
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.setShowBadge()");
		}
		
		
		Object value = CommonUtil.parseBooleanOrNull(params[1]);
		// A null result from parseBooleanOrNull, like a non-string type, is error 102, and a type
		// string other than the two known ones is error 103.
		if ((params[0] instanceof String) && value != null) {
			String notificationType = (String)CommonUtil.convertValue(params[0], 2);
			Boolean showBadge = (Boolean)value;
			if(notificationType.equals("pushNotification")) {
				AppPreferences.instance.putBoolean("key_push_notification_show_badge" , showBadge);
			}
			else if(notificationType.equals("localNotification")){
				AppPreferences.instance.putBoolean("key_local_notification_show_badge" , showBadge);
			}
			else {
				throw new LuaError(103, "Error", "Invalid Notificationtype for kony.notificationsettings.setShowBadge()");
			}
		} else {
			throw new LuaError(102, "Error", "Invalid arguments input for kony.notificationsettings.setShowBadge()");
		}
	}
	
	/*
	 * Call this API to choose whether the push notification title and description are picked from the push payload
     *    Return:   no return
	 */
	public static void pickTitleAndDescriptionFromPushPayload(Object[] params) {		
		if (params == null || params.length < 1 ) {
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.pickTitleAndDescriptionFromPushPayload()");
		}
		
		// A value that parseBooleanOrNull turns into null changes nothing and raises no error.
		Object value = CommonUtil.parseBooleanOrNull(params[0]);
		if (value != null) {
			Boolean pickFromPayload = (Boolean)value;
			// The static field and the stored preference are written together, so both hold the
			// same value after this call.
			respectDefaultPushTitleAndDescription = pickFromPayload;			
			AppPreferences.instance.putBoolean("respect_default_push_title_and_description_keys" , respectDefaultPushTitleAndDescription);
		}
	}
}
