/*
 * Looks up the form's device menu click function and calls it with the form as its only argument.
 * It calls it at once, or later through the main handler when the form defers callbacks. Any
 * failure is logged and rethrown as a LuaError with code 605, and a LuaError thrown by the
 * callback is rethrown unchanged.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * @ingroup forminternal
 * Runs the form's OnDeviceMenuClick callback.
 */
final class FormMenuClickHandler implements FormLayout.LifecycleListener {
	final LuaForm formController;

	FormMenuClickHandler(LuaForm form) {
		this.formController = form;
	}

	public final void onLifecycle() {
		// Cleared first, so a nil attribute leaves no stale function from an earlier call.
		formController.onDeviceMenuClickCallback = null;
		Object obj;
		if ((obj = formController.getTable(LuaForm.ATTR_ON_DEVICE_MENU_CLICK)) !=
				LuaNil.nil) {
			formController.onDeviceMenuClickCallback = (Function) obj;
		}
		if (formController.onDeviceMenuClickCallback != null) {
			if (!formController.deferCallbacks) {
				try {
					formController.onDeviceMenuClickCallback.execute(new Object[] {
							formController
					});
				} catch (Exception error) {
					KonyApplication
					.getKonyLoggerInstance()
					.log(0, "LuaForm",
							new StringBuilder()
					.append(error.getMessage())
					.toString());
					if (error instanceof LuaError) {
						throw ((LuaError) error);
					}
					throw new LuaError(
							"Error in form OnDeviceMenuClick callback. "
							+ error.getMessage(), 605);
				}
			} else {
				KonyMain.getMainHandler().post(new Runnable() {
					public final void run() {
						// Checked again when the task runs, because the field can be reset to null
						// between posting and running, for example by a later onLifecycle call
						// that finds no attribute.
						if (formController.onDeviceMenuClickCallback == null) {
							return;
						}
						try {
							formController.onDeviceMenuClickCallback
							.execute(new Object[] {
									formController
							});
						} catch (Exception error) {
							KonyApplication
							.getKonyLoggerInstance()
							.log(0,
									"LuaForm",
									new StringBuilder()
							.append(error.getMessage())
							.toString());
							if (error instanceof LuaError) {
								throw ((LuaError) error);
							}
							throw new LuaError(
									"Error in form OnDeviceMenuClick. "
									+ error.getMessage(),
									605);
						}
					}
				});
			}
		}
	}
}
