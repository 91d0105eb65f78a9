package com.solvavo.api.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The text box widget model (type "TextBox2"; its view is 046 TextFieldView). text is kept in the
 * table as the user types; a user's edit calls onTextChange(widget, text), the IME's done action
 * onDone(widget). Text set from the script does not call onTextChange.
 */
public class TextBox2 extends LuaWidget {
    public static final String placeholderKey = "placeholder";
    public static final String restrictCharactersSetKey = "restrictCharactersSet";
    public static final String onTextChangeKey = "onTextChange";
    public static final String onDoneKey = "onDone";

    /**
     * Keys copied from basicConfig into the widget's table.
     */
    private static final String[] BASIC_KEYS = {TextBoxWidget.textKey, placeholderKey, TextBoxWidget.maxTextLengthKey,
            restrictCharactersSetKey, TextBoxWidget.secureTextEntryKey, onTextChangeKey, onDoneKey, ATTR_WIDGET_SKIN,
            ATTR_WIDGET_FOCUS_SKIN, ATTR_WIDGET_ENABLE};
    /**
     * The view's order: filters before the text (a limit cuts it), the character filter before the
     * length filter (the editor runs them in that order), skins last.
     */
    private static final String[] VIEW_KEYS = {restrictCharactersSetKey, TextBoxWidget.maxTextLengthKey,
            TextBoxWidget.secureTextEntryKey, placeholderKey, TextBoxWidget.textKey, ATTR_WIDGET_SKIN,
            ATTR_WIDGET_FOCUS_SKIN, ATTR_WIDGET_ENABLE};

    private transient TextFieldView textField;

