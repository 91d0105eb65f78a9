package com.solvavo.api.util;

import android.content.Context;
import android.util.Log;

import com.solvavo.android.AppDirectories;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.ThemeReference;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeManager {

    /**
     * Skins of all loaded themes, stored per theme name as a map of skin identifiers to skins.
     */
    private static HashMap<String, HashMap<String, Skin>> themeProperties =
            new HashMap<String, HashMap<String, Skin>>(2, 1.0F);

    /**
     * Storage for the metadata of all themes, keyed by theme name.
     */
    private static HashMap<String, Object> themeMetadata;

    /**
     * Name of the last successfully initialized theme
     */
    private static String currentTheme;

    /**
     * Index of the bundled themes, the names of the ".theme" files found at startup.
     */
    private static Vector<String> bundledThemes = listBundledThemes();

    /**
     * Index of the loaded themes. Loaded themes can be added and removed via
     * {@link #loadThemeFromUrl(String, String)}, {@link #loadThemeFromJson(String, String)} and
     * {@link #removeTheme(String)} respectively.
     */
    private static Set<String> loadedThemes;
    private static HashMap<String, HashMap<String, Object>> fontStyleConstants = null;
    private static HashMap<String, HashMap<String, Object>> fontFamilyConstants = null;
    private static HashMap<String, HashMap<String, Object>> fontWeightConstants = null;
    private static HashMap<String, HashMap<String, Object>> fontSizeConstants = null;
    private static HashMap<String, HashMap<String, Object>> colorConstants = null;
    private static HashMap<String, HashMap<String, JSONObject>> backgroundConstants = null;
    private static HashMap<String, HashMap<String, JSONObject>> fontConstants = null;
    private static HashMap<String, HashMap<String, JSONObject>> borderConstants = null;
    private static HashMap<String, HashMap<String, JSONObject>> textShadowConstants = null;
    private static HashMap<String, HashMap<String, JSONObject>> shadowConstants = null;
    
    // tells setSkinProperties whether the UI has to be refreshed after applying skin properties
    public static boolean refreshRequired = false;

    /**
     * Set the current theme by supplying the theme name. A theme that has not been parsed yet is loaded from its
     * ".theme" file first.
     * 
     * @param theme, String containing a valid theme name
     * @return true, if a theme with specified name was loaded and set as current theme; false otherwise.
     */
    public static boolean setCurrentTheme(final String theme) {
        // Before switching the theme check whether we have already loaded the new theme
        // to avoid multiple times parsing of the same theme
        boolean status = false;

        // A theme already parsed, whether from its file or loaded by URL or JSON, is switched to
        // without reading anything again.
        if (themeProperties.get(theme) != null) {
            status = true;
            currentTheme = theme;
        } else {
            String prevTheme = currentTheme;
            // The new name is made current before parsing and the previous one is restored if
            // parsing fails, so a failed switch leaves the earlier theme active.
            currentTheme = theme;
            // parseThemeJson returns true even when the file holds no skin objects, so such a
            // theme becomes current without an entry in themeProperties; skin lookups then fall
            // back to the "default" theme.
            status = parseThemeJson(theme, readThemeFile(theme + ".theme"));
            if (!status) {
                status = false;
                currentTheme = prevTheme;
            }// Didn't find theme with a given name
        }
        return status;
    }

    /**
     * Load specified theme from a JSON file specified by filename
     * 
     * @param filename, name of the theme file.
     * @return JSON string contained within specified file, null if theme JSON can't be located.
     */
    private static String readThemeFile(String filename) {
        BufferedReader reader = null;
        StringBuilder builder = null;
        InputStream in = null;
        try {
            Context ctx = KonyMain.getAppContext();
            if (ctx == null) {
                return null;
            }
            // Tablet
            if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                filename = "tab/" + filename;
            }
            // App type 0 reads the file from the APK assets; other types use the preview
            // resources, and a missing resource becomes an IOException and a null result.
            if (KonyMain.getAppType() == 0) {
                in = ctx.getResources().getAssets().open(filename);
            } else {
                // other app types read the theme from the preview resources
                KonyMain act = KonyMain.getActContext();
                if (act != null) {
                    in = act.openResourceStream(filename);
                }
                if (in == null) {
                    throw new IOException();
                }
            }
            reader = new BufferedReader(new InputStreamReader(in));
            builder = new StringBuilder();
            String line = null;
            // Lines are joined with their line breaks dropped, which JSON tolerates between
            // tokens.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            // A missing or unreadable file is logged and reported as null, which parseThemeJson
            // treats as failure.
            KonyApplication.getKonyLoggerInstance().log(2, "Themes",
                    "Exception while reading JSON String from file " + e);
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                KonyApplication.getKonyLoggerInstance().log(2, "Themes", Log.getStackTraceString(e));
            }
        }
        if (builder != null) {
            return builder.toString();
        }
        return null;
    }

    private static boolean parseThemeJson(String theme, String json) {
        if (json == null) {
            return false;
        }
        HashMap<String, Skin> properties = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            // theme_styles is removed before the key loop so that the constants block is not also
            // parsed as a skin. It is parsed first, so its constants are stored even if a later
            // skin fails.
            Object obj = jsonObj.remove("theme_styles");
            if (obj instanceof JSONObject) {
                parseThemeConstants(theme, (JSONObject) obj);
            }
            // Parse theme into a set of properties' objects
            Iterator<?> propertyIDs = jsonObj.keys();
            Object property;
            while (propertyIDs.hasNext()) {
                String jsonKey = (String) propertyIDs.next();
                property = jsonObj.get(jsonKey);

                // Metadata is stored per theme; a later load of the same name replaces it.
                if (jsonKey.equals("metadata")) {
                    if (themeMetadata == null) {
                        themeMetadata = new HashMap<String, Object>(2, 1.0f);
                    }
                    if (property instanceof JSONObject) {
                        LuaTable table = jsonObjectToLuaTable((JSONObject) property);
                        themeMetadata.put(theme, table);
                    }
                    else if (property instanceof JSONArray) {
                    	LuaTable table = jsonArrayToLuaTable((JSONArray) property);
                    	themeMetadata.put(theme, table);
                    }
                    else {
                        themeMetadata.put(theme, property);
                    }
                } else {
                    if (property instanceof JSONObject) {
                        if (properties == null) {
                            // The map is sized to the keys left after the removal, with load
                            // factor 1.0, so it holds one entry per skin without growing.
                            properties = new HashMap<String, Skin>(jsonObj.length(), 1.0f);
                        }

                        Skin konySkin = new Skin();

                        JSONObject jsonProperty = (JSONObject) property;
                        Iterator<?> skinPropertyIDs = jsonProperty.keys();
                        while (skinPropertyIDs.hasNext()) {
                            String skinPropertyID = (String) skinPropertyIDs.next();
                            Object skinProperty = jsonProperty.get(skinPropertyID);
                            // numbers are passed on as Double
                            if (skinProperty instanceof Number) {
                                // Every JSON number reaches the skin as a Double, so an integer 12
                                // arrives as 12.0.
                                ThemeReference.setSkinProperty(skinPropertyID,
                                        new Double(((Number) skinProperty).doubleValue()), konySkin);
                            } else {
                                ThemeReference.setSkinProperty(skinPropertyID, skinProperty, konySkin);
                            }
                        }
                        properties.put(jsonKey, konySkin);
                    }
                }
            }
            // If no skin objects were found, the theme's previous skins, if any, stay in place
            // under this name.
            if (properties != null) {
                themeProperties.put(theme, properties);
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "Themes", "Unable to load theme from JSON String");
            KonyApplication.getKonyLoggerInstance().log(0, "Themes", e + "");
            return false;
        }
        return true;
    }

    /**
     * Parse JSON object to LuaTable
     * 
     * @param jsonObject
     * @return LuaTable
     * @throws JSONException
     */
    private static LuaTable jsonObjectToLuaTable(JSONObject jsonObject) throws JSONException {
        Iterator<?> metadataKeys = jsonObject.keys();
        LuaTable table = new LuaTable(0, jsonObject.length());
        while (metadataKeys.hasNext()) {
            String jsonKey = (String) metadataKeys.next();
            Object innerProperty = jsonObject.get(jsonKey);
            if (innerProperty instanceof JSONObject) {
                table.setTable(jsonKey, jsonObjectToLuaTable((JSONObject) innerProperty));
            } else if (innerProperty instanceof JSONArray) {
            	table.setTable(jsonKey, jsonArrayToLuaTable((JSONArray) innerProperty));
            } else {
                table.setTable(jsonKey, innerProperty);
            }
        }
        return table;
    }

    /**
     * Parse JSON array to LuaTable
     * 
     * @param jsonArray
     * @return LuaTable
     * @throws JSONException
     */
    private static LuaTable jsonArrayToLuaTable(JSONArray jsonArray) throws JSONException {
        final int len = jsonArray.length();
        final LuaTable table = new LuaTable(len, 0);
        for (int i = 0; i < len; i++) {
            final Object o = jsonArray.get(i);
            if (o instanceof JSONObject) {
                table.add(jsonObjectToLuaTable((JSONObject) o));
            }
            else if (o instanceof JSONArray) {
                table.add(jsonArrayToLuaTable((JSONArray) o));
            }
            else {
                table.add(o);
            }
        }
        return table;
    }

    /**
     * Get the Skin from the map of Skin's using skinPropertyID as a map key.
     * 
     * @param propertyID, String containing skin property identifier.
     * @return Skin property object; null is no skin property with specified identifier is found in the map.
     */
    public static Skin getThemeProperties(String propertyID) {
        Skin property = null;

        // first point of reference is main theme
        if (themeProperties.get(currentTheme) != null) {
            property = themeProperties.get(currentTheme).get(propertyID);
        }

        // second point of reference is default theme
        if ((property == null) && (themeProperties.get("default") != null)) {
            property = themeProperties.get("default").get(propertyID);
        }

        return property;
    }

    // Get the theme specific property
    public static Skin resolveThemeProperties(Object value) {
        Skin theme = null;
        // A String is treated as a skin identifier; a ThemeReference supplies its own skin;
        // anything else gives null.
        if (value instanceof String) {
            theme = getThemeProperties((String) value);

        } else if (value instanceof ThemeReference) {
            theme = ((ThemeReference) value).getSkin();
        }
        return theme;
    }

    /**
     * @return the currentTheme
     */
    public static String getCurrentTheme() {
        return ThemeManager.currentTheme;
    }

    /**
     * Helper method returns a vector of the names of the bundled ".theme" files
     * 
     * @return Vector of bundled theme names, null if none is found
     */
    private static Vector<String> listBundledThemes() {
        String[] themes = null;
        Vector<String> bThemes;
        try {

            bThemes = new Vector<String>(5);
            Context ctx = KonyMain.getAppContext();
            if (ctx != null) {
                // App type 3 lists the theme directory on the device; the others list the root of
                // the assets.
                if (KonyMain.getAppType() == 3) { // theme files are listed from a directory on the device
                    themes =
                            (new File(AppDirectories.getInstance().getThemeDirectory())).list();
                } else {
                    themes = ctx.getAssets().list("");// Get all files in the root directory
                }
                if (themes != null && themes.length > 0) {
                    for (String theme : themes) {
                        if (theme.endsWith(".theme")) {
                            // The name is cut at the first ".theme", so "dark.theme" is indexed as
                            // "dark".
                            bThemes.add(theme.substring(0, theme.indexOf(".theme")));
                        }
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }
        // An empty result is stored as null rather than as an empty vector.
        if (bThemes.size() == 0) {
            return null;
        }
        return bThemes;
    }

    /**
     * Helper method returns the java.util.Vector containing a list of all loaded and bundled themes. The list may
     * contain duplicates if a loaded theme share the name with a bundled themes.
     * 
     * @return Vector containing a list of all loaded and bundled themes.
     */
    public static Vector<String> getAllThemeNames() {
        Vector<String> themes;
        int bSize = 0;
        if (bundledThemes != null) {
            bSize = bundledThemes.size();
        }
        int lSize = 0;
        if (loadedThemes != null) {
            lSize = loadedThemes.size();
        }
        // Sized to hold both lists; a name that is both bundled and loaded appears twice.
        themes = new Vector<String>(bSize + lSize);
        if (bundledThemes != null) {
            themes.addAll(bundledThemes);
        }
        if (loadedThemes != null) {
            themes.addAll(loadedThemes);
        }
        return themes;
    }

    /**
     * Load theme from a specified URL. Theme should be specified using JSON format. Once a theme is loaded, it can be
     * used via setCurrentTheme() method.
     * 
     * @param url, String containing URL of the resource, which loaded theme should be loaded from.
     * @param name, String containing name of the theme being loaded.
     * @return true, if theme is loaded successfully, false otherwise.
     * @throws MalformedURLException
     * @throws IOException
     */
    public static boolean loadThemeFromUrl(String url, String name) throws MalformedURLException, IOException {
        URL aURL = new URL(url.toString());
        URLConnection yc = aURL.openConnection();
        BufferedReader in = null;
        StringBuilder builder = null;
        try {
            in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
            String inputLine = null;
            builder = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                builder.append(inputLine);
            }
            in.close();
        } catch (IOException e) {
            if (in != null) {
                in.close();
            }
            throw e;
        }
        // builder is never null here because read errors are rethrown above.
        if (parseThemeJson(name, builder.toString())) {
            if (loadedThemes == null) {
                // The set is created on first successful load and synchronized, as loads may come
                // from several threads.
                loadedThemes = Collections.synchronizedSet(new HashSet<String>());
            }
            loadedThemes.add(name);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Load theme from a JSON string. This method will parse the given string to JSON format and the associate it with
     * the given theme name. Once a theme is loaded, it can be used via setCurrentTheme() method.
     * 
     * @param jsonString, String containing theme in the JSON format
     * @param theme, String containing name of the theme being loaded.
     * @return true, if theme is loaded successfully, false otherwise.
     */
    public static boolean loadThemeFromJson(String jsonString, String theme) {
        // A null name or string is rejected without parsing.
        if ((theme != null) && (jsonString != null)) {
            if (parseThemeJson(theme, jsonString)) {
                if (loadedThemes == null) {
                    loadedThemes = Collections.synchronizedSet(new HashSet<String>());
                }
                loadedThemes.add(theme);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * set the theme properties to GUI objects using the given table
     * 
     * @param params, Object array whose first element is a LuaTable of skin ids to skin properties
     */
    public static void setSkinProperties(Object[] params) {
        KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                "setSkinsProperties api is called");
        Skin konySkin = null;
        if (params != null && params[0] instanceof LuaTable) {
            // The flag is cleared before the loop, so only changes made during this call can
            // trigger the refresh below.
            refreshRequired = false;
            LuaTable table = (LuaTable) params[0];
            Object[] properties = table.getKeys();
            for(Object property: properties) {
                if (property instanceof String) {
                    Object object = table.getTable(property);
                    if (object instanceof LuaTable) {
                        // Extract the properties
                        if ((konySkin = getThemeProperties((String) property)) != null) {
                            applySkinProperties(konySkin, (LuaTable) object);
                        }
                    }
                }
            }
            if(refreshRequired){
                // The refresh is posted to the UI thread because form views may only be touched
                // there.
                KonyMain.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        LuaForm fRenderer = LuaForm.getCurrentForm();
                        if (fRenderer != null) {
                            fRenderer.refresh();
                        }
                    }
                });
            }
            // Cleared again so that a later call starts with no pending refresh.
            refreshRequired = false;
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "params is null");
        }
    }

    /**
     * Set skin properties for the current theme
     * 
     * @param konySkin, Skin containing the properties of the widget
     * @param propertiesTable, table containing the skin properties
     * @return the refreshRequired flag, false if an argument is null
     */
    public static boolean applySkinProperties(Skin konySkin, LuaTable propertiesTable) {

        KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                "setSkinPropertiesOfCurrentTheme() is called");
        // Both arguments are needed; a null one is only logged and returns false without changing
        // anything.
        if (konySkin == null || propertiesTable == null) {

            if (konySkin == null) {
                KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                        "konySkin is null ");
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                        "skinPropertiesLuaTable is null ");
            }
            return false;
        }
        Hashtable<?, ?> skinPropertiesMap = propertiesTable.map;
        Object skinPropertyName = null;
        Object skinPropValue = null;
        // backgound
        skinPropertyName = "background";
        // Each group accepts either a table of properties or a String naming a theme constant of
        // that category.
        skinPropValue = skinPropertiesMap.get(skinPropertyName);
        if (skinPropValue instanceof LuaTable) {
            SkinPropertyHelper.applyBackground((LuaTable) skinPropValue, konySkin);
        } else if (skinPropValue instanceof String) {
            // A String value is resolved as a constant; a leading "$" is dropped, so "$primary"
            // looks up "primary".
            LuaTable backGProperties = getLuaTableConstant(skinPropValue.toString(), "background");
            if (backGProperties instanceof LuaTable) {
                SkinPropertyHelper.applyBackground(backGProperties, konySkin);
            }
        }
        // border
        skinPropertyName = "border";
        skinPropValue = skinPropertiesMap.get(skinPropertyName);
        if (skinPropValue instanceof LuaTable) {
            SkinPropertyHelper.applyBorder((LuaTable) skinPropValue, konySkin);
        } else if (skinPropValue instanceof String) {
            LuaTable borderProperties = getLuaTableConstant(skinPropValue.toString(), "border");
            if (borderProperties instanceof LuaTable) {
                SkinPropertyHelper.applyBorder(borderProperties, konySkin);
            }
        }
        // fonts
        skinPropertyName = "fonts";
        skinPropValue = skinPropertiesMap.get(skinPropertyName);
        if (skinPropValue instanceof LuaTable) {
            SkinPropertyHelper.applyFonts((LuaTable) skinPropValue, konySkin);
        } else if (skinPropValue instanceof String) {
            // The skin key is "fonts", but constants are looked up in the "font" category.
            LuaTable fontProperties = getLuaTableConstant(skinPropValue.toString(), "font");
            if (fontProperties instanceof LuaTable) {
                SkinPropertyHelper.applyFonts(fontProperties, konySkin);
            }
        }
        // text shadow
        skinPropertyName = "textShadow";
        skinPropValue = skinPropertiesMap.get(skinPropertyName);
        if (skinPropValue instanceof LuaTable) {
            SkinPropertyHelper.applyTextShadow((LuaTable) skinPropValue, konySkin);
        } else if (skinPropValue instanceof String) {
            LuaTable textShadowProperties =
                    getLuaTableConstant(skinPropValue.toString(), "textShadow");
            if (textShadowProperties instanceof LuaTable) {
                SkinPropertyHelper.applyTextShadow(textShadowProperties, konySkin);
            }
        }
        // shadow
        skinPropertyName = "shadow";
        skinPropValue = skinPropertiesMap.get(skinPropertyName);
        if (skinPropValue instanceof LuaTable) {
            SkinPropertyHelper.applyShadow((LuaTable) skinPropValue, konySkin);
        } else if (skinPropValue instanceof String) {
            LuaTable shadowProperties = getLuaTableConstant(skinPropValue.toString(), "shadow");
            if (shadowProperties instanceof LuaTable) {
                SkinPropertyHelper.applyShadow(shadowProperties, konySkin);
            }
        }
        // Returns the shared flag as it stands after all groups are applied.
        return refreshRequired;
    }

    /**
     * Remove a loaded theme. Bundled themes cannot be removed.
     * 
     * @param name, String containing name of the theme being removed.
     * @return true, if theme name was removed from the list of loaded themes; false otherwise
     */
    public static boolean removeTheme(String name) {
        // Only loaded themes can be removed; a name that is only bundled is refused.
        if ((name == null) || (loadedThemes == null) || !loadedThemes.contains(name)) {
            return false;
        } else {
            loadedThemes.remove(name);// remove the theme name
            // must be a loaded theme, so we can remove the metadata as well
            if (themeMetadata != null) {
                themeMetadata.remove(name);
            }
            // Removing the current theme leaves currentTheme pointing at a name with no skins, so
            // lookups fall back to "default".
            themeProperties.remove(name);// remove theme properties
            return true;// Success
        }
    }

    public static LuaTable getThemeMetadata() {
        LuaTable metadataTable = null;

        if (themeMetadata != null) {
            // Metadata of the current theme. A value that is not a table, including a missing one,
            // is wrapped in a one-element table.
            Object metadata = themeMetadata.get(ThemeManager.currentTheme);
            if (metadata instanceof LuaTable) {
                metadataTable = (LuaTable) metadata;
            } else {
                metadataTable = new LuaTable(1, 0);
                metadataTable.add(metadata);
            }
        }

        return metadataTable;
    }

    /**
     * Helper method returns true if specified theme name is in the list of bundled or loaded themes
     * 
     * @param theme, String containing a valid theme name
     * @return true if specified theme name is in the list of bundled or loaded themes
     */
    public static boolean hasTheme(String theme) {
        if (bundledThemes != null && bundledThemes.contains(theme)) {
            return true;
        }
        if (loadedThemes != null && loadedThemes.contains(theme)) {
            return true;
        }
        return false;
    }

    /**
     * Clears the parsed themes and the loaded theme names, and lists the bundled themes again.
     */
    public static void reset() {
        // Constant maps and metadata are left as they are; only skins, loaded names and the
        // current theme are cleared.
        themeProperties.clear();
        loadedThemes = null;
        currentTheme = null;
        // The bundled index is rebuilt because the asset or theme directory contents may have
        // changed.
        bundledThemes = listBundledThemes();
    }

    /**
     * Sets the theme named "default" as the current theme.
     */
    public static void initDefaultTheme() {
        if (!setCurrentTheme("default")) {
            KonyApplication.getKonyLoggerInstance().log(2, "Themes",
                    "Unable to initialize default theme");
        }
    }

    public static boolean isBundledTheme(final String themeName) {
        // For app type 1 every name counts as bundled.
        if (KonyMain.getAppType() == 1) {
            return true;
        }
        return bundledThemes != null && bundledThemes.contains(themeName);
    }

    /**
     * parse the Json Object containing the color constants and put them in the HashMap, converting string
     * values to JSONObject type and keeping arrays of colors as JSONArray.
     * 
     * @param colorConstants, JSONObject containing the color constants
     * @return HashMap, containing key and JSONObject or JSONArray
     */
    private static HashMap<String, Object> parseColorConstants(JSONObject colorConstants) {
        HashMap<String, Object> colorHashMap = new HashMap<String, Object>();

        Iterator<?> propertyIDs = colorConstants.keys();
        while (propertyIDs.hasNext()) {
            Object key = propertyIDs.next();
            if (!(key instanceof String)) {
                continue;
            }
            try {
                Object value = colorConstants.get((String) key);
                if (value instanceof JSONObject) {
                    JSONObject colorObject = (JSONObject) value;
                    colorHashMap.put((String) key, colorObject);
                } else if (value instanceof String) {
                    // A plain string constant is wrapped as {"type":"single","color":value}, so
                    // later code only deals with objects.
                    JSONObject colorObject = new JSONObject();
                    try {
                        colorObject.put("type", "single");
                        colorObject.put("color", value.toString());
                        colorHashMap.put((String) key, colorObject);
                    } catch (JSONException e) {
                        KonyApplication.getKonyLoggerInstance().log(2, "Themes",
                                "converting string color constant to object failed "
                                        + e.toString());
                    }

                } else if (value instanceof JSONArray) {
                    colorHashMap.put((String) key, value);
                }
            } catch (JSONException e) {
                KonyApplication.getKonyLoggerInstance().log(2, "Themes",
                        "parseColorConstants()" + e.toString());
            }

        }
        return colorHashMap;
    }

    /**
     * Only object values are kept; strings and numbers in these categories are dropped.
     */
    private static HashMap<String, JSONObject> parseConstantObjects(JSONObject colorConstants) {
        HashMap<String, JSONObject> colorHashMap = new HashMap<String, JSONObject>();

        Iterator<?> propertyIDs = colorConstants.keys();
        while (propertyIDs.hasNext()) {
            Object key = propertyIDs.next();
            if (!(key instanceof String)) {
                continue;
            }
            try {
                Object value = colorConstants.get((String) key);
                if (value instanceof JSONObject) {
                    JSONObject colorObject = (JSONObject) value;
                    colorHashMap.put((String) key, colorObject);
                }
            } catch (JSONException e) {
                KonyApplication.getKonyLoggerInstance().log(2, "Themes",
                        "parseColorConstants()" + e.toString());
            }

        }
        return colorHashMap;
    }

    /**
     * get the value corresponding to the key in the hashmap corresponding to the current theme in 'constants' object
     * from the JSON file.
     * 
     * @param key, String, key to which the value has to be retrieved
     * @param property, String, which type of value has to be retrieved
     * @return LuaTable, value corresponding to the given key
     */
    private static LuaTable getLuaTableConstant(String key, String property) {
        KonyApplication.getKonyLoggerInstance()
                .log(0, "Themes", "getValueFromThemeConstants() is called " + property);
        LuaTable value = null;
        if (key == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "constant key is null ");
            return value;
        }
        // Only this lookup strips the "$" prefix; getJsonConstant uses the key as given.
        if (key.startsWith("$")) {
            key = key.substring(1);
        }

        Object obj = ThemeManager.findConstant(key,property);
 
        if (obj instanceof JSONObject) {
            try {
                // JSON objects are converted to a LuaTable for the skin helpers.
                value = jsonObjectToLuaTable((JSONObject)obj);                
            } catch (JSONException e) {
                KonyApplication.getKonyLoggerInstance().log(2, "Themes", Log.getStackTraceString(e));
            }
        }
        else if (obj instanceof LuaTable) {
            value = (LuaTable) obj;
        }
 
        return value;
    }
    
    /**
     * get the value corresponding to the key in the hashmap corresponding to the current theme in 'constants' object
     * from the JSON file.
     * 
     * @param key, String, key to which the value has to be retrieved
     * @param property, String, which type of value has to be retrieved
     * @return JSONObject, value corresponding to the given key
     */
    public static JSONObject getJsonConstant(String key, String property) {
        KonyApplication.getKonyLoggerInstance()
                .log(0, "Themes", "getValueJsonFromConstants() is called " + property);
        JSONObject value = null;
        
        if (key == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "constant key is null ");
            return value;
        }

        Object obj = ThemeManager.findConstant(key,property);
        if(obj instanceof JSONObject){
            value = (JSONObject) obj;
        }
        
        return value;
    }

    /**
     * Constants are looked up in the current theme only. An unknown category searches only the
     * color constants.
     */
    private static Object findConstant(String key, String category) {
        HashMap<String,JSONObject> hm = null;
        switch(category){
            case "background":
                if (backgroundConstants != null) {
                    hm = backgroundConstants.get(currentTheme);
                }
                break;
            case "border":
                if (borderConstants != null) {
                    hm = borderConstants.get(currentTheme);
                }
                break;
            case "font":
                if (fontConstants != null) {
                    hm = fontConstants.get(currentTheme);
                }
                break;
            case "textShadow":
                if (textShadowConstants != null) {
                    hm = textShadowConstants.get(currentTheme);
                }
                break;
            case "shadow":
                if (shadowConstants != null) {
                    hm = shadowConstants.get(currentTheme);
                }
                break;
        }
        
        Object value = null;
        if (hm != null) {
            value = hm.get(key);
        }
        
        // fall back to the color constants of the current theme
        if (value == null && colorConstants != null) {
            HashMap<String, Object> colors = colorConstants.get(currentTheme);
            if (colors != null) {
                value = colors.get(key);
            }
        }
        
        return value;
    }
    
    public static String getColorConstant(String colorConstant) {
        KonyApplication.getKonyLoggerInstance().log(0, "Themes", "getColorValueFromConstants() is called ");
        String colorValue = null;
        if (colorConstant == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "colorConstant is null ");
            return colorValue;
        }
        if (colorConstants == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "themesColorConstants is null ");
            return colorValue;
        }

        HashMap<String, Object> hm = colorConstants.get(currentTheme);
        if (hm != null) {
            Object value = hm.get(colorConstant);
            if (value instanceof String) {
                colorValue = (String) value;
            } else if (value instanceof JSONObject) {
                try {
                    // For object constants the color is read from the "color" field; a missing
                    // field is logged and gives null.
                    colorValue = ((JSONObject) value).get("color").toString();
                } catch (JSONException e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "Themes",
                            Log.getStackTraceString(e));
                }
            }
        }
        return colorValue;
    }

    public static Object getColorConstantValue(String colorConstant) {
        KonyApplication.getKonyLoggerInstance().log(0, "Themes", "getColorValueFromConstants() is called ");
        if (colorConstant == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "colorConstant is null ");
            return null;
        }
        if (colorConstants == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "themesColorConstants is null ");
            return null;
        }

        HashMap<String, Object> hm = colorConstants.get(currentTheme);
        if (hm != null) {
            Object value = hm.get(colorConstant);
            if (value instanceof String) { // returns String[]
                String[] colors = new String[1];
                colors[0] = (String) value;
                return colors;
            } else if (value instanceof JSONObject) { // return JSONObject
                return (JSONObject) value;
            } else if(value instanceof JSONArray){ // returns String[]
                JSONArray colorValue = (JSONArray)value;
                int size = colorValue.length();
                // Each array element is turned into its string form; an element that fails stays
                // null.
                String[] colors = new String[size];
                for(int i=0; i<size; i++){
                    try {
                        colors[i] = colorValue.get(i).toString();
                    } catch (JSONException e) {
                        KonyApplication.getKonyLoggerInstance().log(2, "Themes",
                                Log.getStackTraceString(e));
                    }
                }
                return colors;
            }
        }
        return null;
    }

    public static String getFontStyleConstant(String fontStyleConstant) {
        KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                "getFontStyleValueFromConstants() is called ");
        String colorValue = null;
        if (fontStyleConstant == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "fontStyleConstant  is null ");
            return colorValue;
        }
        if (fontStyleConstants == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "themesFontsStyleConstants is null ");
            return colorValue;
        }

        HashMap<String, Object> hm = fontStyleConstants.get(currentTheme);
        if (hm != null) {
            Object value = hm.get(fontStyleConstant);
            if (value instanceof String) {
                colorValue = (String) value;
            }
        }
        return colorValue;
    }

    public static String getFontFamilyConstant(String fontFamilyConstant) {
        KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                "getFontFamilyValueFromConstants() is called ");
        String colorValue = null;
        if (fontFamilyConstant == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "fontFamilyConstant  is null ");
            return colorValue;
        }
        if (fontFamilyConstants == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "themesFontFamilyConstants is null ");
            return colorValue;
        }

        HashMap<String, Object> hm = fontFamilyConstants.get(currentTheme);
        if (hm != null) {
            Object value = hm.get(fontFamilyConstant);
            if (value instanceof String) {
                colorValue = (String) value;
            }
        }
        return colorValue;
    }

    public static String getFontWeightConstant(String fontWeightConstant) {
        KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                "getFontFamilyValueFromConstants() is called ");
        String colorValue = null;
        if (fontWeightConstant == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "fontFamilyConstant  is null ");
            return colorValue;
        }
        if (fontWeightConstants == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "themesFontWeightConstants is null ");
            return colorValue;
        }

        HashMap<String, Object> hm = fontWeightConstants.get(currentTheme);
        if (hm != null) {
            Object value = hm.get(fontWeightConstant);
            if (value instanceof String) {
                colorValue = (String) value;
            }
        }
        return colorValue;
    }

    public static Double getFontSizeConstant(String fontSizeConstant) {
        KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                "getFontFamilyValueFromConstants() is called ");
        Double colorValue = null;
        if (fontSizeConstant == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "fontFamilyConstant  is null ");
            return colorValue;
        }
        if (fontSizeConstants == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                    "themesFontSizeConstants is null ");
            return colorValue;
        }

        HashMap<String, Object> hm = fontSizeConstants.get(currentTheme);
        if (hm != null) {
            Object value = hm.get(fontSizeConstant);
            if (value instanceof Number) {
                // Any Number is returned as a Double, so 14 becomes 14.0.
                colorValue = new Double(((Number) value).doubleValue());
            }
        }
        return colorValue;
    }

    /**
     * Each section present replaces the whole map for this theme. Sections missing from the JSON
     * keep any maps stored earlier under the same name.
     */
    private static void parseThemeConstants(String theme, JSONObject jsonObj) {
        KonyApplication.getKonyLoggerInstance().log(0, "Themes",
                "parseThemeConstants is called ");
        try {
            if (jsonObj == null) {
                return;
            }
            Iterator<?> propertyIDs = jsonObj.keys();
            while (propertyIDs.hasNext()) {
                Object property = propertyIDs.next();
                if (!(property instanceof String)) {
                    continue;
                }
                if (((String) property).equals("color")) {
                    property = jsonObj.get("color");
                    if (property instanceof JSONObject) {
                        // Color constants keep string values by wrapping them, unlike the other
                        // object categories.
                        HashMap<String, Object> colorConstantHashMap =
                                ThemeManager.parseColorConstants((JSONObject) property);
                        if (colorConstants == null) {
                            colorConstants = new HashMap<String, HashMap<String, Object>>();
                        }

                        colorConstants.put(theme, colorConstantHashMap);
                    }
                } else if (((String) property).equals("background")) {
                    property = jsonObj.get("background");
                    if (property instanceof JSONObject) {
                        HashMap<String, JSONObject> backgroundConstantHashMap =
                                ThemeManager.parseConstantObjects((JSONObject) property);
                        if (backgroundConstants == null) {
                            backgroundConstants =
                                    new HashMap<String, HashMap<String, JSONObject>>();
                        }

                        backgroundConstants.put(theme, backgroundConstantHashMap);
                    }
                } else if (((String) property).equals("font")) {
                    property = jsonObj.get("font");
                    if (property instanceof JSONObject) {
                        HashMap<String, JSONObject> fontConstantHashMap =
                                ThemeManager.parseConstantObjects((JSONObject) property);
                        if (fontConstants == null) {
                            fontConstants = new HashMap<String, HashMap<String, JSONObject>>();
                        }

                        fontConstants.put(theme, fontConstantHashMap);
                    }
                } else if (((String) property).equals("border")) {
                    property = jsonObj.get("border");
                    if (property instanceof JSONObject) {
                        HashMap<String, JSONObject> borderConstantHashMap =
                                ThemeManager.parseConstantObjects((JSONObject) property);
                        if (borderConstants == null) {
                            borderConstants = new HashMap<String, HashMap<String, JSONObject>>();
                        }

                        borderConstants.put(theme, borderConstantHashMap);
                    }
                } else if (((String) property).equals("text_shadow")) {
                    property = jsonObj.get("text_shadow");
                    if (property instanceof JSONObject) {
                        HashMap<String, JSONObject> textShadowConstantHashMap =
                                ThemeManager.parseConstantObjects((JSONObject) property);
                        if (textShadowConstants == null) {
                            textShadowConstants =
                                    new HashMap<String, HashMap<String, JSONObject>>();
                        }

                        textShadowConstants.put(theme, textShadowConstantHashMap);
                    }
                }
                else if (((String) property).equals("shadow")) {
                    property = jsonObj.get("shadow");
                    if (property instanceof JSONObject) {
                        HashMap<String, JSONObject> shadowConstantHashMap =
                                ThemeManager.parseConstantObjects((JSONObject) property);
                        if (shadowConstants == null) {
                            shadowConstants =
                                    new HashMap<String, HashMap<String, JSONObject>>();
                        }

                        shadowConstants.put(theme, shadowConstantHashMap);
                    }
                } else if (((String) property).equals("fontStyle")) {
                    // Font style, family, weight and size constants keep their raw JSON values, so
                    // numbers and strings are stored as they are.
                    HashMap<String, Object> fontStyleConstantHashMap = new HashMap<String, Object>();
                    ThemeManager.fillConstantMap(jsonObj.get("fontStyle"),
                            fontStyleConstantHashMap);

                    if (fontStyleConstants == null) {
                        fontStyleConstants = new HashMap<String, HashMap<String, Object>>();
                    }

                    fontStyleConstants.put(theme, fontStyleConstantHashMap);
                } else if (((String) property).equals("fontFamily")) {
                    HashMap<String, Object> fontFamilyConstantHashMap =
                            new HashMap<String, Object>();
                    ThemeManager.fillConstantMap(jsonObj.get("fontFamily"),
                            fontFamilyConstantHashMap);

                    if (fontFamilyConstants == null) {
                        fontFamilyConstants = new HashMap<String, HashMap<String, Object>>();
                    }

                    fontFamilyConstants.put(theme, fontFamilyConstantHashMap);
                } else if (((String) property).equals("fontWeight")) {
                    HashMap<String, Object> fontWeightConstantHashMap =
                            new HashMap<String, Object>();
                    ThemeManager.fillConstantMap(jsonObj.get("fontWeight"),
                            fontWeightConstantHashMap);

                    if (fontWeightConstants == null) {
                        fontWeightConstants = new HashMap<String, HashMap<String, Object>>();
                    }

                    fontWeightConstants.put(theme, fontWeightConstantHashMap);
                } else if (((String) property).equals("fontSize")) {
                    HashMap<String, Object> fontSizeConstantHashMap = new HashMap<String, Object>();
                    ThemeManager.fillConstantMap(jsonObj.get("fontSize"),
                            fontSizeConstantHashMap);

                    if (fontSizeConstants == null) {
                        fontSizeConstants = new HashMap<String, HashMap<String, Object>>();
                    }

                    fontSizeConstants.put(theme, fontSizeConstantHashMap);
                }
            }
        } catch (Exception e) {
            // An exception ends parsing; sections handled before it stay stored.
            KonyApplication.getKonyLoggerInstance().log(2, "Themes",
                    "Exception in parseThemeConstants, message : " + e.toString());
        }

    }

    private static void fillConstantMap(Object fontStylesObject,
            HashMap<String, Object> target) {
        // A section that is not an object leaves the map empty, so the theme still gets an empty
        // map for it.
        if (!(fontStylesObject instanceof JSONObject)) {
            return;
        }
        JSONObject jsonObj = (JSONObject) fontStylesObject;
        Iterator<?> propertyIDs = jsonObj.keys();
        while (propertyIDs.hasNext()) {
            String key = (String) propertyIDs.next();
            try {
                Object value = jsonObj.get(key);

                target.put(key, value);
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, "Themes",
                        "addToConstantHashMap: key = " + key);
            }
        }
    }
}
