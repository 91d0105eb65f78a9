/*
 * Puts a widget back into the form when its animation ends, then copies the saved callbacks back
 * into the animation parameters with zero delay. If the form is restoring, it replays that
 * animation on the target just before the next draw. It reads widget, target, index, animParams
 * and formController from the WidgetAnimationStarter that owns it.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

import support.AnimationCallback;

/**
 * @ingroup forminternal
 * Composite animation handler class to make sure that original callback functions
 * are not lost.
 */
final class AnimationCallbackRestorer implements AnimationCallback {
	final WidgetAnimationStarter parent;
	private LuaTable callbackTable;

	AnimationCallbackRestorer(WidgetAnimationStarter starter, LuaTable aTable) {
		this.parent = starter;
		this.callbackTable = aTable;
	}

	public final void onAnimationEnd() {
		parent.formController.replaceWidget(parent.widget, parent.target,
				parent.index);

		// A null table leaves animParams unchanged.
		if (callbackTable != null) {
			((LuaTable) parent.animParams).setTable(
					LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, callbackTable);
			((LuaTable) parent.animParams).setTable(
					LuaWidget.ATTR_WIDGET_ANIM_DELAY, 0.0);
		}

		if (parent.formController.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			parent.formController.rootView.getViewTreeObserver()
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						public final boolean onPreDraw() {
							// In the backup state this draw goes ahead and the listener stays
							// registered, so the check repeats on the next draw.
							if (parent.formController.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
								return true;
							}

							((LuaWidget) parent.target).setAnimationNow(
									(LuaTable) parent.animParams, null, true);
							parent.formController.rootView
									.getViewTreeObserver().removeOnPreDrawListener(this);
							// The listener has already removed itself, so the replay runs only
							// once; returning false cancels the current draw pass.
							return false;
						}
					});
		}
	}
}
