/*
 * Camera widget that records video from the preview camera with MediaRecorder and hands the result
 * to the capture listener. setupPreview loads a camcorder profile, picks a matching preview size
 * and starts preview. The record button or startVideoCapture2 then calls startRecording, which
 * prepares the recorder and starts a one-second RecordTimerTask. stopRecording stops both,
 * publishes the file, and resetState releases recorder and camera. The recording flag gates
 * preview setup, dismissal and what the button does, while OrientationListener keeps
 * orientationHint in step with device rotation until a recorder is prepared.
 */
package com.solvavo.api.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.MediaStorageUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import runtime.StorageConfig;

public final class VideoCameraView extends CameraWidget {
    private MediaRecorder recorder;
    private File outputFile;
    private String mimeType = "video/mp4";
    private LinearLayout controlsLayout;
    private LinearLayout.LayoutParams controlsLayoutParams;
    private StyledButton recordButton;
    private LinearLayout.LayoutParams recordButtonParams;
    private LinearLayout.LayoutParams timerLabelParams;
    private Skin recordImage;
    private Skin recordingImage;
    private Skin timerImage;
    /**
     * Package-visible so RecordTimerTask can set its text and accessibility label on each tick.
     */
    LabelWidget timerLabel;
    private Timer timer;
    private int quality = MediaStorageUtil.DEFAULT_VIDEO_QUALITY;
    private boolean videoStabilization;
    /**
     * Maximum recording length in milliseconds; 0 or less means no limit is passed to the
     * recorder.
     */
    private int maxDuration = -1;
    private String title;
    private String subtitle;
    private int backgroundColor = 0xFFFFFF00;
    private Drawable timerBackground;
    private OrientationListener orientationListener;
    /**
     * Last device orientation, rounded to a multiple of 90 degrees, so the hint is only recomputed
     * when it changes.
     */
    private int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Degrees passed to MediaRecorder.setOrientationHint, derived from the sensor mounting and the
     * device orientation.
     */
    private int orientationHint = 0;
    /**
     * Loaded in setupPreview and read by prepareRecorder and publishVideo; null until a preview
     * has been set up.
     */
    private CamcorderProfile profile;
    /**
     * True only from a successful recorder start until stop, error or surface loss.
     */
    private boolean recording;
    /**
     * Accessibility table read by RecordTimerTask on every tick; null means the plain spoken time
     * is used.
     */
    LuaTable timerTable;
    int timerFormat = 1;

    public VideoCameraView(Context context) {
        super(context);
        super.pictureCallback = null;
        controlsLayout = new LinearLayout(context);
        controlsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        recordButton = new StyledButton(context, 0);
        timerLabel = new LabelWidget(context);
        timerLabel.setText("00:00:00");

        // The same drawable is put back as timer background on layout and in resetView.
        timerBackground = new PaintDrawable(backgroundColor);
        timerLabel.setBackgroundDrawable(timerBackground);
        // Camera.getCameraInfo, which the listener calls, exists only from API level 9, so older
        // devices get no listener and keep a hint of 0.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.GINGERBREAD) {
            orientationListener = new OrientationListener(context);
        }

    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", " surfaceCreated called ");
        super.surfaceCreated(holder);
        Activity activity = KonyMain.getActContext();
        // A requestedOrientation of -1 means none was chosen, so the activity's orientation is
        // left alone.
        if (activity != null && super.requestedOrientation != -1) {
            activity.setRequestedOrientation(super.requestedOrientation);
        }

