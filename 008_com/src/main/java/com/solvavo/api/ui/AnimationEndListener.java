/*
 * Runs when a widget animation ends and, unless the form is in backup state, asks the form to end
 * the animation of the widget held by the start runnable.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

import network.WidgetAnimationListener;

final class AnimationEndListener implements WidgetAnimationListener {

	final AnimationStartRunnable startRunnable;

	AnimationEndListener(AnimationStartRunnable startRunnable) {
		this.startRunnable = startRunnable;
	}

	@Override
	public final void onAnimationEnd() {
		if (this.startRunnable.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        } else if (KonyMain.mSDKVersion > 11) {
            this.startRunnable.form.endWidgetAnimation(this.startRunnable.widget);
        } else {
            this.startRunnable.form.formView.post(new Runnable() {
                private AnimationEndListener listener;

                {
                    listener = AnimationEndListener.this;
                }

                @Override
                public final void run() {
                    AnimationEndListener.this.startRunnable.form.endWidgetAnimation(listener.startRunnable.widget);
                }
            });
        }
	}
}
