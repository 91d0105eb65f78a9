/*
 * Keeps a Button's properties in its Lua table and mirrors them onto a StyledButton view. The
 * constructor copies the basic and layout keys into the table. getWidget builds the view once,
 * replays the stored skin, text, alignment, padding, accessibility and enabled values through
 * applyProperty, then either wraps the button or lays it out as flex, and wires its events. After
 * getWidget sets the restore state, every setTable also pushes the change to the view. cleanup
 * releases the view and sets the backup state, so later writes only update the table until the
 * next getWidget.
 */
package com.solvavo.api.ui;

import android.view.Gravity;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The Button widget model (type "Button"): its text, skin and focus skin, content alignment,
 * padding, enabled state, blur and onClick, kept in its table; the view is a StyledButton built on the
 * first getWidget and replayed from the table after a cleanup.
 */
public class ButtonWidget extends LuaWidget {
    public static final String enabledKey = "enabled";

    /**
     * Keys that initModel copies from the basic config into this widget's table.
     */
    private static final String[] BASIC_KEYS = {ATTR_WIDGET_LABEL, ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN,
            ATTR_WIDGET_ENABLE, ATTR_WIDGET_ACCESSIBILITY_CONFIG, "blur"};
    /**
     * Layout keys that copyKeys copies from the layout config, after initModel has run.
     */
    private static final String[] LAYOUT_KEYS = {ATTR_WIDGET_CONTENT_ALIGNMENT, ATTR_WIDGET_PADDING,
            ATTR_WIDGET_PADDING_IN_PIXEL, ATTR_WIDGET_MARGIN, ATTR_WIDGET_MARGIN_IN_PIXEL, ATTR_WIDGET_CONTAINER_WEIGHT};
    /** contentAlignment 1..9: a 3x3 grid read row by row (1 top-left, 5 center, 9 bottom-right). */
    private static final int[] GRAVITY = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
            Gravity.TOP | Gravity.RIGHT, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER,
            Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT};

    /**
     * Null until getWidget and again after cleanup, which is why most methods check it before use;
     * it is transient, so serialization of the widget skips the view.
     */
    private transient StyledButton button;

    public ButtonWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        // The capacity passed up is the size of the basic config plus the size of the layout
        // config, where a null layout config counts as zero.
        super(0, basicConfig.map.size() + (layoutConfig != null ? layoutConfig.map.size() : 0), 1f, true);
        initModel(basicConfig, layoutConfig, pspConfig, BASIC_KEYS);
        copyKeys(layoutConfig, LAYOUT_KEYS);
    }

    /** A clone for a segment row: the same table, no view yet. */
    private ButtonWidget(ButtonWidget source) {
        super(0, source.map.size(), 1f, true);
        // The clone shares the source's config tables by reference; createClone then copies the
        // properties into it.
        mBasicConfig = source.mBasicConfig;
        mLayoutConfig = source.mLayoutConfig;
        mPspConfig = source.mPspConfig;
    }

    @Override
    public LuaWidget createClone() {
        ButtonWidget clone = new ButtonWidget(this);
        clone.copyProperties(this);
        // Marks the clone as a segment row widget.
        clone.setSegUIWidgetType();
        return clone;
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // A write reaches the view only in the restore state that getWidget sets. Before
        // getWidget, or after cleanup sets backup, the value is only stored and is replayed on the
        // next getWidget.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    @Override
    public View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }
        button = new StyledButton(KonyMain.getActContext());
        // Set here so that setTable calls made after this point update the live view.
        widgetState = KONY_WIDGET_RESTORE;
        // The skin is applied before the label because applyProperty also sets the text style from
        // the skin. Nil entries are skipped, so their defaults are never applied during the
        // replay.
        for (String key : new String[]{ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN, ATTR_WIDGET_LABEL,
                ATTR_WIDGET_CONTENT_ALIGNMENT, ATTR_WIDGET_PADDING, ATTR_WIDGET_ACCESSIBILITY_CONFIG, ATTR_WIDGET_ENABLE}) {
            Object value = super.getTable(key);
            if (value != LuaNil.nil) {
                applyProperty(key, value);
            }
        }
        // Under a flex parent the button itself becomes the widget view and gets flex layout;
        // otherwise it is attached to its container, and that container is returned instead.
        if (isParentTypeFlex()) {
            widgetView = button;
            applyFlexLayout();
        } else {
            button.attachToContainer();
            widgetView = button.getContainer();
        }
        // Visibility is applied even when the stored value is nil, and anything other than
        // Boolean.FALSE counts as visible, so a nil entry shows the button.
        applyProperty(ATTR_WIDGET_ISVISIBLE, super.getTable(ATTR_WIDGET_ISVISIBLE));
        setWidgetEvents();
        if (KonyMain.widgetIdsEnabled) {
            setWidgetID(button);
        }
        return widgetView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        if (button == null) {
            return;
        }
        // The key must be a String. Interning it lets each branch below compare against the
        // constants with ==.
        String k = ((String) key).intern();
        // Both Java null and LuaNil count as unset.
        boolean set = value != null && value != LuaNil.nil;
        if (k == ATTR_WIDGET_LABEL) {
            button.setText(set ? value.toString() : "");
        } else if (k == ATTR_WIDGET_SKIN) {
            // A null skin clears the normal style but keeps the text style from the previous skin.
            Skin skin = set ? ThemeManager.resolveThemeProperties(value) : null;
            button.setNormalStyle(skin);
            if (skin != null) {
                button.setTextStyle(skin);
            }
            button.updateBackground();
        } else if (k == ATTR_WIDGET_FOCUS_SKIN) {
            button.setFocusStyle(set ? ThemeManager.resolveThemeProperties(value) : null);
            button.updateBackground();
        } else if (k == ATTR_WIDGET_CONTENT_ALIGNMENT) {
            // A missing or non-numeric value falls back to 5, which is center. For example, 3
            // gives GRAVITY[2], TOP|RIGHT, while 0 or 10 fall outside 1..9 and give CENTER.
            int alignment = set && value instanceof Number ? ((Number) value).intValue() : 5;
            button.setGravity(alignment >= 1 && alignment <= 9 ? GRAVITY[alignment - 1] : Gravity.CENTER);
        } else if (k == ATTR_WIDGET_PADDING) {
            // An unset padding keeps the current padding rather than resetting it.
            if (set) {
                button.setPaddingArray(convertPaddingToPixels(value, parentWidget));
            }
        } else if (k == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            button.setAccessibilityDescription(value instanceof LuaTable ? getAccessibilityText((LuaTable) value, null) : null);
        } else if (k == ATTR_WIDGET_ENABLE) {
            // Only Boolean.FALSE disables the button; nil or any other value leaves it
            // interactive.
            button.setInteractive(!Boolean.FALSE.equals(value));
        } else if (k == ATTR_WIDGET_ISVISIBLE) {
            button.setVisibilityState(visibilityMode, toVisibility(!Boolean.FALSE.equals(value)));
        } else if (k == "onClick" || k == "onTouchStart" || k == "onTouchEnd") {
            setWidgetEvents();
        } else {
            super.applyProperty(key, value);
        }
    }

    /** As the Label's: a blur above 100 is 100; a disabled or negative one is 0 and releases the overlay. */
    @Override
    public void applyBlurOnView(Object blur) {
        super.applyBlurOnView(blur);
        // For example, a blur of 150 is cut to 100 before setBlur. A value of exactly 0 with blur
        // enabled matches neither branch and leaves the view as it was.
        if (mBlurEnabled && mBlurValue > 0) {
            if (mBlurValue > 100) {
                mBlurValue = 100;
            }
            button.setBlur(mBlurValue, getZIndex());
        } else if (!mBlurEnabled || mBlurValue < 0) {
            mBlurValue = 0;
            button.releaseBlur();
        }
    }

    @Override
    public void cleanup() {
        if (button != null) {
            // The view is released and dropped before super.cleanup runs.
            button.release();
            button = null;
        }
        super.cleanup();
        // Set last, so that any setTable call from here on only stores the value.
        widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public String getType() {
        return "Button";
    }

    @Override
    public Hashtable getProperties() {
        // Only the text and the two skins are reported, each with the type string.
        Hashtable properties = new Hashtable();
        properties.put(ATTR_WIDGET_LABEL, "string");
        properties.put(ATTR_WIDGET_SKIN, "string");
        properties.put(ATTR_WIDGET_FOCUS_SKIN, "string");
        return properties;
    }

    @Override
    public void setFocus() {
        if (button != null) {
            button.requestFocus();
        }
    }

    @Override
    public void setWeight() {
        // The flag is set even when there is no view yet.
        weightEnabled = true;
        Object weight = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
        if (button != null && weight instanceof Number) {
            // The table weight is a percentage, so 50 becomes 0.5f.
            button.setWeight(((Number) weight).floatValue() / 100f);
        }
    }

    @Override
    public void setFontColor(Object[] args) {
        if (button != null && args != null && args.length > 0 && args[0] != null) {
            button.setTextColor(ThemeReference.resolveColor(args[0]));
        }
    }

    @Override
    public int getWidth() {
        return button != null ? button.getWidth() : 0;
    }

    @Override
    public void setWidth(int width) {
        if (button != null) {
            button.setWidth(width);
        }
    }

    @Override
    public void setHeight(int height) {
        if (button != null) {
            button.setHeight(height);
        }
    }

    @Override
    public void handleOrientationChange(int orientation) {
        Object padding = super.getTable(ATTR_WIDGET_PADDING);
        // Padding is converted to pixels again on rotation, because the conversion takes the
        // parent widget into account.
        if (button != null && padding != LuaNil.nil) {
            button.setPaddingArray(convertPaddingToPixels(padding, parentWidget));
        }
    }

    @Override
    public String toString() {
        return "LuaButton: " + super.getTable(ATTR_WIDGET_ID);
    }
}
