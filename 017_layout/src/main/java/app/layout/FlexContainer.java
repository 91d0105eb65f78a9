/*
 * Backs a scriptable flex layout widget, which can also be a scroll container, with an Android
 * view that is built on demand. Properties live in the inherited key/value table: the constructors
 * copy the config tables into it, and getWidget builds a FlexContainer2 in the backup render state
 * and calls applyConfig to push the stored values onto it. After rendering, setTable forwards each
 * change and applyProperty maps known keys onto view calls. The synchronized child methods update
 * childWidgets, the callback-widget counts and the id registrations at once, and post the
 * view-side work to the main thread only when the widget is rendered. Scroll-bar style,
 * over-scroll mode and child-scroll requests made before a view exists go into one pending slot
 * that applyConfig replays, and cleanup releases the view and returns the widget to the backup
 * state.
 */
package app.layout;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.CallbackHostWidget;
import com.solvavo.api.ui.CallbackViewWidget;
import com.solvavo.api.ui.CallbackWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.GestureBinding;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.OverlayWidgetRegistry;
import com.solvavo.api.ui.RootWidgetRegistry;
import com.solvavo.api.ui.ScaleGestureBinding;
import com.solvavo.api.ui.ScopedWidgetGroup;
import com.solvavo.api.ui.ScopedWidgetHost;
import com.solvavo.api.ui.ScopedWidgetPane;
import com.solvavo.api.ui.SegUIEventListener;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.TopLevelWidget;
import com.solvavo.api.ui.WidgetDefaults;
import com.solvavo.api.ui.WidgetOperation;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The container registers itself as its view's attach listener (scroll containers only),
 * layout-change listener and flex event listener, so view callbacks come back into this object.
 */
public final class FlexContainer extends ContainerWidget implements AttachListener, FlexEventListener, WidgetCallback {

    /**
     * applyProperty and getTable compare keys by reference after intern(), which works because
     * string literals are interned; any value assigned to these non-final fields must also be an
     * interned string or its branches stop matching.
     */
    public static String isScrollContainerKey = "isScrollContainer";
    public static String scrollDirectionKey = "scrollDirection";
    public static String enableScrollingKey = "enableScrolling";
    private static String contentOffsetKey = "contentOffset";
    public static String horizontalScrollIndicatorKey = "horizontalScrollIndicator";
    public static String verticalScrollIndicatorKey = "verticalScrollIndicator";
    private static String pagingEnabledKey = "pagingEnabled";
    private static String draggingKey = "dragging";
    private static String trackingKey = "tracking";
    private static String deceleratingKey = "decelerating";
    private static String contentSizeKey = "contentSize";
    public static String onScrollStartKey = "onScrollStart";
    public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
    public static String onScrollingKey = "onScrolling";
    public static String onScrollEndKey = "onScrollEnd";
    private static String onDecelerationStartedKey = "onDecelerationStarted";
    public static String layoutTypeKey = "layoutType";
    private static String contextMenuKey = "contextMenu";
    public static String clipBoundsKey = "clipBounds";
    private static String contentSizeMeasuredKey = "contentSizeMeasured";
    public static String contentMeasuredWidthKey = "contentMeasuredWidth";
    public static String contentMeasuredHeightKey = "contentMeasuredHeight";
    public static String contentOffsetMeasuredKey = "contentOffsetMeasured";
    private static String doLayoutEndKey = "doLayoutEnd";
    public static String onClickKey = "onClick";
    private static String setFadingEdgeLengthKey = "setFadingEdgeLength";
    private static String showFadingEdgesKey = "showFadingEdges";
    private static String autogrowModeKey = "autogrowMode";

    /**
     * Stays null until getWidget runs in the backup state, and cleanup sets it back to null;
     * methods that call it without a check assume the widget is rendered.
     */
    protected FlexContainer2 flexView = null;

    /**
     * Written only by applyConfig from the stored property, so it reads false until the first view
     * is built; getType, updateTouchListener, the fading-edge keys and clipBounds all branch on
     * it.
     */
    private boolean isScrollContainer;
    /**
     * One slot shared by scroll-bar style, over-scroll mode and child scroll: a later request
     * overwrites an earlier one, so calling setScrollBarStyle(2) and then setOverScrollMode(1)
     * before rendering replays only the over-scroll mode.
     */
    private int pendingOp;
    private int pendingArg;
    private LuaWidget pendingWidget;
    /**
     * Holds the last converted flag from either setChildScrollEnabled or the animate argument of
     * setContentOffset, whichever ran last.
     */
    private boolean widgetScrollEnabled;
    private int scrollDirectionValue;
    /**
     * Number of descendants that need a callback: each CallbackViewWidget or CallbackHostWidget
     * that needs one counts 1, and a nested FlexContainer adds its whole count; the same deltas go
     * to a parent LuaForm.
     */
    private int visibleChildCount;
    /**
     * Created once per instance and installed on the view whenever an onClick value is present.
     */
    private View.OnClickListener clickListener = new ClickHandler(this);
    protected SegUIEventListener segListener;
    protected ContainerWidget segHost;
    /**
     * Non-null means updateTouchListener has already installed listeners on the current view;
     * cleanup clears it so the next rendering installs them again.
     */
    private TouchListener touchListener = null;

    /**
     * Used only by cloneWidget; the clone gets its own Vector and Hashtable, filled with the same
     * element references as this widget's.
     */
    private FlexContainer(final FlexContainer other) {
        this.list = new Vector<Object>(other.list);
        this.map = new Hashtable<Object, Object>(other.map);
    }

    public FlexContainer(LuaTable table, boolean isScrollContainer) {
        // Picks the scroll-container defaults or the plain container defaults, depending on the
        // flag.
        super(table, (isScrollContainer ? WidgetDefaults.scrollContainerDefaults() : WidgetDefaults.containerDefaults()));
    }

    public FlexContainer(LuaTable mBasicConfig, LuaTable mLayoutConfig, LuaTable mPspConfig) {
        // The second superclass argument is the total entry count of the three config tables, a
        // null table counting as zero: 5 basic entries, 3 layout entries and no platform table
        // give 8.
        super(0, (mBasicConfig != null ? mBasicConfig.map.size() : 0) +
            (mLayoutConfig != null ? mLayoutConfig.map.size() : 0) +
            (mPspConfig != null ? mPspConfig.map.size() : 0), 1.0F, true);
        this.mBasicConfig = mBasicConfig;
        this.mLayoutConfig = mLayoutConfig;
        this.mPspConfig = mPspConfig;
        super.init(mBasicConfig, mLayoutConfig, mPspConfig);
        Object tempObj;
        LuaTable basicConfig = mBasicConfig;
        LuaTable layoutConfig = mLayoutConfig;
        LuaTable pspConfig = mPspConfig;
        // The basic config must not be null, because it is read here without a check; the id is
        // copied even when it is nil, unlike every key after it.
        super.setTable(ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));
        // Each key is written only when the config holds a non-nil value, so a key that is absent
        // leaves the table without that entry.
        if ((tempObj = basicConfig.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_SKIN, tempObj);
        }
        if ((tempObj = basicConfig.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, tempObj);
        }
        if ((tempObj = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, tempObj);
        }
        if ((tempObj = basicConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, tempObj);
        }
        if ((tempObj = basicConfig.getTable(layoutTypeKey)) != LuaNil.nil) {
            super.setTable(layoutTypeKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(clipBoundsKey)) != LuaNil.nil) {
            super.setTable(clipBoundsKey, tempObj);
        }

        if ((tempObj = basicConfig.getTable(enableScrollingKey)) != LuaNil.nil) {
            super.setTable(enableScrollingKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(isScrollContainerKey)) != LuaNil.nil) {
            super.setTable(isScrollContainerKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(scrollDirectionKey)) != LuaNil.nil) {
            super.setTable(scrollDirectionKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(contentOffsetKey)) != LuaNil.nil) {
            super.setTable(contentOffsetKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(horizontalScrollIndicatorKey)) != LuaNil.nil) {
            super.setTable(horizontalScrollIndicatorKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(verticalScrollIndicatorKey)) != LuaNil.nil) {
            super.setTable(verticalScrollIndicatorKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(pagingEnabledKey)) != LuaNil.nil) {
            super.setTable(pagingEnabledKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(draggingKey)) != LuaNil.nil) {
            super.setTable(draggingKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(trackingKey)) != LuaNil.nil) {
            super.setTable(trackingKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(deceleratingKey)) != LuaNil.nil) {
            super.setTable(deceleratingKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(contentSizeKey)) != LuaNil.nil) {
            super.setTable(contentSizeKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(onScrollStartKey)) != LuaNil.nil) {
            super.setTable(onScrollStartKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(onScrollTouchReleasedKey)) != LuaNil.nil) {
            super.setTable(onScrollTouchReleasedKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(onScrollingKey)) != LuaNil.nil) {
            super.setTable(onScrollingKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(onScrollEndKey)) != LuaNil.nil) {
            super.setTable(onScrollEndKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(onDecelerationStartedKey)) != LuaNil.nil) {
            super.setTable(onDecelerationStartedKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(onClickKey)) != LuaNil.nil) {
            super.setTable(onClickKey, tempObj);
        }
        if ((tempObj = basicConfig.getTable(autogrowModeKey)) != LuaNil.nil) {
            super.setTable(autogrowModeKey, tempObj);
        }


