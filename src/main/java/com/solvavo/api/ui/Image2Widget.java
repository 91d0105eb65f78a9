/*
 * Wraps a scriptable image widget around a native WidgetBridge view. Properties first land in the
 * inherited table, and the bridge is built lazily by createNativeView when getWidget or
 * getImageView runs in the BACKUP state, which replays the stored properties onto it. Once
 * widgetState is RESTORE, setTable forwards each change to onPropertyChanged, and applyProperty
 * pushes single keys to the live bridge. The src, base64, rawBytes and image keys hold the image
 * source, and setTable keeps at most one of them set. With zoom enabled, getWidget returns the
 * bridge's overlay layout instead of the image, and it hosts extra overlay widgets kept in
 * overlayWidgets.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import app.animation.FlexContainer;
import app.animation.KonyImage;
import app.animation.FlexNativeView;

/**
 * widgetState tells whether the native view exists. KONY_WIDGET_BACKUP means properties live only
 * in the map. KONY_WIDGET_RESTORE means imageView is built and writes reach it directly.
 */
public final class Image2Widget extends LuaWidget {
    /**
     * These keys are matched by reference (==) after intern() in setTable, getTable and
     * applyProperty. That works only while they hold string literals, which Java interns, so they
     * must not be reassigned to computed strings.
     */
    public static String srcKey = "src";
    private static String base64Key = "base64";
    private static String rawBytesKey = "rawBytes";
    private static String imageWhenFailedKey = "imageWhenFailed";
    private static String imageWhileDownloadingKey = "imageWhileDownloading";
    private static String referenceWidthKey = "referenceWidth";
    private static String referenceHeightKey = "referenceHeight";
    private static String onDownloadCompleteKey = "onDownloadComplete";
    public static String imageScaleModeKey = "imageScaleMode";
    private static String focusSrcKey = "focusSrc";
    private static String disableNetworkImageLruCacheKey = "disableNetworkImageLruCache";
    private static String imageKey = "image";
    public static String isImageAttachedKey = "isImageAttached";
    private static String tintConfigKey = "tintConfig";
    private static String colorKey = "color";
    private static String modeKey = "mode";
    private static String zoomValueKey = "zoomValue";
    private static String zoomEnabledKey = "zoomEnabled";
    private static String dynamicImageLoadingKey = "dynamicImageLoading";
    /**
     * Native view. It is null before createNativeView and after cleanup, which is why most setters
     * check widgetState before touching it.
     */
    private WidgetBridge imageView = null;
    /**
     * Last tint pushed to the view. applyTintConfig resets it to null (and tintMode to 1) before
     * reading each new config.
     */
    private String tintColor = null;
    private int tintMode;
    /**
     * Cached from basicConf in the constructor and toggled in applyProperty. When true, getWidget
     * returns the overlay layout. While false, overlay add/remove calls and zoom values are
     * ignored.
     */
    private boolean zoomEnabled = false;
    /**
     * Only stored here, and handed to each clone in createClone.
     */
    private Object[] fontColorArgs;
    /**
     * Script function posted to the main handler after each download. When it is null, the
     * listener stops after the segment notification.
     */
    private Function onDownloadCompleteCallback;
    /**
     * Shared listener, installed on the bridge when onDownloadComplete or dynamicImageLoading is
     * set.
     */
    private WidgetBridge.DownloadListener downloadListener = new WidgetBridge.DownloadListener() {

            @Override
            public final void onDownloadComplete(String bgSelectedUrl, boolean data) {
                // Inside a flex parent that has a segment data-change listener but no holder, a
                // one-entry update keyed by the label attribute with a single space is reported to
                // that listener as a widget event.
                if (Image2Widget.this.isParentTypeFlex() && Image2Widget.this.segUIWidgetDataChangeListener != null && Image2Widget.this.mSegUIWidgetDataChangeHolder == null) {
                    LuaTable updateMap = new LuaTable();
                    updateMap.setTable(ATTR_WIDGET_LABEL, " ");
                    Image2Widget.this.segUIWidgetDataChangeListener.onWidgetEvent(Image2Widget.this, Image2Widget.this.mSegUIWidgetDataChangeHolder, updateMap);
                }
                if (onDownloadCompleteCallback == null) {
                    return;
                }

                // The callback is not invoked on this thread. It travels as msg.obj, with the
                // widget under key0, the URL under key1 and the result flag under key2 of the
                // Bundle, and the message is posted to the app's main handler.
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = onDownloadCompleteCallback;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key" + 0, Image2Widget.this);
                bundle.putString("key" + 1, bgSelectedUrl);
                bundle.putBoolean("key" + 2, data);
                msg.setData(bundle);
                KonyMain.getActContext();
                KonyMain.getMainHandler().sendMessage(msg);
            }
        };
    /**
     * Once set by markRefreshRequired, handleOrientationChange skips re-applying properties, and
     * nothing in this class clears it again.
     */
    private boolean refreshRequired = false;
    /**
     * Widgets layered on the zoom overlay, unique by case-insensitive ID. The vector is created
     * lazily by addOverlayWidgets and survives a view rebuild, so getWidget can re-attach its
     * entries.
     */
    private Vector<LuaWidget> overlayWidgets;
    /**
     * Copied onto each new bridge in createNativeView and onto the live one by
     * setChildOfModelContainer.
     */
    private boolean childOfModelContainer = false;

    /**
     * Builds the widget from a single table merged with the image defaults.
     */
    public Image2Widget(LuaTable maintable) {
        super(maintable, WidgetDefaults.getImageDefaults());
    }

    /**
     * Used by createClone. It makes new list and map containers, so later puts on the clone do not
     * alter the source's tables, while the stored values themselves stay shared.
     */
    private Image2Widget(Image2Widget table) {
        super();
        list = new Vector<Object>(table.list);
        map = new Hashtable<Object, Object>(table.map);
    }

