/*
 * Bridges script property tables to an ArRenderView. The constructors copy selected keys into the
 * widget's own table, and getWidget builds the renderer once from those stored values. After that,
 * setTable and applyProperty push changes straight to the live renderer. Every public rendering
 * call first checks the cached isArSupported result and then acts only once the view exists. Touch
 * registration keeps one GestureWrapper per finger count and index and returns a
 * "fingers-index-suffix" id, which releaseTouch parses back. cleanup tears the renderer down, so
 * the next getWidget rebuilds it from the table.
 */
package app.animation;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.GestureWrapper;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.api.util.GestureCallback;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Lua-facing AR widget. The native view is built lazily in getWidget; widgetState is KONY_WIDGET_BACKUP
 * until then and KONY_WIDGET_RESTORE while the view exists, and most calls act on the view only in
 * RESTORE.
 */
public final class ArWidget extends LuaWidget {
    private static String SCENE_CONFIG_KEY = "sceneConfig";
    private static String ANCHOR_TYPE_KEY = "anchorType";
    private static String PLACEHOLDER_TEXT_KEY = "placeholderText";
    private static String PLACEHOLDER_SKIN_KEY = "placeholderSkin";
    private static String ENABLE_CLOUD_ANCHORS_KEY = "enableCloudAnchors";
    /**
     * Null until getWidget runs in the BACKUP state, and null again after cleanup.
     */
    private ArRenderView arRenderer = null;


    public ArWidget(LuaTable field) {
        initFromTables(field, null, null);
    }

    public ArWidget(LuaTable field, LuaTable primaryTemplate, LuaTable secondaryTemplate) {
            // The second super argument is the combined entry count of the three tables, counting
            // 0 for each null one; for example, 5 field entries plus a 3-entry primary template
            // and no secondary template give 8.
            super(0, ((field == null) ? 0 : field.map.size()) + ((primaryTemplate == null) ? 0 : primaryTemplate.map.size()) + ((secondaryTemplate == null) ? 0 : secondaryTemplate.map.size()), 1f, true);
        initFromTables(field, primaryTemplate, secondaryTemplate);
    }

    private void initFromTables(LuaTable field, LuaTable primaryTemplate, LuaTable secondaryTemplate) {
        super.setTable(ATTR_WIDGET_ID, field.getTable(ATTR_WIDGET_ID));
        super.init(field, primaryTemplate, secondaryTemplate);
        // After init, the visibility, scene config, placeholder and cloud-anchor keys are copied
        // only when field sets them, so a nil in field never overwrites an already stored value.
        Object isVisible;
        if((isVisible = field.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, isVisible);
        }
        Object sceneConfig;
        if((sceneConfig = field.getTable(SCENE_CONFIG_KEY)) != LuaNil.nil) {
            super.setTable(SCENE_CONFIG_KEY, sceneConfig);
        }

        Object placeholderText;
        if((placeholderText = field.getTable(PLACEHOLDER_TEXT_KEY)) != LuaNil.nil) {
            super.setTable(PLACEHOLDER_TEXT_KEY, placeholderText);
        }

        Object placeholderSkin;
        if((placeholderSkin = field.getTable(PLACEHOLDER_SKIN_KEY)) != LuaNil.nil) {
            super.setTable(PLACEHOLDER_SKIN_KEY, placeholderSkin);
        }

        Object cloudAnchors;
        if((cloudAnchors = field.getTable(ENABLE_CLOUD_ANCHORS_KEY)) != LuaNil.nil) {
            super.setTable(ENABLE_CLOUD_ANCHORS_KEY, cloudAnchors);
        }
    }

    /**
     * The cached result of getWidget, which is the same object as arRenderer once built. Only
     * cleanup clears it, so every later call returns early.
     */
    private View widgetView = null;

