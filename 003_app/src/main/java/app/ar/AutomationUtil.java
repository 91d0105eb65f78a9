/*
 * Resolves automation widget paths to widgets and parses paths that address segment rows. It also
 * computes flat row positions, builds form-to-widget chains and tests the automation mode flags.
 * Script-side lookups use "_getWidgetInstance" and "_getFormId" on the JS task queue. They use the
 * same pattern as AutomationBridge: post under this class's lock, then wait for the notify. Screen
 * size is read from the display metrics when the class loads and is used by AutomationBridge's
 * off-screen test.
 */
package app.ar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;
import automation.LuaTableUtil;

/**
 * Utility methods used by the automation
 */
public final class AutomationUtil {
	private static final Object lock = new Object();
	/**
	 * Both dimensions are in pixels, taken from the app context's display metrics in the static
	 * initializer.
	 */
	public static int screenHeight;
	public static int screenWidth;
	private static int defaultTimeout;

	static {
	    int density = KonyMain.screenDensity;
		final int actHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
		final int actWidth = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
		screenHeight = actHeight;
		screenWidth = actWidth;
		defaultTimeout = 500;
	}

	/**
	 * Returns the application's label.
	 */
	public static String getAppName(Context context) {
	    ApplicationInfo ai = context.getApplicationInfo();
	    int stringId = ai.labelRes;
	    // A labelRes of 0 means the label is a literal, so nonLocalizedLabel is used in place of a
	    // resource lookup.
	    return stringId == 0 ? ai.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	public static void setDefaultTimeout(int timeout) {
		defaultTimeout = timeout;
	}

	public static int getDefaultTimeout() {
		return defaultTimeout;
	}

	/**
	 * The argument must be a LuaTable. Each element of its list is turned into text with
	 * toString().
	 */
	public static String[] toStringArray(Object path) {
		Vector pathV = ((LuaTable) path).list;
		String[] pathStr = new String[pathV.size()];
		for (int i=0; i<pathV.size(); i++)
			pathStr[i] = pathV.get(i).toString();
		return pathStr;
	}

	/**
	 * A path that starts with a ContainerWidget is walked child by child on the calling thread.
	 * Each step polls every 500 ms, with no timeout, until the native view exists, is shown and is
	 * attached. A path that starts with a String is resolved by the script through fetchWidget. A
	 * null or empty path leaves widget null and ends in error 201.
	 */
	public static LuaWidget findWidget(Object[] pathlist){
		LuaWidget widget = null;
		if(pathlist != null && pathlist .length>0) {
			if(pathlist[0] instanceof ContainerWidget) {
				widget = (ContainerWidget) pathlist[0];
				for (int i = 1; i < pathlist.length; i++)
				{
					Object child = widget.getTable(pathlist [i]);
					widget = (LuaWidget) child;
					while (widget.getWidget() == null || !widget.getWidget().isShown() || !widget.getWidget().isAttachedToWindow()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							// The interrupt flag is restored before throwing, so callers further
							// up can still see the interruption.
							Thread.currentThread().interrupt();
							throw new LuaError(201, "Jasmine Exception", "The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions.");
						}
					}
				}
			} else if (pathlist[0] instanceof String) {
				widget = (LuaWidget) fetchWidget (pathlist);
			} else {
				throw new LuaError(203, "Jasmine Exception", "Invalid type of argument");
			}
		}

		if(widget != null) {
			return widget;
		}
		else {
			throw new LuaError(201, "Jasmine Exception", "The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions.");
		}
	}

	/**
	 * AutomationWaiter.waitForWidget calls this with a growing prefix of the path, one element
	 * longer on each step.
	 */
	public static Object findWidgetInstance(ArrayList<Object> widgetPath) {
		Object[] pathList = widgetPath.toArray(new Object[widgetPath.size()]);
		return fetchWidget(pathList);
	}