    public Image2Widget(LuaTable basicConf, LuaTable layoutConf, LuaTable pspConf) {
        // The capacity hint is the combined entry count of the three tables, with a null table
        // counting as zero. basicConf itself must be non-null, because it is read directly below.
        super(0, (basicConf != null ? basicConf.map.size() : 0) + (layoutConf != null ? layoutConf.map.size() : 0) + (pspConf != null ? pspConf.map.size() : 0), 1, true);
        mBasicConfig = basicConf;
        mLayoutConfig = layoutConf;
        mPspConfig = pspConf;
        // Setting the ID prop first
        super.setTable(ATTR_WIDGET_ID, basicConf.getTable(ATTR_WIDGET_ID));

        // init runs before the copies below, so the ID set just above is already present when it
        // runs.
        init(basicConf, layoutConf, pspConf);

        // Each key is copied only when present, so absent keys stay unset in this widget's table
        // rather than being stored as nil.
        Object tmpobj;
        if ((tmpobj = basicConf.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, tmpobj);
        }
        if ((tmpobj = basicConf.getTable(imageWhileDownloadingKey)) != LuaNil.nil) {
            super.setTable(imageWhileDownloadingKey, tmpobj);
        }
        if ((tmpobj = basicConf.getTable(imageWhenFailedKey)) != LuaNil.nil) {
            super.setTable(imageWhenFailedKey, tmpobj);
        }
        if ((tmpobj = basicConf.getTable(onDownloadCompleteKey)) != LuaNil.nil) {
            super.setTable(onDownloadCompleteKey, tmpobj);
        }
        if ((tmpobj = basicConf.getTable(srcKey)) != LuaNil.nil) {
            super.setTable(srcKey, tmpobj);
        }
        if ((tmpobj = basicConf.getTable(imageKey)) != LuaNil.nil) {
            super.setTable(imageKey, tmpobj);
        }
        if ((tmpobj = basicConf.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, tmpobj);
        }
        if ((tmpobj = basicConf.getTable(focusSrcKey)) != LuaNil.nil) {
            super.setTable(focusSrcKey, tmpobj);
        }
        if ((tmpobj = basicConf.getTable("highlightOnParentFocus")) != LuaNil.nil) {
            super.setTable("highlightOnParentFocus", tmpobj);
        }
        if ((tmpobj = basicConf.getTable("clipView")) != LuaNil.nil) {
            super.setTable("clipView", tmpobj);
        }

        if ((tmpobj = basicConf.getTable("shadowDepth")) != LuaNil.nil) {
            super.setTable("shadowDepth", tmpobj);
        }
        if ((tmpobj = basicConf.getTable("shadowType")) != LuaNil.nil) {
            super.setTable("shadowType", tmpobj);
        }
        
        if ((tmpobj = basicConf.getTable(dynamicImageLoadingKey)) != LuaNil.nil) {
            super.setTable(dynamicImageLoadingKey, tmpobj);
        }
        if ((tmpobj = basicConf.getTable(tintConfigKey)) != LuaNil.nil) {
            super.setTable(tintConfigKey, tmpobj);
        }
        if ((tmpobj = basicConf.getTable("blur")) != LuaNil.nil) {
            super.setTable("blur", tmpobj);
        }
        if ((tmpobj = basicConf.getTable(zoomEnabledKey)) != LuaNil.nil) {
            // The value is converted to a boolean; a result of null counts as false. It is cached
            // in zoomEnabled because getWidget and applyProperty branch on it.
            Boolean bool = (Boolean) CommonUtil.convertValue(tmpobj, 0);
            zoomEnabled = bool != null && bool;
            super.setTable(zoomEnabledKey, tmpobj);
        }
        if ((tmpobj = basicConf.getTable(zoomValueKey)) != LuaNil.nil) {
            super.setTable(zoomValueKey, tmpobj);
        }
       
        if ((tmpobj = basicConf.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, tmpobj);
        }

        // Layout Props
        if (layoutConf != null) {
            // Layout keys are read only when layoutConf is given. Reference width/height,
            // imageScaleMode and alignment come only from this table.
            if ((tmpobj = layoutConf.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, tmpobj);
            }
            if ((tmpobj = layoutConf.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, tmpobj);
            }
            if ((tmpobj = layoutConf.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, tmpobj);
            }
            if ((tmpobj = layoutConf.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, tmpobj);
            }
            if ((tmpobj = layoutConf.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, tmpobj);
            }
            if ((tmpobj = layoutConf.getTable(referenceWidthKey)) != LuaNil.nil) {
                super.setTable(referenceWidthKey, tmpobj);
            }
            if ((tmpobj = layoutConf.getTable(referenceHeightKey)) != LuaNil.nil) {
                super.setTable(referenceHeightKey, tmpobj);
            }
            if ((tmpobj = layoutConf.getTable(imageScaleModeKey)) != LuaNil.nil) {
                super.setTable(imageScaleModeKey, tmpobj);
            }
            if ((tmpobj = layoutConf.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, tmpobj);
            }
        }
        
        // PSP props
        if (pspConf != null && (tmpobj = pspConf.getTable(disableNetworkImageLruCacheKey)) != LuaNil.nil) {
            // pspConf contributes only the network-image LRU cache switch.
            super.setTable(disableNetworkImageLruCacheKey, tmpobj);
        }
    }

