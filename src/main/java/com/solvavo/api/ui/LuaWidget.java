/*
 * Keeps a widget's properties in a script table and copies them onto an Android View once one
 * exists. Values come in through the constructors, initModel/init and setTable. While widgetState
 * is KONY_WIDGET_RESTORE and a view is set, onPropertyChanged moves each change to the main
 * thread, where applyProperty handles visibility, enablement, event bindings and flex position.
 * Flex placement lives in one FlexLayoutParams object: setFlexLayoutParams fills it from the
 * table, and the animation setters and getters edit it in place. Fades, animations, skins, RTL
 * mirroring, touch and click bindings and script callbacks all read that same table, so a value
 * stored before the view exists still takes effect when the view is built.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import app.animation.FlexNativeView;
import app.animation.FlexNativeView.FlexUnits;
import support.AnimationCallback;

/**
 * Base of every widget model. The widget is its own property table: a widget's setTable stores a
 * value and, while the native view is live (KONY_WIDGET_RESTORE), hands it to onPropertyChanged,
 * which applies it to the view on the UI thread. getWidget builds the view on first use from the
 * stored values; cleanup drops the view (KONY_WIDGET_BACKUP) and keeps the table, so the view can
 * be rebuilt.
 */
public abstract class LuaWidget extends LuaTable implements Serializable, WidgetState {

    /**
     * The two values of widgetState. In RESTORE, applyProperty, setFlexValue and getFlexValue work
     * on the view. In BACKUP, values are only stored in the table. cleanup is the shown code that
     * returns a widget to BACKUP.
     */
    public static final int KONY_WIDGET_BACKUP = 0;
    public static final int KONY_WIDGET_RESTORE = 1;

    // Property keys: each is the script's property name.
    public static final String ATTR_WIDGET_ID = "id";
    public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";
    /** The older visibility key of row/template data; it is stored as isVisible. */
    public static final String ATTR_WIDGET_VISIBLE = "visible";
    public static final String ATTR_WIDGET_SKIN = "skin";
    public static final String ATTR_WIDGET_FOCUS_SKIN = "focusSkin";
    public static final String ATTR_WIDGET_LABEL = "text";
    /** In row/template data: the i18n key whose localized text becomes the label. */
    public static final String ATTR_WIDGET_Label_I18NKEY = "i18nkey";
    public static final String ATTR_WIDGET_ENABLE = "enabled";
    public static final String ATTR_WIDGET_PADDING = "padding";
    public static final String ATTR_WIDGET_MARGIN = "margin";
    public static final String ATTR_WIDGET_PADDING_IN_PIXEL = "paddingInPixel";
    public static final String ATTR_WIDGET_MARGIN_IN_PIXEL = "marginInPixel";
    public static final String ATTR_WIDGET_CONTAINER_WEIGHT = "containerWeight";
    public static final String ATTR_WIDGET_HEXPAND = "hExpand";
    public static final String ATTR_WIDGET_VEXPAND = "vExpand";
    public static final String ATTR_WIDGET_ALIGN = "align";
    public static final String ATTR_WIDGET_ALIGNMENT = "widgetAlignment";
    public static final String ATTR_WIDGET_CONTENT_ALIGNMENT = "contentAlignment";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";
    public static final String ATTR_WIDGET_PLATFORMSPECIFIC = "platformSpecific";
    public static final String ATTR_WIDGET_ANIMATION = "animation";
    public static final String ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES = "focusStateSkinProperties";
    public static final String ATTR_WIDGET_IS_EXTENDED_WIDGET = "isExtendedWidget";
    public static final String ATTR_WIDGET_ANIM_DURATION = "duration";
    public static final String ATTR_WIDGET_ANIM_DELAY = "delay";
    public static final String ATTR_WIDGET_ANIM_CALLBACKS = "callbacks";
    public static final String ATTR_WIDGET_ANIM_ENDED = "animationEnded";
    public static final String ATTR_WIDGET_LEFT = "left";
    public static final String ATTR_WIDGET_RIGHT = "right";
    public static final String ATTR_WIDGET_TOP = "top";
    public static final String ATTR_WIDGET_WIDTH = "width";
    public static final String ATTR_WIDGET_HEIGHT = "height";
    public static final String ATTR_WIDGET_PARENT = "parent";
    public static final String ATTR_WIDGET_BOTTOM = "bottom";
    public static final String ATTR_WIDGET_CENTERX = "centerX";
    public static final String ATTR_WIDGET_CENTERY = "centerY";
    public static final String ATTR_WIDGET_ZINDEX = "zIndex";
    /** A widget whose height is containerHeight percent of the height named by containerHeightReference. */
    public static final String ATTR_WIDGET_CONTAINER_HEIGHT = "containerHeight";
    public static final String ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE = "containerHeightReference";
    public static final String ATTR_WIDGET_MIN_WIDTH = "minWidth";
    public static final String ATTR_WIDGET_MAX_WIDTH = "maxWidth";
    public static final String ATTR_WIDGET_MIN_HEIGHT = "minHeight";
    public static final String ATTR_WIDGET_MAX_HEIGHT = "maxHeight";
    public static final String ATTR_WIDGET_OPACITY = "opacity";
    public static final String ATTR_WIDGET_DO_LAYOUT = "doLayout";
    public static final String ATTR_WIDGET_TRANSFORM = "transform";
    public static final String ATTR_WIDGET_ANCHOR_POINT = "anchorPoint";
    public static final String ATTR_WIDGET_BACKGROUND_COLOR = "backgroundColor";
    public static final String ATTR_WIDGET_BORDER_COLOR = "borderColor";
    public static final String ATTR_WIDGET_BORDER_WIDTH = "borderWidth";
    public static final String ATTR_WIDGET_CORNER_RADIUS = "cornerRadius";
    public static final String ATTR_WIDGET_RIPPLE_BACKGROUND = "rippleBackground";
    public static final String ATTR_WIDGET_RESPONSE_CONFIG = "responsiveConfig";
    public static final String ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX = "layoutGutterX";
    public static final String ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY = "layoutGutterY";
    public static final String ATTR_WIDGET_SHADOW_COLOR = "shadowColor";
    public static final String ATTR_WIDGET_SHADOW_OFFSET = "shadowOffset";
    public static final String ATTR_WIDGET_SHADOW_RADIUS = "shadowRadius";
    /** The drag callback: the script's function for touch moves. */
    public static final String ATTR_WIDGET_DRAG_EVENT = "onTouchMove";
    public static final String ATTR_APP_NAME = "appName";

