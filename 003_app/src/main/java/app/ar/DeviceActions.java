/*
 * Runs device-level test actions on the UI thread and blocks the calling thread until each one
 * finishes: pressing back, forcing orientation and saving a screenshot. Each public method takes
 * the shared lock, posts a Runnable through KonyMain.runOnMainThread, then waits on the lock. The
 * Runnable does its work under the same lock and calls notify, which releases the caller. Failures
 * other than interruption reach the script side as a LuaError with code 200.
 */
package app.ar;

import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.FileHandle;
import com.solvavo.api.io.FileSystem;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.util.Date;

public final class DeviceActions {
	/**
	 * Monitor for the handshake between the caller and the UI thread. The Runnable can only enter
	 * it after the caller's wait() has released it, so its notify cannot fire before the caller is
	 * waiting.
	 */
	private static final Object lock;
	
	public static void pressBack() {
		try {
			synchronized(DeviceActions.lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public final void run() {
						synchronized(DeviceActions.lock) {
							// Sends a down event and then an up event for key code 4, the Android
							// back key, so the activity sees one whole press.
							KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(0, 4));
							KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(1, 4));
							DeviceActions.lock.notify();
						}
					}
				});
				// Releases the lock and blocks until the Runnable calls notify. An interrupt ends
				// the wait early and is only printed, so the method returns without confirmation.
				DeviceActions.lock.wait();
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", ex.toString());
		}
	}
	
	public static void setOrientation(final int val) {
		try {
			synchronized(DeviceActions.lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public final void run() {
						synchronized(DeviceActions.lock) {
							// A value of 0 requests portrait (1), a value of 1 requests landscape
							// (0), and any other value falls back to portrait.
							switch (val) {
		                        case 0: {
		                            KonyMain.getActContext().setRequestedOrientation(1);
		                            break;
		                        }
		                        case 1: {
		                            KonyMain.getActContext().setRequestedOrientation(0);
		                            break;
		                        }
		                        default: {
		                            KonyMain.getActContext().setRequestedOrientation(1);
		                            break;
		                        }
							}
							DeviceActions.lock.notify();
						}
					}
				});
				DeviceActions.lock.wait();
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", ex.toString());
		}
	}
	
	public static void takeScreenshot(final Object[] obj) {
		try {
			synchronized (DeviceActions.lock) {
				final LuaWidget luaWidget;
				// The widget is resolved on the calling thread before posting; a null argument
				// captures the whole current form.
				if (obj == null) {
					luaWidget = LuaForm.getCurrentForm();
				} else {
					luaWidget = AutomationUtil.findWidget(obj);
				}
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public final void run() {
						synchronized (DeviceActions.lock) {
							final Date date = new Date();
							// The name has one-second resolution and a 12-hour hh field, so shots
							// taken in the same second give the same file path.
							final String stamp = DateFormat.format("yyyy-MM-dd_hh-mm-ss", date).toString();
							try {
								final String appName = AutomationUtil.getAppName(KonyMain.getAppContext());
								final StringBuilder sb = new StringBuilder("/sdcard/Automation/Screenshots/");
								sb.append(appName);
								sb.append("/");
								final String directory = sb.toString();
								final String filePath = directory + stamp + ".jpg";
								final File file = new File(directory);
								if (!file.exists()) {
									file.mkdirs();
								}
								final ScriptImage image = (ScriptImage) KonyJSVM.createJSObject("kony.image.Image", new Object[] { luaWidget });
								final RawBytes bytes = image.getRawBytes(-1);
								final FileHandle imageFile = FileSystem.getFile(filePath);
								if (imageFile.createFile()) {
									imageFile.write(bytes, true);
								}
							} catch (Throwable t) {
								KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(t));
							}
							DeviceActions.lock.notify();
						}
					}
				});
				DeviceActions.lock.wait();
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} catch (Exception ex2) {
			ex2.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", ex2.toString());
		}
	}
	
	static {
		lock = new Object();
	}
}
