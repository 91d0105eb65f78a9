/*
 * Loads a page object model as JSON, either from a URL or from the AutomationScripts folder under
 * the external files directory, and answers lookups against it. The two loaders only return the
 * parsed object. getPageObjects reads the static pomCache instead, so a loaded model has to be
 * stored there first. Each request entry names an app and an id, plus an optional type. The result
 * list gets one entry per request, holding either the matching JSON converted to a script value or
 * null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;

import org.json.JSONObject;

public final class PomLoader {
    /**
     * A model keyed first by app name, then by type, then by id; it stays null until something
     * assigns it.
     */
    public static JSONObject pomCache = null;
    
    /*
     * Parameters: scriptURL -- base URL of the automation scripts
     * Description: This method tries to read the page object model for the current device type from the given URL.
     */
    public static JSONObject loadPomFromUrl(String scriptURL) {
        KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "Entry of getPOMFromHttp API");
        JSONObject jsonObject = null;
        if (scriptURL != null) {
            // No separator is inserted, so a base of "base/" with device type "tablet" reads
            // "base/tablet/PageObjectModel.json".
            String urlPOM = scriptURL + AutomationUtil.getDeviceType() + "/PageObjectModel.json";
            String response = null;
            try {
            	
                response = AutomationUtil.readHttpContent(urlPOM);
                if (response != null) {
                    jsonObject = new JSONObject(response);
                }
            }catch(Exception e){
                // Read and parse failures are logged and give null, the same result as a null
                // response.
                KonyApplication.getKonyLoggerInstance().log(2,"AutomationThread","Unable to read pom");
                KonyApplication.getKonyLoggerInstance().log(2,"AutomationThread",e.getMessage());
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", "scriptURL is null");
        }
        
        KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "Exit of getPOMFromHttp API");
        return jsonObject;
    }

    /*
     * Description: This method tries to read the automation POM from the AutomationScripts folder.
     */
    public static JSONObject loadPomFromFile() {
        KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "Entry of getPOMFromFile API");
        JSONObject jsonObject = null;
        try {
            // Unlike the URL loader, this path has no device-type folder.
            String pomPath = com.solvavo.api.io.FileSystem.getExternalFilesDirPath() + "/AutomationScripts/PageObjectModel.json";
            String jsonPomString = AutomationUtil.readFileContent(pomPath);
            if (jsonPomString != null) {
                jsonObject = new JSONObject(jsonPomString);
            }
        } catch (Exception e) {
        	KonyApplication.getKonyLoggerInstance().log(2,"AutomationThread","Unable to read pom file");
        	KonyApplication.getKonyLoggerInstance().log(2,"AutomationThread",e.getMessage()); 
        }
        KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "Exit of getPOMFromFile API");
        return jsonObject;
    }

    /*
     * Method Name: getPageObjects Parameters: Object -- This parameter is used for getting the elements in LuaTable through UnifiedPOM Description: This method tries
     * to get the elements in the POM.
     */
    public static Object[] getPageObjects(LuaTable objects) {
        KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "Entry of getPageObjects API");
        LuaTable pageObjectProperties = null;
        LuaTable widgetObjects = new LuaTable();
        Object[] arrResult = null;
        // A null request is rejected with LuaError 203 before pomCache is touched.
        if (objects == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "objects for getPageObjects is null");
            throw new LuaError(203, "Jasmine Exception",
                    "Invalid params are passed for getPageObjects API");
        } else {
            try {
                // Only the list part of the table is walked. Each entry is cast to a table, and a
                // failed cast is caught below and reported as LuaError 203.
                Iterator<?> iterator = objects.list.iterator();
                while (iterator.hasNext()) {
                    pageObjectProperties = (LuaTable) iterator.next();
                    String appName;
                    // appName and id must both be strings; a missing or non-string value raises
                    // LuaError 203.
                    if (pageObjectProperties.map.get("appName") instanceof String) {
                        appName = (String) pageObjectProperties.map.get("appName");
                    } else {
                        KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread",
                                "Invalid params are sent getPageObjects API. key 'appName' is missing");
                        throw new LuaError(203, "Jasmine Exception",
                                "key 'appName' is missing for getPageObjects API");
                    }
                    String id;
                    if (pageObjectProperties.map.get("id") instanceof String) {
                        id = (String) pageObjectProperties.map.get("id");
                    } else {
                        KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread",
                                "Invalid params are sent getPageObjects API. key 'id' is missing");
                        throw new LuaError(203, "Jasmine Exception",
                                "key 'id' is missing for getPageObjects API");
                    }
                    // If pomCache is null, the resulting exception is caught below and reported as
                    // LuaError 203. An unknown app name adds null instead of raising an error.
                    if (pomCache.has(appName)) {
                        String type;
                        if (pageObjectProperties.map.get("type") != null) {
                            type = (String) pageObjectProperties.map.get("type");
                        } else {
                            // Entries without a type look under "Forms". For example, appName "A"
                            // with id "Login" reads pomCache.A.Forms.Login.
                            type = "Forms";
                        }
                        JSONObject unifiedPomObject = pomCache.getJSONObject(appName);
                        if (unifiedPomObject.has(type)) {
                            JSONObject typeObject = unifiedPomObject.getJSONObject(type);
                            if (typeObject.has(id)) {
                                JSONObject idObject = typeObject.getJSONObject(id);
                                widgetObjects.add(com.solvavo.hybrid.HybridUtil.toScriptValue(idObject));
                            } else {
                                // Each failed lookup, whether by app, type or id, adds null in
                                // place of a match.
                                widgetObjects.add(null);
                            }
                        } else {
                            widgetObjects.add(null);
                        }
                    } else {
                        widgetObjects.add(null);
                    }
                }
                // The filled list is wrapped as the single return value.
                arrResult = new Object[] {widgetObjects};
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread",
                        "exception occured while proccessing getPageObjects " + e.getMessage());
                throw new LuaError(203, "Jasmine Exception", e.getMessage());
            }
        }
        KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "Exit of getPageObjects API");
        return arrResult;
    }
}
