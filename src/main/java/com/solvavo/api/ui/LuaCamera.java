package com.solvavo.api.ui;

import android.net.Uri;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The Camera widget (type "Camera"): its view is the still-photo CameraPreview. launch opens the
 * camera on the preview and capture takes the picture, as a tap on the preview does; the saved
 * picture's Uri becomes the widget's "capturedImage" and onCapture runs with the widget.
 */
public class LuaCamera extends LuaWidget {
    public static final String onCaptureKey = "onCapture";
    public static final String capturedImageKey = "capturedImage";
    private static final String[] BASIC_KEYS = {onCaptureKey, ATTR_WIDGET_ISVISIBLE};

    private transient CameraPreview preview;

    public LuaCamera(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, basicConfig.map.size(), 1f, true);
        initModel(basicConfig, layoutConfig, pspConfig, BASIC_KEYS);
    }

    @Override
    public View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }
        preview = new CameraPreview(KonyMain.getActContext());
        preview.captureListener = new CameraWidget.CaptureListener() {
            public void onCaptureComplete(boolean success, Uri uri) {
                // A capture without a Uri sets capturedImage to nil; the value is stored even when
                // the capture failed.
                LuaCamera.super.setTable(capturedImageKey, uri != null ? uri.toString() : LuaNil.nil);
                Object handler = LuaCamera.super.getTable(onCaptureKey);
                // onCapture runs only after a successful capture, and only when it is a function.
                if (success && handler instanceof Function) {
                    ((Function) handler).executeAsync(new Object[]{LuaCamera.this});
                }
            }
        };
        preview.addViewsToLayout();
        widgetView = preview.rootLayout;
        widgetState = KONY_WIDGET_RESTORE;
        if (isParentTypeFlex()) {
            applyFlexLayout();
        }
        return widgetView;
    }

    /** Opens the camera on the preview: the preview is shown, and its surface opens the camera. */
    public void launch() {
        // getWidget comes first, so preview exists even on the first call.
        getWidget().setVisibility(View.VISIBLE);
        preview.setVisibility(View.VISIBLE);
    }

    /** Takes a picture, as a tap on the preview does. */
    public void capture() {
        // Builds the view if needed, so preview is not null here.
        getWidget();
        preview.startCapture();
    }

    @Override
    public void cleanup() {
        preview = null;
        super.cleanup();
    }

    @Override
    public String getType() {
        return "Camera";
    }

    @Override
    public Hashtable getProperties() {
        Hashtable properties = new Hashtable();
        properties.put(capturedImageKey, "string");
        return properties;
    }

    @Override
    public void setFocus() {
        if (preview != null) {
            preview.requestFocus();
        }
    }
}
