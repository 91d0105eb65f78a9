/*
 * Handles the end of the first half of a split animation. The form swaps the animated widget for
 * the target at the stored position. Held-back callbacks go back into the shared table with zero
 * delay. When the form is restoring, the target replays that table on the next pre-draw.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

import support.AnimationCallback;

final class AnimationCompleteHandler implements AnimationCallback {

	private LuaTable callbackTable;
	final HalfDurationAnimTask parentTask;

	AnimationCompleteHandler(HalfDurationAnimTask parentTask,
                             LuaTable callbackTable) {
		this.parentTask = parentTask;
		this.callbackTable = callbackTable;
	}

	public void onAnimationEnd() {
		parentTask.form.replaceWidget(parentTask.widget, parentTask.target, parentTask.position);
		if (callbackTable != null) {
			((LuaTable)parentTask.animTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, callbackTable);
			//Restore the held-back callbacks and start the second half without delay
			((LuaTable)parentTask.animTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY, Double.valueOf(0));
		}
		// Only a restoring form starts the second half here.
		if (parentTask.form.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			//Let the form load itself
			parentTask.form.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					// Returning true lets drawing go on and keeps the listener for a later
					// pre-draw.
					if (parentTask.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
						return true;
					}

					((LuaWidget)parentTask.target).setAnimationNow((LuaTable)parentTask.animTable, null, true);

					// Removing itself makes the listener one-shot. Returning false cancels this
					// drawing pass.
					parentTask.form.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
					return false;
				}
			});
		}
	}

}
