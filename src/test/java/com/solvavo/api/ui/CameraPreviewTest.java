package com.solvavo.api.ui;

import static com.solvavo.api.ui.ViewSearch.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.AppScript;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.WidgetLib;

import java.io.File;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamera;

/**
 * A script's Camera shows the still-photo preview: a tap on it focuses, takes the picture and runs
 * the script's onCapture with the saved file.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraPreviewTest {
    @Test
    public void aTapOnTheScriptsCameraFocusesTakesThePictureAndRunsOnCapture() throws Exception {
        // Registers camera 0 so that opening the camera when the surface is created finds one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Robolectric.buildActivity(KonyMain.class).setup();
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("Widget", new WidgetLib());
        AppScript app = new AppScript();
        app.run(libraries, "var form = new voltmx.ui.Form({id: 'frm'});"
                + "var cam = new voltmx.ui.Camera({id: 'cam', onCapture: function(c) { probe.captured(c.capturedImage); }}, {}, {});"
                + "form.add(cam); form.show();");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.message, 0, app.status);

        CameraPreview preview = findView(LuaForm.getCurrentForm().rootView, CameraPreview.class);
        // The device gives the preview its surface, which opens the camera.
        preview.surfaceCreated(preview.getHolder());
        // The surface size is 640x480. Format 0 is passed as is.
        preview.surfaceChanged(preview.getHolder(), 0, 640, 480);
        // The tap only asks for autofocus; the picture is taken once the focus callback reports
        // success.
        preview.performClick();
        assertTrue(shadowOf(preview.camera).hasRequestedAutoFocus());
        shadowOf(preview.camera).invokeAutoFocusCallback(true, preview.camera);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, app.seen.size());
        // Each seen entry is "name:value", so removing the "captured:" prefix leaves the URI of
        // the saved file.
        String uri = app.seen.get(0).substring("captured:".length());
        assertTrue(uri, new File(Uri.parse(uri).getPath()).exists());
        // The preview runs again after the picture is taken.
        assertTrue(shadowOf(preview.camera).isPreviewing());
    }
}
