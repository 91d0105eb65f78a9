/*
 * Wraps one multi-line EditText, built by initialize, and keeps its input settings in fields:
 * input class, variation, capitalization, suggestions, secure mode, filters, line counts and
 * skins. Each setter pushes its field into the editor through applyInputType, applyFilters,
 * applyLines or refreshSkin, so one setting never drops another; input type and line settings made
 * before initialize are applied when it runs. A focus change on the editor drives three steps in
 * order: keyboard will/did events to keyboardListener, a skin refresh so the focus skin shows,
 * then the caller's focus listener. The editor is either a child of this layout or taken out for a
 * flex parent, as chosen by prepareForBoxLayout and prepareForFlexLayout. Size, margin and weight
 * changes are staged in editorParams and boxParams and applied by refreshLayout.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The view of the TextArea2 widget: a multi-line EditText (getInnerView). In a box parent it sits
 * in this LinearLayout, which carries weight and alignment; in a flex parent the EditText is used
 * alone. Focus changes are reported as keyboard appear/hide events, the back key as well.
 */
public class TextAreaView extends LinearLayout {
    /** Keyboard events of the text area, reported to the widget. */
    public interface KeyboardListener {
        void onKeyboardWillAppear();

        void onKeyboardDidAppear();

        void onKeyboardWillHide();

        void onKeyboardDidHide();

        void onBackKeyPress();
    }

    /**
     * Set by the widget; while it is null, no keyboard or back-key events are sent.
     */
    public KeyboardListener keyboardListener;
    /** Set while the view overwrites its own text with a same-length text (wiping secure text). */
    public boolean skipNextTextChange;

    /**
     * Passed to the inner EditText as its default style attribute and fixed for the view's life.
     */
    private final int editorStyle;
    private EditText editor;
    /**
     * Params of the EditText inside this layout; the size and margin setters write here and
     * refreshLayout applies them.
     */
    private final LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Params of this LinearLayout in a box parent, applied by prepareForBoxLayout and
     * refreshLayout.
     */
    private final LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Stored here rather than on the LinearLayout, because focus happens on the inner EditText and
     * its own listener forwards to this one.
     */
    private OnFocusChangeListener focusListener;
    private Skin skin;
    private Skin focusSkin;
    /**
     * Taken from the editor's theme in initialize and replaced by setPlaceholderColor; every
     * placeholder setter reuses it, so a new hint keeps the chosen color.
     */
    private int placeholderColor;
    /**
     * With autoResize this is the minimum line count; without it, the exact line count.
     */
    private int visibleLines = 4;
    private boolean autoResize;
    /**
     * These fields hold the separate parts of the input type; applyInputType combines them, so
     * each setter changes one part and keeps the rest.
     */
    private int inputClass = InputType.TYPE_CLASS_TEXT;
    private int inputVariation;
    private int capitalizeFlag;
    private boolean suggestions = true;
    private boolean secure;
    private int maxTextLength;
    private String restrictedCharacters;

    /** editorStyle: the inner EditText's default style attribute (0: the platform's edit text style). */
    public TextAreaView(Context context, int editorStyle) {
        super(context);
        this.editorStyle = editorStyle;
    }

