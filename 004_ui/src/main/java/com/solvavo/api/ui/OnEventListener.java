package com.solvavo.api.ui;

/**
 * Event listener.
 *
 */
public interface OnEventListener {
	
	/**
	 * Called with each KonyEvent delivered to this listener.
	 */
	public void onEvent(KonyEvent event);

}
