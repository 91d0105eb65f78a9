/*
 * Resolves automation widget paths and parses their bracketed row syntax. Lookups call the script
 * functions _getWidgetInstance and _getFormId on the main thread, then wait on `lock`. The answer
 * comes back through the static field `result`. Callers must not run on the main thread, or the
 * posted work never runs. Screen size is read once at class load for off-screen checks, and
 * `timeout` is only stored and returned here.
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
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public final class WidgetPathUtil {
	private static final Object lock = new Object();
	public static int screenHeight;
	public static int screenWidth;
	private static int timeout;
	/**
	 * Reset to null at the start of each lookup and set by the main-thread runnable before it
	 * notifies.
	 */
	private static Object result;

	/**
	 * Uses the label resource when one is set, otherwise the literal non-localized label.
	 */
	public static String getAppName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int labelRes = applicationInfo.labelRes;
		String appName;
		if(labelRes == 0) {
			appName = applicationInfo.nonLocalizedLabel.toString();
		} else {
			appName = context.getString(labelRes);
		}

		return appName;
	}

	public static void setTimeout(int value) {
		timeout = value;
	}

	public static int getTimeout() {
		return timeout;
	}

	/**
	 * Converts each entry of the table's list part with toString. A table holding "frm" and 2.0
	 * gives {"frm","2.0"}.
	 */
	public static String[] toStringArray(Object table) {
		Vector list = ((LuaTable) table).list;
		String[] strings = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			strings[i] = list.get(i).toString();
		}

		return strings;
	}

	/**
	 * Accepts two path forms. One starts with a container widget and follows getTable for each
	 * later key, waiting without limit until each child view is shown and attached. The other
	 * starts with a string and is resolved by the script lookup. Any other first element throws
	 * code 203. A null, empty or unresolved path throws code 201.
	 */
	public static LuaWidget findWidget(Object[] widgetPath) {
		Object widget = null;
		if(widgetPath != null && widgetPath.length > 0) {
			if(widgetPath[0] instanceof ContainerWidget) {
				widget = (ContainerWidget) widgetPath[0];

				for (int i = 1; i < widgetPath.length; i++) {
					widget = (LuaWidget) ((LuaWidget) widget).getTable(widgetPath[i]);

					while ((((LuaWidget) widget).getWidget() == null || (!((LuaWidget) widget).getWidget().isShown() || !((LuaWidget) widget).getWidget().isAttachedToWindow()))) {
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				if(!(widgetPath[0] instanceof String)) {
					throw new LuaError(203, "Jasmine Exception", "Invalid type of argument");
				}

				widget = (LuaWidget) findWidgetByPath(widgetPath);
			}
		}

		if(widget == null) {
			throw new LuaError(201, "Jasmine Exception", "The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions.");
		} else {
			return (LuaWidget) widget;
		}
	}

	public static Object resolveWidget(ArrayList<Object> segments) {
		Object[] path;
		path = segments.toArray(new Object[segments.size()]);
		return findWidgetByPath(path);
	}

	/**
	 * Calls _getWidgetInstance with the path as a table. A LuaWidget is returned as is. An error
	 * table becomes a LuaError with its errorCode and errorMsg. Anything else, including a missing
	 * function, gives null.
	 */
	private static Object findWidgetByPath(final Object[] widgetPath) {
		result = null;

		try {
			synchronized (lock) {
				KonyMain.getMainHandler().post(new Runnable() {
					public final void run() {
						synchronized (WidgetPathUtil.lock) {
							Function function = KonyMain.getVM().getFunction("_getWidgetInstance");
							if(function != null) {
								try {
									Object[] results = function.invoke(function.getJSCallback(), new Object[]{LuaTableUtil.fromArray(widgetPath)}, 0L);
									if(results != null && results.length > 0) {
										WidgetPathUtil.result = results[0];
									}
								} catch (Exception e) {
									KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomationUtil", Log.getStackTraceString(e));
									WidgetPathUtil.lock.notify();
								}
							}

							WidgetPathUtil.lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if(result instanceof LuaWidget) {
			return result;
		} else {
			if(result instanceof LuaTable) {
				LuaTable error = (LuaTable) result;
				// errorCode arrives as a Double, so it is unboxed and narrowed to int.
				throw new LuaError((int) ((Double) error.getTable("errorCode")).doubleValue(), "Jasmine Exception", error.getTable("errorMsg").toString());
			}

			return null;
		}
	}

	/**
	 * Uses the same main-thread handoff with _getFormId and the form name. Returns the raw first
	 * result, or null.
	 */
	public static Object getFormId(final String formName) {
		result = null;

		try {
			synchronized (lock) {
				KonyMain.getMainHandler().post(new Runnable() {
					public final void run() {
						synchronized (WidgetPathUtil.lock) {
							Function function = KonyMain.getVM().getFunction("_getFormId");
							if(function != null) {
								try {
									Object[] results = function.invoke(function.getJSCallback(), new Object[]{formName}, 0L);
									if(results != null && results.length > 0) {
										WidgetPathUtil.result = results[0];
									}
								} catch (Exception e) {
									KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomationUtil", Log.getStackTraceString(e));
									WidgetPathUtil.lock.notify();
								}
							}

							WidgetPathUtil.lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the index of the first segment containing '[', or -1. For {"frm","seg[1,3]","lbl"}
	 * it returns 1.
	 */
	public static int indexOfSegmentBracket(String[] widgetPath) {
		for (int i = 0; i < widgetPath.length; i++) {
			if(widgetPath[i].contains("[")) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Splits the path into three tables: the path through the segment name, the one or two row
	 * numbers, and the child path. {"frm","seg[1,3]","lbl"} gives {"frm","seg"}, {1.0,3.0} and
	 * {"lbl"}. Non-numeric or negative indices, or more than two, throw code 207.
	 */
	public static Object[] splitWidgetPath(String[] widgetPath, int bracketIndex) {
		Object[] parts = new Object[3];
		LuaTable segmentPath = new LuaTable();
		LuaTable rowInfo = new LuaTable();
		LuaTable childPath = new LuaTable();

		int index;
		for (index = 0; index < bracketIndex; index++) {
			segmentPath.add(widgetPath[index]);
		}

		String[] bracketParts = widgetPath[index].split("\\[");
		segmentPath.add(bracketParts[0]);
		parts[0] = segmentPath;
		String[] indices = bracketParts[1].split("\\]")[0].split("\\,");
		if(indices.length <= 2 && indices.length > 0) {
			int i;
			for (i = 0; i < indices.length; i++) {
				try {
					double number = Double.parseDouble(indices[i]);
					if(number < 0.0D) {
						throw new LuaError(207, "Jasmine Exception", "Invalid row info found. Excepted integer type for section and row index.");
					}

					rowInfo.add(new Double(number));
				} catch (NumberFormatException e) {
					throw new LuaError(207, "Jasmine Exception", "Invalid row info found. Excepted integer type for section and row index.");
				}
			}

			parts[1] = rowInfo;

			for (i = index + 1; i < widgetPath.length; i++) {
				childPath.add(widgetPath[i]);
			}

			parts[2] = childPath;
			return parts;
		} else {
			throw new LuaError(207, "Jasmine Exception", "Invalid number of arguments passed for segment row index");
		}
	}

	/**
	 * Adds the row counts of earlier sections to rowIndex. For sections of 3 and 4 rows, section 1
	 * row 2 gives 5. Returns -1 if the row is past the end of its section.
	 */
	public static int flatRowIndex(Vector<SegmentModel.Section> sections, int sectionIndex, int rowIndex) {
		int result = 0;

		for (int i = 0; i < sections.size() && i < sectionIndex; i++) {
			result += ((SegmentModel.Section) sections.get(i)).getRows().size();
		}

		if(sections.get(sectionIndex) != null && ((SegmentModel.Section) sections.get(sectionIndex)).getRows().size() > rowIndex) {
			return result + rowIndex;
		} else {
			return -1;
		}
	}

	/**
	 * Follows parent links up to the enclosing form and returns the chain from the form down to
	 * the widget, inclusive.
	 */
	public static ArrayList<LuaWidget> getWidgetPath(LuaWidget widget) {
		ArrayList<LuaWidget> path = new ArrayList<LuaWidget>();
		while (!(widget instanceof LuaForm)) {
			path.add(widget);
			widget = widget.getParent();
		}

		path.add(widget);
		Collections.reverse(path);
		return path;
	}

	static {
		int bi = KonyMain.screenDensity;
		// Display size in pixels, read once at class load.
		screenHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
		screenWidth = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
		timeout = 500;
	}
}
