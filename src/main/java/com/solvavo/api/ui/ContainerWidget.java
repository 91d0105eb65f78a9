/*
 * Base for widgets that hold child widgets: it keeps the child list, layout and template settings,
 * and the container's gesture registrations. Gestures live in two two-level sparse arrays keyed
 * first by finger count and then by a per-finger key. registerGesture builds a handler, files it,
 * attaches its detector only while the widget is in restore state, and returns an id of the form
 * finger-key-suffix. cancelGesture parses that id back to find and drop the registration. Removal,
 * animation clearing and animation lookup walk the child tree recursively, and subclasses supply
 * the view-level attach, detach, unbind and child-removal steps.
 */
package com.solvavo.api.ui;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

import app.animation.FlexNativeView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ScaleGestureHandler;
import com.solvavo.api.util.GestureCallback;

public abstract class ContainerWidget extends LuaWidget {

    /**
     * Child widgets in order; getChildConvertedIndex maps positions in this list to positions
     * among the attached child views.
     */
    public ArrayList<LuaWidget> children;
    public ArrayList<LuaWidget> childrenBackup;
    /** How the children are placed: 1 free form, 2 in a row, 3 in a column, 4 responsive grid. */
    public int layoutType = 1;
    /** A container that hands its children's ids up to its parent; those descendants collect here. */
    public boolean propagatesChildren;
    public ArrayList<LuaWidget> propagatedChildren = new ArrayList<LuaWidget>();
    /** For a component's container: the component widget wrapping it, and whether it is the original (not a row copy). */
    public LuaWidget componentReference;
    public boolean isOriginal = true;
    /** Set when this container belongs to a row template: the template's model and the template it was cloned from. */
    public TemplateModel templateModel;
    public Object templateRef;
    /** A controller-named template: the widget its first controller-aware clone went under, and whether controllers were made for it. */
    private LuaWidget templateWidget;
    public boolean needsNativeClone;
    /** The ids of a component's children are listed under this prefix ("uw." for component uw). */
    private String pathPrefix = "";
    /** Child views kept from the last layout (dropped on cleanup). */
    protected ArrayList<android.view.View> cachedLayout;
    protected int cachedLayoutCount;
    protected boolean attached;

    /**
     * Finger count to (key to touch gesture wrapper); filled by registerGesture and emptied key by
     * key, then bucket by bucket, in cancelGesture.
     */
    public SparseArray<SparseArray<GestureWrapper>> touchGestures;
    /**
     * Same two-level layout as touchGestures, but only for mode 6 (scale) registrations.
     */
    public SparseArray<SparseArray<ScaleGestureWrapper>> scaleGestures;
    /**
     * Gesture modes accepted by registerGesture and read back from the third part of a gesture id;
     * GESTURE_FINGERS_MODE selects the scale path, the other values the touch path.
     */
    public static final Integer TAP_MODE = 1;
    private static Integer SWIPE_MODE = 2;
    private static Integer LONG_PRESS_MODE = 3;
    private static Integer VELOCITY_MODE = 4;
    private static Integer GESTURE_FINGERS_MODE = 6;

    /**
     * UserData stores additional information that can be associated with a widget.
     */
    private Object userData = null;
    /**
     * Read by isActiveState and isRunningState: 101 counts as running, and both 100 and 101 count
     * as active.
     */
    protected int state;

    public final void setUserData(Object userData) {
        this.userData = userData;
    }

    public final Object getUserData() {
        return this.userData;
    }

    /**
     * Every constructor starts with empty child, backup and gesture collections and attached set
     * to false.
     */
    public ContainerWidget() {
        this.children = new ArrayList();
        this.childrenBackup = new ArrayList();
        this.attached = false;
        this.touchGestures = new SparseArray();
        this.scaleGestures = new SparseArray();
    }

