/*
 * Exposes an AR rendering view to the Lua widget layer. Property tables are copied into the
 * widget's own table at construction, and the first getWidget call builds an ArRenderer from them
 * and switches the state from backup to restore. From then on, setTable and applyProperty push
 * visibility, placeholder text, placeholder skin and scene config changes straight to the live
 * view. cleanup discards the view and returns to backup, so a later getWidget rebuilds it. The
 * rendering flag and the pointerGroups gesture registry outlive the view, and scene and rendering
 * calls first check device support.
 */
package app.ar;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureBinding;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.GestureHandler;
import com.solvavo.api.util.SkinUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

final public class ArWidget extends LuaWidget {

    /**
     * applyProperty matches incoming keys to these by reference after interning them, which works
     * because these hold interned string literals.
     */
    private static String SCENE_CONFIG_KEY = "sceneConfig";
    private static String ANCHOR_TYPE_KEY = "anchorType";
    private static String placeholderTextKey = "placeholderText";
    private static String placeholderSkinKey = "placeholderSkin";
    /**
     * Renderer built by getWidget; it is null before the first build and after cleanup, which is
     * why the scene and rendering methods test it.
     */
    private ArRenderer arView = null;

    public ArWidget(LuaTable widgetProperties) {
        super();
        applyTables(widgetProperties, null, null);
    }

    public ArWidget(LuaTable widgetProperties, LuaTable layoutTable, LuaTable lytMaster) {
        // The superclass receives the combined entry count of the three tables, with a null table
        // counting as zero, alongside fixed arguments.
        super(0, ((widgetProperties != null) ? widgetProperties.map.size() : 0) + ((layoutTable != null) ? layoutTable.map.size() : 0) + ((lytMaster != null) ? lytMaster.map.size() : 0), 1.0F, true);
        applyTables(widgetProperties, layoutTable, lytMaster);
    }

    private void applyTables(LuaTable widgetProperties, LuaTable layoutTable, LuaTable lytMaster) {
        // widgetProperties must not be null. The id is copied before init even when it is nil,
        // while the four keys below are copied only when present.
        super.setTable(ATTR_WIDGET_ID, widgetProperties.getTable(ATTR_WIDGET_ID));
        super.init(widgetProperties, layoutTable, lytMaster);
        // These keys are written after init, so a present value here overrides anything init
        // stored under the same key.
        Object visibility = widgetProperties.getTable(ATTR_WIDGET_ISVISIBLE);
        if (visibility != LuaNil.nil)
            super.setTable(ATTR_WIDGET_ISVISIBLE, visibility);

        Object sceneConfig = widgetProperties.getTable(SCENE_CONFIG_KEY);
        if (sceneConfig != LuaNil.nil)
            super.setTable(SCENE_CONFIG_KEY, sceneConfig);

        Object placeholderText = widgetProperties.getTable(placeholderTextKey);
        if (placeholderText != LuaNil.nil)
            super.setTable(placeholderTextKey, placeholderText);

        Object placeholderSkin = widgetProperties.getTable(placeholderSkinKey);
        if (placeholderSkin != LuaNil.nil)
            super.setTable(placeholderSkinKey, placeholderSkin);
    }

    /**
     * Cached view returned by every later getWidget call; only cleanup clears it.
     */
    private View widgetView = null;
    @Override
    public final View getWidget() {
        if (null != widgetView)
            return widgetView;

        // The renderer is built only from the backup state, and each stored property is replayed
        // onto it because applyProperty ignores changes made while no view exists.
        if (widgetState == KONY_WIDGET_BACKUP) {
            arView = new ArRenderer(KonyMain.getActContext());
            // Gesture bindings registered before the build are passed to the renderer here.
            arView.setChildViews(this.pointerGroups);
            Object id = super.getTable(ATTR_WIDGET_ID);
            if (id != LuaNil.nil) {
                arView.setTagAndId((String) id);
            }
            Object isVisible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (isVisible != LuaNil.nil) {
                // The stored visibility is cast straight to a Boolean, so it must hold one; true
                // shows the view and false hides it with GONE.
                if ((boolean) isVisible) {
                    arView.setVisibility(View.VISIBLE);
                } else {
                    arView.setVisibility(View.GONE);
                }
            }

            Object placeholderText = super.getTable(placeholderTextKey);
            if (placeholderText != LuaNil.nil) {
                // Only a String shows the placeholder label; any other non-nil value blanks the
                // text and hides the label.
                if (placeholderText instanceof String) {
                    arView.label.setVisible(View.VISIBLE);
                    arView.label.setText((String) placeholderText);
                } else {
                    arView.label.setText("");
                    arView.label.setVisible(View.GONE);
                }
            }
            Object placeholderSkin = super.getTable(placeholderSkinKey);
            if (placeholderSkin != LuaNil.nil) {
                final Skin skin2 = SkinUtil.toPopupBorder(placeholderSkin);
                arView.label.applySkin(skin2);
                arView.label.refreshSkin();
            }

            // The hit type comes from the scene config's anchor type, or is -1 when no scene
            // config table is stored.
            arView.hitType = this.readAnchorType();

            // Once the state is restore, setTable and setVisibility update the view directly.
            widgetState = KONY_WIDGET_RESTORE;
            if (KonyMain.widgetIdsEnabled)
                setWidgetID(arView);
        }
        if (widgetView == null) {
            widgetView = arView;
        }

        // Rendering requested through startRendering before the view existed begins here, on the
        // call that builds the view; cached calls return earlier and never reach this.
        if (this.rendering && isArSupported())
            arView.startRendering();

        return widgetView;
    }

