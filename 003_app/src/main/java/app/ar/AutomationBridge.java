/*
 * Reads automation properties of app widgets and blocks the calling thread until the answer is
 * ready. View properties are read from the Android view on the main thread, and script properties
 * come from the script function "_getProperty" run on the JS task queue. Both methods post a task
 * while holding the shared lock, then wait on it. The task writes into a one-element array and
 * notifies. Failures come back as a LuaError, with code 200 or with the code and message from an
 * error table that the script returns.
 */
package app.ar;

import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import automation.LuaTableUtil;

public final class AutomationBridge {
	/**
	 * The caller holds this lock while posting and only releases it inside wait(). The posted task
	 * must enter its own synchronized block before it can notify, so its notify cannot fire before
	 * the caller is waiting.
	 */
	private static final Object lock = new Object();
    public static Object[] getViewProperty(final Object[] params, final String property) {
        final Object[] returnValue = new Object[1];
			// The widget is resolved on the calling thread and outside the try. That means
			// LuaError 201 or 203 from findWidget reaches the caller unwrapped.
			final LuaWidget widget = AutomationUtil.findWidget(params);
			try {
				synchronized (lock) {
					KonyMain.runOnMainThread(new Runnable() {
						@Override
						public final void run() {
							synchronized (lock) {
								View autView = widget.getViewForAutomation();
								if (property.equals("isVisible"))
									returnValue[0] = autView.isShown();
								else if (property.equals("isEnabled"))
									returnValue[0] = autView.isEnabled();
								else if (property.equals("isOffScreen")) {
									int[] locations = new int[2];
									autView.getLocationOnScreen(locations);
									int x = locations[0];
									int y = locations[1];
									// For example, a view at x = -300 with a measured width of 200
									// gives rightx = -100. That is below 0, so the view counts as
									// off screen and the result is true.
									int rightx = x + autView.getMeasuredWidth();
									int downy = y + autView.getMeasuredHeight();

									/* To check if a widget occupies screen.
                                    It's occupying screen if widget's right and down sides are not less than 0 and its left and top sides
                                    are not more than screenWidth and screenHeight respectively.
                                    */
									if (rightx >= 0 && downy >= 0
											&& x <= AutomationUtil.screenWidth
												&& y <= AutomationUtil.screenHeight) {
										returnValue[0] = false;
									} else {
										returnValue[0] = true;
									}
								} else if (property.equals("actualHeight"))
									returnValue[0] = autView.getMeasuredHeight();
								else if (property.equals("actualWidth"))
									returnValue[0] = autView.getMeasuredWidth();
								else if (property.equals("padding")) {
									// The padding values are stored in the order left, top, right,
									// bottom.
									LuaTable padding = new LuaTable();
									padding.add(autView.getPaddingLeft());
									padding.add(autView.getPaddingTop());
									padding.add(autView.getPaddingRight());
									padding.add(autView.getPaddingBottom());
									returnValue[0] = padding;
								} else if (property.equals("automationId")) {
									returnValue[0] = autView.getId();
								} else if (property.equals("opacity")) {
									returnValue[0] = autView.getAlpha();
								}

								lock.notify();
							}
						}
					});
					// Waiting releases the lock so the posted task can run. An unrecognized
					// property name leaves returnValue[0] null.
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				throw new LuaError(200, "Jasmine Exception", e.toString());
			}
		return returnValue;
    }

	//this function is called to execute JavaScript functions and return the result.
    public static Object[] getScriptProperty(final Object[] path, final String property) {
        final Object[] returnValue = new Object[1];
			try {
				synchronized (lock) {
					KonyMain.getJSTaskQueue().post(new Runnable() {
						@Override
						public final void run() {
							synchronized (lock) {

									// The function is looked up on every call. If it is missing,
									// nothing is stored and the result stays null.
									Function metaFunc = KonyMain.getVM().getFunction("_getProperty");
										if (metaFunc != null) {
											try {
												//the path is converted before it is passed to the JavaScript function
												Object[] returnedValueJS = metaFunc.invoke(metaFunc.getJSCallback(), new Object[] {LuaTableUtil.fromArray(path), property}, 0L);
												if (returnedValueJS != null && returnedValueJS.length > 0)
													returnValue[0] = returnedValueJS[0];
											} catch (Exception e) {
												KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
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
			} catch (Exception e) {
				e.printStackTrace();
				throw new LuaError(200, "Jasmine Exception", e.toString());
			}

		//Error handling
		LuaTable lTable = null;
		// The script reports failure by returning a table whose exceptionType is "Jasmine". Its
		// errorCode arrives as a Double and is narrowed to an int for the LuaError.
		if (returnValue[0] instanceof LuaTable) {
			lTable = (LuaTable)returnValue[0];
			if (lTable.getTable("exceptionType") != LuaNil.nil && lTable.getTable("exceptionType").toString().equals("Jasmine"))
				throw new LuaError(
						((Double) lTable.getTable("errorCode")).intValue(),
						"Jasmine Exception", lTable.getTable("errorMsg").toString());
		}

		return returnValue;
	}
}
