/*
 * Starts a widget animation once the form is ready to draw. Unless the form is in backup state, it
 * first asks the form to prepare the widget at the given index. It then plays the animation at
 * once on SDKs before Honeycomb, or from a one-shot pre-draw listener on the form's root view on
 * later SDKs. The listener stays registered while the form is in backup and starts the animation
 * on the first pre-draw after the form leaves that state.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class PreDrawAnimationRunnable implements Runnable {

	final LuaForm form;
	final LuaWidget widget;
	private int index;
	final Object animation;

	PreDrawAnimationRunnable(LuaForm form, LuaWidget widget, int index, Object animation) {
		this.form = form;
		this.widget = widget;
		this.index = index;
		this.animation = animation;
	}

	@Override
	public final void run() {
		if (this.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        } else {
            // The form prepares the widget before either SDK path plays the animation.
            this.form.prepareWidgetAnimation(this.widget, this.index);

            if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) {
                this.widget.setAnimationNow((LuaTable)this.animation, null);
            } else {
                this.form.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    private PreDrawAnimationRunnable runnable;

                    {
                        runnable = PreDrawAnimationRunnable.this;
                    }

                    @Override
                    public final boolean onPreDraw() {
                        // In backup mode the listener is not removed and the draw goes on; the
                        // animation waits for the pre-draw after the form is restored.
                        if (runnable.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
                            return true;
                        } else {
                            PreDrawAnimationRunnable.this.widget.setAnimationNow((LuaTable)runnable.animation, null);
                            runnable.form.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                            // The listener removes itself before returning, so the animation
                            // starts only once; returning false cancels the current draw pass.
                            return false;
                        }
                    }
                });
            }
        }
    }
}