    public ContainerWidget(LuaTable table, Hashtable hashtable) {
        super(table, hashtable);
        this.children = new ArrayList();
        this.childrenBackup = new ArrayList();
        this.attached = false;
        this.touchGestures = new SparseArray();
        this.scaleGestures = new SparseArray();
    }

    public ContainerWidget(int type, int flag, float scaleFactor, boolean isValidWidget) {
        super(0, flag, 1.0F, true);
        this.children = new ArrayList();
        this.childrenBackup = new ArrayList();
        this.attached = false;
        this.touchGestures = new SparseArray();
        this.scaleGestures = new SparseArray();
    }

    /**
     * Clears the entries of all descendant widgets from the given widget's table (not including this widget).
     *
     * @param parent the widget whose entries to clear
     */
    public final void clearChildTables(LuaWidget parent) {
        if (this.children == null) {
            return;
        } else {
            int childCount = this.children.size();
            for (int c = 0; c < childCount; c++) {
                LuaWidget child = this.children.get(c);
                // Nulls the child's id entry in parent's table and recurses into nested
                // containers, so a whole subtree is cleared in one call; a null children list ends
                // the walk at that level.
                parent.setTable(child.getID(), null);
                if (child instanceof ContainerWidget) {
                    ((ContainerWidget) child).clearChildTables(parent);
                }
            }
        }
    }