    private final transient TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // The editor also reports its own text again (input type re-applied on attach): only
            // a text that differs from the stored one is a change.
            if (text.toString().equals(TextBox2.super.getTable(TextBoxWidget.textKey))) {
                return;
            }
            // super.setTable skips this class's override, so the text is not pushed back into the
            // view, where it would reset the text and re-trigger the watcher.
            TextBox2.super.setTable(TextBoxWidget.textKey, text.toString());
            Object handler = TextBox2.super.getTable(onTextChangeKey);
            if (handler instanceof Function) {
                ((Function) handler).executeAsync(new Object[]{TextBox2.this, text.toString()});
            }
        }

        public void afterTextChanged(Editable editable) {
        }
    };

    public final transient TextView.OnEditorActionListener doneActionListener = new TextView.OnEditorActionListener() {
        // Runs for every editor action; actionId is not checked.
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            Object handler = TextBox2.super.getTable(onDoneKey);
            if (handler instanceof Function) {
                ((Function) handler).executeAsync(new Object[]{TextBox2.this});
            }
            // False leaves the action unconsumed, so the editor's default handling still runs.
            return false;
        }
    };

    public TextBox2(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, basicConfig.map.size(), 1f, true);
        initModel(basicConfig, layoutConfig, pspConfig, BASIC_KEYS);
    }

    /** An enabled box can take the keyboard, so its form resizes for the keyboard (FlexContainer counts it). */
    public boolean isKeyboardTracked() {
        // Only an explicit false disables; nil or absent counts as enabled.
        return !Boolean.FALSE.equals(super.getTable(ATTR_WIDGET_ENABLE));
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Changes reach the view only after getWidget has built it. Before that they only land in
        // the table, and getWidget applies them.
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
        textField = new TextFieldView(KonyMain.getActContext(), 0);
        textField.setSingleLine();
        textField.attachToLayout();
        textField.setStateListener(this);
        widgetState = KONY_WIDGET_RESTORE;
        for (String key : VIEW_KEYS) {
            Object value = super.getTable(key);
            // Nil values are skipped, and the view keeps its defaults.
            if (value != LuaNil.nil) {
                applyProperty(key, value);
            }
        }
        // Added after the initial text, so building the view doesn't call onTextChange.
        textField.addTextWatcher(textWatcher);
        textField.setEditorActionListener(doneActionListener);
        // widgetView is still null during the loop above, so applying text there leaves the
        // watcher off until the line before.
        widgetView = textField;
        if (isParentTypeFlex()) {
            applyFlexLayout();
        }
        // Applied even for nil; nil isn't false, so the box is visible.
        applyProperty(ATTR_WIDGET_ISVISIBLE, super.getTable(ATTR_WIDGET_ISVISIBLE));
        if (KonyMain.widgetIdsEnabled) {
            setWidgetID(textField);
        }
        return widgetView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        if (textField == null || !(key instanceof String)) {
            return;
        }
        // interned so == can match the constant keys, which are interned literals.
        String k = ((String) key).intern();
        boolean set = value != null && value != LuaNil.nil;
        if (k == TextBoxWidget.textKey) {
            // The script's own text: the watcher is off meanwhile, so onTextChange is not called.
            // (getWidget adds it once the view is made.)
            textField.removeTextWatcher(textWatcher);
            // Nil sets empty text.
            textField.setText(set ? String.valueOf(value) : "");
            if (widgetView != null) {
                textField.addTextWatcher(textWatcher);
            }
            // The table takes the view's text back, which the length limit may have cut.
            super.setTable(TextBoxWidget.textKey, textField.getText());
        } else if (k == placeholderKey) {
            textField.setHintText(set ? String.valueOf(value) : null);
        } else if (k == TextBoxWidget.maxTextLengthKey) {
            // No limit (nil) is the largest one.
            textField.setMaxLength(value instanceof Number ? ((Number) value).intValue() : Integer.MAX_VALUE);
        } else if (k == restrictCharactersSetKey) {
            // An empty set is treated like nil: null is passed.
            textField.setAllowedChars(set && String.valueOf(value).length() > 0 ? String.valueOf(value) : null);
        } else if (k == TextBoxWidget.secureTextEntryKey) {
            // Only Boolean true passes true; nil and any other value pass false.
            textField.setPasswordShown(Boolean.TRUE.equals(value));
        } else if (k == ATTR_WIDGET_SKIN || k == ATTR_WIDGET_FOCUS_SKIN) {
            Skin skin = set ? ThemeManager.resolveThemeProperties(value) : null;
            if (k == ATTR_WIDGET_SKIN) {
                textField.setUnfocusedStyle(skin);
            } else {
                textField.setFocusedStyle(skin);
            }
            // Redrawn after either skin change so it shows at once.
            textField.refreshDrawables();
        } else if (k == ATTR_WIDGET_ENABLE) {
            textField.setEnabledState(!Boolean.FALSE.equals(value));
        } else if (k == ATTR_WIDGET_ISVISIBLE) {
            textField.setVisible(toVisibility(!Boolean.FALSE.equals(value)));
        } else {
            super.applyProperty(key, value);
        }
    }

    @Override
    public void cleanup() {
        if (textField != null) {
            textField.removeTextWatcher(textWatcher);
            textField.releaseResources();
            textField = null;
        }
        super.cleanup();
    }

    @Override
    public String getType() {
        return "TextBox2";
    }

    @Override
    public Hashtable getProperties() {
        // A new table on each call, listing only these three keys with their type names.
        Hashtable properties = new Hashtable();
        properties.put(TextBoxWidget.textKey, "string");
        properties.put(placeholderKey, "string");
        properties.put(TextBoxWidget.maxTextLengthKey, "number");
        return properties;
    }

    @Override
    public String getWidgetDefaultProperty() {
        return TextBoxWidget.textKey;
    }

    @Override
    public boolean isInputWidget() {
        return true;
    }

    @Override
    public void setFocus() {
        if (textField != null) {
            textField.requestInputFocus();
        }
    }

    @Override
    public String toString() {
        return "LuaTextBox2: " + super.getTable(ATTR_WIDGET_ID);
    }
}
