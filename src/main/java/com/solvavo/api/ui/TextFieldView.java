/*
 * Wraps one EditText or AutoCompleteTextView in a LinearLayout and styles and configures it from
 * script-side settings: skins for the focused, unfocused and empty-with-hint states, padding,
 * keyboard type, input filters, suggestions and input-session callbacks. Many setters only record
 * state in fields such as inputFlags, the background drawables or the two LayoutParams.
 * applyInputType, applyKeyListener and refreshDrawables then push that state onto the editor, so
 * those changes show only once one of them runs. attachToLayout must run once to add the editor.
 * The inner editor classes send drawable-state, scale, touch, IME and back-key events to the outer
 * view, which tracks an idle, active or composing session in inputState and reports each change to
 * an InputStateListener.
 */
package com.solvavo.api.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.PaddedDrawable;
import app.layout.MeasurableView;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import app.animation.FlexNativeView;

/**
 * Implements ScalableInput by forwarding to the inner editor through editorCallbacks, so scale and
 * scroll-lock state live in the editor classes rather than here.
 */
public final class TextFieldView extends LinearLayout implements ScalableInput {
    /**
     * The wrapped input view: an AutoCompleteView when the constructor type is 1, otherwise an
     * EditTextView. Both implement ScalableInput, which editorCallbacks relies on.
     */
    private EditText editor;
    /**
     * The same object as editor, cast once in the constructor so that ScalableInput calls can be
     * delegated without a cast each time.
     */
    private ScalableInput editorCallbacks;
    /**
     * Skin for the empty state, set only through setStyle, which ignores calls below
     * platformVersion 8200.
     */
    private Skin textStyle;
    /**
     * Background shown while the text is empty and both textStyle and hintText are set.
     */
    private Drawable alternateBackground;
    /**
     * Set only by setHint, not by setHintText; refreshDrawables needs it to be non-null before it
     * shows the empty-state background.
     */
    private String hintText;
    /**
     * Session states held as instance fields, set to 0, 1 and 2 by the constructor; inputState
     * moves from idle to active when a connection opens or a tap starts input, and to composing on
     * the first batch edit.
     */
    public int STATE_IDLE;
    public int STATE_ACTIVE;
    public int STATE_COMPOSING;
    private Drawable focusedBackground;
    /**
     * Padding currently in use, rescaled from basePadding by setScalePercent; while null,
     * refreshDrawables takes its padding from defaultBackground.
     */
    private Rect paddingRect;
    /**
     * Layout params of this LinearLayout inside its parent, while editorParams are those of the
     * editor inside this layout.
     */
    private LayoutParams contentParams;
    private int minLines;
    /**
     * The value 11 makes applyInputType use the numeric password mode; only setInputVariant(11)
     * sets it.
     */
    private int inputMode;
    private boolean autoComplete;
    /**
     * Sign and decimal options passed to the DigitsKeyListener that applyKeyListener builds for
     * phone-class fields.
     */
    private boolean allowSign;
    private boolean allowDecimal;
    /**
     * Capitalisation flag last added to inputFlags by setInputFlag, so that the next call can take
     * it out again.
     */
    private int variationMask;
    /**
     * Variation bits last ORed into inputFlags by setInputVariant, cleared before each new variant
     * is applied.
     */
    private int classMask;
    /**
     * Makes applyKeyListener install dialer keys instead of digits for phone-class fields.
     */
    private boolean phoneKeys;
    private Drawable normalBackground;
    /**
     * Focus-aware background built by refreshDrawables, only when a focused background exists.
     */
    private StateListDrawable stateBackground;
    /**
     * The length filter currently installed, kept so setMaxLength can swap it out instead of
     * stacking filters.
     */
    private InputFilter.LengthFilter lengthFilter;
    /**
     * Stops attachToLayout from adding the editor a second time.
     */
    private boolean attached;
    private LayoutParams editorParams;
    /**
     * Registered only while textStyle is set, so that empty and non-empty text switch backgrounds.
     */
    private EmptyStateWatcher emptyWatcher;
    private Skin focusedStyle;
    private boolean multiLine;
    /**
     * InputType bits collected by the setters and handed to the editor by applyInputType.
     */
    private int inputFlags;
    private ColorStateList textColors;
    /**
     * The editor's own background as created, captured in the constructor before any skin is
     * applied; used as the fallback for skins that allow it.
     */
    private Drawable defaultBackground;
    private boolean autoCorrectEnabled;
    private boolean passwordRevealed;
    private boolean autoMaskEnabled;
    /**
     * True while setAutoCorrect(false) has added the visible-password variation;
     * setAutoCorrect(true) and setPasswordShown(true) remove it again and clear this flag.
     */
    private boolean passwordMaskPending;
    private ForbiddenCharFilter charFilter;
    /**
     * Characters that ForbiddenCharFilter removes from input; null when no filter is installed.
     */
    private String allowedChars;
    /**
     * Distance the finger may travel in a multi-line field and still count as a tap, scaled from
     * the system slop in the constructor.
     */
    private int touchSlop;
    private BlurOverlay blurOverlay;
    /**
     * Padding exactly as given to setPadding, kept unscaled so that repeated scaling never
     * compounds.
     */
    private Rect basePadding;
    private Skin unfocusedStyle;
    public InputStateListener inputListener;
    private boolean autoGrow;
    /**
     * Last height the auto-grow watcher gave the editor, one line taller than the text.
     */
    private int growHeight;
    private TextWatcher growWatcher;
    /**
     * Line count seen by the auto-grow watcher, so the height is recomputed only when it changes.
     */
    private int lastLineCount;
    private WidgetState stateListener;
    public int inputState;
    /**
     * Suggestion strings; the adapter created in setSuggestions or refreshEditor is built over
     * this same list.
     */
    private ArrayList<String> suggestions;
    private ArrayAdapter<String> suggestions2;
    /**
     * Variant restored when password masking or a pending visible-password flag is removed; -1 by
     * default, which setInputVariant treats like any unknown value.
     */
    private int defaultVariant;
    /**
     * Number of typed characters before suggestions appear; 1 by default and applied only when an
     * adapter is bound.
     */
    private int suggestionThreshold;
    protected boolean textSelectable;
    /**
     * Selection callback and long-click listener installed while text selection is off, kept so
     * they can be removed later.
     */
    private ActionMode.Callback cb;
    private View.OnLongClickListener ol;
    /**
     * Set to true each time updateStyle runs.
     */
    public boolean needsRefresh;
    /**
     * Last touch position of a multi-line drag, updated on each move to get per-event deltas.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Used together with the focused and enabled sets in refreshDrawables; its single entry is
     * negative, which in a state set matches when that state is absent.
     */
    private static final int[] DISABLED_STATE_SET = {-16842910};

    /**
     * Copies the table's strings into suggestions and binds them to the autocomplete adapter; an
     * empty table leaves everything unchanged. Each element must be a String and the editor must
     * be an AutoCompleteTextView (constructor type 1), or the casts throw ClassCastException.
     */
    public final void setSuggestions(LuaTable table) {
        if (!table.list.isEmpty()) {
            int size = table.list.size();
            String[] items = new String[size];

            for (int i = 0; i < size; ++i) {
                items[i] = (String) table.list.elementAt(i);
            }

            if (items.length > 0) {
                if (this.suggestions == null) {
                    this.suggestions = new ArrayList();
                }

                this.suggestions.clear();
                this.suggestions.addAll(Arrays.asList(items));
            }

            // An existing adapter is refilled in place rather than replaced, so the threshold set
            // when it was first bound stays in effect.
            if (this.suggestions2 != null) {
                // swap in an empty adapter while the existing one is refilled
                ((AutoCompleteTextView) this.editor).setAdapter(new ArrayAdapter(KonyMain.getAppContext(), 17367050, new ArrayList()));
                this.suggestions2.clear();
                int count = items.length;

                for (int i = 0; i < count; ++i) {
                    this.suggestions2.add(items[i]);
                }

                ((AutoCompleteTextView) this.editor).setAdapter(this.suggestions2);
            } else {
                // The first call creates the adapter over the suggestions list itself and applies
                // suggestionThreshold.
                this.suggestions2 = new ArrayAdapter(KonyMain.getAppContext(), 17367050, this.suggestions);
                ((AutoCompleteTextView) this.editor).setThreshold(this.suggestionThreshold);
                ((AutoCompleteTextView) this.editor).setAdapter(this.suggestions2);
            }

        }
    }