    /**
     * Method used to a create a new instance of ImageView and assigning the values set as properties.
     */
    private void createNativeView() {
        // Always a fresh bridge. Callers run this only in BACKUP state, so every stored property
        // below is replayed onto a bridge that has none set.
        imageView = new WidgetBridge(KonyMain.getActContext());
        imageView.childOfModelContainer = childOfModelContainer;
        Object propValue;
        // downloadmode is cast to Integer here, while the numeric layout keys further down are
        // cast from Double.
        if ((propValue = super.getTable("downloadmode")) != LuaNil.nil) {
            imageView.setDownloadMode((Integer) propValue);
        }
        // The listener is attached only when a callback exists. The dynamicImageLoading branch
        // below attaches the same listener as well.
        if ((propValue = super.getTable(onDownloadCompleteKey)) != LuaNil.nil) {
            onDownloadCompleteCallback = (Function) propValue;
            // Add listener only if onDownload callback is set
            imageView.setDownloadListener(downloadListener);
        }
        if ((propValue = super.getTable(isImageAttachedKey)) != LuaNil.nil) {
        	imageView.setImageAttached((Boolean)propValue);
        }
        if ((propValue = super.getTable(dynamicImageLoadingKey)) != LuaNil.nil) {
            imageView.setDownloadListener(downloadListener);
            imageView.dynamicImageLoading = (Boolean) propValue;
        }
        // Sets the fallback images before the image source, then margins, padding, reference size
        // and visibility.
        applyImageProperties();
        if ((propValue = super.getTable("highlightOnParentFocus")) != LuaNil.nil) {
            imageView.setHighlightOnParentFocus((Boolean)propValue);
        }
        if ((propValue = super.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
            // Alignment is a 1-9 grid read row by row: 1-3 top, 4-6 center, 7-9 bottom, each
            // left/center/right. For example, 6 gives CENTER_VERTICAL|RIGHT, and any other value
            // falls back to CENTER.
            switch (((Double)propValue).intValue()) {
            case 1:
                imageView.setImageGravity( Gravity.TOP | Gravity.LEFT);
                break;
            case 2:
                imageView.setImageGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            case 3:
                imageView.setImageGravity( Gravity.TOP | Gravity.RIGHT);
                break;
            case 4:
                imageView.setImageGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
                break;
            case 5:               
                imageView.setImageGravity( Gravity.CENTER );
                break;
            case 6:
                imageView.setImageGravity( Gravity.CENTER_VERTICAL | Gravity.RIGHT );
                break;
            case 7:
                imageView.setImageGravity( Gravity.BOTTOM | Gravity.LEFT);
                break;
            case 8:
                imageView.setImageGravity( Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL );
                break;
            case 9:
                imageView.setImageGravity( Gravity.BOTTOM | Gravity.RIGHT );
                break;
            default: 
                imageView.setImageGravity( Gravity.CENTER );
                break;
            }                        
        }
        if ((propValue = super.getTable(imageScaleModeKey)) != LuaNil.nil) {
            applyImageScaleMode(((Double)propValue).intValue());
        }
        // An empty or missing accessibility text clears the view's text instead of setting an
        // empty one.
        if ((propValue = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil && propValue instanceof LuaTable) {  
            String accText;
            if ((accText = getAccessibilityText((LuaTable)propValue, null)) != null && accText.length() > 0) {
                imageView.setAccessibilityText(accText);
            } else {
                imageView.clearAccessibilityText();
            }
        }
        if ((propValue = super.getTable(disableNetworkImageLruCacheKey)) != LuaNil.nil) {
            imageView.setLruCacheDisabled((Boolean)propValue);
        }
        if ((propValue = super.getTable(tintConfigKey)) != LuaNil.nil) {
            applyTintConfig(propValue);
        }
        // A stored zoom value is applied only when zoom is on. Otherwise it stays in the map.
        if ((propValue = super.getTable(zoomValueKey)) != LuaNil.nil && zoomEnabled) {
            applyZoomValue(propValue);
        }
        // The state must become RESTORE before the next steps, because setBadge and setWeight
        // (reached through applyBadgeAndWeight) only touch imageView in RESTORE state.
        widgetState = KONY_WIDGET_RESTORE;
        if ((propValue = super.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            setEnabled((Boolean) propValue);
        }
        applyBadgeAndWeight();
        if ((propValue = super.getTable(ATTR_WIDGET_DRAG_EVENT)) != LuaNil.nil) {
            // The drag callback is stored on the widget, and the shared dragTouchListener is
            // installed on the bridge.
            dragCallback = (Function) propValue;      
            imageView.setOnTouchListener(dragTouchListener);  
        }
        setWidgetEvents();   
        // Native IDs are assigned only when the app enables them globally.
        if (KonyMain.widgetIdsEnabled) {
        	setWidgetID(imageView);
        }
    }

    /**
     * A null config resets the tint to no color and mode 1. The color must be exactly eight hex
     * digits after string conversion: FF00FF00 passes, while #FF00FF00 or F0F0F0 leave the color
     * null. The mode is converted to a number and truncated, so 2.7 becomes 2.
     */
    private void applyTintConfig(Object config) {
        tintColor = null;
        tintMode = 1;
        if (config != null) {
            LuaTable tintConfig = (LuaTable) config;
            Object color;
            if ((color = tintConfig.getTable(colorKey)) != LuaNil.nil) {
                String str = (String) CommonUtil.convertValue(color, 2);
                if (str != null) {
                    tintColor = str;
                }
                if (tintColor != null && tintColor.length() > 0) {
                    boolean matches = Pattern.compile("^([A-Fa-f0-9]{8})$").matcher(tintColor).matches();
                    if (!matches) {
                        tintColor = null;
                    }
                }
            }
            Object mode;
            if ((mode = tintConfig.getTable(modeKey)) != LuaNil.nil) {
                Object value = CommonUtil.convertValue(mode, 1);
                if (value != null) {
                    tintMode = ((Double) value).intValue();
                }
            }
        }
        imageView.setTint(tintColor, tintMode);
    }

    /* (non-Javadoc)
     * @see com.solvavo.api.ui.LuaWidget#getVisibilityFlag(boolean)
     */
    protected final int getVisibilityFlag(boolean isVisible) {
        if (isVisible) {
            return View.VISIBLE;
        } else if ((weightEnabled && visibilityMode == 1) || visibilityMode == -1) {
            return View.INVISIBLE;
        } else {
            return View.GONE;
        }

    }

    @Override
    public void handleDragEvent(MotionEvent event) {
        super.handleDragEvent(event);
        if(onTouchStartCallback != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            reportUIEvent("Touch", "onTouchStart");
        }
        else if(onTouchEndCallback != null && event.getAction() == MotionEvent.ACTION_UP){
            reportUIEvent("Touch", "onTouchEnd");
        }        
    }


    /**
     * 1 keeps the aspect ratio, 2 stretches to the dimensions and 3 crops. Any other value leaves
     * the bridge's current mode untouched.
     */
    private void applyImageScaleMode(int scaleMode) {
        if (scaleMode == 2) {
            imageView.setScaleModeFitToDimensions();
        } else if (scaleMode == 3) {
            imageView.setScaleModeCrop();
        } else if (scaleMode == 1) {
            imageView.setScaleModeMaintainAspectRatio();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solvavo.api.ui.LuaWidget#getWidget()
     */
    public final View getWidget() {
        // Once chosen, the view is returned as is; the layout work below runs only while
        // widgetView is null.
        if (widgetView != null) {
            return widgetView;
        }
        if (widgetState == KONY_WIDGET_BACKUP) {
            createNativeView();
        }
        // Flex parents, which include use as an overlay (see isParentTypeFlex), resolve the
        // reference size and use flex layout. Box parents get the bridge's container view rather
        // than the bridge itself.
        if (isParentTypeFlex()) {
            applyReferenceSize();
            imageView.applyFlexLayout();
            // With zoom on, the widget's own flexParams go to the overlay layout, and the image is
            // pinned at 0,0 with 100% width and height inside it. Overlay widgets recorded before
            // the build are attached before the overlay is returned.
            if (zoomEnabled) {
                if (widgetView == null) {
                    setFlexLayoutParams();
                    FlexNativeView.FlexLayoutParams imageParams = new FlexNativeView.FlexLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageParams.top = FlexNativeView.FlexUnits.parse(0);
                    imageParams.left = FlexNativeView.FlexUnits.parse(0);
                    imageParams.width = FlexNativeView.FlexUnits.parse("100%");
                    imageParams.height = FlexNativeView.FlexUnits.parse("100%");
                    imageView.setOverlayLayoutParams(flexParams, imageParams);
                    ViewGroup overlaylayout = imageView.getOverlayLayout();
                    if (overlayWidgets != null) {
                        for (int i = 0; i < overlayWidgets.size(); i++) {
                            addOverlayWidgetView(overlayWidgets.get(i));
                        }
                    }
                    widgetView = overlaylayout;
                }
            } else {
                widgetView = imageView;
            }
            // Flex layout and pending transforms apply to whichever view was just chosen as
            // widgetView.
            applyFlexLayout();
            applyPendingTransforms();
        } else {
            imageView.applyBoxLayout();
            widgetView = imageView.getContainerView();
        }
        return widgetView;
    }

    /**
     * An explicit flex width wins: the reference width is set to -1. Only when the width holds the
     * unset value, or flexParams is null, is the referenceWidth property used. Height follows the
     * same rule on its own.
     */
    private void applyReferenceSize() {
        // 9221120237041090560L is the encoded unset dimension
        if (flexParams != null && flexParams.width != 9221120237041090560L) {
            imageView.setReferenceWidth(-1);
        } else {
            Object propValue;
            if ((propValue = super.getTable(referenceWidthKey)) != LuaNil.nil) {
                imageView.setReferenceWidth(((Double) propValue).intValue());
            }
        }
        if (flexParams != null && flexParams.height != 9221120237041090560L) {
            imageView.setReferenceHeight(-1);
        } else {
            Object propValue;
            if ((propValue = super.getTable(referenceHeightKey)) != LuaNil.nil) {
                imageView.setReferenceHeight(((Double) propValue).intValue());
            }
        }
    }

    /**
     * @return Returns the ImageView associated to Image2Widget
     */
    public final WidgetBridge getImageView() {
        // Unlike getWidget, this never caches or picks a container. It builds the bridge if needed
        // and re-applies the flex or box layout on every call.
        if (widgetState == KONY_WIDGET_BACKUP) {
            createNativeView();
        }
        if (isParentTypeFlex()) {
            applyReferenceSize();
            imageView.applyFlexLayout();
        } else {
            imageView.applyBoxLayout();
        }
        return imageView;
    }

   
    public final void setFocus() {
        if (widgetState == KONY_WIDGET_RESTORE) {
            // Touch-mode focusability is enabled only around requestFocus and turned off again, so
            // the image does not remain focusable by touch afterwards.
            imageView.setFocusableInTouchMode(true);
            imageView.requestFocus();
            imageView.setFocusableInTouchMode(false);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solvavo.api.ui.LuaWidget#setFontColor(java.lang.Object[])
     */
    public final void setFontColor(Object[] inputFontColor) {
        fontColorArgs = inputFontColor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solvavo.api.ui.LuaWidget#setVisibility(boolean)
     */
    public final void setVisibility(boolean visibility) {
        // The flag is stored first so a later rebuild replays it. The view is updated only if it
        // already exists.
        super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visibility));
        if (widgetState == KONY_WIDGET_RESTORE) {
            imageView.applyVisibility(visibilityMode, getVisibilityFlag(visibility));
        }
    }

    // Setting one image source clears the other image sources
    public final void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Interning lets the identity checks below and in applyProperty match the static keys. A
        // non-String key throws ClassCastException here.
        String tmpKey = ((String) key).intern();
        if (tmpKey == srcKey) {
            super.setTable(base64Key, LuaNil.nil);
            super.setTable(rawBytesKey, LuaNil.nil);
            super.setTable(imageKey, LuaNil.nil);
        } else if (tmpKey == base64Key) {
            super.setTable(srcKey, LuaNil.nil);
            super.setTable(rawBytesKey, LuaNil.nil);
            super.setTable(imageKey, LuaNil.nil);
        } else if (tmpKey == rawBytesKey) {
            super.setTable(srcKey, LuaNil.nil);
            super.setTable(base64Key, LuaNil.nil);
            super.setTable(imageKey, LuaNil.nil);
        } else if (tmpKey == imageKey) {
            super.setTable(srcKey, LuaNil.nil);
            super.setTable(base64Key, LuaNil.nil);
            super.setTable(rawBytesKey, LuaNil.nil);
        }
        // In BACKUP state only the map changes, and createNativeView replays it later.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(tmpKey, value);
        }
    }

    /**
     * <p>
     * Called internally when a property mapped to the underlying view is set
     * </p>
     * <p>
     * When setting a image property from VM this method is called to set the value to the underlying view as well
     * </p>
     * 
     * @param key
     * @param value
     */
    @Override
    protected final void applyProperty(Object key, Object value) {
        // Keys are compared by reference, so callers must pass interned strings, as setTable does.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        } else if (key == srcKey) {
            // A nil src clears the source. A src that is neither a String nor a KonyImage leaves
            // the view unchanged.
            if (value == LuaNil.nil) {
                imageView.setSource(null);
                return;
            } else if (value instanceof String) {
                imageView.setSource((String) value);
                return;
            } else if (value instanceof KonyImage) {
                imageView.setImageBitmap(((KonyImage) value).getBitmap());
                return;
            }
        } else if (key == rawBytesKey) {
            // A nil rawBytes or base64 does not touch the view. setTable has already cleared the
            // sibling source keys in the map.
            if (value != LuaNil.nil) {
                setRawBytesImage((RawBytes) value);
                return;
            }
        } else if (key == base64Key) {
            if (value != LuaNil.nil) {
                String imgStr = value.toString();
                imageView.setBase64Image(imgStr);
                return;
            }
        } else if (key == imageKey) {
            if (value != LuaNil.nil) {
                imageView.setImageBitmap((((KonyImage) value).getBitmap()));
                return;
            } else {
                imageView.setImageBitmap(null);
                return;
            }
        } else if (key == imageWhenFailedKey) {
            // Nil or null fallback images are ignored, so the previous fallback stays on the view.
            if (value != LuaNil.nil && value != null) {
                imageView.setImageWhenFailed(value);
                return;
            }
        } else if (key == imageWhileDownloadingKey) {
            if (value != LuaNil.nil && value != null) {
                imageView.setImageWhileDownloading(value);
                return;
            }
        } else if (key == referenceHeightKey) {
            if (value != null && value != LuaNil.nil) {
                imageView.setReferenceHeight(((Double) value).intValue());
                return;
            }
        } else if (key == referenceWidthKey) {
            if (value != null && value != LuaNil.nil) {
                imageView.setReferenceWidth(((Double) value).intValue());
                return;
            }
        } else if (key == imageScaleModeKey) {
            if (value != null && value != LuaNil.nil) {
                applyImageScaleMode(((Double) value).intValue());
                return;
            }
        } else if (key == ATTR_WIDGET_ISVISIBLE) {
            if (value != null && value != LuaNil.nil) {
                boolean visible = ((Boolean) value).booleanValue();
                imageView.applyVisibility(visibilityMode, getVisibilityFlag(visible));
                return;
            }
        } else if (key == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
            imageView.setMarginPixels(convertMarginsToPixels(value, parentWidget));
            return;
        } else if (key == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
            imageView.setPaddingPixels(convertPaddingToPixels(value, parentWidget));
            // In a flex parent, a padding change schedules a layout pass unless one is already
            // pending.
            if (isParentTypeFlex() && !imageView.hasPendingLayout()) {
                imageView.scheduleLayout();
                return;
            }
        } else if (key == "downloadmode") {
            imageView.setDownloadMode((Integer) value);
            return;
        }else if(key == isImageAttachedKey){
        	// A nil or null value detaches the image (false) instead of being ignored.
        	if(value != null && value != LuaNil.nil){
        		imageView.setImageAttached((Boolean)value);
        	} else {
        		imageView.setImageAttached(false);
        	}     	
            return;
        } else if(key == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
        	if( value != null && value instanceof LuaTable ) {  
                LuaTable accTbl = (LuaTable) value;
                String accText;
                if ((accText = getAccessibilityText(accTbl, null)) != null && accText.length() > 0) {
                    imageView.setAccessibilityText(accText);
                } else {
                	imageView.clearAccessibilityText();
                }
            } else {
            	imageView.clearAccessibilityText();
            }
        } else if (key == focusSrcKey) {
            String str = null;
            // A nil focus source is passed to the view as null.
            if (value != null && value != LuaNil.nil)
                str = (String) value;
            imageView.setFocusSource(str);
        } else if (key == "highlightOnParentFocus") {
            boolean highlightOnParentFocus = false;
            if ((value != null) && (value != LuaNil.nil))
                highlightOnParentFocus = ((Boolean)value).booleanValue();
            imageView.setHighlightOnParentFocus(highlightOnParentFocus);
        } else if (key == onDownloadCompleteKey) {
            // A function installs the callback and the shared listener. Nil removes both.
            onDownloadCompleteCallback = value != LuaNil.nil ? (Function) value : null;
            imageView.setDownloadListener(value != LuaNil.nil ? downloadListener : null);
            return;
        } else if (key == disableNetworkImageLruCacheKey && value != LuaNil.nil) {
            imageView.setLruCacheDisabled((Boolean)value);
        } else if(key== dynamicImageLoadingKey){
            if(value != LuaNil.nil){
                imageView.dynamicImageLoading = (Boolean)value;
            }else{
                imageView.dynamicImageLoading = false;
            }
        } else if(key == tintConfigKey){
            if(value != LuaNil.nil){
                applyTintConfig(value);
            }else{
                applyTintConfig(null);
            }
        } else if (key == zoomEnabledKey) {
            // Zoom is enabled only when the value converts to true. Re-setting the current state
            // returns early, with no parent refresh.
            Object bool = CommonUtil.convertValue(value, 0);
            boolean enable = bool == null ? false : (Boolean)bool;
            //Ignore if the state does not change
            if(zoomEnabled == enable) {
                return;
            }
            zoomEnabled = enable;
            // Toggling zoom changes which view getWidget returns, so the parent is asked to
            // refresh this child. Before disabling, each overlay widget is cleaned up, its
            // long-click listener removed, and the overlay set and layout emptied. overlayWidgets
            // keeps its entries.
            if(zoomEnabled) {
                removeFromParentContainer();
            }else {
                //Remove all overlay widget during disable
                //to release from parent container
                if (overlayWidgets != null) {
                    for (int i = 0; i < overlayWidgets.size(); i++) {
                        overlayWidgets.get(i).cleanup();
                    }
                }
                //Remove all overlay listeners
                if (imageView.overlayViews != null) {
                    for (View view : imageView.overlayViews) {
                        view.setOnLongClickListener(null);
                    }
                    imageView.overlayViews.clear();
                }

                imageView.getOverlayLayout().removeAllViews();
                removeFromParentContainer();
            }
        } else if (key == zoomValueKey) {
            // Goes through applyZoomValue, which ignores the value while zoom is off.
            applyZoomValue(value);
        } else {
            // Other keys go to the base class. In a flex parent, the reference size is then
            // recomputed, because it depends on flexParams, which the base class may change.
            super.applyProperty(key, value);
            if (isParentTypeFlex()) {
                applyReferenceSize();
            }
            return;
        }
    }

    public final String toString() {
        return new StringBuilder().append("LuaImage2: ").append(super.getTable(ATTR_WIDGET_ID)).toString();
    }

    /**
     * Creates a clone of the current instance of the Image2 Widget
     * 
     * @return LuaWidget, cloned instance of the widget
     */
    public final LuaWidget createClone() {
        // Extended widgets clone through the extension helper. Others copy the table, then
        // copyProperties. Visibility and font color are then reapplied on the clone.
        Image2Widget clone = null;
        if (super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && (Boolean)super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)) {
            clone = (Image2Widget) createExtendedWidgetClone(this);
            copyReferanceWidgetProperties(clone);  
        } else {
            clone = new Image2Widget(this);
            clone.copyProperties(this);
        }
        clone.setSegUIWidgetType();
        Object propValue;
        if ((propValue = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil && propValue != null) {
            clone.setVisibility(((Boolean)propValue).booleanValue());
        }
        clone.setFontColor(fontColorArgs);
         /* Check if padding propert needs to be swaped for clone */
        if(!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            /* swapping the left and right property keys */
            clone.swapLeftAndRightProperties();
             /* swapping the padding property values */
            Object paddingValue; 
            // The padding is set through setTable, so a clone whose view already exists also
            // pushes the swapped padding to it.
            if((paddingValue = clone.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                paddingValue = swapRTLPaddingValues(paddingValue);
                clone.setTable(ATTR_WIDGET_PADDING, paddingValue);
            }
        }
        return clone;
    }

    /**
     * Returns the parent widget of Image2Widget
     */
    public LuaWidget getParent() {
        return parentWidget;
    }

    public final void setWeight() {
        // Set even in BACKUP state, so applyBadgeAndWeight reapplies the weight once the view is
        // built.
        weightEnabled = true;
        Object propValue;
        if (widgetState == KONY_WIDGET_RESTORE) {
            if ((propValue = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
                // The stored weight is a percentage: 50 becomes a layout weight of 0.5. Zero or
                // negative weights are ignored.
                float weight = ((Double) propValue).floatValue();
                if (weight > 0) {
                    imageView.setLayoutWeight(weight / 100);
                }
            }
        }
    }

    @Override
    public final void cleanup() {
        // Releases the bridge and returns to BACKUP, so the next getImageView builds a new bridge
        // from the stored properties.
        super.cleanup();
        if (imageView != null) {
            imageView.release();
        }
        imageView = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

    public final int getWidth() {
        return 0;
    }

    public final void setEnabled(boolean state) {
        
    }

    public LuaWidget getChildWidget(String id) {
        return null;
    }

    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    public final Hashtable getProperties() {
        // Only the three source keys are listed, each typed as string, rawBytes included.
        Hashtable data = new Hashtable();
        data.put(base64Key, "string");
        data.put(rawBytesKey, "string");
        data.put(srcKey, "string");
        return data;
    }

    public Object getProperty(String key) {
        Object value;
        value = value = super.getTable(key);
        return value;
    }

    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    /**
     * Method to return the widget type
     */
    public final String getType() {
        return "Image2";
    }

    public void handleOrientationChange(int newOrientation) {
        // Resets the bridge and replays the image, badge and weight properties. It is skipped
        // before the view exists and after markRefreshRequired.
        if (widgetState == KONY_WIDGET_BACKUP || refreshRequired) {
            return;
        }
        imageView.reset();
        applyImageProperties();
        applyBadgeAndWeight();
    }

    /**
     * Do nothing setWidth isn't supported as no width specific property.
     */
    public final void setWidth(int width) {

    }

    /**
     * Sets height for ImageView
     */
    public final void setHeight(int height) {
        // Ignored until the native view exists.
        if (widgetState == KONY_WIDGET_RESTORE) {
            imageView.setImageHeight(height);
        }
    }

    public final void setBadge(String text, String skin) {
        // Stored under badgetext and badgeskin so applyBadgeAndWeight can replay the badge after a
        // rebuild. A null skin applies the badge with no skin.
        super.setTable("badgetext", text);
        super.setTable("badgeskin", skin);
        if (widgetState == KONY_WIDGET_RESTORE) {
            Skin badgeSkin = null;
            if (skin != null) {
                badgeSkin = ThemeManager.getThemeProperties(skin);
            }
            imageView.setBadge(text, badgeSkin);
        }
    }

    public final void markRefreshRequired(boolean markForRefresh) {
        refreshRequired = true;
    }

    /**
     * Method used to get the height of the ImageView.
     */
    protected final int getNativeHeight() {
        // imageView must exist; there is no state check here.
        return imageView.getHeight();
    }

    /**
     * Method to apply image properties.
     */
    private void applyImageProperties() {

        // Exactly one source is applied, in priority order src, base64, rawBytes, image. A src
        // that is neither String nor KonyImage stops the chain without applying any later source.
        Object propValue;

        // Setting fallback images

        if ((propValue = super.getTable(imageWhileDownloadingKey)) != LuaNil.nil) {
            imageView.setImageWhileDownloading(propValue);
        }
        if ((propValue = super.getTable(imageWhenFailedKey)) != LuaNil.nil) {
            imageView.setImageWhenFailed(propValue);
        }

        if ((propValue = super.getTable(srcKey)) != LuaNil.nil) {
            if (propValue instanceof String) {
                imageView.setSource((String) propValue);           
            } else if (propValue instanceof KonyImage) {
                imageView.setImageBitmap(((KonyImage) propValue).getBitmap());           
            }

        } else if ((propValue = super.getTable(base64Key)) != LuaNil.nil) {
            String imgStr = propValue.toString();     
            imageView.setBase64Image(imgStr);          
        } else if ((propValue = super.getTable(rawBytesKey)) != LuaNil.nil) {
            setRawBytesImage((RawBytes) propValue);       
        } else if ((propValue = super.getTable(imageKey)) != LuaNil.nil) {
            imageView.setImageBitmap((((KonyImage) propValue).getBitmap()));
        }

        if ((propValue = super.getTable(focusSrcKey)) != LuaNil.nil) {
            imageView.setFocusSource( (String) propValue);
        }
        // Set Margin
        if ((propValue = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {

            imageView.setMarginPixels(convertMarginsToPixels(propValue, parentWidget));
        }

        if ((propValue = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
            imageView.setPaddingPixels(convertPaddingToPixels(propValue, parentWidget));
        }
        // Set Reference width and height

        if ((propValue = super.getTable(referenceWidthKey)) != LuaNil.nil) {
            imageView.setReferenceWidth(((Double) propValue).intValue());
        }

        if ((propValue = super.getTable(referenceHeightKey)) != LuaNil.nil) {
            imageView.setReferenceHeight(((Double)
                    propValue).intValue());
        }

        if ((propValue = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            boolean visibility = ((Boolean) propValue).booleanValue();
            imageView.applyVisibility(visibilityMode, getVisibilityFlag(visibility));
        }
    }

    /**
     * Method used to set rawbytes to image view.
     * @param rawBytes
     */
    private void setRawBytesImage(RawBytes rawBytes) {
        // Dispatches on the content type: 0 clears the image, 1003 carries a Uri, 1005 a byte
        // array and 1004 a Bitmap. Any other type is read through openStream; if opening fails,
        // the error is logged and a null stream reaches setImageStream.
        int contentType = rawBytes.getContentType();
        if (contentType == 0) {
            imageView.clearImage();
        } else if (contentType == 1003) { // setting new uri object
            imageView.setImageUri((Uri) rawBytes.getContent());
        } else if (contentType == 1005) {
            imageView.setImageBytes((byte[]) rawBytes.getContent());
        } else if (contentType == 1004) {
            imageView.setImageBitmap((Bitmap) rawBytes.getContent());
        } else { // Handle everything here.
            InputStream inStream = null;
            try {
                inStream = rawBytes.openStream();
            } catch (IOException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaImage2",
                        new StringBuilder().append("Exception while setting rawBytes to image: ").append(e).toString());
            }
            imageView.setImageStream(inStream);
        }
    }

    /**
     * This call gets the value of badge text and badge skin and sets to container. Also gets the value of weight and sets to container.
     * 
     * @see com.solvavo.api.ui.LuaWidget#setBadge(String, String)
     * @see com.solvavo.api.ui.LuaWidget#setWeight()
     */
    private void applyBadgeAndWeight() {
        // A badge skin without badge text is never applied. The weight is reapplied only after
        // setWeight has been called at least once.
        String text = null;
        Object propValue;
        if ((propValue = super.getTable("badgetext")) != LuaNil.nil) {
            text = (String) propValue;
        }
        String skin = null;
        if ((propValue = super.getTable("badgeskin")) != LuaNil.nil) {
            skin = (String) propValue;
        }
        if (text != null) {
            setBadge(text, skin);
        }
        if (weightEnabled) {
            setWeight();
        }
    }

    /**
     * Returns the key name of the default property the container supports
     * 
     * @return
     */
    public final String getWidgetDefaultProperty() {
        // src is the key used when the widget is addressed by its default property.
        return srcKey;
    }

    public final Object getTable(Object key) {
        // Keys are interned as in setTable, and a non-String key throws here.
        key = ((String) key).intern();
        Object returnValue = super.getTable(key);

        // The stored RawBytes is never returned directly. Each read wraps its content in a new
        // script-side RawBytes object, while all other keys return the stored value.
        if (key == rawBytesKey && returnValue instanceof RawBytes) {
            RawBytes bytes = (RawBytes) returnValue;
            returnValue = KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{ bytes.getContent() });
        }

        return returnValue;
    }

    @Override
    public void applyBlurOnView(Object value) {
        // After the base class parses the value, a positive blur is capped at 100 and applied with
        // the z-index, so 150 becomes 100. Enabled with 0 leaves the view alone. Disabled, or a
        // negative value, resets it to 0 and clears the blur.
        super.applyBlurOnView(value);
        if(mBlurEnabled && ( mBlurValue > 0 )) {
            if ( mBlurValue > 100) {
                mBlurValue = 100;
            }
            imageView.applyBlur( mBlurValue, getZIndex());
            return;
        } 
        if (mBlurEnabled && (mBlurValue  >= 0)) {
            return ;
        }

        mBlurValue = 0;
        imageView.clearBlur();
    }

    private void applyZoomValue(Object value) {
        Object propValue1;
        // The default is 1 when conversion returns null. For example, 2.0 sets zoom 2 and
        // re-applies it, but only while zoom is enabled.
        float zoomValue = 1;
        if ((propValue1 = CommonUtil.convertValue(value, 1)) != null) {
            zoomValue = ((Double) propValue1).floatValue();
        }
        if(zoomEnabled) {
            imageView.setZoomValue(zoomValue);
            imageView.applyZoom();
        }
    }

    private LuaWidget findOverlayWidgetById(String id) {
        LuaWidget found = null;
        // Linear search by case-insensitive ID that returns the first match or null.
        // overlayWidgets must be non-null, as both callers ensure.
        int size = overlayWidgets.size();
        for (int i = 0; i < size; i++) {
            LuaWidget overlayWidget = overlayWidgets.get(i);
            String overlayChildID = overlayWidget.getTable(ATTR_WIDGET_ID).toString();
            if (overlayChildID.equalsIgnoreCase(id)) {
                found = overlayWidget;
                break;
            }
        }
        return found;
    }

    public final void addOverlayWidgets(Object[] inputs) {
        // Only inputs[1] is read: a table whose array part lists the widgets. Ignored when it is
        // nil or when zoom is off.
        if (inputs[1] == LuaNil.nil || !zoomEnabled) {
            return;
        }

        if (overlayWidgets == null) {
            overlayWidgets = new Vector<LuaWidget>();
        }
        
        @SuppressWarnings("unchecked")
        Vector<Object> args = ((LuaTable) inputs[1]).list;
        for (int i = 0; i < args.size(); i++) {
            LuaWidget overlayElement = (LuaWidget) args.elementAt(i);
            String overlayWidgetID = overlayElement.getTable(ATTR_WIDGET_ID).toString();
            LuaWidget overlayWidget = null;
            // Duplicates by ID are skipped case-insensitively, so adding Btn when btn exists does
            // nothing. Views attach now only if the image view exists; otherwise getWidget
            // attaches them later.
            if ((overlayWidget = findOverlayWidgetById(overlayWidgetID)) == null) {
                overlayWidgets.add(overlayElement);
                if ((widgetState == KONY_WIDGET_RESTORE)) {
                    addOverlayWidgetView(overlayElement);
                }
            }
        }
    }

    public final void removeOverlayWidgets(Object[] inputs) {
        if (inputs[1] == LuaNil.nil || !zoomEnabled || overlayWidgets == null) {
            return;
        }
        // Find each given widget among the overlay widgets and remove it
        @SuppressWarnings("unchecked")
        Vector<Object> args = ((LuaTable) inputs[1]).list;
        for (int i = 0; i < args.size(); i++) {
            LuaWidget overlayElement = (LuaWidget) args.elementAt(i);
            String overlayWidgetID = overlayElement.getTable(ATTR_WIDGET_ID).toString();
            LuaWidget overlayWidget = null;
            // A widget with no matching ID is skipped. A match leaves the list at once, while view
            // detachment happens only when the image view exists.
            if ((overlayWidget = findOverlayWidgetById(overlayWidgetID)) != null) {
                overlayWidgets.remove(overlayWidget);
                if ((widgetState == KONY_WIDGET_RESTORE)) {
                    final LuaWidget removed = overlayWidget;
                    removed.setAsImageViewOverlayWidget(false);
                    removed.setParent(null);
                    final View overlayView = removed.getWidget();                   
                    // The view removal is posted to the main thread because it changes the view
                    // hierarchy. The view reference is captured before posting.
                    KonyMain.runOnMainThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (imageView.overlayViews != null && imageView.overlayViews.contains(overlayView)) {
                                imageView.overlayViews.remove(overlayView);
                            }
                            imageView.getOverlayLayout().removeChildView(overlayView);
                        }
                    });
                }
            }
        }
    }

    private void addOverlayWidgetView(final LuaWidget overlay) {
        // The overlay is flagged and parented to this widget, and its flex params are built before
        // getWidget, so its view is created with them.
        overlay.setAsImageViewOverlayWidget(true);
        overlay.setParent(this);
        overlay.setFlexLayoutParams();
        final View overlayView = overlay.getWidget();        
        KonyMain.runOnMainThread(new Runnable() {            
            @Override
            public void run() {
                ViewGroup parent;
                // A view still attached elsewhere is detached first, since a view can have only
                // one parent.
                if ((parent = (ViewGroup) overlayView.getParent()) != null) {
                    KonyApplication.getKonyLoggerInstance().log(0, "LuaImage2",
                            "The child being added already to a parent so removing it");
                    parent.removeView(overlayView);
                }
                if (imageView.overlayViews == null) {
                    imageView.overlayViews = new HashSet<View>();
                }
                // The tag is the set size before insertion, so the third view added gets the tag
                // 2.
                overlayView.setTag(String.valueOf(imageView.overlayViews.size()));
                overlayView.setOnLongClickListener(imageView.overlayLongClickListener);
                imageView.overlayViews.add(overlayView);
                imageView.getOverlayLayout().addChildView(overlayView, overlay.flexParams);
            }
        });
    }    

    private void removeFromParentContainer() {
        LuaWidget parent;
        // Requires a parent. Any parent that is not a LuaForm is cast to FlexContainer, and either
        // one is asked to refresh this child at its index.
        ArrayList children = (parent = getParent()).getChildWidgets();
        int index = children.indexOf(this);
        if (parent instanceof LuaForm) {
            ((LuaForm) parent).refreshChild(this, index);
        } else {
            ((FlexContainer) parent).refreshChild(this, index);
        }
    }
    
    public boolean isParentTypeFlex() {
        boolean isParentFlex = super.isParentTypeFlex();
        // An image used as an overlay always lays out as flex, whatever its parent reports.
        if (isImageViewOverlayWidget) {
            return true;
        }
        return isParentFlex;
    }
    
    public void setChildOfModelContainer(boolean isChildOfModelContainer) {
        // Kept for bridges built later and pushed to the current bridge if one exists.
        childOfModelContainer = isChildOfModelContainer;
        if (imageView != null)
            imageView.childOfModelContainer = isChildOfModelContainer;
    }

}
