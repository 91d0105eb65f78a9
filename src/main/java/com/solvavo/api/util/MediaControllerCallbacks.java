/*
 * Listener that the controller notifies after it appears or disappears.
 */
package com.solvavo.api.util;

public interface MediaControllerCallbacks {

	public void show();

	public void hide();
}