	/**
	 * Stores the strings without touching any adapter; refreshEditor later builds the adapter from
	 * them when the field was created with autocomplete.
	 */
	public final void cacheSuggestions(LuaTable table) {
        if (!table.list.isEmpty()) {
            int size = table.list.size();
            String[] items = new String[size];

            for (int i = 0; i < size; ++i) {
                items[i] = (String) table.list.elementAt(i);
            }

            if (items.length > 0) {
                if (this.suggestions == null) {
                    this.suggestions = new ArrayList();
                }

                this.suggestions.clear();
                this.suggestions.addAll(Arrays.asList(items));
            }

        }
    }


	/**
	 * Only stored; it takes effect the next time setSuggestions or refreshEditor binds a new
	 * adapter.
	 */
	public final void setThreshold2(int threshold) {
        this.suggestionThreshold = threshold;
    }

    /**
     * Builds the focused background from the skin and falls back to the editor's default
     * background when the skin yields none but allows the fallback. A null skin clears it, so
     * refreshDrawables then uses the unfocused background alone. Nothing is redrawn until
     * refreshDrawables runs.
     */
    public final void setFocusedStyle(Skin style) {
        this.focusedStyle = style;
        if (style != null) {
            this.focusedBackground = style.createBackground(true);
            if (this.focusedBackground == null && style.usesBackgroundFallback()) {
                this.focusedBackground = this.defaultBackground;
            }
        } else {
            this.focusedBackground = null;
        }

    }

    /**
     * Like setFocusedStyle, except that a null skin restores the default background instead of
     * leaving none, so refreshDrawables always has an unfocused background.
     */
    public final void setUnfocusedStyle(Skin style) {
        this.unfocusedStyle = style;
        if (style != null) {
            this.normalBackground = style.createBackground(true);
            if (this.normalBackground == null && style.usesBackgroundFallback()) {
                this.normalBackground = this.defaultBackground;
            }
        } else {
            this.normalBackground = this.defaultBackground;
        }

    }

    /**
     * Delegates to LayoutUtils with the values in left, top, right, bottom order; the array must
     * hold at least four entries.
     */
    public final void applyMargins(int[] margins) {
        int left = margins[0];
        int top = margins[1];
        int right = margins[2];
        int bottom = margins[3];
        LayoutUtils.applyMargins(margins, this, this.contentParams);
    }

    /**
     * Records the padding twice: basePadding keeps the values as given, while paddingRect is
     * rescaled by setScalePercent, e.g. a base of 20 at 150 percent becomes 30. Both are only
     * stored; refreshDrawables applies them.
     */
    public final void setPadding(int[] padding) {
        this.paddingRect = new Rect();
        this.paddingRect.left = padding[0];
        this.paddingRect.top = padding[1];
        this.paddingRect.right = padding[2];
        this.paddingRect.bottom = padding[3];
        this.basePadding = new Rect();
        this.basePadding.left = padding[0];
        this.basePadding.top = padding[1];
        this.basePadding.right = padding[2];
        this.basePadding.bottom = padding[3];
    }

    public final void setText(String text) {
        CharSequence sequence;
        // Picks the skin that matches the current focus and lets it format the text.
        label40: {
            if (this.hasFocus()) {
                if (this.focusedStyle != null) {
                    sequence = this.focusedStyle.formatText(text);
                    break label40;
                }
            } else if (this.unfocusedStyle != null) {
                sequence = this.unfocusedStyle.formatText(text);
                break label40;
            }

            // Reached when the skin for the current focus is null; a null result from formatText
            // also falls back to the raw text below.
            sequence = null;
        }

        if (sequence == null) {
            sequence = text;
        }

        // The cursor is moved to the end so typing continues after the new text.
        this.editor.setText(sequence);
        this.editor.setSelection(this.editor.getText().length());
    }

    /**
     * Sets the text without skin formatting; the cursor is moved to the end only for non-null
     * input.
     */
    public final void setTextSequence(CharSequence sequence) {
        this.editor.setText(sequence);
        if (sequence != null) {
            this.editor.setSelection(this.editor.getText().length());
        }

    }

    /**
     * Applies the visibility to both the editor and its container, so neither keeps space or draws
     * on its own.
     */
    public final void setVisible(int visibility) {
        this.editor.setVisibility(visibility);
        this.setVisibility(visibility);
    }

    /**
     * Unlike setHint, this leaves hintText untouched, so refreshDrawables never switches to the
     * empty-state background because of this hint.
     */
    public final void setHintText(String hint) {
        this.editor.setEllipsize(TextUtils.TruncateAt.END);
        this.editor.setHint(hint);
    }