    /**
     * Starts in BACKUP, so a newly built model sends no property change to a view until something
     * sets RESTORE.
     */
    public int widgetState = KONY_WIDGET_BACKUP;
    public LuaWidget parentWidget;
    public View widgetView;
    /**
     * -1 by default. setSegUIWidgetType sets 0 for segment template widgets, and copyProperties
     * carries the value over to clones.
     */
    public int visibilityMode = -1;
    public boolean weightEnabled;
    public boolean isLayoutSwaped;
    public boolean retainContentAlignment;
    /** Under RTL, keep left/right as given instead of mirroring them. */
    public boolean retainFlexPositionProperties;
    /**
     * Held as they were passed to initModel. Their values are copied into this widget's own table
     * at that moment, and the widget reads later changes from its own table, not from these.
     */
    public LuaTable mBasicConfig, mLayoutConfig, mPspConfig;
    public float mBlurValue;
    public boolean mBlurEnabled;
    public MeasureListener measureListener;
    /** containerHeight in percent (below 0: none); reference 1 = the parent container's height, 2 = the form's content height. */
    public float containerHeight = -1f;
    public int containerHeightReference;
    /** The parent's height in px once known, -1 before. */
    public int containerParentHeight = -1;
    /** Set by widgets that have a containerHeight: they want their parent's height. */
    public boolean bRegisterForHeightChange;
    /** The listener setTouchListener installed on the view (made once). */
    public transient View.OnTouchListener touchListener;
    /** The flex properties the parent FlexNativeView lays this widget's view out by. */
    public transient FlexNativeView.FlexLayoutParams flexParams;
    public boolean hasToUpdateModelDataAndEnableControllerClone;
    public Boolean[] hasTemplateTouch_Dolayout_Registered;
    /** The script controller of a component or a controller-named template (WidgetCloner binds it). */
    public LuaTable controller;
    public boolean clonedControllerEvents;
    public boolean isFromAppLevelWidget;
    public boolean enableHapticFeedback;
    public Skin widgetSkin;
    /** False while an animation of the view runs (automation waits on it). */
    public volatile boolean animationIsDone = true;
    /** False after setEnabled(false); a rebuilt view is disabled again. */
    public boolean enabledState = true;
    /** The script's onTouchStart / onTouchEnd functions while bound (setWidgetEvents), else null. */
    public Object onTouchStartCallback, onTouchEndCallback;
    /** In a segment row: who builds the context table of this widget's events, and its row data. */
    public transient WidgetEventContext eventContext;
    /** A view's drag handling: the drag callback and the touch listener that sends touches to handleDragEvent. */
    public transient Function dragCallback;
    /**
     * Returns true, which consumes the touch, only while dragCallback is non-null. Otherwise it
     * returns false and the view's normal touch and click handling goes on. handleDragEvent itself
     * looks up the onTouchStart/onTouchMove/onTouchEnd functions in the table and does not use
     * dragCallback.
     */
    public final transient View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            handleDragEvent(event);
            return dragCallback != null;
        }
    };
    /** An overlay widget placed on an image (Image2 overlays). */
    public boolean isImageViewOverlayWidget;
    public Object eventContextData;
    /** Where this segment-row widget's data changes go (set by the segment for each bound row). */
    public app.segment.WidgetEvent mSegUIWidgetDataChangeHolder;
    protected app.segment.WidgetEventListener segUIWidgetDataChangeListener;
    private boolean templateWidget;
    /**
     * Counts holders through increaseReferenceCount and decreaseReferenceCount. It never goes
     * below zero.
     */
    private int referenceCount;

    public LuaWidget() {
        super();
    }

    /** The defaults come first; the script's values replace them. */
    public LuaWidget(LuaTable widgetTable, Hashtable defaults) {
        super();
        // Defaults are written first, through LuaTable's own setTable. No subclass override of
        // setTable runs here, so nothing reaches onPropertyChanged while the model is being built.
        if (defaults != null) {
            for (Object e : defaults.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                super.setTable(entry.getKey(), entry.getValue());
            }
        }
        // Only the hash part (map) of the script table is walked. A key present in both tables
        // keeps the script's value because it is written last. For example, defaults {skin: A}
        // with script {skin: B} leave skin = B.
        if (widgetTable != null) {
            for (Enumeration keys = widgetTable.map.keys(); keys.hasMoreElements(); ) {
                Object key = keys.nextElement();
                super.setTable(key, widgetTable.map.get(key));
            }
        }
    }

    /** Sizes the table; the load factor and the flag do not change how it grows. */
    public LuaWidget(int arrayCapacity, int hashCapacity, float loadFactor, boolean sized) {
        super(arrayCapacity, hashCapacity);
    }

    public abstract View getWidget();
    public abstract String getType();
    public abstract Hashtable getProperties();
    public abstract void setFocus();

    /** Defaults for a widget whose view takes no weight, font color, fixed size or orientation change of its own. */
    public int getWidth() {
        // Reports 0 until a view exists, and the view's own width in pixels after that. Subclasses
        // with fixed sizes override it.
        return widgetView != null ? widgetView.getWidth() : 0;
    }

    public void setWeight() {
        // Only raises the flag. The weight value itself is stored by setWeight(float).
        weightEnabled = true;
    }

    public void setFontColor(Object[] args) {
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void handleOrientationChange(int orientation) {
    }

    // A leaf widget's defaults; containers and widgets with a view of their own override them.
    public LuaWidget getParent() {
        return parentWidget;
    }

    public LuaWidget getChildWidget(String id) {
        return null;
    }

    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    public String getID() {
        // Reads the "id" key at call time, so a clone whose id was changed by clone(prefix)
        // reports the prefixed id.
        return String.valueOf(getTable(ATTR_WIDGET_ID));
    }

    public Object getProperty(String key) {
        return getTable(key);
    }

    public void setVisibility(boolean visible) {
        setTable(ATTR_WIDGET_ISVISIBLE, visible);
    }

    public void setEnabled(boolean enabled) {
        setTable(ATTR_WIDGET_ENABLE, enabled);
    }

    /**
     * The property-change hook: a widget's setTable stores the value and, while the view is live
     * (KONY_WIDGET_RESTORE), calls this, which applies it to the view on the UI thread.
     */
    public void onPropertyChanged(final Object key, final Object value) {
        // On the main thread the change is applied at once. Other threads must hand it over,
        // because Android views may be touched only from the thread that created them.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyProperty(key, value);
        } else {
            // Every post goes to the main looper's queue. Posts from one thread run in the order
            // they were made, so two quick writes of the same key end with the later value on the
            // view.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    applyProperty(key, value);
                }
            });
        }
    }

    /** The properties every widget understands; subclasses handle their own first. */
    protected void applyProperty(Object key, Object value) {
        // Applies nothing while the view is not live, and nothing for non-string keys. The value
        // is already stored in the table, so a later getWidget builds the view from it.
        if (widgetState != KONY_WIDGET_RESTORE || widgetView == null || !(key instanceof String)) {
            return;
        }
        // Interning lets the == checks below match the constant strings, which the JVM interns as
        // literals. A key built at run time with equal text also compares equal after intern().
        String k = ((String) key).intern();
        if (k == ATTR_WIDGET_ISVISIBLE && value instanceof Boolean) {
            setVisibility((Boolean) value);
        } else if (k == ATTR_WIDGET_ENABLE && value instanceof Boolean) {
            setEnabled((Boolean) value);
        } else if (k == "onClick" || k == "onTouchStart" || k == "onTouchEnd") {
            setWidgetEvents();
        } else if ((k == ATTR_WIDGET_LEFT || k == ATTR_WIDGET_TOP || k == ATTR_WIDGET_WIDTH || k == ATTR_WIDGET_HEIGHT)
                && isParentTypeFlex()) {
            applyFlexLayout();
        }
    }

    /**
     * A leaf model's start: it keeps the three construction tables, takes its id, the shared keys
     * (init) and its own basic keys, and isVisible (true unless given).
     */
    protected void initModel(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig, String[] basicKeys) {
        // These references feed no later lookups in the shown code. They stay available to
        // subclasses.
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        // The id is stored before anything else, so getID works for anything init or copyKeys may
        // trigger.
        super.setTable(ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));
        // init copies the shared keys first. copyKeys then writes the subclass's basicKeys from
        // basicConfig, so a key in both lists ends up with basicConfig's value even when
        // layoutConfig or pspConfig also had it.
        init(basicConfig, layoutConfig, pspConfig);
        copyKeys(basicConfig, basicKeys);
        Object visible = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE);
        // A missing isVisible becomes Boolean.TRUE, so every model carries an explicit visibility.
        // An explicit false is kept as given.
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible != LuaNil.nil ? visible : Boolean.TRUE);
    }

    /** Stores those of the keys that the table (may be null) holds. */
    protected void copyKeys(LuaTable table, String[] keys) {
        // A null table copies nothing. The null test is part of the loop condition, so keys is
        // never walked in that case.
        for (int i = 0; table != null && i < keys.length; i++) {
            Object value = table.getTable(keys[i]);
            // nil entries are skipped, so an absent key never overwrites a value set earlier, for
            // example by a default.
            if (value != LuaNil.nil) {
                super.setTable(keys[i], value);
            }
        }
    }

    /** Copies the keys every widget shares from the three construction tables. */
    public void init(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        // The keys every widget takes from its construction tables: the three event callbacks, all
        // flex position and size keys, and the extended-widget flag.
        String[] common = {"onClick", "onTouchStart", "onTouchEnd", ATTR_WIDGET_LEFT, ATTR_WIDGET_RIGHT,
                ATTR_WIDGET_TOP, ATTR_WIDGET_BOTTOM, ATTR_WIDGET_CENTERX, ATTR_WIDGET_CENTERY, ATTR_WIDGET_WIDTH,
                ATTR_WIDGET_HEIGHT, ATTR_WIDGET_MIN_WIDTH, ATTR_WIDGET_MAX_WIDTH, ATTR_WIDGET_MIN_HEIGHT,
                ATTR_WIDGET_MAX_HEIGHT, ATTR_WIDGET_IS_EXTENDED_WIDGET};
        LuaTable[] tables = {basicConfig, layoutConfig, pspConfig};
        // The tables are read in the order basic, layout, psp, and each non-nil value overwrites
        // the one before. For example, width "50%" in basicConfig and "100dp" in pspConfig leaves
        // width "100dp". A null table is skipped.
        for (LuaTable table : tables) {
            if (table == null) {
                continue;
            }
            for (String key : common) {
                Object value = table.getTable(key);
                if (value != LuaNil.nil) {
                    super.setTable(key, value);
                }
            }
        }
    }

    /** View state reported by the view (line count, font metrics...): stored, not applied back. */
    public void updateState(String stateProperty, Object state) {
        // Uses LuaTable's setTable directly, so a reported state never reaches onPropertyChanged
        // and is never written back into the view it came from.
        super.setTable(stateProperty, state);
    }

    public Object getState(String stateProperty) {
        return super.getTable(stateProperty);
    }

    /** Drops the native view; the properties stay, so getWidget can build it again. */
    public void cleanup() {
        // Only the reference and the state change. The table, flexParams and listeners stay, so a
        // later getWidget can rebuild and re-bind the view.
        widgetView = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

    /**
     * Registers a descendant under its id in this widget's table, so the script reaches it as
     * form.lblOne; a null widget removes the entry.
     */
    public void attachParent(Object id, LuaWidget widget) {
        if (id != null) {
            // A null id does nothing. A null widget stores nil in place of the child.
            super.setTable(id, widget != null ? widget : LuaNil.nil);
        }
    }

    /** How many containers hold this widget (CommonUtil retain/release). */
    public int getReferenceCount() {
        return referenceCount;
    }

    public void increaseReferenceCount() {
        referenceCount++;
    }

    public void decreaseReferenceCount() {
        // Extra releases stop at zero, so the count never goes negative.
        if (referenceCount > 0) {
            referenceCount--;
        }
    }

    /** Stops a running animation of the view; forceFinish also drops a pending view animation. */
    public void cleanAnimations(boolean forceFinish) {
        if (widgetView != null) {
            // Cancelling a ViewPropertyAnimator does not run its withEndAction runnable. The end
            // action kept by setAnimationNow is therefore run by hand below, so animationIsDone,
            // runningAnimation and the script's animationEnded callback still see the animation
            // finish.
            widgetView.animate().cancel();
            if (runningAnimation != null && animationEndAction != null) {
                animationEndAction.run();
            }
            if (forceFinish) {
                // clearAnimation removes an android.view.animation.Animation started on the view,
                // which is separate from the ViewPropertyAnimator cancelled above.
                widgetView.clearAnimation();
            }
        }
    }

    public void setParent(LuaWidget parent) {
        parentWidget = parent;
    }

    public View getViewForAutomation() {
        return widgetView;
    }

    /** The handle of the script object made for this widget (a component's JS instance), 0 without one. */
    public void setJSObject(long handle) {
        jsObject = handle;
    }

    public long getJSObject() {
        return jsObject;
    }

    private transient long jsObject;

    /** Whether CloneUtil has already linked this clone's script object (parent.id / clone.childId). */
    public boolean isJsObjectCloneCreated() {
        return jsObjectCloneCreated;
    }

    public void setJsObjectCloneCreated(boolean created) {
        jsObjectCloneCreated = created;
    }

    private transient boolean jsObjectCloneCreated;

    /** Gives this widget its script object as a clone (WidgetCloner links it to its parent's). */
    public void createNativeClone(boolean nonTop) {
        // Only marks the clone as linked. isJsObjectCloneCreated then returns true, and the nonTop
        // argument is not read here.
        jsObjectCloneCreated = true;
    }

    /** The id a clone got from FlexContainer.clone (prefix + id), or null for an original. */
    public String getCloneId() {
        // Returns null for a widget whose "cloneId" key is absent or holds anything other than a
        // string.
        Object id = super.getTable("cloneId");
        return id instanceof String ? (String) id : null;
    }

    public int getWidgetState() {
        return widgetState;
    }

    /** Children of a FlexContainer or a form are placed by the flex layout, not in a box wrapper. */
    public boolean isParentTypeFlex() {
        // A widget with no parent is never laid out by flex params in this check.
        if (parentWidget == null) {
            return false;
        }
        // A form counts as a flex parent whatever its getType returns. Other parents are tested by
        // their type name.
        if (parentWidget instanceof LuaForm) {
            return true;
        }
        String type = parentWidget.getType();
        return "FlexContainer".equals(type) || "FlexScrollContainer".equals(type);
    }

    /**
     * Fills flexParams from the flex properties (left, top, right, bottom, centerX, centerY,
     * width, height and their min/max, zIndex) and gives them to the view.
     */
    public void setFlexLayoutParams() {
        if (flexParams == null) {
            // The params object is made once and then reused. The view and the flex setters share
            // this one instance, so a value edited in place is seen by the next layout pass.
            flexParams = new FlexNativeView.FlexLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        FlexNativeView.FlexLayoutParams p = flexParams;
        // Each raw table value, such as "10dp", "50%" or nil, goes through FlexUnits.parse into
        // the long form that FlexLayoutParams stores. getFlexValue later resolves that form back
        // into pixels.
        p.left = FlexUnits.parse(super.getTable(ATTR_WIDGET_LEFT));
        p.top = FlexUnits.parse(super.getTable(ATTR_WIDGET_TOP));
        p.right = FlexUnits.parse(super.getTable(ATTR_WIDGET_RIGHT));
        p.bottom = FlexUnits.parse(super.getTable(ATTR_WIDGET_BOTTOM));
        p.centerX = FlexUnits.parse(super.getTable(ATTR_WIDGET_CENTERX));
        p.centerY = FlexUnits.parse(super.getTable(ATTR_WIDGET_CENTERY));
        p.width = FlexUnits.parse(super.getTable(ATTR_WIDGET_WIDTH));
        p.height = FlexUnits.parse(super.getTable(ATTR_WIDGET_HEIGHT));
        p.minWidth = FlexUnits.parse(super.getTable(ATTR_WIDGET_MIN_WIDTH));
        p.maxWidth = FlexUnits.parse(super.getTable(ATTR_WIDGET_MAX_WIDTH));
        p.minHeight = FlexUnits.parse(super.getTable(ATTR_WIDGET_MIN_HEIGHT));
        p.maxHeight = FlexUnits.parse(super.getTable(ATTR_WIDGET_MAX_HEIGHT));
        // A widget without a numeric zIndex gets 1 (see getZIndex).
        p.zIndex = getZIndex();
        // Sets span and offset only when a responsiveConfig table is present. Otherwise the params
        // keep whatever values they already had.
        setResponsiveColumns(p);
        if (widgetView != null) {
            widgetView.setLayoutParams(p);
            // Removing before adding keeps exactly one copy of heightWatcher on the view, however
            // often this method runs for the same view.
            widgetView.removeOnLayoutChangeListener(heightWatcher);
            widgetView.addOnLayoutChangeListener(heightWatcher);
        }
    }

    /** Sets the layout params and asks the parent for a new layout pass. */
    public void applyFlexLayout() {
        setFlexLayoutParams();
        if (widgetView != null) {
            widgetView.requestLayout();
        }
    }

    public void applyFlexTransform() {
        if (widgetView != null) {
            // With blur enabled the alpha drops by half of the blur percent, capped at 100. For
            // example, value 40 gives 1 - 40/200 = 0.8, and any value of 100 or more gives 0.5.
            // With blur off the current alpha is kept.
            widgetView.setAlpha(mBlurEnabled ? 1f - Math.min(mBlurValue, 100f) / 200f : widgetView.getAlpha());
        }
    }

    /** The unit of the parent's unit-less flex values: its "defaultUnitSize" (%, dp or px). */
    public long getUnitContext() {
        Object unit = parentWidget != null ? parentWidget.getTable("defaultUnitSize") : LuaNil.nil;
        // "%" must match exactly, while "px" and "dp" may be in any case. Without a parent, or
        // with any other value, the result is UNIT_DEFAULT.
        if ("%".equals(unit)) {
            return FlexUnits.UNIT_PERCENT;
        } else if ("px".equalsIgnoreCase(String.valueOf(unit))) {
            return FlexUnits.UNIT_PX;
        } else if ("dp".equalsIgnoreCase(String.valueOf(unit))) {
            return FlexUnits.UNIT_DP;
        }
        return FlexUnits.UNIT_DEFAULT;
    }

    /** The parent's view width in pixels (the screen's while there is none): % values refer to it. */
    public int getParentWidth() {
        View parent = parentWidget != null ? parentWidget.widgetView : null;
        // Before the parent has been laid out its width is 0, so the screen width stands in. A
        // percent value then resolves against the full screen.
        return parent != null && parent.getWidth() > 0 ? parent.getWidth()
                : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getParentHeight() {
        View parent = parentWidget != null ? parentWidget.widgetView : null;
        // Same rule as getParentWidth, using heights: the screen height stands in until the parent
        // has a height above 0.
        return parent != null && parent.getHeight() > 0 ? parent.getHeight()
                : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    // Flex values set and read by animations: unit -1 is an encoded flex value, else the value is in that unit.
    private static final int WIDTH = 0, HEIGHT = 1, TOP = 2, BOTTOM = 3, LEFT = 4, RIGHT = 5, MAX_WIDTH = 6,
            MIN_WIDTH = 7, MAX_HEIGHT = 8, MIN_HEIGHT = 9, CENTER_X = 10, CENTER_Y = 11;

    /**
     * The array order must match the index constants above (WIDTH 0 through CENTER_Y 11).
     * flexParams must be non-null, which getFlexValue checks before it calls this.
     */
    private long flexValue(int which) {
        FlexNativeView.FlexLayoutParams p = flexParams;
        long[] values = {p.width, p.height, p.top, p.bottom, p.left, p.right, p.maxWidth, p.minWidth, p.maxHeight,
                p.minHeight, p.centerX, p.centerY};
        return values[which];
    }

    private void setFlexValue(int which, Object value, long unit) {
        // Ignores values while the view is not live or before setFlexLayoutParams has created the
        // params, so an animation step on a widget in backup changes nothing.
        if (widgetState != KONY_WIDGET_RESTORE || flexParams == null) {
            return;
        }
        // Unit -1 means the value is already an encoded Long and is stored as is. Any other unit
        // converts a Number through FlexUnits.fromValue; for example, setFlexWidth(50,
        // UNIT_PERCENT) stores the encoded form of 50%.
        long v = unit == -1 ? (Long) value : FlexUnits.fromValue(((Number) value).doubleValue(), unit);
        FlexNativeView.FlexLayoutParams p = flexParams;
        switch (which) {
            case WIDTH: p.width = v; break;
            case HEIGHT: p.height = v; break;
            case TOP: p.top = v; break;
            case BOTTOM: p.bottom = v; break;
            case LEFT: p.left = v; break;
            case RIGHT: p.right = v; break;
            case MAX_WIDTH: p.maxWidth = v; break;
            case MIN_WIDTH: p.minWidth = v; break;
            case MAX_HEIGHT: p.maxHeight = v; break;
            case MIN_HEIGHT: p.minHeight = v; break;
            case CENTER_X: p.centerX = v; break;
            // Every index not matched above, CENTER_Y included, lands on centerY.
            default: p.centerY = v; break;
        }
        if (widgetView != null) {
            // No setLayoutParams is needed here: once setFlexLayoutParams has given the view this
            // same object, editing a field and asking for a layout is enough.
            widgetView.requestLayout();
        }
    }

    /** The value in pixels (-1 without a view); a "preferred" size gives the measured one. */
    private Object getFlexValue(int which, long unit) {
        if (widgetState != KONY_WIDGET_RESTORE || flexParams == null) {
            // -1 also comes back when flexParams is null, so a caller cannot tell that case from a
            // real -1.
            return -1;
        }
        if (unit == -1) {
            // Unit -1 returns the stored encoded long without resolving it, which is the form
            // setFlexValue(..., -1) accepts back.
            return flexValue(which);
        }
        // Horizontal values resolve against the parent's width and all others against its height.
        // For example, left 10% in a 400 px wide parent resolves to 40.
        boolean horizontal = which == WIDTH || which == LEFT || which == RIGHT || which == MAX_WIDTH
                || which == MIN_WIDTH || which == CENTER_X;
        double value = FlexUnits.resolve(flexValue(which), getUnitContext(), horizontal ? getParentWidth() : getParentHeight());
        // -2 is the resolved form of a preferred size. It is replaced by the view's measured width
        // for WIDTH and by the measured height for every other index.
        if (value == -2 && widgetView != null) {
            value = which == WIDTH ? widgetView.getMeasuredWidth() : widgetView.getMeasuredHeight();
        }
        return value;
    }

    /**
     * Thin public entry points for animations: each passes its fixed index to setFlexValue or
     * getFlexValue.
     */
    public void setFlexWidth(Object value, long unit) { setFlexValue(WIDTH, value, unit); }
    public Object getFlexWidth(long unit) { return getFlexValue(WIDTH, unit); }
    public void setFlexHeight(Object value, long unit) { setFlexValue(HEIGHT, value, unit); }
    public Object getFlexHeight(long unit) { return getFlexValue(HEIGHT, unit); }
    public void setFlexTop(Object value, long unit) { setFlexValue(TOP, value, unit); }
    public Object getFlexTop(long unit) { return getFlexValue(TOP, unit); }
    public void setFlexBottom(Object value, long unit) { setFlexValue(BOTTOM, value, unit); }
    public Object getFlexBottom(long unit) { return getFlexValue(BOTTOM, unit); }
    public void setFlexLeft(Object value, long unit) { setFlexValue(LEFT, value, unit); }
    public Object getFlexLeft(long unit) { return getFlexValue(LEFT, unit); }
    public void setFlexRight(Object value, long unit) { setFlexValue(RIGHT, value, unit); }
    public Object getFlexRight(long unit) { return getFlexValue(RIGHT, unit); }
    public void setFlexMaxWidth(Object value, long unit) { setFlexValue(MAX_WIDTH, value, unit); }
    public Object getFlexMaxWidth(long unit) { return getFlexValue(MAX_WIDTH, unit); }
    public void setFlexMinWidth(Object value, long unit) { setFlexValue(MIN_WIDTH, value, unit); }
    public Object getFlexMinWidth(long unit) { return getFlexValue(MIN_WIDTH, unit); }
    public void setFlexMaxHeight(Object value, long unit) { setFlexValue(MAX_HEIGHT, value, unit); }
    public Object getFlexMaxHeight(long unit) { return getFlexValue(MAX_HEIGHT, unit); }
    public void setFlexMinHeight(Object value, long unit) { setFlexValue(MIN_HEIGHT, value, unit); }
    public Object getFlexMinHeight(long unit) { return getFlexValue(MIN_HEIGHT, unit); }
    public void setFlexCenterX(Object value, long unit) { setFlexValue(CENTER_X, value, unit); }
    public Object getFlexCenterX(long unit) { return getFlexValue(CENTER_X, unit); }
    public void setFlexCenterY(Object value, long unit) { setFlexValue(CENTER_Y, value, unit); }
    public Object getFlexCenterY(long unit) { return getFlexValue(CENTER_Y, unit); }

    /** Draw order among the siblings. */
    public void setZIndex(float zIndex) {
        // The value is stored as a Double, the number type the table's other numeric readers such
        // as getZIndex accept.
        super.setTable(ATTR_WIDGET_ZINDEX, (double) zIndex);
        if (flexParams != null) {
            flexParams.zIndex = zIndex;
            // Invalidating the parent makes it redraw, so the new draw order among siblings shows
            // without a relayout.
            if (widgetView != null && widgetView.getParent() instanceof View) {
                ((View) widgetView.getParent()).invalidate();
            }
        }
    }

    /** Tells the container (or nobody, for null) when this widget's height changes, so it can grow. */
    public void updateHeightChangeListener(final LuaWidget listener) {
        // The listener is only read by heightWatcher, which is attached in setFlexLayoutParams. It
        // stays inactive until those params have been set on a view.
        heightChangeListener = listener;
    }

    private transient LuaWidget heightChangeListener;
    private final transient View.OnLayoutChangeListener heightWatcher = new View.OnLayoutChangeListener() {
        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            LuaWidget listener = heightChangeListener;
            // Fires only when the height changes. For example, a view going from 100 to 150 px
            // tall asks the listener's view for a new layout, while a move with the same height
            // does nothing.
            if (b - t != ob - ot && listener != null && listener.widgetView != null) {
                listener.widgetView.requestLayout();
            }
        }
    };

    /**
     * The columns (of 12) of a responsive-grid child: its responsiveConfig {span, offset}
     * (ResponsiveGridLayoutStrategy puts span 6 at half the row, offset 3 a quarter in); other layouts ignore them.
     */
    private void setResponsiveColumns(FlexNativeView.FlexLayoutParams p) {
        // Only a table counts. Any other value leaves the params' span and offset as they were.
        Object config = super.getTable(ATTR_WIDGET_RESPONSE_CONFIG);
        if (config instanceof LuaTable) {
            // Portrait and landscape receive the same numbers. Without a span the child fills all
            // 12 columns, and without an offset it starts at column 0.
            p.spanPortrait = p.spanLandscape = (int) columns(((LuaTable) config).getTable("span"), 12);
            p.offsetPortrait = p.offsetLandscape = (int) columns(((LuaTable) config).getTable("offset"), 0);
        }
    }

    /** A column count: a number, or the first number of a per-breakpoint table. */
    private static double columns(Object value, double fallback) {
        // A fractional number is cut down by the caller's int cast, so a span of 6.7 becomes 6.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof LuaTable) {
            // For a per-breakpoint table, the value taken is whichever numeric entry the hash part
            // enumerates first. A table with no numbers gives the fallback.
            for (Object v : ((LuaTable) value).map.values()) {
                if (v instanceof Number) {
                    return ((Number) v).doubleValue();
                }
            }
        }
        return fallback;
    }

    /** Runs an animation that was asked for before the view existed. */
    public void applyPendingAnimations() {
        // The pending entry is cleared before the run. Because the view now exists,
        // setAnimationNow runs the animation instead of storing it again, so it runs exactly once.
        if (pendingAnimation != null && widgetView != null) {
            LuaTable animation = pendingAnimation;
            pendingAnimation = null;
            setAnimationNow(animation, pendingAnimationListener);
        }
    }

    /** Replays a transform set while there was no view, through the widget's property path. */
    public void applyPendingTransforms() {
        Object transform = super.getTable(ATTR_WIDGET_TRANSFORM);
        // Goes through onPropertyChanged, so the transform is applied on the main thread by
        // whichever applyProperty override handles that key.
        if (transform != LuaNil.nil && widgetView != null && widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(ATTR_WIDGET_TRANSFORM, transform);
        }
    }

    /** The widget's animation made by applyAnimationButDontStart (its caller starts it), until it ends; or null. */
    public app.animation.WidgetAnimator getAnimationObject() {
        return animationObject;
    }

    private transient app.animation.WidgetAnimator animationObject;
    private transient Object[] animationToApply;
    transient LuaTable runningAnimation;
    private transient Runnable animationEndAction;
    private transient long animationStartMs, animationTotalMs;

    /** How far the running animation has got (0 to 1); 0 when none runs. */
    float animationFraction() {
        // With no running animation the fraction is 0, even if an animation has just ended.
        if (runningAnimation == null) {
            return 0f;
        }
        // A zero-length animation counts as complete at once.
        if (animationTotalMs <= 0) {
            return 1f;
        }
        // The start time includes the delay, so the fraction stays at 0 during the delay. For
        // example, delay 200 ms and duration 1000 ms, read 700 ms after start: (700 - 200) / 1000
        // = 0.5.
        float fraction = (android.os.SystemClock.uptimeMillis() - animationStartMs) / (float) animationTotalMs;
        return Math.max(0f, Math.min(1f, fraction));
    }
    private transient LuaTable pendingAnimation;
    private transient AnimationCallback pendingAnimationListener;

    /** The property a plain data value (a segment row's string) sets. */
    public String getWidgetDefaultProperty() {
        // Segment data such as "Hello" for this widget is written to "text" unless a subclass
        // names another key.
        return ATTR_WIDGET_LABEL;
    }

    /** Whether the user types into this widget (text inputs override this). */
    public boolean isInputWidget() {
        return false;
    }

    /** The accessibility hint of an accessibilityConfig table, or null. */
    public String getAccessibilityHint(LuaTable config) {
        // Returns null when config has no a11yHint. config itself must not be null.
        Object hint = config.getTable("a11yHint");
        return hint != LuaNil.nil ? hint.toString() : null;
    }

    /** Sends a touch to the script's onTouchStart / onTouchMove / onTouchEnd with its x and y. */
    public void handleDragEvent(MotionEvent event) {
        String key;
        // Only down, move and up are forwarded. Multi-touch pointer events and cancel return
        // without calling the script.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: key = "onTouchStart"; break;
            case MotionEvent.ACTION_MOVE: key = "onTouchMove"; break;
            case MotionEvent.ACTION_UP: key = "onTouchEnd"; break;
            default: return;
        }
        // The coordinates are MotionEvent.getX/getY, which are in pixels relative to the view. A
        // missing callback makes callScript do nothing.
        callScript(super.getTable(key), (double) event.getX(), (double) event.getY());
    }

    /** Routes the view's touches to handleDragEvent. */
    public void setTouchListener() {
        if (widgetView != null) {
            // The listener is made once and reused, so calling this again only puts the same
            // listener back. A view keeps one OnTouchListener, so this replaces one set by
            // setWidgetEvents.
            if (touchListener == null) {
                touchListener = new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        handleDragEvent(event);
                        // Returning false leaves the touch unconsumed, so clicks and scrolling on
                        // the view still work.
                        return false;
                    }
                };
            }
            widgetView.setOnTouchListener(touchListener);
        }
    }

    /**
     * Applies containerHeight (see containerHeightReference) to the view. The base widget has no
     * such height; widgets that take one (the segment) override this.
     */
    protected void applyHeight() {
    }

    /** An animation of this widget (add/remove/replace in its container) has ended. */
    public void onWidgetAnimationEnd() {
        // Dropping the animator means getAnimationObject returns null after the end.
        animationIsDone = true;
        animationObject = null;
    }

    // Widget-level skin changes: the widget's skin with one value replaced, as the view's background.
    public void setBackgroundColor(Object color) {
        // Each skin setter builds a changed copy of the current skin and makes it widgetSkin. The
        // skin key in the table is not rewritten.
        applyBackground(getSkin(color));
    }

    public void setGradientBackground(Object colorTable, int gradientStops, Object gradientLocations) {
        applyBackground(getSkin(toColors(colorTable), 0, null));
    }

    public void setGradientBorder(Object colorTable, int gradientStops, Object gradientLocations) {
        Skin skin = getSkin();
        // A skin without a border width uses 1. Only the first color becomes the border color (see
        // getGradientBorderSkin(int[], ...)).
        applyBackground(getGradientBorderSkin(toColors(colorTable), skin != null ? skin.getBorderWidth() : 1, null));
    }

    public void setBorderColor(Object color) {
        applyBackground(getGradientBorderSkin(color));
    }

    public void setBorderWidth(Object width) {
        applyBackground(getUpdatedSkinWithBorderWidth(width));
    }

    public void setCornerRadius(Object radius) {
        applyBackground(getUpdatedSkinWithCornerRadius(radius));
    }

    private void applyBackground(Skin skin) {
        // widgetSkin is stored even without a view, so getDefaultBackgroundColor and
        // getDefaultGradientBorderColor report the change before any view shows it.
        widgetSkin = skin;
        if (widgetView != null) {
            // Calls createBackground with false and sets the result as the view's background
            // drawable.
            widgetView.setBackground(skin.createBackground(false));
        }
    }

    private static int[] toColors(Object colorTable) {
        // Anything but a table gives an empty color array. Only the array part (list) is read, in
        // list order.
        if (!(colorTable instanceof LuaTable)) {
            return new int[0];
        }
        Vector list = ((LuaTable) colorTable).list;
        int[] colors = new int[list.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ThemeReference.resolveColor(list.get(i));
        }
        return colors;
    }

    /** Automation: runs the widget's event callback of that name (onClick, onSelection...). */
    public void performAction(String eventName) {
        // Runs only if the named key holds a function, called as callback(widget) with no other
        // values.
        callScript(super.getTable(eventName));
    }

    /** Automation: a property read as a boolean (a set callback or a true value counts as true). */
    public boolean getBoolPropertyVal(String key) {
        Object value = super.getTable(key);
        // A Boolean is returned as is. Any other non-nil, non-null value, such as a function or
        // the string "no", counts as true.
        return value instanceof Boolean ? (Boolean) value : value != LuaNil.nil && value != null;
    }

    /** Automation: the same id for the same widget path (a random one without a path). */
    public String getUUID(String widgetPath, boolean notAWidget) {
        if (widgetPath == null) {
            // Without a path every call gives a new random id, so such ids do not repeat between
            // runs.
            return java.util.UUID.randomUUID().toString();
        }
        // nameUUIDFromBytes gives a name-based (type 3) UUID, so the same path always maps to the
        // same id. The "item:" prefix keeps a non-widget item from sharing an id with a widget at
        // the same path.
        return java.util.UUID.nameUUIDFromBytes((notAWidget ? "item:" + widgetPath : widgetPath)
                .getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }

    /** The RTL options of a layout config: retainFlexPositionProperties, retainContentAlignment. */
    public void updateLayoutValuesForRTL(LuaTable config) {
        // Only Boolean values are taken. A missing or non-Boolean entry leaves the current flag
        // unchanged.
        Object retainPosition = config.getTable("retainFlexPositionProperties");
        if (retainPosition instanceof Boolean) {
            retainFlexPositionProperties = (Boolean) retainPosition;
        }
        Object retainAlignment = config.getTable("retainContentAlignment");
        if (retainAlignment instanceof Boolean) {
            retainContentAlignment = (Boolean) retainAlignment;
        }
    }

    /**
     * Shows or hides the widget; with a duration (seconds) the view fades in or out first, with an
     * animation (a table) the animation runs on the live view before it hides.
     */
    public void setVisibility(final boolean visible, Object duration) {
        // An animation table runs only on a live view. Otherwise a table falls through and, not
        // being a Number, counts as 0 ms, so the visibility changes at once.
        if (duration instanceof LuaTable && widgetView != null && widgetState == KONY_WIDGET_RESTORE) {
            new LuaWidgetPreDrawOwner(this, duration, visible).start();
            return;
        }
        // Seconds become milliseconds, with the fraction cut: 0.5 gives 500 and 0.0004 gives 0,
        // which means no fade.
        long ms = duration instanceof Number ? (long) (((Number) duration).doubleValue() * 1000) : 0;
        final View view = widgetView;
        // Without a view, or without a positive duration, the flag is stored and applied straight
        // away.
        if (ms <= 0 || view == null) {
            setVisibility(visible);
            return;
        }
        if (visible) {
            // Alpha is set to 0 before the widget is shown, so it never flashes at full opacity
            // before the fade-in starts.
            view.setAlpha(0f);
            setVisibility(true);
            view.animate().alpha(1f).setDuration(ms).start();
        } else {
            // The view is hidden only when the fade ends, and its alpha is then put back to 1 so a
            // later show is not invisible.
            view.animate().alpha(0f).setDuration(ms).withEndAction(new Runnable() {
                public void run() {
                    setVisibility(false);
                    view.setAlpha(1f);
                }
            }).start();
        }
    }

    /** widget.animate(definition, config {duration, delay}, callbacks {animationEnded...}). */
    public void setAnimation(Object animation, Object config, Object callbacks) {
        // On a live view the animation is handed over to WidgetAnimationStarter.
        if (widgetView != null && widgetState == KONY_WIDGET_RESTORE) {
            app.animation.WidgetAnimationStarter.start(this, animation, config, callbacks);
            return;
        }
        // Without a live view, duration, delay, callbacks and the definition go into one table in
        // the shape setAnimationNow reads.
        LuaTable run = new LuaTable();
        if (config instanceof LuaTable) {
            run.setTable(ATTR_WIDGET_ANIM_DURATION, ((LuaTable) config).getTable(ATTR_WIDGET_ANIM_DURATION));
            run.setTable(ATTR_WIDGET_ANIM_DELAY, ((LuaTable) config).getTable(ATTR_WIDGET_ANIM_DELAY));
        }
        if (callbacks instanceof LuaTable) {
            run.setTable(ATTR_WIDGET_ANIM_CALLBACKS, callbacks);
        }
        if (animation instanceof LuaTable) {
            run.setTable(ATTR_WIDGET_ANIMATION, animation);
        }
        // With no view, setAnimationNow stores the table as the pending animation. A view in
        // backup state still has a view, so the animation runs on it now.
        setAnimationNow(run, null);
    }

    /** With start false the animation is only kept: applyAnimationButDontStart makes it, unstarted. */
    public void setAnimation(Object animation, Object config, Object callbacks, boolean start) {
        if (start) {
            setAnimation(animation, config, callbacks);
        } else {
            // Only the last call is kept: a second call overwrites the arguments of the first.
            animationToApply = new Object[]{animation, config, callbacks};
        }
    }

    /** Makes the kept animation's animator (getAnimationObject) without starting it; none without a definition or a view. */
    public void applyAnimationButDontStart() {
        Object[] kept = animationToApply;
        // The kept arguments are used once. They are cleared even when no animator can be built,
        // for example without a view.
        animationToApply = null;
        animationObject = kept != null && kept[0] instanceof LuaTable && widgetView != null
                ? app.animation.WidgetAnimationStarter.prepare(this, kept[0], kept[1], kept[2]) : null;
    }

    /** Takes this widget out of its form or container; returns it. */
    public LuaWidget removeFromParent() {
        // Only a form or a ContainerWidget parent is asked to remove the widget. Any other parent,
        // or none, leaves everything as it was, and the widget is still returned.
        if (parentWidget instanceof LuaForm) {
            ((LuaForm) parentWidget).remove(this, null);
        } else if (parentWidget instanceof ContainerWidget) {
            ((ContainerWidget) parentWidget).removeWidget(this, null);
        }
        return this;
    }

    /** A point {x, y} (dp) in this widget converted to the other widget's coordinates. */
    public LuaTable convertPointToWidget(Object toWidget, Object point) {
        // A non-widget target counts as null, which convertPoint treats as a view at screen (0,
        // 0).
        return convertPoint(this, toWidget instanceof LuaWidget ? (LuaWidget) toWidget : null, point);
    }

    /** A point {x, y} (dp) in the other widget converted to this widget's coordinates. */
    public LuaTable convertPointFromWidget(Object fromWidget, Object point) {
        return convertPoint(fromWidget instanceof LuaWidget ? (LuaWidget) fromWidget : null, this, point);
    }

    private static LuaTable convertPoint(LuaWidget from, LuaWidget to, Object point) {
        LuaTable result = new LuaTable();
        if (!(point instanceof LuaTable)) {
            return result;
        }
        // Screen pixels are turned into dp by dividing by the display density. For example,
        // density 2, source view at (100, 200), target at (40, 50), point (10, 10) gives x = 10 +
        // 60/2 = 40 and y = 10 + 150/2 = 85.
        float density = Resources.getSystem().getDisplayMetrics().density;
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        // A missing widget or view keeps its location at (0, 0), so the point is converted against
        // the screen's corner.
        if (from != null && from.widgetView != null) {
            from.widgetView.getLocationOnScreen(fromLocation);
        }
        if (to != null && to.widgetView != null) {
            to.widgetView.getLocationOnScreen(toLocation);
        }
        Object x = ((LuaTable) point).getTable("x");
        Object y = ((LuaTable) point).getTable("y");
        double px = x instanceof Number ? ((Number) x).doubleValue() : 0;
        double py = y instanceof Number ? ((Number) y).doubleValue() : 0;
        // A non-numeric x or y counts as 0. The result holds both keys even then. A point that is
        // not a table gives an empty result.
        result.setTable("x", px + (fromLocation[0] - toLocation[0]) / density);
        result.setTable("y", py + (fromLocation[1] - toLocation[1]) / density);
        return result;
    }

    /** Whether the script handles touches of this widget (onTouchStart, onTouchMove or onTouchEnd). */
    public boolean hasDragEvents() {
        // Only function values count. A key holding any other value, such as a string, is treated
        // as absent.
        return super.getTable("onTouchStart") instanceof Function || super.getTable("onTouchMove") instanceof Function
                || super.getTable("onTouchEnd") instanceof Function;
    }

    /** A touch that input blocking swallowed still counts as user activity (idle timeout). */
    public void sendEvent() {
        // Only reports the touch to KonyMain. No widget callback runs.
        KonyMain.onUserTouch();
    }

    /** Tells a widget's onScrollWidgetPosition where it is on screen now (in dp). */
    public void raiseWidgetScrollLocationOnScreen(LuaWidget widget) {
        // The callback is looked up on the given widget, not on this one, and is called with that
        // widget as first argument.
        Object callback = widget.getTable("onScrollWidgetPosition");
        if (callback instanceof Function && widget.widgetView != null) {
            int[] location = new int[2];
            widget.widgetView.getLocationOnScreen(location);
            float density = Resources.getSystem().getDisplayMetrics().density;
            // Screen pixels are divided by density. For example, (300, 600) at density 3 gives
            // (100.0, 200.0) dp.
            widget.callScript(callback, (double) (location[0] / density), (double) (location[1] / density));
        }
    }

    /** A copy of this widget whose id (and so its place in the parent's table) gets the prefix. */
    public LuaWidget clone(String prefix) {
        // This base createClone returns null, so clone gives null unless a subclass builds the
        // copy.
        LuaWidget copy = createClone();
        if (copy != null && prefix != null) {
            // The new id goes through the copy's own setTable. For example, prefix "row1_" and id
            // "lblOne" give "row1_lblOne".
            copy.setTable(ATTR_WIDGET_ID, prefix + getID());
        }
        return copy;
    }

    public void setAsImageViewOverlayWidget(boolean overlay) {
        isImageViewOverlayWidget = overlay;
    }

    /** A readable summary of the widget (type, id and its properties), e.g. for alert(widget). */
    public String getPropertiesInfo() {
        // The output reads like "Label lblOne { text=Hi; isVisible=true; }". Entries appear in the
        // table's hash order, not in the order they were set.
        StringBuilder info = new StringBuilder(getType()).append(' ').append(getID()).append(" {");
        for (Enumeration keys = map.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            Object value = map.get(key);
            // Child widgets registered by attachParent and callback functions are left out, so the
            // summary does not descend into the child tree.
            if (!(value instanceof LuaWidget) && !(value instanceof Function)) {
                info.append(' ').append(key).append('=').append(value).append(';');
            }
        }
        return info.append(" }").toString();
    }

    /** Events every widget can have (the automation recorder lists them). */
    public String[] getWidgetDefaultEvents() {
        // Returns a new array on every call, so a caller may change it freely.
        return new String[]{"onTouchStart", "onTouchEnd"};
    }

    /** A widget of a segment row template: its skin is applied by the row, not by itself. */
    public boolean isTemplateWidget() {
        return templateWidget;
    }

    public void setIsFromAppLevelWidget(boolean fromAppLevelWidget) {
        isFromAppLevelWidget = fromAppLevelWidget;
    }

    /** Haptic feedback on click, when the value is true. */
    public void setEnableHapticFeedback(Object value) {
        // Only Boolean.TRUE turns haptic feedback on. The raw value is still stored, so the table
        // shows exactly what the script passed.
        enableHapticFeedback = Boolean.TRUE.equals(value);
        super.setTable("enableHapticFeedback", value);
        if (widgetView != null) {
            widgetView.setHapticFeedbackEnabled(enableHapticFeedback);
        }
    }

    /** Records a user interaction (eventType "Touch", "Gesture"...; detail) when event tracking is on. */
    public void reportUIEvent(String eventType, String detail) {
        // With tracking off nothing is built or logged. When on, one level-1 line joins the event
        // type, detail, widget type and id with spaces.
        if (KonyMain.eventTrackingEnabled) {
            com.solvavo.android.KonyApplication.getKonyLoggerInstance().log(1, "UIEvent",
                    eventType + " " + detail + " " + getType() + " " + getID());
        }
    }

    /**
     * Margins are {left, top, right, bottom}: a percentage of the screen width, or pixels (dp
     * scaled) when marginInPixel is true.
     */
    public int[] convertMarginsToPixels(Object margins, Object parent) {
        // For example, on a 1080 px wide screen a margin of 5 becomes 1080 × 5 / 100 = 54 px. With
        // marginInPixel true it becomes Skin.dpToPx(5).
        return convertToScreenPixels(margins, parent, isTrue(super.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)));
    }

    public int[] convertPaddingToPixels(Object padding, Object parent) {
        return convertToScreenPixels(padding, parent, isTrue(super.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)));
    }

    public int[] convertToScreenPixels(Object values, Object parent, boolean inPixel) {
        // Entries that are missing or not numbers stay 0, and a non-table gives {0, 0, 0, 0}.
        int[] result = new int[4];
        if (!(values instanceof LuaTable)) {
            return result;
        }
        Vector list = ((LuaTable) values).list;
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // At most four entries are read. Extra entries are ignored and a shorter list leaves the
        // rest at 0.
        for (int i = 0; i < 4 && i < list.size(); i++) {
            Object v = list.get(i);
            if (v instanceof Number) {
                double d = ((Number) v).doubleValue();
                // Percent values use the screen width even for top and bottom. The pixel path
                // passes the integer part of the number to Skin.dpToPx.
                result[i] = inPixel ? Skin.dpToPx((int) d) : (int) (width * d / 100);
            }
        }
        return result;
    }

    private static boolean isTrue(Object value) {
        return value instanceof Boolean && (Boolean) value;
    }

    public boolean isMirroringFlexPropertiesRequiredForRTL() {
        // Depends only on the default locale's layout direction. For example, an Arabic or Hebrew
        // locale gives RTL, whatever the view's own direction is.
        return TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** Padding {left, top, right, bottom} with left and right exchanged. */
    public Object swapRTLPaddingValues(Object padding) {
        // A non-table, or a table with fewer than four list entries, is returned unchanged.
        if (!(padding instanceof LuaTable) || ((LuaTable) padding).list.size() < 4) {
            return padding;
        }
        Vector list = ((LuaTable) padding).list;
        LuaTable swapped = new LuaTable(4, 0);
        // A new table is built, so the given padding table is not changed. For example, {1, 2, 3,
        // 4} becomes {3, 2, 1, 4}.
        swapped.list.add(list.get(2));
        swapped.list.add(list.get(1));
        swapped.list.add(list.get(0));
        swapped.list.add(list.get(3));
        return swapped;
    }

    public void swapLeftAndRightProperties() {
        // Written through LuaTable's setTable, so no view update happens here. The new values take
        // effect at the next setFlexLayoutParams.
        Object left = super.getTable(ATTR_WIDGET_LEFT);
        super.setTable(ATTR_WIDGET_LEFT, super.getTable(ATTR_WIDGET_RIGHT));
        super.setTable(ATTR_WIDGET_RIGHT, left);
        // The flag stays true even after a second call has swapped the values back.
        isLayoutSwaped = true;
    }

    /** Content alignment 1..9 is a 3x3 grid; under RTL the left and right columns swap. */
    public int swapContentAlignmentForRTL(int alignment) {
        // Values outside 1..9, a retained alignment, or a left-to-right locale pass through
        // unchanged.
        if (retainContentAlignment || !isMirroringFlexPropertiesRequiredForRTL() || alignment < 1 || alignment > 9) {
            return alignment;
        }
        // Each row keeps its place and the outer columns swap: 4 (column 0) becomes 4 - 0 + 2 = 6,
        // 9 (column 2) becomes 7, and 5 in the middle stays 5.
        int column = (alignment - 1) % 3;
        return alignment - column + (2 - column);
    }

    /** The view's visibility for a visible flag: hidden means GONE. */
    public int toVisibility(boolean visible) {
        // GONE takes the view out of layout as well as drawing, so hidden widgets leave no gap in
        // their container.
        return visible ? View.VISIBLE : View.GONE;
    }

    public String getAccessibilityText(LuaTable config, String fallback) {
        Object label = config.getTable("a11yLabel");
        Object hint = config.getTable("a11yHint");
        StringBuilder text = new StringBuilder();
        // The label wins over the fallback. With neither, the text starts empty.
        text.append(label != LuaNil.nil ? label.toString() : (fallback != null ? fallback : ""));
        if (hint != LuaNil.nil) {
            text.append(' ').append(hint.toString());
        }
        // For example, label "Pay" with hint "Opens form" gives "Pay Opens form". No label, a null
        // fallback and no hint give "". trim removes the leading space when only a hint is
        // present.
        return text.toString().trim();
    }

    public Skin getSkin() {
        // The stored skin key is resolved through ThemeManager on each call, so a theme change is
        // seen the next time it is read.
        return ThemeManager.resolveThemeProperties(super.getTable(ATTR_WIDGET_SKIN));
    }

    /** A copy of the current skin with the background color replaced. */
    public Skin getSkin(Object backgroundColor) {
        // Works on a new Skin built from the current one, or an empty Skin when the widget has
        // none.
        Skin skin = getClonedSkin(getSkin());
        skin.setBackgroundColor(ThemeReference.resolveColor(backgroundColor));
        return skin;
    }

    public Skin getSkin(int[] colors, int orientation, float[] positions) {
        Skin skin = getClonedSkin(getSkin());
        skin.setGradient(colors, orientation);
        return skin;
    }

    public Skin getClonedSkin(Skin skin) {
        // A null skin gives a new empty Skin, so every caller always receives an object it can
        // change.
        return skin != null ? new Skin(skin) : new Skin();
    }

    public Skin getGradientBorderSkin(Object borderColor) {
        Skin skin = getClonedSkin(getSkin());
        skin.setBorderColor(ThemeReference.resolveColor(borderColor));
        return skin;
    }

    public Skin getGradientBorderSkin(int[] colors, int thickness, float[] positions) {
        Skin skin = getClonedSkin(getSkin());
        if (colors != null && colors.length > 0) {
            // Only the first color is used as the border color. An empty or null array leaves the
            // copied border color and sets only the width.
            skin.setBorderColor(colors[0]);
        }
        skin.setBorderWidth(thickness);
        return skin;
    }

    public Skin getUpdatedSkinWithBorderWidth(Object width) {
        Skin skin = getClonedSkin(getSkin());
        // A non-number width sets 0.
        skin.setBorderWidth(width instanceof Number ? ((Number) width).intValue() : 0);
        return skin;
    }

    public Skin getUpdatedSkinWithCornerRadius(Object radius) {
        Skin skin = getClonedSkin(getSkin());
        // A non-number radius sets 0. Fractions are cut by intValue, so 4.9 becomes 4.
        skin.setCornerRadius(radius instanceof Number ? ((Number) radius).intValue() : 0);
        return skin;
    }

    /** Clones are rebuilt by the subclass; this copies the table of the original into the clone. */
    public void copyProperties(LuaWidget source) {
        // Copies every hash entry through LuaTable's setTable, so nothing is pushed to a view. The
        // entries include child widgets registered by attachParent, so the copy refers to those
        // same child objects.
        for (Enumeration keys = source.map.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            super.setTable(key, source.map.get(key));
        }
        // Of the instance fields, only these two are carried over. Views, listeners, flexParams
        // and flags such as enabledState start fresh on the copy.
        visibilityMode = source.visibilityMode;
        retainContentAlignment = source.retainContentAlignment;
    }

    public LuaWidget createExtendedWidgetClone(LuaWidget source) {
        // Asks the source to copy itself, so the result is whatever that widget's createClone
        // builds, which is null for this base.
        return source.createClone();
    }

    public void copyReferanceWidgetProperties(LuaWidget source) {
        copyProperties(source);
    }

    public LuaWidget createClone() {
        return null;
    }

    public void setSegUIWidgetType() {
        // Template widgets get visibilityMode 0, and isTemplateWidget reports true from now on.
        visibilityMode = 0;
        templateWidget = true;
    }

    public void setChildOfModelContainer(boolean childOfModelContainer) {
    }

    /** The segment row this widget belongs to: its data changes are reported to listener with holder. */
    public void setWidgetInSegUIDataChageListener(app.segment.WidgetEventListener listener, app.segment.WidgetEvent holder) {
        // Replaces any earlier row binding. Passing nulls clears both.
        segUIWidgetDataChangeListener = listener;
        mSegUIWidgetDataChangeHolder = holder;
    }

    /**
     * Kinds of segment template widgets: the layout containers (BOX, FLEX, LINE) carry no default
     * data property; WIDGET is every other widget.
     */
    public enum WidgetKey { BOX, FLEX, LINE, WIDGET }

    /** The kind under which a segment records the properties its row data set on this widget. */
    public WidgetKey getSegUIWidgetType() {
        String type = getType();
        // This base tells only flex containers from all other widgets. BOX and LINE are never
        // returned here.
        return "FlexContainer".equals(type) || "FlexScrollContainer".equals(type) ? WidgetKey.FLEX : WidgetKey.WIDGET;
    }

    /**
     * Before a reused segment row takes new data: puts back the template's value of each key that
     * row data changed (a key the template does not have is left as it is).
     */
    public void resetWidget(LuaWidget template, java.util.HashSet<String> keys) {
        // A null key set resets nothing.
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            Object value = template.getTable(key);
            // Keys the template does not hold keep the row's value, as stated above. null is
            // skipped as well as nil.
            if (value != LuaNil.nil && value != null) {
                // Uses this widget's own setTable, so a reused row whose view is live sees the
                // template value on screen too.
                setTable(key, value);
            }
        }
    }

    /** The current value of the default data property (what the user typed into an input widget). */
    public Object getWidgetDefaultPropertyValue(String key) {
        return getTable(key);
    }

    /** The view this widget bound its onClick to. */
    private transient View clickTarget;

    /** Binds the script's onClick / onTouchStart / onTouchEnd functions to the view. */
    public void setWidgetEvents() {
        // Returns at once without a view. In RESTORE state a retry is posted, which helps only
        // when the view has been set by the time the post runs.
        if (widgetView == null) {
            // Called while getWidget is still building the view: bind once it has returned.
            if (widgetState == KONY_WIDGET_RESTORE) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // The retry runs once. If the view is still missing, it does not post
                        // again.
                        if (widgetView != null) {
                            setWidgetEvents();
                        }
                    }
                });
            }
            return;
        }
        final View target = widgetView;
        // All three values are read once here to decide what to bind. The listeners below read the
        // table again at event time, so replacing one function with another takes effect without a
        // rebind.
        final Object onClick = super.getTable("onClick");
        final Object onTouchStart = super.getTable("onTouchStart");
        final Object onTouchEnd = super.getTable("onTouchEnd");
        // Non-function values are stored as null, so other code can test these fields for a bound
        // callback.
        onTouchStartCallback = onTouchStart instanceof Function ? onTouchStart : null;
        onTouchEndCallback = onTouchEnd instanceof Function ? onTouchEnd : null;
        if (onClick instanceof Function) {
            target.setClickable(true);
            // setOnClickListener also makes the view clickable. Calling setClickable first keeps
            // this explicit for views that default to not clickable.
            target.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    callScript(getTable("onClick"));
                }
            });
            // Remembering the target lets a later call remove only the click listener this widget
            // installed.
            clickTarget = target;
        } else if (clickTarget == target) {
            // only the listener this widget bound is taken back: a segment's row listener on a template clone stays
            target.setOnClickListener(null);
            clickTarget = null;
        }
        if (onTouchStart instanceof Function || onTouchEnd instanceof Function) {
            // A view holds one OnTouchListener, so this replaces any listener set by
            // setTouchListener or dragTouchListener, and the reverse is also true.
            target.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        callScript(getTable("onTouchStart"), (double) event.getX(), (double) event.getY());
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        callScript(getTable("onTouchEnd"), (double) event.getX(), (double) event.getY());
                    }
                    // Returning false leaves the touch unconsumed, so the click listener above
                    // still fires on the same tap.
                    return false;
                }
            });
        } else {
            // Without start or end callbacks the touch listener is cleared, which also removes a
            // drag or setTouchListener listener set on this view.
            target.setOnTouchListener(null);
        }
    }

    /** Sends an event to the script thread: the widget first, then the event's values. */
    protected void callScript(Object callback, Object... values) {
        // Non-function values, nil included, are ignored without error.
        if (!(callback instanceof Function)) {
            return;
        }
        // The widget always goes first. For example, callScript(f, 12.0, 30.0) calls f(widget,
        // 12.0, 30.0).
        Object[] args = new Object[values.length + 1];
        args[0] = this;
        System.arraycopy(values, 0, args, 1, values.length);
        ((Function) callback).executeAsync(args);
    }

    /** Makes the accessibility service speak a text (e.g. a form's title when it is shown). */
    public static void announceAccessibilityHint(String text, View source) {
        // Without a source view the application context from KonyMain is used. A null text returns
        // before any system service is asked for.
        Context context = source != null ? source.getContext() : KonyMain.getAppContext();
        if (text == null || context == null) {
            return;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Nothing is sent when no accessibility service is running, so a screen without TalkBack
        // costs only this check.
        if (manager == null || !manager.isEnabled()) {
            return;
        }
        // A TYPE_ANNOUNCEMENT event is one the accessibility service speaks directly; its text
        // list holds the string.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        manager.sendAccessibilityEvent(event);
    }

    /** Gives the view the widget id as its automation tag. */
    public void setWidgetID(View view) {
        if (view != null) {
            // The tag is the widget id at this moment. A later id change does not update it.
            view.setTag(getID());
            // An existing content description is kept, so an accessibility label set earlier is
            // not replaced by the id.
            view.setContentDescription(view.getContentDescription() != null ? view.getContentDescription() : getID());
        }
    }

    public void applyBlurOnView(Object blur) {
        if (blur instanceof LuaTable) {
            Object enabled = ((LuaTable) blur).getTable("enabled");
            Object value = ((LuaTable) blur).getTable("value");
            // Only stored here. applyFlexTransform turns these values into the view's alpha.
            mBlurEnabled = enabled instanceof Boolean && (Boolean) enabled;
            mBlurValue = value instanceof Number ? ((Number) value).floatValue() : 0f;
        } else {
            mBlurEnabled = false;
            mBlurValue = 0f;
        }
    }

    public float getZIndex() {
        Object z = super.getTable(ATTR_WIDGET_ZINDEX);
        // A widget with no numeric zIndex gets 1.
        return z instanceof Number ? ((Number) z).floatValue() : 1f;
    }

    /**
     * Runs an animation definition on the live view: it waits "delay" seconds, runs "duration"
     * seconds, then calls the listener and the script's animationEnded callback.
     */
    public void setAnimationNow(LuaTable animation, AnimationCallback listener) {
        setAnimationNow(animation, listener, false);
    }

    public void setAnimationNow(final LuaTable animation, final AnimationCallback listener, boolean replay) {
        // Both keys are read as seconds from the definition table. A missing or non-number value
        // means 0.
        Object duration = animation.getTable(ATTR_WIDGET_ANIM_DURATION);
        Object delay = animation.getTable(ATTR_WIDGET_ANIM_DELAY);
        // For example, 0.25 s gives 250 ms. The fraction is cut, so 0.0009 gives 0.
        long durationMs = duration instanceof Number ? (long) (((Number) duration).doubleValue() * 1000) : 0;
        long delayMs = delay instanceof Number ? (long) (((Number) delay).doubleValue() * 1000) : 0;
        // The same runnable serves the normal end and cleanAnimations, so the listener and
        // animationEnded run in both cases.
        Runnable end = new Runnable() {
            public void run() {
                animationIsDone = true;
                runningAnimation = null;
                if (listener != null) {
                    listener.onAnimationEnd();
                }
                Object callbacks = animation.getTable(ATTR_WIDGET_ANIM_CALLBACKS);
                if (callbacks instanceof LuaTable) {
                    // The script callback gets the widget and the definition table:
                    // animationEnded(widget, animation).
                    callScript(((LuaTable) callbacks).getTable(ATTR_WIDGET_ANIM_ENDED), animation);
                }
            }
        };
        // Without a view the definition is kept for applyPendingAnimations. A second call before
        // the view exists replaces the first.
        if (widgetView == null) {
            pendingAnimation = animation;
            pendingAnimationListener = listener;
            return;
        }
        animationIsDone = false;
        runningAnimation = animation;
        // The start time is pushed forward by the delay, so animationFraction counts from when the
        // run begins, not from this call.
        animationStartMs = android.os.SystemClock.uptimeMillis() + delayMs;
        animationTotalMs = durationMs;
        animationEndAction = end;
        // This method animates no view property itself: it waits for the delay and the duration,
        // then runs the end action.
        widgetView.animate().setStartDelay(delayMs).setDuration(durationMs).withEndAction(end).start();
    }

    // Animation keys (widget.animate config and callbacks) and the widget-level values WidgetAnimator reads and writes.
    public static final String ATTR_WIDGET_ANIMATION_FILL_MODE = "fillMode";
    public static final String ATTR_WIDGET_ANIMATION_DIRECTION = "direction";
    public static final String ATTR_WIDGET_ANIMATION_ITERATION_COUNT = "iterationCount";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_START = "animationStart";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END = "animationIterationEnd";
    public static final String ATTR_WIDGET_GRADIENT_BORDER = "borderColorGradient";

    public float getOpacity() {
        Object opacity = super.getTable(ATTR_WIDGET_OPACITY);
        // Missing or non-number opacity counts as fully opaque (1).
        return opacity instanceof Number ? ((Number) opacity).floatValue() : 1f;
    }

    public void setOpacity(float opacity) {
        super.setTable(ATTR_WIDGET_OPACITY, (double) opacity);
        if (widgetView != null) {
            // Stored even without a view. This path does not re-apply the value to a view built
            // later.
            widgetView.setAlpha(opacity);
        }
    }

    /** The widget's transform (a voltmx.ui.AnimationTransform), or nil. */
    public Object getTransform() {
        return super.getTable(ATTR_WIDGET_TRANSFORM);
    }

    public void setTransform(Object transform) {
        super.setTable(ATTR_WIDGET_TRANSFORM, transform);
        // The transform is stored first, so TransformUtil and any later reader see the new value
        // in the table.
        app.animation.TransformUtil.applyTransform(this, transform);
    }

    /** anchorPoint {x, y}: the transform's pivot as fractions of the widget's size (0.5 = centre). */
    public Object getAnchorPointValues() {
        return super.getTable(ATTR_WIDGET_ANCHOR_POINT);
    }

    public void setAnchorPointValues(Object anchorPoint) {
        super.setTable(ATTR_WIDGET_ANCHOR_POINT, anchorPoint);
        if (widgetView != null && anchorPoint instanceof LuaTable) {
            Object x = ((LuaTable) anchorPoint).getTable("x");
            Object y = ((LuaTable) anchorPoint).getTable("y");
            // The pivot uses the view's current size in pixels, so an anchor of 0.5 on a 200 px
            // wide view gives pivot x 100. A view not yet laid out has size 0, which puts the
            // pivot at 0.
            widgetView.setPivotX(toFraction(x) * widgetView.getWidth());
            widgetView.setPivotY(toFraction(y) * widgetView.getHeight());
        }
    }

    private static float toFraction(Object value) {
        try {
            // Numbers are used as they are, and strings such as "0.25" are parsed. Anything that
            // does not parse gives 0.5, the centre.
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0.5f;
        }
    }

    public Object getBackgroundColor() {
        return super.getTable(ATTR_WIDGET_BACKGROUND_COLOR);
    }

    public Object getBorderColor() {
        return super.getTable(ATTR_WIDGET_BORDER_COLOR);
    }

    public Object getBorderWidth() {
        return super.getTable(ATTR_WIDGET_BORDER_WIDTH);
    }

    public Object getCornerRadius() {
        return super.getTable(ATTR_WIDGET_CORNER_RADIUS);
    }

    public Object getGradientBorder() {
        return super.getTable(ATTR_WIDGET_GRADIENT_BORDER);
    }

    /** The background shown now as a color string "RRGGBBTT" (TT: transparency in percent, hex). */
    public Object getDefaultBackgroundColor() {
        // Prefers the skin set by the widget-level setters and falls back to the skin key. With
        // neither, the color is 0.
        Skin skin = widgetSkin != null ? widgetSkin : getSkin();
        return toColorString(skin != null ? skin.getBackgroundColor() : 0);
    }

    /** The border shown now as a gradient table {colors: [c, c], angle: 0, colorStops: [0, 100]}. */
    public Object getDefaultGradientBorderColor() {
        Skin skin = widgetSkin != null ? widgetSkin : getSkin();
        String color = toColorString(skin != null ? skin.getBorderColor() : 0);
        LuaTable colors = new LuaTable();
        // The same color twice gives a gradient that does not change along its length.
        colors.add(color);
        colors.add(color);
        LuaTable stops = new LuaTable();
        stops.add(0.0);
        stops.add(100.0);
        LuaTable gradient = new LuaTable();
        gradient.setTable("colors", colors);
        gradient.setTable("angle", 0.0);
        gradient.setTable("colorStops", stops);
        return gradient;
    }

    private static String toColorString(int argb) {
        // Transparency is the inverse of alpha as a percent, written in hex. For example,
        // 0x80FF0000 has alpha 128, so round(127 × 100 / 255) = 50 and the string is "ff000032".
        // Fully opaque ends in "00" and fully transparent in "64".
        int transparency = Math.round((255 - (argb >>> 24)) * 100 / 255f);
        return String.format("%06x%02x", argb & 0xFFFFFF, transparency);
    }

    /** A gradient table's "colors" as ARGB ints, or null when it has none. */
    public int[] getGradientBackgroundColors(Object gradient) {
        Object colors = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("colors") : LuaNil.nil;
        // Returns null when gradient is not a table or has no "colors" table. An empty colors
        // table gives an empty array.
        return colors instanceof LuaTable ? toColors(colors) : null;
    }

    /** A gradient table's "angle" in degrees, -1 when it has none. */
    public int getGradientBackgroundAngle(Object gradient) {
        Object angle = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("angle") : LuaNil.nil;
        return angle instanceof Number ? ((Number) angle).intValue() : -1;
    }

    /** A gradient table's "colorStops" (percent), or null when it has none. */
    public float[] getGradientBackgroundColorStops(Object gradient) {
        Object stops = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("colorStops") : LuaNil.nil;
        if (!(stops instanceof LuaTable)) {
            return null;
        }
        Vector list = ((LuaTable) stops).list;
        float[] result = new float[list.size()];
        for (int i = 0; i < result.length; i++) {
            // Non-numeric stops become 0. The list is taken as it is, without sorting or range
            // checks.
            result[i] = list.get(i) instanceof Number ? ((Number) list.get(i)).floatValue() : 0f;
        }
        return result;
    }

    /** containerWeight, the widget's share of its box container (0 when unset). */
    public float getWeight() {
        Object weight = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
        // The value is stored as a Double by setWeight(float), and a non-number counts as 0.
        return weight instanceof Number ? ((Number) weight).floatValue() : 0f;
    }

    public void setWeight(float weight) {
        super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, (double) weight);
        // Also sets weightEnabled through setWeight().
        setWeight();
    }

    /** Gives the view the flex params as they are now (an animation changes them in place) and lays it out again. */
    public void setWidgetParams() {
        if (widgetView != null && flexParams != null) {
            // Re-attaching the same params object makes Android request a new layout, which picks
            // up fields an animation has changed.
            widgetView.setLayoutParams(flexParams);
        }
    }
}
