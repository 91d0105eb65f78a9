/*
 * Handles the form's device menu click by looking up the script callback stored under the form's
 * ATTR_ON_DEVICE_MENU_CLICK key and calling it with the form as its single argument. The callback
 * runs at once, or is posted to the main handler when the form's deferCallbacks flag is set. Any
 * failure is logged under the "LuaForm" tag and reaches the caller as a LuaError.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

final class FormDeviceMenuListener implements FormListeners.LuaFormLoadListener {
	final LuaForm form;

	FormDeviceMenuListener(final LuaForm form) {
		super();
		this.form = form;
	}

	@Override
	public final void onDeviceMenuClick() {
		final Object h;
		// The callback is looked up again on every click and cached in the form's
		// onDeviceMenuClickCallback field; a nil entry stores null, so clearing the attribute in
		// script stops the call.
		this.form.onDeviceMenuClickCallback = (((h = this.form.getTable(LuaForm.ATTR_ON_DEVICE_MENU_CLICK)) != LuaNil.nil) ? ((Function) h)
				: null);
		if (this.form.onDeviceMenuClickCallback != null) {
			// When deferred, the posted Runnable reads onDeviceMenuClickCallback when it runs, not
			// now, so it calls whatever the field holds at that time.
			if (!this.form.deferCallbacks) {
				try {
					((Function) this.form.onDeviceMenuClickCallback)
							.execute(new Object[] { this.form });
				} catch (Exception ex) {
					KonyApplication.getKonyLoggerInstance().log(0, "LuaForm",
							new StringBuilder().append(ex.getMessage())
									.toString());
					// A LuaError from the script is rethrown unchanged; any other exception is
					// wrapped in a new LuaError with code 605 and the original message appended.
					if (ex instanceof LuaError) {
						throw (LuaError) ex;
					}
					throw new LuaError(
							new StringBuilder()
									.append("Error in form OnDeviceMenuClick callback. ")
									.append(ex.getMessage()).toString(), 605);
				}
			} else {
				KonyMain.getMainHandler().post(new Runnable() {
					private FormDeviceMenuListener task;
					{
						this.task = FormDeviceMenuListener.this;
					}

					@Override
                    public final void run() {
						try {
							((Function) this.task.form.onDeviceMenuClickCallback)
									.execute(new Object[] { this.task.form });
						} catch (Exception ex) {
							KonyApplication.getKonyLoggerInstance()
									.log(0,
											"LuaForm",
											new StringBuilder().append(
													ex.getMessage()).toString());
							if (ex instanceof LuaError) {
								throw (LuaError) ex;
							}
							throw new LuaError(
									new StringBuilder()
											.append("Error in form OnDeviceMenuClick. ")
											.append(ex.getMessage()).toString(),
									605);
						}
					}
				});
			}
		}
	}
}
