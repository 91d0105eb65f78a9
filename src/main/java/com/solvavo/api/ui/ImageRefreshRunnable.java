/*
 * When run, calls refreshImage on the widget it was built with.
 */
package com.solvavo.api.ui;

final class ImageRefreshRunnable implements Runnable {
	private WidgetBridge widget;

	ImageRefreshRunnable(WidgetBridge widget) {
		this.widget = widget;
	}

	@Override
	public final void run() {
		widget.refreshImage();
	}
}
