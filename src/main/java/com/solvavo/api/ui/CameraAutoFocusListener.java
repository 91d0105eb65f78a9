package com.solvavo.api.ui;

import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.util.Log;

import com.solvavo.android.KonyMain;

final class CameraAutoFocusListener implements AutoFocusCallback {

	
	private CameraPreview cameraPreview;
	
	/**
	 * AutoFocus handler for the camera preview.
	 * @param cameraPreview - The actual camera preview object
	 */
	CameraAutoFocusListener(CameraPreview cameraPreview) {
	
		this.cameraPreview = cameraPreview;
	}
	
	/* (non-Javadoc)
	 * @see android.hardware.Camera.AutoFocusCallback#onAutoFocus(boolean, android.hardware.Camera)
	 */
	public void onAutoFocus(boolean success, Camera camera) {

		// Only logs in debug builds; the focus result is not passed on.
		if(KonyMain.DEBUG){
			Log.d("KonyCamera", "onAutoFocus: Success = " + success);
		}
		
		// Called whether focus succeeded or failed, so the preview always learns that focusing has
		// ended.
		this.cameraPreview.onAutoFocusDone();
	}

}
