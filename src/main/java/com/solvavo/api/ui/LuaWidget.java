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
import com.solvavo.api.util.CommonUtil;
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

import support.AnimationCallback;

/**
 * Base of every widget model. The widget is its own property table: a widget's setTable stores a
 * value and, while the native view is live (KONY_WIDGET_RESTORE), hands it to onPropertyChanged,
 * which applies it to the view on the UI thread. getWidget builds the view on first use from the
 * stored values; cleanup drops the view (KONY_WIDGET_BACKUP) and keeps the table, so the view can
 * be rebuilt.
 */
public abstract class LuaWidget extends LuaTable implements Serializable, WidgetState {

    public static final int KONY_WIDGET_BACKUP = 0;
    public static final int KONY_WIDGET_RESTORE = 1;

    // Property keys: each is the script's property name.
    public static final String ATTR_WIDGET_ID = "id";
    public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";
    public static final String ATTR_WIDGET_SKIN = "skin";
    public static final String ATTR_WIDGET_FOCUS_SKIN = "focusSkin";
    public static final String ATTR_WIDGET_LABEL = "text";
    public static final String ATTR_WIDGET_ENABLE = "enable";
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
    public static final String ATTR_APP_NAME = "appName";

    public int widgetState = KONY_WIDGET_BACKUP;
    public LuaWidget parentWidget;
    public View widgetView;
    public int visibilityMode = -1;
    public boolean weightEnabled;
    public boolean isLayoutSwaped;
    public boolean retainContentAlignment;
    public LuaTable mBasicConfig, mLayoutConfig, mPspConfig;
    public float mBlurValue;
    public boolean mBlurEnabled;
    public MeasureListener measureListener;
    private int referenceCount;

    public LuaWidget() {
        super();
    }

