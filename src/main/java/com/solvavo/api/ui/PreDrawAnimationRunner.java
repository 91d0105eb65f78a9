/*
 * Prepares a widget for animation at a given index, then starts its animation from animTable.
 * Nothing happens while the form is in the backup state.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * @ingroup forminternal
 * Prepares a widget and starts its animation, on newer platforms just before
 * the form's next draw.
 */
final class PreDrawAnimationRunner implements Runnable {
	final LuaForm formController;
	final LuaWidget widget;
	private int animIndex;
	final Object animTable;

	PreDrawAnimationRunner(LuaForm formController, LuaWidget widget,
			int animIndex, Object animTable) {
		this.formController = formController;
		this.widget = widget;
		this.animIndex = animIndex;
		this.animTable = animTable;
	}

	public final void run() {
		if (this.formController.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}
		formController.prepareWidgetAnimation(widget, animIndex);
		// Below Honeycomb the animation starts at once; otherwise it waits for the root view's
		// next pre-draw.
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) {
			widget.setAnimationNow((LuaTable) animTable, null);
			return;
		}
		formController.rootView.getViewTreeObserver()
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					public final boolean onPreDraw() {
						// In the backup state this draw goes ahead and the listener remains, so
						// the start is retried on the next draw.
						if (formController.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
							return true;
						}
						widget.setAnimationNow((LuaTable) animTable, null);
						formController.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
						// Having removed itself, the listener starts the animation only once and
						// cancels this draw pass.
						return false;
					}
				});
	}
}
