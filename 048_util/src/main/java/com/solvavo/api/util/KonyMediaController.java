/*
 * Extends Android's MediaController so that each show or hide call, after the base controller has
 * acted, also notifies an optional callbacks object.
 */
package com.solvavo.api.util;

import android.content.Context;
import android.widget.MediaController;

public class KonyMediaController extends MediaController {
	/**
	 * Stays null if the constructor receives null, and show and hide then skip the notification.
	 */
	private MediaControllerCallbacks callbacks = null;
	public KonyMediaController(Context context, final MediaControllerCallbacks callbacks) {
		super(context);
		this.callbacks = callbacks;
	}

	@Override
	public void show() {
		super.show();
		if(callbacks!=null) callbacks.show();
	}

	@Override
	public void hide() {
		super.hide();
		if(callbacks!=null) callbacks.hide();
	}
	
	
}
