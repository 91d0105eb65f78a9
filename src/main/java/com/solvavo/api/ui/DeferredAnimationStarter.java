package com.solvavo.api.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * A runnable that inserts a widget and starts its animation
 *
 */
final class DeferredAnimationStarter implements Runnable {

	final LuaForm form;
	final LuaWidget widget;
	private int index;
	final Object animTable;

	DeferredAnimationStarter(LuaForm form, LuaWidget widget, int index, Object animTable) {
		this.form = form;
		this.widget = widget;
		this.index = index;
		this.animTable = animTable;
	}

	public final void run() {
		// A backed-up form is not shown, so nothing is inserted or animated.
		if (form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}
		form.prepareWidgetAnimation(widget, index);
		// Below SDK 11 the animation starts at once. Newer versions wait for the next pre-draw so
		// the inserted widget has been laid out.
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) {
			widget.setAnimationNow((LuaTable) animTable, null);
			return;
		}
		//Let the form load itself
		form.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				// While the form is backed up drawing goes on, and the animation waits for the
				// pre-draw after the form is restored.
				if (form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
					return true;
				}
				widget.setAnimationNow((LuaTable) animTable, null);
				form.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
				// Returning false skips this draw pass. The listener removes itself, so the
				// animation starts only once.
				return false;
			}
		});
	}
}
