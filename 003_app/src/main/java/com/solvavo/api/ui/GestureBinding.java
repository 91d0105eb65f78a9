/*
 * Pairs a gesture listener with a detector chosen by mode: mode 1 gets the platform
 * GestureDetector, and any other mode gets a KonyGestureDetector that needs exactly that many
 * pointers. rebind builds a fresh binding for another widget.
 */
package com.solvavo.api.ui;

import android.view.GestureDetector;

import com.solvavo.api.util.GestureListener;

public final class GestureBinding {

	public int mode;
	public GestureListener listener;
	public GestureDetector detector;
	
	public GestureBinding(int mode, GestureListener listener) {
		this.mode = mode;
		this.listener = listener;
		this.detector = ( mode == 1 ) ? new GestureDetector(listener) : new KonyGestureDetector(listener);
		if( mode != 1 ) {
			((KonyGestureDetector) this.detector).setPointerCount(mode);
		}
	}
	
	public final GestureBinding rebind(ContainerWidget widget) {
		return new GestureBinding(mode, listener.forWidget(widget));
	}
	
	public final void addListener(GestureListener.GestureCallback callback) {
		listener.addCallback(callback);
	}
	
}
