package com.solvavo.api.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The still-photo camera view: a tap on the preview focuses, takes the picture and hands the saved
 * file to the capture listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {
    @Test
    public void tapFocusesThenSavesThePictureForTheListener() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication());
        final Uri[] saved = new Uri[1];
        preview.captureListener = new CameraWidget.CaptureListener() {
            public void onCaptureComplete(boolean success, Uri uri) {
                saved[0] = success ? uri : null;
            }
        };
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 640, 480);

        preview.performClick();
        assertTrue(shadowOf(preview.camera).hasRequestedAutoFocus());
        assertTrue(preview.isInCaptureMode);

        shadowOf(preview.camera).invokeAutoFocusCallback(true, preview.camera);
        assertFalse(preview.isInCaptureMode);
        assertTrue(shadowOf(preview.camera).isPreviewing());
        assertTrue(new File(saved[0].getPath()).exists());
    }
}
