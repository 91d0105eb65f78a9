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

import network.LayoutUnits;
import app.network.LuaValues;
import network.ScaleGestureHandler;
import network.TouchGestureHandler;

/**
 * Base for widgets that hold children and map gesture registrations: finger count to a per-finger
 * SparseArray keyed by registration index.
 */
public abstract class ContainerWidget extends LuaWidget {

    public ArrayList<LuaWidget> children;
    public ArrayList<LuaWidget> childrenBackup;
    protected boolean attached;

    protected SparseArray<SparseArray<TouchGestureData>> touchGestures;
    protected SparseArray<SparseArray<ScaleGestureData>> scaleGestures;
    private static Integer TAP_MODE = 1;
    private static Integer SWIPE_MODE = 2;
    private static Integer LONG_PRESS_MODE = 3;
    private static Integer VELOCITY_MODE = 4;
    private static Integer GESTURE_FINGERS_MODE = 6;

    /**
     * UserData stores additional information that can be associated with a widget.
     */
    private Object userData = null;
    protected int state;

    public final void setUserData(Object userData) {
        this.userData = userData;
    }

    public final Object getUserData() {
        return this.userData;
    }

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
        // A null child list means there is nothing to clear; an empty list simply skips the loop.
        if (this.children == null) {
            return;
        } else {
            int childCount = this.children.size();
            for (int c = 0; c < childCount; c++) {
                LuaWidget child = this.children.get(c);
                // The child's entry is cleared before recursing, so grandchildren of a nested
                // container are cleared as well.
                parent.setTable(child.getID(), null);
                if (child instanceof ContainerWidget) {
                    ((ContainerWidget) child).clearChildTables(parent);
                }
            }
        }
    }

    /**
     * Synchronized so concurrent removals do not interleave; anything that is not a LuaWidget is
     * ignored.
     */
    public synchronized void removeWidget(final Object widget, final Object data) {
        if (widget == null || widget == LuaNil.nil || !(widget instanceof LuaWidget)) {
            return;
        }
        boolean isWidgetValid = false;

        isWidgetValid = isWidgetValid(widget);

        // Null out the parent property
        if (isWidgetValid) {
            ((LuaTable) widget).setTable(LuaWidget.ATTR_WIDGET_PARENT, LuaNil.nil);
            // The restore work is posted to the UI thread only while the widget is in restore
            // mode.
            if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        // The mode is checked again because it may have switched to backup before
                        // the posted task runs.
                        if (ContainerWidget.this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                            ContainerWidget.this.onRestoreWidget(widget, data);
                        }
                    }
                });
            }
        }
    }

    protected abstract void onRestoreWidget(Object widget, Object data);

    protected abstract boolean isWidgetValid(Object widget);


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
        // Any state that counts as running (101) also counts as active.
        return this.state == 101 || this.state == 100;
    }

    /**
     * @return true if the state is 101
     */
    public final boolean isRunningState() {
        return this.state == 101;
    }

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

    public abstract LuaWidget findChildWidget(LuaWidget paramLuaWidget);

    public abstract void dispatchEvent(Object[] paramArrayOfObject, boolean paramBoolean);

    public void initialize() {
    }

    public void onAttachView(ViewGroup paramViewGroup) {
    }

    /**
     * Maps the "defaultUnitSize" string, ignoring case, to a unit flag. A missing or unrecognised
     * value keeps LayoutUnits.Unit.DEFAULT.
     */
    public final long getDefaultUnitSize() {
        Object localObject = super.getTable("defaultUnitSize");
        long l1 = LayoutUnits.Unit.DEFAULT;
        localObject = LuaValues.getValue(localObject, 2);
        if (localObject != LuaNil.nil && localObject != null) {
            if (((String) localObject).equalsIgnoreCase("%")) {
                l1 = 536870912L;
            } else if (((String) localObject).equalsIgnoreCase("dp")) {
                l1 = 268435456L;
            } else if (((String) localObject).equalsIgnoreCase("px")) {
                l1 = 805306368L;
            }
        }
        return l1;
    }

    public abstract void attachGestureDetector(GestureDetector paramGestureDetector, int paramInt);

    public abstract void detachGestureDetector(GestureDetector paramGestureDetector, int paramInt);

    public abstract void attachScaleDetector(ScaleGestureDetector paramScaleGestureDetector, int paramInt);

    public abstract void detachScaleDetector(ScaleGestureDetector paramScaleGestureDetector, int paramInt);

    /**
     * Expects an id of the form "finger-key-mode", as built by registerGesture, for example
     * "2-0-4". Any other number of parts is ignored. A non-numeric part throws
     * NumberFormatException.
     */
    public final void cancelGesture(Object paramObject) {
        String[] array = paramObject.toString().split("-");
        int finger;
        if (array.length != 3) {
            return;
        }

        finger = Integer.parseInt(array[0]);
        int key = Integer.parseInt(array[1]);

        // The mode part is parsed as a double and truncated, so a suffix such as "4.0" still
        // matches.
        int gestureMode = (int) Double.parseDouble(array[2].toString());
        SparseArray<TouchGestureData> cgMap;
        TouchGestureData cgData;
        TouchGestureHandler touchhandler;
        if (gestureMode == GESTURE_FINGERS_MODE) {
            SparseArray<ScaleGestureData> sparsearray1 = (SparseArray) scaleGestures.get(finger);
            if (sparsearray1 == null) {
                return;
            }

            ScaleGestureData fqData = (ScaleGestureData) sparsearray1.get(key);
            if (fqData == null) {
                return;
            }

            ScaleGestureHandler scaleHandler = fqData.handler;
            if (scaleHandler == null) {
                return;
            }
            // Only the callback for this mode is removed; the handler stays alive while it still
            // holds other callbacks.
            if (scaleHandler.callbacks.get(gestureMode) != null) {
                scaleHandler.callbacks.remove(Integer.valueOf(gestureMode));
                scaleHandler.tables.remove(Integer.valueOf(gestureMode));
            }
            // Once the handler has no callbacks left, its detector is detached and the entry is
            // dropped, together with the finger bucket if that bucket is now empty.
            if (scaleHandler.callbacks.isEmpty()) {
                if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    detachScaleDetector(fqData.detector, finger);
                }
                fqData.detector = null;
                fqData.handler = null;
                if (scaleGestures.indexOfKey(finger) >= 0) {
                    SparseArray<ScaleGestureData> sparsearray2 = (SparseArray) scaleGestures.get(finger);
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

            cgData = (TouchGestureData) cgMap.get(key);
            if (cgData == null) {
                return;
            }

            touchhandler = cgData.handler;
            if (touchhandler == null) {
                return;
            }
            // A single tap is stored under mode-1 (0). This branch is only reached when
            // paramObject is a Double, never for a String id.
            if (paramObject instanceof Double && gestureMode == TAP_MODE && touchhandler.callbacks.get(gestureMode - 1) != null) {
                touchhandler.callbacks.remove(Integer.valueOf(gestureMode - 1));
                touchhandler.tables.remove(Integer.valueOf(gestureMode - 1));
            }
            // The velocity tracker is recycled and nulled so it is not reused after the velocity
            // gesture is cancelled.
            if (gestureMode == VELOCITY_MODE && touchhandler.mVelocityTracker != null) {
                touchhandler.mVelocityTracker.recycle();
                touchhandler.mVelocityTracker = null;
            }
            if (touchhandler.callbacks.get(gestureMode) != null) {
                touchhandler.callbacks.remove(Integer.valueOf(gestureMode));
                touchhandler.tables.remove(Integer.valueOf(gestureMode));
            }
            if (touchhandler.callbacks.isEmpty()) {
                if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    detachGestureDetector(cgData.detector, finger);
                }
                cgData.detector = null;
                cgData.handler = null;
                if (touchGestures.indexOfKey(finger) >= 0) {
                    SparseArray<TouchGestureData> sparsearray4 = (SparseArray) touchGestures.get(finger);
                    sparsearray4.remove(key);
                    if (sparsearray4.size() == 0) {
                        touchGestures.remove(finger);
                    }
                }
            }
        }
    }

    /**
     * Registers one gesture callback and returns its id "finger-key-suffix". The result is null
     * for an unrecognised touch mode, even though a handler has already been attached.
     */
    public String registerGesture(int gestureMode, Object data, Object function) {
        String gestureId = null;
        int key;
        if (gestureMode == GESTURE_FINGERS_MODE) {
            // The finger count defaults to 1. The "fingers" value must be a Lua number (Double),
            // otherwise a ClassCastException is thrown.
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
            ScaleGestureData scaleGesture = new ScaleGestureData(finger, scaleHandler);

            SparseArray<ScaleGestureData> sparsearray;
            if (scaleGestures.indexOfKey(finger) < 0) {
                sparsearray = new SparseArray();
            } else {
                sparsearray = (SparseArray) scaleGestures.get(finger);
            }
            // The key is the current bucket size, for example the third registration for a finger
            // gets key 2. After a removal, a later key can collide with one still in use and
            // replace it.
            key = sparsearray.size();
            sparsearray.put(key, scaleGesture);
            scaleGestures.put(finger, sparsearray);
            if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                // The detector is attached only while in restore mode.
                attachScaleDetector(scaleGesture.detector, scaleGesture.key);
            }
            scaleHandler = scaleGesture.handler;
            scaleHandler.callbacks.put(Integer.valueOf(gestureMode), function);
            scaleHandler.tables.put(Integer.valueOf(gestureMode), data);
            gestureId = finger + "-" + key + "-" + ScaleGestureHandler.GESTURE_FINGERS_SUFFIX.toString();
        } else {
            int finger = 1;
            if (data != LuaNil.nil) {
                Object param = (LuaTable) data;
                Object fingers = ((LuaTable) param).getTable("fingers");
                if (fingers != LuaNil.nil) {
                    finger = ((Double) fingers).intValue();
                }
            }
            TouchGestureHandler touchhandler = new TouchGestureHandler(finger);
            touchhandler.attach(this);
            TouchGestureData cgData = new TouchGestureData(finger, touchhandler);

            SparseArray<TouchGestureData> sparsearray;
            if (touchGestures.indexOfKey(finger) < 0) {
                sparsearray = new SparseArray();
            } else {
                sparsearray = (SparseArray) touchGestures.get(finger);
            }
            key = sparsearray.size();
            sparsearray.put(key, cgData);
            touchGestures.put(finger, sparsearray);
            if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                attachGestureDetector(cgData.detector, cgData.key);
            }

            touchhandler = cgData.handler;
            Object table;
            Object param;
            if (gestureMode == TAP_MODE) {
                int taps = 1;
                if (data != LuaNil.nil) {
                    param = (LuaTable) data;
                    table = ((LuaTable) param).getTable("taps");
                    if (table != LuaNil.nil) {
                        taps = ((Double) table).intValue();
                    }
                }
                // A single tap (taps == 1) uses slot mode-1 (0); more taps use slot TAP_MODE. This
                // keeps the two apart within one handler.
                if (taps == 1) {
                    touchhandler.callbacks.put(Integer.valueOf(gestureMode - 1), function);
                    touchhandler.tables.put(Integer.valueOf(gestureMode - 1), data);
                    gestureId = finger + "-" + key + "-" + TouchGestureHandler.TAP_SINGLE_SUFFIX.toString();
                } else {
                    touchhandler.callbacks.put(Integer.valueOf(gestureMode), function);
                    touchhandler.tables.put(Integer.valueOf(gestureMode), data);
                    gestureId = finger + "-" + key + "-" + TouchGestureHandler.TAP_MULTI_SUFFIX.toString();
                }
            } else if (gestureMode == SWIPE_MODE) {
                if (data != LuaNil.nil) {
                    table = (LuaTable) data;
                    param = ((LuaTable) table).getTable("swipedistance");
                    if (param != LuaNil.nil) {
                        // Swipe distance and velocity are truncated to int before they are
                        // applied.
                        touchhandler.setSwipeDistance(((Double) param).intValue());
                    }
                    param = ((LuaTable) table).getTable("swipevelocity");
                    if (param != LuaNil.nil) {
                        touchhandler.setSwipeVelocity(((Double) param).intValue());
                    }
                }
                touchhandler.callbacks.put(Integer.valueOf(gestureMode), function);
                touchhandler.tables.put(Integer.valueOf(gestureMode), data);
                gestureId = finger + "-" + key + "-" + TouchGestureHandler.SWIPE_SUFFIX.toString();
            } else if (gestureMode == LONG_PRESS_MODE) {
                touchhandler.callbacks.put(Integer.valueOf(gestureMode), function);
                touchhandler.tables.put(Integer.valueOf(gestureMode), data);
                gestureId = finger + "-" + key + "-" + TouchGestureHandler.LONG_PRESS_SUFFIX.toString();
            } else if (gestureMode == VELOCITY_MODE) {
                touchhandler.callbacks.put(Integer.valueOf(gestureMode), function);
                touchhandler.tables.put(Integer.valueOf(gestureMode), data);
                gestureId = finger + "-" + key + "-" + TouchGestureHandler.VELOCITY_SUFFIX.toString();
            }
        }
        return gestureId;
    }

    @Override
    public void cleanAnimations(boolean forceFinish) {
        int childCount;
        // Children are cleaned before the container's own animations.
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

    /**
     * Reports whether this container, or a child of it, has an animation object.
     */
    public final boolean hasAnimation() {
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
                    // Continue the search inside the nested container
                    curContainerWidget = (ContainerWidget) child;
                    continue outer;
                } else if (child.getAnimationObject() != null) {
                    return true;
                }
            }
            return false;
        }
    }
}
