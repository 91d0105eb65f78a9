/*
 * A TextView label that lives inside its own LinearLayout container and keeps normal and focused
 * skins, padding, margins and layout parameters, and reports its text state to a WidgetState
 * listener. The style, padding and scale setters only record values. refreshStyle turns them into
 * a background, padding and text colour, and then applies the skin. addToContainer or
 * applyLayoutParams then puts the container into layout. Layout, size changes and every draw push
 * line count, text style and font metrics to the listener. When event tracking is on, onMeasure
 * also reports an unconstrained size to a MeasureListener. The label also builds a context menu
 * from its entries and can carry a blur overlay.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import app.animation.FlexNativeView;

/**
 * The label acts as its own menu-item click listener and context-menu builder, so menu ids made in
 * onCreateContextMenu are matched back in onMenuItemClick.
 */
public final class LabelWidget extends TextView implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, LabelStateHost, TableBindable {
    /**
     * Skin used in the normal state; its text colour and formatting apply whenever no focus or
     * press state wins.
     */
    private Skin normalStyle = null;
    /**
     * Skin whose background and text colour are used for the focused and pressed states, but only
     * in the state-list path of refreshStyle.
     */
    private Skin focusedStyle = null;
    /**
     * Background built from normalStyle; it is kept until refreshStyle installs it on the label.
     */
    private Drawable normalBackground;
    private Drawable pressedBackground;
    /**
     * Working padding, which setScalePercent rewrites; basePadding keeps the unscaled values it
     * scales from.
     */
    private Rect padding = null;
    private Rect basePadding = null;
    /**
     * Wrapper that holds this label; callers place the container, not the label, into their
     * layouts.
     */
    private LinearLayout container;
    /**
     * Parameters the container itself is given, so width, height, weight and gravity set here size
     * the wrapper.
     */
    private LinearLayout.LayoutParams labelParams;
    /**
     * Parameters used when the label is added inside the container.
     */
    private LinearLayout.LayoutParams containerParams;
    private Rect margin = null;
    private WidgetState stateListener = null;
    /**
     * When true, refreshStyle builds a state-list background so the label follows its parent's
     * pressed and focused states.
     */
    private boolean duplicateParentState = false;
    private BlurOverlay blurOverlay = null;
    private MeasureListener measureListener = null;
    /**
     * Flag set in onMeasure that schedules the final measure pass with the original specs.
     */
    private boolean remeasurePending = false;
    /**
     * Reused on every push, so listeners receive the same table object with overwritten values.
     */
    private LuaTable fontMetricsTable = new LuaTable();
    private LuaTable stateTable = new LuaTable();

