/*
 * Runs UI automation steps on the main thread and blocks the calling thread until each one
 * finishes: a Back key press, an orientation request, saving a screenshot file, and returning a
 * base64 image of the current form. Each method holds lock, posts a Runnable through
 * KonyMain.runOnMainThread and waits; the Runnable takes the same lock, does its work and calls
 * notify. Results cross threads through one-element arrays written inside the Runnable and read
 * after the wait returns.
 */
package automation;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.KeyEvent;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.io.StorageFile;
import com.solvavo.api.io.FileSystem;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs UI actions on the main thread (KonyMain.runOnMainThread) and blocks the caller until they
 * complete.
 */
public final class AutomationUtils {
	// Each call blocks the calling thread until the posted action has run and notified this lock
	private static final Object lock = new Object();

	public static void pressBack () {
		try {
			// The caller keeps lock until lock.wait() releases it, and the posted task needs lock
			// before it can notify, so the notify cannot happen before the caller is waiting and
			// be lost.
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							// A down event followed by an up event makes one full Back key press
							// on the current activity.
							KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
							KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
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

	}

	public static void setScreenOrientation (final int orientation) {
		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized (lock) {
							// Orientation 1 requests landscape; 0 and every other value request
							// portrait.
							switch(orientation) {
								case 0:
									KonyMain.getActContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									break;
								case 1:
									KonyMain.getActContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									break;
								default:
									KonyMain.getActContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									break;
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
	}

	public static void captureScreenshot (Object[] widgetPath) {
		// A one-element array lets the main-thread task report whether the file was written; the
		// value stays false on every failure path.
		final Boolean[] captured = new Boolean[]{Boolean.valueOf(false)};

		try {
			synchronized(lock) {
				LuaWidget widget;
				if(widgetPath == null) {
					// A null path captures LuaForm.getCurrentForm() in place of a looked-up widget.
					widget = LuaForm.getCurrentForm();
				} else {
					// The widget lookup runs on the calling thread before anything is posted.
					widget = AutomationUtil.findWidget(widgetPath);
				}

				if(widget == null) {
					// This Exception is caught by the outer catch below and rethrown as a
					// LuaError.
					throw new Exception("AutomationThread The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions.");
				}

				final LuaWidget target = widget;
				KonyMain.runOnMainThread(new Runnable() {
					public final void run() {
						synchronized(lock) {
							Date date = new Date();
							SimpleDateFormat format;
							String timestamp = (format = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss")).format(date);

							// Failures in here are only logged, and lock.notify still runs
							// afterwards, so a failed capture does not leave the caller waiting.
							try {
								String appName = AutomationUtil.getAppName(KonyMain.getAppContext());
								LuaTable dirs = null;
								String baseDir;
								// Falls back to the first entry of getExternalFilesDirPaths when
								// getExternalFilesDirPath yields null; if both fail, captured stays false.
								if((baseDir = FileSystem.getExternalFilesDirPath()) == null) {
									Log.d("AutomationThread", "getExternalFilesDir returned null.Checking getExternalFilesDirs API");
									if((dirs = FileSystem.getExternalFilesDirPaths()) != null && dirs.size() > 0) {
										baseDir = (String)dirs.list.get(0);
									} else {
										throw new Exception("AutomationThreadgetExternalFilesDir,getExternalFilesDirs returned null");
									}
								}

								String dir;
								// The file goes under baseDir/Automation/Screenshots/appName/,
								// named by the second-resolution timestamp plus .jpg.
								String path = (dir = baseDir + "/Automation/Screenshots/" + appName + "/") + timestamp + ".jpg";
								File folder;
								if(!(folder = new File(dir)).exists()) {
									folder.mkdirs();
								}

								app.animation.KonyImage image = (app.animation.KonyImage)KonyJSVM.createJSObject("voltmx.image.Image", new Object[]{target});
								RawBytes bytes = image.encodeAs(1);
								StorageFile file;
								// Bytes are written only when createNewFile reports a newly
								// created file; otherwise captured stays false.
								if((file = FileSystem.getFile(path)).createNewFile()) {
									captured[0] = Boolean.valueOf(file.write(bytes, true));
								}
							} catch (Throwable e) {
								KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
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

		// This check also runs after an interrupted wait, when the task may not have set the flag,
		// and then it throws as well.
		if(!captured[0].booleanValue()) {
			throw new LuaError(200, "Jasmine Exception", "Unable to capture screenshot");
		}

	}

	public static Object captureWidgetImage () {
		// The holder for the encoded image; it stays null if encoding throws.
		final Object[] result = new Object[]{null};
		final LuaForm current = LuaForm.getCurrentForm();
		// Returns null without blocking when LuaForm.getCurrentForm() yields null.
		if(current == null) {
			return null;
		} else {
			try {
				synchronized(lock) {
					KonyMain.runOnMainThread(new Runnable() {
						public final void run() {
							synchronized(lock) {
								try {
									app.animation.KonyImage image = (app.animation.KonyImage)KonyJSVM.createJSObject("voltmx.image.Image", new Object[]{current});
									RawBytes bytes = image.encodeAs(1);
									// The encoded form image is turned into a base64 value through
									// CoreLibraryImpl's convertToBase64 and handed back via
									// result.
									result[0] = new com.solvavo.api.CoreLibraryImpl(KonyMain.getAppContext()).execute("convertToBase64", new Object[]{bytes});
								} catch (Throwable e) {
									KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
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
				// Unlike the other methods, failures here are only printed, so the caller receives
				// whatever result holds, null when encoding failed.
				e.printStackTrace();
			}

			return result[0];
		}
	}
}
