package com.solvavo.api.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.List;

/**
 * The camera preview surface of the Camera widget, and the script property names of that widget.
 * It opens the camera when its surface is created and sets the preview up when the surface size
 * is known; the kind of camera (VideoCameraView) lays out its own controls beside the preview in
 * rootLayout.
 */
public abstract class CameraWidget extends SurfaceView implements SurfaceHolder.Callback {
    public static final String compressionLevelKey = "compressionLevel";
    public static final String enableOverlayKey = "enableOverlay";
    public static final String scaleToFitKey = "scaleToFit";

    /** Error code reported when the camera cannot be opened or its preview set up. */
    static final int CAMERA_ERROR = 1;
    /** Flash setting that keeps the device's own flash mode (defaultFlashMode). */
    static final int FLASH_DEFAULT = 4;

    /** Told the result of a capture: the Uri of the saved media, or null. */
    interface CaptureListener {
        void onCaptureComplete(boolean success, Uri uri);
    }

    /** Told the error code of a failed capture. */
    interface ErrorListener {
        void onCaptureError(int code);
    }

    Camera camera;
    Camera.Parameters cameraParameters;
    int cameraId = 0;
    Camera.PictureCallback pictureCallback;
    CaptureListener captureListener;
    ErrorListener errorListener;
    Function captureCallback;
    Object captureResult;
    int storageMode;
    int surfaceWidth;
    int surfaceHeight;
    boolean previewRunning;
    /** The screen rotation the display orientation was last computed for; -1 before the first. */
    int displayRotation = -1;
    /** The activity orientation the camera asks for; -1 leaves the activity alone. */
    int requestedOrientation = -1;
    int focusMode = 1;
    int flashSetting = FLASH_DEFAULT;
    String defaultFlashMode;
    boolean zoomEnabled;
    boolean zoomSupported;
    int initialZoom;
    int minZoom;
    int maxZoom;
    float minCircleSize;
    float maxCircleSize;
    int circleSize;
    boolean controlsHidden;
    boolean layoutBuilt;
    Skin normalSkin;
    Skin pressedSkin;
    View overlayView;
    Drawable buttonBackground;
    final LinearLayout rootLayout;
    final LinearLayout.LayoutParams rootLayoutParams;
    final FrameLayout previewFrame;
    final LinearLayout.LayoutParams previewLayoutParams;
    final FrameLayout.LayoutParams surfaceLayoutParams;

    public CameraWidget(Context context) {
        super(context);
        // Without this callback, surfaceCreated, surfaceChanged and surfaceDestroyed never reach
        // this view.
        getHolder().addCallback(this);
        rootLayout = new LinearLayout(context);
        rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        previewFrame = new FrameLayout(context);
        previewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        surfaceLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        buttonBackground = context.getResources().getDrawable(android.R.drawable.btn_default, null);
    }

    /** Opens the camera and shows its preview on this surface; a camera that fails is reported. */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A camera still open from an earlier surface is reused, so no second one is opened.
            if (camera == null) {
                camera = Camera.open(cameraId);
            }
            camera.setPreviewDisplay(holder);
            cameraParameters = camera.getParameters();
            zoomSupported = cameraParameters.isZoomSupported();
            // maxZoom stays 0 when the camera has no zoom.
            maxZoom = zoomSupported ? cameraParameters.getMaxZoom() : 0;
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyCamera", "camera open failed: " + e);
            onCameraError();
            // After a failure, camera and cameraParameters are null, so later calls see no camera.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // This can come several times; each call redoes the setup for the new size.
        setupPreview();
    }

    /** Gives the activity the given orientation back; the camera asks for none after this. */
    public void resetOrientation(int orientation) {
        // Cleared even without an activity, so the camera asks for no orientation from now on.
        requestedOrientation = -1;
        Activity activity = KonyMain.getActContext();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /** Applies size, focus, flash and orientation to cameraParameters and (re)starts the preview. */
    public abstract void setupPreview();

    public abstract void readProperties(LuaTable table);

    public abstract void applyFocusMode();

    /** Puts the preview and the controls into rootLayout, once. */
    public abstract void addViewsToLayout();

    /** Lays preview and controls side by side (landscape) or one above the other (portrait). */
    public abstract void setLayoutOrientation(int orientation);

    public abstract void onReleaseView();

    public abstract void setControlsHidden(boolean hide);

    public abstract void setRecordLabel(String labelText);

    /** Puts the view back to its defaults so it can be shown again. */
    public abstract void resetView();

    public abstract String getViewName();

    /** Closes the camera and hides the view (resetView shows it again). */
    public void dismissIfIdle() {
        releaseCamera();
        rootLayout.setVisibility(View.GONE);
    }

    public void releaseBackground() {
        if (buttonBackground != null) {
            buttonBackground.setCallback(null);
            buttonBackground = null;
        }
    }

    void onCameraError() {
        KonyApplication.getKonyLoggerInstance().log(0, "KonyCamera", "camera error");
        if (errorListener != null) {
            errorListener.onCaptureError(CAMERA_ERROR);
        }
    }

    void releaseCamera() {
        if (camera != null) {
            // stopPreview is only called on a preview this view started.
            if (previewRunning) {
                camera.stopPreview();
            }
            camera.release();
        }
        // Cleared even when there was no camera, so previewRunning and the fields always agree
        // after a release.
        camera = null;
        cameraParameters = null;
        previewRunning = false;
    }

    /** Only the default setting is known here: it puts back the flash mode the device had. */
    void applyFlashSetting() {
        List<String> modes = cameraParameters.getSupportedFlashModes();
        // modes is null on a camera without flash. The saved mode is only set when the camera
        // still lists it.
        if (flashSetting == FLASH_DEFAULT && defaultFlashMode != null && modes != null && modes.contains(defaultFlashMode)) {
            cameraParameters.setFlashMode(defaultFlashMode);
        }
    }

    /**
     * The clockwise angle that turns the camera image upright for the current screen rotation
     * (the front camera is mirrored); the rotation is kept in displayRotation. Unknown without an
     * activity.
     */
    int computeDisplayOrientation() {
        Activity activity = KonyMain.getActContext();
        if (activity == null) {
            return OrientationEventListener.ORIENTATION_UNKNOWN;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        displayRotation = rotation;
        // For example, Surface.ROTATION_90 gives 90 degrees. An unknown rotation counts as 0.
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: orientation 270 at 90 degrees gives (360 - 0) % 360 = 0. The outer %
            // turns 360 into 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: orientation 90 at 270 degrees gives (90 - 270 + 360) % 360 = 180. Adding
        // 360 keeps the result from going negative.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The size whose width/height ratio is within 0.1 of the given one and whose short side is
     * nearest the surface's short side; without such a ratio, the nearest short side alone.
     */
    Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, float aspectRatio, int width, int height) {
        if (sizes == null) {
            return null;
        }
        // Sizes are compared by their short side. A 1080x1920 surface targets 1080, so a 1920x1080
        // size differs by 0.
        int target = Math.min(width, height);
        Camera.Size best = null;
        // The second pass runs only when the first found no size within the ratio, and it ignores
        // the ratio. An empty list gives null.
        for (int pass = 0; pass < 2 && best == null; pass++) {
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // The ratio is the surface's own width/height. A portrait 1080x1920 surface
                // (0.5625) matches no landscape size such as 1.78, so only the second pass can
                // choose.
                if (pass == 0 && Math.abs((float) size.width / size.height - aspectRatio) > 0.1f) {
                    continue;
                }
                int diff = Math.abs(Math.min(size.width, size.height) - target);
                // Strictly less, so the first of several equally near sizes is kept.
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }
}