    /**
     * Both parameter sets start as WRAP_CONTENT. The drawing cache is turned on only above Ice
     * Cream Sandwich. The label is made focusable only when accessibility is on and the platform
     * is older than Jelly Bean.
     */
    public LabelWidget(Context main) {
        super(main);
        container = new LinearLayout(main);
        labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setDrawingCacheEnabled(true);
        }
        if (((AccessibilityManager) KonyMain.getAppContext().getSystemService("accessibility")).isEnabled() && KonyMain.mSDKVersion < Build.VERSION_CODES.JELLY_BEAN) {
            this.setFocusable(true);
        }
    }

    /**
     * Records the skin and builds its background, or clears it for null. The refresh flag is set,
     * so nothing visible changes until refreshStyle runs.
     */
    public final void setNormalStyle(Skin s) {
        this.refreshPending = true;
        this.normalStyle = s;
        if (s != null) {
            this.normalBackground = s.createBackground(true);
            return;
        }
        this.normalBackground = null;
    }

    /**
     * Starts true, so a new label reports that its first refreshStyle is still due.
     */
    private boolean refreshPending = true;
    public boolean childOfModelContainer = false;

    /** True while a style or padding change has not yet been applied by refreshStyle. */
    public final boolean isRefreshPending() {
        return this.refreshPending;
    }

    public final Skin getNormalStyle() {
        return this.normalStyle;
    }

    /**
     * Unlike setNormalStyle, this does not set the refresh flag. A PaddedDrawable background is
     * marked pressed, so it draws its pressed look inside the state list.
     */
    public final void setFocusedStyle(Skin s) {
        this.focusedStyle = s;
        if (s != null) {
            this.pressedBackground = s.createBackground(true);
            if (this.pressedBackground instanceof com.solvavo.api.util.PaddedDrawable) {
                ((com.solvavo.api.util.PaddedDrawable) this.pressedBackground).setPressedState(true);
            }
        } else {
            this.pressedBackground = null;
        }
    }

    /**
     * Expects at least four values in left, top, right, bottom order. Keeps a copy and hands the
     * raw array to LayoutUtils for the container and labelParams.
     */
    public final void setMargin(int[] marginRect) {
        this.margin = new Rect();
        this.margin.left = marginRect[0];
        this.margin.top = marginRect[1];
        this.margin.right = marginRect[2];
        this.margin.bottom = marginRect[3];
        LayoutUtils.applyMargins(marginRect, this.container, this.labelParams);
    }

    /**
     * Expects left, top, right, bottom order. Two separate Rects are made so later scaling of
     * padding never overwrites the base values, e.g. [10, 4, 10, 4] stays in basePadding while
     * padding is scaled.
     */
    public final void setPaddingRect(int[] paddingRect) {
        this.refreshPending = true;
        this.padding = new Rect();
        this.padding.left = paddingRect[0];
        this.padding.top = paddingRect[1];
        this.padding.right = paddingRect[2];
        this.padding.bottom = paddingRect[3];
        this.basePadding = new Rect();
        this.basePadding.left = paddingRect[0];
        this.basePadding.top = paddingRect[1];
        this.basePadding.right = paddingRect[2];
        this.basePadding.bottom = paddingRect[3];
    }

    /**
     * Clears the refresh flag and then picks one of two paths: a single normal background, or a
     * state list of pressed and normal backgrounds. In both, the skin (or the default) is applied
     * at the end unless the label is focused and pressed.
     */
    public final void refreshStyle() {
        this.refreshPending = false;
        if (this.padding != null && this.normalBackground != null && (this.normalBackground instanceof PaddedDrawable)) {
            ((PaddedDrawable) this.normalBackground).applyPadding(this.padding);
        }
        // The single-background path is taken when parent state is not duplicated, or when there
        // is no pressed background to switch to.
        if (!this.duplicateParentState || this.pressedBackground == null) {
            this.setBackgroundDrawable(this.normalBackground);
            if (this.padding != null) {
                Drawable bg = this.normalBackground;
                // Drawable.getPadding writes the drawable's padding into the copy, so a
                // PaddedDrawable's own padding replaces the stored values before they reach
                // setPadding.
                Rect tmpPadding = new Rect(this.padding);
                if (bg instanceof PaddedDrawable) {
                    ((PaddedDrawable) bg).getPadding(tmpPadding);
                }
                this.setPadding(tmpPadding.left, tmpPadding.top, tmpPadding.right, tmpPadding.bottom);
            }
            if (this.normalStyle != null) {
                this.setTextColor(this.normalStyle.getTextColor());
            } else {
                // Black is the fallback text colour when no style is set.
                this.setTextColor(Color.BLACK);
            }
        } else {
            // Both backgrounds get the same padding so the label's size does not jump when the
            // state switches.
            if (this.padding != null) {
                if (this.normalBackground instanceof PaddedDrawable) {
                    ((PaddedDrawable) this.normalBackground).applyPadding(this.padding);
                }
                if (this.pressedBackground instanceof PaddedDrawable) {
                    ((PaddedDrawable) this.pressedBackground).applyPadding(this.padding);
                }
            }
            // A StateListDrawable uses the first entry whose states match. Focused and pressed
            // come before plain enabled, so they win over it.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(FOCUSED_STATE_SET, this.pressedBackground);
            drawable.addState(PRESSED_ENABLED_STATE_SET, this.pressedBackground);
            drawable.addState(ENABLED_STATE_SET, this.normalBackground);
            this.setBackgroundDrawable(drawable);
            // A list holding a drawable with no constant state (a skin's PaddedDrawable) has none either.
            if (drawable.getConstantState() != null) {
                ((DrawableContainer.DrawableContainerState) drawable.getConstantState()).setConstantSize(true);
            }
            // Rows match the drawable's state order. A missing skin gives black for its rows.
            int[][] states = new int[][]{FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET};
            int[] colors = new int[]{this.focusedStyle != null ? this.focusedStyle.getTextColor() : Color.BLACK, this.focusedStyle != null ? this.focusedStyle.getTextColor() : Color.BLACK, this.normalStyle != null ? this.normalStyle.getTextColor() : Color.BLACK};
            this.setTextColor(new ColorStateList(states, colors));
        }
        // A focused label that is being pressed keeps its current style.
        if (this.isFocused()) {
            if (!this.isPressed()) {
                if (this.normalStyle != null) {
                    this.normalStyle.applyTo(this);
                    return;
                }
                Skin.applyDefault(this, false);
            }
            return;
        }
        // An unfocused label always gets the normal skin, or the default look when there is none.
        if (this.normalStyle != null) {
            this.normalStyle.applyTo(this);
        } else {
            Skin.applyDefault(this, false);
        }
    }

    /**
     * Text passes through the normal skin's formatting when a skin is set. Layout and redraw are
     * requested so a new length takes effect.
     */
    public final void setLabelText(String t) {
        if (this.normalStyle != null) {
            this.setText(this.normalStyle.formatText(t));
        } else {
            this.setText((CharSequence) t);
        }
        this.requestLayout();
        this.invalidate();
    }

    @Override
    public final void setText(CharSequence charSequence, TextView.BufferType bf) {
        super.setText(charSequence, bf);
    }

    /**
     * The label is only VISIBLE or GONE, while the container gets the raw value. For example,
     * INVISIBLE hides the label as GONE but keeps the container's space.
     */
    public final void setVisible(int i) {
        this.setVisibility(i == View.VISIBLE ? View.VISIBLE : View.GONE);
        this.container.setVisibility(i);
    }

    /**
     * A watchId of -1 maps the label like setVisible; any other id passes the state to the label
     * unchanged.
     */
    public final void setVisibilityState(int watchId, int state) {
        if (watchId == -1) {
            this.setVisibility(state == View.VISIBLE ? View.VISIBLE : View.GONE);
        } else {
            this.setVisibility(state);
        }
        this.container.setVisibility(state);
    }

    /**
     * A width of 0 with a weight lets a LinearLayout parent split the spare space by weight.
     */
    public final void setWeight(float w) {
        this.labelParams.width = 0;
        this.labelParams.weight = w;
    }

    public final void setWrapWidth(boolean wrap) {
        // A true flag fills the parent.
        this.labelParams.width = wrap ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        this.containerParams.width = wrap ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The value is stored as well as applied to containerParams.
     */
    public final void setWrapHeight(boolean wrap) {
        this.containerParams.height = wrap ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        this.wrapHeight = wrap;
    }

    /**
     * Gravity is set both on the container's slot in its parent and on how the container places
     * the label.
     */
    public final void setContainerGravity(int gravity) {
        this.labelParams.gravity = gravity;
        this.container.setGravity(gravity);
    }

    /**
     * Runs only on Honeycomb or newer and only while the label is enabled; otherwise the call is
     * ignored.
     */
    public final void setTextSelectable(boolean enabled) {
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB && this.isEnabled()) {
            this.setTextIsSelectable(enabled);
        }
    }

    private boolean attached = false;
    private boolean wrapHeight;

    /**
     * Refreshes the style and prepares the container's parameters and tag, but does not add the
     * label to it.
     */
    public final void applyLayoutParams() {
        this.refreshStyle();
        this.container.setLayoutParams((ViewGroup.LayoutParams) this.labelParams);
        this.container.setTag((Object) this);
    }

    /**
     * The attached flag makes this run once, so the label is never added to the container twice.
     * The container's tag points back to this label.
     */
    public final void addToContainer() {
        if (this.attached) {
            return;
        }
        this.container.addView((View) this, (ViewGroup.LayoutParams) this.containerParams);
        this.refreshStyle();
        this.container.setLayoutParams((ViewGroup.LayoutParams) this.labelParams);
        this.container.setTag((Object) this);
        this.attached = true;
    }

    public final View getContainer() {
        return this.container;
    }

    /**
     * Drops both backgrounds, clears the listener's font metrics and releases any blur.
     */
    public final void reset() {
        // Only the container's background is cleared here; the label's installed background stays
        // until the next refreshStyle.
        this.container.setBackgroundDrawable(null);
        this.normalBackground = null;
        this.pressedBackground = null;
        if (this.stateListener != null) {
            this.stateListener.updateState(LuaLabel.fontMetricsKey, null);
        }
        this.releaseBlur();
    }

    /**
     * Hyphenation frequency exists only on API 23 and newer, so older platforms skip the call.
     */
    public final void setHyphenation(int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.setHyphenationFrequency(mode);
        }
    }

    /**
     * Same API 23 guard for the break strategy.
     */
    public final void setBreakStrategyCompat(int strategy) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.setBreakStrategy(strategy);
        }
    }

    /**
     * The handler receives selected entries; the vector lists the entries and whether each is
     * shown.
     */
    private MenuHandler menuHandler = null;
    private Vector<MenuEntry> menuItems = null;

    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
    }

    /**
     * Menu ids are the entry key's hashCode, as in onCreateContextMenu. The first entry with a
     * matching hash is passed to the handler. With no handler, no entries or no match, false is
     * returned.
     */
    public final boolean onMenuItemClick(MenuItem item) {
        if (this.menuHandler == null || this.menuItems == null) {
            return false;
        }
        for (MenuEntry entry : this.menuItems) {
            if (item.getItemId() != entry.key.hashCode()) continue;
            this.menuHandler.onMenuEntrySelected(entry);
            return true;
        }
        return false;
    }

    /**
     * The menu is cleared first so entries are not repeated. Hidden entries are skipped, and each
     * item routes clicks back to this label.
     */
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
        if (this.menuItems == null) {
            return;
        }
        for (MenuEntry entry : this.menuItems) {
            if (!entry.visible) continue;
            MenuItem item = menu.add(0, entry.key.hashCode(), 0, entry.title);
            item.setOnMenuItemClickListener(this);
        }
    }

    /**
     * Only the container's height changes; the label's own height is left to its content.
     */
    public final void setHeight(int height) {
        this.labelParams.height = height;
    }

    /**
     * The width goes both to the container's parameters and to the TextView itself.
     */
    @Override
    public final void setWidth(int width) {
        this.labelParams.width = width;
        super.setWidth(width);
    }

    /**
     * Backgrounds are rebuilt from the current skins and then installed, which also sets the
     * refresh flag and clears it again.
     */
    public final void reapplyStyles() {
        this.setNormalStyle(this.normalStyle);
        this.setFocusedStyle(this.focusedStyle);
        this.refreshStyle();
    }

    /**
     * A null label, or a label with a zero flag, marks the view not important for accessibility.
     * In the second case the content description is still set.
     */
    public final void setAccessibilityLabel(String label, int importantFlag) {
        if (label != null) {
            this.setContentDescription((CharSequence) label);
            if (importantFlag != 0) {
                this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                return;
            }
        }
        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * A new size can change how many lines fit, so the limit is worked out again.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateLineLimit();
    }

    /**
     * State is pushed at once so a new listener gets current values without waiting for a draw.
     */
    public final void setStateListener(WidgetState listener) {
        this.stateListener = listener;
        this.pushState();
    }

    /**
     * The flag is set on both the container and the label; refreshStyle reads the stored value.
     */
    public final void setDuplicateParentState(boolean enabled) {
        this.duplicateParentState = enabled;
        this.container.setDuplicateParentStateEnabled(enabled);
        this.setDuplicateParentStateEnabled(enabled);
    }

    /**
     * Integer.MAX_VALUE means no line limit.
     */
    private int maxLineCount = Integer.MAX_VALUE;
    private Boolean ellipsizeEnabled = Boolean.FALSE;

    public final void setMaxLines2(Double lines, Double ellipsize) {
        int lines2 = 0;
        int oldMaxLineCount = this.maxLineCount;
        if (lines != null) {
            lines2 = lines.intValue();
        }
        if (lines2 > 0) {
            this.setMaxLines(lines2);
            int eMode = ellipsize != null ? ellipsize.intValue() : 3;
            if (eMode == 0 || eMode == 1 || eMode == 2) {
                this.ellipsizeEnabled = Boolean.TRUE;
                this.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                this.ellipsizeEnabled = Boolean.FALSE;
                this.setEllipsize(null);
            }
            this.maxLineCount = lines2;
        } else {
            this.maxLineCount = Integer.MAX_VALUE;
            this.setMaxLines(Integer.MAX_VALUE);
            this.setEllipsize(null);
            this.ellipsizeEnabled = Boolean.FALSE;
        }
        // The limit is recomputed only when the count actually changed.
        if (this.maxLineCount != oldMaxLineCount) {
            this.updateLineLimit();
        }
    }

    /**
     * With ellipsis on and flex parameters whose height differs from the fixed value in the code,
     * the lines that fit are counted. For example, height 100 minus padding 10 and 10 leaves 80;
     * with a line height of 20, four lines fit. A limit of 3 then gives 3; a limit of 6 with 7
     * lines of text gives 4; a limit of 6 with 3 lines changes nothing.
     */
    private void updateLineLimit() {
        int actualLineCount = this.getLineCount();
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        FlexNativeView.FlexLayoutParams params = layoutParams instanceof FlexNativeView.FlexLayoutParams ? (FlexNativeView.FlexLayoutParams) layoutParams : null;
        if (this.ellipsizeEnabled.booleanValue() && params != null && params.height != 9221120237041090560L) {
            float lineHeight = this.getLineHeight();
            Rect padInfo = new Rect(this.padding);
            int paddingV = padInfo.bottom + padInfo.top;
            int usedH = this.getHeight() - paddingV;
            int fitLines = (int) ((float) usedH / lineHeight);
            if (fitLines <= 1) {
                fitLines = 1;
            }
            int targetLines = -1;
            if (this.maxLineCount <= fitLines) {
                targetLines = this.maxLineCount;
            } else if (actualLineCount > fitLines) {
                targetLines = fitLines;
            }
            // Re-setting the same text forces the new line count and ellipsis to be re-applied to
            // the layout; this is done only when the line count changes.
            if (targetLines != -1 && (targetLines != this.getMaxLines() || targetLines != this.getMinLines())) {
                this.setLines(targetLines);
                this.setText(this.getText());
            }
        }
        // Reports the smaller of the limit and the laid-out lines, e.g. 5 when there is no limit
        // and the text has 5 lines.
        int result = this.maxLineCount > actualLineCount ? actualLineCount : this.maxLineCount;
        if (this.stateListener != null) {
            this.stateListener.updateState(LuaLabel.numberOfLinesKey, CommonUtil.getCachedDouble(result));
        }
    }

    /**
     * Extra spacing is converted from dp to pixels with the multiplier kept at 1. Null gives no
     * extra spacing.
     */
    public final void setLineSpacing2(Double lineSpacing) {
        int spacingInt = 0;
        float multiplier = 1.0f;
        if (lineSpacing != null) {
            spacingInt = Skin.dpToPx(lineSpacing.intValue());
        }
        this.setLineSpacing((float)spacingInt, multiplier);
    }

    /**
     * The line limit is rechecked after each layout, and the blur overlay is given the same bounds
     * as the label.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.updateLineLimit();
        if (this.blurOverlay != null) {
            this.blurOverlay.layoutBlur(left, top, right, bottom);
        }
    }

    /**
     * Blur state is reset after the children are drawn.
     */
    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.blurOverlay != null) {
            this.blurOverlay.resetBlurState();
        }
    }

    /**
     * getLetterSpacing is in ems, so it is multiplied by the text size to get pixels, truncated,
     * and turned into dp. For example, 0.1 em at 40 px gives 4 px. Below Lollipop the result is
     * null.
     */
    private Double getLetterSpacingValue() {
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
            float currentSpacing = this.getLetterSpacing();
            float fontSize = this.getTextSize();
            int value = (int)(currentSpacing * fontSize);
            return (double) CommonUtil.pxToDp(value);
        }
        return null;
    }

    /**
     * Fills the shared table with the current paint's metrics plus line height and text size, all
     * as doubles.
     */
    private LuaTable buildFontMetricsTable() {
        Paint.FontMetrics m = this.getPaint().getFontMetrics();
        fontMetricsTable.setTable("ascent", (double) m.ascent);
        fontMetricsTable.setTable("top", (double) m.top);
        fontMetricsTable.setTable("descent", (double) m.descent);
        fontMetricsTable.setTable("bottom", (double) m.bottom);
        fontMetricsTable.setTable("leading", (double) m.leading);
        fontMetricsTable.setTable("lineHeight", (double) this.getLineHeight());
        fontMetricsTable.setTable("fontSize", (double) this.getTextSize());
        return fontMetricsTable;
    }

    /**
     * Tests only the strike-through bit of the paint flags.
     */
    private boolean isStrikeThrough() {
        int flags = this.getPaintFlags();
        if ((flags & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG) {
            return true;
        }
        return false;
    }

    /**
     * Every draw pushes state, so listeners follow text and font changes without a separate call.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.pushState();
    }

    /**
     * The text-style table and the font metrics are sent as two separate updates, and only while a
     * listener is set.
     */
    private void pushState() {
        if (this.stateListener != null) {
            this.stateTable.setTable(LuaLabel.letterSpacingKey, this.getLetterSpacingValue());
            this.stateTable.setTable(LuaLabel.strikeThroughKey, this.isStrikeThrough());
            this.stateListener.updateState(LuaLabel.textStyleKey, this.stateTable);
            this.stateListener.updateState(LuaLabel.fontMetricsKey, this.buildFontMetricsTable());
        }
    }

    /**
     * The given table becomes the stored state table, so later pushes write into the caller's
     * table. Letter spacing in dp is turned into pixels and divided by the text size to get ems,
     * e.g. 4 px at size 40 gives 0.1. Letter spacing is set only on Lollipop and newer.
     */
    public final void applyStateTable(LuaTable table) {
        this.stateTable = table;
        Object value;
        if (table.getTable(LuaLabel.letterSpacingKey) != LuaNil.nil && (value = CommonUtil.convertValue(table.getTable(LuaLabel.letterSpacingKey), 1)) != null) {
            int letterSpacingInt = ((Double)value).intValue();
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
                int pixels = Skin.dpToPx(letterSpacingInt);
                int fontSize = (int)this.getTextSize();
                float spacingVal = (float)pixels / fontSize;
                this.setLetterSpacing(spacingVal);
            }
        }
        if (table.getTable(LuaLabel.lineSpacingKey) != LuaNil.nil && (value = CommonUtil.convertValue(table.getTable(LuaLabel.lineSpacingKey), 1)) != null) {
            this.setLineSpacing2((Double)value);
        }
        // Only the strike-through bit is changed; the other paint flags are kept.
        if (table.getTable(LuaLabel.strikeThroughKey) != LuaNil.nil && (value = CommonUtil.convertValue(table.getTable(LuaLabel.strikeThroughKey), 0)) != null) {
            boolean isStrike = (Boolean)value;
            if (isStrike) {
                this.setPaintFlags(this.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                this.setPaintFlags(this.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    private boolean suppressed = false;
    private int scalePercent;

    public final void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    @Override
    public final boolean isSuppressed() {
        return this.suppressed;
    }

    /**
     * Each side is scaled from the base value with integer division, e.g. 15 at 50 percent becomes
     * 7. Without base padding only the percent is stored. A refresh always follows.
     */
    public final void setScalePercent(int percent) {
        this.scalePercent = percent;
        if (this.basePadding != null) {
            Rect pad = this.padding;
            int left = this.basePadding.left;
            int top = this.basePadding.top;
            int right = this.basePadding.right;
            int bottom = this.basePadding.bottom;
            pad.left = left * percent / 100;
            pad.top = top * percent / 100;
            pad.right = right * percent / 100;
            pad.bottom = bottom * percent / 100;
        }
        this.refreshStyle();
    }

    /**
     * Scales again from the stored percent, e.g. after padding or style changes.
     */
    public final void reapplyScale() {
        this.setScalePercent(this.scalePercent);
    }

    /**
     * One overlay is created on first use and reused by later calls.
     */
    public final void setBlur(float blurLevel, float zIndex) {
        if (this.blurOverlay == null) {
            this.blurOverlay = new BlurOverlay();
        }
        // The z-index is truncated to a whole number by the int cast.
        this.blurOverlay.attachToView(this, blurLevel, (int)zIndex);
    }

    /**
     * Detaches the overlay and drops it, so the next setBlur builds a new one.
     */
    public final void releaseBlur() {
        if (this.blurOverlay != null) {
            this.blurOverlay.detachFromView();
            this.blurOverlay = null;
        }
    }

    public final String getTypeName() {
        return "KonyLabel";
    }

    /**
     * With both tracking flags on, the label is measured again with the same sizes but UNSPECIFIED
     * modes to find its unconstrained size. For an exact width with several lines, the height is
     * worked out as nh + (lines - 1) × line height, e.g. 30 + 2 × 20 = 70 for three lines. The
     * listener gets that size, while the label keeps its original dimensions and is measured once
     * more with the original specs.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (KonyMain.eventTrackingEnabled && KonyMain.viewEventsEnabled) {
            int ow = this.getMeasuredWidth();
            int oh = this.getMeasuredHeight();
            int linesBefore = this.getLineCount();
            // The unconstrained pass below would leave the text laid out at the wrong width, so a
            // final pass with the original specs is scheduled.
            this.remeasurePending = true;
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED));
            int nw = this.getMeasuredWidth();
            int nh = this.getMeasuredHeight();
            boolean shouldScale = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
            if (ow != 0 && (float)linesBefore > 1.0f && shouldScale) {
                int actualLines = linesBefore;
                if (this.maxLineCount != Integer.MAX_VALUE) {
                    // With a line limit, the line count is worked out from how many original
                    // widths the unconstrained width spans, e.g. ceil(250 / 100) = 3.
                    actualLines = (int)Math.ceil((float)this.getMeasuredWidth() / (float)ow);
                }
                nh = actualLines * this.getMeasuredHeight() - (actualLines - 1) * (nh - this.getLineHeight());
                nw = ow;
            }
            if (this.measureListener != null) {
                this.measureListener.onMeasured(nw, nh);
            }
            // The first pass's size is restored so the reported estimate never changes this
            // label's own layout.
            this.setMeasuredDimension(ow, oh);
            if (this.remeasurePending) {
                this.remeasurePending = false;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public final void setMeasureListener(MeasureListener listener) {
        this.measureListener = listener;
    }

    /**
     * Lets this label still take accessibility actions while they are suppressed globally.
     */
    public boolean allowAccessibilityAction = false;

    /**
     * Actions pass through normally unless globally suppressed; when suppressed, only a label with
     * allowAccessibilityAction set handles them, and other labels return false.
     */
    @Override
    public final boolean performAccessibilityAction(int action, Bundle arguments) {
        if (!AccessibilityState.suppressed) {
            return super.performAccessibilityAction(action, arguments);
        }
        if (this.allowAccessibilityAction) {
            return super.performAccessibilityAction(action, arguments);
        }
        return false;
    }
}