    /**
     * Records hintText, which together with textStyle enables the empty-state background, then
     * sizes the hint with an AbsoluteSizeSpan over the whole text, converting textSize from sp to
     * pixels; e.g. 14 sp at a scaled density of 2 gives 28 px. When Build.MANUFACTURER matches the
     * string checked below, the hint is set plain, without the size span.
     */
    public final void setHint(String hint, float textSize) {
        this.hintText = hint;
        this.editor.setEllipsize(TextUtils.TruncateAt.END);
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            this.editor.setHint(hint);
        } else {
            SpannableString spannable = new SpannableString(hint);
            int sizePx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, ((Context)KonyMain.getActContext()).getResources().getDisplayMetrics());
            spannable.setSpan(new AbsoluteSizeSpan(sizePx, false), 0, hint.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            this.editor.setHint(spannable);
        }

    }

    /**
     * When selection is off, a selection callback empties the action menu and a long-click
     * listener consumes long presses; turning selection back on removes both. Both objects are
     * created once and reused, and both read textSelectable live rather than the argument.
     */
    public final void setTextSelectable(final boolean selectable) {
        this.textSelectable = selectable;
        this.editor.setLongClickable(selectable);
        this.editor.setTextIsSelectable(selectable);
        if (selectable) {
            if (this.cb != null) {
                this.editor.setCustomSelectionActionModeCallback(null);
                this.cb = null;
            }

            if (this.ol != null) {
                this.editor.setOnLongClickListener(null);
                this.ol = null;
            }
        } else {
            if (this.cb == null) {
                this.cb = new ActionMode.Callback() {
                    // Returning false aborts the action mode, so no selection toolbar appears
                    // while selection is off.
                    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return TextFieldView.this.textSelectable;
                    }

                    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        if (!TextFieldView.this.textSelectable) {
                            menu.clear();
                        }

                        return false;
                    }

                    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return false;
                    }

                    public final void onDestroyActionMode(ActionMode mode) {
                    }
                };
            }

            if (this.ol == null) {
                this.ol = new View.OnLongClickListener() {
                    public final boolean onLongClick(View view) {
                        // True consumes the long press while selection is off.
                        return !TextFieldView.this.textSelectable || false;
                    }
                };
            }

            this.editor.setCustomSelectionActionModeCallback(this.cb);
            this.editor.setOnLongClickListener(this.ol);
        }

    }

    /**
     * Rebuilds the editor's filter array, removing one filter (matched by equals) and appending
     * another at the end; either may be null, and the other filters keep their order.
     */
    private void replaceFilter(InputFilter added, InputFilter removed) {
        InputFilter[] filters = this.editor.getFilters();
        ArrayList list = new ArrayList(Arrays.asList(filters));
        if (removed != null && list.contains(removed)) {
            list.remove(removed);
        }

        if (added != null) {
            list.add(added);
        }

        this.editor.setFilters((InputFilter[])list.toArray(new InputFilter[list.size()]));
    }

    /**
     * Installs the filter on the first non-null call; later calls only swap the string, since the
     * filter reads allowedChars live. Null removes the filter.
     */
    public final void setAllowedChars(String chars) {
        if (chars == null) {
            this.replaceFilter(null, this.charFilter);
            this.allowedChars = null;
            this.charFilter = null;
        } else {
            this.allowedChars = chars;
            if (this.charFilter == null) {
                this.charFilter = new ForbiddenCharFilter();
                this.replaceFilter(this.charFilter, null);
            }

        }
    }

    /**
     * Ignored below platformVersion 8200. Otherwise it builds the empty-state background, which
     * falls back to normalBackground as it stands at call time, so setUnfocusedStyle should run
     * first. The EmptyStateWatcher stays registered only while a skin is set, and the drawables
     * are refreshed at the end.
     */
    public final void setStyle(Skin style) {
        if (KonyMain.platformVersion < 8200) {
            return;
        }

        this.textStyle = style;
        if (this.textStyle != null) {
            this.alternateBackground = this.textStyle.createBackground(true);
            if (this.alternateBackground == null && this.textStyle.usesBackgroundFallback()) {
                this.alternateBackground = this.normalBackground;
            }
        } else {
            this.alternateBackground = this.normalBackground;
        }

        if (this.textStyle != null) {
            if (this.emptyWatcher == null) {
                this.emptyWatcher = new EmptyStateWatcher();
                this.editor.addTextChangedListener(this.emptyWatcher);
            }
        } else if (this.emptyWatcher != null) {
            this.editor.removeTextChangedListener(this.emptyWatcher);
            this.emptyWatcher = null;
        }

        this.refreshDrawables();
    }

    /**
     * Returns {start, end}; TextView reports -1 for both when there is no selection.
     */
    public final int[] getSelection() {
        int[] selection = new int[]{this.editor.getSelectionStart(), this.editor.getSelectionEnd()};
        return selection;
    }

    /**
     * TextView throws IndexOutOfBoundsException when either index lies outside the text.
     */
    public final void setSelectionRange(int start, int end) {
        this.editor.setSelection(start, end);
    }

    public final void setHintColor(int color) {
        this.editor.setHintTextColor(color);
    }

    /**
     * Width 0 with a weight lets the parent LinearLayout share space by weight; the change shows
     * once applyLayoutParams or attachToLayout sets contentParams.
     */
    public final void setEditorWeight(float weight) {
        this.contentParams.width = 0;
        this.contentParams.weight = weight;
    }

    /**
     * -1 is MATCH_PARENT and -2 WRAP_CONTENT, set on both the container and the editor so that
     * they agree.
     */
    public final void setFillWidth(boolean fill) {
        this.contentParams.width = fill ? -1 : -2;
        this.editorParams.width = fill ? -1 : -2;
    }

    public final void setFillHeight(boolean fill) {
        this.contentParams.height = fill ? -1 : -2;
        this.editorParams.height = fill ? -1 : -2;
    }

    /**
     * Sets both this view's gravity within its parent and the gravity this layout uses to place
     * the editor.
     */
    public final void setTextGravity(int gravity) {
        this.contentParams.gravity = gravity;
        this.setGravity(gravity);
    }

	/**
	 * Reapplies contentParams after later changes and reruns refreshEditor; unlike attachToLayout
	 * it can run any number of times.
	 */
	public final void applyLayoutParams() {
        this.setLayoutParams(this.contentParams);
        this.refreshEditor();
    }

    /**
     * Runs once, because addView throws if the editor already has a parent.
     */
    public final void attachToLayout() {
        if (!this.attached) {
            this.setLayoutParams(this.contentParams);
            this.addView(this.editor, this.editorParams);
            this.refreshEditor();
            this.attached = true;
        }

    }

    /**
     * Pushes the stored flags to the editor, rebinds suggestions and redraws the backgrounds.
     */
    public final void refreshEditor() {
        this.applyInputType();
        this.applyKeyListener();
        if (this.autoComplete && this.suggestions != null) {
            // A fresh adapter is created on each call, replacing any adapter bound by
            // setSuggestions.
            this.suggestions2 = new ArrayAdapter(KonyMain.getAppContext(), 17367050, this.suggestions);
            ((AutoCompleteTextView)this.editor).setThreshold(this.suggestionThreshold);
            ((AutoCompleteTextView)this.editor).setAdapter(this.suggestions2);
        }

        // Inside a FlexNativeView the backgrounds are redrawn here only when the editor's scroll
        // lock is set; with any other parent they always are.
        if (!(this.editor.getParent() instanceof FlexNativeView) || ((ScalableInput)this.editor).isScrollLocked()) {
            this.refreshDrawables();
        }

    }

    public final View getView() {
        return this.editor;
    }

    /**
     * ORing TYPE_CLASS_TEXT sets the text class bit without clearing other class bits. The text is
     * left-aligned and vertically centred.
     */
    public final void setSingleLine() {
        // Only inputFlags changes here; the keyboard sees it once applyInputType runs.
        this.editor.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        this.inputFlags |= InputType.TYPE_CLASS_TEXT;
        this.editor.setLines(1);
        this.editor.setMaxLines(1);
        this.editor.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    /**
     * Multi-line shows at least 4 lines, top-left aligned. The scrollbar setup runs
     * on every SDK level except 20. Its failures are only logged, and the vertical scrollbar is
     * enabled either way.
     */
    public final void setMultiLine() {
        this.multiLine = true;
        this.editor.setMinLines(4);
        this.editor.setGravity(Gravity.TOP | Gravity.LEFT);
        if (KonyMain.mSDKVersion <= Build.VERSION_CODES.KITKAT || KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
            int[] attrs = new int[]{16842851, 16842852, 16842853, 16842879, 16842856, 16842857, 16843433, 16843432, 16842974, 16842879, 16842854, 16842855, 16843099, 16843006, 16842880, 16843434};

            try {
                // obtainStyledAttributes resolves the listed attributes against the application
                // context's theme into a TypedArray, which is recycled after the reflective call.
                TypedArray array = KonyMain.getAppContext().obtainStyledAttributes(attrs);
                // scrollbars of a view created in code are only set up through this hidden method
                Method method = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
                method.setAccessible(true);
                if (method != null) {
                    method.invoke(this.editor, array);
                }

                array.recycle();
            } catch (ArrayIndexOutOfBoundsException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyTextView2", "Something unecpected happend with intializing scrollbars received arrayindex exception");
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyTextView2", "Something unecpected happend with intializing scrollbars received exception");
            }
        }

        this.editor.setVerticalScrollBarEnabled(true);
    }

    /**
     * For text-class fields this toggles the password variation in inputFlags; for other classes
     * it masks or unmasks the text through the transformation method alone. Both the input type
     * and the key listener are reapplied at the end.
     */
    public final void setPasswordShown(boolean secure) {
        // VISIBLE_PASSWORD (0x90) shares its 0x80 bit with PASSWORD, so a pending visible flag
        // left by setAutoCorrect(false) is removed first; otherwise the check below would find the
        // password bit already set and do nothing.
        if (secure && this.passwordMaskPending && (this.inputFlags & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            this.inputFlags &= ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            this.passwordMaskPending = false;
        }

        // E.g. inputFlags 0x81, text class with the password variation, masks to class 0x1 and
        // takes this branch, while a phone field of class 0x3 takes the transformation-method
        // branch.
        if ((this.inputFlags & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            if (secure) {
                if ((this.inputFlags & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0) {
                    if (this.passwordRevealed) {
                        // With passwordRevealed set, all other flags such as capitalisation are
                        // dropped and setInputVariant(0) clears the variation bits.
                        this.inputFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        this.setInputVariant(0);
                    } else {
                        this.inputFlags |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }
                }
            } else if ((this.inputFlags & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
                // Unmasking restores the suggestion flag through setAutoCorrect and the default
                // variant; with the default -1, setInputVariant only clears the variation bits.
                this.inputFlags &= ~InputType.TYPE_TEXT_VARIATION_PASSWORD;
                this.setAutoCorrect(this.autoCorrectEnabled);
                this.setInputVariant(this.defaultVariant);
            }
        } else if (secure) {
            this.editor.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            this.editor.setTransformationMethod(null);
        }

        this.applyInputType();
        this.applyKeyListener();
    }

    /**
     * Maps 0 to password, 1 to phone, 2 to plain text and 3 to date-time; any other value keeps
     * inputFlags. Cases 1 to 3 replace the whole flag set, which drops capitalisation and
     * suggestion flags set earlier.
     */
    public final void setKeyboardKind(int kind) {
        switch(kind) {
            case 0:
                // XOR runs only after both bits were found set, so here it clears them.
                if ((this.inputFlags & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    this.inputFlags ^= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }

                // A text field becomes a plain password field; other classes keep their type and
                // are masked by the transformation method.
                if ((this.inputFlags & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
                    this.inputFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                } else {
                    this.editor.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case 1:
                this.inputFlags = InputType.TYPE_CLASS_PHONE;
                break;
            case 2:
                this.inputFlags = InputType.TYPE_CLASS_TEXT;
                break;
            case 3:
                this.inputFlags = InputType.TYPE_CLASS_DATETIME;
                break;
            default:
                break;
        }

        // Re-added because the assignments above overwrite the multi-line flag that setMultiLine
        // depends on.
        if (this.multiLine) {
            this.inputFlags |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        this.applyInputType();
        this.applyKeyListener();
    }

    /**
     * Applies to the editor at once and also remembers the count.
     */
    public final void setMinLineCount(int lines) {
        this.editor.setMinLines(lines);
        this.minLines = lines;
    }

    /**
     * Negative values are ignored. The new filter replaces any earlier length filter, and text
     * already longer than the limit is cut, since filters act only on new edits; e.g. a limit of 5
     * turns "abcdefgh" into "abcde".
     */
    public final void setMaxLength(int maxLength) {
        if (maxLength >= 0) {
            InputFilter.LengthFilter previous = null;
            if (this.lengthFilter != null) {
                previous = this.lengthFilter;
            }

            this.lengthFilter = new InputFilter.LengthFilter(maxLength);
            this.replaceFilter(this.lengthFilter, previous);
            String text = this.getText();
            if (maxLength < text.length()) {
                this.editor.setText(text.substring(0, maxLength));
            }

        }
    }

    public final String getText() {
        return this.editor.getText().toString();
    }

    /**
     * Clears the Editable in place, which notifies text watchers such as EmptyStateWatcher and the
     * auto-grow watcher.
     */
    public final void clearText() {
        Editable text = this.editor.getText();
        text.clear();
    }

    /**
     * Detaches the drawables' callbacks, drops the listeners and releases the blur overlay. Call
     * it last: afterwards defaultBackground is null, and refreshDrawables reads it whenever no
     * padding was set.
     */
    public final void releaseResources() {
        if (this.defaultBackground != null) {
            this.defaultBackground.setCallback(null);
        }

        this.defaultBackground = null;
        if (this.stateBackground != null) {
            this.stateBackground.setCallback(null);
        }

        this.stateBackground = null;
        if (this.normalBackground != null) {
            this.normalBackground.setCallback(null);
        }

        this.normalBackground = null;
        if (this.focusedBackground != null) {
            this.focusedBackground.setCallback(null);
        }

        this.focusedBackground = null;
        this.inputListener = null;
        this.editor.setBackgroundDrawable(null);
        if (this.cb != null) {
            this.editor.setCustomSelectionActionModeCallback(null);
            this.cb = null;
        }

        if (this.ol != null) {
            this.editor.setOnLongClickListener(null);
            this.ol = null;
        }

        this.releaseBlur();
    }

    /**
     * setFocusable(false) also clears focus in touch mode, so enabling has to restore that flag
     * explicitly.
     */
    public final void setEnabledState(boolean enabled) {
        this.editor.setEnabled(enabled);
        this.editor.setFocusable(enabled);
        if (enabled) {
            this.editor.setFocusableInTouchMode(enabled);
        }

    }

    /**
     * The listener receives the selection start and end on every selection change in an
     * EditTextView.
     */
    public final void setStateListener(WidgetState listener) {
        this.stateListener = listener;
    }

    /**
     * The watcher resizes the editor whenever its line count changes, to one line more than the
     * text has; e.g. 3 lines at a 40 px line height give 160 px. It writes the editor's own layout
     * params, so the editor must already be attached.
     */
    public final void setAutoGrow(boolean grow) {
        this.autoGrow = grow;
        if (!grow) {
            if (this.growWatcher != null) {
                this.editor.removeTextChangedListener(this.growWatcher);
                this.growWatcher = null;
            }
        } else if (this.growWatcher == null) {
            this.growWatcher = new TextWatcher() {
                public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
                }

                public final void afterTextChanged(Editable editable) {
                    if (TextFieldView.this.lastLineCount != TextFieldView.this.editor.getLineCount()) {
                        TextFieldView.this.lastLineCount = TextFieldView.this.editor.getLineCount();
                        TextFieldView.this.growHeight = (TextFieldView.this.editor.getLineCount() + 1) * TextFieldView.this.editor.getLineHeight();
                        TextFieldView.this.editor.getLayoutParams().height = TextFieldView.this.growHeight;
                        TextFieldView.this.editor.requestLayout();
                    }

                }
            };
            this.editor.addTextChangedListener(this.growWatcher);
        }

    }

    /**
     * Acts on the given field but compares its state with this view's STATE_COMPOSING, which the
     * constructor sets to 2 in every instance. Only a composing session is ended; idle and active
     * fields are left unchanged.
     */
    public final void endInputSession(TextFieldView field) {
        if (field.inputListener != null && field.inputState == this.STATE_COMPOSING) {
            field.inputListener.onComposeEnd();
            field.inputListener.onInputClosed();
            field.inputState = field.STATE_IDLE;
        }

    }

    private boolean isTextEmpty() {
        Editable text = this.editor.getText();
        return TextUtils.isEmpty(text.toString());
    }

    /**
     * Redraws the background and text colours from the skins. With empty text, a textStyle and a
     * hint from setHint, it shows the empty-state background and returns early, skipping text
     * colours and updateStyle. Otherwise it applies padding, builds a focus-aware
     * StateListDrawable when a focused background exists, sets a ColorStateList and reapplies the
     * current skin.
     */
    public final void refreshDrawables() {
        if (isTextEmpty() && textStyle != null && hintText != null) {
            applyAlternateBackground();
            return;
        }

        // Padding comes from paddingRect when set, otherwise from the default background; a false
        // result from getPadding skips the padding step below.
        Rect rect = new Rect();
        boolean hasPadding = true;
        if (paddingRect != null) {
            rect = paddingRect;
        } else {
            hasPadding = defaultBackground.getPadding(rect);
        }

        if (hasPadding) {
            // A PaddedDrawable takes the padding itself; a plain bitmap has none, so the padding
            // goes on the editor instead.
            if (normalBackground instanceof PaddedDrawable) {
                ((PaddedDrawable) normalBackground).applyPadding(rect);
            } else if (normalBackground instanceof BitmapDrawable) {
                editor.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }

            if (focusedBackground instanceof PaddedDrawable) {
                ((PaddedDrawable) focusedBackground).applyPadding(rect);
            } else if (focusedBackground instanceof BitmapDrawable) {
                editor.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

        // When both states would show the stock background, the state list is skipped and that
        // single drawable is used.
        if (this.normalBackground == this.defaultBackground && this.focusedBackground == this.defaultBackground) {
            this.focusedBackground = null;
        }

        if (this.focusedBackground != null) {
            this.stateBackground = new StateListDrawable();
            // StateListDrawable uses the first entry that matches, so focus is checked before the
            // disabled and enabled sets.
            this.stateBackground.addState(FOCUSED_STATE_SET, this.focusedBackground);
            this.stateBackground.addState(DISABLED_STATE_SET, this.normalBackground);
            this.stateBackground.addState(ENABLED_STATE_SET, this.normalBackground);
            // A list holding a drawable with no constant state (a skin's PaddedDrawable) has none either.
            if (this.stateBackground.getConstantState() != null) {
                ((DrawableContainer.DrawableContainerState)this.stateBackground.getConstantState()).setConstantSize(true);
            }
            this.editor.setBackgroundDrawable(this.stateBackground);
        } else {
            this.editor.setBackgroundDrawable(null);
            this.editor.setBackgroundDrawable(this.normalBackground);
            // Setting a background replaces the view's padding with the drawable's own, so the
            // chosen padding is applied again afterwards.
            if (this.normalBackground == this.defaultBackground) {
                this.editor.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

        // Colours follow the same order: focused text uses the focused skin, then the unfocused
        // one, then black; disabled and enabled text use the unfocused skin or black.
        int[][] states = new int[][]{FOCUSED_STATE_SET, DISABLED_STATE_SET, ENABLED_STATE_SET};
        int[] colors = new int[]{this.focusedStyle != null ? this.focusedStyle.getTextColor() : (this.unfocusedStyle != null ? this.unfocusedStyle.getTextColor() : Color.BLACK),this.unfocusedStyle != null ? this.unfocusedStyle.getTextColor() : Color.BLACK,
        		this.unfocusedStyle != null ? this.unfocusedStyle.getTextColor() : Color.BLACK};
        this.textColors = new ColorStateList(states, colors);
        this.editor.setTextColor(this.textColors);
        this.updateStyle();
    }

    /**
     * Shows the empty-state background, using the same padding rules as refreshDrawables. When
     * Build.MANUFACTURER matches the checked string, the empty-state skin's text size is applied
     * as well.
     */
    private void applyAlternateBackground() {
        Rect rect = new Rect();
        boolean hasPadding = true;
        if (this.paddingRect != null) {
            rect = this.paddingRect;
        } else {
            hasPadding = this.defaultBackground.getPadding(rect);
        }

        if (hasPadding) {
            if (this.alternateBackground instanceof PaddedDrawable) {
                ((PaddedDrawable)this.alternateBackground).applyPadding(rect);
            } else if (this.alternateBackground instanceof BitmapDrawable) {
                this.editor.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

        // setBackgroundDrawable does nothing for the drawable already set, so clearing first makes
        // the same drawable attach again and reset the padding.
        this.editor.setBackgroundDrawable(null);
        this.editor.setBackgroundDrawable(this.alternateBackground);
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && this.textStyle != null) {
            this.editor.setTextSize(this.textStyle.getTextSize());
        }

        if (this.alternateBackground == this.defaultBackground) {
            this.editor.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        }

    }

    /**
     * Applies the skin for the current focus, or Skin.applyDefault when that skin is null. The
     * underline argument is true whenever either skin is underlined, so underlining survives focus
     * changes. It runs on every drawable state change of the editor.
     */
    private void updateStyle() {
        this.needsRefresh = true;
        if (this.editor.isFocused()) {
            if (this.focusedStyle != null) {
                if (this.unfocusedStyle != null && this.unfocusedStyle.isUnderlined()) {
                    this.focusedStyle.applyTo(this.editor, true);
                } else {
                    this.focusedStyle.applyTo(this.editor, this.focusedStyle.isUnderlined());
                }
            } else if (this.unfocusedStyle != null && this.unfocusedStyle.isUnderlined()) {
                Skin.applyDefault(this.editor, false, true);
            } else {
                Skin.applyDefault(this.editor, false, false);
            }
        } else if (this.unfocusedStyle != null) {
            if (this.focusedStyle != null && this.focusedStyle.isUnderlined()) {
                this.unfocusedStyle.applyTo(this.editor, true);
            } else {
                this.unfocusedStyle.applyTo(this.editor, this.unfocusedStyle.isUnderlined());
            }
        } else if (this.focusedStyle != null && this.focusedStyle.isUnderlined()) {
            Skin.applyDefault(this.editor, false, true);
        } else {
            Skin.applyDefault(this.editor, false, false);
        }

    }

    /**
     * Cases 1 to 3 swap the capitalisation flag, XOR-ing out the previous one and OR-ing in the
     * new one; e.g. words then sentences turns 0x2000 off and 0x4000 on. Case 4 adds visible
     * password without touching variationMask, and any other value removes the current
     * capitalisation flag.
     */
    public final void setInputFlag(int flag) {
        switch(flag) {
            case 1:
                this.inputFlags ^= this.variationMask;
                this.variationMask = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                this.inputFlags |= this.variationMask;
                break;
            case 2:
                this.inputFlags ^= this.variationMask;
                this.variationMask = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                this.inputFlags |= this.variationMask;
                break;
            case 3:
                this.inputFlags ^= this.variationMask;
                this.variationMask = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                this.inputFlags |= this.variationMask;
                break;
            case 4:
                this.inputFlags |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            default:
                this.inputFlags ^= this.variationMask;
                this.variationMask = 0;
                break;
        }

        this.applyInputType();
    }

    /**
     * Resets the phone-key, sign and decimal options, then applies one variant: 5 to 8 choose sign
     * and decimal for the digits listener, 11 selects the numeric password mode, 12 dialer keys,
     * and the rest swap the variation bits held in classMask. Values outside 5 to 16 only clear
     * those bits.
     */
    public final void setInputVariant(int variant) {
        this.phoneKeys = false;
        this.allowSign = false;
        this.allowDecimal = false;
        switch(variant) {
            case 5:
                this.allowSign = true;
                break;
            case 6:
                this.allowDecimal = true;
                break;
            case 7:
                this.allowSign = true;
                this.allowDecimal = true;
                break;
            case 8:
                this.allowSign = false;
                this.allowDecimal = false;
                break;
            case 9:
                // AND-NOT followed by OR swaps one variation value for another; e.g. going from 16
                // to 32 turns 0x10 off and 0x20 on.
                this.inputFlags &= ~this.classMask;
                this.classMask = 32;
                this.inputFlags |= this.classMask;
                break;
            case 10:
                this.inputFlags &= ~this.classMask;
                this.classMask = 16;
                this.inputFlags |= this.classMask;
                break;
            case 11:
                this.inputMode = variant;
                break;
            case 12:
                this.phoneKeys = true;
                break;
            case 13:
                this.inputFlags &= ~this.classMask;
                this.classMask = 16;
                this.inputFlags |= this.classMask;
                break;
            case 14:
                this.inputFlags &= ~this.classMask;
                this.classMask = 32;
                this.inputFlags |= this.classMask;
                break;
            case 15:
                this.inputFlags &= ~this.classMask;
                this.classMask = 0;
                this.inputFlags |= this.classMask;
                break;
            case 16:
                this.inputFlags &= ~this.classMask;
                this.classMask = 224;
                this.inputFlags |= this.classMask;
                break;
            default:
                this.inputFlags &= ~this.classMask;
                this.classMask = 0;
                break;
        }

        this.applyInputType();
        this.applyKeyListener();
    }

    /**
     * Applies to this container, not the editor, and only on API 26 or later.
     */
    public final void setAutofillMode(int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.setImportantForAutofill(mode);
        }

    }

    /**
     * Marks the editor itself as important for autofill with a single hint; ignored below API 26.
     */
    public final void setAutofillHint(String hint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.editor.setImportantForAutofill(1);
            this.editor.setAutofillHints(new String[]{hint});
        }

    }

    /**
     * When the current form defines a focus area, editors not marked allowFocusSearch refuse the
     * request. Otherwise the editor takes focus and the keyboard is shown on a later message-loop
     * pass, after focus has settled; if showSoftInput fails, the keyboard is toggled instead.
     */
    public final void requestInputFocus() {
        FormLayout policy = LuaForm.getCurrentForm() != null ? (FormLayout) LuaForm.getCurrentForm().rootView : null;

        if (policy != null && policy.hasFocusArea() && this.editor instanceof EditTextView && !((EditTextView)this.editor).allowFocusSearch) {
            return;
        }

        this.editor.requestFocus();
        this.editor.post(new Runnable() {
            @Override
            public final void run() {
                InputMethodManager manager = (InputMethodManager)KonyMain.getAppContext().getSystemService("input_method");
                if (!manager.showSoftInput(TextFieldView.this.editor, InputMethodManager.SHOW_FORCED)) {
                    manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }

            }
        });
    }

    public final void addTextWatcher(TextWatcher watcher) {
        this.editor.addTextChangedListener(watcher);
    }

    public final void setEditorActionListener(TextView.OnEditorActionListener listener) {
        this.editor.setOnEditorActionListener(listener);
    }

    public final void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        this.editor.setOnFocusChangeListener(listener);
    }

    public final void removeTextWatcher(TextWatcher watcher) {
        this.editor.removeTextChangedListener(watcher);
    }

    public final View getInputView() {
        return this.editor;
    }

    /**
     * Rebuilds both backgrounds from the stored skins, unfocused first, then redraws.
     */
    public final void reapplyStyles() {
        this.setUnfocusedStyle(this.unfocusedStyle);
        this.setFocusedStyle(this.focusedStyle);
        this.refreshDrawables();
    }

    public final void setEditorGravity(int gravity) {
        this.editor.setGravity(gravity);
    }

    /**
     * Changes editorParams in place without requesting a layout.
     */
    public final void setEditorHeight(int height) {
        this.editorParams.height = height;
    }

    public final void setEditorWidth(int width) {
        this.editorParams.width = width;
    }

    /**
     * Numeric keyboard with the input shown as password dots.
     */
    private void applyPasswordMode() {
        this.editor.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.editor.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Mode 11 overrides inputFlags entirely with the numeric password setup.
     */
    private void applyInputType() {
        if (this.inputMode == 11) {
            this.applyPasswordMode();
        } else {
            // setInputType resets the typeface, so keep the current one
            Typeface typeface = this.editor.getTypeface();
            this.editor.setInputType(this.inputFlags);
            this.editor.setTypeface(typeface);
        }

    }

    /**
     * With a null label the editor is hidden from accessibility on API 16 or later; on older
     * levels the description is emptied instead.
     */
    public final void setAccessibilityLabel(String label) {
        if (label != null) {
            this.editor.setContentDescription(label);
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                this.editor.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                this.editor.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                this.editor.setContentDescription("");
            }

        }
    }

    /**
     * Manages NO_SUGGESTIONS. Enabling clears it and, if an earlier disable added the
     * visible-password flag, removes that flag and reapplies defaultVariant. Disabling with
     * autoMaskEnabled on and no password variation adds visible password and marks it pending.
     * Each branch returns without applying anything when the suggestion flag already has the
     * requested value, so a pending flag is removed only when NO_SUGGESTIONS was set.
     */
    public final void setAutoCorrect(boolean enabled) {
        this.autoCorrectEnabled = enabled;
        if (enabled) {
            if ((this.inputFlags & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0) {
                return;
            }

            this.inputFlags &= ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            if (this.passwordMaskPending && (this.inputFlags & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                this.inputFlags &= ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                this.passwordMaskPending = false;
                this.setInputVariant(this.defaultVariant);
            }
        } else {
            if (this.autoMaskEnabled && (this.inputFlags & InputType.TYPE_TEXT_VARIATION_PASSWORD) != InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                this.inputFlags |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                this.passwordMaskPending = true;
            }

            if ((this.inputFlags & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
                return;
            }

            this.inputFlags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }

        this.applyInputType();
    }

    /**
     * 0 to 5 map to done, go, next, search, send and previous; previous needs API 11, and any
     * other value leaves the IME options unchanged.
     */
    public final void setImeAction(int action) {
        if (action == 0) {
            this.editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else if (action == 1) {
            this.editor.setImeOptions(EditorInfo.IME_ACTION_GO);
        } else if (action == 2) {
            this.editor.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (action == 3) {
            this.editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        } else if (action == 4) {
            this.editor.setImeOptions(EditorInfo.IME_ACTION_SEND);
        } else if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB && action == 5) {
            this.editor.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
        }

    }

    public final void setCursorVisibility(boolean visible) {
        this.editor.setCursorVisible(visible);
    }

    /**
     * Only phone-class fields get a custom listener: dialer keys when phoneKeys is set, otherwise
     * digits with the optional sign and decimal point. setKeyListener takes the input type from
     * the listener, so each override reports the phone class to keep the keyboard type. From API
     * 26 the locale-taking constructor is used with a null locale.
     */
    public final void applyKeyListener() {
        if ((this.inputFlags & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            if (this.phoneKeys) {
                this.editor.setKeyListener(new DialerKeyListener() {
                    public final int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.editor.setKeyListener(new DigitsKeyListener(this.allowSign, this.allowDecimal) {
                    public final int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
            } else {
                this.editor.setKeyListener(new DigitsKeyListener(null, this.allowSign, this.allowDecimal) {
                    public final int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
            }
        }

    }

    /**
     * These four ScalableInput methods delegate to the editor, which holds the scale and
     * scroll-lock state.
     */
    @Override
    public final void reapplyScale() {
        this.editorCallbacks.reapplyScale();
    }

    @Override
    public final void setScalePercent(int percent) {
        this.editorCallbacks.setScalePercent(percent);
    }

    @Override
    public final void setScrollLocked(boolean locked) {
        this.editorCallbacks.setScrollLocked(locked);
    }

    @Override
    public final boolean isScrollLocked() {
        return this.editorCallbacks.isScrollLocked();
    }

    /**
     * Read by setPasswordShown and setAutoCorrect when they restore the variant.
     */
    public final void setDefaultVariantValue(int variant) {
        this.defaultVariant = variant;
    }

    /**
     * Read by setAutoCorrect(false) to decide whether to add the visible-password flag.
     */
    public final void setAutoMaskEnabled(boolean enabled) {
        this.autoMaskEnabled = enabled;
    }

    /**
     * Read by setPasswordShown(true) to reset the flags to a plain password field.
     */
    public final void setPasswordRevealed(boolean revealed) {
        this.passwordRevealed = revealed;
    }

    /**
     * Reuses a single overlay and truncates zIndex to an int; EditTextView lays it out on each
     * layout and resets it after each draw.
     */
    public final void setBlur(float blurLevel, float zIndex) {
        if (this.blurOverlay == null) {
            this.blurOverlay = new BlurOverlay();
        }

        this.blurOverlay.attachToView(this.editor, blurLevel, (int)zIndex);
    }

    public final void releaseBlur() {
        if (this.blurOverlay != null) {
            this.blurOverlay.detachFromView();
            this.blurOverlay = null;
        }

    }

    public final String getWidgetName() {
        return "KonyTextView2";
    }

    /**
     * Type 1 builds an autocompleting editor and enables autoComplete; any other value builds a
     * plain one. The stock background is captured before the editor's padding is zeroed, so
     * padding afterwards comes only from refreshDrawables.
     */
    public TextFieldView(KonyMain main, int type) {
        super(main);
        this.focusedStyle = null;
        this.unfocusedStyle = null;
        this.paddingRect = null;
        this.basePadding = null;
        this.focusedBackground = null;
        this.normalBackground = null;
        this.alternateBackground = null;
        this.contentParams = null;
        this.editor = null;
        this.textStyle = null;
        this.hintText = null;
        this.inputFlags = 0;
        this.emptyWatcher = null;
        this.inputMode = 0;
        this.defaultVariant = -1;
        this.autoCorrectEnabled = true;
        this.passwordRevealed = false;
        this.autoMaskEnabled = false;
        this.passwordMaskPending = false;
        this.charFilter = null;
        this.allowedChars = null;
        this.blurOverlay = null;
        this.lengthFilter = null;
        this.STATE_IDLE = 0;
        this.STATE_ACTIVE = 1;
        this.STATE_COMPOSING = 2;
        this.inputState = this.STATE_IDLE;
        this.autoGrow = false;
        this.growWatcher = null;
        this.lastLineCount = 0;
        this.textSelectable = true;
        this.autoComplete = false;
        this.suggestionThreshold = 1;
        this.attached = false;
        this.minLines = 0;
        this.needsRefresh = true;
        this.allowSign = false;
        this.allowDecimal = false;
        this.variationMask = 0;
        this.classMask = 0;
        this.phoneKeys = false;
        if (1 == type) {
            this.autoComplete = true;
            this.editor = new AutoCompleteView(main);
        } else {
            this.editor = new EditTextView(main);
        }

        this.editorCallbacks = (ScalableInput)this.editor;
        this.contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.editorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.editor.setFocusableInTouchMode(true);
        this.defaultBackground = this.editor.getBackground();
        this.editor.setPadding(0, 0, 0, 0);
        Context context = this.getContext();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Above 320 dpi the slop is half the system value, above 240 up to 320 it is 0.4 times
        // that value, otherwise 0.3 times; e.g. a 24 px system slop at 480 dpi gives 12 px.
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        context.getResources().getDisplayMetrics();
        // scale the touch slop down by screen density
        if (densityDpi > 320) {
            this.touchSlop = (int)((double)configuration.getScaledTouchSlop() * 0.5D);
        } else {
            context.getResources().getDisplayMetrics();
            if (densityDpi <= 320) {
                context.getResources().getDisplayMetrics();
                if (densityDpi > 240) {
                    this.touchSlop = (int)((double)configuration.getScaledTouchSlop() * 0.4D);
                    return;
                }
            }

            this.touchSlop = (int)((double)configuration.getScaledTouchSlop() * 0.3D);
        }

    }

    /**
     * Autocompleting editor that sends drawable-state, scale and style calls to the outer view.
     * Unlike EditTextView it overrides no touch, key, input-connection or focus-search methods.
     */
    final class AutoCompleteView extends AutoCompleteTextView implements ScalableInput, MeasurableView {
        private boolean scrollLocked;
        private int scalePercent;

        public AutoCompleteView(Context context) {
            super(context);
            this.scrollLocked = false;
        }

        /**
         * Bold and italic that the typeface lacks are faked on the paint: styles the typeface
         * already has are masked out, so requesting style 3 on a bold typeface leaves 2 and only
         * adds the -0.25 skew.
         */
        public final void setTypeface(Typeface typeface, int style) {
            if (style > 0) {
                this.setTypeface(typeface);
                int typefaceStyle = typeface == null ? 0 : typeface.getStyle();
                style &= ~typefaceStyle;
                this.getPaint().setFakeBoldText((style & 1) != 0);
                this.getPaint().setTextSkewX((style & 2) != 0 ? -0.25F : 0.0F);
            } else {
                this.getPaint().setFakeBoldText(false);
                this.getPaint().setTextSkewX(0.0F);
                this.setTypeface(typeface);
            }

        }

        /**
         * Runs on each state change such as focus or press, so the skin for the new focus state is
         * reapplied.
         */
        @Override
		protected final void drawableStateChanged() {
            super.drawableStateChanged();
            TextFieldView.this.updateStyle();
        }

        public final long getDefaultWidth() {
            return FlexNativeView.FlexUnits.getDefaultSize("TextAreaWidth");
        }

        /**
         * The default height depends on whether the field was made multi-line.
         */
        public final long getDefaultHeight() {
            return TextFieldView.this.multiLine ? FlexNativeView.FlexUnits.getDefaultSize("TextAreaHeight") : FlexNativeView.FlexUnits.getDefaultSize("TextBoxHeight");
        }

        @Override
        public final void setScrollLocked(boolean locked) {
            this.scrollLocked = locked;
        }

        @Override
        public final boolean isScrollLocked() {
            return this.scrollLocked;
        }

        /**
         * Rescales paddingRect from basePadding with integer division, e.g. 15 at 90 percent gives
         * 13, then redraws; without an earlier setPadding only the redraw happens.
         */
        @Override
        public final void setScalePercent(int percent) {
            this.scalePercent = percent;
            if (TextFieldView.this.basePadding != null) {
                int left = TextFieldView.this.basePadding.left;
                int top = TextFieldView.this.basePadding.top;
                int right = TextFieldView.this.basePadding.right;
                int bottom = TextFieldView.this.basePadding.bottom;
                TextFieldView.this.paddingRect.left = left * percent / 100;
                TextFieldView.this.paddingRect.top = top * percent / 100;
                TextFieldView.this.paddingRect.right = right * percent / 100;
                TextFieldView.this.paddingRect.bottom = bottom * percent / 100;
            }

            TextFieldView.this.refreshDrawables();
        }

        /**
         * Reuses the last percent; scalePercent starts at 0, so before any setScalePercent call
         * this sets any given padding to zero.
         */
        @Override
        public final void reapplyScale() {
            this.setScalePercent(this.scalePercent);
        }

        public final void setUnfocusedStyle(Skin style) {
            TextFieldView.this.setUnfocusedStyle(style);
        }

        public final void setFocusedStyle(Skin style) {
            TextFieldView.this.setFocusedStyle(style);
        }

        public final void refreshDrawables() {
            TextFieldView.this.refreshDrawables();
        }

        public final String getWidgetName() {
            return "KonyTextView2";
        }
    }

    /**
     * Plain editor used for any constructor type other than 1. Besides forwarding as
     * AutoCompleteView does, it drives the input session through the input connection, tap
     * handling and the back key, and limits focus search to allowed editors when a focus area
     * exists.
     */
    public final class EditTextView extends EditText implements ScalableInput, MeasurableView {
        /**
         * Used to clear the primary clip after taps while selection is off.
         */
        ClipboardManager clipboard;
        private boolean scrollLocked;
        /**
         * When the current form defines a focus area, only editors with this flag set accept focus
         * from requestInputFocus or focusSearch.
         */
        boolean allowFocusSearch;
        /**
         * Y position of the last down event in a multi-line field, used to tell a tap from a drag.
         */
        private float touchDownY;
        private int scalePercent;

        public EditTextView(Context context) {
            super(context);
            this.scrollLocked = false;
            this.touchDownY = 0.0F;
            this.allowFocusSearch = false;
            this.clipboard = (ClipboardManager)KonyMain.getAppContext().getSystemService("clipboard");
        }

        public final void setTypeface(Typeface typeface, int style) {
            if (style > 0) {
                this.setTypeface(typeface);
                int typefaceStyle = typeface == null ? 0 : typeface.getStyle();
                style &= ~typefaceStyle;
                this.getPaint().setFakeBoldText((style & 1) != 0);
                this.getPaint().setTextSkewX((style & 2) != 0 ? -0.25F : 0.0F);
            } else {
                this.getPaint().setFakeBoldText(false);
                this.getPaint().setTextSkewX(0.0F);
                this.setTypeface(typeface);
            }

        }

        @Override
		protected final void drawableStateChanged() {
            super.drawableStateChanged();
            TextFieldView.this.updateStyle();
        }

        /**
         * setKeyListener(null) also resets the input type, so onAttachedToWindow reapplies both
         * when the view returns.
         */
        @Override
		protected final void onDetachedFromWindow() {
            TextFieldView.this.editor.setKeyListener(null);
            super.onDetachedFromWindow();
        }

        @Override
		protected final void onAttachedToWindow() {
            super.onAttachedToWindow();
            TextFieldView.this.applyInputType();
            TextFieldView.this.applyKeyListener();
        }

        /**
         * Disabled editors consume nothing. In multi-line fields vertical drags stay inside the
         * editor until the text reaches its top or bottom edge, after which the parent may
         * intercept. A tap released while focused starts the input session and shows the keyboard.
         */
        @Override
		public final boolean onTouchEvent(MotionEvent event) {
            if (this.isEnabled()) {
                boolean handled = super.onTouchEvent(event);
                if (TextFieldView.this.multiLine) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        TextFieldView.this.lastTouchX = event.getX();
                        TextFieldView.this.lastTouchY = event.getY();
                        this.touchDownY = TextFieldView.this.lastTouchY;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && this.getParent() != null) {
                        // Only mostly vertical moves are checked against the edges; other moves
                        // skip the check and are kept by the editor.
                        int deltaY = (int)(event.getY() - TextFieldView.this.lastTouchY);
                        int deltaX = (int)(event.getX() - TextFieldView.this.lastTouchX);
                        TextFieldView.this.lastTouchX = event.getX();
                        TextFieldView.this.lastTouchY = event.getY();
                        if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            boolean canScroll;
                            // Bottom edge: scrollY plus the visible text height equals the scroll
                            // range, e.g. a 500 px range, 200 px visible and scrollY 300. An
                            // upward finger move there cannot scroll further.
                            if (deltaY < 0 && this.getScrollY() + this.getMeasuredHeight() - this.getCompoundPaddingTop() - this.getCompoundPaddingBottom() == this.computeVerticalScrollRange()) {
                                canScroll = false;
                            } else {
                                // Top edge: scrollY 0 with the finger moving down.
                                canScroll = !(deltaY > 0 && this.getScrollY() == 0);
                            }

                            // at the edge of the text the parent takes over scrolling
                            if (!canScroll) {
                                this.getParent().requestDisallowInterceptTouchEvent(false);
                                return false;
                            }
                        }

                        // Consuming the move also skips the tap-release handling below for this
                        // event.
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP && this.isFocused()) {
                    final InputMethodManager manager = (InputMethodManager)KonyMain.getAppContext().getSystemService("input_method");
                    final int dragDistance = (int)(event.getY() - this.touchDownY);
                    // In a multi-line field, a finger travel of at least touchSlop since the down
                    // event counts as a scroll and starts no session.
                    if (manager.isActive(this) && TextFieldView.this.inputState == TextFieldView.this.STATE_IDLE && (!TextFieldView.this.multiLine || Math.abs(dragDistance) < TextFieldView.this.touchSlop)) {
                        if (TextFieldView.this.inputListener != null) {
                            TextFieldView.this.inputListener.onInputStart();
                        }

                        KonyMain.onTextInputStarted(TextFieldView.this);
                        TextFieldView.this.inputState = TextFieldView.this.STATE_ACTIVE;
                    }

                    // Runs on a later message-loop pass: it clears focus when no IME is active at
                    // all, shows the keyboard unless the gesture was a multi-line scroll, and on
                    // API 28 or later clears any primary clip while selection is off.
                    this.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (!manager.isActive()) {
                                getOuter().editor.clearFocus();
                            }

                            boolean showKeyboard = true;
                            if (getOuter().multiLine && Math.abs(dragDistance) >= getOuter().touchSlop) {
                                showKeyboard = false;
                            }

                            if (showKeyboard && !manager.showSoftInput(getOuter().editor, InputMethodManager.SHOW_FORCED) && getOuter().editor != null && getOuter().editor.hasFocus()) {
                                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            }

                            ClipData primaryClip;
                            if (!getOuter().textSelectable && (primaryClip = EditTextView.this.clipboard.getPrimaryClip()) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                EditTextView.this.clipboard.clearPrimaryClip();
                            }

                        }
                    });
                }

                return handled;
            } else {
                return false;
            }
        }

		public final long getDefaultWidth() {
            return FlexNativeView.FlexUnits.getDefaultSize("TextAreaWidth");
        }

		/**
		 * With autoGrow, a multi-line field asks for one line more than its text, e.g. 2 lines at
		 * 30 px give 90, encoded through FlexUnits.encode.
		 */
		public final long getDefaultHeight() {
            if (TextFieldView.this.multiLine) {
                return TextFieldView.this.autoGrow ? FlexNativeView.FlexUnits.encode((TextFieldView.this.editor.getLineCount() + 1) * TextFieldView.this.editor.getLineHeight(), 805306368L) : FlexNativeView.FlexUnits.getDefaultSize("TextAreaHeight");
            } else {
                return FlexNativeView.FlexUnits.getDefaultSize("TextBoxHeight");
            }
        }

        /**
         * Each selection or cursor change is passed to the state listener as a start and end
         * value.
         */
        @Override
		protected final void onSelectionChanged(int start, int end) {
            super.onSelectionChanged(start, end);
            if (TextFieldView.this.stateListener != null) {
                TextFieldView.this.stateListener.updateState(TextBoxWidget.SELECTION_START, start);
                TextFieldView.this.stateListener.updateState(TextBoxWidget.SELECTION_END, end);
            }

        }

        @Override
		public final void setScrollLocked(boolean locked) {
            this.scrollLocked = locked;
        }

        @Override
		public final boolean isScrollLocked() {
            return this.scrollLocked;
        }

        @Override
		public final void setScalePercent(int percent) {
            this.scalePercent = percent;
            if (TextFieldView.this.basePadding != null) {
                int left = TextFieldView.this.basePadding.left;
                int top = TextFieldView.this.basePadding.top;
                int right = TextFieldView.this.basePadding.right;
                int bottom = TextFieldView.this.basePadding.bottom;
                TextFieldView.this.paddingRect.left = left * percent / 100;
                TextFieldView.this.paddingRect.top = top * percent / 100;
                TextFieldView.this.paddingRect.right = right * percent / 100;
                TextFieldView.this.paddingRect.bottom = bottom * percent / 100;
            }

            TextFieldView.this.refreshDrawables();
        }

		public final void setUnfocusedStyle(Skin style) {
            TextFieldView.this.setUnfocusedStyle(style);
        }

		public final void setFocusedStyle(Skin style) {
            TextFieldView.this.setFocusedStyle(style);
        }

		public final void refreshDrawables() {
            TextFieldView.this.refreshDrawables();
        }

        @Override
		public final void reapplyScale() {
            this.setScalePercent(this.scalePercent);
        }

        /**
         * Keeps the blur overlay aligned with the editor's bounds.
         */
        @Override
		protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (TextFieldView.this.blurOverlay != null) {
                TextFieldView.this.blurOverlay.layoutBlur(left, top, right, bottom);
            }

        }

        /**
         * Resets the overlay's blur state after each draw of the children.
         */
        @Override
		protected final void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (TextFieldView.this.blurOverlay != null) {
                TextFieldView.this.blurOverlay.resetBlurState();
            }

        }

        /**
         * When a focus area exists and the candidate is not an EditTextView with allowFocusSearch,
         * the search continues from that candidate in the same direction; a candidate that is an
         * EditTextView repeats this check in its own focusSearch. Without a focus area the normal
         * result is returned.
         */
        @Override
		public final View focusSearch(int direction) {
            View next;
            FormLayout policy;
            if (LuaForm.getCurrentForm() != null) {
                LuaForm manager;
                policy = (FormLayout) (manager = LuaForm.getCurrentForm()).rootView;
            } else {
                policy = null;
            }

            if ((next = super.focusSearch(direction)) != null && policy != null && policy.hasFocusArea()) {
                if (next instanceof EditTextView && ((EditTextView)next).allowFocusSearch) {
                    return next;
                } else {
                    return next.focusSearch(direction);
                }
            } else {
                return next;
            }
        }

		public final String getWidgetName() {
            return "KonyTextView2.KonyEditText";
        }

        /**
         * Each new connection starts a session: it notifies the listener and the application hook,
         * marks the field active and wraps the connection so that batch edits and closing update
         * inputState. A null connection starts nothing.
         */
        @Override
		public final InputConnection onCreateInputConnection(EditorInfo info) {
            InputConnection connection;
            if ((connection = super.onCreateInputConnection(info)) == null) {
                return null;
            } else {
                if (TextFieldView.this.inputListener != null) {
                    TextFieldView.this.inputListener.onInputStart();
                }

                TextFieldView.this.inputState = TextFieldView.this.STATE_ACTIVE;
                KonyMain.onTextInputStarted(TextFieldView.this);
                return new ConnectionWrapper(connection);
            }
        }

        /**
         * The back key reaches the editor before the IME. While composing, back-down reports a
         * back press and the end of composing, and back-up reports the input as closed; any
         * back-up then ends the session and returns it to idle. The event is then passed on to the
         * default handling.
         */
        @Override
		public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (TextFieldView.this.inputListener != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && TextFieldView.this.inputState == TextFieldView.this.STATE_COMPOSING) {
                        TextFieldView.this.inputListener.onBackKeyDown();
                        TextFieldView.this.inputListener.onComposeEnd();
                    } else if (event.getAction() == KeyEvent.ACTION_UP && TextFieldView.this.inputState == TextFieldView.this.STATE_COMPOSING) {
                        TextFieldView.this.inputListener.onInputClosed();
                    }
                }

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    KonyMain.onTextInputEnded(TextFieldView.this);
                    TextFieldView.this.inputState = TextFieldView.this.STATE_IDLE;
                }
            }

            return super.onKeyPreIme(keyCode, event);
        }

		/**
		 * Used by the posted runnable in onTouchEvent to reach the outer view's fields.
		 */
		final TextFieldView getOuter() {
            return TextFieldView.this;
        }
    }

    // drops every typed character that appears in allowedChars
    public final class ForbiddenCharFilter implements InputFilter {

        public ForbiddenCharFilter() {
        }

        /**
         * Returns null, which keeps the source as typed, when nothing was removed; otherwise a
         * copy without the listed characters, keeping spans for spanned input. E.g. with "<>"
         * listed, typing "a<b" yields "ab".
         */
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            boolean unchanged = true;
            StringBuilder builder = new StringBuilder(end - start);

            for(int i = start; i < end; ++i) {
                char c = source.charAt(i);
                if (!TextFieldView.this.allowedChars.contains((new StringBuilder()).append(c).toString())) {
                    builder.append(c);
                } else {
                    unchanged = false;
                }
            }

            if (unchanged) {
                return null;
            } else if (source instanceof Spanned) {
                SpannableString spannable = new SpannableString(builder);
                TextUtils.copySpansFrom((Spanned)source, start, builder.length(), null, spannable, 0);
                return spannable;
            } else {
                return builder;
            }
        }
    }

    /**
     * Switches between the empty-state and normal backgrounds only when emptiness changes;
     * lastState is -1 for unknown, 0 for empty and 1 for non-empty, so the first edit always
     * applies one of them.
     */
    public final class EmptyStateWatcher implements TextWatcher {
        private int lastState;

        public EmptyStateWatcher() {
            this.lastState = -1;
        }

        public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }

        public final void afterTextChanged(Editable editable) {
            if (TextFieldView.this.isTextEmpty()) {
                if (this.lastState != 0) {
                    this.lastState = 0;
                    TextFieldView.this.applyAlternateBackground();
                }
            } else if (this.lastState != 1) {
                this.lastState = 1;
                TextFieldView.this.refreshDrawables();
            }

        }
    }

    /**
     * Passes every call through to the IME's connection and watches three of them to move
     * inputState between active, composing and idle.
     */
    final class ConnectionWrapper extends InputConnectionWrapper {

        public ConnectionWrapper(InputConnection connection) {
            super(connection, false);
        }

        /**
         * The first batch edit after activation moves the session to composing and reports it
         * once; later batches while composing report nothing.
         */
        @Override
        public final boolean beginBatchEdit() {
            if (TextFieldView.this.inputState == TextFieldView.this.STATE_ACTIVE) {
                if (TextFieldView.this.inputListener != null) {
                    TextFieldView.this.inputListener.onBatchStart();
                }

                TextFieldView.this.inputState = TextFieldView.this.STATE_COMPOSING;
            }

            return super.beginBatchEdit();
        }

        /**
         * Reports the end of composing for single-line fields only and leaves inputState
         * unchanged.
         */
        @Override
        public final boolean finishComposingText() {
            if (TextFieldView.this.inputListener != null && TextFieldView.this.inputState == TextFieldView.this.STATE_COMPOSING && !TextFieldView.this.multiLine) {
                TextFieldView.this.inputListener.onComposeEnd();
            }

            return super.finishComposingText();
        }

        /**
         * Ends an active or composing session, notifying the listener and the application hook and
         * returning to idle, then closes the wrapped connection.
         */
        @Override
        public final void closeConnection() {
            if (TextFieldView.this.inputState == TextFieldView.this.STATE_COMPOSING || TextFieldView.this.inputState == TextFieldView.this.STATE_ACTIVE) {
                if (TextFieldView.this.inputListener != null) {
                    TextFieldView.this.inputListener.onInputClosed();
                }

                KonyMain.onTextInputEnded(TextFieldView.this);
                TextFieldView.this.inputState = TextFieldView.this.STATE_IDLE;
            }

            super.closeConnection();
        }
    }

    /**
     * Callbacks in session order: onInputStart when a connection or tap activates the field,
     * onBatchStart on the first batch edit, onComposeEnd when composing finishes or back is
     * pressed, onInputClosed when the connection closes or back is released, and onBackKeyDown on
     * a back press while composing.
     */
    public interface InputStateListener {
        void onInputStart();

        void onBatchStart();

        void onComposeEnd();

        void onInputClosed();

        void onBackKeyDown();
    }
}
