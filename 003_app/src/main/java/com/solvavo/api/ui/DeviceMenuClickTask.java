/*
 * When the device menu is clicked, reads the form's device-menu property and stores it on the form
 * as a Function. It then calls that Function with the form as its only argument, either at once
 * or, when the form defers callbacks, from a message posted to the main handler. Failures are
 * logged and rethrown as LuaError.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * Runs the form's OnDeviceMenuClick callback
 */
final class DeviceMenuClickTask implements ContentView.OnMenuClickListener {

	final LuaForm renderState;

	DeviceMenuClickTask(LuaForm renderState) {
		this.renderState = renderState;
	}

	@Override
	public void onMenuClick() {
		Object callback = renderState.getProperty(LuaForm.ATTR_ON_DEVICE_MENU_CLICK);
		// LuaNil.nil becomes null, and the field is rewritten on every click, so clearing the
		// property stops later calls.
		renderState.deviceMenuCallback = callback == LuaNil.nil ? null : (Function) callback;
		if (renderState.deviceMenuCallback != null) {
			if (!renderState.deferCallbacks) {
				try {
					((Function) renderState.deviceMenuCallback).execute(new Object[] { renderState });
				} catch (Exception e) {
					KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + e.getMessage());
					// A LuaError keeps its own message and code; any other exception is wrapped
					// with code 605.
					if (e instanceof LuaError) {
						throw ((LuaError) e);
					}
					throw new LuaError("Error in form OnDeviceMenuClick callback. " + e.getMessage(),
							605);
				}
			} else {
				KonyMain.getHandler().post(new Runnable() {
					public void run() {
						// The field is read again when the message runs, so a click that cleared
						// the property in between skips this call.
						if (renderState.deviceMenuCallback == null) {
							return;
						}
						try {
							((Function) renderState.deviceMenuCallback).execute(new Object[] { renderState });

						} catch (Exception e) {
							KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + e.getMessage());
							if (e instanceof LuaError) {
								throw (LuaError) e;
							}
							throw new LuaError("Error in form OnDeviceMenuClick. " +
									e.getMessage(), 605);
						}
					}
				});
			}
		}
	}
}