    /** The defaults come first; the script's values replace them. */
    public LuaWidget(LuaTable widgetTable, Hashtable defaults) {
        super();
        if (defaults != null) {
            for (Object e : defaults.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                super.setTable(entry.getKey(), entry.getValue());
            }
        }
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
    public abstract LuaWidget getParent();
    public abstract LuaWidget getChildWidget(String id);
    public abstract ArrayList<LuaWidget> getChildWidgets();
    public abstract String getType();
    public abstract String getID();
    public abstract Hashtable getProperties();
    public abstract Object getProperty(String key);
    public abstract void setVisibility(boolean visible);
    public abstract void setEnabled(boolean enabled);
    public abstract void setFocus();
    public abstract void setWeight();
    public abstract void setFontColor(Object[] args);
    public abstract int getWidth();
    public abstract void setWidth(int width);
    public abstract void setHeight(int height);
    public abstract void handleOrientationChange(int orientation);

    /**
     * The property-change hook: a widget's setTable stores the value and, while the view is live
     * (KONY_WIDGET_RESTORE), calls this, which applies it to the view on the UI thread.
     */
    public void onPropertyChanged(final Object key, final Object value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyProperty(key, value);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    applyProperty(key, value);
                }
            });
        }
    }

    /** The properties every widget understands; subclasses handle their own first. */
    protected void applyProperty(Object key, Object value) {
        if (widgetState != KONY_WIDGET_RESTORE || widgetView == null || !(key instanceof String)) {
            return;
        }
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

    /** Copies the keys every widget shares from the three construction tables. */
    public void init(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        String[] common = {"onClick", "onTouchStart", "onTouchEnd", ATTR_WIDGET_LEFT, ATTR_WIDGET_RIGHT,
                ATTR_WIDGET_TOP, ATTR_WIDGET_WIDTH, ATTR_WIDGET_HEIGHT, ATTR_WIDGET_IS_EXTENDED_WIDGET};
        LuaTable[] tables = {basicConfig, layoutConfig, pspConfig};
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
        super.setTable(stateProperty, state);
    }

    public Object getState(String stateProperty) {
        return super.getTable(stateProperty);
    }

    /** Drops the native view; the properties stay, so getWidget can build it again. */
    public void cleanup() {
        widgetView = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

    /**
     * Registers a descendant under its id in this widget's table, so the script reaches it as
     * form.lblOne; a null widget removes the entry.
     */
    public void attachParent(Object id, LuaWidget widget) {
        if (id != null) {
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
        if (referenceCount > 0) {
            referenceCount--;
        }
    }

    /** Stops a running animation of the view; forceFinish also drops a pending view animation. */
    public void cleanAnimations(boolean forceFinish) {
        if (widgetView != null) {
            widgetView.animate().cancel();
            if (forceFinish) {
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

    public int getWidgetState() {
        return widgetState;
    }

    /** Children of a FlexContainer or a form are placed by the flex layout, not in a box wrapper. */
    public boolean isParentTypeFlex() {
        if (parentWidget == null) {
            return false;
        }
        if (parentWidget instanceof LuaForm) {
            return true;
        }
        String type = parentWidget.getType();
        return "FlexContainer".equals(type) || "FlexScrollContainer".equals(type);
    }

    /** Lays the view out from its left/top/width/height properties (dp, or "NN%" of the screen). */
    public void setFlexLayoutParams() {
        if (widgetView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                toLayoutSize(super.getTable(ATTR_WIDGET_WIDTH), true),
                toLayoutSize(super.getTable(ATTR_WIDGET_HEIGHT), false));
        params.leftMargin = toPixels(super.getTable(ATTR_WIDGET_LEFT), true);
        params.topMargin = toPixels(super.getTable(ATTR_WIDGET_TOP), false);
        widgetView.setLayoutParams(params);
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
            widgetView.setAlpha(mBlurEnabled ? 1f - Math.min(mBlurValue, 100f) / 200f : widgetView.getAlpha());
        }
    }

    private int toLayoutSize(Object value, boolean horizontal) {
        if (value == LuaNil.nil || value == null || "preferred".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if ("100%".equals(value) && parentWidget instanceof LuaForm) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return toPixels(value, horizontal);
    }

    /** A number is dp; a string is "NNdp", "NNpx" or "NN%" of the screen's width or height. */
    private static int toPixels(Object value, boolean horizontal) {
        if (value instanceof Number) {
            return Skin.dpToPx(((Number) value).intValue());
        }
        if (value instanceof String) {
            Resources res = Resources.getSystem();
            int full = horizontal ? res.getDisplayMetrics().widthPixels : res.getDisplayMetrics().heightPixels;
            return CommonUtil.parseDimension(((String) value).trim(), full);
        }
        return 0;
    }

    /**
     * Margins are {left, top, right, bottom}: a percentage of the screen width, or pixels (dp
     * scaled) when marginInPixel is true.
     */
    public int[] convertMarginsToPixels(Object margins, Object parent) {
        return convertToScreenPixels(margins, parent, isTrue(super.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)));
    }

    public int[] convertPaddingToPixels(Object padding, Object parent) {
        return convertToScreenPixels(padding, parent, isTrue(super.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)));
    }

    public int[] convertToScreenPixels(Object values, Object parent, boolean inPixel) {
        int[] result = new int[4];
        if (!(values instanceof LuaTable)) {
            return result;
        }
        Vector list = ((LuaTable) values).list;
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        for (int i = 0; i < 4 && i < list.size(); i++) {
            Object v = list.get(i);
            if (v instanceof Number) {
                double d = ((Number) v).doubleValue();
                result[i] = inPixel ? Skin.dpToPx((int) d) : (int) (width * d / 100);
            }
        }
        return result;
    }

    private static boolean isTrue(Object value) {
        return value instanceof Boolean && (Boolean) value;
    }

    public boolean isMirroringFlexPropertiesRequiredForRTL() {
        return TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** Padding {left, top, right, bottom} with left and right exchanged. */
    public Object swapRTLPaddingValues(Object padding) {
        if (!(padding instanceof LuaTable) || ((LuaTable) padding).list.size() < 4) {
            return padding;
        }
        Vector list = ((LuaTable) padding).list;
        LuaTable swapped = new LuaTable(4, 0);
        swapped.list.add(list.get(2));
        swapped.list.add(list.get(1));
        swapped.list.add(list.get(0));
        swapped.list.add(list.get(3));
        return swapped;
    }

    public void swapLeftAndRightProperties() {
        Object left = super.getTable(ATTR_WIDGET_LEFT);
        super.setTable(ATTR_WIDGET_LEFT, super.getTable(ATTR_WIDGET_RIGHT));
        super.setTable(ATTR_WIDGET_RIGHT, left);
        isLayoutSwaped = true;
    }

    /** Content alignment 1..9 is a 3x3 grid; under RTL the left and right columns swap. */
    public int swapContentAlignmentForRTL(int alignment) {
        if (retainContentAlignment || !isMirroringFlexPropertiesRequiredForRTL() || alignment < 1 || alignment > 9) {
            return alignment;
        }
        int column = (alignment - 1) % 3;
        return alignment - column + (2 - column);
    }

    /** The view's visibility for a visible flag: hidden means GONE. */
    public int toVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    public String getAccessibilityText(LuaTable config, String fallback) {
        Object label = config.getTable("a11yLabel");
        Object hint = config.getTable("a11yHint");
        StringBuilder text = new StringBuilder();
        text.append(label != LuaNil.nil ? label.toString() : (fallback != null ? fallback : ""));
        if (hint != LuaNil.nil) {
            text.append(' ').append(hint.toString());
        }
        return text.toString().trim();
    }

    public Skin getSkin() {
        return ThemeManager.resolveThemeProperties(super.getTable(ATTR_WIDGET_SKIN));
    }

    /** A copy of the current skin with the background color replaced. */
    public Skin getSkin(Object backgroundColor) {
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
            skin.setBorderColor(colors[0]);
        }
        skin.setBorderWidth(thickness);
        return skin;
    }

    public Skin getUpdatedSkinWithBorderWidth(Object width) {
        Skin skin = getClonedSkin(getSkin());
        skin.setBorderWidth(width instanceof Number ? ((Number) width).intValue() : 0);
        return skin;
    }

    public Skin getUpdatedSkinWithCornerRadius(Object radius) {
        Skin skin = getClonedSkin(getSkin());
        skin.setCornerRadius(radius instanceof Number ? ((Number) radius).intValue() : 0);
        return skin;
    }

    /** Clones are rebuilt by the subclass; this copies the table of the original into the clone. */
    public void copyProperties(LuaWidget source) {
        for (Enumeration keys = source.map.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            super.setTable(key, source.map.get(key));
        }
        visibilityMode = source.visibilityMode;
        retainContentAlignment = source.retainContentAlignment;
    }

    public LuaWidget createExtendedWidgetClone(LuaWidget source) {
        return source.createClone();
    }

    public void copyReferanceWidgetProperties(LuaWidget source) {
        copyProperties(source);
    }

    public LuaWidget createClone() {
        return null;
    }

    public void setSegUIWidgetType() {
        visibilityMode = 0;
    }

    public void setChildOfModelContainer(boolean childOfModelContainer) {
    }

    /** Binds the script's onClick / onTouchStart / onTouchEnd functions to the view. */
    public void setWidgetEvents() {
        if (widgetView == null) {
            // Called while getWidget is still building the view: bind once it has returned.
            if (widgetState == KONY_WIDGET_RESTORE) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (widgetView != null) {
                            setWidgetEvents();
                        }
                    }
                });
            }
            return;
        }
        final View target = widgetView;
        final Object onClick = super.getTable("onClick");
        final Object onTouchStart = super.getTable("onTouchStart");
        final Object onTouchEnd = super.getTable("onTouchEnd");
        if (onClick instanceof Function) {
            target.setClickable(true);
            target.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    callScript(getTable("onClick"));
                }
            });
        } else {
            target.setOnClickListener(null);
        }
        if (onTouchStart instanceof Function || onTouchEnd instanceof Function) {
            target.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        callScript(getTable("onTouchStart"), (double) event.getX(), (double) event.getY());
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        callScript(getTable("onTouchEnd"), (double) event.getX(), (double) event.getY());
                    }
                    return false;
                }
            });
        } else {
            target.setOnTouchListener(null);
        }
    }

    /** Sends an event to the script thread: the widget first, then the event's values. */
    private void callScript(Object callback, Object... values) {
        if (!(callback instanceof Function)) {
            return;
        }
        Object[] args = new Object[values.length + 1];
        args[0] = this;
        System.arraycopy(values, 0, args, 1, values.length);
        ((Function) callback).executeAsync(args);
    }

    /** Makes the accessibility service speak a text (e.g. a form's title when it is shown). */
    public static void announceAccessibilityHint(String text, View source) {
        Context context = source != null ? source.getContext() : KonyMain.getAppContext();
        if (text == null || context == null) {
            return;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null || !manager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        manager.sendAccessibilityEvent(event);
    }

    /** Gives the view the widget id as its automation tag. */
    public void setWidgetID(View view) {
        if (view != null) {
            view.setTag(getID());
            view.setContentDescription(view.getContentDescription() != null ? view.getContentDescription() : getID());
        }
    }

    public void applyBlurOnView(Object blur) {
        if (blur instanceof LuaTable) {
            Object enabled = ((LuaTable) blur).getTable("enabled");
            Object value = ((LuaTable) blur).getTable("value");
            mBlurEnabled = enabled instanceof Boolean && (Boolean) enabled;
            mBlurValue = value instanceof Number ? ((Number) value).floatValue() : 0f;
        } else {
            mBlurEnabled = false;
            mBlurValue = 0f;
        }
    }

    public float getZIndex() {
        Object z = super.getTable(ATTR_WIDGET_ZINDEX);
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
        Object duration = animation.getTable(ATTR_WIDGET_ANIM_DURATION);
        Object delay = animation.getTable(ATTR_WIDGET_ANIM_DELAY);
        long durationMs = duration instanceof Number ? (long) (((Number) duration).doubleValue() * 1000) : 0;
        long delayMs = delay instanceof Number ? (long) (((Number) delay).doubleValue() * 1000) : 0;
        Runnable end = new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
                Object callbacks = animation.getTable(ATTR_WIDGET_ANIM_CALLBACKS);
                if (callbacks instanceof LuaTable) {
                    callScript(((LuaTable) callbacks).getTable(ATTR_WIDGET_ANIM_ENDED), animation);
                }
            }
        };
        if (widgetView == null) {
            end.run();
            return;
        }
        widgetView.animate().setStartDelay(delayMs).setDuration(durationMs).withEndAction(end).start();
    }
}
