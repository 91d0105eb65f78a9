/*
 * Builds the table of script API libraries once and hands the same array to every caller
 * afterwards. The first call to getLibraries creates each library, several of them with the
 * application context from KonyMain, so that context must already be available by then. The call
 * also records the table length on KonyJavaScriptVM, copies the entries into a list and turns that
 * list into the cached array. Later calls skip all of this and return the cached array without
 * rebuilding it. Each library's index in the table is simply its position in the initializer, so
 * order matters.
 */
package com.solvavo.android;

import com.solvavo.api.ApiLibrary36;
import com.solvavo.api.ApiLibrary37;
import com.solvavo.api.ApiLibrary38;
import com.solvavo.api.ApiLibrary42;
import com.solvavo.api.ApiLibrary48;
import com.solvavo.api.ApiLibrary64;
import com.solvavo.api.TestLibrary;
import com.solvavo.js.api.AdTagLibrary;
import com.solvavo.js.api.BrowserSettingsLibrary;
import com.solvavo.js.api.CameraLibrary;
import com.solvavo.js.api.CollectionViewLibrary;
import com.solvavo.js.api.CordovaWebWidgetLibrary;
import com.solvavo.js.api.EmulatorLibrary;
import com.solvavo.js.api.EventsAnalyticsLibrary;
import com.solvavo.js.api.FileLibrary;
import com.solvavo.js.api.IAdsLibrary;
import com.solvavo.js.api.JsApiLibrary0;
import com.solvavo.js.api.JsApiLibrary10;
import com.solvavo.js.api.JsApiLibrary11;
import com.solvavo.js.api.JsApiLibrary12;
import com.solvavo.js.api.JsApiLibrary13;
import com.solvavo.js.api.JsApiLibrary14;
import com.solvavo.js.api.JsApiLibrary15;
import com.solvavo.js.api.JsApiLibrary16;
import com.solvavo.js.api.JsApiLibrary18;
import com.solvavo.js.api.JsApiLibrary19;
import com.solvavo.js.api.JsApiLibrary2;
import com.solvavo.js.api.JsApiLibrary20;
import com.solvavo.js.api.JsApiLibrary21;
import com.solvavo.js.api.JsApiLibrary22;
import com.solvavo.js.api.JsApiLibrary23;
import com.solvavo.js.api.JsApiLibrary24;
import com.solvavo.js.api.JsApiLibrary25;
import com.solvavo.js.api.JsApiLibrary26;
import com.solvavo.js.api.JsApiLibrary29;
import com.solvavo.js.api.JsApiLibrary3;
import com.solvavo.js.api.JsApiLibrary30;
import com.solvavo.js.api.JsApiLibrary31;
import com.solvavo.js.api.JsApiLibrary32;
import com.solvavo.js.api.JsApiLibrary33;
import com.solvavo.js.api.JsApiLibrary34;
import com.solvavo.js.api.JsApiLibrary35;
import com.solvavo.js.api.JsApiLibrary4;
import com.solvavo.js.api.JsApiLibrary40;
import com.solvavo.js.api.JsApiLibrary41;
import com.solvavo.js.api.JsApiLibrary43;
import com.solvavo.js.api.JsApiLibrary45;
import com.solvavo.js.api.JsApiLibrary47;
import com.solvavo.js.api.JsApiLibrary54;
import com.solvavo.js.api.JsApiLibrary55;
import com.solvavo.js.api.JsApiLibrary56;
import com.solvavo.js.api.JsApiLibrary6;
import com.solvavo.js.api.JsApiLibrary61;
import com.solvavo.js.api.JsApiLibrary62;
import com.solvavo.js.api.JsApiLibrary63;
import com.solvavo.js.api.JsApiLibrary69;
import com.solvavo.js.api.JsApiLibrary70;
import com.solvavo.js.api.JsApiLibrary76;
import com.solvavo.js.api.JsApiLibrary78;
import com.solvavo.js.api.JsApiLibrary79;
import com.solvavo.js.api.JsApiLibrary8;
import com.solvavo.js.api.JsApiLibrary80;
import com.solvavo.js.api.JsApiLibrary82;
import com.solvavo.js.api.JsApiLibrary9;
import com.solvavo.js.api.LocationSyncLibrary;
import com.solvavo.js.api.LoggerLibrary;
import com.solvavo.js.api.MessagingLibrary;
import com.solvavo.js.api.NullFeatureLibrary;
import com.solvavo.js.api.OsExtensionsLibrary;
import com.solvavo.js.api.PushServiceLibrary;
import com.solvavo.js.api.SystemServiceLibrary;
import com.solvavo.js.api.VoiceServiceLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Arrays;

import network.AdvertiseLibrary;
import network.FacebookLibrary;
import network.LinkedinLibrary;
import network.NetworkLibrary57;
import network.NetworkLibrary58;
import network.NetworkLibrary59;
import network.NetworkLibrary60;
import network.NetworkLibrary66;
import network.NetworkLibrary67;
import network.NetworkLibrary68;
import network.TwitterLibrary;

/**
 * Holds the registry as static state for the whole process; nothing clears or rebuilds it once it
 * has been filled.
 */
public final class LibraryRegistry
{
	/**
	 * Keeps the freshly built table in initializer order, including its null slot; it stays null
	 * until the first getLibraries call.
	 */
	private static Library[] initialLibraries = null;
	/**
	 * Starts empty and is filled by a single addAll on the first getLibraries call. Because
	 * ArrayList accepts nulls, it ends up as an entry-for-entry copy of initialLibraries with 84
	 * elements.
	 */
	private static ArrayList<Library> libraryList = new ArrayList<Library>();
	/**
	 * Holds the array that getLibraries returns. Callers share this one object, so a write to an
	 * element of the returned array is seen by every later caller.
	 */
	private static Library[] libraryCache = null;
    
