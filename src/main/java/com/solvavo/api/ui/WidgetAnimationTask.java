/*
 * Records the widget's index among the form's animated widgets, then starts its animation with a
 * callback that notifies the form when it ends.
 */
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

	WidgetAnimationTask(LuaForm formController, LuaWidget widget, Object animTable) {
		this.formController = formController;
		this.widget = widget;
		this.animTable = animTable;
	}

	public final void run() {
		int index;
		// An index of -1 means the form does not contain the widget; it still animates but is not
		// recorded.
		if ((index = formController.indexOfWidget(widget)) != -1) {
			formController.animatedWidgetIndices.add(Integer.valueOf(index));
		}
		widget.setAnimationNow((LuaTable) animTable,
				new AnimationEndedCallback(this));
	}
}
