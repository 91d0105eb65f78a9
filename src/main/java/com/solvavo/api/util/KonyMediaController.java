/*
 * Extends the Android media controller so each show or hide first runs the standard behaviour,
 * then notifies an optional listener.
 */
package com.solvavo.api.util;

import android.content.Context;
import android.widget.MediaController;

public class KonyMediaController extends MediaController {

	private MediaControllerCallbacks callbacks = null;

	public KonyMediaController(Context context, MediaControllerCallbacks callbacks) {
		super(context);
		this.callbacks = callbacks;
	}

	@Override
	public void show() {
		super.show();
		// With null callbacks, this acts as a plain controller.
		if(callbacks != null) {
			callbacks.show();
		}
	}

	@Override
	public void hide() {
		super.hide();
		if(callbacks != null) {
			callbacks.hide();
		}
	}

}
