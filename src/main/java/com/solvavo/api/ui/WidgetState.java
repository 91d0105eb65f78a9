package com.solvavo.api.ui;

/**
 * This provides a mechanism to modify and fetch the state of the widget in a unique way 
 * but store them in the widget itself in the required format.
 */
public interface WidgetState {
	
	void updateState(String stateProperty, Object state);
	
	Object getState(String stateProperty);

}