	/**
	 * The method returns the widget when the script yields a LuaWidget. It throws when the script
	 * yields an error table. It returns null when the script function is missing, throws, or
	 * returns anything else.
	 */
	private static Object fetchWidget(final Object[] pathlist) {
		final Object[] returnValue = new Object[1];
		try {
			synchronized (lock) {
				KonyMain.getJSTaskQueue().post(new Runnable() {
					@Override
					public final void run() {
						synchronized (lock) {

							Function metaFunc = KonyMain.getVM().getFunction("_getWidgetInstance");
							if (metaFunc != null) {
								try {
									//the path is converted before it is passed to the JavaScript function
									Object[] returnedValueJS = metaFunc.invoke(metaFunc.getJSCallback(), new Object[] {LuaTableUtil.fromArray(pathlist)}, 0L);
									if (returnedValueJS != null && returnedValueJS.length > 0)
										returnValue[0] = returnedValueJS[0];
								} catch (Exception e) {
									KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomationUtil", Log.getStackTraceString(e));
									lock.notify();
								}
							}
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (returnValue[0] instanceof LuaWidget)
			return returnValue[0];
		if (returnValue[0] instanceof LuaTable) {
			LuaTable lTable = (LuaTable)returnValue[0];
			throw new LuaError(((Double) lTable.getTable("errorCode")).intValue(), "Jasmine Exception", lTable.getTable("errorMsg").toString());
		}
		return null;
	}
	/**
	 * The widget id is passed unchanged to "_getFormId", and the first returned value comes back
	 * raw, or null.
	 */
	public static Object getFormId(final String widgetId) {
		final Object[] returnValue = new Object[1];
		try {
			synchronized (lock) {
				KonyMain.getJSTaskQueue().post(new Runnable() {
					@Override
					public final void run() {
						synchronized (lock) {

							Function metaFunc = KonyMain.getVM().getFunction("_getFormId");
							if (metaFunc != null) {
								try {
									Object[] returnedValueJS = metaFunc.invoke(metaFunc.getJSCallback(), new Object[] {widgetId}, 0L);
									if (returnedValueJS != null && returnedValueJS.length > 0)
										returnValue[0] = returnedValueJS[0];
								} catch (Exception e) {
									KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomationUtil", Log.getStackTraceString(e));
									lock.notify();
								}
							}
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return returnValue[0];
	}

	//Function to return the index where the Segment starts
	public static int indexOfBracket(String[] strings) {
		for (int i = 0; i < strings.length; i++) {
			if (strings[i].contains("["))
				return i;
		}
		return -1;
	}

	/**
	 * Take {"frm", "seg[0,2]", "lbl"} with index 1. It produces preIdentifiers {"frm", "seg"}, row
	 * arguments {0.0, 2.0} and postIdentifiers {"lbl"}. A single value such as "seg[3]" gives only
	 * {3.0}.
	 */
	public static Object[] parseWidgetPath (String[] widgetPath, int index) {
		Object[] result = new Object[3];
		LuaTable preIdentifiers = new LuaTable();
		LuaTable rowInfoArgs = new LuaTable();
		LuaTable postIdentifiers = new LuaTable();

		int i;
		//Add pre identifiers to LuaTable
		for (i = 0; i < index; i++) {
			preIdentifiers.add(widgetPath[i]);
		}
		//get and remove [ from the first one using split function
		String[] first = widgetPath[i].split("\\["); //i is the index of the first segement identifier
		//add the first item to pre identifiers property
		preIdentifiers.add(first[0]);
		result[0] = preIdentifiers;
		String rowInfoString = first[1].split("\\]")[0]; //closing bracket removed

		//get the row info arguments from the second split segment
		String[] rowInfoArr = rowInfoString.split("\\,");
		// Empty brackets give one empty string, which passes this check but then fails to parse
		// and also raises error 207.
		if (rowInfoArr.length > 2 || rowInfoArr.length <= 0) {
			throw new LuaError(207, "Jasmine Exception", "Invalid number of arguments passed for segment row index");
		}
		for (int j = 0; j < rowInfoArr.length; j++) {
			try {
				Double rowInfoArgument = Double.parseDouble(rowInfoArr[j]);
				// The LuaError thrown here is not a NumberFormatException, so it escapes the catch
				// below with the same code.
				if (rowInfoArgument < 0) {
					throw new LuaError(
							207,
							"Jasmine Exception",
							"Invalid row info found. Excepted integer type for section and row index.");
				} else
					rowInfoArgs.add(rowInfoArgument);
			} catch (NumberFormatException e) {
				throw new LuaError(
						207,
						"Jasmine Exception",
						"Invalid row info found. Excepted integer type for section and row index.");
			}
		}
		result[1] = rowInfoArgs;

		//Get post identifiers as their row info hasn't been provided
		for (int k = i + 1; k < widgetPath.length; k++) {
			postIdentifiers.add(widgetPath[k]);
		}
		result[2] = postIdentifiers;

		return result;
	}

	//return flat row index and early return if conditions get failed
	public static int getFlatIndex(Vector<SegmentData.Section> segmentDataSet, int sect,
			int row) {
		// The row counts of all sections before sect are summed, then the row is added. For
		// sections of 3 and 4 rows, sect = 1 and row = 2 give 3 + 2 = 5. A row of 4 or more in
		// that section gives -1, and so does any sect at or beyond the section count.
		int flatRow = 0;
		for (int i = 0; i < segmentDataSet.size(); i++) {
			if (i < sect)
				flatRow += segmentDataSet.get(i).getRows().size();
			else
				break;
		}
		if (sect < segmentDataSet.size() && segmentDataSet.get(sect) != null && segmentDataSet.get(sect).getRows().size() > row)
		return flatRow + row;
		else
			return -1;
	}

	/**
	 * The method follows getParent() until it reaches a LuaForm, then reverses the list so the
	 * form comes first and the given widget last.
	 */
	public static ArrayList<LuaWidget> getWidgetPath(LuaWidget widget) {
		ArrayList<LuaWidget> widgetPath = new ArrayList<LuaWidget>();
		while (!(widget instanceof LuaForm)) {
			widgetPath.add(widget);
			widget = widget.getParent();
		}
		widgetPath.add(widget);
		Collections.reverse(widgetPath);
		return widgetPath;
	}

	//checks the debug flag and the automation flag
	public static boolean isAutomationEnabled () {
		return (KonyMain.DEBUG && KonyApplication.automationEnabled);
	}

	/**
	 * checks if app is launched in automation mode
	 */
	public static boolean isAutomationMode() {
		if (isAutomationEnabled()) {
			int currentMode = AutomationRecorder.getMode();
			if (currentMode == AutomationRecorder.AutomationMode.FETCH_WIDGET_PATH) {
				return true;
			} else
				return false;
		}
		return false;
	}

	/**
	 * checks if app is launched in automation mode or in the ABORT mode
	 */
	public static boolean isAutomationOrDebug() {
		// This is also true in ABORT mode, but only while automation is enabled.
		return (isAutomationMode() || (isAutomationEnabled() && AutomationRecorder.getMode() == AutomationRecorder.AutomationMode.ABORT));
	}
}
