/*
 * Provides blocking helpers that press back, change screen orientation, save a screenshot file, or
 * return a screenshot as base64. Each one holds LOCK while posting its runnable and only releases
 * it inside wait(). The runnable therefore cannot reach notify() before the caller is waiting. An
 * interrupt is printed and swallowed. Other exceptions become a LuaError with code 200, except in
 * captureScreen, which only prints them.
 */
package app.automation;

import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.util.Date;

// Each action runs on the UI thread while the calling thread waits on LOCK until it is done.
public final class Automation {
	
	private static final Object LOCK = new Object();
	
	public static void pressBack () {
		try {
			// Holding LOCK before posting is what keeps the notify from being lost. The UI
			// runnable blocks on the same monitor until wait() releases it.
			synchronized (LOCK) {
				KonyMain.runOnMainThread(new Runnable () {
					@Override
					public void run() {
						synchronized (Automation.LOCK) {
							// Dispatches two key events in turn to the activity before waking the
							// caller.
							KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(0, 4));
							KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(1, 4));
							Automation.LOCK.notify();
						}
					}
				});
				LOCK.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	public static void setOrientation (final int orientation) {
		try {
			synchronized (LOCK) {
				KonyMain.runOnMainThread(new Runnable () {
					@Override
					public void run() {
						synchronized (Automation.LOCK) {
							// An orientation of 1 requests value 0. An orientation of 0, or any
							// other value, requests 1.
							switch (orientation) {
								case 0:
									KonyMain.getActContext().setRequestedOrientation(1);
									break;
								case 1:
									KonyMain.getActContext().setRequestedOrientation(0);
									break;
								default:
									KonyMain.getActContext().setRequestedOrientation(1);
									break;
							}
							Automation.LOCK.notify();
						}
					}
				});
				LOCK.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	public static void takeScreenshot (Object[] args) {
		try {
			synchronized (LOCK) {
				final LuaWidget widget;
				// The widget is resolved on the calling thread before posting. A null args means
				// the current form is used.
				if (args == null) {
					widget = LuaForm.getCurrentForm();
				} else {
					widget = WidgetUtil.findWidget(args);
				}
				KonyMain.runOnMainThread(new Runnable () {
					@Override
					public void run() {
						synchronized (Automation.LOCK) {
							Date date = new Date();
							// The file name comes from the formatted date and time.
							String stamp = DateFormat.format("yyyy-MM-dd_hh-mm-ss", date).toString();
							try {
								String appName = WidgetUtil.getAppName(KonyMain.getAppContext());
								String folder = new StringBuilder("/sdcard/Automation/Screenshots/").append(appName).append("/")
										.toString();
								String path = folder + stamp + ".jpg";
								File dir = new File(folder);
								if (!dir.exists()) {
									dir.mkdirs();
								}
								app.animation.KonyImage image = (app.animation.KonyImage) KonyJSVM.createJSObject("kony.image.Image",
										new Object[]{widget});
								RawBytes bytes = image.encodeAs(-1);
								com.solvavo.api.io.StorageFile file = com.solvavo.api.io.FileSystem.getFile(path);
								// Bytes are written only when createNewFile returns true, so a
								// name that already exists leaves that file unchanged.
								if (file.createNewFile()) {
									file.write2(bytes, true);
								}
							} catch (Throwable t) {
								KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(t));
							}
							Automation.LOCK.notify();
						}
					}
				});
				LOCK.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	public static Object captureScreen () {
		// A one-slot array lets the UI runnable hand its result back, since the anonymous class
		// cannot assign a local. The slot stays null if encoding or conversion fails.
		final Object[] result = new Object[1];
		result[0] = null;
		final LuaForm widget = LuaForm.getCurrentForm();
		// With no current form, nothing is posted and null is returned at once.
		if (widget == null) {
			return null;
		}
		try {
			synchronized (LOCK) {
				KonyMain.runOnMainThread(new Runnable () {
					@Override
					public void run() {
						synchronized (Automation.LOCK) {
							try {
								app.animation.KonyImage image = (app.animation.KonyImage) KonyJSVM.createJSObject("kony.image.Image",
										new Object[]{(LuaWidget) widget});
								RawBytes bytes = image.encodeAs(1);
								result[0] = new com.solvavo.api.CoreLibraryImpl(KonyMain.getAppContext()).execute("convertToBase64", new Object[]{bytes});
							} catch (Throwable t) {
								KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(t));
							}
							Automation.LOCK.notify();
						}
					}
				});
				LOCK.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result[0];
	}
}
