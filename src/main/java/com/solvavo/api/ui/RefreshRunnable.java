/*
 * Refreshes the image of whichever widget the holder references when run() executes, not at
 * construction.
 */
package com.solvavo.api.ui;

final class RefreshRunnable implements Runnable {	
	private WidgetHolder holder;

	RefreshRunnable(WidgetHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void run() {
		holder.widget.refreshImage();
	}
}
