/*
 * Forwards each drag callback to the controller, passing the controller's dragState as read when
 * the callback fires.
 */
package com.solvavo.api.ui;

final class ControllerActionListener implements DraggingListener {
	private WidgetController controller;

	ControllerActionListener(WidgetController controller) {
		this.controller = controller;
	}

	@Override
	public final void onDragging() {
		controller.notifyDragging(controller.dragState);
	}
}
