package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The ListBox widget model (type "ListBox"): masterData is a list of [key, text] pairs shown in a
 * drop-down, selectedKey the chosen one; a user's choice stores selectedKey and calls
 * onSelection(widget).
 */
public class ListBoxWidget extends LuaWidget {
    public static final String dropDownKey = "dropDown";
    public static final String viewTypeKey = "viewType";
    public static final String masterDataKey = "masterData";
    public static final String selectedKeyKey = "selectedKey";
    public static final String onSelectionKey = "onSelection";

    private static final String[] BASIC_KEYS = {masterDataKey, selectedKeyKey, onSelectionKey, ATTR_WIDGET_SKIN,
            ATTR_WIDGET_ENABLE};

    private transient Spinner spinner;
    private transient ArrayList<String> keys;
    /** The position the spinner shows by the model's doing; a report of another one is the user's choice. */
    private transient int shownPosition = -1;

    public ListBoxWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, basicConfig.map.size(), 1f, true);
        initModel(basicConfig, layoutConfig, pspConfig, BASIC_KEYS);
    }

    @Override
    public void setTable(Object key, Object value) {
        // Once the view exists (RESTORE), a script change goes straight to the spinner; before
        // that it is only stored and getWidget replays it.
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
        spinner = new Spinner(KonyMain.getActContext(), Spinner.MODE_DROPDOWN);
        keys = new ArrayList<String>();
        // The spinner and keys are made before the replay, because applyProperty returns early
        // without a spinner and masterData fills keys.
        widgetState = KONY_WIDGET_RESTORE;
        // masterData comes first so its selectedKey lookup finds the keys; selectedKey itself is
        // applied inside the masterData branch.
        for (String key : new String[]{masterDataKey, ATTR_WIDGET_SKIN, ATTR_WIDGET_ENABLE}) {
            Object value = super.getTable(key);
            if (value != LuaNil.nil) {
                applyProperty(key, value);
            }
        }
        // A later report of the position set during the replay matches shownPosition and is
        // ignored.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectionChanged(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        widgetView = spinner;
        if (isParentTypeFlex()) {
            applyFlexLayout();
        }
        // Visibility is applied after widgetView is set; only an explicit false hides the spinner,
        // so nil shows it.
        applyProperty(ATTR_WIDGET_ISVISIBLE, super.getTable(ATTR_WIDGET_ISVISIBLE));
        if (KonyMain.widgetIdsEnabled) {
            setWidgetID(spinner);
        }
        return widgetView;
    }

    /** The shown item changed: a user's choice (not the model's own) updates selectedKey and runs onSelection. */
    private void selectionChanged(int position) {
        // This ignores the model's own selection and positions outside the key list, such as -1.
        if (position == shownPosition || position < 0 || position >= keys.size()) {
            return;
        }
        shownPosition = position;
        // super.setTable skips this class's override, so the key is stored without being applied
        // back to the spinner and reselected.
        super.setTable(selectedKeyKey, keys.get(position));
        Object handler = super.getTable(onSelectionKey);
        if (handler instanceof Function) {
            ((Function) handler).executeAsync(new Object[]{this});
        }
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        if (spinner == null) {
            return;
        }
        // The key is interned so the names can be compared with ==; a key that is not a String
        // makes the cast throw.
        String k = ((String) key).intern();
        if (k == masterDataKey) {
            keys.clear();
            ArrayList<String> texts = new ArrayList<String>();
            if (value instanceof LuaTable) {
                for (Object entry : ((LuaTable) value).list) {
                    // Entries that are not tables of at least two items are skipped, so keys and
                    // texts stay aligned by index; for example, {{"a","A"},"x",{"b","B"}} gives
                    // keys [a, b].
                    if (entry instanceof LuaTable && ((LuaTable) entry).list.size() >= 2) {
                        keys.add(String.valueOf(((LuaTable) entry).list.get(0)));
                        texts.add(String.valueOf(((LuaTable) entry).list.get(1)));
                    }
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(spinner.getContext(),
                    android.R.layout.simple_spinner_item, texts);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // A non-empty adapter shows position 0 first; recording it keeps that first report
            // from counting as a user's choice.
            shownPosition = texts.isEmpty() ? -1 : 0;
            // The stored key is selected in the new list; a key that is not there leaves position
            // 0.
            select(super.getTable(selectedKeyKey));
        } else if (k == selectedKeyKey) {
            select(value);
        } else if (k == ATTR_WIDGET_SKIN) {
            Skin skin = value != LuaNil.nil && value != null ? com.solvavo.api.util.ThemeManager.resolveThemeProperties(value) : null;
            if (skin != null) {
                spinner.setBackground(skin.createBackground(true));
            }
        } else if (k == ATTR_WIDGET_ENABLE) {
            // Only an explicit false disables; nil or any other value enables.
            spinner.setEnabled(!Boolean.FALSE.equals(value));
        } else if (k == ATTR_WIDGET_ISVISIBLE) {
            spinner.setVisibility(toVisibility(!Boolean.FALSE.equals(value)));
        } else {
            super.applyProperty(key, value);
        }
    }

    /** The key of the item at a position of the view's list. */
    public String keyAt(int position) {
        // This throws for a position outside the list, or before the view has been built (keys is
        // null).
        return keys.get(position);
    }

    /** The position of a key in the view's list, -1 when it is not there. */
    public int indexOfKey(Object key) {
        return keys == null ? -1 : keys.indexOf(String.valueOf(key));
    }

    private void select(Object key) {
        // nil, null or an unknown key changes nothing; the previous selection stays.
        int index = key != null && key != LuaNil.nil ? indexOfKey(key) : -1;
        if (index >= 0) {
            shownPosition = index;
            // shownPosition is set before setSelection, so the resulting report is ignored.
            spinner.setSelection(index);
        }
    }

    @Override
    public void cleanup() {
        // With the spinner dropped, applyProperty returns early until getWidget builds a new one.
        spinner = null;
        super.cleanup();
    }

    @Override
    public String getType() {
        return "ListBox";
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
        if (spinner != null) {
            spinner.requestFocus();
        }
    }

    @Override
    public String toString() {
        return "LuaListBox: " + super.getTable(ATTR_WIDGET_ID);
    }
}
