/*
 * Helpers for a UI automation layer. They resolve widget paths to live widgets, ask the script VM
 * for widget instances and form ids, parse segment paths such as "seg[1,2]", build a widget's path
 * back from its form, and read text from storage or HTTP. findWidget walks a ContainerWidget root
 * through child tables, polling each child until it is shown. A String path goes to
 * getWidgetInstance instead. getWidgetInstance and getFormId post a task to the JS task queue and
 * block on the shared widgetLock until that task notifies. Display metrics are read once in the
 * static initializer, and waitTimeout is mutable state shared by all callers.
 */
package automation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaForm;
import app.segment.RecyclerSegUI;
import com.solvavo.api.ui.Image2Widget;
import app.segment.DataSection;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public final class AutomationUtil {
	/**
	 * Monitor shared by getWidgetInstance and getFormId. The caller holds it from before the post
	 * until wait(), and the posted task must acquire it before it can notify, so the wake-up
	 * cannot be lost.
	 */
	private static final Object widgetLock = new Object();
	public static int screenHeight;
	public static int screenWidth;
	/**
	 * Milliseconds findWidget keeps polling one path step for its child to become shown and
	 * attached. With the default 500 and the 500 ms sleep, a hidden child gets one sleep before
	 * the lookup fails.
	 */
	private static int waitTimeout;
	private static float density;
	static {
		screenHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
		screenWidth = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
		density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
		waitTimeout = 500;
	}
	public static String getAppName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int labelRes;
		// A labelRes of 0 means the label has no string resource, so the non-localized label is
		// used.
		return (labelRes = applicationInfo.labelRes) == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(labelRes);
	}

	public static void setWaitTimeout(int timeout) {
		waitTimeout = timeout;
	}

	public static int getWaitTimeout() {
		return waitTimeout;
	}

	/**
	 * The argument must be a LuaTable; only its list part is converted, each element through
	 * toString.
	 */
	public static String[] tableToStringArray(Object table) {
		Vector list;
		String[] strings = new String[(list = ((LuaTable)table).list).size()];

		for(int i = 0; i < list.size(); ++i) {
			strings[i] = list.get(i).toString();
		}

		return strings;
	}

	/**
	 * Every element after a ContainerWidget root is a key looked up with getTable on the previous
	 * widget. A step yielding anything but a LuaWidget stops the walk and ends in error 201, as
	 * does a null or empty path.
	 */
	public static LuaWidget findWidget(Object[] path) {
		Object widget = null;
		if (path != null && path.length > 0) {
			if (!(path[0] instanceof ContainerWidget)) {
				if (!(path[0] instanceof String)) {
					// Only a ContainerWidget root or a String path is accepted; a String path is resolved
					// through the script layer instead of by walking child tables.
					throw new LuaError(203, "Jasmine Exception", "Invalid type of argument");
				}

				widget = (LuaWidget)getWidgetInstance(path);
			} else {
				widget = (LuaWidget)path[0];

				for(int i = 1; i < path.length && widget instanceof LuaWidget; ++i) {
					// wait until the child widget is shown and attached, for at most waitTimeout milliseconds
					long waited = 0L;
					// The update clause only casts, so this loop just re-polls the same widget.
					// Example with waitTimeout 1000 and a hidden child: checks at waited 0, 500
					// and 1000, and the third check gives null after two sleeps.
					for(widget = ((LuaWidget)widget).getTable(path[i]); widget instanceof LuaWidget && (((LuaWidget)widget).getWidget() == null || !((LuaWidget)widget).getWidget().isShown() || !((LuaWidget)widget).getWidget().isAttachedToWindow()); widget = (LuaWidget)widget) {
						if (waited >= waitTimeout) {
							widget = null;
							break;
						}
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						waited += 500L;
					}
				}
			}
		}

		if (!(widget instanceof LuaWidget)) {
			throw new LuaError(201, "Jasmine Exception", "The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions.");
		} else {
			return (LuaWidget)widget;
		}
	}

	/**
	 * Uses the same script lookup as findWidget, but returns null instead of throwing 201 when
	 * nothing is found.
	 */
	public static Object findWidgetFromList(ArrayList<Object> list) {
		return getWidgetInstance(list.toArray(new Object[list.size()]));
	}

	/**
	 * The one-element array lets the posted task hand its result back. A LuaWidget result is
	 * returned. A LuaTable result is treated as an error descriptor and thrown. Anything else,
	 * including a missing VM function or an exception, gives null.
	 */
	private static Object getWidgetInstance(final Object[] widgetPath) {
		final Object[] result = new Object[1];

		try {
			synchronized(widgetLock) {
				// the lookup runs through the JS layer; the caller waits until it signals completion
				KonyMain.getJSTaskQueue().post(new Runnable() {
					@Override
					public final void run() {
						synchronized(AutomationUtil.widgetLock) {
							Function function;
							if ((function = KonyMain.getVM().getFunction("_getWidgetInstance")) != null) {
								try {
									Object[] values;
									// The path array reaches the VM as a LuaTable, and only the
									// first return value is kept.
									if ((values = function.invoke(function.getJSCallback(), new Object[]{LuaTableUtil.fromArray(widgetPath)}, 0L)) != null && values.length > 0) {
										result[0] = values[0];
									}
								} catch (Exception e) {
									KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomationUtil", Log.getStackTraceString(e));
									AutomationUtil.widgetLock.notify();
								}
							}

							AutomationUtil.widgetLock.notify();
						}
					}
				});
				// wait() releases widgetLock so the posted task can enter. If this thread is
				// interrupted, the code goes on with whatever result holds, usually null.
				widgetLock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (result[0] instanceof LuaWidget) {
			return result[0];
		} else {
			LuaTable errorTable;
			if (result[0] instanceof LuaTable) {
				errorTable = (LuaTable)result[0];
				// Script numbers arrive as Double, so an errorCode of 204.0 becomes 204. errorMsg
				// must be present, or toString fails.
				throw new LuaError((int)(double)(Double)errorTable.getTable("errorCode"), "Jasmine Exception", errorTable.getTable("errorMsg").toString());
			} else {
				return null;
			}
		}
	}
	/**
	 * Uses the same post-and-wait handshake as getWidgetInstance, but passes the string path as
	 * is. It returns the VM's first value unchanged, or null.
	 */
	public static Object getFormId(final String formPath) {
		final Object[] result = new Object[1];

		try {
			synchronized(widgetLock) {
				KonyMain.getJSTaskQueue().post(new Runnable() {
					@Override
					public final void run() {
						synchronized(AutomationUtil.widgetLock) {
							Function function;
							if ((function = KonyMain.getVM().getFunction("_getFormId")) != null) {
								try {
									Object[] values;
									if ((values = function.invoke(function.getJSCallback(), new Object[]{formPath}, 0L)) != null && values.length > 0) {
										result[0] = values[0];
									}
								} catch (Exception e) {
									KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomationUtil", Log.getStackTraceString(e));
									AutomationUtil.widgetLock.notify();
								}
							}

							AutomationUtil.widgetLock.notify();
						}
					}
				});
				widgetLock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return result[0];
	}

	public static String getFormName(String path) {
		String formName = "";
		// Only a two-part path such as "form/widget" supplies the form name directly; otherwise
		// the name comes from LuaForm.getCurrentForm(), or stays empty if that is null.
		if (path.split("/").length == 2) {
			// Example: "frm/btn" gives "frm". "frm/box/btn" splits into three parts, so the
			// current form's ID is used instead.
			formName = path.split("/")[path.split("/").length - 2];
		} else if(LuaForm.getCurrentForm() != null) {
			formName = LuaForm.getCurrentForm().getID();
		}

		return formName;
	}

	/** A property value as text, for comparing it with an event name. */
	public static String getString(Object value) {
		return String.valueOf(value);
	}

	/**
	 * Example: ["frm","seg[1,2]","lbl"] gives 1; parts with no "[" give -1.
	 */
	public static int indexOfBracket(String[] parts) {
		for(int i = 0; i < parts.length; ++i) {
			if (parts[i].contains("[")) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Splits parts around segmentIndex into three LuaTables: the path up to and including the
	 * segment id, the row indices, and the child ids after it. Example: ["frm","seg[1,2]","lbl"]
	 * with index 1 gives [frm, seg], [1.0, 2.0] and [lbl]. The part at segmentIndex must contain
	 * "[", as indexOfBracket finds.
	 */
	public static Object[] parseSegmentPath(String[] parts, int segmentIndex) {
		int position = 0;
		Object[] result = new Object[3];
		LuaTable pathTable = new LuaTable();
		LuaTable rowTable = new LuaTable();
		LuaTable childTable = new LuaTable();
		int index;
		for(index = 0; index < segmentIndex; ++index) {
			pathTable.add(parts[index]);
		}
		String[] segmentParts = parts[index].split("\\[");
		pathTable.add(segmentParts[0]);
		result[0] = pathTable;
		String[] indices;
		// The bracket holds one or two comma-separated numbers, row alone or section and row.
		// Three or more give error 207.
		if ((indices = (segmentParts = segmentParts[1].split("\\]"))[0].split("\\,")).length > 2 || indices.length <= 0) {
			throw new LuaError(207, "Jasmine Exception", "Invalid number of arguments passed for segment row index");
		}

		for(; position < indices.length; ++position) {
			try {
				Double value;
				// Values are kept as Double, and a negative value or a non-numeric one is rejected
				// with the same error 207.
				if ((value = Double.parseDouble(indices[position])) < 0.0D) {
					throw new LuaError(207, "Jasmine Exception", "Invalid row info found. Excepted integer type for section and row index.");
				}

				rowTable.add(value);
			} catch (NumberFormatException e) {
				throw new LuaError(207, "Jasmine Exception", "Invalid row info found. Excepted integer type for section and row index.");
			}
		}

		result[1] = rowTable;

		for(position = index + 1; position < parts.length; ++position) {
			childTable.add(parts[position]);
		}

		result[2] = childTable;
		return result;
	}

	/**
	 * Converts a section and row pair into a position across all sections by adding up the row
	 * counts of earlier sections. Example: sections of sizes [3,4], section 1, row 2 gives 3+2=5.
	 * Row 4 in that section gives -1 because it has only 4 rows.
	 */
	public static int getFlatRowIndex(Vector<DataSection> sections, int sectionIndex, int rowIndex) {
		int offset = 0;

		int i;
		for(i = 0; i < sections.size() && i < sectionIndex; ++i) {
			offset += sections.get(i).getRows().size();
		}

		return sectionIndex < sections.size() && sections.get(sectionIndex) != null && sections.get(sectionIndex).getRows().size() > rowIndex ? offset + rowIndex : -1;
	}

	public static ArrayList<LuaWidget> getAncestorChain(LuaWidget widget) {
		ArrayList chain = new ArrayList();
		LuaWidget current = widget;

		// Walks up until an LuaForm is reached; a widget with no LuaForm ancestor would reach a null parent
		// and fail.
		while(!(current instanceof LuaForm)) {
			chain.add(current);
			current = current.getParent();
		}

		chain.add(current);
		// Reversed so the list runs form first and the given widget last.
		Collections.reverse(chain);
		return chain;
	}

	public static boolean isAutomationEnabled() {
		// True only when both the DEBUG flag and automationEnabled are set.
		if(!KonyMain.DEBUG || !KonyApplication.automationEnabled) {
			return false;
		}
		return true;
	}

	public static boolean isFetchingWidgetPath() {
		if(isAutomationEnabled() && AutomationManager.getMode() == AutomationManager.Mode.FETCH_WIDGET_PATH) {
			return true;
		}
		return false;
	}

	public static boolean isBlockingWidgetFetch() {
		// True in either FETCH_WIDGET_PATH or BLOCK_DURING_FETCHWIDGETPATH mode, both of which
		// require automation to be enabled.
		if(isFetchingWidgetPath() || (isAutomationEnabled() && (AutomationManager.getMode() == AutomationManager.Mode.BLOCK_DURING_FETCHWIDGETPATH))) {
			return true;
		}
		return false;
	}

	// builds the path from the form down to the widget: the widget itself plus segment, Image2 and marked container ancestors
	public static LuaTable getWidgetPathTable(LuaWidget widget) {
		ArrayList ids = new ArrayList();
		// Starts true so the widget passed in is always recorded on the first pass. After that,
		// only segment, Image2 and marked FlexContainer ancestors are added.
		boolean addNext = true;
		if (widget == null) {
			return null;
		} else {
			while(!(widget instanceof LuaForm)) {
				if (!(widget instanceof ContainerWidget)) {
					// The == test works because intern() returns the same instance as the interned
					// literal.
					if (widget.getType().intern() == "SegmentUI2" && (Object)widget instanceof RecyclerSegUI) {
						ids.add(widget.getID());
						addNext = false;
					} else if (widget instanceof Image2Widget) {
						ids.add(widget.getID());
						addNext = false;
					}
				} else if ((widget instanceof app.animation.FlexContainer) && (((app.animation.FlexContainer)widget).hasPendingInit() || ((app.animation.FlexContainer)widget).isMaster())) {
					ids.add(widget.getID());
					addNext = false;
				}

				if (addNext) {
					ids.add(widget.getID());
					addNext = false;
				}

				widget = widget.getParent();
			}

			ids.add(widget.getID());
			LuaTable table = new LuaTable();

			// ids were gathered child first; copying them backwards puts the form first. Example:
			// a label in a segment in a plain container in form "frm" gives frm, seg, lbl, and the
			// plain container is skipped.
			for(int i = ids.size() - 1; i >= 0; --i) {
				table.add(ids.get(i));
			}

			return table;
		}
	}

	public static String getDeviceType() {
		String deviceType = "Mobile/";
		// Height in pixels divided by 160 times density gives inches. Example: 2400 px at density
		// 2.625 is about 5.7 inches, so "Mobile/". Only the height is compared, against 6 inches.
		if ((float)screenHeight / (160.0F * density) > 6.0F) {
			deviceType = "Tablet/";
		}

		return deviceType;
	}


	/**
	 * Returns null when the file does not exist or reading throws; errors are logged, not
	 * rethrown.
	 */
	public static String readFileContent(String path){
		KonyApplication.getKonyLoggerInstance().log(0,"KonyAutomationUtil","Entry of getContentFromFile API");
		String content = null;
		com.solvavo.api.io.StorageFile file;
		try{
			if((file = new com.solvavo.api.io.StorageFile(path, 0L)).exists()) {
				content = file.readBytes().getText();
			}
		}catch(Exception e){
			KonyApplication.getKonyLoggerInstance().log(2,"KonyAutomationUtil","Unable to read pom file");
			KonyApplication.getKonyLoggerInstance().log(2,"KonyAutomationUtil",e.getMessage());
		}
		KonyApplication.getKonyLoggerInstance().log(0,"KonyAutomationUtil","Exit of getContentFromFile API");
		return content;
	}

	public static String readHttpContent(String address)
	{
		KonyApplication.getKonyLoggerInstance().log(0,"KonyAutomationUtil","Entry of getContentFromHttp API");
		StringBuilder builder = new StringBuilder();
		try{
			URL url;
			HttpURLConnection connection;
			(connection = (HttpURLConnection)(url = new URL(address)).openConnection()).setConnectTimeout(10000);
			connection.setRequestMethod("GET");
			connection.connect();
			int responseCode;
			// Only HTTP 200 returns a body. Other codes and exceptions are logged and give null.
			if((responseCode = connection.getResponseCode()) == HttpURLConnection.HTTP_OK) {
				BufferedReader reader;
				String line;
				// The append sits in the update clause, and readLine strips line endings, so lines
				// are joined with no separators.
				for(reader = new BufferedReader(new InputStreamReader(connection.getInputStream())); (line = reader.readLine()) != null; builder.append(line)) {
				}
				reader.close();
				return builder.toString();
			}
			KonyApplication.getKonyLoggerInstance().log(2,"KonyAutomationUtil","Unable to read content from http request");
		}catch(Exception e){
			KonyApplication.getKonyLoggerInstance().log(2,"KonyAutomationUtil","Unable to read content from http request");
			KonyApplication.getKonyLoggerInstance().log(2,"KonyAutomationUtil",e.getMessage());

		}
		KonyApplication.getKonyLoggerInstance().log(0,"KonyAutomationUtil","Exit of getContentFromFile API");
		return null;
	}

}