	/**
	 * Returns the library table, building it on the first call. Every call after that returns the
	 * identical array reference.
	 */
	public static Library[] getLibraries() 
	{
    	// Both fields are null only before the first build. Afterwards libraryCache is non-null,
    	// so the construction block never runs again and no library is created twice.
    	if(libraryCache == null && initialLibraries == null)
    	{
    		// Position in this initializer is each library's index. The null entry sits at index
    		// 17, after JsApiLibrary16 at index 16, and keeps JsApiLibrary18 at index 18. Removing
    		// the null or reordering entries would shift every later index; for example,
    		// LoggerLibrary at index 83 would become 82. Counting from index 0 to LoggerLibrary at
    		// 83 gives 84 entries.
    		initialLibraries = new Library[] { new JsApiLibrary0(),
          		 							   new OsExtensionsLibrary(),
          		 							   new JsApiLibrary2(),
          		 							   new JsApiLibrary3(),
          		 							   new JsApiLibrary4(),
          		 							   new VoiceServiceLibrary(),
          		 							   new JsApiLibrary6(),
          		 							   new TestLibrary(KonyMain.getAppContext()),
          		 							   new JsApiLibrary8(),
          		 							   new JsApiLibrary9(),
          		 							   new JsApiLibrary10(),
          		 							   new JsApiLibrary11(),
          		 							   new JsApiLibrary12(),
          		 							   new JsApiLibrary13(),
          		 							   new JsApiLibrary14(),
          		 							   new JsApiLibrary15(),
          		 							   new JsApiLibrary16(),
          		 							   null,							// empty slot
          		 							   new JsApiLibrary18(),
          		 							   new JsApiLibrary19(),
          		 							   new JsApiLibrary20(),
          		 							   new JsApiLibrary21(),
          		 							   new JsApiLibrary22(),
          		 							   new JsApiLibrary23(),
          		 							   new JsApiLibrary24(),
          		 							   new JsApiLibrary25(),
          		 							   new JsApiLibrary26(),
          		 							   new MessagingLibrary(),
          		 							   new IAdsLibrary(),
          		 							   new JsApiLibrary29(),
          							   		   new JsApiLibrary30(),
          							   		   new JsApiLibrary31(),
          							   		   new JsApiLibrary32(),
          							   		   new JsApiLibrary33(),
          							   		   new JsApiLibrary34(),
          							   		   new JsApiLibrary35(),
          							   		   new ApiLibrary36(),
          							   		   new ApiLibrary37(KonyMain.getAppContext()),
          							   		   new ApiLibrary38(KonyMain.getAppContext()),
          							   		   new NullFeatureLibrary(),
          							   		   new JsApiLibrary40(),
          							   		   new JsApiLibrary41(),
          							   		   new ApiLibrary42(),
          							   		   new JsApiLibrary43(),
          							   		   new FileLibrary(),
          							   		   new JsApiLibrary45(),
          							   		   new LocationSyncLibrary(),
          							   		   new JsApiLibrary47(),
          							   		   new ApiLibrary48(),
          							   		   new AdTagLibrary(),
          							   		   new EventsAnalyticsLibrary(),
          							   		   new PushServiceLibrary(),
          							   		   new CameraLibrary(),
          							   		   new SystemServiceLibrary(),
          							   		   new JsApiLibrary54(),
          							   		   new JsApiLibrary55(),
          							   		   new JsApiLibrary56(),
          							   		   new NetworkLibrary57(),
          							   		   new NetworkLibrary58(),
          							   		   new NetworkLibrary59(),
          							   		   new NetworkLibrary60(),
          							   		   new JsApiLibrary61(),
          							   		   new JsApiLibrary62(),
          							   		   new JsApiLibrary63(KonyMain.getAppContext()),
          							   		   new ApiLibrary64(),
          							   		   new CordovaWebWidgetLibrary(),
          							   		   new NetworkLibrary66(),
											   new NetworkLibrary67(), 
											   new NetworkLibrary68(),
											   new JsApiLibrary69(),
          							   		   new JsApiLibrary70(),
          							   		   new FacebookLibrary(),
          							   		   new TwitterLibrary(),
          							   		   new LinkedinLibrary(),
          							   		   new CollectionViewLibrary(),
          							   		   new AdvertiseLibrary(),
          							   		   new JsApiLibrary76(),
          							   		   new EmulatorLibrary(),
          							   		   new JsApiLibrary78(),
          							   		   new JsApiLibrary79(),
										   	   new JsApiLibrary80(),
										   	   new BrowserSettingsLibrary(),
										   	   new JsApiLibrary82(),
										   	   new LoggerLibrary()
          };
    		// Publishes the table length to the VM before the cache is filled. The value counts
    		// the null slot too, so it is 84 rather than the 83 actual libraries; adding or
    		// removing an entry changes it automatically.
    		KonyJavaScriptVM.librariesLength = initialLibraries.length;
    		// Adding libraries to list
    		libraryList.addAll(Arrays.asList(initialLibraries));
    		 // Populating the cache
    		libraryCache = libraryList.toArray(new Library[libraryList.size()]);
    	}
		// On the first call this returns the array just built. On every later call it returns that
		// same cached array, so nothing is reallocated.
		return libraryCache;
	}
}
