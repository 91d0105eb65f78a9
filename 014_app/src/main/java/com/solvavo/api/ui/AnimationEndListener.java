package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import support.AnimationCallback;
import com.solvavo.vm.LuaTable;

/**
 * Called when a widget animation finishes.
 */
final class AnimationEndListener implements AnimationCallback {
	final WidgetAnimTask animOwner;
	private LuaTable callbackTable;

	AnimationEndListener(final WidgetAnimTask owner, final LuaTable callbacks) {
		this.animOwner = owner;
		this.callbackTable = callbacks;
	}

	@Override
	public final void onAnimationEnd() {
		this.animOwner.form.replaceWidget(this.animOwner.target, this.animOwner.widget, this.animOwner.flags);
		// Only when callbacks were supplied are they restored and the delay zeroed, so the
		// re-applied animation starts immediately.
		if (this.callbackTable != null) {
			((LuaTable) this.animOwner.animTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, this.callbackTable);
			((LuaTable) this.animOwner.animTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY, 0.0D);
		}

		// After a restore, re-apply the animation once the host view is about to draw.
		if (this.animOwner.form.animState == LuaWidget.KONY_WIDGET_RESTORE) {
			final ViewTreeObserver viewTreeObserver;
			(viewTreeObserver = this.animOwner.form.hostView.getViewTreeObserver()).addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				private AnimationEndListener owner;

				{
					this.owner = AnimationEndListener.this;
				}

				public final boolean onPreDraw() {
					// While the form is in backup state, drawing goes on and the listener is
					// kept, so the re-apply waits for the next pre-draw pass.
					if (this.owner.animOwner.form.animState == LuaWidget.KONY_WIDGET_BACKUP) {
						return true;
					} else {
						final ViewTreeObserver viewTreeObserver;
						((LuaWidget) this.owner.animOwner.widget).setAnimationNow((LuaTable) this.owner.animOwner.animTable, null, true);
						(viewTreeObserver = this.owner.animOwner.form.hostView.getViewTreeObserver()).removeOnPreDrawListener(this);
						// Returning false cancels this frame's draw; the listener stays registered
						// until the animation has been re-applied, so one restored frame is
						// skipped before redrawing.
						return false;
					}
				}
			});
		}
	}
}
