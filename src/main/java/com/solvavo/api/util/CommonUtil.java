/*
 * Static helpers for the runtime. They convert script values (nil, tables, numbers) to Java types
 * and back, parse dimension strings with dp, px and % units, and keep widget reference counts,
 * handing widgets that reach or leave zero to the widget manager. They also walk flex container
 * trees in two passes, handle files, streams and bytes, look up constants by reflection and post
 * work to the main thread. Most conversions go through convertValue, which parseDimension and
 * hasUnitSuffix reuse. The only shared state is a lazily built LRU cache of Double objects used by
 * toLuaTable.
 */
package com.solvavo.api.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.collection.LruCache;

import com.solvavo.android.ErrorDialogManager;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.Popup;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.animation.FlexContainer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class CommonUtil {
	/**
	 * Maps each method name to its position in getMethods(), so a name lookup gives the index. A
	 * duplicate name keeps its last index. Capacity equals the count and the load factor is 1.0,
	 * so the map is never resized.
	 */
	public static HashMap indexMethods(Library widgetLib) {
		String[] methods = widgetLib.getMethods();
		HashMap index = new HashMap(methods.length, 1.0f);
		for (int i=0; i<methods.length; i++) {
			index.put(methods[i], i);
		}
		return index;
	}

	/**
	 * Results past the int range wrap around, so inputs above 2,147,483 seconds give wrong values.
	 */
	public static int secondsToMillis(int seconds) {
		return 1000 * seconds;
	}

	/**
	 * Rounds to the nearest second, with halves going up: 1499 gives 1, 1500 gives 2, and -1500
	 * gives -1, because Math.round(-1.5) is -1.
	 */
	public static int millisToSeconds(int millis) {
		return (int)Math.round(millis/1000.0);
	}
	
	/**
	 * Converts the given input values to TypeErased value depending on the requested return type.
	 * If conversion of the first argument fails, then the second argument is used as fallback.
	 * If no conversion is possible on both the values, a null is returned.
	 * 
	 * @param value
	 * @param retType
	 * @param fallbackValue
	 * @return TypeErased value of requested type
	 */
	public static Object convertWithFallback(Object value, int retType, Object fallbackValue) {
		Object result;
		// The fallback also goes through convertValue, so a null or nil fallback gives null.
		if((result = convertValue(value, retType)) != null) {
			return result;
		} else {
			return convertValue(fallbackValue, retType);
		}
	}
	
	/**
	 * Converts the given value to a TypeErased value depending on the requested return type
	 * (0 = boolean, 1 = number, 2 = string).
	 * If conversion is not possible or if the value passed is null, null is returned.
	 * @param value
	 * @param retType
	 * @return TypeErased value of requested type
	 */
	public static Object convertValue(Object value, int retType) {
		if (value == null || value == LuaNil.nil) {
			return null;
		}
		// A value that already has the requested Java type is returned unchanged. Anything else,
		// such as an Integer 5 asked for as a number, is reparsed from its string form, which
		// gives 5.0.
		boolean directConvertible = false;
		switch(retType) {
			case 2:
				if (value instanceof String) {
					directConvertible = true;
				}
				break;
			case 0:
				if (value instanceof Boolean) {
					directConvertible = true;
				}
				break;
			case 1:
				if (value instanceof Double) {
					directConvertible = true;
				}
				break;
			default:
				break;
		}
		if(directConvertible)
			return value;
		// A failed parse leaves the result null. For type 0, Boolean.parseBoolean never fails, so
		// "yes" becomes Boolean.FALSE rather than null. An unknown type code returns the string
		// form.
		Object convertedValue = null;
		try {
			String stringValue = value.toString();
			convertedValue = parseByType(stringValue, retType);
		} catch (Exception e) {
		}
		return convertedValue;
	}

	/**
	 * A util function to parse the given input and return a boolean value.
	 * This will return a null value if the given object is null or if it is not a valid Boolean value.
	 * Else it will return the corresponding boolean value.
	 * @param value
	 * @return
	 */
	public static Object parseBooleanOrNull(Object value) {
		if (value == null || value == LuaNil.nil) {
			return null;
		}
		try {
			String stringValue = value.toString();
			// Only an exact, case-insensitive match counts: "TRUE" gives TRUE, while "yes" and "
			// true" (with a leading space) both give null.
			if (stringValue.equalsIgnoreCase("true")) {
				return Boolean.TRUE;
			} else if (stringValue.equalsIgnoreCase("false")) {
				return Boolean.FALSE;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * Uses the same type codes as convertValue. A number that fails to parse gives null, and "1e3"
	 * gives 1000.0. The boolean case never gives null, and any other code returns the string as it
	 * is.
	 */
	private static Object parseByType(String stringValue, int fromType) {
		Object value;
		switch (fromType) {
		case 1:
			try {
				value = Double.parseDouble(stringValue);
			} catch (NumberFormatException e) {
				value = null;
			}
			break;
		case 0:
			value = Boolean.parseBoolean(stringValue);
			break;
		case 2:
			value = stringValue;
			break;
		default:
			value = stringValue;
			break;
		}
		return value;
	}
	
	/**
	 * Entries keep list order. Each element becomes a Double from the shared cache.
	 */
	public static LuaTable toLuaTable(ArrayList list) {
		int len = list.size();
		LuaTable table  = new LuaTable(len, 0);
		for(int i=0; i<len; i++) {
			// Every element must be an Integer, or the cast throws. Values come from the shared
			// LRU cache through getCachedDouble, which creates the cache on first use.
			table.add( (getCachedDouble((Integer) list.get(i))));
		}
		return table;
	}
	
	/**
	 * Holds at most 50 entries. On a miss, LruCache calls create, so get never returns null here.
	 * Once more than 50 distinct ints are used, the least recently used entry is dropped.
	 */
	private static LruCache<Integer, Double> cachedDoubles;
	/**
	 * Ints among the 50 most recently used share one Double instance. Older ones are created
	 * again, which is logged.
	 */
	public static Double getCachedDouble(int value) {
		if(cachedDoubles == null) {
			cachedDoubles = new LruCache<Integer, Double>(50) {
				protected Double create(Integer key) {
					KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", "Creating an entry in cached doubles for "+key);
					return new Double(key.intValue());
				}
			};
		}
		return cachedDoubles.get(value);
	}
	
	/**
	 * Batch form of releaseWidget. It decrements every widget first, then makes one cleanUpWidgets
	 * call for those now at zero. A single element goes through releaseWidget, and an empty list
	 * does nothing.
	 */
	public static void releaseWidgets(LuaWidget parentWidget, ArrayList<LuaWidget> widgets) {
		int len = widgets.size();
		if (len == 1) {
			releaseWidget(parentWidget, widgets.get(0));
		} else if (len > 1) {
			LuaWidget[] widgetArray = widgets.toArray(new LuaWidget[len]);
			ArrayList<LuaWidget> cleanUpNeededWidgets = null;
			for (int i=0; i<len; ++i) {
				LuaWidget widget = widgetArray[i];
				widget.decreaseReferenceCount();
				int referenceCount = widget.getReferenceCount();
				KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", "************** Reference count of " + widget.getID() + ": " + referenceCount);
				// Only an exact zero is collected. A widget whose count goes below zero is
				// skipped.
				if (referenceCount == 0) {
					if (cleanUpNeededWidgets == null) {
						cleanUpNeededWidgets = new ArrayList<LuaWidget>();
					}
					cleanUpNeededWidgets.add(widget);
				}
			}
			if (cleanUpNeededWidgets != null && !cleanUpNeededWidgets.isEmpty()) {
				KonyMain.getWidgetManager().cleanUpWidgets(parentWidget, cleanUpNeededWidgets);
			}
		}
	}
	
	/**
	 * Decrements before reading the count, so cleanup runs only on the step from 1 to 0.
	 */
	public static void releaseWidget(LuaWidget parentWidget, LuaWidget widget) {
		widget.decreaseReferenceCount();
		int referenceCount = widget.getReferenceCount();
		KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", "************** Reference count of " + widget.getID() + ": " + referenceCount);
		if (referenceCount == 0) {
			KonyMain.getWidgetManager().cleanUpWidget(parentWidget, widget);
		}
	}
	
	/**
	 * Reads the count before incrementing, so the manager is told only on the first retain (0 to
	 * 1). Swapping the two steps would skip addWidget. Later retains only raise the count.
	 */
	public static void retainWidget(LuaWidget parentWidget, LuaWidget widget) {
		int referenceCount = widget.getReferenceCount();
		KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", "************** Reference count of " + widget.getID() + ": " + referenceCount);
		if (referenceCount == 0) {
			KonyMain.getWidgetManager().addWidget(parentWidget, widget);
		}
		widget.increaseReferenceCount();
	}
	
	/**
	 * Batch form of retainWidget, with one addWidgets call. If the same widget appears twice, the
	 * first entry sees 0 and is added, and the second sees 1 and is not.
	 */
	public static void retainWidgets(LuaWidget parentWidget, ArrayList<LuaWidget> widgets) {
		int len = widgets.size();
		if (len == 1) {
			retainWidget(parentWidget, widgets.get(0));
		} else if (len > 1) {
			LuaWidget[] widgetArray = widgets.toArray(new LuaWidget[len]);
			ArrayList<LuaWidget> addNeededWidgets = null;
			for (int i=0; i<len; ++i) {
				LuaWidget widget = widgetArray[i];
				int referenceCount = widget.getReferenceCount();
				KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", "************** Reference count of " + widget.getID() + ": " + referenceCount);
				if (referenceCount == 0) {
					if (addNeededWidgets == null) {
						addNeededWidgets = new ArrayList<LuaWidget>();
					}
					addNeededWidgets.add(widget);
				}
				widget.increaseReferenceCount();
			}
			if (addNeededWidgets != null && !addNeededWidgets.isEmpty()) {
				KonyMain.getWidgetManager().addWidgets(parentWidget, addNeededWidgets);
			}
		}
	}
	
	public static int pxToDp(int pxValue) {
    	// Divides by the display density. At density 2.0, 150 px gives 75 dp, and 3 px gives 1.5,
    	// which rounds to 2.
    	float scale = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
    	return Math.round(pxValue / scale);
	}
    
    /**
     * A null argument is ignored. A failure while closing is logged at level 2 instead of being
     * thrown.
     */
    public static void closeQuietly(Closeable closeable) {
    	try {
    		if (closeable != null) {
    			closeable.close();
    	    }
    	} catch (Exception e) {
    		KonyApplication.getKonyLoggerInstance().log(2, "CommonUtil", Log.getStackTraceString(e));
    	}
    }
    
	/**
	 * Runs in two passes. Add-widgets callbacks run pre-order over the whole subtree, then init
	 * callbacks run in the same order. Every container's add-widgets callback therefore runs
	 * before any init callback. The second pass walks whatever getPendingInitChildren returns
	 * after the root's init callback.
	 */
	public static void processTree(FlexContainer parentContainer) {
		parentContainer.invokeAddWidgetsCallback();
		enterNodes(parentContainer.getPendingInitChildren());
		parentContainer.invokeInitCallback();
		exitNodes(parentContainer.getPendingInitChildren());
	}

	public static void enterNodes(Vector<FlexContainer> children) {
		for (FlexContainer child:children) {
			child.invokeAddWidgetsCallback();
			enterNodes(child.getPendingInitChildren());
		}
	}

	public static void exitNodes(Vector<FlexContainer> children) {
		for (FlexContainer child:children) {
			child.invokeInitCallback();
			exitNodes(child.getPendingInitChildren());
		}
	}
	
	public static byte[] stringToBytes( String source )
    {
      if ( source == null ) 
      {
        return null;
      }

      int length = source.length();

      byte[] array = new byte[ length ];
      for ( int i = 0; i < length; i++ )
      {
        array[ i ] = (byte)( source.charAt( i ) );
      }

      return array;
    }
	
	/**
	 * listFiles returns null for a plain file, which is then deleted, and true is returned
	 * whatever delete reports. For a directory, children are removed depth-first and their results
	 * ignored. The return value is whether the directory itself was deleted, which fails if any
	 * child remains. A null or missing file gives false.
	 */
	public static boolean deleteRecursively(File file) {
		if (file != null && file.exists()) {
			File[] files = file.listFiles();
			if (files == null)  {
				file.delete();
				return true;
			}

			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteRecursively(files[i]);
				} else {
					files[i].delete();
				}
			}
			return file.delete();
		} else {
			return false;
		}
	}
	
	/**
	 * Returns null only when there is no app context. If reading fails, the possibly partly filled
	 * Properties is still returned. closeQuietly accepts the null stream left by a failed open.
	 */
	public static Properties loadAssetProperties(String assetName) {
		Context context = KonyApplication.getAppContext();
		if (context != null) {
			Properties properties = new Properties();
			InputStream in = null;
			try {
				in = context.getAssets().open(assetName);
				properties.load(in);
			} catch (IOException e) {
				KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", e.getMessage()+"");
			}
			closeQuietly(in);
			return properties;
		} else {
			return null;
		}
	}
	
	public static double getScreenDiagonalInches() {
		DisplayMetrics dm = KonyMain.getAppContext().getResources().getDisplayMetrics();
		// Pixels divided by dpi gives inches on each axis, and the diagonal is their hypotenuse.
		// For 1080x1920 at 480 dpi this is 2.25 and 4.0, giving sqrt(21.0625), about 4.59.
		float height = (dm.heightPixels / dm.ydpi);
		float width = (dm.widthPixels / dm.xdpi);
		double diagonalInInches = Math.sqrt((height * height) + (width * width));
		KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", "device diagonal inches = " + diagonalInInches);
		return diagonalInInches;
	}
	
	/**
	 * Two lowercase hex digits per byte. A negative byte is printed as its unsigned value: -1
	 * gives "ff", and 10 gives "0a".
	 */
	public static String toHexString(byte[] bytes) {
	    StringBuilder sb = new StringBuilder();
	    for (byte b : bytes) {
	        sb.append(String.format("%02x", b));
	    }
	    return sb.toString();
	}
	
	/**
	 * Reads in 1024-byte chunks until end of stream. The caller still owns the stream and must
	 * close it.
	 */
	public static byte[] readStream(InputStream is) throws IOException {
	    ByteArrayOutputStream bo = new ByteArrayOutputStream();
	    byte[] b = new byte[1024];
	    int n;
	    while ((n = is.read(b, 0, b.length)) != -1) {
	        bo.write(b, 0, n);
	    }
	    
	    bo.flush();
	    return bo.toByteArray();
	}
	
	public static byte[] concatBytes(byte[] a, byte[] b) {
		// a comes first, then b. A null array throws.
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
	
	/**
	 * Accepts whatever Double.parseDouble accepts, including " 12 ", "NaN", "1e5" and hex floats.
	 * A null argument throws NullPointerException, which is not caught.
	 */
	public static boolean isNumeric(String str) {
		try {
		    Double.parseDouble(str);
		    return true;
		} catch(NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * Reads the manifest meta-data entry under this key. Any exception, such as a non-String value
	 * failing the cast, is logged and gives FALSE.
	 */
	public static Boolean hasMapsApiKey() {
		Boolean hasMapV2Key = Boolean.FALSE;
		try {
			final Context context = KonyMain.getAppContext();
			final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String MapV2key = null;
			if (ai != null && ai.metaData != null) {
				MapV2key = (String) ai.metaData.get("com.google.android.maps.v2.API_KEY");
			}
			if(MapV2key != null) {
				hasMapV2Key = Boolean.TRUE;
			}
			KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", "MapV2Key is Added = " + (MapV2key != null));
		} catch (Exception exec) {
			KonyApplication.getKonyLoggerInstance().log(2, "CommonUtil", Log.getStackTraceString(exec));
		}
		return hasMapV2Key;
	}
	
	public static LuaTable mapToLuaTable(Map<String, Object> map) {
		KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", "convertMapToLuaTable is called ");
		if(map == null) {
			return null;
		}
		final LuaTable retVal = new LuaTable();
		// A Hashtable is shared by reference, so later changes show in both. A HashMap is copied,
		// and the copy throws on null keys or values because Hashtable rejects them. Any other Map
		// type leaves retVal.map as the constructor set it.
		if (map instanceof Hashtable) {
			retVal.map = (Hashtable) map;
		} else if (map instanceof HashMap<?, ?>) {
			Hashtable hashtable = new Hashtable();
			hashtable.putAll(map);
			retVal.map = hashtable;
		}
		
		return retVal;
	}
	
	/**
	 * Never returns null for a non-null table. A table that converts to null becomes an empty
	 * Hashtable.
	 */
	public static Hashtable luaTableToHashtable(LuaTable fromtable) {
		KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", "convertLuaTableMapToHashtable is called ");
		if(fromtable == null) {
			return null;
		}
		Hashtable totable = convertTableToHashtable(fromtable);
		if(totable == null) {
			totable = new Hashtable();
		}
		return totable;
	}
	
	private static Hashtable convertTableToHashtable(LuaTable fromtable) {
		// Returns a result only when hashSize is positive, otherwise null. Nested tables are
		// converted recursively. A null value, including a nested table that converts to null, is
		// skipped, because Hashtable cannot hold it.
		if (fromtable != null && fromtable.hashSize()>0) {
			Hashtable totable = new Hashtable();
			Object[] tableKeys = fromtable.getKeys();
			for (Object eachKey : tableKeys) {
				Object value = fromtable.getTable(eachKey);
				if (value instanceof LuaTable) {
					value = convertTableValue((LuaTable)value);
				} 
				if (value != null) {
					totable.put(eachKey, value);
				}
			}
			return totable;

		} else {
			return null;
		}
	
	}
	
	/**
	 * A table with an array part becomes an ArrayList of those values in order, with nested tables
	 * converted. Any hash part of that table is ignored, and a nested table that converts to null
	 * is kept as a null element. A table without an array part becomes a Hashtable of its hash
	 * entries, or null if it has none.
	 */
	private static Object convertTableValue(LuaTable table) {
		if(table == null) {
			return null;
		}else if (table.arraySize()>0) {
			Object[] tableKeys = table.getArrayValues();
			ArrayList totable = new ArrayList();
			for (Object eachKey : tableKeys) {
				if (eachKey instanceof LuaTable) {
					eachKey = convertTableValue((LuaTable)eachKey);
				} 
				totable.add(eachKey);
			}
			return totable;

		} else {
			return convertTableToHashtable(table);
		}
	}
	
	/**
	 * Dimension unit suffixes, all lowercase, as hasUnitSuffix needs.
	 */
	public static String[] supportedUnits = {"dp", "px", "%"};
	
	/**
	 * Compares against the lowercased value, so "10DP" matches "dp". The first suffix that matches
	 * decides, and the text before it must parse as a number. With no match, the whole string must
	 * be numeric: "12" is true, while "abcpx" and "" are false.
	 */
	public static boolean hasUnitSuffix(String value, String[] suffixes) {
		if (value == null) {
			return false;
		}
		for (String suffix : suffixes) {
			if (value.toLowerCase().endsWith(suffix)) {
				return CommonUtil.convertValue(value.substring(0, value.length()-suffix.length()), 1) != null;
			}
		}
		return CommonUtil.convertValue(value, 1) != null;
	}
	
    /**
     * A bare number counts as dp. Fractions are cut off before scaling, so "10.7dp" becomes
     * dpToPx(10). For percent, the int is multiplied before dividing: "50%" with base 300 gives
     * 150, and "33.9%" with base 100 gives 33. Null or unparseable input gives 0.
     */
    public static int parseDimension(String value, int baseValue) {
    	if (value == null) {
    		return 0;
    	}
    	int result = 0;
    	if (value.toLowerCase().endsWith("dp")) {
    		Object doubleObj = CommonUtil.convertValue(value.substring(0, value.length()-2), 1);
			if (doubleObj != null) {
				result = Skin.dpToPx(((Double)doubleObj).intValue());
			}
		} else if (value.toLowerCase().endsWith("px")) {
			Object doubleObj = CommonUtil.convertValue(value.substring(0, value.length()-2), 1);
			if (doubleObj != null) {
				result = ((Double)doubleObj).intValue();
			}
		} else if (value.toLowerCase().endsWith("%")) {
			Object doubleObj = CommonUtil.convertValue(value.substring(0, value.length()-1), 1);
			if (doubleObj != null) {
				result = ((Double)doubleObj).intValue()*baseValue/100;
			}
		} else {
			Object doubleObj = CommonUtil.convertValue(value, 1);
			if (doubleObj != null) {
				result = Skin.dpToPx(((Double)doubleObj).intValue());
			}
		}
		
		return result;
    }
    
	public static void showErrorDialog(final int errorCode, final String title, final String message, final boolean exitIfRequired) {
		final LuaError err = new LuaError(errorCode, title, message);
		// Off the main thread, the dialog is posted to the main thread. The caller then waits on
		// the runnable's monitor until that object is notified or the thread is interrupted. An
		// interruption is logged and the method returns.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			Runnable errorDialogRunnable = new Runnable() {
				@Override
				public void run() {
					ErrorDialogManager.getInstance().showError(errorCode, message, err, exitIfRequired);
				}
			};
			KonyMain.runOnMainThread(errorDialogRunnable);
			synchronized(errorDialogRunnable) {
				try {
					errorDialogRunnable.wait();
				} catch (InterruptedException e) {
					KonyApplication.getKonyLoggerInstance().log(2, "CommonUtil", e.getMessage());
				}
			}
		} else {
			ErrorDialogManager.getInstance().showError(errorCode, message, err, exitIfRequired);
		}
	}
	
    /**
     * Reads an app-private file line by line and adds "\n" after each line. The result therefore
     * ends with a newline, and "\r\n" becomes "\n". Any failure, including a missing file, is
     * logged and gives null.
     */
    public static String readInternalFile(String fileName){
    	KonyApplication.getKonyLoggerInstance().log(2, "CommonUtil", "readtextFileFromInternalStorage is called");
		FileInputStream fis;
		String content = null;
		try {
			fis = KonyMain.getAppContext().openFileInput(fileName);
			BufferedReader reader =  new BufferedReader(new InputStreamReader(fis));
			StringBuffer line= new StringBuffer();
			String text = null;
			while(( text = reader.readLine()) != null){
				line.append(text);
				line.append("\n");
			 }
			 content = line.toString();
			 KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", "File Content =  "+ content);
		}  catch (FileNotFoundException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "CommonUtil", e.toString());
		}catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "CommonUtil", e.toString());
		}
		return content;
    }
    
	public static <T> T[] concatArrays(T[] A, T[] B) {
		int aLen = A.length;
		int bLen = B.length;

		@SuppressWarnings("unchecked")
		T[] C = (T[]) Array.newInstance(A.getClass().getComponentType(), aLen+bLen);
		System.arraycopy(A, 0, C, 0, aLen);
		System.arraycopy(B, 0, C, aLen, bLen);

		return C;
	}
	
	/**
	 * Returns the name of the first public static field whose value is an Integer equal to value.
	 * With publicOnly true, inherited public fields are included. With false, only this class's
	 * declared fields are searched, and they must still be public. A missing class or any other
	 * error gives null.
	 */
	public static String findConstantName(String className, int value, boolean publicOnly) {
		try {
			Class cls;
			cls = Class.forName(className);
			 Field[] fields = publicOnly ? cls.getFields():cls.getDeclaredFields();
			for (Field field : fields) {
				if(Modifier.isPublic(field.getModifiers()) && Modifier.isStatic(field.getModifiers())) {
					if (field.get(null) instanceof Integer) {
						if ((Integer)field.get(null) == value)
							return field.getName();
					}
				}
			}
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", e.getMessage());
		}
		return null;
	}
	
	public static Object getStaticFieldValue(String className, String fieldName) {
		try {
			Class cls;
			Field field;
			// A missing class or field throws, and this is logged and gives null. An instance
			// field also fails, because get(null) needs a static field.
			if ((cls = Class.forName(className)) != null && (field = cls.getField(fieldName)) != null) {
				return field.get(null);
			}
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(0, "CommonUtil", e.getMessage());
		}
		return null;
	}
	
	public static <T> void applyTouchFilter(T object) {
		Object retVal = com.solvavo.api.AppSettings.getSetting("filterTouchesWhenObscured");
		// A missing setting returns early and leaves the view untouched. A string other than
		// "true" converts to FALSE through parseBoolean. Only the root view of a Dialog, an
		// Activity window or a Popup is changed, and other types are ignored.
		Object filterTouchesWhenObscured = CommonUtil.convertValue(retVal, 0);
		if(filterTouchesWhenObscured == null || filterTouchesWhenObscured == LuaNil.nil) return;
		View view = null;
		if(object instanceof Dialog) {
			view = ((Dialog) object).getWindow().getDecorView().getRootView();
		} else if(object instanceof Activity) {
			view = ((Activity) object).getWindow().getDecorView().getRootView();
		} else if(object instanceof Popup) {
			view = ((Popup) object).getContentView().getRootView();
		}
		if(view != null) {
			view.setFilterTouchesWhenObscured((Boolean) filterTouchesWhenObscured);
			if(!view.getFilterTouchesWhenObscured()) {
				view.setFilterTouchesWhenObscured(false);
			}
		}
	}
	
	/**
	 * The table goes into a Bundle under "key0", which compiles only because LuaTable is
	 * Serializable. The message carries what 7 and the callback to the main handler. Nothing is
	 * sent when callback is null.
	 */
	public static void sendTableToCallback(LuaTable metaTable, Function callback) {
		if(callback != null) {
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("key0", metaTable);
			Message msg = Message.obtain();
			msg.what = 7;
			msg.obj = callback;
			msg.setData(bundle);
			KonyMain.getHandler().sendMessage(msg);
		}
	}
	
	/**
	 * Returns the new orientation only if it fits setOrientation, otherwise the previous one. The
	 * landscape family needs "landscape" and the portrait family needs "portrait". With "both", a
	 * landscape value still gives the previous orientation, while SCREEN_ORIENTATION_SENSOR is
	 * returned. A null setOrientation throws in every branch except the portrait one.
	 */
	public static int resolveOrientation(int previousAdvertizedOrientation, int advertizedOrientation, String setOrientation) {
		
		switch(advertizedOrientation) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
				if (setOrientation.equalsIgnoreCase("landscape"))
					return advertizedOrientation;
				break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
				if ("portrait".equalsIgnoreCase(setOrientation))
					return advertizedOrientation;
				break;
			case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
			case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
			case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
				if (setOrientation.equalsIgnoreCase("natural"))
					return advertizedOrientation;
			// With no break above, unspecified, nosensor and full-sensor fall through to here, so
			// they also accept "both".
			default:
				if (setOrientation.equalsIgnoreCase("both")) 
					return advertizedOrientation;
		}
		return previousAdvertizedOrientation;
	}

}