        // The layout and platform configs are optional; a null table skips its whole block.
        if (layoutConfig != null) {
            if ((tempObj = layoutConfig.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, tempObj);
            }
            if ((tempObj = layoutConfig.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, tempObj);
            }
            if ((tempObj = layoutConfig.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, tempObj);
            }
            if ((tempObj = layoutConfig.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, tempObj);
            }
            if ((tempObj = layoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, tempObj);
            }
            if ((tempObj = layoutConfig.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, tempObj);
            }
            if ((tempObj = layoutConfig.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_HEXPAND, tempObj);
            }
            if ((tempObj = layoutConfig.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_VEXPAND, tempObj);
            }
        }
        if (pspConfig != null) {
            if ((tempObj = pspConfig.getTable(contextMenuKey)) != LuaNil.nil) {
                super.setTable(contextMenuKey, tempObj);
            }
            if ((tempObj = pspConfig.getTable(ATTR_WIDGET_ANIMATION)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ANIMATION, tempObj);
            }
            if ((tempObj = pspConfig.getTable(setFadingEdgeLengthKey)) != LuaNil.nil) {
                super.setTable(setFadingEdgeLengthKey, tempObj);
            }
            if ((tempObj = pspConfig.getTable(showFadingEdgesKey)) != LuaNil.nil) {
                super.setTable(showFadingEdgesKey, tempObj);
            }
            // Besides the individual keys, the whole platform table is stored under the
            // platform-specific key.
            super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, pspConfig);
        }
    }

    /*
     * Applies the stored properties to a freshly created flex view and adds
     * the child widgets to it.
     */
    private void applyConfig() {
        Skin skin;
        // The skin is applied only when one is set, the skin is not locked and getSkin resolves it
        // to a non-null Skin.
        if (super.getTable(ATTR_WIDGET_SKIN) != LuaNil.nil && !isSkinLocked() && (skin = getSkin()) != null) {
            flexView.setSkin(skin);
        }
        Object value;
        Object converted;
        if ((value = super.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil && !isSkinLocked()
                && (skin = SkinResolver.resolve(value)) != null) {
            flexView.setFocusSkin(skin);
        }
        // The casts show that conversion mode 1 yields a Double and mode 0 a Boolean; a null
        // result means the value did not convert, and the property is then skipped.
        if ((value = super.getTable(layoutTypeKey)) != LuaNil.nil && (converted = ValueConverter.convert(value, 1)) != null) {
            flexView.setLayoutType(((Double) converted).intValue());
        }
        // Must run before the fading-edge branch and the clipBounds check further down, and before
        // updateTouchListener, which all read this field.
        if ((value = super.getTable(isScrollContainerKey)) != LuaNil.nil && (converted = ValueConverter.convert(value, 0)) != null) {
            isScrollContainer = (Boolean) converted;
            flexView.setScrollContainerMode(isScrollContainer);
        }
        if ((value = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil && (converted = ValueConverter.convert(value, 0)) != null) {
            boolean bValue = (Boolean) converted;
            flexView.setContainerVisibility(toContainerVisibility(bValue));
        }
        // Margins and padding are converted to pixels relative to parentWidget, so
        // handleOrientationChange repeats this conversion after a rotation.
        if ((value = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
            flexView.applyMargins(convertMarginsToPixels(value, parentWidget));
        }
        if ((value = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
            flexView.applyPadding(convertPaddingToPixels(value, parentWidget));
        }
        if ((value = super.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
            // alignment codes 1-9 map to Gravity flags (top/center/bottom x left/center/right)
            switch (((Double) value).intValue()) {
                case 1:
                    flexView.setContentGravity(51);
                    break;
                case 2:
                    flexView.setContentGravity(49);
                    break;
                case 3:
                    flexView.setContentGravity(53);
                    break;
                case 4:
                    flexView.setContentGravity(19);
                    break;
                case 5:
                    flexView.setContentGravity(17);
                    break;
                case 6:
                    flexView.setContentGravity(21);
                    break;
                case 7:
                    flexView.setContentGravity(83);
                    break;
                case 8:
                    flexView.setContentGravity(81);
                    break;
                case 9:
                    flexView.setContentGravity(85);
                    break;
                default:
                    flexView.setContentGravity(17);
                    break;
            }
        }
        Object hExpand;
        // All five conditions must hold: a weight of 0.5 truncates to 0 and leaves horizontal
        // expand off even when the expand flag is true.
        if (isWeightLayout() && (value = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil
                && (converted = ValueConverter.convert(value, 1)) != null && ((Double) converted).intValue() != 0
                && (hExpand = super.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil && (Boolean) hExpand) {
            flexView.setHorizontalExpand(true);
        }
        if ((value = super.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil && (converted = ValueConverter.convert(value, 0)) != null
                && (Boolean) converted) {
            flexView.setVerticalExpand(true);
        }
        if ((value = super.getTable(scrollDirectionKey)) != LuaNil.nil && (converted = ValueConverter.convert(value, 1)) != null) {
            // Kept in the field as well as sent to the view.
            scrollDirectionValue = ((Double) converted).intValue();
            flexView.setScrollDirection(scrollDirectionValue);
        }
        if ((value = super.getTable(enableScrollingKey)) != LuaNil.nil && (converted = ValueConverter.convert(value, 0)) != null) {
            flexView.setScrollingEnabled(((Boolean) converted).booleanValue());
        }
        if ((value = super.getTable(horizontalScrollIndicatorKey)) != LuaNil.nil && (converted = ValueConverter.convert(value, 0)) != null) {
            flexView.setHorizontalScrollIndicator(((Boolean) converted).booleanValue());
        }
        if ((value = super.getTable(verticalScrollIndicatorKey)) != LuaNil.nil && (converted = ValueConverter.convert(value, 0)) != null) {
            flexView.setVerticalScrollIndicator(((Boolean) converted).booleanValue());
        }
        if ((value = super.getTable(pagingEnabledKey)) != LuaNil.nil && (converted = ValueConverter.convert(value, 0)) != null) {
            flexView.setPagingEnabled(((Boolean) converted).booleanValue());
        }
        // The x and y entries are converted with FlexMath.toFlexValue and applied without
        // animation.
        if ((value = super.getTable(contentOffsetKey)) != LuaNil.nil && value instanceof LuaTable) {
            LuaTable offset = (LuaTable) value;
            long xOffset = FlexMath.toFlexValue(offset.getTable("x"));
            long yOffset = FlexMath.toFlexValue(offset.getTable("y"));
            if (flexView != null) {
                flexView.setContentOffset(xOffset, yOffset, false);
            }
        }
        if ((value = super.getTable(contentSizeKey)) != LuaNil.nil && value instanceof LuaTable) {
            LuaTable size = (LuaTable) value;
            // Content size goes into flexParams rather than onto the view.
            flexParams.contentWidth = FlexMath.toFlexValue(size.getTable("width"));
            flexParams.contentHeight = FlexMath.toFlexValue(size.getTable("height"));
        }
        // Autogrow is turned on only when the mode converts to exactly 1; any other number leaves
        // it off.
        if ((value = super.getTable(autogrowModeKey)) != LuaNil.nil && (converted = ValueConverter.convert(value, 1)) != null
                && 1 == ((Double) converted).intValue()) {
            flexView.setAutoGrow(true);
        }
        // The attach listener and the two fading-edge keys are used only for scroll containers.
        if (isScrollContainer) {
            flexView.setAttachListener(this);
            if ((value = super.getTable(setFadingEdgeLengthKey)) != LuaNil.nil) {
                flexView.applyFadingEdgeLength(((Double) value).intValue());
            }
            if ((value = super.getTable(showFadingEdgesKey)) != LuaNil.nil) {
                flexView.setShowFadingEdges(((Boolean) value).booleanValue());
            }
        }
        flexView.setLayoutChangeListener(this);
        flexView.setFlexEventListener(this);
        // Holding the same monitor as the synchronized child methods means a concurrent add either
        // runs entirely before this loop, so its child is added here and it posted no task, or
        // entirely after, when it sees the restore state and posts its own task; each child gets
        // its flex layout params before its view is added.
        synchronized (this) {
            renderState = KONY_WIDGET_RESTORE;
            for (int i = 0; i < childWidgets.size(); i++) {
                LuaWidget widget = (LuaWidget) childWidgets.get(i);
                widget.setFlexLayoutParams();
                flexView.addFlexChild(widget.getWidget(), (ViewGroup.LayoutParams) widget.flexParams);
            }
        }
        // Must come after the render state becomes restore, because setDefaultUnitSize returns
        // without touching the view in the backup state.
        if ((value = super.getTable("defaultUnitSize")) != LuaNil.nil) {
            setDefaultUnitSize(value);
        }
        if (!isScrollContainer && (value = super.getTable(clipBoundsKey)) != LuaNil.nil
                && (converted = ValueConverter.convert(value, 0)) != null) {
            boolean bValue = (Boolean) converted;
            flexView.setClipBoundsEnabled(bValue);
        }
        if (super.getTable(onClickKey) != LuaNil.nil) {
            flexView.setClickable(true);
            flexView.setOnClickListener(clickListener);
        }
        setWidgetEvents();
        // replay the operation requested before the view existed
        if (pendingOp == WidgetOperation.SCROLL_BAR_STYLE) {
            // Only the one pending operation is replayed; for child scroll the stored int becomes
            // a Boolean, 1 meaning enabled.
            setScrollBarStyle(pendingArg);
        } else if (pendingOp == WidgetOperation.OVER_SCROLL_MODE) {
            setOverScrollMode(pendingArg);
        } else if (pendingOp == WidgetOperation.CHILD_SCROLL) {
            setChildScrollEnabled(pendingWidget, Boolean.valueOf(pendingArg != 0));
        }
        // setWeight only sets the flag in the backup state, so a weight requested before rendering
        // is applied here.
        if (weighted) {
            setWeight();
        }
        // setEnabled stores the flag even without a view; only a disabled state is replayed onto
        // the new view.
        if (!enabled) {
            setEnabled(enabled);
        }
        // Detectors registered before the view existed are stored in nested SparseArrays whose
        // inner keys are gesture types; each binding is added to the new view here.
        int gestureCount = this.gestureDetectors.size();
        for (int i = 0; i < gestureCount; i++) {
            SparseArray bindings = (SparseArray) this.gestureDetectors.valueAt(i);
            for (int k = 0; k < bindings.size(); k++) {
                GestureBinding binding = (GestureBinding) bindings.valueAt(k);
                flexView.addGestureDetector(binding.detector, binding.type);
            }
        }
        int scaleCount = scaleDetectors.size();
        for (int i = 0; i < scaleCount; i++) {
            SparseArray bindings = (SparseArray) scaleDetectors.valueAt(i);
            for (int k = 0; k < bindings.size(); k++) {
                ScaleGestureBinding binding = (ScaleGestureBinding) bindings.valueAt(k);
                flexView.addScaleGestureDetector(binding.detector, binding.type);
            }
        }
        // The view is hidden from accessibility only when the hidden entry is present and true;
        // otherwise only the label from the config is applied.
        if ((value = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil && value instanceof LuaTable) {
            boolean hidden = false;
            Object hiddenValue;
            if ((hiddenValue = ((LuaTable) value).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN)) != LuaNil.nil
                    && (Boolean) hiddenValue) {
                hidden = true;
            }
            flexView.setAccessibility(getAccessibilityLabel((LuaTable) value), hidden);
        }
    }

    @Override
    protected final int getViewHeight ()
    {
        // Needs a rendered view, since flexView is null before getWidget and after cleanup.
        return flexView.getHeight();
    }

    @Override
    public final void setFocus() {
        // Focusable-in-touch-mode is switched on only for the focus request and then switched off
        // again, so the container takes focus once without staying focusable on touch.
        if(renderState == KONY_WIDGET_RESTORE){
            flexView.setFocusableInTouchMode(true);
            flexView.requestFocus();
            flexView.setFocusableInTouchMode(false);
        }
    }

    @Override
    public final void setFontColor(final Object[] args) {
    }

    @Override
    public final void setVisibility(boolean isVisible) {
        // The value is always stored, so a widget that is not rendered yet still gets it when
        // applyConfig runs.
        super.setTable(ATTR_WIDGET_ISVISIBLE, isVisible);
        if(renderState == KONY_WIDGET_RESTORE){
            flexView.setContainerVisibility(toContainerVisibility(isVisible));
        }
    }

    /**
     * extraWidgets holds descendants registered in this container's id map that are not direct
     * children; getChildWidgets appends them after the direct children.
     */
    private void addChildWidget(String id, LuaWidget widget) {
        extraWidgets.add(widget);
        super.attachParent(id, widget);
    }

    /**
     * Passing null to attachParent drops the id registration that addChildWidget made.
     */
    private void removeChildWidget(String id, LuaTable widget) {
        extraWidgets.remove(widget);
        super.attachParent(id, null);
    }

    @Override
    public final void attachWidgets(Object[] params, boolean ignoreAddingAsChild) {
        // Registers each widget, and one level of its children and extra widgets, with the
        // parent's id registry and, for callback targets, with a parent LuaForm; nil entries and
        // this container itself are skipped.
        for (int index = 0; index < params.length; index++) {
            if (params[index] == LuaNil.nil) {
                continue;
            }
            LuaWidget widget = (LuaWidget) params[index];
            if (widget == this) {
                continue;
            }
            /*
             * register the widget with the parent's id registry and, for
             * widgets that need a callback, with the parent form
             */
            if (parentWidget != null) {
                boolean isWdgetCallBack = isWidgetCallbackTarget(widget);
                if (isWdgetCallBack && parentWidget instanceof LuaForm) {
                    ((LuaForm) parentWidget).registerCallbackWidget((CallbackWidget) widget);
                }
                parentWidget.attachParent(widget.getID(), widget);
            }
            // Direct children pass true here because they are already in childWidgets; ancestors
            // receive the same array with false, so they record the widgets as extra widgets.
            if (!ignoreAddingAsChild) {
                addChildWidget(widget.getID(), widget);
            }
            if (widget instanceof ContainerWidget) {
                /* registering the nested child widgets with this and the parent container */
                ContainerWidget li = (ContainerWidget) widget;
                for (int innerIdx = 0; innerIdx < li.childWidgets.size(); innerIdx++) {
                    LuaWidget li_wdgt = (LuaWidget) li.childWidgets.get(innerIdx);
                    if (parentWidget != null) {
                        boolean isWdgetCallBack = isWidgetCallbackTarget(li_wdgt);
                        if (isWdgetCallBack && parentWidget instanceof LuaForm) {
                            ((LuaForm) parentWidget).registerCallbackWidget((CallbackWidget) li_wdgt);
                        }
                        parentWidget.attachParent(li_wdgt.getID(), li_wdgt);
                    }
                    addChildWidget(li_wdgt.getID(), li_wdgt);
                }
                if (!li.extraWidgets.isEmpty()) {
                    for (int innerIdx = 0; innerIdx < li.extraWidgets.size(); innerIdx++) {
                        LuaWidget li_wdgt = (LuaWidget) li.extraWidgets.get(innerIdx);
                        if (parentWidget != null) {
                            boolean isWdgetCallBack = isWidgetCallbackTarget(li_wdgt);
                            if (isWdgetCallBack && parentWidget instanceof LuaForm) {
                                ((LuaForm) parentWidget).registerCallbackWidget((CallbackWidget) li_wdgt);
                            }
                            parentWidget.attachParent(li_wdgt.getID(), li_wdgt);
                        }
                        addChildWidget(li_wdgt.getID(), li_wdgt);
                    }
                }
            }
        }
        // Recursion up the chain of flex parents registers the widgets with every enclosing
        // container.
        if (isParentTypeFlex()) {
            /*
             * when the child container is nested into the parent container,
             * widget call back will be connected to the parent container.
             */
            ((ContainerWidget) parentWidget).attachWidgets(params, false);
        }
    }

    /*
     * Adds widgets to the container. The widgets start at index 1 of args.
     */
    public final synchronized void addWidgets(final Object[] args) {
        // Index 0 of args is ignored: args of length 3 yield a widgets array of length 2 from
        // indexes 1 and 2; nil entries and top-level widgets are not added.
        if (args == null) {
            return;
        }
        Object[] widgets = new Object[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            if (args[i] == LuaNil.nil || (args[i] instanceof TopLevelWidget)) {
                continue;
            }
            LuaWidget wi = (LuaWidget) args[i];
            widgets[i - 1] = args[i];
            childWidgets.add(wi);
            wi.setParent(this);
            wi.updateHeightChangeListener(FlexContainer.this);
            // A nested container that already holds callback widgets adds its whole count: a child
            // container with 2 plus a widget needing a callback raise the count by 3 and add 3 to
            // a parent form.
            if (wi instanceof FlexContainer) {
                FlexContainer wi_fc = (FlexContainer) wi;
                if (wi_fc.visibleChildCount > 0) {
                    visibleChildCount += wi_fc.visibleChildCount;
                    if (parentWidget instanceof LuaForm) {
                        ((LuaForm) parentWidget).addCallbackWidgetCount(wi_fc.visibleChildCount);
                    }
                }
            } else if (wi instanceof CallbackViewWidget) {
                CallbackViewWidget wi_br = (CallbackViewWidget) wi;
                if (wi_br.needsCallback()) {
                    visibleChildCount++;
                    if (parentWidget instanceof LuaForm) {
                        ((LuaForm) parentWidget).addCallbackWidgetCount(1);
                    }
                }
            } else if (wi instanceof CallbackHostWidget) {
                CallbackHostWidget wi_wb = (CallbackHostWidget) wi;
                if (wi_wb.needsCallback()) {
                    visibleChildCount++;
                    if (parentWidget instanceof LuaForm) {
                        ((LuaForm) parentWidget).addCallbackWidgetCount(1);
                    }
                }
            }
        }
        // Id registration runs with ignoreAddingAsChild true because the widgets were just put
        // into childWidgets.
        attachWidgets(widgets, true);

        // View changes happen only when a view exists, and are posted to the main thread; before
        // rendering, applyConfig adds the children when the view is built.
        if (renderState == KONY_WIDGET_RESTORE) {
            WidgetAddTask widgetAddTask = new WidgetAddTask(this, args);
            KonyMain.runOnMainThread(widgetAddTask);
        }
    }

    private int insertWidget(Object arg, int index) {
        LuaWidget wi = (LuaWidget) arg;
        int _size = childWidgets.size();
        int convertedIndex;
        // The converted index is clamped into the list: with 3 children a converted value of 7
        // inserts at 3 (append) and -2 inserts at 0; the clamped value is returned so the view
        // insertion uses the same position.
        if ((convertedIndex = ValueConverter.convertIndex(index, 0)) < 0) {
            convertedIndex = 0;
        } else if (convertedIndex > _size) {
            convertedIndex = _size;
        }
        childWidgets.add(convertedIndex, wi);
        wi.setParent(this);
        wi.updateHeightChangeListener(FlexContainer.this);
        if (wi instanceof FlexContainer) {
            FlexContainer wi_fc = (FlexContainer) wi;
            if (wi_fc.visibleChildCount > 0) {
                visibleChildCount += wi_fc.visibleChildCount;
                if (parentWidget instanceof LuaForm) {
                    ((LuaForm) parentWidget).addCallbackWidgetCount(wi_fc.visibleChildCount);
                }
            }
        } else if (wi instanceof CallbackViewWidget) {
            CallbackViewWidget wi_br = (CallbackViewWidget) wi;
            if (wi_br.needsCallback()) {
                visibleChildCount++;
                if (parentWidget instanceof LuaForm) {
                    ((LuaForm) parentWidget).addCallbackWidgetCount(1);
                }
            }
        } else if (wi instanceof CallbackHostWidget) {
            CallbackHostWidget wi_wb = (CallbackHostWidget) wi;
            if (wi_wb.needsCallback()) {
                visibleChildCount++;
                if (parentWidget instanceof LuaForm) {
                    ((LuaForm) parentWidget).addCallbackWidgetCount(1);
                }
            }
        }
        attachWidgets(new Object[]{arg}, true);
        return convertedIndex;
    }

    public final synchronized void addWidgetAt(Object params, int index) {
        // Null, nil and top-level widgets are ignored without error.
        if (params == null || params == LuaNil.nil || (params instanceof TopLevelWidget)) {
            return;
        }
        int convertedIndex = insertWidget(params, index);
        if (renderState == KONY_WIDGET_RESTORE) {
            WidgetInsertTask widgetInsertTask = new WidgetInsertTask(this, params, convertedIndex);
            KonyMain.runOnMainThread(widgetInsertTask);
        }
    }

    /**
     * View-side half of an insertion; the child's flex params are refreshed before its view is
     * inserted at the position that getChildConvertedIndex derives.
     */
    private void attachWidgetAt(Object arg, int index) {
        if (arg == null || arg == LuaNil.nil) {
            return;
        }
        LuaWidget lum = (LuaWidget) arg;
        lum.setFlexLayoutParams();
        flexView.insertFlexChild(lum.getWidget(), getChildConvertedIndex(index), lum.flexParams);
    }

    private void detachWidget(LuaWidget wi) {
        // Reverses the counting in insertWidget and addWidgets; when the parent is not a form but
        // this container's id is in the root or overlay registry, the current form's count is
        // lowered instead.
        if (wi instanceof CallbackViewWidget) {
            CallbackViewWidget wi_br = (CallbackViewWidget) wi;
            if (wi_br.needsCallback()) {
                // For single callback widgets the count is lowered only while it is positive.
                if (visibleChildCount > 0) {
                    visibleChildCount--;
                    if (parentWidget instanceof LuaForm) {
                        ((LuaForm) parentWidget).removeCallbackWidgetCount(1);
                    } else if (RootWidgetRegistry.getInstance().getTable(getTable
                            (ATTR_WIDGET_ID)) != LuaNil.nil
                            || OverlayWidgetRegistry.getInstance().getTable
                            (getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                        LuaForm.getCurrentForm().removeCallbackWidgetCount(1);
                    }
                }
            }
        } else if (wi instanceof CallbackHostWidget) {
            CallbackHostWidget wi_wb = (CallbackHostWidget) wi;
            if (wi_wb.needsCallback()) {
                if (visibleChildCount > 0) {
                    visibleChildCount--;
                    if (parentWidget instanceof LuaForm) {
                        ((LuaForm) parentWidget).removeCallbackWidgetCount(1);
                    } else if (RootWidgetRegistry.getInstance().getTable(getTable
                            (ATTR_WIDGET_ID)) != LuaNil.nil
                            || OverlayWidgetRegistry.getInstance().getTable
                            (getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                        LuaForm.getCurrentForm().removeCallbackWidgetCount(1);
                    }
                }
            }
        } else if (wi instanceof FlexContainer) {
            FlexContainer wi_fc = (FlexContainer) wi;
            if (wi_fc.visibleChildCount > 0) {
                visibleChildCount -= wi_fc.visibleChildCount;
                if (parentWidget instanceof LuaForm) {
                    ((LuaForm) parentWidget).removeCallbackWidgetCount(wi_fc.visibleChildCount);
                } else if (RootWidgetRegistry.getInstance().getTable(getTable
                        (ATTR_WIDGET_ID)) != LuaNil.nil
                        || OverlayWidgetRegistry.getInstance().getTable
                        (getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                    LuaForm.getCurrentForm().removeCallbackWidgetCount(wi_fc.visibleChildCount);
                }
            }
        }
        // Drops this container's id registration for the removed widget.
        super.attachParent(wi.getID(), null);
    }

    @Override
    protected final void removeWidget(final Object arg) {
        LuaWidget wi = (LuaWidget) arg;
        // a widget that is not a direct child is removed by its own parent container
        if (!childWidgets.remove(wi)) {
            LuaWidget parent;
            if ((parent = wi.getParent()) != null && parent instanceof ContainerWidget) {
                ((ContainerWidget) parent).removeChild(wi, null);
            }
            return;
        }
        // Counts are adjusted before the id registrations are dropped.
        detachWidget(wi);
        detachWidgets(new Object[]{arg}, true);
    }

    @Override
    public final int getVisibleChildCount() {
        return visibleChildCount;
    }

    /*
     * Removes all child widgets from the container.
     */
    public final synchronized void removeAllWidgets() {
        // Counts and registrations are removed first, then a snapshot of the list is taken for the
        // main-thread view removal, because the list is cleared before that task runs.
        if (childWidgets == null) {
            return;
        }
        for (int j = 0; j < childWidgets.size(); j++) {
            LuaWidget wi = (LuaWidget) childWidgets.get(j);
            detachWidget(wi);
        }
        detachWidgets(childWidgets.toArray(), true);
        ArrayList<LuaWidget> toRemoveFrmView = new ArrayList<LuaWidget>(childWidgets);
        childWidgets.clear();
        if (renderState == KONY_WIDGET_RESTORE) {
            WidgetRemoveAllTask widgetRemoveAllTask = new WidgetRemoveAllTask(this, toRemoveFrmView);
            KonyMain.runOnMainThread(widgetRemoveAllTask);
        }
    }

    @Override
    protected final void releaseChild(final Object arg, final Object refListObj) {
        if (arg == null || arg == LuaNil.nil) {
            return;
        }
        final LuaWidget widget = (LuaWidget) arg;

        LuaWidget wi = widget;
        FlexContainer fa = this;
        fa.flexView.removeFlexChild(wi.getWidget());

        // The parent link is cleared only if the widget still points here and has not been
        // re-added to childWidgets in the meantime.
        if(wi.getParent() == fa && !(fa.childWidgets.contains(wi))){
            wi.setParent(null);
        }
        // The height-change link is cleared and the child's own cleanup runs after its view is
        // removed.
        widget.updateHeightChangeListener(null);
        widget.cleanup();
    }

    /*
     * Removes the widget at the given index and returns it.
     */
    public final synchronized Object[] removeWidgetAt(int index) {
        Object[] arg = null;
        int convertedIndex = ValueConverter.convertIndex(index, 0);
        int size = childWidgets.size();
        if (convertedIndex >= 0 && convertedIndex < size) {
            LuaWidget lw = ((LuaWidget) childWidgets.get(convertedIndex));
            if (lw != null) {
                removeChild(lw, null);
                arg = new Object[]{lw};
            }
        }
        return arg;
    }

    public final synchronized Object[] getWidgets() {
        // With no children the result holds an empty Vector rather than a table; otherwise it
        // holds a new LuaTable listing the direct children in order.
        if (childWidgets == null || childWidgets.size() <= 0) {
            return new Object[]{new Vector()};
        }
        ArrayList<LuaWidget> list = new ArrayList<LuaWidget>(childWidgets);
        Collections.copy(list, childWidgets);
        Vector<LuaWidget> widgetList = new Vector<LuaWidget>(list);
        LuaTable widgetTable = new LuaTable();
        widgetTable.addAll(widgetList);
        Object[] retVal = new Object[]{widgetTable};
        return retVal;
    }

    private void detachWidgets(final Object[] params, boolean ignoreRemovingAsChild) {
        // Ancestors are processed first, with false so they also drop the widgets from their
        // extra-widget lists.
        if (parentWidget instanceof FlexContainer) {
            ((FlexContainer) parentWidget).detachWidgets(params, false);
        }
        for (int i = 0; i < params.length; i++) {
            if (params[i] == LuaNil.nil || params[i] == null) {
                continue;
            }
            LuaWidget widget = (LuaWidget) params[i];
            if (widget == this) {
                continue;
            }
            if (parentWidget != null) {
                boolean isWdgetCallBack = isWidgetCallbackTarget(widget);
                if (isWdgetCallBack && parentWidget instanceof LuaForm) {
                    ((LuaForm) parentWidget).unregisterCallbackWidget((CallbackWidget) widget);
                }
                parentWidget.attachParent(widget.getID(), null);
            }
            if (!ignoreRemovingAsChild) {
                removeChildWidget(widget.getID(), (LuaTable) widget);
            }
            // Only nested FlexContainers have their children and extra widgets unregistered here,
            // one level deep.
            if (widget instanceof FlexContainer) {
                /* removing the child widgets from the parent container */
                FlexContainer fa = (FlexContainer) widget;
                for (int innerIdx = 0; innerIdx < fa.childWidgets.size(); innerIdx++) {
                    LuaWidget child = (LuaWidget) fa.childWidgets.get(innerIdx);
                    if (parentWidget != null) {
                        boolean isWdgetCallBack = isWidgetCallbackTarget(child);
                        if (isWdgetCallBack && parentWidget instanceof LuaForm) {
                            ((LuaForm) parentWidget).unregisterCallbackWidget((CallbackWidget) child);
                        }
                        parentWidget.attachParent(child.getID(), null);
                    }
                    removeChildWidget(child.getID(), (LuaTable)child);
                }
                if (!fa.extraWidgets.isEmpty()) {
                    for (int innerIdx = 0; innerIdx < fa.extraWidgets.size(); innerIdx++) {
                        LuaWidget child = (LuaWidget) fa.extraWidgets.get(innerIdx);
                        if (parentWidget != null) {
                            boolean isWdgetCallBack = isWidgetCallbackTarget(child);
                            if (isWdgetCallBack && parentWidget instanceof LuaForm) {
                                ((LuaForm) parentWidget).unregisterCallbackWidget((CallbackWidget) child);
                            }
                            parentWidget.attachParent(child.getID(), null);
                        }
                        removeChildWidget(child.getID(), (LuaTable)child);
                    }
                }
            }
        }
    }


    // FlexLayout will return host container in this call.
    @Override
    public final View getWidget() {

        // The view is built once and cached until cleanup; the returned host view may differ from
        // flexView.
        if (widgetView != null)
            return widgetView;

        if (parentWidget instanceof FlexContainer) {
            // Inside a flex parent the container uses its own flexParams, and the view is
            // refreshed after the config is applied.
            if (renderState == KONY_WIDGET_BACKUP) {
                widgetView = flexView = new FlexContainer2(KonyMain.getActContext());
                flexView.setFlexParams(this.flexParams);
                applyConfig();
                flexView.refreshView();
            }
            updateTouchListener();
            widgetView = flexView.getHostView();
        } else {
            if (renderState == KONY_WIDGET_BACKUP) {
                // Outside a flex parent the view gets wrap-content LinearLayout params, and
                // setFlexLayoutParams runs before those flex params are handed to the view.
                final ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                flexView = new FlexContainer2(KonyMain.getActContext());
                flexView.setLayoutParams(params);
                setFlexLayoutParams();
                flexView.setFlexParams(this.flexParams);
                applyConfig();
            }
            // prepareHost runs on every such call, including when the view already exists.
            flexView.prepareHost();
            updateTouchListener();
            widgetView = flexView.getHostView();
        }
        return widgetView;
    }

    @Override
    public final String toString() {
        return "LuaFlexContainer: " + super.getTable(ATTR_WIDGET_ID);
    }

    @Override
    public final LuaWidget getParent() {
        return parentWidget;
    }


    @Override
    public final void detachFromView(final ViewGroup parent) {
        // Runs only when rendered and the view's parent is the given group; after removal, cleanup
        // releases the view so a later getWidget builds a new one.
        if(renderState == KONY_WIDGET_RESTORE){
            if (flexView.getParent() == parent) {
                if (parent != null) {
                    parent.removeView(flexView);
                    cleanup();
                }
            }
        }
    }

    @Override
    public final void updateHeightChangeListener(LuaWidget newparent) {
        super.updateHeightChangeListener(newparent);
        // Only forms and the scoped host, pane, group and flex host types take the
        // re-registration; any other parent, or null, stops after the superclass call.
        if (newparent == null || !(newparent instanceof LuaForm || newparent instanceof ScopedWidgetHost || newparent instanceof ScopedWidgetPane || newparent instanceof ScopedWidgetGroup || newparent instanceof ScopedFlexHost)) {
            return;
        }
        // Direct children and extra widgets are both re-registered with the new parent, and
        // callback targets with a new LuaForm.
        for (LuaWidget lw : (ArrayList<LuaWidget>) this.childWidgets) {
            boolean isWdgetCallBack = isWidgetCallbackTarget(lw);
            if(isWdgetCallBack && newparent instanceof LuaForm){
                ((LuaForm)newparent).registerCallbackWidget((CallbackWidget) lw);
            }
            newparent.attachParent(lw.getID(),lw);
        }
        for (LuaWidget lw : (ArrayList<LuaWidget>) this.extraWidgets) {
            boolean isWdgetCallBack = isWidgetCallbackTarget(lw);
            if(isWdgetCallBack && newparent instanceof LuaForm){
                ((LuaForm)newparent).registerCallbackWidget((CallbackWidget)lw);
            }
            newparent.attachParent(lw.getID(),lw);
        }
    }

    @Override
    public final void setWeight() {
        // The flag is set even in the backup state so that applyConfig replays the weight.
        weighted = true;
        Object containerHeight;
        if (renderState == KONY_WIDGET_RESTORE &&
                ((containerHeight = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil)) {
            float weight = ((Double) containerHeight).floatValue();
            // Weights are capped at 100 and passed as a fraction: 40 gives 0.4 and 150 gives 1.0;
            // the fraction is skipped when the view already has FlexLayoutParams or the weight is
            // not positive.
            if (weight > 0) {
                weight = weight > 100?100:weight;
                ViewGroup.LayoutParams params = flexView.getLayoutParams();
                if(!(params instanceof FlexLayoutParams)){
                    flexView.setWeightFraction(weight / 100);
                }
            }
        }
    }


    @Override
    public final void cleanup() {
        super.cleanup();
        // Children are cleaned up first, then the view is released and the state goes back to
        // backup so the next getWidget builds a new view.
        for (int i = 0; i < childWidgets.size(); i++) {
            LuaWidget lum = (LuaWidget) childWidgets.get(i);
            lum.cleanup();
        }
        pendingData = null;
        pendingFlags = 0;
        if (flexView != null) {
            flexView.release();
        }
        flexView = null;
        pendingWidget = null;
        touchListener = null;
        renderState = KONY_WIDGET_BACKUP;
    }

    @Override
    public final int getWidth() {
        return parentWidget.getWidth();
    }

    @Override
    public final Object getTable(Object key) {
        Object ret;
        // Keys must be Strings; the interned name is compared by reference against the key
        // constants.
        String name = ((String) key).intern();
        // The measured size is assembled on each read from two stored entries: a measured width of
        // 320 gives a table whose width entry is that number converted to a Lua number, and
        // missing entries are simply left out of the table.
        if (name == contentSizeMeasuredKey) {
            LuaTable table = new LuaTable();
            if ((ret = super.getTable(contentMeasuredWidthKey)) != LuaNil.nil) {
                table.setTable("width", ValueConverter.toLuaNumber(((Integer) ret).intValue()));
            }
            if ((ret = super.getTable(contentMeasuredHeightKey)) != LuaNil.nil) {
                table.setTable("height", ValueConverter.toLuaNumber(((Integer) ret).intValue()));
            }
            return table;
        }
        return super.getTable(name);
    }

    @Override
    public final void setTable(Object key, Object value) {
        // The value is always stored; handlePropertyChange runs only when a view exists, and
        // applyConfig picks up stored values on the next rendering.
        super.setTable(key, value);
        if(renderState == KONY_WIDGET_RESTORE){
            handlePropertyChange(key, value);
        }
    }

    @Override
    protected final void applyProperty(Object key, Object value) {
        // Without a view nothing is applied; the stored value is used later by applyConfig.
        if(renderState == KONY_WIDGET_BACKUP){
            return;
        }
        key = ((String) key).intern();
        // A nil skin clears the skin; a value that resolves to no Skin leaves the current one in
        // place.
        if (key == ATTR_WIDGET_SKIN && !isSkinLocked()) {
            if (value != LuaNil.nil) {
                Skin tmpSkin = SkinResolver.resolve(value);
                if (tmpSkin != null)
                    applySkin(tmpSkin);
            } else {
                applySkin(null);
            }
        } else if (key == ATTR_WIDGET_FOCUS_SKIN && !isSkinLocked()) {
            if (value != LuaNil.nil) {
                Skin tmpSkin = SkinResolver.resolve(value);
                if (tmpSkin != null) {
                    applyFocusSkin(tmpSkin);
                }
            } else {
                applyFocusSkin(null);
            }
        } else if (key == ATTR_WIDGET_CONTAINER_WEIGHT && value != LuaNil.nil && weighted) {
            // Only a weighted container reacts, and the parent must be a TopLevelWidget because it
            // is cast to request a new layout.
            setWeight();
            //requesting widget layout
            ((TopLevelWidget) parentWidget).requestWidgetLayout();
        } else if (key == ATTR_WIDGET_ISVISIBLE) {
            if ((value = ValueConverter.convert(value, 0)) != null) {
                boolean bValue = (Boolean) value;
                flexView.setContainerVisibility(toContainerVisibility(bValue));
            }
        } else if (key == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
            // Margin and padding changes request a flex layout pass, since they change the
            // container's size or content area.
            flexView.applyMargins(convertMarginsToPixels(value, parentWidget));
            flexView.requestFlexLayout();
        } else if (key == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
            flexView.applyPadding(convertPaddingToPixels(value, parentWidget));
            flexView.requestFlexLayout();
        } else if (key == clipBoundsKey && !isScrollContainer && value != LuaNil.nil) {
            if ((value = ValueConverter.convert(value, 0)) != null) {
                boolean bValue = (Boolean) value;
                flexView.setClipBoundsEnabled(bValue);
            }
        } else if (key == layoutTypeKey && value != LuaNil.nil) {
            if ((value = ValueConverter.convert(value, 1)) != null) {
                flexView.setLayoutType(((Double) value).intValue());
            }
        } else if (key == enableScrollingKey) {
            if ((value = ValueConverter.convert(value, 0)) != null && value != LuaNil.nil) {
                //do null check on converted object
                flexView.setScrollingEnabled(((Boolean) value).booleanValue());
            }
        } else if (key == scrollDirectionKey) {
            if ((value = ValueConverter.convert(value, 1)) != null && value != LuaNil.nil) {
                scrollDirectionValue = ((Double) value).intValue();
                flexView.setScrollDirection(scrollDirectionValue);
            }
        } else if (key == contentOffsetKey) {
            if (value instanceof LuaTable) {
                LuaTable lt = (LuaTable) value;
                Object xOffset = lt.getTable("x");
                Object yOffset = lt.getTable("y");
                long xValue = FlexMath.toFlexValue(xOffset);
                long yValue = FlexMath.toFlexValue(yOffset);
                if (flexView != null) {
                    // offsets set as a property are applied without animation
                    flexView.setContentOffset(xValue, yValue, false);
                }
            }
        } else if (key == contentSizeKey) {
            if (value instanceof LuaTable) {
                final LuaTable lt = (LuaTable) value;
                final Object widthVal = lt.getTable("width");
                final Object heightVal = lt.getTable("height");
                flexParams.contentWidth = FlexMath.toFlexValue(widthVal);
                flexParams.contentHeight = FlexMath.toFlexValue(heightVal);
            }
        } else if (key == horizontalScrollIndicatorKey) {
            if ((value = ValueConverter.convert(value, 0)) != null && (value != LuaNil.nil)) {
                flexView.setHorizontalScrollIndicator(((Boolean) value).booleanValue());
            }
        } else if (key == verticalScrollIndicatorKey) {
            if ((value = ValueConverter.convert(value, 0)) != null && (value != LuaNil.nil)) {
                flexView.setVerticalScrollIndicator(((Boolean) value).booleanValue());
            }
        } else if (key == pagingEnabledKey) {
            if ((value = ValueConverter.convert(value, 0)) != null && (value != LuaNil.nil)) {
                flexView.setPagingEnabled(((Boolean) value).booleanValue());
            }
        } else if (key == onClickKey) {
            // Setting onClick enables clicking; a nil value does not remove the listener here.
            if (value != null && value != LuaNil.nil) {
                flexView.setClickable(true);
                flexView.setOnClickListener(clickListener);
            }
        }
        else if (key == setFadingEdgeLengthKey && isScrollContainer) {
            flexView.applyFadingEdgeLength(((Double) value).intValue());
        } else if (key == showFadingEdgesKey && isScrollContainer) {
            flexView.setShowFadingEdges(((Boolean) value).booleanValue());
        } else if (key == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            // A nil or null config clears the label and shows the view to accessibility; any other
            // non-table value is ignored.
            if (value == null || !(value instanceof LuaTable)) {
                if (value == null || value == LuaNil.nil) {
                    flexView.setAccessibility("", false);
                }
                return;
            }
            LuaTable o = (LuaTable) value;
            boolean hidden = false;
            Object ornilObj;
            if ((ornilObj
                    = o.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN)) != LuaNil.nil) {
                if ((Boolean) ornilObj) {
                    hidden = true;
                }
            }
            String label = getAccessibilityLabel(o);

            flexView.setAccessibility(label, hidden);
        } else {
            // Keys not handled here fall through to the superclass.
            super.applyProperty(key, value);
        }
    }

    @Override
    public final void setEnabled(boolean isEnabled) {
        // The flag is stored even without a view so applyConfig can replay it; blocking descendant
        // focusability keeps children from taking focus while disabled.
        enabled = isEnabled;
        if(renderState == KONY_WIDGET_RESTORE){
            flexView.setEnabled(isEnabled);
            if (isEnabled) {
                flexView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
            else {
                flexView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
    }

    /**
     * The view is refreshed after the skin is set so the new skin shows.
     */
    private void applyFocusSkin(Skin tmpSkin) {
        flexView.setFocusSkin(tmpSkin);
        flexView.refreshView();
    }

    private void applySkin(Skin tmpSkin) {
        flexView.setSkin(tmpSkin);
        flexView.refreshView();
    }

    @Override
    public final LuaWidget getChildWidget(final String id) {
        // Looks the id up in this widget's property table; any value that is not a widget, nil
        // included, gives null.
        Object ornill = super.getTable(id);
        if (ornill instanceof LuaWidget) {
            return (LuaWidget) ornill;
        } else {
            return null;
        }
    }

    @Override
    public final ArrayList getChildWidgets() {
        // A new list each call: direct children in order, followed by the extra widgets.
        ArrayList<LuaWidget> widgets = new ArrayList<LuaWidget>(childWidgets);
        Collections.copy(widgets, childWidgets);
        for (int i = 0; i < extraWidgets.size(); i++) {
            widgets.add((LuaWidget) extraWidgets.get(i));
        }
        return widgets;
    }

    @Override
    public final Hashtable getProperties() {
        return new Hashtable();
    }

    @Override
    public final Object getProperty(final String propertyName) {
        return super.getTable(propertyName);
    }

    @Override
    public final String getID() {
        // The stored id is returned as text, so a missing id fails here.
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public final String getType() {
        // Reads the field that applyConfig sets, so before the first rendering a scroll container
        // still reports FlexContainer.
        return isScrollContainer?"FlexScrollContainer":"FlexContainer";
    }

    @Override
    public final void handleOrientationChange(int newOrientation) {
        // Without a view there is nothing to update; applyConfig converts margins and padding when
        // the view is built.
        if(renderState == KONY_WIDGET_BACKUP){
            return;
        }
        /*
         * notify the widget orientation changed to his children
         */
        Object arg;
        // Padding and margins are converted again because they are computed against the parent,
        // then the view and each direct child are told of the new orientation.
        if ((arg = super.getTable(ATTR_WIDGET_PADDING)) != null  && arg != LuaNil.nil) {
            flexView.applyPadding(convertPaddingToPixels(arg, parentWidget));
        }
        if((arg = super.getTable(ATTR_WIDGET_MARGIN)) != null && arg != LuaNil.nil){
            flexView.applyMargins(convertMarginsToPixels(arg, parentWidget));
        }
        flexView.onOrientationChanged();
        for (LuaWidget lum : (ArrayList<LuaWidget>) this.childWidgets) {
            lum.handleOrientationChange(newOrientation);
        }
    }

    @Override
    public final void setWidth(int i) {
        if(renderState == KONY_WIDGET_RESTORE){
            final ViewGroup.LayoutParams params = flexView.getLayoutParams();
            // The pixel value is encoded with toFlexValue; setting the same params object again
            // makes the view request a new layout.
            flexParams.flexWidth = FlexMath.toFlexValue(Double.valueOf(i));
            flexView.setLayoutParams(params);
        }
    }

    @Override
    public final void setHeight(int i) {
        if(renderState == KONY_WIDGET_RESTORE){
            final ViewGroup.LayoutParams params = flexView.getLayoutParams();
            // Same as setWidth, for the height.
            flexParams.flexHeight = FlexMath.toFlexValue(Double.valueOf(i));
            flexView.setLayoutParams(params);
        }
    }

    @Override
    public final void setFlexWidth(final Object arg, final long deviceLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            // A deviceLayout of -1 means the argument is already an encoded Long; otherwise it is
            // a Float in the given unit and gets encoded with that unit.
            if (deviceLayout == -1) {
                flexParams.flexWidth = (Long) arg;
            } else {
                flexParams.flexWidth = FlexMath.toFlexValueInUnit(Double.valueOf((Float) arg), deviceLayout);
            }
        }
    }

    @Override
    public final Object getFlexWidth(final long displayLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            // A displayLayout of -1 returns the encoded value; otherwise it is resolved against
            // the device scale and the parent width, and -1 comes back when there is no view.
            if (displayLayout == -1) {
                return flexParams.flexWidth;
            } else {
                double width = FlexMath.resolveFlexValue(flexParams.flexWidth, getDeviceScale(), getParentWidth());
                // A resolved value of -2.0 is replaced by the view's measured width.
                if(width == -2.0){
                    width = this.getWidget().getMeasuredWidth();
                }
                return width;
            }
        }
        return -1;
    }

    @Override
    public final void setFlexHeight(final Object arg, final long deviceLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            // Height follows the same encoding rules as setFlexWidth.
            if (deviceLayout == -1) {
                flexParams.flexHeight = (Long) arg;
            } else {
                flexParams.flexHeight = FlexMath.toFlexValueInUnit(Double.valueOf((Float) arg), deviceLayout);
            }
        }
    }

    @Override
    public final Object getFlexHeight(final long displayLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            if (displayLayout == -1) {
                return flexParams.flexHeight;
            } else {
                // Resolved against the parent height; a result of -2.0 falls back to the measured
                // height.
                double height = FlexMath.resolveFlexValue(flexParams.flexHeight, getDeviceScale(), getParentHeight());
                if(height == -2.0){
                    height = this.getWidget().getMeasuredHeight();
                }
                return height;
            }
        }
        return -1;
    }

    @Override
    public final void setFlexTop(final Object arg, final long deviceLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            if (deviceLayout == -1) {
                flexParams.flexTop = (Long) arg;
            } else {
                flexParams.flexTop = FlexMath.toFlexValueInUnit(Double.valueOf((Float) arg), deviceLayout);
            }
        }
    }

    @Override
    public final Object getFlexTop(final long displayLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            // Top, bottom, minimum and maximum height and centerY are resolved against the parent
            // height; left, right, minimum and maximum width and centerX against the parent width.
            if (displayLayout == -1) {
                return flexParams.flexTop;
            } else {
                return (double) FlexMath.resolveFlexValue(flexParams.flexTop, getDeviceScale(), getParentHeight());
            }
        }
        return -1;
    }

    @Override
    public final void setFlexBottom(final Object arg, final long deviceLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            if (deviceLayout == -1) {
                flexParams.flexBottom = (Long) arg;
            } else {
                flexParams.flexBottom = FlexMath.toFlexValueInUnit(Double.valueOf((Float) arg), deviceLayout);
            }
        }
    }

    @Override
    public final Object getFlexBottom(final long displayLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            // Resolved against the parent height, like top.
            if (displayLayout == -1) {
                return flexParams.flexBottom;
            } else {
                return (double) FlexMath.resolveFlexValue(flexParams.flexBottom, getDeviceScale(), getParentHeight());
            }
        }
        return -1;
    }

    @Override
    public final void setFlexLeft(final Object arg, final long deviceLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            if (deviceLayout == -1) {
                flexParams.flexLeft = (Long) arg;
            } else {
                flexParams.flexLeft = FlexMath.toFlexValueInUnit(Double.valueOf((Float) arg), deviceLayout);
            }
        }
    }

    @Override
    public final Object getFlexLeft(final long displayLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            // Resolved against the parent width.
            if (displayLayout == -1) {
                return flexParams.flexLeft;
            } else {
                return (double) FlexMath.resolveFlexValue(flexParams.flexLeft, getDeviceScale(), getParentWidth());
            }
        }
        return -1;
    }

    @Override
    public final void setFlexRight(final Object arg, final long deviceLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            if (deviceLayout == -1) {
                flexParams.flexRight = (Long) arg;
            } else {
                flexParams.flexRight = FlexMath.toFlexValueInUnit(Double.valueOf((Float) arg), deviceLayout);
            }
        }
    }

    @Override
    public final Object getFlexRight(final long displayLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            // Resolved against the parent width, like left.
            if (displayLayout == -1) {
                return flexParams.flexRight;
            } else {
                return (double) FlexMath.resolveFlexValue(flexParams.flexRight, getDeviceScale(), getParentWidth());
            }
        }
        return -1;
    }

    @Override
    public final void setFlexMaxWidth(final Object arg, final long deviceLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            if (deviceLayout == -1) {
                flexParams.maxWidth = (Long) arg;
            } else {
                flexParams.maxWidth = FlexMath.toFlexValueInUnit(Double.valueOf((Float) arg), deviceLayout);
            }
        }
    }

    @Override
    public final Object getFlexMaxWidth(final long displayLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            // Width limit, resolved against the parent width.
            if (displayLayout == -1) {
                return flexParams.maxWidth;
            } else {
                return (double) FlexMath.resolveFlexValue(flexParams.maxWidth, getDeviceScale(), getParentWidth());
            }
        }
        return -1;
    }

    @Override
    public final void setFlexMinWidth(final Object arg, final long deviceLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            if (deviceLayout == -1) {
                flexParams.minWidth = (Long) arg;
            } else {
                flexParams.minWidth = FlexMath.toFlexValueInUnit(Double.valueOf((Float) arg), deviceLayout);
            }
        }
    }

    @Override
    public final Object getFlexMinWidth(final long displayLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            // Width limit, resolved against the parent width.
            if (displayLayout == -1) {
                return flexParams.minWidth;
            } else {
                return (double) FlexMath.resolveFlexValue(flexParams.minWidth, getDeviceScale(), getParentWidth());
            }
        }
        return -1;
    }

    @Override
    public final void setFlexMaxHeight(final Object arg, final long deviceLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            if (deviceLayout == -1) {
                flexParams.maxHeight = (Long) arg;
            } else {
                flexParams.maxHeight = FlexMath.toFlexValueInUnit(Double.valueOf((Float) arg), deviceLayout);
            }
        }
    }

    @Override
    public final Object getFlexMaxHeight(final long displayLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            // Height limit, resolved against the parent height.
            if (displayLayout == -1) {
                return flexParams.maxHeight;
            } else {
                return (double) FlexMath.resolveFlexValue(flexParams.maxHeight, getDeviceScale(), getParentHeight());
            }
        }
        return -1;

    }

    @Override
    public final void setFlexMinHeight(final Object arg, final long deviceLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            if (deviceLayout == -1) {
                flexParams.minHeight = (Long) arg;
            } else {
                flexParams.minHeight = FlexMath.toFlexValueInUnit(Double.valueOf((Float) arg), deviceLayout);
            }
        }
    }

    @Override
    public final Object getFlexMinHeight(final long displayLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            // Height limit, resolved against the parent height.
            if (displayLayout == -1) {
                return flexParams.minHeight;
            } else {
                return (double) FlexMath.resolveFlexValue(flexParams.minHeight, getDeviceScale(), getParentHeight());
            }
        }
        return -1;

    }

    @Override
    public final void setFlexCenterX(final Object arg, final long deviceLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            if (deviceLayout == -1) {
                flexParams.centerX = (Long) arg;
            } else {
                flexParams.centerX = FlexMath.toFlexValueInUnit(Double.valueOf((Float) arg), deviceLayout);
            }
        }
    }

    @Override
    public final Object getFlexCenterX(final long displayLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            // Horizontal centre, resolved against the parent width.
            if (displayLayout == -1) {
                return flexParams.centerX;
            } else {
                return (double) FlexMath.resolveFlexValue(flexParams.centerX, getDeviceScale(), getParentWidth());
            }
        }
        return -1;

    }

    @Override
    public final void setFlexCenterY(final Object arg, final long deviceLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            if (deviceLayout == -1) {
                flexParams.centerY = (Long) arg;
            } else {
                flexParams.centerY = FlexMath.toFlexValueInUnit(Double.valueOf((Float) arg), deviceLayout);
            }
        }
    }

    @Override
    public final Object getFlexCenterY(final long displayLayout) {
        if(renderState == KONY_WIDGET_RESTORE){
            // Vertical centre, resolved against the parent height.
            if (displayLayout == -1) {
                return flexParams.centerY;
            } else {
                return (double) FlexMath.resolveFlexValue(flexParams.centerY, getDeviceScale(), getParentHeight());
            }
        }
        return -1;

    }

    @Override
    public final void setWidgetParams() {
        // Does nothing before a view exists.
        if (flexView == null) {
            return;
        }
        //perform the revalidate on the layout params.
        ViewGroup.LayoutParams layoutParams = flexView.getLayoutParams();
        if (layoutParams != null) {
            flexView.setLayoutParams(layoutParams);
        }
    }

     @Override
     public final void setZIndex(float zIndex) {
         if(renderState == KONY_WIDGET_RESTORE){
             // getWidget returns the cached view or builds it; the z-index is truncated to an int,
             // so 2.7 becomes 2.
             if(getWidget() == null){
                 return;
             }
             ViewGroup.LayoutParams params = flexView.getLayoutParams();
             flexParams.zIndex = (int)zIndex;
         }
     }

    @Override
    public final float getZIndex() {
        // Without a view the result is -1.
        if(renderState == KONY_WIDGET_RESTORE){
            return flexParams.zIndex;
        }
        return -1;
    }

    public final synchronized Object[] replaceWidgetAt(Object arg, int index) {
        Object[] retval = null;
        if (arg == null || arg == LuaNil.nil || (arg instanceof TopLevelWidget)) {
            return retval;
        }
        // Returns a one-element array with the replaced widget, or null for null, nil or top-level
        // arguments and for an out-of-range converted index.
        int convertedIndex = ValueConverter.convertIndex(index, 0);
        int size = childWidgets.size();
        if (convertedIndex >= 0 && convertedIndex < size) {
            LuaWidget lw = ((LuaWidget) childWidgets.get(convertedIndex));
            if (lw != null) {

                // When rendered, the swap is posted to the main thread; otherwise only the list,
                // the counts and the registrations are updated now.
                if (renderState == KONY_WIDGET_RESTORE) {
                    WidgetReplaceTask widgetReplaceTask = new WidgetReplaceTask(this, lw, arg, convertedIndex);
                    KonyMain.runOnMainThread(widgetReplaceTask);
                }else{
                    removeWidget(lw);
                    insertWidget(arg, convertedIndex);
                }
                retval = new Object[]{lw};
            }
        }
        return retval;
    }

    public final void replaceWidget(final LuaWidget current, Object newWidget, int index) {
        // The old widget is removed from the list and the counts, its view is released and it is
        // cleaned up; then the new one is inserted, and its view goes in at the clamped index that
        // insertWidget returned.
        if (current == null) {
            return;
        }
        removeWidget(current);
        releaseChild(current, null);
        int addIndex = insertWidget(newWidget, index);
        attachWidgetAt(newWidget, addIndex);
    }

    public final void postLayout() {
        if (renderState == KONY_WIDGET_RESTORE) {
            // The task is queued on the view's message queue, so it runs after the current UI
            // work; nothing happens without a view.
            flexView.post(new PostLayoutTask(this));
        }
    }

    public final void setDefaultUnitSize(Object arg) {
        // The value is stored first so applyConfig can replay it; the unit is matched
        // case-insensitively and any other string changes nothing.
        super.setTable("defaultUnitSize", arg);
        if(renderState == KONY_WIDGET_BACKUP){
            return ;
        }
        String unit;
        if ((unit = (String) ValueConverter.convert(arg, 2)) != null) {
            // unit flags for percent, dp and px
            if (unit.equalsIgnoreCase("%")) {
                flexView.setDefaultUnit(536870912L);
            } else if (unit.equalsIgnoreCase("dp")) {
                flexView.setDefaultUnit(268435456L);
            } else if (unit.equalsIgnoreCase("px")) {
                flexView.setDefaultUnit(805306368L);
            }
        }
    }


    public final void setScrollBarStyle(int scrollBarStyle) {
        // Without a view the style goes into the pending slot, replacing any earlier pending
        // operation.
        if(renderState == KONY_WIDGET_BACKUP){
            pendingOp = WidgetOperation.SCROLL_BAR_STYLE;
            pendingArg = scrollBarStyle;
            return;
        }
        flexView.applyScrollBarStyle(scrollBarStyle);
    }

    public final void setOverScrollMode(int overScrollMode) {
        // Shares the single pending slot with the scroll-bar style and child scroll.
        if(renderState == KONY_WIDGET_BACKUP){
            pendingOp = WidgetOperation.OVER_SCROLL_MODE;
            pendingArg = overScrollMode;
            return;
        }
        flexView.applyOverScrollMode(overScrollMode);
    }

    /**
     * An enabled value that does not convert counts as false. Without a view, the widget and the
     * enabled state are kept as the pending operation.
     */
    public final void setChildScrollEnabled(final Object widget, final Object enabled) {
        if (widget == null) {
            return;
        }
        LuaWidget handle = (LuaWidget) widget;
        Object re = ValueConverter.convert(enabled, 0);
        widgetScrollEnabled = re == null ? false : ((Boolean) re).booleanValue();
        if(renderState == KONY_WIDGET_BACKUP){
            pendingOp = WidgetOperation.CHILD_SCROLL;
            pendingArg = widgetScrollEnabled ? 1 : 0;
            pendingWidget = handle;
            return;
        }
        // handle.getWidget may build the child's view if it does not have one yet.
        flexView.setChildScrollEnabled(handle.getWidget(), widgetScrollEnabled);
    }

    public final void setContentOffset(final Object contentoffset, final Object animate) {
        // The offset is stored so applyConfig applies it, without animation, when the view is
        // built; a non-table offset is stored but nothing is applied.
        super.setTable(contentOffsetKey, contentoffset);
        if (contentoffset instanceof LuaTable) {
            LuaTable pt = (LuaTable) contentoffset;
            long xOffset = FlexMath.toFlexValue(pt.getTable("x"));
            long yOffset = FlexMath.toFlexValue(pt.getTable("y"));
            Object re = ValueConverter.convert(animate, 0);
            // An animate value that does not convert counts as false; the flag is kept in the same
            // field that setChildScrollEnabled writes.
            widgetScrollEnabled = re == null ? false : ((Boolean) re).booleanValue();
            if (flexView != null) {
                ValueConverter.convert(re, 0);
                flexView.setContentOffset(xOffset, yOffset, widgetScrollEnabled);
            }
        }
    }

    public final void setDragging(boolean dragging) {
        /* store the values with setTable for future use */
        super.setTable(draggingKey, dragging);
    }

    public final void setTracking(boolean tracking) {
        /* store the values with setTable for future use */
        super.setTable(trackingKey, tracking);
    }

    public final void fireEvent(String actionName) {
        Object oornilCb;
        // The callback receives this widget as its only argument; a missing entry does nothing,
        // and any exception, including a value that is not a Function, is caught and printed only
        // in debug builds.
        if ((oornilCb = super.getTable(actionName)) != LuaNil.nil) {
            try {
                ((Function) oornilCb).execute(new Object[]{this});
            } catch (Exception ex) {
                if (KonyMain.DEBUG) {
                    ex.printStackTrace();
                }
            }

        }
    }

    public final void sendDoLayoutEnd() {
        Object oornilCb;
        // The callback goes to the main handler as a message with what set to 1, the function as
        // its object and this widget serialized under key0, together with the two flags.
        if ((oornilCb = super.getTable(doLayoutEndKey)) != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = (Function) oornilCb;
            Bundle b = new Bundle(1);
            b.putSerializable("key0", this);
            b.putSerializable("hideProgress", true);
            b.putSerializable("keepVKBOpen", true);
            msg.setData(b);
            KonyMain.getHandler().sendMessage(msg);
        }
    }

    @Override
    public final LuaWidget cloneWidget(LuaWidget parentCallback) {

        // The copy constructor gives the clone its own lists, and the stored properties are then
        // copied into it.
        FlexContainer container = new FlexContainer(this);
        container.copyProperties(this);
        container.setSegUIWidgetType(SegUIWidgetType.FLEX);
        if (childWidgets.size() > 0) {
            // Slot 0 stays empty because addWidgets reads from index 1; nested containers are
            // cloned recursively with this as their callback parent, other widgets through
            // createClone.
            Object[] widgetSet = new Object[childWidgets.size() + 1];
            for (int i = 0; i < childWidgets.size(); i++) {
                LuaWidget child;
                if ((child = (LuaWidget) childWidgets.get(i)) instanceof ContainerWidget) {
                    widgetSet[i + 1] = ((ContainerWidget) child).cloneWidget(this);
                } else {
                    widgetSet[i + 1] = child.createClone();
                }
            }
            container.addWidgets(widgetSet);
            ValueConverter.bindCloneParent(container, parentCallback);
        }
        Object oornilObj;
        if ((oornilObj = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil || oornilObj == null) {
            container.setVisibility(((Boolean) oornilObj).booleanValue());
        }
        container.cloneState = cloneState;
        SparseArray copy = container.gestureDetectors;
        // Each gesture binding is cloned, rebound to the clone and stored under its type; the
        // inner array is filed under the type of its last binding, and an empty inner array is not
        // copied.
        for (int i = 0, length = gestureDetectors.size(); i < length; i++) {
            SparseArray<GestureBinding> detectors = (SparseArray<GestureBinding>) gestureDetectors.valueAt(i);
            SparseArray<GestureBinding> clone = null;
            GestureBinding detector = null;
            for (int k = 0, size = detectors.size(); k < size; k++) {
                detector = detectors.valueAt(k);
                detector = detector.cloneFor(container);
                detector.setWidgetCallback(container);
                int type = detectors.keyAt(k);
                if (clone == null) {
                    clone = new SparseArray<GestureBinding>();
                }
                clone.put(type, detector);
            }
            if (detector != null) {
                copy.put(detector.type, clone);
            }
        }
        SparseArray copyScaleDetector = container.scaleDetectors;
        // Scale-gesture bindings are copied the same way as the gesture bindings.
        for (int i = 0, length = scaleDetectors.size(); i < length; i++) {
            SparseArray<ScaleGestureBinding> detectors = (SparseArray<ScaleGestureBinding>) scaleDetectors.valueAt(i);
            SparseArray<ScaleGestureBinding> clone = null;
            ScaleGestureBinding detector = null;
            for (int k = 0, size = detectors.size(); k < size; k++) {
                detector = detectors.valueAt(k);
                detector = detector.cloneFor(container);
                detector.setWidgetCallback(container);
                int type = detectors.keyAt(k);
                if (clone == null) {
                    clone = new SparseArray<ScaleGestureBinding>();
                }
                clone.put(type, detector);
            }
            if (detector != null) {
                copyScaleDetector.put(detector.type, clone);
            }
        }
        return container;
    }


    @Override
    public final void addGestureDetector(GestureDetector detector, int type) {
        // Needs a rendered view; bindings kept while there is no view are added by applyConfig.
        flexView.addGestureDetector(detector, type);
    }

    @Override
    public final void removeGestureDetector(GestureDetector detector, int type) {
        flexView.removeGestureDetector(detector, type);
    }

    @Override
    public final void addScaleGestureDetector(ScaleGestureDetector detector, int type) {
        flexView.addScaleGestureDetector(detector, type);
    }

    @Override
    public final void removeScaleGestureDetector(ScaleGestureDetector detector, int type) {
        flexView.removeScaleGestureDetector(detector, type);
    }

    @Override
    public final void setWidgetInSegUIEventListener(SegUIEventListener listener, ContainerWidget segWidgetView) {
        // Both values are kept for getSegData.
        segListener = listener;
        segHost = segWidgetView;
    }

    public final Serializable getSegData() {
        LuaTable data = null;
        // Returns null unless a listener is set and the view exists.
        if (segListener != null && (flexView != null)) {
            data = segListener.getRowData(segHost);
        }
        return data;
    }

    @Override
    public final void setBackgroundColor(Object color) {
        // Resolves a skin from the colour and applies it only when rendered.
        if(renderState == KONY_WIDGET_RESTORE){
            applySkin(this.getSkin(color));
        }
    }

    @Override
    public final String resolveString(int type, Object src, Object key) {
        boolean shouldUpdateTouch = false;
        // When the list was empty before the call and the widget is rendered, updateTouchListener
        // runs afterwards so that any detector the call added gets a touch listener.
        if (gestureDetectors.size() == 0) {
            shouldUpdateTouch = true;
        }
        String ret = super.resolveString(type, src, key);
        if (shouldUpdateTouch && (renderState == KONY_WIDGET_RESTORE)) {
            updateTouchListener();
        }
        return ret;
    }


    @Override
    public final void setTouchListener() {
        // Does nothing if listeners are already installed on the current view.
        updateTouchListener();
    }

    private void updateTouchListener() {
        // Installs listeners at most once per rendering, and only when there is a gesture
        // detector, a scale detector or a drag event.
        if(touchListener == null){
            int gestureCount = gestureDetectors.size();
            int scaleCount = scaleDetectors.size();
            if(gestureCount > 0 || scaleCount > 0 || hasDragEvents()){
                // Scroll containers put the touch listener on the host view; plain containers put
                // it on flexView itself, and both hand the gesture listener to the view.
                if(isScrollContainer){
                    flexView.getHostView().setOnTouchListener(new ScrollTouchListener(this));
                    touchListener = new GestureTouchListener(this);
                    flexView.setGestureTouchListener(touchListener);
                }else{
                    flexView.setOnTouchListener(new TouchDispatchListener(this));
                    touchListener = new TouchHandler(this);
                    flexView.setGestureTouchListener(touchListener);
                }
            }
        }
    }

}
