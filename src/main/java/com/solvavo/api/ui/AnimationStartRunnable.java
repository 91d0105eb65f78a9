/*
 * Records the widget's position among the form's widgets in the form's animatedWidgetIndices, when
 * it is found. It then plays the animation with an AnimationEndListener wrapping a
 * RemoveAnimationTask for the same form, widget and animation.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class AnimationStartRunnable implements Runnable {

	final LuaForm form;
	final LuaWidget widget;
	private Object animation;

	AnimationStartRunnable(LuaForm form, LuaWidget widget, Object animation) {
		this.form = form;
		this.widget = widget;
		this.animation = animation;
	}

	@Override
	public final void run() {
		int index;
		if ((index = this.form.indexOfWidget(this.widget)) != -1) {
			form.animatedWidgetIndices.add(Integer.valueOf(index));
		}

		widget.setAnimationNow((LuaTable)this.animation, new AnimationEndListener(new LuaForm.RemoveAnimationTask(form, widget, animation)));
	}
}