    /** Builds the inner EditText; the other setters need it. */
    public void initialize() {
        // A style of 0 falls back to the platform edit text style. onKeyPreIme sees the back key
        // before the input method consumes it.
        editor = new EditText(getContext(), null, editorStyle != 0 ? editorStyle : android.R.attr.editTextStyle) {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                // Only the key release is reported, so one back press gives one onBackKeyPress.
                // Returning the super result keeps the normal back handling, such as closing the
                // keyboard.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboardListener != null) {
                    keyboardListener.onBackKeyPress();
                }
                return super.onKeyPreIme(keyCode, event);
            }
        };
        // Text starts at the top left, as a multi-line area needs; setContentGravity can replace
        // this later.
        editor.setGravity(Gravity.TOP | Gravity.LEFT);
        // Needs the editor to exist; it keeps the theme's hint color as the default placeholder
        // color.
        placeholderColor = editor.getCurrentHintTextColor();
        editor.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // Order matters: keyboard events come first, then refreshSkin, which reads
                // isFocused to pick the focus skin, then the caller's listener.
                reportKeyboard(hasFocus);
                refreshSkin();
                if (focusListener != null) {
                    focusListener.onFocusChange(view, hasFocus);
                }
            }
        });
        // Applies input type and line settings stored before initialize, since both helpers return
        // early while editor is null.
        applyInputType();
        applyLines();
        // The editor starts inside this layout (box form); prepareForFlexLayout takes it out
        // again.
        addView(editor, editorParams);
    }

    private void reportKeyboard(boolean shown) {
        if (keyboardListener == null) {
            return;
        }
        // The will and did events of each pair are sent back to back from the focus change, not
        // timed with the keyboard's own animation; focus gained counts as shown.
        if (shown) {
            keyboardListener.onKeyboardWillAppear();
            keyboardListener.onKeyboardDidAppear();
        } else {
            keyboardListener.onKeyboardWillHide();
            keyboardListener.onKeyboardDidHide();
        }
    }

    public View getInnerView() {
        return editor;
    }

    /** The focus listener is the inner EditText's (called after the keyboard events). */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // Not passed to super, so focus on the LinearLayout itself is never watched; the editor's
        // listener calls this one with the editor as the view.
        focusListener = listener;
    }

    @Override
    public OnFocusChangeListener getOnFocusChangeListener() {
        return focusListener;
    }

    public void setTextValue(String text) {
        // setText runs the filters set by applyFilters, so text set here is also cut to
        // maxTextLength and loses restricted characters.
        editor.setText(text);
    }

    public String getTextValue() {
        return editor.getText().toString();
    }

    public void addTextWatcher(TextWatcher watcher) {
        // Watchers also see the overwrite in clearSecureText and can tell it apart by
        // skipNextTextChange.
        editor.addTextChangedListener(watcher);
    }

    public void removeTextWatcher(TextWatcher watcher) {
        editor.removeTextChangedListener(watcher);
    }

    /** Shows the text masked. */
    public void setSecureText(CharSequence text) {
        // Secure only switches text-class input to the password variation (see applyInputType);
        // the type is set before the text so the text is masked from the start.
        secure = true;
        applyInputType();
        editor.setText(text);
    }

    /** Overwrites the characters in place before dropping them, so no copy of a secret stays. */
    public void clearSecureText() {
        // The editor's own Editable is changed rather than a copy, so the characters in its buffer
        // are the ones overwritten.
        Editable text = editor.getText();
        // Watchers run inside replace, so the flag is true exactly while they see the overwrite.
        // For example, "abc" becomes three zero characters of the same length before clear empties
        // it.
        skipNextTextChange = true;
        text.replace(0, text.length(), new String(new char[text.length()]));
        skipNextTextChange = false;
        // clear notifies watchers again with the flag already false, so this change comes through
        // as a normal edit.
        text.clear();
    }

    /** 0 phone, 1 numeric, 2 any text, 3 date/time. */
    public void setInputMode(int mode) {
        // Only the class changes; inputVariation and capitalizeFlag stay stored. Mode 2 and any
        // unknown value fall to plain text.
        switch (mode) {
            case 0:
                inputClass = InputType.TYPE_CLASS_PHONE;
                break;
            case 1:
                inputClass = InputType.TYPE_CLASS_NUMBER;
                break;
            case 3:
                inputClass = InputType.TYPE_CLASS_DATETIME;
                break;
            default:
                inputClass = InputType.TYPE_CLASS_TEXT;
                break;
        }
        applyInputType();
    }

    /**
     * Keyboard layouts in the iOS order the script API follows: 0 default, 1 ASCII, 2 numbers and
     * punctuation, 3 URL, 4 number pad, 5 phone pad, 6 name/phone, 7 e-mail.
     */
    public void setKeyboardStyle(int style) {
        // Each row is {input class, variation or number flags}, indexed by style.
        int[][] kinds = {
                {InputType.TYPE_CLASS_TEXT, 0},
                {InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD},
                {InputType.TYPE_CLASS_NUMBER, InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL},
                {InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_VARIATION_URI},
                {InputType.TYPE_CLASS_NUMBER, 0},
                {InputType.TYPE_CLASS_PHONE, 0},
                {InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_VARIATION_PERSON_NAME},
                {InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS}};
        // A style below 0 or above 7 falls back to row 0, the plain text keyboard. For example,
        // style 2 gives the number class with signed and decimal flags.
        int[] kind = style >= 0 && style < kinds.length ? kinds[style] : kinds[0];
        inputClass = kind[0];
        inputVariation = kind[1];
        applyInputType();
    }

    /** 0 all characters, 1 words, 2 sentences, 3 (the default) none. */
    public void setAutoCapitalize(int mode) {
        int[] flags = {InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES};
        // Mode 3 and any value outside 0..2 add no capitalization flag.
        capitalizeFlag = mode >= 0 && mode < flags.length ? flags[mode] : 0;
        applyInputType();
    }

    public void setAutoSuggestions(boolean enabled) {
        suggestions = enabled;
        applyInputType();
    }

    private void applyInputType() {
        if (editor == null) {
            return;
        }
        // Example: text class, capitalization mode 1, suggestions off and not secure gives TEXT |
        // MULTI_LINE | CAP_WORDS | NO_SUGGESTIONS, plus the variation from setKeyboardStyle.
        int type = inputClass;
        if (inputClass == InputType.TYPE_CLASS_TEXT) {
            // When secure, the password variation takes the place of the keyboard-style variation
            // rather than being added to it, since a variation is one value and not a flag.
            type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE | capitalizeFlag
                    | (secure ? InputType.TYPE_TEXT_VARIATION_PASSWORD : inputVariation)
                    | (suggestions ? 0 : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } else {
            // For other classes, only the non-class bits of inputVariation are added, such as
            // SIGNED | DECIMAL for style 2; capitalization, suggestions and secure have no effect.
            type |= inputVariation & ~InputType.TYPE_MASK_CLASS;
        }
        editor.setInputType(type);
        // setInputType turns single-line mode on for a type without the multi-line flag, so
        // multi-line is forced back. setSingleLine itself resets the line limits, so applyLines
        // sets them again afterwards.
        editor.setSingleLine(false);
        applyLines();
    }

    /** 0: no limit. */
    public void setMaxTextLength(int length) {
        maxTextLength = length;
        applyFilters();
    }

    /** Characters that can't be typed or pasted (null: none). */
    public void setRestrictedCharacters(String characters) {
        restrictedCharacters = characters;
        applyFilters();
    }

    private void applyFilters() {
        // The whole filter array is rebuilt on each call, so setting one limit keeps the other.
        ArrayList<InputFilter> filters = new ArrayList<InputFilter>();
        if (restrictedCharacters != null && restrictedCharacters.length() > 0) {
            filters.add(new InputFilter() {
                // Reads restrictedCharacters at each edit. It returns null to keep the insert as
                // it is, or only the allowed characters: with restricted "ab", pasting "cab"
                // inserts "c".
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    StringBuilder kept = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        if (restrictedCharacters.indexOf(source.charAt(i)) < 0) {
                            kept.append(source.charAt(i));
                        }
                    }
                    return kept.length() == end - start ? null : kept;
                }
            });
        }
        // Added after the character filter, so the limit counts only characters that survive it.
        if (maxTextLength > 0) {
            filters.add(new InputFilter.LengthFilter(maxTextLength));
        }
        // Uses editor with no null check, so the two filter setters need initialize to have run.
        editor.setFilters(filters.toArray(new InputFilter[0]));
    }

    public void setVisibleLines(int lines) {
        visibleLines = lines;
        applyLines();
    }

    /** With auto resize the area grows with its text from the visible lines on. */
    public void setAutoResize(boolean resize) {
        autoResize = resize;
        applyLines();
    }

    private void applyLines() {
        if (editor == null) {
            return;
        }
        // With autoResize the editor starts at visibleLines and grows without limit as lines are
        // added. Otherwise setLines fixes the height to exactly visibleLines lines and the text
        // scrolls.
        if (autoResize) {
            editor.setMinLines(visibleLines);
            editor.setMaxLines(Integer.MAX_VALUE);
        } else {
            editor.setLines(visibleLines);
        }
    }

    public void setTextCopyable(boolean copyable) {
        // Turning long click off blocks long-press selection; the callback below also blocks any
        // selection menu that starts another way.
        editor.setLongClickable(copyable);
        editor.setCustomSelectionActionModeCallback(copyable ? null : new ActionMode.Callback() {
            // Returning false cancels the action mode, so no copy or cut menu appears. A null
            // callback brings the default menu back.
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    public void setPlaceholder(String text) {
        editor.setHint(text);
        // The hint color is set again so a new hint keeps the chosen placeholder color.
        editor.setHintTextColor(placeholderColor);
    }

    /** The hint in the given font size (sp; 0: the text's size) and the placeholder color. */
    public void setPlaceholderWithSize(String text, float size) {
        SpannableString hint = new SpannableString(text);
        if (size > 0) {
            // With true, AbsoluteSizeSpan reads the size as density-independent pixels. The float
            // is cut to an int, so 14.7 becomes 14.
            hint.setSpan(new AbsoluteSizeSpan((int) size, true), 0, hint.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // The span fixes the color as it is at this call; it draws over a hint text color set
        // later by setPlaceholderColor.
        hint.setSpan(new ForegroundColorSpan(placeholderColor), 0, hint.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        editor.setHint(hint);
    }

    public void setPlaceholderColor(int color) {
        placeholderColor = color;
        editor.setHintTextColor(color);
    }

    public void setPlaceholderSkin(Skin skin) {
        // A null skin leaves the placeholder color as it is.
        if (skin != null) {
            setPlaceholderColor(skin.getTextColor());
        }
    }

    public void setSkin(Skin skin) {
        // setSkin and setFocusSkin only store the skin; refreshSkin applies it on the next focus
        // change or layout switch.
        this.skin = skin;
    }

    public void setFocusSkin(Skin skin) {
        focusSkin = skin;
    }

    /** Background from the skins (the focus skin while focused) and the current skin's font. */
    public void refreshSkin() {
        if (editor == null) {
            return;
        }
        // With no skins at all, the editor keeps its theme background.
        if (skin != null || focusSkin != null) {
            StateListDrawable background = new StateListDrawable();
            Drawable normal = skin != null ? skin.createBackground(true) : null;
            // The focused entry goes first because a StateListDrawable uses the first match and
            // the empty state set matches every state. Without a normal skin, an unfocused editor
            // has no background drawable.
            if (focusSkin != null) {
                background.addState(new int[] {android.R.attr.state_focused}, focusSkin.createBackground(true));
            }
            if (normal != null) {
                background.addState(new int[0], normal);
            }
            editor.setBackground(background);
        }
        // Font and text settings come from the focus skin only while focused and one exists;
        // otherwise from the normal skin.
        Skin current = editor.isFocused() && focusSkin != null ? focusSkin : skin;
        if (current != null) {
            current.applyTo(editor);
        }
    }

    public void setContentGravity(int gravity) {
        editor.setGravity(gravity);
    }

    /** Where the area sits in its box. */
    public void setWidgetAlignment(int gravity) {
        // The LinearLayout's gravity moves the editor within this layout, so it only matters in
        // box form.
        setGravity(gravity);
    }

    public void setWidgetVisibility(int visibility) {
        // Both views are set because in flex form the editor is outside this layout and follows
        // only its own visibility.
        setVisibility(visibility);
        editor.setVisibility(visibility);
    }

    public void setWidgetEnabled(boolean enabled) {
        setEnabled(enabled);
        editor.setEnabled(enabled);
    }

    public void setAccessibilityText(String text) {
        editor.setContentDescription(text);
    }

    /** Autofill importance (View.IMPORTANT_FOR_AUTOFILL_*); platforms before 26 have no autofill. */
    public void updateImportantForAutofill(int mode) {
        // setImportantForAutofill exists from API 26 on; on older platforms the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editor.setImportantForAutofill(mode);
        }
    }

    public void applyAutofillHint(String hint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A hint only takes effect if the editor takes part in autofill, so importance is
            // forced to yes first.
            editor.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
            editor.setAutofillHints(hint);
        }
    }

    /** Padding (left, top, right, bottom, px) inside the text area. */
    public void setPaddingValues(int[] padding) {
        // Arrays with fewer than four values are ignored.
        if (padding != null && padding.length >= 4) {
            editor.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
    }

    /** Margins (left, top, right, bottom, px) around the text area in its box. */
    public void setMarginValues(int[] margins) {
        LayoutUtils.applyMargins(margins, editor, editorParams);
    }

    public void setHExpand(boolean expand) {
        // Writes both params, so the editor fills this layout and the layout fills its box; the
        // change shows after refreshLayout.
        editorParams.width = expand ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        boxParams.width = editorParams.width;
    }

    public void setVExpand(boolean expand) {
        editorParams.height = expand ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        boxParams.height = editorParams.height;
    }

    public void setWidgetWidth(int width) {
        // Only the editor's params change and this layout keeps its own; refreshLayout applies the
        // change.
        editorParams.width = width;
    }

    public void setWidgetHeight(int height) {
        editorParams.height = height;
    }

    /** A share of the row: the box takes no width of its own and grows by weight. */
    public void setLayoutWeight(float weight) {
        // A width of 0 with a weight lets a LinearLayout parent share out width by weight alone;
        // weights 1 and 3 split a row 25% and 75%.
        boxParams.width = 0;
        boxParams.weight = weight;
    }

    /** For a flex parent: the EditText is used alone. */
    public void prepareForFlexLayout() {
        // A view can have only one parent, so the editor leaves this layout before a flex parent
        // adds it.
        if (editor.getParent() == this) {
            removeView(editor);
        }
        refreshSkin();
    }

    /** For a box parent: the EditText inside this layout. */
    public void prepareForBoxLayout() {
        // The editor is added back only when it is not already a child here.
        if (editor.getParent() != this) {
            addView(editor, editorParams);
        }
        setLayoutParams(boxParams);
        refreshSkin();
    }

    /** Applies changed sizes, margins or weight. */
    public void refreshLayout() {
        // The params objects were changed in place, so they are set again to take effect; in flex
        // form only a new layout is requested.
        if (editor.getParent() == this) {
            editor.setLayoutParams(editorParams);
            setLayoutParams(boxParams);
        }
        requestLayout();
    }

    public void requestFlexLayout() {
        editor.requestLayout();
    }

    public boolean isLayoutInProgress() {
        return isInLayout() || editor.isInLayout();
    }

    public void onOrientationChanged() {
        refreshLayout();
    }

    public void requestInputFocus() {
        // The keyboard is requested only when the editor actually took focus; SHOW_IMPLICIT lets
        // the system decline.
        if (editor.requestFocus()) {
            InputMethodManager input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (input != null) {
                input.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /** Drops the listeners and takes the EditText out, so both can be collected. */
    public void releaseView() {
        keyboardListener = null;
        focusListener = null;
        // The listener is cleared before removal, so focus lost by removing the editor sends no
        // keyboard events.
        editor.setOnFocusChangeListener(null);
        if (editor.getParent() instanceof ViewGroup) {
            ((ViewGroup) editor.getParent()).removeView(editor);
        }
    }
}
