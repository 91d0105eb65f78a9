package com.solvavo.api.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The still-photo kind of camera view (beside 032's VideoCameraView): a tap on the preview
 * (CameraClickListener) starts a capture, which focuses first when the focus mode is "auto"
 * (CameraAutoFocusListener) and then takes the picture. The JPEG goes into the app's cache folder,
 * where voltmx.camera.releaseRawBytes deletes it, and its file Uri goes to the capture listener.
 */
public final class CameraPreview extends CameraWidget {
    /** Set from the tap until the picture is saved; a tap meanwhile starts nothing. */
    boolean isInCaptureMode;

    public CameraPreview(Context context) {
        super(context);
        // The callback only saves the picture; savePicture restarts the preview and calls the
        // capture listener.
        pictureCallback = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                savePicture(data);
            }
        };
        setOnClickListener(new CameraClickListener(this));
    }

    /** Focuses first in "auto" focus mode; in any other mode the picture is taken at once. */
    void startCapture() {
        if (camera == null) {
            onCameraError();
            return;
        }
        // Set before autoFocus so that onAutoFocusDone still takes the picture once focusing ends.
        // onReleaseView clears it, which drops the pending shot.
        isInCaptureMode = true;
        if ("auto".equals(cameraParameters.getFocusMode())) {
            camera.autoFocus(new CameraAutoFocusListener(this));
        } else {
            onAutoFocusDone();
        }
    }

    void onAutoFocusDone() {
        // The camera can be released while it focuses, and that also clears isInCaptureMode, so
        // the shot is skipped.
        if (camera != null && isInCaptureMode) {
            camera.takePicture(null, null, pictureCallback);
        }
    }

    /** Writes the JPEG, restarts the preview (taking a picture stops it) and tells the listener. */
    private void savePicture(byte[] data) {
        // The name comes from the current millisecond, so two pictures in the same millisecond
        // share a file and the later one overwrites it.
        File file = new File(KonyMain.getAppContext().getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        boolean saved = true;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyCamera", "picture not saved: " + e);
            saved = false;
        }
        // Cleared before the preview restarts, so a tap after this can start the next capture.
        isInCaptureMode = false;
        if (camera != null) {
            camera.startPreview();
            previewRunning = true;
        }
        if (captureListener != null) {
            // A failed write gives false and a null Uri, never the file's Uri.
            captureListener.onCaptureComplete(saved, saved ? Uri.fromFile(file) : null);
        }
    }

    @Override
    public void setupPreview() {
        // While a picture is being taken, the parameters and preview are left alone. savePicture
        // restarts the preview.
        if (camera == null || isInCaptureMode) {
            return;
        }
        cameraParameters = camera.getParameters();
        // A zero height would divide by zero. For example, a 1080x1920 surface gives the ratio
        // 0.5625.
        if (surfaceHeight > 0) {
            Camera.Size size = getOptimalPreviewSize(cameraParameters.getSupportedPreviewSizes(),
                    (float) surfaceWidth / surfaceHeight, surfaceWidth, surfaceHeight);
            if (size != null) {
                cameraParameters.setPreviewSize(size.width, size.height);
            }
        }
        applyFocusMode();
        // Only the first parameters read give defaultFlashMode, so FLASH_DEFAULT can put the
        // device's own flash mode back later.
        if (defaultFlashMode == null) {
            defaultFlashMode = cameraParameters.getFlashMode();
        }
        applyFlashSetting();
        // The preview is stopped before the orientation and parameters change, then started again.
        if (previewRunning) {
            camera.stopPreview();
        }
        int orientation = computeDisplayOrientation();
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            camera.setDisplayOrientation(orientation);
        }
        camera.setParameters(cameraParameters);
        camera.startPreview();
        previewRunning = true;
    }

    @Override
    public void readProperties(LuaTable table) {
        Object value = table.getTable(WidgetConstants.FOCUS_MODE);
        // A missing focusMode means 1. A present value must be a Double; any other type throws
        // ClassCastException.
        focusMode = value != LuaNil.nil ? ((Double) value).intValue() : 1;
    }

    /** Focus mode 1 prefers continuous focus for pictures; otherwise "auto" where the camera has it. */
    @Override
    public void applyFocusMode() {
        // The raw list of supported modes as text. contains() below is a substring test on it.
        String focusModes = cameraParameters != null ? cameraParameters.get("focus-mode-values") : null;
        // Without parameters or a supported-mode list, the camera's focus mode stays as it is.
        if (focusModes == null) {
            return;
        }
        if (focusMode == 1 && focusModes.contains("continuous-picture")) {
            cameraParameters.setFocusMode("continuous-picture");
        } else if (focusModes.contains("auto")) {
            cameraParameters.setFocusMode("auto");
        }
    }

    /** The preview (with the overlay above it) fills the root layout: a tap on it is the shutter. */
    @Override
    public void addViewsToLayout() {
        if (layoutBuilt) {
            return;
        }
        previewFrame.addView(this, surfaceLayoutParams);
        if (overlayView != null) {
            // A view can have only one parent, and addView throws IllegalStateException if the
            // overlay still has one.
            if (overlayView.getParent() != null) {
                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
            }
            previewFrame.addView(overlayView);
        }
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.addView(previewFrame, previewLayoutParams);
        layoutBuilt = true;
    }

    /** As the video view: 2 and 6 ask for landscape, 7 for portrait. */
    @Override
    public void setLayoutOrientation(int newOrientation) {
        if (newOrientation == 6 || newOrientation == 2) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (newOrientation == 7) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // The root always fills its parent. Orientation values other than 2, 6 and 7 leave
        // requestedOrientation unchanged.
        rootLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        rootLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        rootLayout.invalidate();
    }

    /** The camera is let go with its surface; a capture under way is dropped. */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        onReleaseView();
    }

    @Override
    public void onReleaseView() {
        isInCaptureMode = false;
        releaseCamera();
    }

    /** The still view has no controls beside the preview. */
    @Override
    public void setControlsHidden(boolean hide) {
        controlsHidden = hide;
    }

    @Override
    public void setRecordLabel(String labelText) {
    }

    @Override
    public void resetView() {
        rootLayout.setVisibility(VISIBLE);
        flashSetting = FLASH_DEFAULT;
        displayRotation = -1;
        requestedOrientation = -1;
        zoomEnabled = false;
        captureResult = null;
        captureCallback = null;
        errorListener = null;
        focusMode = 1;
        isInCaptureMode = false;
    }

    @Override
    public String getViewName() {
        return "KonyCamera";
    }
}
