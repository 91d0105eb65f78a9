/*
 * Tells the form that a widget's animation has ended, on behalf of the WidgetAnimationTask that
 * started it, unless the form is in the backup widget state.
 */
package com.solvavo.api.ui;

import android.os.Build;

import com.solvavo.android.KonyMain;

import support.AnimationCallback;

/**
 * @ingroup forminternal
 * This class is used by the WidgetAnimationTask class.
 */
final class AnimationEndedCallback implements AnimationCallback {
	final WidgetAnimationTask owner;

	AnimationEndedCallback(WidgetAnimationTask task) {
		this.owner = task;
	}

	public final void onAnimationEnd() {
		if (owner.formController.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}

		if (KonyMain.mSDKVersion > Build.VERSION_CODES.HONEYCOMB) {
			owner.formController.onWidgetAnimationEnd(owner.widget);
		} else {
			// On SDK levels up to and including Honeycomb, the notification is posted to the root
			// view rather than made directly.
			owner.formController.rootView.post(new Runnable() {
				public final void run() {
					owner.formController.onWidgetAnimationEnd(owner.widget);
				}
			});
		}
	}
}
