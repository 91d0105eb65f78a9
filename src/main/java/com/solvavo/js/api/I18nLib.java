/*
 * Maps the i18n script functions onto a locale manager, fetched again for the stored context on
 * every execute call. Most methods pass the raw arguments through and either return the manager's
 * result in a one-element array or return null. Device and supported locales are turned into
 * tables holding language, country and display name. The supported-locale table is built once into
 * a static cache that all instances share, and an unknown method name raises error 308.
 */
package com.solvavo.js.api;

import android.content.Context;

import ny0k.I18nManager;
import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Locale;

public final class I18nLib extends JSLibrary {

	private Context context;
	private I18nManager localeManager = null;
	/**
	 * Filled by the first getSupportedLocales call on any instance and returned unchanged by every
	 * later one.
	 */
	private static LuaTable supportedLocalesCache = null;

	public I18nLib(Context context) {
		this.context = context;
	}

	@Override
	public Object[] execute(String methodName,Object[] args) {
		Object[] retArgs = null;
		// The manager is looked up on each call, not once in the constructor, using the context
		// given at construction.
		localeManager = I18nManager.getInstance(context);
		methodName = methodName.intern();
		if (methodName == "getLocalizedString") {
			Object returnValue =  localeManager.getLocalizedString(args);
			// A null from the manager becomes a null return instead of an array that holds null.
			retArgs =  returnValue != null  ? new Object[] {returnValue} : null;
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.getLocalizedString");
		} else if (methodName == "getCurrentLocale") {
			Object returnValue =  localeManager.getCurrentLocale();
			retArgs =  returnValue != null  ? new Object[] {returnValue} : null;
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.getCurrentLocale");
		} else if (methodName == "getCurrentDeviceLocale") {
			Locale currentLocale = localeManager.getDeviceLocale();
			// Language and country come from the Locale codes, and the name is its display name in
			// the default display locale.
			LuaTable currentLocaleObj = new LuaTable(0, 3);
			currentLocaleObj.setTable("language", currentLocale.getLanguage());
			currentLocaleObj.setTable("country", currentLocale.getCountry());
			currentLocaleObj.setTable("name", currentLocale.getDisplayName());
			retArgs = new Object[]{currentLocaleObj};
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.getCurrentDeviceLocale");
		} else if (methodName == "getSupportedLocales") {
			// The manager is asked for supported locales only while the cache is empty; the list
			// is turned into one table of per-locale tables.
			if (supportedLocalesCache == null) {
				ArrayList<Locale> supportedLocales = localeManager.getSupportedLocales();
				supportedLocalesCache = new LuaTable(1, 0);
				for (Locale locale : supportedLocales) {
					LuaTable currentLocaleObj = new LuaTable(0, 3);
					currentLocaleObj.setTable("language", locale.getLanguage());
					currentLocaleObj.setTable("country", locale.getCountry());
					currentLocaleObj.setTable("name", locale.getDisplayName());
					supportedLocalesCache.add(currentLocaleObj);
				}
			}
			retArgs = new Object[]{supportedLocalesCache};
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.getSupportedLocales");
		} else if (methodName == "isLocaleSupportedByDevice") {
			boolean bIsLocaleSupported = localeManager.isLocaleSupportedByDevice(args);
			retArgs = new Object[] {bIsLocaleSupported ? true : false};
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.isLocaleSupportedByDevice");
		} else if (methodName == "setCurrentLocale") {
			// The manager's numeric result is boxed as a Double for the script.
			retArgs = new Object[] {new Double(localeManager.setCurrentLocale(args))};
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.setCurrentLocale");
		} else if (methodName == "setCurrentLocaleAsync") {
			// The asynchronous variants return null at once; execute passes nothing back for them.
			localeManager.setCurrentLocaleAsync(args);
			retArgs = null;
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.setCurrentLocaleAsync");
		} else if (methodName == "setDefaultLocale") {
			localeManager.setDefaultLocale(args);
			retArgs = null;
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.setDefaultLocale");
		} else if (methodName == "setDefaultLocaleAsync") {
			localeManager.setDefaultLocaleAsync(args);
			retArgs = null;
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.setDefaultLocaleAsync");
		} else if (methodName == "setResourceBundle") {
			localeManager.setResourceBundle(args);
			retArgs = null;
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.setResourceBundle");
		} else if (methodName == "updateResourceBundle") {
			localeManager.updateResourceBundle(args);
			retArgs = null;
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.updateResourceBundle");
		} else if (methodName == "deleteResourceBundle") {
			localeManager.deleteResourceBundle(args);
			retArgs = null;
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.deleteResourceBundle");
		} else if (methodName == "isResourceBundlePresent") {
			retArgs = new Object[] {localeManager.isResourceBundlePresent(args)};
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.isResourceBundlePresent");
		} else if (methodName == "setLocaleLayoutConfig") {
			localeManager.setLocaleLayoutConfig(args);
			retArgs = null;
			KonyApplication.getKonyLoggerInstance().log(1, "I18nLib", " EXIT kony.i18n.setLocaleLayoutConfig");
		} else
			throw new LuaError("I18N : No such smethod error", 308);

		return retArgs ;
	}

	@Override
	public String getNameSpace() {
		return "voltmx.i18n";
	}
}
