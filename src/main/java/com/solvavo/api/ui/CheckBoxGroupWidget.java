package com.solvavo.api.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The CheckBoxGroup widget model (type "CheckBoxGroup"): masterData is a list of [key, text]
 * pairs shown as check boxes, selectedKeys the list of checked keys; a user's tick or untick
 * updates selectedKeys (in masterData order) and calls onSelection(widget).
 */
public class CheckBoxGroupWidget extends LuaWidget {
    public static final String itemOrientationKey = "itemOrientation";
    /** Items are laid out vertically unless itemOrientation says otherwise. */
    public static final Double defaultOrientation = 1D;
    public static final String masterDataKey = "masterData";
    public static final String selectedKeysKey = "selectedKeys";
    public static final String onSelectionKey = "onSelection";

    private static final String[] BASIC_KEYS = {masterDataKey, selectedKeysKey, onSelectionKey, ATTR_WIDGET_SKIN,
            ATTR_WIDGET_ENABLE, itemOrientationKey};

    private transient LinearLayout group;
    private transient ArrayList<String> keys;
    private transient boolean applying;

    public CheckBoxGroupWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, basicConfig.map.size(), 1f, true);
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        super.setTable(ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));
        init(basicConfig, layoutConfig, pspConfig);
        for (String key : BASIC_KEYS) {
            Object value = basicConfig.getTable(key);
            if (value != LuaNil.nil) {
                super.setTable(key, value);
            }
        }
        Object visible = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE);
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible != LuaNil.nil ? visible : Boolean.TRUE);
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    @Override
    public View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }
        group = new LinearLayout(KonyMain.getActContext());
        keys = new ArrayList<String>();
        widgetState = KONY_WIDGET_RESTORE;
        for (String key : new String[]{itemOrientationKey, masterDataKey, ATTR_WIDGET_SKIN, ATTR_WIDGET_ENABLE}) {
            applyProperty(key, super.getTable(key));
        }
        widgetView = group;
        if (isParentTypeFlex()) {
            applyFlexLayout();
        }
        applyProperty(ATTR_WIDGET_ISVISIBLE, super.getTable(ATTR_WIDGET_ISVISIBLE));
        if (KonyMain.widgetIdsEnabled) {
            setWidgetID(group);
        }
        return widgetView;
    }

    private final CompoundButton.OnCheckedChangeListener userTick = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton box, boolean checked) {
            if (applying) {
                return;
            }
            LuaTable selected = new LuaTable();
            for (int i = 0; i < group.getChildCount(); i++) {
                if (((CheckBox) group.getChildAt(i)).isChecked()) {
                    selected.add(keys.get(i));
                }
            }
            CheckBoxGroupWidget.super.setTable(selectedKeysKey, selected);
            Object handler = CheckBoxGroupWidget.super.getTable(onSelectionKey);
            if (handler instanceof Function) {
                ((Function) handler).executeAsync(new Object[]{CheckBoxGroupWidget.this});
            }
        }
    };

    @Override
    protected void applyProperty(Object key, Object value) {
        if (group == null) {
            return;
        }
        String k = ((String) key).intern();
        applying = true;
        try {
            if (k == masterDataKey) {
                group.removeAllViews();
                keys.clear();
                if (value instanceof LuaTable) {
                    for (Object entry : ((LuaTable) value).list) {
                        if (entry instanceof LuaTable && ((LuaTable) entry).list.size() >= 2) {
                            CheckBox box = new CheckBox(group.getContext());
                            box.setText(String.valueOf(((LuaTable) entry).list.get(1)));
                            box.setOnCheckedChangeListener(userTick);
                            keys.add(String.valueOf(((LuaTable) entry).list.get(0)));
                            group.addView(box);
                        }
                    }
                }
                check(super.getTable(selectedKeysKey));
                applyProperty(ATTR_WIDGET_SKIN, super.getTable(ATTR_WIDGET_SKIN));
            } else if (k == selectedKeysKey) {
                check(value);
            } else if (k == ATTR_WIDGET_SKIN) {
                Skin skin = value != LuaNil.nil && value != null ? ThemeManager.resolveThemeProperties(value) : null;
                for (int i = 0; skin != null && i < group.getChildCount(); i++) {
                    skin.applyTo((CheckBox) group.getChildAt(i));
                }
            } else if (k == itemOrientationKey) {
                boolean vertical = !(value instanceof Number) || ((Number) value).doubleValue() == defaultOrientation;
                group.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            } else if (k == ATTR_WIDGET_ENABLE) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    group.getChildAt(i).setEnabled(!Boolean.FALSE.equals(value));
                }
            } else if (k == ATTR_WIDGET_ISVISIBLE) {
                group.setVisibility(toVisibility(!Boolean.FALSE.equals(value)));
            } else {
                super.applyProperty(key, value);
            }
        } finally {
            applying = false;
        }
    }

    /** Ticks exactly the boxes whose keys the list names. */
    private void check(Object selectedKeys) {
        ArrayList<String> wanted = new ArrayList<String>();
        if (selectedKeys instanceof LuaTable) {
            for (Object key : ((LuaTable) selectedKeys).list) {
                wanted.add(String.valueOf(key));
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            ((CheckBox) group.getChildAt(i)).setChecked(wanted.contains(keys.get(i)));
        }
    }

    @Override
    public void cleanup() {
        group = null;
        super.cleanup();
    }

    @Override
    public String getType() {
        return "CheckBoxGroup";
    }

    @Override
    public Hashtable getProperties() {
        Hashtable properties = new Hashtable();
        properties.put(masterDataKey, "table");
        properties.put(selectedKeysKey, "table");
        return properties;
    }

    @Override
    public String getWidgetDefaultProperty() {
        return selectedKeysKey;
    }

    @Override
    public boolean isInputWidget() {
        return true;
    }

    @Override
    public void setFocus() {
        if (group != null && group.getChildCount() > 0) {
            group.getChildAt(0).requestFocus();
        }
    }

    @Override
    public int getWidth() {
        return group != null ? group.getWidth() : 0;
    }

    @Override
    public String toString() {
        return "LuaCheckBoxGroup: " + super.getTable(ATTR_WIDGET_ID);
    }
}
