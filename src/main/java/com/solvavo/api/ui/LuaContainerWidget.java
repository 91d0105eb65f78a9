/*
 * Base for widgets that hold other widgets. It keeps the ordered child list and walks it
 * recursively to clear child ids, clean animations and look for running animations. Gestures
 * registered from script are kept per finger count and per index in two SparseArray tables, one
 * for scale and one for the other kinds, and their ids take the form fingers-index-suffix so
 * removeGesture can find the entry again. Subclasses do the view work through abstract hooks, and
 * removal and gesture binding reach those hooks only while widgetState is KONY_WIDGET_RESTORE.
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
import java.util.Collections;
import java.util.Hashtable;

import app.animation.FlexNativeView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ScaleGestureHandler;
import com.solvavo.api.util.GestureCallback;

public abstract class LuaContainerWidget extends LuaWidget
{
    /**
     * Ordered children; the recursive walks below visit them in list order and descend into any
     * child that is itself a container.
     */
    public ArrayList<LuaWidget> childWidgets;
    public ArrayList<LuaWidget> overlayWidgets;
    protected boolean touchActive;
    /**
     * Set through setState and read by isActiveState, which accepts 100 or 101, and
     * isVisibleState, which accepts only 101.
     */
    protected int state;

    public LuaContainerWidget() {
        this.childWidgets = new ArrayList<LuaWidget>();
        this.overlayWidgets = new ArrayList<LuaWidget>();
        this.touchActive = false;
    }

    public LuaContainerWidget(final LuaTable table, final Hashtable hashtable) {
        super(table, hashtable);
        this.childWidgets = new ArrayList<LuaWidget>();
        this.overlayWidgets = new ArrayList<LuaWidget>();
        this.touchActive = false;
    }

    public LuaContainerWidget(final int arrayCapacity, final int hashCapacity, final float loadFactor, final boolean sized) {
        super(0, hashCapacity, 1.0f, true);
        this.childWidgets = new ArrayList<LuaWidget>();
        this.overlayWidgets = new ArrayList<LuaWidget>();
        this.touchActive = false;
    }

    /**
     * Clears, in the given widget's table, the entry keyed by the id of every descendant of this
     * container, going depth first through nested containers; a null child list ends the walk at
     * once.
     */
    public final void removeChildIds(final LuaWidget luaWidget) {
        if (this.childWidgets == null) {
            return;
        }
        for (int size = this.childWidgets.size(), i = 0; i < size; ++i) {
            final LuaWidget child = this.childWidgets.get(i);
            luaWidget.setTable(child.getID(), null);
            if (child instanceof LuaContainerWidget) {
                ((LuaContainerWidget)child).removeChildIds(luaWidget);
            }
        }
    }

    /**
     * Synchronized, so concurrent removals from one container run one at a time. Null, nil and
     * non-widget arguments are ignored, and subclasses decide through canRemoveChild whether the
     * child may be removed.
     */
    public synchronized void removeChild(final Object child, final Object data) {
        if (child == null || child == LuaNil.nil || !(child instanceof LuaWidget)) {
            return;
        }
        // The parent link is cleared right away even when the container is not restored, in which
        // case finishRemoval is never called from here.
        if (this.canRemoveChild(child)) {
            ((LuaTable)child).setTable(LuaWidget.ATTR_WIDGET_PARENT, LuaNil.nil);
            if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                // The removal is finished on the main thread, if the widget is still restored by then.
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (LuaContainerWidget.this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                            LuaContainerWidget.this.finishRemoval(child, data);
                        }
                    }
                });
            }
        }
    }

    public final void setState(final int state) {
        this.state = state;
    }

    public final boolean isActiveState() {
        return this.state == 101 || this.state == 100;
    }

    public final boolean isVisibleState() {
        return this.state == 101;
    }

    /**
     * Defaults for a plain container: no layers, no scrolling, clipping, focus, touch or
     * interaction; subclasses override whichever they support.
     */
    public int getLayerCount() {
        return 0;
    }

    public boolean isScrollable() {
        return false;
    }

    public boolean isClippingEnabled() {
        return false;
    }

    public boolean isFocusable() {
        return false;
    }

    public boolean isTouchEnabled() {
        return false;
    }

    public boolean isInteractive() {
        return false;
    }

    /**
     * Called on the main thread by removeChild after the child has passed canRemoveChild and its
     * parent link has been cleared.
     */
    protected abstract void finishRemoval(final Object child, final Object data);

    protected abstract boolean canRemoveChild(final Object child);

    public abstract LuaWidget wrapWidget(final LuaWidget p0);

    public abstract void dispatchEvent(final Object[] array, final boolean b);

    /**
     * Maps "%", "dp" and "px" to unit codes, ignoring case. Nil or any other string gives
     * FlexNativeView.FlexUnits.UNIT_DEFAULT.
     */
    public final long getDefaultUnitSize() {
        // Example: "Px" returns UNIT_PX, since each comparison ignores case.
        final long defaultUnitSize = FlexNativeView.FlexUnits.UNIT_DEFAULT;
        final Object h;
        if ((h = CommonUtil.convertValue(super.getTable("defaultUnitSize"), 2)) == LuaNil.nil || h == null) {
            return defaultUnitSize;
        }
        if (((String)h).equalsIgnoreCase("%")) {
            return FlexNativeView.FlexUnits.UNIT_PERCENT;
        }
        if (((String)h).equalsIgnoreCase("dp")) {
            return FlexNativeView.FlexUnits.UNIT_DP;
        }
        if (((String)h).equalsIgnoreCase("px")) {
            return FlexNativeView.FlexUnits.UNIT_PX;
        }
        return defaultUnitSize;
    }

    /**
     * Gesture type codes, set in the static block at the end of the class; registerGesture and
     * removeGesture compare ints against them after unboxing.
     */
    private static Integer TYPE_TAP;
    private static Integer TYPE_SWIPE;
    private static Integer TYPE_LONG_PRESS;
    private static Integer TYPE_PAN;
    private static Integer TYPE_SCALE;
    public abstract void onScaleBind(final ScaleGestureDetector p0, final int p1);

    public abstract void onScaleUnbind(final ScaleGestureDetector p0, final int p1);

    /**
     * Outer key is the finger count, inner key the index handed out by registerGesture;
     * removeGesture drops an inner entry once its handler has no callbacks left and drops the
     * outer entry once it is empty.
     */
    protected SparseArray<SparseArray<GestureWrapper>> touchHandlers = new SparseArray<SparseArray<GestureWrapper>>();
    /**
     * Same layout as touchHandlers, for scale gestures only.
     */
    protected SparseArray<SparseArray<ScaleGestureWrapper>> scaleHandlers = new SparseArray<SparseArray<ScaleGestureWrapper>>();
    public abstract void onGestureBind(final GestureDetector p0, final int p1);

    public abstract void onGestureUnbind(final GestureDetector p0, final int p1);

    public void initialize() {
    }

    public void onViewGroupReady(final ViewGroup viewGroup) {
    }

    public final SparseArray<SparseArray<GestureWrapper>> getTouchHandlers() {
        return this.touchHandlers;
    }

    public final SparseArray<SparseArray<ScaleGestureWrapper>> getScaleHandlers() {
        return this.scaleHandlers;
    }

    /**
     * An id "2-1-x" splits into finger count 2, index 1 and a type parsed from x as a double and
     * truncated; an id without exactly three dash-separated parts is ignored, and a non-numeric
     * part makes parseInt or parseDouble throw NumberFormatException.
     */
    public final void removeGesture(final Object gestureId) {
        final String[] split = gestureId.toString().split("-");
        if (split.length != 3) {
            return;
        }
        final int fingers = Integer.parseInt(split[0]);
        final int index = Integer.parseInt(split[1]);
        final int type = (int)Double.parseDouble(split[2].toString());
        // Scale entries live in scaleHandlers and are matched on the handler's listeners map;
        // every other type goes to touchHandlers below.
        if (type == LuaContainerWidget.TYPE_SCALE) {
            final SparseArray sparseArray = this.scaleHandlers.get(fingers);
            if (sparseArray == null) {
                return;
            }
            final ScaleGestureWrapper scaleHandlerEntry = (ScaleGestureWrapper)sparseArray.get(index);
            if (scaleHandlerEntry == null) {
                return;
            }
            final ScaleGestureHandler gestureHandler = scaleHandlerEntry.listener;
            if (gestureHandler == null) {
                return;
            }
            if (gestureHandler.listeners.get(type) != null) {
                gestureHandler.listeners.remove(type);
                gestureHandler.gestureParams.remove(type);
            }
            // Only when the handler has no listeners left is the detector unbound (if the widget
            // is restored), the entry's detector and listener nulled and its index freed.
            if (gestureHandler.listeners.isEmpty()) {
                if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    this.onScaleUnbind(scaleHandlerEntry.gestureDetector, fingers);
                }
                scaleHandlerEntry.gestureDetector = null;
                scaleHandlerEntry.listener = null;
                // Index removal is guarded by indexOfKey, and an empty finger bucket is removed,
                // so the next registerGesture for that finger count starts again at index 0.
                if (this.scaleHandlers.indexOfKey(fingers) >= 0) {
                    this.scaleHandlers.get(fingers).remove(index);
                    if (this.scaleHandlers.get(fingers).size() == 0) {
                        this.scaleHandlers.remove(fingers);
                    }
                }
            }
            return;
        }
        final SparseArray sparseArray2 = this.touchHandlers.get(fingers);
        if (sparseArray2 == null) {
            return;
        }
        final GestureWrapper touchHandlerEntry = (GestureWrapper)sparseArray2.get(index);
        if (touchHandlerEntry == null) {
            return;
        }
        final GestureCallback gestureHandler2 = touchHandlerEntry.listener;
        if (gestureHandler2 == null) {
            return;
        }
        // For tap, the single-tap callback sits under key type - 1 and is removed here only when
        // the id arrives as a Double; otherwise only the key equal to the parsed type is removed.
        if (gestureId instanceof Double && type == LuaContainerWidget.TYPE_TAP && gestureHandler2.callbacks.get(type - 1) != null) {
            gestureHandler2.callbacks.remove(type - 1);
            gestureHandler2.tables.remove(type - 1);
        }
        // The pan velocity tracker is recycled and released along with the pan callback.
        if (type == LuaContainerWidget.TYPE_PAN && gestureHandler2.mVelocityTracker != null) {
            gestureHandler2.mVelocityTracker.recycle();
            gestureHandler2.mVelocityTracker = null;
        }
        // Removes the callback stored under the parsed type itself, such as a multi tap, swipe,
        // long press or pan.
        if (gestureHandler2.callbacks.get(type) != null) {
            gestureHandler2.callbacks.remove(type);
            gestureHandler2.tables.remove(type);
        }
        // Same teardown as the scale branch: unbind while restored, clear the entry, then free its
        // index and any empty finger bucket.
        if (gestureHandler2.callbacks.isEmpty()) {
            if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                this.onGestureUnbind(touchHandlerEntry.detector, fingers);
            }
            touchHandlerEntry.detector = null;
            touchHandlerEntry.listener = null;
            if (this.touchHandlers.indexOfKey(fingers) >= 0) {
                this.touchHandlers.get(fingers).remove(index);
                if (this.touchHandlers.get(fingers).size() == 0) {
                    this.touchHandlers.remove(fingers);
                }
            }
        }
    }

    /**
     * Each call makes a new handler in the bucket for its finger count, at one past the highest
     * index in the bucket. For example, two one-finger pans get the ids "1-0-..." and "1-1-...".
     * Returns null for an unknown type.
     */
    public String registerGesture(final int type, final Object config, final Object callback) {
        // Each kind reads the "fingers" key of config, default 1; Lua numbers arrive as Double and
        // are truncated, so 2.0 gives a two-finger handler, and a nil config keeps every default.
        String gestureId = null;
        if (type == LuaContainerWidget.TYPE_SCALE) {
            int fingers = 1;
            if (config != LuaNil.nil) {
                final Object table;
                if ((table = ((LuaTable)config).getTable("fingers")) != LuaNil.nil) {
                    fingers = (int)(double)table;
                }
            }
            // A new handler and wrapper are made on each call and attached to this container, so
            // two registrations never share a callback map.
            final ScaleGestureHandler scaleHandler = new ScaleGestureHandler(fingers);
            scaleHandler.attach(this);
            final ScaleGestureWrapper scaleHandlerEntry = new ScaleGestureWrapper(fingers, scaleHandler);
            SparseArray<ScaleGestureWrapper> entries;
            if (this.scaleHandlers.indexOfKey(fingers) < 0) {
                entries = new SparseArray<ScaleGestureWrapper>();
            } else {
                entries = this.scaleHandlers.get(fingers);
            }
            // SparseArray keeps its keys sorted, so keyAt(size - 1) is the highest index; with
            // indices 0 and 2 in use the next is 3, and freed gaps are not reused.
            final int index = entries.size() == 0 ? 0 : entries.keyAt(entries.size() - 1) + 1;
            entries.put(index, scaleHandlerEntry);
            this.scaleHandlers.put(fingers, entries);
            // The detector is bound to the view now only if the widget is restored; otherwise the
            // entry is stored unbound.
            if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                this.onScaleBind(scaleHandlerEntry.gestureDetector, scaleHandlerEntry.mode);
            }

            // The callback and its config table are stored under the boxed scale type, the key
            // removeGesture looks up for this entry.
            ScaleGestureHandler gestureHandler;
            (gestureHandler = scaleHandlerEntry.listener).listeners.put(new Integer(type), callback);
            gestureHandler.gestureParams.put(new Integer(type), config);
            gestureId = fingers + "-" + index + "-" + ScaleGestureHandler.SCALE_GESTURE_KEY.toString();
        }
        else {
            int fingers = 1;
            if (config != LuaNil.nil) {
                final Object table2;
                if ((table2 = ((LuaTable)config).getTable("fingers")) != LuaNil.nil) {
                    fingers = (int)(double)table2;
                }
            }
            final GestureCallback gestureHandler2 = new GestureCallback(fingers);
            gestureHandler2.attach(this);
            final GestureWrapper touchHandlerEntry = new GestureWrapper(fingers, gestureHandler2);
            SparseArray<GestureWrapper> entries2;
            if (this.touchHandlers.indexOfKey(fingers) < 0) {
                entries2 = new SparseArray<GestureWrapper>();
            }
            else {
                entries2 = this.touchHandlers.get(fingers);
            }
            final int index = entries2.size() == 0 ? 0 : entries2.keyAt(entries2.size() - 1) + 1;
            entries2.put(index, touchHandlerEntry);
            this.touchHandlers.put(fingers, entries2);
            if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                this.onGestureBind(touchHandlerEntry.detector, touchHandlerEntry.gestureType);
            }
            final GestureCallback gestureHandler3 = touchHandlerEntry.listener;
            // Tap reads "taps" (default 1, truncated like fingers), and the id's suffix tells
            // single from multi tap.
            if (type == LuaContainerWidget.TYPE_TAP) {
                int taps = 1;
                if (config != LuaNil.nil) {
                    final Object table3;
                    if ((table3 = ((LuaTable)config).getTable("taps")) != LuaNil.nil) {
                        taps = (int)(double)table3;
                    }
                }
                // One tap goes under key type - 1 (0) as a single tap. Any other tap count goes
                // under type as a multi tap.
                if (taps == 1) {
                    gestureHandler3.callbacks.put(new Integer(type - 1), callback);
                    gestureHandler3.tables.put(new Integer(type - 1), config);
                    gestureId = fingers + "-" + index + "-" + GestureCallback.TAP_SINGLE_SUFFIX.toString();
                }
                else {
                    gestureHandler3.callbacks.put(new Integer(type), callback);
                    gestureHandler3.tables.put(new Integer(type), config);
                    gestureId = fingers + "-" + index + "-" + GestureCallback.TAP_MULTI_SUFFIX.toString();
                }
            }
            else if (type == LuaContainerWidget.TYPE_SWIPE) {
                // Swipe distance and velocity are optional and set on the handler only when
                // present, each truncated to int.
                if (config != LuaNil.nil) {
                    final Object table4;
                    if ((table4 = ((LuaTable)config).getTable("swipedistance")) != LuaNil.nil) {
                        gestureHandler3.setSwipeDistance((int)(double)table4);
                    }
                    final Object table5;
                    if ((table5 = ((LuaTable)config).getTable("swipevelocity")) != LuaNil.nil) {
                        gestureHandler3.setSwipeVelocity((int)(double)table5);
                    }
                }
                gestureHandler3.callbacks.put(new Integer(type), callback);
                gestureHandler3.tables.put(new Integer(type), config);
                gestureId = fingers + "-" + index + "-" + GestureCallback.SWIPE_SUFFIX.toString();
            }
            else if (type == LuaContainerWidget.TYPE_LONG_PRESS) {
                gestureHandler3.callbacks.put(new Integer(type), callback);
                gestureHandler3.tables.put(new Integer(type), config);
                gestureId = fingers + "-" + index + "-" + GestureCallback.LONG_PRESS_SUFFIX.toString();
            }
            else if (type == LuaContainerWidget.TYPE_PAN) {
                gestureHandler3.callbacks.put(new Integer(type), callback);
                gestureHandler3.tables.put(new Integer(type), config);
                gestureId = fingers + "-" + index + "-" + GestureCallback.VELOCITY_SUFFIX.toString();
            }
        }
        return gestureId;
    }

    @Override
    public void cleanAnimations(final boolean b) {
        // Children are cleaned before this widget's own animations, recursing through nested
        // containers.
        final int size = this.childWidgets.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                final LuaWidget luaWidget = this.childWidgets.get(i);
                if (luaWidget instanceof LuaContainerWidget) {
                    ((LuaContainerWidget)luaWidget).cleanAnimations(b);
                }
                else {
                    luaWidget.cleanAnimations(b);
                }
            }
        }
        super.cleanAnimations(b);
    }

    /**
     * Returns true as soon as an animation object is found. A container child is searched in
     * turn, then the search goes on with the siblings that follow it.
     */
    public final boolean hasActiveAnimation() {
        // This container's own animation object is checked first; if it has none, the children are
        // scanned in order and false is returned once the list is exhausted.
        LuaContainerWidget luaContainerWidget;
        for (LuaContainerWidget luaContainerWidget2 = luaContainerWidget = this; luaContainerWidget2.getAnimationObject() == null; luaContainerWidget2 = luaContainerWidget) {
            final int size = luaContainerWidget2.childWidgets.size();
            int i = 0;
            while (true) {
                if (i < size) {
                    final LuaWidget luaWidget;
                    if ((luaWidget = luaContainerWidget2.childWidgets.get(i)) instanceof LuaContainerWidget) {
                        if (((LuaContainerWidget)luaWidget).hasActiveAnimation()) {
                            return true;
                        }
                    }
                    else if (luaWidget.getAnimationObject() != null) {
                        return true;
                    }
                    ++i;
                }
                else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Outside debug builds with profiling on this returns null; otherwise a new list holding the
     * same child references, which callers can iterate without touching childWidgets.
     */
    public final ArrayList<LuaWidget> getChildWidgetsDebugCopy() {
        if (KonyMain.DEBUG && KonyMain.profiling) {
            final ArrayList list = new ArrayList(this.childWidgets);
            Collections.copy(list, this.childWidgets);
            return list;
        }
        return null;
    }
    
    static {
    	 // Tap, swipe, long press and pan take codes 1 to 4; tap's single-tap callbacks use 0, one
    	 // below tap.
    	 LuaContainerWidget.TYPE_TAP = 1;
         LuaContainerWidget.TYPE_SWIPE = 2;
         LuaContainerWidget.TYPE_LONG_PRESS = 3;
         LuaContainerWidget.TYPE_PAN = 4;
         // Scale is 6, so it cannot clash with tap (1), the single-tap slot (0), swipe, long
         // press or pan.
         LuaContainerWidget.TYPE_SCALE = 5 + 1;
    }

    /**
     * Any object a caller attaches to this container; nothing in this class reads it.
     */
    private Object attachedObject = null;

	public final void setAttachedObject(final Object attachedObject) {
		this.attachedObject = attachedObject;
	}

	public final Object getAttachedObject() {
		return this.attachedObject;
	}
}
