package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * @ingroup forminternal
 * Runnable class that executes a call to animate a widget within the form.
 */
final class WidgetAnimationTask implements Runnable {
	final LuaForm formController;
	final LuaWidget widget;
	private Object animTable;

	WidgetAnimationTask(LuaForm formController, LuaWidget w, Object anim) {
		this.formController = formController;
		this.widget = w;
		this.animTable = anim;
	}

	public final void run() {
		int n;
		if ((n = formController.indexOfWidget(widget)) != -1) {
			formController.animatedWidgetIndices.add(Integer.valueOf(n));
		}
		widget.setAnimationNow((LuaTable) animTable,
				new AnimationEndedCallback(this));
	}
}
