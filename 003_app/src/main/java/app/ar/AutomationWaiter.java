package app.ar;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.fl;
import com.solvavo.api.ui.LuaForm;

import java.util.ArrayList;

/**
 * Blocking waits used by automation, polling every 500 ms until forms, animations or widgets are
 * ready.
 */
public final class AutomationWaiter {
	private static final Object lock = new Object();

	public static void sleepMillis(int t) {
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
		}
	}

	//check if form is active
	private static boolean isFormActive(String formID) {
		try {
			// A form counts as active only when it is the current form and its view is attached to
			// the window.
			if (formID != null && LuaForm.getCurrentForm() != null) {
				//To check if the form is the current one and is attached to the window
				if (LuaForm.getCurrentForm().getID().equals(formID) && LuaForm.getCurrentForm().getViewForAutomation().isAttachedToWindow()) {
					return true;
				}
			}
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
		}
		return false;
	}

	//this function can be directly used at java code to waitForForms irrespective of waitForForm API's timeout
	public static void waitForForms() {
		try {
			// Polls with no limit until at least one form is loaded; interruption ends the wait
			// early.
			while (fl.RR.size() == 0) {
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
		}
	}

	//this method uses the waitForForms method to be able to support the timeouts.
	public static boolean waitForFormsTimeout(final long timeout) {
			try {
				// The lock is held before the helper thread starts, so its notify cannot arrive
				// before wait() begins.
				synchronized (lock) {
					Thread th = new Thread() {
						@Override
						public void run() {
							AutomationWaiter.waitForForms();
							synchronized (lock) {
								lock.notify();
							}
						}
					};
					th.start();
					lock.wait(timeout);

					//after wait has completed either due to timeout or because of th thread completing, we return whether any form is loaded.
					return fl.RR.size() != 0;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		return false;
	}

	public static void waitForAnimation(Object[] path) {
		LuaWidget widget = AutomationUtil.findWidget(path);
		// Polls without a timeout until animationIsDone is set or the thread is interrupted.
		while (true) {
			if (widget.animationIsDone)
				return;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
				return;
			}
		}
	}

	public static boolean waitForWidget(Object[] path, final long timeout) {
		//Parsing the widget path
		int index = AutomationUtil.indexOfBracket((String[])path);
		if (index != -1) {
			Object[] parsedObj = AutomationUtil.parseWidgetPath((String[])path, index);
			path = AutomationUtil.toStringArray(parsedObj[0]);
		}
		final String[] widgetPath = (String[])path;
		final Boolean[] returnValue = new Boolean[1];
		returnValue[0] = false;
		if (widgetPath != null) {
			final String formID = (String) AutomationUtil.getFormId(widgetPath[0]);
			final ArrayList<Object> loadedComponents = new ArrayList<Object>();
			try {
				Thread th = new Thread() {
					@Override
					public void run() {
						try {
							//Actual logic
							for (int i = 0; i < widgetPath.length; i++) {
								// Each level resets the result, so true is set only when the last
								// path element is found.
								returnValue[0] = false;
								loadedComponents.add(widgetPath[i]);
								LuaWidget newWidget = null;
								while (true) {
									//If the thread gets interrupted we return immediately.
									if (this.isInterrupted()) {
										return;
									}
									if (i == 0) { //the first element is the form, only check that it is active
										if (formID != null) {
											if (isFormActive(formID)) {
												if (i == widgetPath.length - 1)
													returnValue[0] = true;
												break;
											}
										}
										else {
											try {
												newWidget = (LuaWidget) AutomationUtil.findWidgetInstance(loadedComponents);
											}catch (Exception e){
												newWidget = null;
											}
											if (newWidget != null && newWidget.getWidget() != null && newWidget.getWidget().isShown() && newWidget.getWidget().isAttachedToWindow()) {
												// A Map widget is not treated as ready until its KR
												// flag is set.
												if(!(newWidget.getType().intern() == "Map" && !((KonyMapV2) newWidget.getViewForAutomation()).mapIsLoaded))
													break;
											}
										}
									} else {
										try {
											// Lookup failures count as not yet present and are
											// retried on the next poll.
											newWidget = (LuaWidget) AutomationUtil.findWidgetInstance(loadedComponents);
										}catch (Exception e){
											newWidget = null;
										}
										if (newWidget != null && newWidget.getWidget() != null && newWidget.getWidget().isShown() && newWidget.getWidget().isAttachedToWindow()) {
											if(!(newWidget.getType().intern() == "Map" && !((KonyMapV2) newWidget.getViewForAutomation()).mapIsLoaded)){
												if (i == widgetPath.length - 1)
													returnValue[0] = true;
												break;
											}
										}
									}
									Thread.sleep(500);
								}
								//We exit all the iterations of the parent loop if the thread has been interrupted
								if (this.isInterrupted()) {
									return;
								}
							}
						} catch (InterruptedException e) {
							KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
						}
					}
				};
				th.start();
				//Join internally calls a wait method
				th.join(timeout);

				//This ensures that the thread gets interrupted after the wait method completes
				if (th.isAlive() && !th.isInterrupted()) {
					th.interrupt();
				}
			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
			}
		}
		return returnValue[0];
	}
}