    @Override
    public final void setWeight() {

    }

    @Override
    public LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public Hashtable getProperties() {
        return new Hashtable();
    }

    @Override
    public Object getProperty(String key) {
        return super.getTable(key);
    }

    @Override
    public LuaWidget getChildWidget(String key) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public String getType() {
        return "LuaAR";
    }

    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public void setWidth(int width) {

    }

    @Override
    public void setHeight(int height) {

    }

    @Override
    public void handleOrientationChange(int orientationStatus) {

    }

    @Override
    public void setVisibility(boolean isVisible) {
        // The value is always stored so that a later rebuild shows it; the view itself is changed
        // only while it exists.
        super.setTable(ATTR_WIDGET_ISVISIBLE, isVisible);
        if (widgetState == KONY_WIDGET_RESTORE)
            arView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEnabled(boolean isEnable) {

    }

    @Override
    public void setFontColor(Object[] widgetPropertiesMap) {

    }
    @Override
    public void setFocus() {

    }

    @Override
    public String toString() {
        return "LuaCanvas: " + this.getTable(ATTR_WIDGET_ID);
    }

    @Override
    public void cleanup() {
        // Releases the renderer and its child views and drops the cache. The backup state makes
        // the next getWidget build a fresh renderer, which starts rendering again if the rendering
        // flag is still set.
        if (arView != null) {
            arView.cleanup();
            widgetView = null;
            arView.removeAllViews();
        }
        arView = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public void setTable(Object key, Object val) {
        super.setTable(key, val);
        // Before the view is built the value is only stored, and getWidget reads it back at build
        // time.
        if (widgetState == KONY_WIDGET_RESTORE)
            this.onPropertyChanged(key, val);
    }

    @Override
    protected void applyProperty(Object key, Object val) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        // Interning lets the == checks below match the string-literal key constants. Keys must be
        // Strings, or this cast fails.
        String propName = ((String)key).intern();
        if (propName == ATTR_WIDGET_ISVISIBLE) {
            Object o;
            // When convertValue returns null, visibility is left unchanged; otherwise its result
            // is used as a boolean.
            if ((o = CommonUtil.convertValue(val, 0)) != null) {
                boolean visible = (boolean) o;
                arView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } else if (propName == SCENE_CONFIG_KEY) {
            // A new scene config only refreshes the anchor-derived hit type; models already placed
            // are not touched here.
            if (arView != null)
                arView.hitType = this.readAnchorType();
        } else if (propName == placeholderTextKey) {
            if (val instanceof String) {
                arView.label.setVisible(View.VISIBLE);
                arView.label.setText((String) val);
            } else {
                arView.label.setText("");
                arView.label.setVisible(View.GONE);
            }
        } else if (propName == placeholderSkinKey) {
            final Skin skin2 = SkinUtil.toPopupBorder(val);
            arView.label.applySkin(skin2);
            arView.label.refreshSkin();
        } else {
            // Keys other than the four handled here fall through to the base widget.
            super.applyProperty(propName, val);
        }
    }

    @Override
    public LuaWidget createClone() {
        // The clone is constructed with this widget as its property table, so it receives the same
        // keys through applyTables; its own view is built on its first getWidget call.
        ArWidget cloneWidget = new ArWidget(this);
        cloneWidget.copyProperties(this);
        cloneWidget.setSegUIWidgetType();

        Object visibility = super.getTable(ATTR_WIDGET_ISVISIBLE);
        Object o;
        if ((o = CommonUtil.convertValue(visibility, 0)) != null) {
            boolean isVisible = (boolean) o;
            cloneWidget.setVisibility(isVisible);
        }

        // For right-to-left layouts, the clone's left and right properties are mirrored unless
        // this widget's layout has already been swapped.
        if (!isLayoutSwaped) {
            if (isMirroringFlexPropertiesRequiredForRTL()) {
                cloneWidget.swapLeftAndRightProperties();
            }
        }

        return cloneWidget;
    }

    /**
     * Does nothing before getWidget has run or after cleanup, when arView is null.
     */
    public final void loadScene(LuaTable sceneConfigTable) {
        // On unsupported devices the call only logs and returns; otherwise the model is added on
        // the calling thread.
        if (!ArWidget.isArSupported()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }

        if (arView != null)
            arView.addModel(sceneConfigTable);
    }

    /**
     * Passes the array part of the table to removeModels. Unlike loadScene, the work is posted to
     * the main thread.
     */
    public final void updateScene(final LuaTable sceneConfigTable) {
        if (!ArWidget.isArSupported()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }

        KonyMain.runOnMainThread(new Runnable(){
            @Override
            public void run() {
                // arView is tested again inside the task, because cleanup can clear it before the
                // task runs.
                if (arView != null)
                    arView.removeModels(sceneConfigTable.list);
            }
        });
    }

    public final synchronized void startRendering() {
        if (!ArWidget.isArSupported()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }

        // The flag is set even when no view exists yet, so that getWidget starts rendering when it
        // builds the renderer.
        this.rendering = true;
        if (arView != null)
            arView.startRendering();
    }

    /**
     * Cached support result: null until the first isArSupported call, then fixed for the rest of
     * the process.
     */
    private static Boolean glSupported = null;
    public static boolean isArSupported() {
        if ( glSupported != null)
            return glSupported;

        ActivityManager am = (ActivityManager)KonyMain.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        String openGlVersionString = am.getDeviceConfigurationInfo().getGlEsVersion();

        // Support needs API level 24 or later and an OpenGL ES version string of at least 3.0; for
        // example, "3.2" passes and "2.0" fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Double.parseDouble(openGlVersionString) >= 3.0 ) {
            glSupported = true;
        } else {
            glSupported = false;
        }
        return glSupported;
    }

    /**
     * Records whether rendering was requested; it survives cleanup and is read by getWidget.
     */
    private boolean rendering = false;
    public final synchronized void stopRendering() {
        if (!ArWidget.isArSupported()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }

        this.rendering = false;
        if (arView != null)
            arView.stopRendering();

    }

    /**
     * Gesture registry keyed by finger count. Each value maps a sequence index to its binding, and
     * those indices appear in the tokens that registerTouch returns.
     */
    private SparseArray<SparseArray<GestureBinding>> pointerGroups = new SparseArray<>();
    public final String registerTouch(int eventType, Object params, Object callback) {
        int pointerCount = 1;
        // Lua numbers arrive as Double. The finger count defaults to 1 when params or its fingers
        // entry is nil.
        if (params != LuaNil.nil) {
            LuaTable paramTable = (LuaTable) params;
            Object fingers = paramTable.getTable("fingers");
            if (fingers != LuaNil.nil)
                pointerCount = ((Double) fingers).intValue();
        }
        GestureHandler gh = new GestureHandler(pointerCount);
        gh.setWidget(this);
        GestureBinding binding = new GestureBinding(pointerCount, gh);
        SparseArray<GestureBinding> sequence;
        if (pointerGroups.indexOfKey(pointerCount) < 0) {
            sequence = new SparseArray<>();
        } else {
            sequence = pointerGroups.get(pointerCount);
        }
        // The new binding's index is the group's current size; for example, the third binding for
        // two fingers gets index 2.
        int index = sequence.size();
        sequence.put(index, binding);
        pointerGroups.put(pointerCount, sequence);

        // A second binding on the same handler supplies the finger count and handler used below;
        // the detector registered while the view exists is the stored binding's, as unregister reads it.
        GestureBinding androidBinding = new GestureBinding(pointerCount, gh);
        // A detector is recorded only while the view exists.
        if (widgetState == KONY_WIDGET_RESTORE) {
            GestureDetector detector = binding.gestureDetector;
            int key = androidBinding.fingerCount;
            SparseArray<GestureDetector> val;
            if (detectorGroups.indexOfKey(key) < 0) {
                val = new SparseArray<>();
            } else {
                val = detectorGroups.get(key);
            }
            val.put(val.size(), detector);
            detectorGroups.put(key, val);
        }

        GestureHandler handler = androidBinding.handler;
        String rval = null;
        // Only tap events produce a token; any other event type still stores a binding but returns
        // null.
        if (eventType == ContainerWidget.TYPE_TAP) {
            int tapCount = 1;
            if (params != LuaNil.nil) {
                LuaTable paramTable = (LuaTable) params;
                Object taps = paramTable.getTable("taps");
                if (taps != LuaNil.nil)
                    tapCount = ((Double) taps).intValue();
            }
            // A single tap stores its callback one slot below the event type and a multi-tap uses
            // the event type itself, so both can coexist on one handler. The first two-finger
            // single tap yields "2-0-" followed by SINGLE_TAP_ID.
            if (tapCount == 1) {
                handler.callbacks.put(new Integer(eventType - 1), callback);
                handler.callbackParams.put(new Integer(eventType - 1), params);
                rval = pointerCount + "-" + index + "-" + GestureHandler.SINGLE_TAP_ID.toString();
            } else {
                handler.callbacks.put(eventType, callback);
                handler.callbackParams.put(eventType, params);
                rval = pointerCount + "-" + index + "-" + GestureHandler.MULTI_TAP_ID.toString();
            }
        }

        return rval;
    }

    /**
     * Detectors for the live view, grouped by finger count in the same way as pointerGroups.
     */
    private SparseArray<SparseArray<GestureDetector>> detectorGroups = new SparseArray<>();
    public final void unregisterTouch(Object params) {
        // Expects a registerTouch token of the form fingers-index-tapId. Input that does not split
        // into exactly three parts, or that names no stored binding, is ignored; a non-numeric
        // part throws NumberFormatException.
        String[] parts = params.toString().split("-");
        if (parts.length != 3) {
            return;
        }
        int pointerCount = Integer.parseInt(parts[0]);
        int index = Integer.parseInt(parts[1]);
        // The tap id part is parsed as a double and truncated to an int.
        int eventId = (int) Double.parseDouble(parts[2].toString());
        SparseArray<GestureBinding> sequences = pointerGroups.get(pointerCount);
        if ( sequences == null)
            return;

        GestureBinding binding = sequences.get(index);
        if (binding == null)
            return;

        GestureHandler handler = binding.handler;

        if (handler == null)
            return;

        if (params instanceof Double && eventId == 1) {
            if (handler.callbacks.get(eventId - 1) != null) {
                handler.callbacks.remove(Integer.valueOf(eventId - 1));
                handler.callbackParams.remove(Integer.valueOf(eventId - 1));
            }
        }

        // Removes only the callback stored under the parsed id and leaves any others on the
        // handler.
        if (handler.callbacks.get(eventId) != null) {
            handler.callbacks.remove(Integer.valueOf(eventId));
            handler.callbackParams.remove(Integer.valueOf(eventId));
        }

        // Once the handler has no callbacks left, the binding is torn down. Its detector leaves
        // detectorGroups if the view exists, its fields are cleared, and empty finger groups are
        // dropped from both maps.
        if (handler.callbacks.isEmpty()) {
            if (widgetState == KONY_WIDGET_RESTORE) {
                GestureDetector detector = binding.gestureDetector;
                int key = pointerCount;
                SparseArray<GestureDetector> val;
                if ((val = detectorGroups.get(key)) != null) {
                    val.remove(val.keyAt(val.indexOfValue(detector)));
                    if (val.size() == 0) {
                        detectorGroups.remove(key);
                    }
                }
            }
            binding.gestureDetector = null;
            binding.handler = null;
            if (pointerGroups.indexOfKey(pointerCount) >= 0) {
                pointerGroups.get(pointerCount).remove(index);
                if (pointerGroups.get(pointerCount).size() == 0) {
                    pointerGroups.remove(pointerCount);
                }
            }
        }
    }

    private int readAnchorType() {
        Object sceneConfig = super.getTable(SCENE_CONFIG_KEY);
        int anchorType = -1;
        if (sceneConfig != LuaNil.nil && sceneConfig instanceof LuaTable) {
            // The anchor type is passed through convertWithFallback with 1 and 4.0 as its other
            // arguments, then truncated to an int.
            anchorType = ((Double) CommonUtil.convertWithFallback(((LuaTable) sceneConfig).getTable(ANCHOR_TYPE_KEY), 1, 4.0)).intValue();
        }
        return anchorType;
    }

}