    @Override
    public final View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }
        Object isVisible;
        // All settings are read back from the widget's table, which holds whatever setTable stored
        // while no view existed.
        if (widgetState == KONY_WIDGET_BACKUP) {
            arRenderer = new ArRenderView(KonyMain.getActContext());
            // Handles registered before the view exists reach the renderer only through this
            // shared map, because registerTouch records gesture detectors only in RESTORE.
            arRenderer.setTouchListeners(touchHandles);
            Object widgetId;
            if ((widgetId = super.getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                arRenderer.setFragmentTag((String) widgetId);

            }
            if ((isVisible = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
                // The stored value is cast directly, so it must be a Boolean; when it is missing,
                // the renderer's visibility is left untouched.
                if ((boolean) isVisible) {
                    arRenderer.setVisibility(android.view.View.VISIBLE);
                } else {
                    arRenderer.setVisibility(android.view.View.GONE);
                }
            }

            Object placeholderText;
            if ((placeholderText = super.getTable(PLACEHOLDER_TEXT_KEY)) != LuaNil.nil) {
                // A string is shown in the placeholder view; any other non-nil value empties the
                // text and passes 8 instead of 0 to setVisible.
                if (placeholderText instanceof String) {
                    arRenderer.placeholderView.setVisible(0);
                    arRenderer.placeholderView.setText((String) placeholderText);
                } else {
                    arRenderer.placeholderView.setText("");
                    arRenderer.placeholderView.setVisible(8);
                }
            }
            Object placeholderSkin;
            if ((placeholderSkin = super.getTable(PLACEHOLDER_SKIN_KEY)) != LuaNil.nil) {
                Skin skin = ThemeManager.resolveThemeProperties(placeholderSkin);
                arRenderer.placeholderView.setNormalStyle(skin);
                arRenderer.placeholderView.refreshStyle();
            }

            // A null result from parseBooleanOrNull becomes false, so cloud anchors stay off
            // unless the flag parses to true.
            Object isCloudAnchorEnabled = CommonUtil.parseBooleanOrNull(super.getTable(ENABLE_CLOUD_ANCHORS_KEY));
            arRenderer.cloudAnchorsEnabled = isCloudAnchorEnabled == null ? false : ((Boolean) isCloudAnchorEnabled).booleanValue();

            arRenderer.defaultLocationMode = getAnchorType();

            // Switching to RESTORE here is what lets applyProperty, setTable and the rendering
            // methods reach the renderer from now on.
            this.widgetState = KONY_WIDGET_RESTORE;
            if (KonyMain.widgetIdsEnabled) {
                this.setWidgetID(arRenderer);
            }
        }
        if (widgetView == null) {
            widgetView = arRenderer;
        }
        // Replays a startRendering call made while no view existed: isRendering was set then, but
        // hideRenderer can only run now. Because cleanup keeps isRendering, a rebuilt view replays
        // it too.
        if (isRendering && isArSupported()) {
            arRenderer.hideRenderer();
        }
        return widgetView;
    }

    public final void setWeight() {
    }

    public final LuaWidget getParent() {
        return this.parentWidget;
    }

    public final int getWidth() {
        return 0;
    }

    public final Hashtable getProperties() {

        return new Hashtable();
    }

    public final Object getProperty(String key) {
        return super.getTable(key);
    }

    protected final void applyProperty(Object key, Object value) {
        // Nothing is applied in BACKUP; getWidget reads the stored keys when it builds the
        // renderer.
        if(widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // Interning lets the identity comparisons below match the constant key strings.
        key = ((String) key).intern();
        if(key == ATTR_WIDGET_ISVISIBLE) {
            Object convertValue;
            if((convertValue = CommonUtil.convertValue(value, 0)) != null) {
                boolean visible = ((Boolean) convertValue).booleanValue();

                arRenderer.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
            }
        } else if (key == SCENE_CONFIG_KEY) {
            // Re-reads the anchor type from the stored sceneConfig rather than from value, so the
            // new table must already be stored.
            if (arRenderer != null) {
                arRenderer.defaultLocationMode = getAnchorType();
            }
        } else if (key == PLACEHOLDER_TEXT_KEY) {
            if (value instanceof String) {
                arRenderer.placeholderView.setVisible(0);
                arRenderer.placeholderView.setText((String) value);
            }
            else {
                arRenderer.placeholderView.setText("");
                arRenderer.placeholderView.setVisible(8);
            }
        } else if (key == PLACEHOLDER_SKIN_KEY) {
            Skin skin = ThemeManager.resolveThemeProperties(value);
            arRenderer.placeholderView.setNormalStyle(skin);
            arRenderer.placeholderView.refreshStyle();
        } else {
            // Any other key, including the widget id, is handled by LuaWidget.
            super.applyProperty(key, value);
        }

    }

    public final LuaWidget getChildWidget(String id) {
        return null;
    }

    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    public final String getType() {
        return "LuaAR";
    }

    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    public final void setWidth(int width) {
    }

    public final void setHeight(int height) {
    }

    public final void handleOrientationChange(int orientation) {
    }

    public final void setVisibility(boolean visibility) {
        // The value is stored in every state, so a widget still in BACKUP picks it up when
        // getWidget builds the renderer.
        super.setTable(ATTR_WIDGET_ISVISIBLE, visibility);
        if (widgetState == KONY_WIDGET_RESTORE) {
            arRenderer.setVisibility(visibility ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    public final void setEnabled(boolean isEnable) {
    }

    public final void setFontColor(Object[] fontColor) {
    }

    public final void setFocus() {
    }

    public String toString() {
        return "LuaCanvas: " + this.getTable(ATTR_WIDGET_ID);
    }

    @Override
    public final void cleanup() {
        // The renderer is reset and its child views are detached before both references are
        // dropped. isRendering and the touch maps are kept for the next getWidget.
        if (arRenderer != null) {
            arRenderer.reset();
            arRenderer.removeAllViews();
            widgetView = null;
        }
        arRenderer = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

    public final void setTable(Object key, Object value) {
        // The value is stored before onPropertyChanged runs, so anything that reads the table
        // back, such as getAnchorType, sees the new value; in BACKUP the change waits for
        // getWidget.
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    public final LuaWidget createClone() {

        // The clone takes this widget's properties. Visibility is then applied explicitly, and
        // left and right flex properties are mirrored for right-to-left layouts unless this
        // widget's layout was already swapped.
        ArWidget clone = new ArWidget(this);
        clone.copyProperties(this);
        clone.setSegUIWidgetType();

        Object visibility;
        // Only a value that convertValue turns into a Boolean is passed on; otherwise the clone
        // keeps what copyProperties gave it.
        if((visibility = CommonUtil.convertValue(visibility = super.getTable(ATTR_WIDGET_ISVISIBLE), 0)) != null) {
            clone.setVisibility(((Boolean) visibility).booleanValue());
        }
        if (false == isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            clone.swapLeftAndRightProperties();
        }

        return clone;
    }

    public final void addFeatures(LuaTable features) {
        // On unsupported devices the call is only logged; in BACKUP it is dropped, not queued.
        if (!isArSupported()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            // The second addModel argument tells the add methods apart: 0 here, 1 in addAnchors
            // and 2 in addPlanes.
            arRenderer.addModel(features, 0);
        }
    }

    public final void addAnchorsByIds(LuaTable anchors) {
        if (!isArSupported()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        // The state check and the renderer read happen when the task runs on the main thread, not
        // at call time, so a cleanup in between makes the call do nothing.
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (widgetState == KONY_WIDGET_RESTORE) {
                    ArRenderView renderer = arRenderer;
                    Vector list = anchors.list;
                    // Each String entry of the table's array part is passed to removeModel; other
                    // entries are skipped, and so is an empty or null list.
                    if (list != null && list.size() > 0) {
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            Object anchorId;
                            if ((anchorId = list.get(i)) instanceof String) {
                                renderer.removeModel((String) anchorId);
                            }
                        }
                    }
                }
            }
        });
    }

    public final synchronized void startRendering() {
        if (!isArSupported()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        // The flag is set even without a view, so getWidget can call hideRenderer once the
        // renderer exists.
        isRendering = true;
        if (widgetState == KONY_WIDGET_RESTORE) {
            arRenderer.hideRenderer();
        }
    }

    /**
     * A process-wide cache of the support check; null means it has not been probed yet.
     */
    private static Boolean arSupported = null;

    public static boolean isArSupported() {
        if (arSupported != null) {
            return arSupported;
        }
        Context context = KonyMain.getAppContext();
        String openGlVersion = ((android.app.ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().getGlEsVersion();

        // Needs API level 24 (Android N) or higher and an OpenGL ES version of at least 3.0. For
        // example, "3.2" parses to 3.2 and passes, while "2.0" fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Double.parseDouble(openGlVersion) >= 3.0) {
            arSupported = true;
        } else {
            arSupported = false;
        }
        return arSupported;
    }

    /**
     * Written by startRendering and stopRendering in any state, and read by getWidget.
     */
    private boolean isRendering = false;

    public final synchronized void stopRendering() {
        if (!isArSupported()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        isRendering = false;
        if (widgetState == KONY_WIDGET_RESTORE) {
            ArRenderView renderer;
            // The renderer's model list is cleared while holding the list's own monitor; the rest
            // of the stop work is then posted to the main thread as a StopRenderingTask.
            synchronized ((renderer = arRenderer).models) {
                renderer.models.clear();
            }
            KonyMain.runOnMainThread(new StopRenderingTask(renderer));
        }
    }

    public final synchronized void addAnchors(LuaTable anchors) {
        if (!isArSupported()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            arRenderer.addModel(anchors, 1);
        }
    }

    public final synchronized void addPlanes(LuaTable planes) {
        if (!isArSupported()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            arRenderer.addModel(planes, 2);
        }
    }

    public final synchronized void loadModel(Vector path, Function callback) {
        if (!isArSupported()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            // The session is reset before configureImageDatabase receives the paths and callback;
            // clearRendering does only the reset.
            arRenderer.resetSession();
            arRenderer.configureImageDatabase(path, callback);
        }
    }

    public final synchronized void clearRendering() {
        if (!isArSupported()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            arRenderer.resetSession();
        }
    }

    /**
     * Maps a finger count to the handles registered for it, each keyed by the index embedded in
     * its touch id; it is passed to the renderer when the renderer is built.
     */
    private SparseArray<SparseArray<GestureWrapper>> touchHandles = new SparseArray<SparseArray<GestureWrapper>>();

    public final String registerTouch(int eventType, Object prop, Object callback) {
        String result = null;
        // fingers, and taps below, default to 1 when prop is nil or lacks the key; numbers arrive
        // as Double and are truncated, so 2.0 gives 2.
        int fingers = 1;
        if (prop != LuaNil.nil) {
            Object numFingers;
            if ((numFingers = ((LuaTable) prop).getTable("fingers")) != LuaNil.nil) {
                fingers = ((Double) numFingers).intValue();
            }
        }
        GestureCallback touchState = new GestureCallback(fingers);
        touchState.attach(this);
        GestureWrapper touchHandle = new GestureWrapper(fingers, touchState);
        SparseArray<GestureWrapper> handles = null;
        int index = -1;
        if (touchHandles.indexOfKey(fingers) < 0) {
            handles = new SparseArray<GestureWrapper>();
        } else {
            handles = touchHandles.get(fingers);
        }
        // The new handle's key is the bucket's size before insertion, so the first handle for a
        // finger count gets index 0 and the second gets 1.
        handles.put(index = handles.size(), touchHandle);
        touchHandles.put(fingers, handles);
        // The instance stored in touchHandles supplies the detector and the state used below.
        touchHandle = handles.get(index);
        if (widgetState == KONY_WIDGET_RESTORE) {
            this.addGestureDetector(touchHandle.detector, touchHandle.gestureType);
        }
        touchState = touchHandle.listener;
        // Only tap events store a callback and get an id; for any other eventType the handle is
        // still added and null is returned.
        if (eventType == ContainerWidget.TAP_MODE.intValue()) {
            int taps = 1;
            if (prop != LuaNil.nil) {
                Object tapCount;
                if ((tapCount = ((LuaTable) prop).getTable("taps")) != LuaNil.nil) {
                    taps = ((Double) tapCount).intValue();
                }
            }
            // A single tap stores its callback in slot eventType-1 with the single-tap suffix; any
            // other count uses slot eventType with the multi-tap suffix. With 2 fingers and index
            // 0, the id is "2-0-" followed by the suffix.
            if (taps == 1) {
                touchState.callbacks.put(new Integer(eventType - 1), callback);
                touchState.tables.put(new Integer(eventType - 1), prop);
                result = fingers + "-" + index + "-" + GestureCallback.TAP_SINGLE_SUFFIX.toString();
            } else {
                touchState.callbacks.put(eventType, callback);
                touchState.tables.put(eventType, prop);
                result = fingers + "-" + index + "-" + GestureCallback.TAP_MULTI_SUFFIX.toString();
            }
        }
        return result;
    }

    /**
     * Detectors grouped by the second argument of addGestureDetector, each keyed by its position
     * when added; registerTouch passes the handle's gestureType there.
     */
    private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<SparseArray<GestureDetector>>();

    private void addGestureDetector(GestureDetector detector, int fingers) {
        SparseArray<GestureDetector> detectors = null;
        if (gestureDetectors.indexOfKey(fingers) < 0) {
            detectors = new SparseArray<GestureDetector>();
        } else {
            detectors = gestureDetectors.get(fingers);
        }
        detectors.put(detectors.size(), detector);
        gestureDetectors.put(fingers, detectors);
    }

    public final void releaseTouch(Object id) {
        // The id must split on "-" into exactly three parts (finger count, handle index and slot),
        // as registerTouch builds it; any other id returns with no change.
        String[] str = id.toString().split("-");
        if (str.length != 3) {
            return;
        }

        int fingers = Integer.parseInt(str[0]);
        int touchIndex = Integer.parseInt(str[1]);
        // The slot part is parsed as a double and truncated, so "2.0" and "2" both select slot 2.
        int roundedTapEventValue= (int)Double.parseDouble(str[2].toString());

        SparseArray<GestureWrapper> handles = null;
        // An unknown finger count or index, or an already released handle, ends the call with no
        // change.
        if ((handles = touchHandles.get(fingers)) == null) {
            return;
        }
        GestureWrapper touchHandle = null;
        if ((touchHandle = handles.get(touchIndex)) == null) {
            return;
        }
        GestureCallback touchState = null;
        if ((touchState = touchHandle.listener) == null) {
            return;
        }
        if (id instanceof Double && roundedTapEventValue == 1) {
            Object cb_new = touchState.callbacks.get(roundedTapEventValue-1);
            if(cb_new != null){
                touchState.callbacks.remove(roundedTapEventValue-1);
                touchState.tables.remove(roundedTapEventValue-1);
            }
        }
        // Removes the callback and its prop table from the slot named in the id; a slot with no
        // callback is left alone.
        Object cb_new = touchState.callbacks.get(roundedTapEventValue);
        if(cb_new != null) {
            touchState.callbacks.remove(roundedTapEventValue);
            touchState.tables.remove(roundedTapEventValue);
        }
        // Once a handle has no callbacks left, its detector is removed (only in RESTORE), its
        // fields are nulled, and it is dropped from touchHandles along with any emptied finger
        // bucket.
        if(touchState.callbacks.isEmpty()) {
            if (widgetState == KONY_WIDGET_RESTORE) {
                removeGestureDetector(fingers, touchHandle.detector);
            }
            touchHandle.detector = null;
            touchHandle.listener = null;
            if (touchHandles.indexOfKey(fingers) >= 0) {
                touchHandles.get(fingers).remove(touchIndex);
                if (touchHandles.get(fingers).size() == 0) {
                    touchHandles.remove(fingers);
                }
            }
        }
    }


    private void removeGestureDetector(int fingers, GestureDetector detector) {
        SparseArray<GestureDetector> detectors = null;
        if ((detectors = gestureDetectors.get(fingers)) != null) {
            // indexOfValue matches by reference, so the exact detector instance stored by
            // addGestureDetector is removed; an emptied bucket is then dropped.
            detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
            if (detectors.size() == 0) {
                gestureDetectors.remove(fingers);
            }
        }
    }

    /**
     * Returns -1 when no sceneConfig table is stored. Otherwise anchorType goes through
     * convertWithFallback with 4.0 as its last argument and is truncated to int, so 2.0 gives 2.
     */
    private int getAnchorType() {
        int anchorType = -1;
        Object sceneConfig;
        if ((sceneConfig = super.getTable(SCENE_CONFIG_KEY)) != LuaNil.nil && sceneConfig instanceof LuaTable) {
            LuaTable sceneConfigTable = (LuaTable) sceneConfig;
            Object anchorTypeVal = sceneConfigTable.getTable(ANCHOR_TYPE_KEY);
            Double number = (Double) CommonUtil.convertWithFallback(anchorTypeVal, 1, 4.0);
            anchorType = number.intValue();
        }
        return anchorType;
    }


}
