package core;

import com.solvavo.api.ui.WidgetState;

/**
 * Event listener.
 *
 */
public interface StatefulView {
	
	/**
	 * Called with each WidgetState delivered to this listener.
	 */
	public void setStateListener(WidgetState event);

}
