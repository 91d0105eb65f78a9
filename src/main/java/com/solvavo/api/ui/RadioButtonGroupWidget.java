package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The RadioButtonGroup widget model (type "RadioButtonGroup"): masterData is a list of
 * [key, text] pairs shown as radio buttons, selectedKey the checked one; a user's choice stores
 * selectedKey and calls onSelection(widget). The view is a KonyRadioGroup.
 */
public class RadioButtonGroupWidget extends LuaWidget {
    public static final String itemOrientationKey = "itemOrientation";
    /** Items are laid out vertically unless itemOrientation says otherwise. */
    public static final Double defaultOrientation = 1D;
    public static final String masterDataKey = "masterData";
    public static final String selectedKeyKey = "selectedKey";
    public static final String onSelectionKey = "onSelection";

    private static final String[] BASIC_KEYS = {masterDataKey, selectedKeyKey, onSelectionKey, ATTR_WIDGET_SKIN,
            ATTR_WIDGET_FOCUS_SKIN, ATTR_WIDGET_ENABLE, itemOrientationKey};

    private transient KonyRadioGroup group;
    private transient boolean applying;

    public RadioButtonGroupWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, basicConfig.map.size() + (layoutConfig != null ? layoutConfig.map.size() : 0), 1f, true);
        initModel(basicConfig, layoutConfig, pspConfig, BASIC_KEYS);
        // Padding is copied from the layout config only when it is present.
        Object padding = layoutConfig != null ? layoutConfig.getTable(ATTR_WIDGET_PADDING) : LuaNil.nil;
        if (padding != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_PADDING, padding);
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Once getWidget has built the view, model writes reach it directly.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    @Override
    public View getWidget() {
        // The view is built once; later calls return the same one.
        if (widgetView != null) {
            return widgetView;
        }
        group = new KonyRadioGroup(KonyMain.getActContext());
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                selectionChanged();
            }
        });
        widgetState = KONY_WIDGET_RESTORE;
        for (String key : new String[]{ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN, itemOrientationKey, ATTR_WIDGET_PADDING,
                masterDataKey, ATTR_WIDGET_ENABLE}) {
            Object value = super.getTable(key);
            if (value != LuaNil.nil) {
                // masterData is applied after the skins and padding, and reapplies selectedKey
                // itself.
                applyProperty(key, value);
            }
        }
        if (isParentTypeFlex()) {
            widgetView = group;
            applyFlexLayout();
        } else {
            group.applyLayout();
            widgetView = group.getViewObject();
        }
        // Applied even when nil, which leaves the group visible.
        applyProperty(ATTR_WIDGET_ISVISIBLE, super.getTable(ATTR_WIDGET_ISVISIBLE));
        if (KonyMain.widgetIdsEnabled) {
            setWidgetID(group);
        }
        return widgetView;
    }

    /** The user checked an item: selectedKey follows and onSelection runs (not while the model itself checks one). */
    private void selectionChanged() {
        // Set while applyProperty rebuilds or checks items, so changes made by the model fire no
        // onSelection.
        if (applying) {
            return;
        }
        KonyRadioGroup.RadioItem item = group.getSelectedObject();
        // When no item is checked, nil is stored.
        super.setTable(selectedKeyKey, item != null ? item.value : LuaNil.nil);
        Object handler = super.getTable(onSelectionKey);
        if (handler instanceof Function) {
            ((Function) handler).executeAsync(new Object[]{this});
        }
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        if (group == null) {
            return;
        }
        // Interned so the == comparisons with the key constants below can match.
        String k = ((String) key).intern();
        // Both null and nil count as unset.
        boolean set = value != null && value != LuaNil.nil;
        applying = true;
        try {
            if (k == masterDataKey) {
                // Rebuilding the items drops the check, so selectedKey is applied again below.
                group.clearData();
                if (value instanceof LuaTable) {
                    for (Object entry : ((LuaTable) value).list) {
                        // Entries with fewer than two elements are skipped: [["k1","Yes"],["k2"]]
                        // adds only k1.
                        if (entry instanceof LuaTable && ((LuaTable) entry).list.size() >= 2) {
                            java.util.Vector pair = ((LuaTable) entry).list;
                            // Non-string keys and texts become strings, e.g. 1.0 becomes "1.0".
                            group.addRadioButton(group.new RadioItem(String.valueOf(pair.get(0)), String.valueOf(pair.get(1))));
                        }
                    }
                }
                Object selected = super.getTable(selectedKeyKey);
                group.setSelectedItem(selected != LuaNil.nil ? String.valueOf(selected) : null);
            } else if (k == selectedKeyKey) {
                group.setSelectedItem(set ? String.valueOf(value) : null);
            } else if (k == ATTR_WIDGET_SKIN) {
                group.setOffFocusSkin(set ? ThemeManager.resolveThemeProperties(value) : null);
                group.applySkin();
            } else if (k == ATTR_WIDGET_FOCUS_SKIN) {
                Skin focusSkin = set ? ThemeManager.resolveThemeProperties(value) : null;
                // An unset focus skin leaves the current one in place.
                if (focusSkin != null) {
                    group.setOnFocusSkin(focusSkin);
                    group.applySkin();
                }
            } else if (k == itemOrientationKey) {
                // Any number but 1 gives horizontal; nil or a non-number gives vertical.
                boolean vertical = !(value instanceof Number) || ((Number) value).doubleValue() == defaultOrientation;
                group.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            } else if (k == ATTR_WIDGET_PADDING) {
                if (set) {
                    group.setPadding(convertPaddingToPixels(value, parentWidget));
                }
            } else if (k == ATTR_WIDGET_ENABLE) {
                // Only an explicit false disables the group; nil enables it.
                group.setViewEnabled(!Boolean.FALSE.equals(value));
            } else if (k == ATTR_WIDGET_ISVISIBLE) {
                group.setWidgetVisibility(toVisibility(!Boolean.FALSE.equals(value)));
            } else {
                super.applyProperty(key, value);
            }
        } finally {
            // Reset in finally, so a throwing property doesn't silence later selections.
            applying = false;
        }
    }

    @Override
    public void cleanup() {
        // With group gone, applyProperty does nothing after cleanup.
        group = null;
        super.cleanup();
    }

    @Override
    public String getType() {
        return "RadioButtonGroup";
    }

    @Override
    public Hashtable getProperties() {
        Hashtable properties = new Hashtable();
        properties.put(masterDataKey, "table");
        properties.put(selectedKeyKey, "string");
        return properties;
    }

    @Override
    public String getWidgetDefaultProperty() {
        return selectedKeyKey;
    }

    @Override
    public boolean isInputWidget() {
        return true;
    }

    @Override
    public void setFocus() {
        if (group != null) {
            group.requestFocus();
        }
    }

    @Override
    public void setWeight() {
        weightEnabled = true;
        Object weight = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
        if (group != null && weight instanceof Number) {
            // The weight is a percentage: 50 becomes 0.5.
            group.setWeight(((Number) weight).floatValue() / 100f);
        }
    }

    @Override
    public int getWidth() {
        // 0 until the view has been built.
        return group != null ? group.getWidth() : 0;
    }

    @Override
    public String toString() {
        return "LuaRadioButtonGroup: " + super.getTable(ATTR_WIDGET_ID);
    }
}