    /**
     * Ignores null, nil and non-widget arguments. Otherwise the subclass removes the widget from
     * its children, and the widget's parent attribute is set to nil only when it was actually a
     * child.
     */
    public synchronized void removeWidget(final Object widget, final Object data) {
        if (widget == null || widget == LuaNil.nil || !(widget instanceof LuaWidget)) {
            return;
        }
        boolean isWidgetValid = false;

        isWidgetValid = removeFromChildren(widget);

        // Null out the parent property
        if (isWidgetValid) {
            ((LuaTable) widget).setTable(LuaWidget.ATTR_WIDGET_PARENT, LuaNil.nil);
            // The view-level unbind happens only while the container is restored and is posted to
            // the main thread. The state is checked again inside the runnable because it can
            // change before the runnable runs.
            if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (ContainerWidget.this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                            ContainerWidget.this.unbindWidget(widget, data);
                        }
                    }
                });
            }
        }
    }

    /**
     * Detaches a removed child's view; removeWidget calls it only from its main-thread runnable
     * and only while restored.
     */
    protected abstract void unbindWidget(Object widget, Object data);

    public LuaTable getController() {
        return controller;
    }

    public LuaWidget getTemplateWidget() {
        return templateWidget;
    }

    public void setTemplateWidget(LuaWidget widget) {
        templateWidget = widget;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public void setPathPrefix(String prefix) {
        pathPrefix = prefix;
    }

    /** The position in the native view of the child at index: children without a view are not there. */
    public int getChildConvertedIndex(int index) {
        int converted = 0;
        // Example: for index 3, where children 0 and 2 have attached views and child 1 has none,
        // the result is 2; an index past the end counts over all children.
        for (int i = 0; i < index && i < children.size(); i++) {
            android.view.View view = children.get(i).widgetView;
            if (view != null && view.getParent() != null) {
                converted++;
            }
        }
        return converted;
    }

    /** Whether this container's children are reachable by id from outside it (a component's are not). */
    public boolean canPropagateChildrenToParent() {
        return true;
    }

    /** A child with an id is registered on the form, unless this container keeps its children to itself. */
    public boolean needsFormRegistration(LuaWidget widget) {
        return widget != null && widget.getID() != null && canPropagateChildrenToParent();
    }

    /** A copy of this container (and its children) for a new parent. */
    public LuaWidget cloneWithParent(LuaWidget parent, boolean hasToUpdateModelDataAndEnableControllerClone) {
        // createClone may return null, in which case null is returned and no parent or flag is
        // set.
        LuaWidget copy = createClone();
        if (copy != null) {
            copy.setParent(parent);
            copy.hasToUpdateModelDataAndEnableControllerClone = hasToUpdateModelDataAndEnableControllerClone;
        }
        return copy;
    }

    protected int getViewHeight() {
        // Returns 0 before the container has a view.
        return widgetView != null ? widgetView.getHeight() : 0;
    }

    /** The children that can take the focus. */
    public int getFocusableChildCount() {
        int count = 0;
        // Children without a view count as not focusable.
        for (LuaWidget child : children) {
            if (child.widgetView != null && child.widgetView.isFocusable()) {
                count++;
            }
        }
        return count;
    }

    /** Takes this container's view out of a box parent and drops it. */
    public void removeFromLayout(android.widget.LinearLayout parentLayout) {
        // Acts only when the view is a direct child of parentLayout, and cleanup runs after the
        // view has been removed.
        if (widgetView != null && parentLayout != null && widgetView.getParent() == parentLayout) {
            parentLayout.removeView(widgetView);
            cleanup();
        }
    }

    /** Lays the view out again with its current params. */
    public void setWidgetParams() {
        if (widgetView != null && widgetView.getLayoutParams() != null) {
            // Setting the same params again makes the view request a new layout pass.
            widgetView.setLayoutParams(widgetView.getLayoutParams());
        }
    }

    /**
     * Returns whether the widget was one of the children; removeWidget clears the parent attribute
     * only on true.
     */
    protected abstract boolean removeFromChildren(Object widget);


    /**
     * Set the state of this container.
     *
     * @param state the value of the state
     */
    public final void setState(int state) {
        this.state = state;
    }

    /**
     * @return true if the state is either 101 or 100
     */
    public final boolean isActiveState() {
        return this.state == 101 || this.state == 100;
    }

    /**
     * @return true if the state is 101
     */
    public final boolean isRunningState() {
        return this.state == 101;
    }

    /**
     * These defaults report no gesture support, so a subclass must override them to enable
     * gestures.
     */
    public int getFingerCount() {
        return 0;
    }

    public boolean isGestureEnabled() {
        return false;
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public boolean isLongPressEnabled() {
        return false;
    }

    public boolean isVelocityEnabled() {
        return false;
    }

    public boolean isScaleEnabled() {
        return false;
    }

    public abstract LuaWidget cloneForTemplate(LuaWidget paramLuaWidget);

    public abstract void attachChildren(Object[] paramArrayOfObject, boolean paramBoolean);

    public void initialize() {
    }

    public void onAttachView(ViewGroup paramViewGroup) {
    }

    /**
     * Maps the "defaultUnitSize" string, ignoring case, to a unit flag. A missing or unrecognised
     * value keeps FlexUnits.UNIT_DEFAULT.
     */
    public final long getDefaultUnitSize() {
        Object value = super.getTable("defaultUnitSize");
        long unit = FlexNativeView.FlexUnits.UNIT_DEFAULT;
        // The result is cast to String below, so any non-nil converted value must be a String.
        value = CommonUtil.convertValue(value, 2);
        if (value != LuaNil.nil && value != null) {
            if (((String) value).equalsIgnoreCase("%")) {
                unit = FlexNativeView.FlexUnits.UNIT_PERCENT;
            } else if (((String) value).equalsIgnoreCase("dp")) {
                unit = FlexNativeView.FlexUnits.UNIT_DP;
            } else if (((String) value).equalsIgnoreCase("px")) {
                unit = FlexNativeView.FlexUnits.UNIT_PX;
            }
        }
        return unit;
    }

    public abstract void attachGestureDetector(GestureDetector detector, int finger);

    public abstract void detachGestureDetector(GestureDetector detector, int finger);

    public abstract void attachScaleDetector(ScaleGestureDetector detector, int finger);

    public abstract void detachScaleDetector(ScaleGestureDetector detector, int finger);

    public final void cancelGesture(Object gestureId) {
        // The id is split on hyphens into finger, key and mode, and an id without exactly three
        // parts is ignored. Example: "2-0-4" targets key 0 in the two-finger bucket with mode 4.
        // Non-numeric parts throw from the parse calls.
        String[] array = gestureId.toString().split("-");
        int finger;
        if (array.length != 3) {
            return;
        }

        finger = Integer.parseInt(array[0]);
        int key = Integer.parseInt(array[1]);

        // The mode part is parsed as a double and truncated, so "4.0" gives mode 4.
        int gestureMode = (int) Double.parseDouble(array[2].toString());
        SparseArray<GestureWrapper> cgMap;
        GestureWrapper cgData;
        GestureCallback touchhandler;
        if (gestureMode == GESTURE_FINGERS_MODE) {
            SparseArray<ScaleGestureWrapper> sparsearray1 = (SparseArray) scaleGestures.get(finger);
            if (sparsearray1 == null) {
                return;
            }

            ScaleGestureWrapper fqData = sparsearray1.get(key);
            if (fqData == null) {
                return;
            }

            ScaleGestureHandler scaleHandler = fqData.listener;
            if (scaleHandler == null) {
                return;
            }
            // Drops only this mode's listener and its parameters from the scale handler; other
            // modes on the same handler stay.
            if (scaleHandler.listeners.get(gestureMode) != null) {
                scaleHandler.listeners.remove(Integer.valueOf(gestureMode));
                scaleHandler.gestureParams.remove(Integer.valueOf(gestureMode));
            }
            // Once no listeners remain, the detector is detached (only while restored) and the
            // wrapper cleared. The wrapper's key is then removed, and an emptied finger bucket is
            // removed too, which lets registerGesture restart that finger's keys at 0.
            if (scaleHandler.listeners.isEmpty()) {
                if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    detachScaleDetector(fqData.gestureDetector, finger);
                }
                fqData.gestureDetector = null;
                fqData.listener = null;
                if (scaleGestures.indexOfKey(finger) >= 0) {
                    SparseArray<ScaleGestureWrapper> sparsearray2 = (SparseArray) scaleGestures.get(finger);
                    sparsearray2.remove(key);
                    if (sparsearray2.size() == 0) {
                        scaleGestures.remove(finger);
                    }
                }
            }
        } else {
            cgMap = (SparseArray) touchGestures.get(finger);
            if (cgMap == null) {
                return;
            }

            cgData = cgMap.get(key);
            if (cgData == null) {
                return;
            }

            touchhandler = cgData.listener;
            if (touchhandler == null) {
                return;
            }
            // A single tap is stored under mode-1 (0). This branch is only reached when
            // gestureId is a Double, never for a String id.
            if (gestureId instanceof Double && gestureMode == TAP_MODE && touchhandler.callbacks.get(gestureMode - 1) != null) {
                touchhandler.callbacks.remove(Integer.valueOf(gestureMode - 1));
                touchhandler.tables.remove(Integer.valueOf(gestureMode - 1));
            }
            // Velocity mode also recycles the handler's VelocityTracker and clears the reference.
            if (gestureMode == VELOCITY_MODE && touchhandler.mVelocityTracker != null) {
                touchhandler.mVelocityTracker.recycle();
                touchhandler.mVelocityTracker = null;
            }
            if (touchhandler.callbacks.get(gestureMode) != null) {
                touchhandler.callbacks.remove(Integer.valueOf(gestureMode));
                touchhandler.tables.remove(Integer.valueOf(gestureMode));
            }
            // Same teardown as the scale path: detach while restored, clear the wrapper, then drop
            // the key and any emptied finger bucket.
            if (touchhandler.callbacks.isEmpty()) {
                if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    detachGestureDetector(cgData.detector, finger);
                }
                cgData.detector = null;
                cgData.listener = null;
                if (touchGestures.indexOfKey(finger) >= 0) {
                    SparseArray<GestureWrapper> sparsearray4 = (SparseArray) touchGestures.get(finger);
                    sparsearray4.remove(key);
                    if (sparsearray4.size() == 0) {
                        touchGestures.remove(finger);
                    }
                }
            }
        }
    }

    /**
     * Each call makes a new handler and wrapper, files it under its finger count with a fresh key
     * and returns the id that cancelGesture parses. A touch mode outside 1 to 4 still files and
     * attaches the wrapper but returns null.
     */
    public String registerGesture(int gestureMode, Object data, Object function) {
        String gestureId = null;
        int key;
        if (gestureMode == GESTURE_FINGERS_MODE) {
            // fingers defaults to 1 when data is nil or has no fingers entry; a given value is
            // truncated to int.
            int finger = 1;
            if (data != LuaNil.nil) {
                Object param = (LuaTable) data;
                Object fingers = ((LuaTable) param).getTable("fingers");
                if (fingers != LuaNil.nil) {
                    finger = ((Double) fingers).intValue();
                }
            }
            ScaleGestureHandler scaleHandler = new ScaleGestureHandler(finger);
            scaleHandler.attach(this);
            ScaleGestureWrapper scaleGesture = new ScaleGestureWrapper(finger, scaleHandler);

            SparseArray<ScaleGestureWrapper> sparsearray;
            // An existing bucket for the finger is reused, so several gestures with the same
            // finger count get different keys.
            if (scaleGestures.indexOfKey(finger) < 0) {
                sparsearray = new SparseArray();
            } else {
                sparsearray = (SparseArray) scaleGestures.get(finger);
            }
            // The key is one past the highest key in the bucket, for example the third registration
            // for a finger gets key 2. A key still in use is never handed out again.
            key = sparsearray.size() == 0 ? 0 : sparsearray.keyAt(sparsearray.size() - 1) + 1;
            sparsearray.put(key, scaleGesture);
            scaleGestures.put(finger, sparsearray);
            // The detector is attached to the view only while restored; in other states only the
            // registration is stored.
            if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                attachScaleDetector(scaleGesture.gestureDetector, scaleGesture.mode);
            }
            scaleHandler = scaleGesture.listener;
            scaleHandler.listeners.put(Integer.valueOf(gestureMode), function);
            scaleHandler.gestureParams.put(Integer.valueOf(gestureMode), data);
            // cancelGesture parses the third part of this id as a number and compares it with the
            // modes, so each suffix must read as a number.
            gestureId = finger + "-" + key + "-" + ScaleGestureHandler.SCALE_GESTURE_KEY.toString();
        } else {
            int finger = 1;
            if (data != LuaNil.nil) {
                Object param = (LuaTable) data;
                Object fingers = ((LuaTable) param).getTable("fingers");
                if (fingers != LuaNil.nil) {
                    finger = ((Double) fingers).intValue();
                }
            }
            GestureCallback touchhandler = new GestureCallback(finger);
            touchhandler.attach(this);
            GestureWrapper cgData = new GestureWrapper(finger, touchhandler);

            SparseArray<GestureWrapper> sparsearray;
            if (touchGestures.indexOfKey(finger) < 0) {
                sparsearray = new SparseArray();
            } else {
                sparsearray = (SparseArray) touchGestures.get(finger);
            }
            key = sparsearray.size() == 0 ? 0 : sparsearray.keyAt(sparsearray.size() - 1) + 1;
            sparsearray.put(key, cgData);
            touchGestures.put(finger, sparsearray);
            if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                attachGestureDetector(cgData.detector, cgData.gestureType);
            }

            touchhandler = cgData.listener;
            Object table;
            Object param;
            // taps defaults to 1. A single tap is filed under gestureMode - 1 (0) and multiple
            // taps under gestureMode (1), so single and multi tap callbacks stay apart on one
            // handler.
            if (gestureMode == TAP_MODE) {
                int taps = 1;
                if (data != LuaNil.nil) {
                    param = (LuaTable) data;
                    table = ((LuaTable) param).getTable("taps");
                    if (table != LuaNil.nil) {
                        taps = ((Double) table).intValue();
                    }
                }
                if (taps == 1) {
                    touchhandler.callbacks.put(Integer.valueOf(gestureMode - 1), function);
                    touchhandler.tables.put(Integer.valueOf(gestureMode - 1), data);
                    gestureId = finger + "-" + key + "-" + GestureCallback.TAP_SINGLE_SUFFIX.toString();
                } else {
                    touchhandler.callbacks.put(Integer.valueOf(gestureMode), function);
                    touchhandler.tables.put(Integer.valueOf(gestureMode), data);
                    gestureId = finger + "-" + key + "-" + GestureCallback.TAP_MULTI_SUFFIX.toString();
                }
            } else if (gestureMode == SWIPE_MODE) {
                // Optional swipedistance and swipevelocity values are truncated to ints and set on
                // the handler before the callback is stored.
                if (data != LuaNil.nil) {
                    table = (LuaTable) data;
                    param = ((LuaTable) table).getTable("swipedistance");
                    if (param != LuaNil.nil) {
                        touchhandler.setSwipeDistance(((Double) param).intValue());
                    }
                    param = ((LuaTable) table).getTable("swipevelocity");
                    if (param != LuaNil.nil) {
                        touchhandler.setSwipeVelocity(((Double) param).intValue());
                    }
                }
                touchhandler.callbacks.put(Integer.valueOf(gestureMode), function);
                touchhandler.tables.put(Integer.valueOf(gestureMode), data);
                gestureId = finger + "-" + key + "-" + GestureCallback.SWIPE_SUFFIX.toString();
            } else if (gestureMode == LONG_PRESS_MODE) {
                touchhandler.callbacks.put(Integer.valueOf(gestureMode), function);
                touchhandler.tables.put(Integer.valueOf(gestureMode), data);
                gestureId = finger + "-" + key + "-" + GestureCallback.LONG_PRESS_SUFFIX.toString();
            } else if (gestureMode == VELOCITY_MODE) {
                touchhandler.callbacks.put(Integer.valueOf(gestureMode), function);
                touchhandler.tables.put(Integer.valueOf(gestureMode), data);
                gestureId = finger + "-" + key + "-" + GestureCallback.VELOCITY_SUFFIX.toString();
            }
        }
        return gestureId;
    }

    @Override
    public void cleanAnimations(boolean forceFinish) {
        int childCount;
        // Children are cleared first, each container recursing into its own subtree, and this
        // container's own animations are cleared last.
        if ((childCount = this.children.size()) > 0) {
            int c = 0;
            while (c < childCount) {
                LuaWidget leaf;
                if ((leaf = this.children.get(c)) instanceof ContainerWidget) {
                    ((ContainerWidget) leaf).cleanAnimations(forceFinish);
                } else {
                    leaf.cleanAnimations(forceFinish);
                }
                c++;
            }
        }
        super.cleanAnimations(forceFinish);
    }

    public final boolean hasAnimation() {
        // Depth-first: returns true as soon as this container, a direct child or any widget in a
        // nested container has an animation object. The while(true) loop body runs once, because
        // every path through it returns.
        ContainerWidget curContainerWidget = this;
        outer:
        while (true) {
            if (curContainerWidget.getAnimationObject() != null) {
                return true;
            }

            int childCount = curContainerWidget.children.size();
            for (int c = 0; c < childCount; c++) {
                LuaWidget child;
                if ((child = curContainerWidget.children.get(c)) instanceof ContainerWidget) {
                    // Search inside the nested container, then go on with the siblings
                    if (((ContainerWidget) child).hasAnimation()) {
                        return true;
                    }
                } else if (child.getAnimationObject() != null) {
                    return true;
                }
            }
            return false;
        }
    }
}
