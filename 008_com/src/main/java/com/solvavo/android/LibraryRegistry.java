package com.solvavo.android;

import com.solvavo.js.api.BrowserSettingsLibrary;
import com.solvavo.js.api.FileLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Arrays;


public final class LibraryRegistry
{
	private static Library[] initialLibraries = null;
	private static ArrayList<Library> libraryList = new ArrayList<Library>();
	private static Library[] libraryCache = null;
    
	/**
	 * Builds the library table on the first call and returns the same cached array on every later
	 * call. This is the only way the array is filled. KonyMain.getAppContext() must already be
	 * usable at that first call, because several constructors take it.
	 */
	public static Library[] getLibraries() 
	{
    	if(libraryCache == null && initialLibraries == null)
    	{
    		// Each library's position in this array matters. Every numbered entry sits at the
    		// index its name carries, for example JsApiLibrary18 at 18 and NetworkLibrary57 at 57.
    		// Named entries fill the gaps, such as OsExtensionsLibrary at 1 and NullFeatureLibrary
    		// at 39. Inserting, removing or reordering an entry shifts every later index, so
    		// append new libraries at the end.
    		// A null slot is a library this runtime does not ship; the engines skip null slots.
    		initialLibraries = new Library[] { null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,							// empty slot
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          		 							   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   new FileLibrary(),
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,	// CameraLibrary needs the Camera widget, missing in every part
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,	// CordovaWebWidgetLibrary needs the CordovaWeb widget, missing in every part
          							   		   null,
											   null, 
											   null,
											   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,	// CollectionViewLibrary needs the CollectionView widget, missing in every part
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
          							   		   null,
										   	   null,
										   	   new BrowserSettingsLibrary(),
										   	   null,
										   	   null
          };
    		// Records the full slot count, including the null slot, which is 84 entries from index
    		// 0 to LoggerLibrary at 83.
    		KonyJavaScriptVM.librariesLength = initialLibraries.length;
    		// Adding libraries to list
    		libraryList.addAll(Arrays.asList(initialLibraries));
    		 // Populating the cache
    		libraryCache = libraryList.toArray(new Library[libraryList.size()]);
    	}
		return libraryCache;
	}
}
