package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The CheckBoxGroup widget model (type "CheckBoxGroup"): masterData is a list of [key, text]
 * pairs shown as check boxes (a CheckGroup), selectedKeys the list of checked keys; a user's tick or
 * untick updates selectedKeys (in masterData order) and calls onSelection(widget).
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

    private transient CheckGroup group;

    public CheckBoxGroupWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, basicConfig.map.size(), 1f, true);
        initModel(basicConfig, layoutConfig, pspConfig, BASIC_KEYS);
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Before the view exists, values only go into the table; getWidget applies them.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    @Override
    public View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }
        group = new CheckGroup(KonyMain.getActContext());
        group.setListener(userTick);
        widgetState = KONY_WIDGET_RESTORE;
        // Orientation comes before the items, and enable after them so the new boxes get its
        // state. masterData also applies selectedKeys and the skin.
        for (String key : new String[]{itemOrientationKey, masterDataKey, ATTR_WIDGET_SKIN, ATTR_WIDGET_ENABLE}) {
            applyProperty(key, super.getTable(key));
        }
        widgetView = group;
        if (isParentTypeFlex()) {
            applyFlexLayout();
        }
        // Visibility is applied after widgetView and the flex layout are in place.
        applyProperty(ATTR_WIDGET_ISVISIBLE, super.getTable(ATTR_WIDGET_ISVISIBLE));
        if (KonyMain.widgetIdsEnabled) {
            setWidgetID(group);
        }
        return widgetView;
    }

    private final CheckGroupListener userTick = new CheckGroupListener() {
        public void onSelectionChanged() {
            LuaTable selected = new LuaTable();
            for (Object item : group.getCheckedItems()) {
                selected.add(((CheckItem) item).key);
            }
            // Goes through super.setTable, not this class's setTable, so onPropertyChanged is not
            // called for a change the group already shows.
            CheckBoxGroupWidget.super.setTable(selectedKeysKey, selected);
            Object handler = CheckBoxGroupWidget.super.getTable(onSelectionKey);
            if (handler instanceof Function) {
                ((Function) handler).executeAsync(new Object[]{CheckBoxGroupWidget.this});
            }
        }
    };

    @Override
    protected void applyProperty(Object key, Object value) {
        // Before getWidget there is no group. The values stay in the table until then.
        if (group == null) {
            return;
        }
        // intern() lets == compare against the key constants. A key that is not a String throws
        // ClassCastException.
        String k = ((String) key).intern();
        if (k == masterDataKey) {
            // New boxes start unchecked and unskinned, so selectedKeys and the skin are applied to
            // them again.
            group.clearItems();
            if (value instanceof LuaTable) {
                for (Object entry : ((LuaTable) value).list) {
                    // Entries that are not tables, or have fewer than two elements, are skipped.
                    // Keys become strings, so a number 1 becomes "1.0".
                    if (entry instanceof LuaTable && ((LuaTable) entry).list.size() >= 2) {
                        CheckItem item = new CheckItem();
                        item.key = String.valueOf(((LuaTable) entry).list.get(0));
                        item.value = String.valueOf(((LuaTable) entry).list.get(1));
                        group.addItem(item);
                    }
                }
            }
            check(super.getTable(selectedKeysKey));
            applyProperty(ATTR_WIDGET_SKIN, super.getTable(ATTR_WIDGET_SKIN));
        } else if (k == selectedKeysKey) {
            check(value);
        } else if (k == ATTR_WIDGET_SKIN) {
            // nil or null keeps the current skin.
            Skin skin = value != LuaNil.nil && value != null ? ThemeManager.resolveThemeProperties(value) : null;
            if (skin != null) {
                group.setNormalSkin(skin);
                group.refreshState();
            }
        } else if (k == itemOrientationKey) {
            // Only a number other than 1 gives horizontal. A missing or non-numeric value stays
            // vertical.
            boolean vertical = !(value instanceof Number) || ((Number) value).doubleValue() == defaultOrientation;
            group.applyOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        } else if (k == ATTR_WIDGET_ENABLE) {
            // Only Boolean.FALSE disables the items; nil or any other value enables them.
            group.setItemsEnabled(!Boolean.FALSE.equals(value));
        } else if (k == ATTR_WIDGET_ISVISIBLE) {
            group.setVisibility(toVisibility(!Boolean.FALSE.equals(value)));
        } else {
            super.applyProperty(key, value);
        }
    }

    /** Ticks exactly the boxes whose keys the list names (the group tells no listener). */
    private void check(Object selectedKeys) {
        group.clearChecked();
        if (selectedKeys instanceof LuaTable) {
            for (Object key : ((LuaTable) selectedKeys).list) {
                // Keys are matched as strings, the same way masterData keys were stored.
                group.checkByKey(String.valueOf(key));
            }
        }
    }

    @Override
    public void cleanup() {
        if (group != null) {
            group.cleanup();
        }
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
    public String toString() {
        return "LuaCheckBoxGroup: " + super.getTable(ATTR_WIDGET_ID);
    }
}
