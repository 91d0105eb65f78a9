package com.solvavo.api.ui;

import android.view.View;
import android.view.View.OnClickListener;

final class CameraClickListener implements OnClickListener{
	
	private CameraPreview cameraPreview;
	
	/**
	 * Onclick listener when user clicks on the camera preview.
	 * @param cameraPreview - The actual camera preview object
	 */
	CameraClickListener (CameraPreview cameraPreview) {
		
		// Holds the preview whose capture state each click checks.
		this.cameraPreview = cameraPreview;
	}
	
	public void onClick(View v) {

		/* Start capture only if not already performing capture. */
		if (!this.cameraPreview.isInCaptureMode)
			this.cameraPreview.startCapture();
	}
	
}