        // Tracking starts here so orientationHint is current before any recording begins.
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "surfaceChanged called ");
        super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", " surfaceDestroyed called ");
        // Losing the surface ends a running recording, publishing what was captured, then releases
        // recorder and camera.
        stopVideoCapture();
        resetState();
    }

    @Override
    public final void resetOrientation(int orientation) {
        super.resetOrientation(orientation);
        // Forces the listener to recompute orientationHint on its next event.
        lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    }

    @Override
    public final void setupPreview() {
        // The recorder owns the camera while recording, so stopping the preview or changing
        // parameters here is skipped.
        if (super.camera == null || recording) {
            return;
        }


        // Fresh parameters are fetched; focus, flash, zoom and stabilization are all set on this
        // object before the single setParameters call below.
        super.cameraParameters = super.camera.getParameters();
        List<Camera.Size> supportedCameraSizes = super.cameraParameters.getSupportedPreviewSizes();
        Camera.Size preferredSize = null;

        boolean profileLoaded = true;
        try {
            // A camcorder profile for the requested quality on this camera id; it also drives
            // recorder settings and the published resolution.
            profile = CamcorderProfile.get(super.cameraId, quality);
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "exception = " + e.toString());
            // When no profile loads, the error is reported and the camera is released. Preview
            // setup then stops, since the camera is no longer available.
            onCameraError();
            resetState();
            profileLoaded = false;
            return;
        }

        // Preview size selection is skipped when no camcorder profile could be loaded
        if (profileLoaded) {
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
                // May be null on devices that use the same sizes for preview and video, which
                // leads to the else branch below.
                Camera.Size recorderSize = super.cameraParameters.getPreferredPreviewSizeForVideo();
                if (recorderSize != null) {
                    int width = recorderSize.width;
                    int height = recorderSize.height;
                    // Area of the preferred size, for example 1920 x 1080 = 2073600; any preview
                    // size with a larger area is dropped.
                    int recSize = width * height;
                    // Drop preview sizes larger than the preferred video preview size
                    Iterator<Camera.Size> it = supportedCameraSizes.iterator();
                    while (it.hasNext()) {
                        Camera.Size s = it.next();
                        if (s.width * s.height > recSize) {
                            it.remove();
                        }
                    }
                    if (profile != null) {
                        // The division is done in float. 1280/720 yields 1.78, and 640/480
                        // yields 1.33.
                        float cameraAspectRatio = (float) profile.videoFrameWidth / profile.videoFrameHeight;
                        preferredSize = getOptimalPreviewSize(supportedCameraSizes, cameraAspectRatio, surfaceWidth, surfaceHeight);
                    } else {
                        // The same float division applies here, so the ratio keeps its fraction.
                        float cameraAspectRatio = (float) recorderSize.width / recorderSize.height;
                        preferredSize = getOptimalPreviewSize(supportedCameraSizes, cameraAspectRatio, surfaceWidth, surfaceHeight);
                    }
                } else {
                    if (profile != null) {
                        float cameraAspectRatio = (float) profile.videoFrameWidth / profile.videoFrameHeight;
                        preferredSize = getOptimalPreviewSize(supportedCameraSizes, cameraAspectRatio, surfaceWidth, surfaceHeight);
                    }
                }
            } else {
                if (profile != null) {
                    float cameraAspectRatio = (float) profile.videoFrameWidth / profile.videoFrameHeight;
                    preferredSize = getOptimalPreviewSize(supportedCameraSizes, cameraAspectRatio, surfaceWidth, surfaceHeight);
                }
            }
            // With no match the camera keeps its current preview size.
            if (preferredSize != null) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "preview size set is width = " + preferredSize.width + "x height" + preferredSize.height);
                super.cameraParameters.setPreviewSize(preferredSize.width, preferredSize.height);
            }
        }

        applyFocusMode();

        // Read only once, so later flash changes do not replace the stored default.
        if (defaultFlashMode == null) {
            defaultFlashMode = super.cameraParameters.getFlashMode();
        }

        if (super.flashSetting != -1) {
            applyFlashSetting();
        }

        if (super.zoomEnabled && super.zoomSupported) {
            // Zoom circle sizing: with a 1080 x 1920 surface and minCircleSize 100, maxCircleSize
            // becomes (1080 - 100) / 2 = 490.
            super.maxCircleSize = Math.min(super.surfaceWidth, super.surfaceHeight);
            super.maxCircleSize = (super.maxCircleSize - super.minCircleSize) / 2f;
            // Linear map of the initial zoom onto the circle range; with initialZoom 10 on a 0 to
            // 30 zoom range this gives 100 + 10 * 390 / 30 = 230.
            super.circleSize = (int) (super.minCircleSize + ((super.initialZoom * (super.maxCircleSize - super.minCircleSize)) / (super.maxZoom - super.minZoom)));
            KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "Surface changed : width = " + super.surfaceWidth + " height = " + super.surfaceHeight + "  mCircleSize = " + super.circleSize + "  mMaxZoom = " + super.maxZoom + "  initialZoom = " + super.initialZoom);
        }
        // Video stabilization parameters exist only from API level 15, so older devices just log
        // that the setting is ignored.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            boolean isVideoStabilizationSupported = super.cameraParameters.isVideoStabilizationSupported();
            if (isVideoStabilizationSupported) {
                super.cameraParameters.setVideoStabilization(videoStabilization);
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "VideoStabilization is not supported ");
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "Vidoe stabilization property is supported from API level 15,current device OS version is " + com.solvavo.android.KonyMain.mSDKVersion + "so videoStabilization is ignored");
        }
        // Preview must be stopped before preview size changes can take effect through
        // setParameters.
        if (super.previewRunning) {
            super.camera.stopPreview();
        }
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.GINGERBREAD) {
            KonyMain activity = KonyMain.getActContext();
            if (activity != null) {
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // Display orientation is recomputed only when the window rotation differs from the
                // stored displayRotation.
                if (rotation != super.displayRotation) {
                    int orientation = computeDisplayOrientation();
                    if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                        super.camera.setDisplayOrientation(orientation);
                    }
                }
            }

        }
        super.camera.setParameters(super.cameraParameters);
        super.camera.startPreview();
        super.previewRunning = true;
        // The record button becomes usable only once a preview is running; resetState disables it
        // again.
        recordButton.setEnabled(true);
    }

    @Override
    public final void readProperties(LuaTable table) {
        Object value;
        // Lua numbers arrive as Double and are truncated to int; a missing value falls back to
        // mode 1.
        value = table.getTable(WidgetConstants.FOCUS_MODE);
        if (value != LuaNil.nil) {
            super.focusMode = ((Double)value).intValue();
        } else {
            super.focusMode = 1;
        }
    }

    @Override
    public final void applyFocusMode() {
        if (super.cameraParameters == null) {
            return;
        }
        // Raw list of supported focus modes; if the camera reports none, the focus mode is left
        // unchanged.
        String focusModes = super.cameraParameters.get("focus-mode-values");
        if (focusModes == null) {
            return;
        }
        // Mode 1 prefers continuous video focus when supported; otherwise "auto" is used if
        // listed, and if neither applies nothing changes.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.GINGERBREAD && super.focusMode == 1) {
            if (focusModes.contains("continuous-video")) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "focusMode =  FOCUS_MODE_CONTINUOUS_VIDEO");
                super.cameraParameters.setFocusMode("continuous-video");
                return;
            }
        }
        if (focusModes.contains("auto")) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "focusMode =  FOCUS_MODE_AUTO");
            super.cameraParameters.setFocusMode("auto");
        }
    }

    @Override
    public final void addViewsToLayout() {
        // The layout is built only once; later calls return at once until layoutBuilt is cleared
        // elsewhere.
        if (super.layoutBuilt)
            return;
        // Preview margin equals the larger border width of the pressed and normal skins, for
        // example borders 2 and 4 give a 4 px margin on every side.
        int offset = 0;
        if (super.pressedSkin != null && super.normalSkin != null) {
            if (super.pressedSkin.getBorderWidth() > super.normalSkin.getBorderWidth()) {
                offset = super.pressedSkin.getBorderWidth();
            } else {
                offset = super.normalSkin.getBorderWidth();
            }

        } else if (super.pressedSkin != null) {
            offset = super.pressedSkin.getBorderWidth();
        } else if (super.normalSkin != null) {
            offset = super.normalSkin.getBorderWidth();
        }

        super.previewLayoutParams.setMargins(offset, offset, offset, offset);

        super.previewFrame.addView(this, super.surfaceLayoutParams);
        if (super.overlayView != null) {
            // A View can have only one parent, so the overlay is detached from any earlier
            // container before being added.
            if (super.overlayView.getParent() != null) {
                ((ViewGroup) super.overlayView.getParent()).removeView(super.overlayView);
            }
            super.previewFrame.addView(super.overlayView);
        }

        // Preview and controls share rootLayout 85 to 15, and button and timer split the controls
        // 50 to 50; setLayoutOrientation sets the matching dimension to 0 so these weights take
        // effect.
        super.previewLayoutParams.weight = 0.85f;
        controlsLayoutParams.weight = 0.15f;
        recordButton.setWeight(0.5f);
        recordButton.setContainerGravity(Gravity.CENTER);
        recordButton.attachToContainer();
        if (recordImage == null) {
            recordButton.setBackgroundDrawable(super.buttonBackground);
        }
        // Kept so setLayoutOrientation can resize the button; that method relies on it, so it must
        // run after this one.
        recordButtonParams = (LinearLayout.LayoutParams) recordButton.getContainer().getLayoutParams();
        // One button both starts and stops recording, chosen by the recording flag.
        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }

        });

        timerLabel.setWeight(0.5f);
        timerLabel.setContainerGravity(Gravity.CENTER);
        timerLabel.addToContainer();
        if (timerImage == null) {
            timerLabel.setBackgroundDrawable(timerBackground);
        }
        // Kept for the same reason as recordButtonParams.
        timerLabelParams = (LinearLayout.LayoutParams) timerLabel.getContainer().getLayoutParams();

        controlsLayout.addView(recordButton.getContainer());
        controlsLayout.addView(timerLabel.getContainer());
        super.rootLayout.setLayoutParams(super.rootLayoutParams);
        super.rootLayout.addView(super.previewFrame, super.previewLayoutParams);
        super.rootLayout.addView(controlsLayout, controlsLayoutParams);

        super.layoutBuilt = true;
    }

    @Override
    public final void setLayoutOrientation(int newOrientation) {
        super.rootLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        super.rootLayoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
        // Values 6 and 2 give a side-by-side landscape layout and 7 a stacked portrait layout; any
        // other value only resets the root size.
        if (newOrientation == 6 || newOrientation == 2) {
            super.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            // Zero widths let the horizontal root share width by weight, while the controls stack
            // vertically and split their height.
            super.previewLayoutParams.width = 0;
            controlsLayoutParams.width = 0;
            super.previewLayoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
            controlsLayoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
            controlsLayout.setOrientation(LinearLayout.VERTICAL);
            recordButtonParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            timerLabelParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            recordButtonParams.height = 0;
            timerLabelParams.height = 0;
            super.rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else if (newOrientation == 7) {
            super.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // Zero heights let the vertical root share height by weight, while the controls sit in
            // a row and split their width.
            super.previewLayoutParams.height = 0;
            controlsLayoutParams.height = 0;
            super.previewLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            controlsLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
            recordButtonParams.width = 0;
            timerLabelParams.width = 0;
            recordButtonParams.height = LinearLayout.LayoutParams.FILL_PARENT;
            timerLabelParams.height = LinearLayout.LayoutParams.FILL_PARENT;
            super.rootLayout.setOrientation(LinearLayout.VERTICAL);
        }
        super.rootLayout.invalidate();
    }

    /**
     * Returns false without a camera or on any exception. Calls follow MediaRecorder's required
     * order: camera and sources, then profile, output file and preview surface, then prepare; a
     * null profile throws on setProfile and ends in false.
     */
    private boolean prepareRecorder() {
        if (super.camera == null) {
            return false;
        }

        try {
            recorder = new MediaRecorder();
            // Unlocking hands the camera to the recorder; releaseRecorder locks it again.
            super.camera.unlock();
            recorder.setCamera(super.camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(profile);
            KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "Quality = " + quality + "fileFormat = " + profile.fileFormat + " width x height =" + profile.videoFrameWidth + " x " + profile.videoFrameHeight + " videoCodec =" + profile.videoCodec + " videoBitRate = " + profile.videoBitRate + " videoFrameRate = " + profile.videoFrameRate + " audioCodec =" + profile.audioCodec + " audioBitRate =" + profile.audioBitRate + " audioSampleRate =" + profile.audioSampleRate + " no of audioChannels =" + profile.audioChannels);
            // Any other container keeps the mp4 type, which resetView restores.
            if (profile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                mimeType = "video/3gp";
            }
            // A new file for each recording, placed according to storageMode.
            outputFile = MediaStorageUtil.createVideoFile(profile.fileFormat, super.storageMode);
            recorder.setOutputFile(outputFile.toString());
            recorder.setPreviewDisplay(getHolder().getSurface());
            if (maxDuration > 0) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "video duration set in mili seconds  = " + maxDuration);
                recorder.setMaxDuration(maxDuration);
            }

            // The hint is taken from the listener's latest value, and the listener is then
            // disabled, so orientation stays fixed for this recording.
            recorder.setOrientationHint(orientationHint);

            if (orientationListener != null) {
                orientationListener.disable();
            }
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "OnError is called what = " + what + " extra = " + extra);
                    onRecordingError();
                }

            });
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // When the duration limit is reached, the timer stops and the recording is
                    // stopped and published as if the user pressed the button.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopTimer();
                        stopRecording();

                    }
                    KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "onInfo is called what = " + what + " extra = " + extra);
                }
            });
            recorder.prepare();
            return true;
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "Exception : " + e.toString());
            return false;
        }
    }

    @Override
    public final void onReleaseView() {

    }

    /**
     * Called after stop, error and surface loss. The recorder is released before the camera
     * because releaseRecorder locks the camera again and needs it still present.
     */
    private void resetState() {
        recording = false;
        recordButton.setEnabled(false);
        releaseRecorder();
        releaseCamera();
        if (orientationListener != null) {
            orientationListener.disable();
        }

    }

    private void startTimer() {
        timer = new Timer();
        RecordTimerTask task = new RecordTimerTask(this);
        // A new task each time, so the count starts at zero; the first tick comes after one second
        // and then every second.
        timer.schedule(task, 1000L, 1000L);
    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped and startTimer makes a new
            // one.
            timer.cancel();
        }
        timer = null;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // reset before release returns the recorder to its idle state first; the camera is
            // relocked only when a recorder existed.
            recorder.reset();
            recorder.release();
            recorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    private void publishVideo() {
        // A missing or empty file is reported as a recording error instead of being published.
        if (outputFile == null || outputFile.length() < 1) {
            onRecordingError();
            return;
        }
        Uri uriToSend = null;
        // storageMode 1 registers the video with the media store, 2 hands back a plain file URI,
        // and any other value passes a null URI to the listener.
        switch (super.storageMode) {
            case 1: {

                ContentValues values = new ContentValues(9);
                values.put(MediaStore.Video.Media.TITLE, "App Recorded Video");
                ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
                ParcelFileDescriptor pfd;
                FileOutputStream fos;
                FileInputStream fis;

                String relativePathAbsolute = "";
                String fileName = "";

                Uri contentUriForContentProvider = null;
                Uri uri = null;
                // On scoped storage the item is inserted as pending, the recorded bytes are copied
                // into it, and only then is pending cleared so other apps can see it.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && StorageConfig.isScopedStorageEnabled()) {
                    relativePathAbsolute = MediaStorageUtil.getRelativePath(super.storageMode);
                    fileName = MediaStorageUtil.getDisplayFileName(profile.fileFormat);
                    values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePathAbsolute);
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                    long date = System.currentTimeMillis() / 1000;
                    values.put(MediaStore.Video.Media.DATE_ADDED, date);
                    values.put(MediaStore.Video.Media.RESOLUTION, profile.videoFrameWidth + "x" + profile.videoFrameHeight);
                    values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Video.Media.IS_PENDING, 1);
                    contentUriForContentProvider = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    uri = contentResolver.insert(contentUriForContentProvider, values);
                    try {
                        pfd = contentResolver.openFileDescriptor(uri, "w");
                        fos = new FileOutputStream(pfd.getFileDescriptor());
                        fis = new FileInputStream(outputFile);
                        // Copies in 8192-byte chunks until read returns no more data.
                        byte[] mBuffer = new byte[8192];
                        int n;
                        while ((n = fis.read(mBuffer)) > 0) {
                            fos.write(mBuffer, 0, n);
                        }
                        fos.close();
                        fis.close();
                        pfd.close();
                    } catch (Exception e) {
                        System.out.println("exception while saving video file ::" + e.getMessage());
                        // A failed copy deletes the half-written pending entry before reporting
                        // the error.
                        if (uri != null) {
                            contentResolver.delete(uri, null, null);
                        }
                        onRecordingError();
                        return;
                    }
                    // Values are cleared so the update changes only the pending flag.
                    values.clear();
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    contentResolver.update(uri, values, null, null);
                }
                else {
                    // The legacy path registers the already written file by its path in the DATA
                    // column instead of copying it.
                    values.put(MediaStore.Video.Media.DESCRIPTION, "Recorded via application");
                    values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                    values.put(MediaStore.Video.Media.DATA, outputFile.toString());
                    values.put(MediaStore.Video.Media.RESOLUTION, profile.videoFrameWidth + "x" + profile.videoFrameHeight);
                    uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }
                uriToSend = uri;

                break;
            }
            case 2: {
                uriToSend = Uri.fromFile(outputFile);
                break;
            }
        }
        // Reports success with whatever URI was produced, which may be null when the insert gave
        // none.
        super.captureListener.onCaptureComplete(true, uriToSend);
    }

    public final void setQuality(int quality) {
        this.quality = quality;

    }

    public final void setVideoStabilization(boolean videoStabilization) {
        this.videoStabilization = videoStabilization;

    }

    public final void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public final void startVideoCapture2() {
        KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "startVideoCapture() is caleld ");
        // Ignored while already recording, so repeated calls start only one recording.
        if (!recording) {
            startRecording();
        }
    }

    public final void stopVideoCapture() {
        KonyApplication.getKonyLoggerInstance().log(0,"KonyVideoCamera", "stopVideoCapture is called");
        if (recording) {
            stopRecording();
        }
    }

    private void startRecording() {
        // Any failure, whether in preparing or in start, falls through to onRecordingError. The
        // button shows title, subtitle and the recording skin before the recorder starts.
        if (prepareRecorder()) {
            try {
                recordButton.setText(title);
                recordButton.setTextOverlay(subtitle, null);
                if (recordingImage != null) {
                    recordButton.setNormalStyle(recordingImage);
                    recordButton.setBackgroundDrawable(recordingImage.createBackground(false));
                } else {
                    recordButton.setBackgroundDrawable(super.buttonBackground);
                }
                recorder.start();
                startTimer();
                // Set only after start and the timer succeed, so a failed start never leaves the
                // flag true.
                recording = true;
                return;
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "MediaRecorder.start() exception  = " + e.toString());
            }
        }
        onRecordingError();
    }

    private void stopRecording() {

        // Stop, timer, button, publish, then release; on an exception, for example when stop is
        // called too soon after start, the timer is stopped and the error path resets state.
        try {
            if (recorder != null) {
                recorder.stop();
            }
            stopTimer();
            recordButton.setEnabled(false);
            publishVideo();
            resetState();
            recording = false;
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyVideoCamera", "exception while stoping the media recorder , exception = " + e.toString());
            stopTimer();
            onRecordingError();
        }

    }

    public final void setRecordImage(Skin image) {
        this.recordImage = image;
        // A null image keeps the current look; addViewsToLayout applies buttonBackground only when
        // no record image is set.
        if (image != null) {
            recordButton.setNormalStyle(image);
            recordButton.setBackgroundDrawable(image.createBackground(false));
        }
    }

    public final void setButtonText(String text) {
        recordButton.setText(text);
    }

    public final void setRecordingImage(Skin image) {
        this.recordingImage = image;

    }

    public final void setTitle(String title) {
        this.title = title;

    }

    public final void setTimerImage(Skin image) {
        this.timerImage = image;
        if (image != null) {
            timerLabel.setNormalStyle(image);
            timerLabel.setBackgroundDrawable(image.createBackground(false));
        }
    }

    @Override
    public final void setControlsHidden(boolean hide) {
        // Acts only on a real change, showing or hiding the whole controls row.
        if (super.controlsHidden != hide) {
            super.controlsHidden = hide;
            controlsLayout.setVisibility(super.controlsHidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final void dismissIfIdle() {
        // A view that is recording is never dismissed here.
        if (!recording) {
            super.dismissIfIdle();
        }
    }

    @Override
    public final void setRecordLabel(String labelText) {
        recordButton.setTextOverlay(labelText, null);
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Stores the table and format for RecordTimerTask and sets the initial spoken label right
     * away.
     */
    public final void setTimerAccessibility(LuaTable luaTable, String s, int i) {
        this.timerTable = luaTable;
        this.timerFormat = i;
        this.timerLabel.setAccessibilityLabel(s, i);
    }

    @Override
    public final void resetView() {
        // Restores the widget's defaults so it can be shown again: flash, orientation, zoom,
        // callbacks, skins, timer text, recording settings and accessibility data.
        super.rootLayout.setVisibility(View.VISIBLE);
        super.flashSetting = 4;
        setControlsHidden(false);
        super.displayRotation = -1;
        super.requestedOrientation = -1;
        super.zoomEnabled = false;
        super.captureResult = null;
        super.captureCallback = null;
        super.errorListener = null;

        recordButton.setNormalStyle(null);
        if (super.buttonBackground != null) {
            recordButton.setBackgroundDrawable(super.buttonBackground);
        }
        recordingImage = null;
        stopTimer();
        timerLabel.setText("00:00:00");
        recordingImage = null;

        timerLabel.setBackgroundDrawable(timerBackground);

        super.focusMode = 1;
        quality = MediaStorageUtil.DEFAULT_VIDEO_QUALITY;
        videoStabilization = false;
        maxDuration = -1;

        mimeType = "video/mp4";
        lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        orientationHint = 0;
        profile = null;
        recording = false;
        recordButton.setTextOverlay(null, null);
        subtitle = null;
        timerLabel.setAccessibilityLabel(null, 1);
        timerTable = null;
        timerFormat = 1;

    }

    public final boolean isRecording() {
        return recording;
    }

    private void onRecordingError() {
        // Reports to errorListener when one is set, then always releases recorder and camera
        // through resetState.
        if (super.errorListener != null) {
            super.errorListener.onCaptureError(6);
        }
        resetState();
    }

    @Override
    public final void releaseBackground() {
        super.releaseBackground();
        if (timerBackground != null) {
            // The callback is cleared so the drawable no longer refers back to the view.
            timerBackground.setCallback(null);
            timerBackground = null;
        }
    }

    @Override
    public final String getViewName() {
        return "KonyVideoCamera";
    }

    final class OrientationListener extends OrientationEventListener {
        private VideoCameraView outerView;

        public OrientationListener(Context context) {
            super(context);
            outerView = VideoCameraView.this;
        }

        public final void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // Round to the nearest multiple of 90 degrees
            orientation = (orientation + 45) / 90 * 90;
            if (orientation != outerView.lastOrientation) {
                outerView.lastOrientation = orientation;
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(outerView.cameraId, info);
                int rotation;
                // Front cameras mirror, so device orientation is subtracted: sensor 270 at 90
                // gives (270 - 90 + 360) % 360 = 180; a back sensor at 90 with 90 gives 180 by
                // addition.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    rotation = (info.orientation - orientation + 360) % 360;
                } else { // back-facing
                    rotation = (info.orientation + orientation) % 360;
                }
                outerView.orientationHint = rotation;
            }

        }

    }

}
