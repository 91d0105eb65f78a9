/*
 * Backs a script-driven flex container widget. Property values live in the widget's own Lua table
 * and are pushed onto a FlexNativeView only once that view exists. getWidget builds the view on
 * first use and calls applyProperties, which replays every stored property, adds the children's
 * views and switches widgetState to restore; after that, setTable sends each change through
 * applyProperty. Child edits (addWidgets, insertChildAt, removeChildAt, clearChildren) change the
 * children list under the object's lock and post the matching view work to the main thread, which
 * checks the state again. Descendant ids are registered upward through flex parents and the form,
 * and the addWidgets and init callbacks run once each, in that order, guarded by lifecycleState.
 */
package app.animation;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.FormLayout;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.GestureWrapper;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ScaleGestureWrapper;
import com.solvavo.api.ui.TextBox2;
import com.solvavo.api.ui.UserWidget;
import com.solvavo.api.ui.WidgetDefaults;
import com.solvavo.api.ui.WidgetState;
import com.solvavo.api.util.CloneUtil;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ScaleGestureHandler;
import com.solvavo.api.util.ShadowUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.Function;
import app.automation.ControllerBridge;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * widgetState decides what each method may touch. It is backup while nativeContainer is null,
 * becomes restore inside applyProperties, and cleanup sets it back to backup. Most methods that
 * reach the native view check it first. They either return or store a pending value, as
 * scrollToStart does. Any new view call must be guarded the same way, because nothing else keeps a
 * backed-up container from dereferencing a null native view.
 */
public final class FlexContainer extends ContainerWidget implements ScaleGestureHandler.ParamsProvider,
		FlexNativeView.ScrollListener, FlexNativeView.ScrollPositionListener {
	/**
	 * These are the property-table keys. setTable, getTable and applyProperty intern the incoming
	 * key and compare it with == against these fields. That works because string literals are
	 * interned. The fields are not final, so assigning a non-literal string to one would silently
	 * stop that key from matching in every == test below.
	 */
	public static String isScrollContainerKey = "isScrollContainer";
	public static String scrollDirectionKey = "scrollDirection";
	public static String enableScrollingKey = "enableScrolling";
	public static String contentOffsetKey = "contentOffset";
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
	private static String addWidgetsKey = "addWidgets";
	private static String initKey = "init";
	private static String preShowKey = "preShow";
	private static String postShowKey = "postShow";
	private static String onHideKey = "onHide";
	private static String onDestroyKey = "onDestroy";
	/**
	 * Created in getWidget, and only while widgetState is backup; released and set to null in
	 * cleanup. Outside those two points the code assumes it is non-null whenever widgetState is
	 * restore. getViewHeight, the gesture attach and detach methods and applyRippleBackground
	 * dereference it without any check.
	 */
	protected FlexNativeView nativeContainer = null;
	private static String isMasterKey = "isMaster";
	private static String layerTypeKey = "layerType";
	private static String reverseLayoutDirectionKey = "reverseLayoutDirection";
	private static String retainFlowHorizontalAlignmentKey = "retainFlowHorizontalAlignment";
	/**
	 * Read from retainFlowHorizontalAlignment in applyProperties. When true, it stops the
	 * mirrorFlexLayout flag from asking for an inverted reverse layout under a right-to-left
	 * locale.
	 */
	private boolean retainHorizontalAlignment = false;
	public static String enableOnScrollWidgetPositionKey = "enableOnScrollWidgetPositionForSubwidgets";
	/**
	 * True when applyProperties last gave the native layout the opposite of reverseDirection. Each
	 * time that inverted path runs, the flag is flipped rather than set. It is cleared by cleanup,
	 * copied into clones by the copy constructor, and read by getWidget to decide whether a
	 * horizontal scroll container needs applyReverseScroll.
	 */
	private boolean directionToggled = false;
	private static String blurKey = "blur";
	/**
	 * Holds the last blur request that applyBlur accepted. For any finite input, mBlurValue ends
	 * between 0 and 100, and it is forced to 0 when blur is switched off.
	 */
	private boolean mBlurEnabled = false;
	private float mBlurValue = 0.0f;
	private static String isModalContainerKey = "isModalContainer";
	/**
	 * Counts keyboard-tracked TextBox2 widgets under this container. A direct tracked TextBox2
	 * child adds one, and a child container adds its own count at the moment it is added. Changes
	 * are reported to a LuaForm parent through addTrackedInputs and removeTrackedInputs, and
	 * getFocusableChildCount returns the value.
	 */
	private int flexChildCount;
	/**
	 * scrollContainer is set only from the isScrollContainer value in applyProperties. Before the
	 * view is built it stays false, even for a scroll container. getType and every scroll-only
	 * branch of applyProperty read it.
	 */
	private boolean scrollContainer;
	private int scrollDirection;
	/**
	 * pendingScrollAction records a scroll requested while backed up: 1 from scrollToStart, 2 from
	 * scrollToEnd, 3 from scrollToWidget. pendingScrollIndex or pendingScrollWidget holds its
	 * argument. applyProperties replays it once the view exists. A later request overwrites an
	 * earlier one, so only the last request made before the view was built is replayed.
	 */
	private int pendingScrollAction;
	private int pendingScrollIndex;
	private LuaWidget pendingScrollWidget;
	/**
	 * Animation flag shared by scrollToWidget and setContentOffset; each of them overwrites it
	 * from its own isAnimated argument before using it.
	 */
	private boolean animated;
	/**
	 * Set when the config carries an addWidgets or init callback. While it is true, getWidget and
	 * getTable first hand the whole tree to CommonUtil.processTree. resetLifecycle uses it to
	 * decide whether the children must be dropped and rebuilt.
	 */
	private boolean pendingInit = false;
	/**
	 * Child flex containers whose own pendingInit is set. addWidgets and insertChildWidget collect
	 * them in the order they were added, getPendingInitChildren exposes them, and resetLifecycle
	 * empties the list.
	 */
	private Vector<FlexContainer> pendingInitChildren = new Vector<FlexContainer>(10);
	/**
	 * Comes from isMaster in the config. A master container keeps its children's ids to itself:
	 * addWidgets and insertChildWidget skip attachChildren, updateHeightChangeListener does not
	 * register its children with the listener, and canPropagateChildrenToParent returns false.
	 */
	private boolean master = false;
	public boolean hasPendingInit() {
		return pendingInit;
	}
	public boolean isMaster() {
		return master;
	}
	/**
	 * The requested reverse layout, from reverseLayoutDirection. applyProperty hands it to the
	 * view directly, while applyProperties may hand the view its opposite (see directionToggled).
	 */
	private boolean reverseDirection = false;
	public static String scrollingEventsKey = "scrollingEvents";
	public static String onReachingBeginingKey = "onReachingBegining";
	public static String onReachingEndKey = "onReachingEnd";
	public static String onPullKey = "onPull";
	public static String onPushKey = "onPush";
	private static String pullToRefreshI18NKeyKey = "pullToRefreshI18NKey";
	private static String releaseToPullRefreshI18NKeyKey = "releaseToPullRefreshI18NKey";
	private static String pushToRefreshI18NKeyKey = "pushToRefreshI18NKey";
	private static String releaseToPushRefreshI18NKeyKey = "releaseToPushRefreshI18NKey";
	private static String pullToRefreshSkinKey = "pullToRefreshSkin";
	private static String pushToRefreshSkinKey = "pushToRefreshSkin";
	private static String pullToRefreshIconKey = "pullToRefreshIcon";
	private static String pushToRefreshIconKey = "pushToRefreshIcon";
	private static String animateIconsKey = "animateIcons";
	/**
	 * Each flag says whether the scrollingEvents table holds one of the four callbacks.
	 * updateScrollEventFlags sets all four at once, and a nil table clears them.
	 * scrollEventCallback reports them to the native view through its has methods.
	 */
	private boolean hasPullEvent = false;
    private boolean hasPushEvent = false;
    private boolean hasReachBeginEvent = false;
    private boolean hasReachEndEvent = false;
    private static String bouncesKey = "bounces";
	private static String allowHorizontalBounceKey = "allowHorizontalBounce";
	private static String allowVerticalBounceKey = "allowVerticalBounce";
	private static String overScrollXKey = "overScrollX";
    private static String overScrollYKey = "overScrollY";
    private static String shouldGroupKey =  "shouldGroup";
    /**
     * Orders the two one-shot callbacks. invokeAddWidgetsCallback moves CREATED to INITIALIZED,
     * and invokeInitCallback moves INITIALIZED to READY. Each does nothing in any other state, so
     * init never runs before addWidgets and neither runs twice. resetLifecycle returns a
     * pendingInit container to CREATED so both can run again.
     */
    public static final class LifecycleState {
        public static final int STATE_CREATED = 1;
        public static final int STATE_INITIALIZED = 2;
        public static final int STATE_READY = 3;
    }
    private int lifecycleState = LifecycleState.STATE_CREATED;

    /**
     * Added to the main thread's message queue after clearChildren removes the child views. When
     * that queue next goes idle, the handler posts a null Runnable to the JS task queue. Returning
     * false tells MessageQueue to drop the handler, so it runs once per registration.
     */
    MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            KonyMain.getJSTaskQueue().post((Runnable) null);
            return false;
        }
    };

	/**
	 * Builds a container from a basic config alone, choosing scroll or plain defaults by
	 * isScrollContainer. Apart from what the superclass constructor does with the config, the body
	 * only records pendingInit. Field initializers run before this body, so lifecycleState is
	 * always CREATED here, and an init callback alone is enough to set pendingInit.
	 */
	public FlexContainer(final LuaTable mBasicConfig, final boolean isScrollContainer) {
		super(mBasicConfig, isScrollContainer ? WidgetDefaults.getFlexScrollBoxDefaults() : WidgetDefaults
				.getFlexBoxDefaults());
		if (mBasicConfig.getTable(addWidgetsKey) != LuaNil.nil) {
			pendingInit = true;
		}
		if (mBasicConfig.getTable(initKey) != LuaNil.nil && lifecycleState == LifecycleState.STATE_CREATED) {
			pendingInit = true;
		}
	}

	/**
	 * Builds a container from three config tables. Each recognised key present in a table (not
	 * LuaNil) is copied into this widget's own table with super.setTable. That bypasses this
	 * class's setTable, which would drop addWidgets and init and would call onPropertyChanged.
	 * Absent keys stay unset, except reverseLayoutDirection and, when a layout config exists,
	 * retainFlowHorizontalAlignment; both default to FALSE. mBasicConfig must not be null because
	 * it is read directly; the other two tables may be null.
	 */
	public FlexContainer(final LuaTable mBasicConfig,
            final LuaTable mLayoutConfig, final LuaTable mPspConfig) {
        // The second argument is the total entry count of the three tables, with a null table
        // counted as 0. For example, 12 basic entries, 4 layout entries and no platform-specific
        // table give 16.
        super(0, (null != mBasicConfig ? mBasicConfig.map.size() : 0) + (null != mLayoutConfig ? mLayoutConfig.map.size() : 0) + (null != mPspConfig ? mPspConfig.map.size() : 0), 1, true);
        this.mBasicConfig = mBasicConfig;
        this.mLayoutConfig = mLayoutConfig;
        this.mPspConfig = mPspConfig;
        super.init(mBasicConfig, mLayoutConfig, mPspConfig);
        Object value = mBasicConfig.getTable(ATTR_WIDGET_ID);
        super.setTable(ATTR_WIDGET_ID, value);

        if ((value = mBasicConfig.getTable(ATTR_APP_NAME)) != LuaNil.nil) {
            super.setTable(ATTR_APP_NAME, value);
        }
        if ((value = mBasicConfig.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_SKIN, value);
        }

        if ((value = mBasicConfig.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, value);
        }
        if ((value = mBasicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, value);
        }
        if ((value = mBasicConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, value);
        }
        if ((value = mBasicConfig.getTable(layoutTypeKey)) != LuaNil.nil) {
        	super.setTable(layoutTypeKey, value);
        	// layoutType is kept as an int so addWidgets and insertChildWidget can enforce the
        	// responsive-grid rule before any view exists. A value that does not convert leaves
        	// layoutType unchanged while the raw value stays stored.
        	if ((value = CommonUtil.convertValue(value, 1)) != null) layoutType = ((Double) value).intValue();
        }
        if ((value = mBasicConfig.getTable(clipBoundsKey)) != LuaNil.nil) {
            super.setTable(clipBoundsKey, value);
        }
        if ((value = mBasicConfig.getTable(enableScrollingKey)) != LuaNil.nil) {
            super.setTable(enableScrollingKey, value);
        }
        if ((value = mBasicConfig.getTable(isScrollContainerKey)) != LuaNil.nil) {
        	super.setTable(isScrollContainerKey, value);
        }
        if ((value = mBasicConfig.getTable(scrollDirectionKey)) != LuaNil.nil) {
        	super.setTable(scrollDirectionKey, value);
        }
        if ((value = mBasicConfig.getTable(contentOffsetKey)) != LuaNil.nil) {
        	super.setTable(contentOffsetKey, value);
        }
        if ((value = mBasicConfig.getTable(horizontalScrollIndicatorKey)) != LuaNil.nil) {
        	super.setTable(horizontalScrollIndicatorKey, value);
        }
        if ((value = mBasicConfig.getTable(verticalScrollIndicatorKey)) != LuaNil.nil) {
        	super.setTable(verticalScrollIndicatorKey, value);
        }
        if ((value = mBasicConfig.getTable(pagingEnabledKey)) != LuaNil.nil) {
        	super.setTable(pagingEnabledKey, value);
        }
        if ((value = mBasicConfig.getTable(draggingKey)) != LuaNil.nil) {
        	super.setTable(draggingKey, value);
        }
        if ((value = mBasicConfig.getTable(trackingKey)) != LuaNil.nil) {
        	super.setTable(trackingKey, value);
        }
        if ((value = mBasicConfig.getTable(deceleratingKey)) != LuaNil.nil) {
        	super.setTable(deceleratingKey, value);
        }
        if ((value = mBasicConfig.getTable(contentSizeKey)) != LuaNil.nil) {
        	super.setTable(contentSizeKey, value);
        }
        if ((value = mBasicConfig.getTable(onScrollStartKey)) != LuaNil.nil) {
        	super.setTable(onScrollStartKey, value);
        }
        if ((value = mBasicConfig.getTable(onScrollTouchReleasedKey)) != LuaNil.nil) {
        	super.setTable(onScrollTouchReleasedKey, value);
        }
        if ((value = mBasicConfig.getTable(onScrollingKey)) != LuaNil.nil) {
        	super.setTable(onScrollingKey, value);
        }
        if ((value = mBasicConfig.getTable(onScrollEndKey)) != LuaNil.nil) {
        	super.setTable(onScrollEndKey, value);
        }
        if ((value = mBasicConfig.getTable(onDecelerationStartedKey)) != LuaNil.nil) {
        	super.setTable(onDecelerationStartedKey, value);
        }
        if ((value = mBasicConfig.getTable(onClickKey)) != LuaNil.nil) {
        	super.setTable(onClickKey, value);
        }
        if ((value = mBasicConfig.getTable(autogrowModeKey)) != LuaNil.nil) {
            super.setTable(autogrowModeKey, value);
        }
        if ((value = mBasicConfig.getTable(addWidgetsKey)) != LuaNil.nil) {
            super.setTable(addWidgetsKey, value);
            pendingInit = true;
        }
        // lifecycleState is still CREATED during construction, so this condition reduces to
        // whether init is present. pendingInit therefore ends true whenever either callback is
        // given.
        if ((value = mBasicConfig.getTable(initKey)) != LuaNil.nil && lifecycleState == LifecycleState.STATE_CREATED) {
            super.setTable(initKey, value);
            pendingInit = true;
        }
        if ((value = mBasicConfig.getTable(isMasterKey)) != LuaNil.nil) {
            super.setTable(isMasterKey, value);
            // isMaster must hold a Boolean. Any other non-nil value makes this cast throw
            // ClassCastException, and the constructor fails.
            master = ((Boolean)value).booleanValue() ? true : false;
        }

        if ((value = mBasicConfig.getTable("clipView")) != LuaNil.nil) {
        	super.setTable("clipView", value);
        }

        if ((value = mBasicConfig.getTable("shadowDepth")) != LuaNil.nil) {
        	super.setTable("shadowDepth", value);
        }

        if ((value = mBasicConfig.getTable("shadowType")) != LuaNil.nil) {
        	super.setTable("shadowType", value);
        }
        if ((value = mBasicConfig.getTable(LuaWidget.ATTR_WIDGET_RIPPLE_BACKGROUND)) != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_RIPPLE_BACKGROUND, value);
        }
        if ((value = mBasicConfig.getTable(reverseLayoutDirectionKey)) != LuaNil.nil) {
            super.setTable(reverseLayoutDirectionKey, value);
        } else{
        	// The FALSE default makes applyProperties always run its reverse-layout step, which is
        	// where directionToggled is decided.
        	super.setTable(reverseLayoutDirectionKey, Boolean.FALSE);
        }
        if ((value = mBasicConfig.getTable(enableOnScrollWidgetPositionKey)) != LuaNil.nil) {
            super.setTable(enableOnScrollWidgetPositionKey, value);
        }
        if ((value = mBasicConfig.getTable(blurKey)) != LuaNil.nil) {
        	super.setTable(blurKey, value);
        }
        if ((value = mBasicConfig.getTable(isModalContainerKey)) != LuaNil.nil) {
        	super.setTable(isModalContainerKey, value);
        }
        if ((value = mBasicConfig.getTable("enableHapticFeedback")) != LuaNil.nil) {
        	super.setTable("enableHapticFeedback", value);
        }
        if ((value = mBasicConfig.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, value);
        }
        if ((value = mBasicConfig.getTable(LuaWidget.ATTR_WIDGET_RESPONSE_CONFIG)) != LuaNil.nil) {
        	super.setTable(LuaWidget.ATTR_WIDGET_RESPONSE_CONFIG, value);
        }
        if ((value = mBasicConfig.getTable(LuaWidget.ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX)) != LuaNil.nil) {
        	super.setTable(LuaWidget.ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX, value);
        }
        if ((value = mBasicConfig.getTable(LuaWidget.ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY)) != LuaNil.nil) {
        	super.setTable(LuaWidget.ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY, value);
        }
        if ((value = mBasicConfig.getTable(shouldGroupKey)) != LuaNil.nil) {
            super.setTable(shouldGroupKey, value);
        }
        if ((value = mBasicConfig.getTable(preShowKey)) != LuaNil.nil) {
            super.setTable(preShowKey, value);
        }
        if ((value = mBasicConfig.getTable(postShowKey)) != LuaNil.nil) {
            super.setTable(postShowKey, value);
        }
        if ((value = mBasicConfig.getTable(onHideKey)) != LuaNil.nil) {
            super.setTable(onHideKey, value);
        }
        if ((value = mBasicConfig.getTable(onDestroyKey)) != LuaNil.nil) {
        	super.setTable(onDestroyKey, value);
        }
        if ((value = mBasicConfig.getTable(scrollingEventsKey)) != LuaNil.nil) {
            super.setTable(scrollingEventsKey, value);
        }
        if ((value = mBasicConfig.getTable(pullToRefreshI18NKeyKey)) != LuaNil.nil) {
            super.setTable(pullToRefreshI18NKeyKey, value);
        }
        if ((value = mBasicConfig.getTable(releaseToPullRefreshI18NKeyKey)) != LuaNil.nil) {
            super.setTable(releaseToPullRefreshI18NKeyKey, value);
        }
        if ((value = mBasicConfig.getTable(pushToRefreshI18NKeyKey)) != LuaNil.nil) {
            super.setTable(pushToRefreshI18NKeyKey, value);
        }
        if ((value = mBasicConfig.getTable(releaseToPushRefreshI18NKeyKey)) != LuaNil.nil) {
            super.setTable(releaseToPushRefreshI18NKeyKey, value);
        }
        if ((value = mBasicConfig.getTable(pullToRefreshSkinKey)) != LuaNil.nil) {
            super.setTable(pullToRefreshSkinKey, value);
        }
        if ((value = mBasicConfig.getTable(pushToRefreshSkinKey)) != LuaNil.nil) {
            super.setTable(pushToRefreshSkinKey, value);
        }
        if ((value = mBasicConfig.getTable(pullToRefreshIconKey)) != LuaNil.nil) {
            super.setTable(pullToRefreshIconKey, value);
        }
        if ((value = mBasicConfig.getTable(pushToRefreshIconKey)) != LuaNil.nil) {
            super.setTable(pushToRefreshIconKey, value);
        }
        if ((value = mBasicConfig.getTable(animateIconsKey)) != LuaNil.nil) {
            super.setTable(animateIconsKey, value);
        }
        if ((value = mBasicConfig.getTable(bouncesKey)) != LuaNil.nil) {
            super.setTable(bouncesKey, value);
        }
        if ((value = mBasicConfig.getTable(allowHorizontalBounceKey)) != LuaNil.nil) {
            super.setTable(allowHorizontalBounceKey, value);
        }
        if ((value = mBasicConfig.getTable(allowVerticalBounceKey)) != LuaNil.nil) {
            super.setTable(allowVerticalBounceKey, value);
        }
        if ((value = mBasicConfig.getTable(overScrollXKey)) != LuaNil.nil) {
            super.setTable(overScrollXKey, value);
        }
        if ((value = mBasicConfig.getTable(overScrollYKey)) != LuaNil.nil) {
            super.setTable(overScrollYKey, value);
        }
        if ( mLayoutConfig != null ) {
        	if ((value = mLayoutConfig.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, value);
            }
            if ((value = mLayoutConfig.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, value);
            }
            if ((value = mLayoutConfig.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, value);
            }
            if ((value = mLayoutConfig.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, value);
            }
            if ((value = mLayoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, value);
            }
            if ((value = mLayoutConfig.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, value);
            }
            if ((value = mLayoutConfig.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_HEXPAND, value);
            }
            if ((value = mLayoutConfig.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_VEXPAND, value);
            }
            if ((value = mLayoutConfig.getTable(retainFlowHorizontalAlignmentKey)) != LuaNil.nil) {
                super.setTable(retainFlowHorizontalAlignmentKey, value);
            }else{
            	// With this default, applyProperties always assigns retainHorizontalAlignment,
            	// here to false.
            	super.setTable(retainFlowHorizontalAlignmentKey, Boolean.FALSE);
            }
        }
        if ( mPspConfig != null ) {
        	if ((value = mPspConfig.getTable(contextMenuKey)) != LuaNil.nil) {
                super.setTable(contextMenuKey, value);
            }
            if ((value = mPspConfig.getTable(ATTR_WIDGET_ANIMATION)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ANIMATION, value);
            }
            if ((value = mPspConfig.getTable(setFadingEdgeLengthKey)) != LuaNil.nil) {
                super.setTable(setFadingEdgeLengthKey, value);
            }
            if ((value = mPspConfig.getTable(showFadingEdgesKey)) != LuaNil.nil) {
                super.setTable(showFadingEdgesKey, value);
            }
            // The whole platform-specific table is also kept under its own key, next to the
            // individual entries copied above.
            super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, mPspConfig);
        }
    }

	/**
	 * Reads the native view's current height, so it may only be called after getWidget has built
	 * the view. Before the first layout pass Android reports 0.
	 */
	@Override
	protected int getViewHeight() {
		return nativeContainer.getHeight();
	}

	@Override
	public int getWidgetState() {
		return widgetState;
	}

	@Override
	public void setFocus() {
		// In touch mode, requestFocus fails for a view that is not focusable in touch mode. The
		// flag is switched on just for the request and then off again, leaving the view's normal
		// touch behaviour unchanged.
		if (widgetState == KONY_WIDGET_RESTORE) {
			nativeContainer.setFocusableInTouchMode(true);
			nativeContainer.requestFocus();
			nativeContainer.setFocusableInTouchMode(false);
		}
	}
	/**
	 * Accepts only a table whose enabled entry is a Boolean and whose value entry is a Double;
	 * anything else returns and leaves the current blur alone. For example, {enabled=true,
	 * value=150} stores 100 and calls setBlur(100), and {enabled=false, value=30} stores 0 and
	 * calls clearBlur. {enabled=true, value=0} matches neither branch, so the view keeps whatever
	 * blur it already had.
	 */
	private void applyBlur(Object blur){
		if (null == blur || blur == LuaNil.nil || !(blur instanceof LuaTable)) {
			return;
		}
		Object isEnabled = ((LuaTable) blur).getTable("enabled");
		Object value = ((LuaTable) blur).getTable("value");
		if (null == isEnabled || isEnabled == LuaNil.nil || !(isEnabled instanceof Boolean)
				|| null == value || value == LuaNil.nil || !(value instanceof Double)) {
			return;
		}
		mBlurEnabled = ((Boolean) isEnabled).booleanValue();
		mBlurValue = ((Double) value).floatValue();

		if (mBlurEnabled && mBlurValue > 0) {
			if (mBlurValue > 100.0f){
				mBlurValue = 100.0f;
			}
			nativeContainer.setBlur(mBlurValue);
		} else if (!mBlurEnabled || mBlurValue < 0) {
			mBlurValue = 0.0f;
			nativeContainer.clearBlur();
		}
	}
	@Override
	public void setFontColor(final Object[] args) {
		/* Do Nothing */
	}

	@Override
	public void setVisibility(final boolean pToShow) {
		// The value is stored even while backed up, so applyProperties shows or hides the view
		// once it is built. Only a restored widget changes the live view here.
		super.setTable(ATTR_WIDGET_ISVISIBLE, pToShow);
		if (widgetState == KONY_WIDGET_RESTORE) {
			nativeContainer.setViewVisibility(toVisibility(pToShow));
		}
	}

	/**
	 * Registers each given widget by id so ancestors can find it. With a parent, the widget is
	 * registered on a LuaForm parent when needsFormRegistration allows, and
	 * parentWidget.attachParent stores it by id. A child container with propagatesChildren set
	 * contributes its direct and propagated children the same way. Null entries, nil entries and
	 * this container itself are skipped, which lets addWidgets pass arrays with null holes.
	 */
	@Override
	public void attachChildren(final Object[] params, boolean isFromCallWidget) {
		LuaWidget widget;
		int i = 0;
		while (i < params.length) {
			if (params[i] != null && params[i] != LuaNil.nil && (widget = (LuaWidget) params[i]) != this) {
				if (parentWidget != null) {
					if (needsFormRegistration(widget)
							&& parentWidget instanceof LuaForm) {
						final LuaForm formRenderer = (LuaForm) parentWidget;
						formRenderer.registerWidget(widget);
					}
					parentWidget.attachParent(widget.getID(), widget);
				} else if (isFromCallWidget) {
					// A container without a parent (a segment's row template and its clones) keeps
					// its children by id itself, so a row finds the widget its data names.
					super.attachParent(widget.getID(), widget);
				}

				// addWidgets and insertChildWidget pass true because the widget already sits in
				// children. A flex child pushing its widgets upward passes false, so the ancestors
				// record them in propagatedChildren.
				if(!isFromCallWidget)
					addChildWidget(widget.getID(),widget);

				if (widget instanceof ContainerWidget) {
					if (((ContainerWidget) widget).propagatesChildren) {
						final ContainerWidget container = (ContainerWidget) widget;
						for (int j = 0; j < container.children.size(); j++) {
							final LuaWidget child = container.children.get(j);
							if (parentWidget != null) {
								if (needsFormRegistration(child)
										&& parentWidget instanceof LuaForm) {
									final LuaForm formRenderer = (LuaForm) parentWidget;
									formRenderer.registerWidget(child);
								}
								parentWidget.attachParent(child.getID(), child);
							}
							// Unlike the widget itself, the grandchildren are recorded here
							// whatever isFromCallWidget says.
							addChildWidget(child.getID(), child);
						}
						if (!container.propagatedChildren.isEmpty()) {
							for (int j = 0; j < container.propagatedChildren.size(); j++) {
								final LuaWidget child = container.propagatedChildren.get(j);
								if (parentWidget != null) {
				                    if (needsFormRegistration(child)
				                    		&& parentWidget instanceof LuaForm) {
				                        final LuaForm formRenderer = (LuaForm) parentWidget;
				                        formRenderer.registerWidget(child);
				                    }
				                    parentWidget.attachParent(child.getID(), child);
								}
								addChildWidget(child.getID(), child);
							}
						}
					}
				}
			}
			i++;
		}
		// The same widgets are then pushed up to a flex parent, so every flex ancestor can look a
		// descendant up by id (a form took them in the loop above).
		if (isParentTypeFlex() && parentWidget instanceof ContainerWidget) {
			((ContainerWidget)parentWidget).attachChildren(params, false);
		}
	}

	/**
	 * Keeps a descendant that is not a direct child. propagatedChildren lists it for
	 * getChildWidgets, and the id entry in this widget's own table lets getChildWidget find it.
	 */
	private void addChildWidget(final String widgetId,LuaWidget widget){
		propagatedChildren.add(widget);

		super.attachParent(widgetId,widget);
	}


	/**
	 * Undoes addChildWidget. The id entry is set to null so getChildWidget no longer returns the
	 * removed widget.
	 */
	private void removeChildWidget(final String widgetId,LuaWidget widget){
		propagatedChildren.remove(widget);

		super.attachParent(widgetId,null);
	}

	/**
	 * Appends the widgets in args from index 1; args[0] is not a child, so the array needs at
	 * least one element. Nil entries are skipped and leave a null slot in subWidgets. For example,
	 * args = {x, a, nil, b} adds a and b, and attachChildren gets {a, null, b}. The list and
	 * counters change at once under the lock. The native views are added later by a main-thread
	 * runnable, and only when the container is restored.
	 */
	public synchronized void addWidgets(final Object[] args) {
		if (args == null) {
			return;
		}
		if (templateModel != null) {
			// The template model is told first, so it sees the container as changed even when a
			// later child throws.
			templateModel.markDirty(this);
		}
		LuaWidget child = null;
		final Object[] subWidgets = new Object[args.length - 1];
		for (int i = 1; i < args.length; i++) {
			if (args[i] != LuaNil.nil) {
				child = (LuaWidget) args[i];
				subWidgets[i - 1] = args[i];
				// A responsive-grid container takes only flex containers. The error is thrown in
				// the middle of the loop, so children earlier in args have already been added and
				// parented.
				if (layoutType == FlexNativeView.RESPONSIVE_GRID && !(child instanceof FlexContainer)) {
					throw new LuaError(100, "Error", "can't add invalid type of child widget:" + child.getTable(ATTR_WIDGET_ID));
				}

				children.add(child);

				child.setParent(this);
				child.setIsFromAppLevelWidget(isFromAppLevelWidget);
				child.updateHeightChangeListener(this);
				// A child container brings its whole tracked-input count. A TextBox2 brings one
				// only if it tracks the keyboard; getType is interned before its == test against
				// the literal. Both increases are reported to a LuaForm parent so the form's total
				// moves with this one.
				if (child instanceof FlexContainer) {
					final int childrenCount = ((FlexContainer) child).flexChildCount;
					if (childrenCount > 0) {
						flexChildCount += childrenCount;
						if (parentWidget instanceof LuaForm) {
							((LuaForm) parentWidget).addTrackedInputs(childrenCount);
						}
					}
				} else if (child.getType().intern() == "TextBox2") {
					if (((TextBox2) child).isKeyboardTracked() == true) {
						flexChildCount++;
						if (parentWidget instanceof LuaForm) {
							((LuaForm) parentWidget).addTrackedInputs(1);
						}
					}
				}
				// Children whose own init is still pending are remembered for the lifecycle pass
				// that reads getPendingInitChildren.
				if (child instanceof FlexContainer) {
					final FlexContainer childContainer = (FlexContainer) child;
					if (childContainer.pendingInit) {
						pendingInitChildren.add((FlexContainer)child);
					}
				}
			}
		}
		if (!master) {
			attachChildren(subWidgets, true);
		}
		// Views are only needed when the container is restored. A backed-up container gets them
		// later from applyProperties, which walks children.
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (child instanceof FlexContainer) {
				final FlexContainer childContainer = (FlexContainer) child;
				if (childContainer.pendingInit) {
					CommonUtil.processTree(childContainer);
				}
			}
			final Object[] finalSubWidgets = args;
			// The runnable checks the state again because cleanup can run between posting and
			// execution. It walks the original args from index 1, so the views are added in args
			// order after the list edit above.
			KonyMain.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (widgetState == KONY_WIDGET_RESTORE) {
						if (finalSubWidgets == null) {
							return;
						}
						for (int i = 1; i < finalSubWidgets.length; i++) {
							if (finalSubWidgets[i] != null && finalSubWidgets[i] != LuaNil.nil) {
								final LuaWidget widget = (LuaWidget) finalSubWidgets[i];
								widget.setFlexLayoutParams();
								// A UserWidget is laid out with its delegate's flex params rather
								// than its own.
								if (widget instanceof UserWidget) {
									final UserWidget userWidget = (UserWidget) widget;
									nativeContainer.addChildView(widget.getWidget(), userWidget.delegate.flexParams);
								} else {
									nativeContainer.addChildView(widget.getWidget(), widget.flexParams);
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Inserts one widget into children and does all the bookkeeping, but no view work; callers add
	 * the view with attachWidgetAt. The index is clamped into 0..size. With 3 children, a request
	 * for 7 appends at 3 and a request for -2 inserts at 0. The clamped value is returned so the
	 * view goes to the same place.
	 */
	private int insertChildWidget(final Object widgetTbl, final int requestedIndex) {
		final LuaWidget child = (LuaWidget) widgetTbl;
		int index = requestedIndex;

		if (layoutType == FlexNativeView.RESPONSIVE_GRID && !(child instanceof FlexContainer)) {
			throw new LuaError(100, "Error",
					"can't add invalid type of child widget:" + child.getTable(ATTR_WIDGET_ID));
		}

		final int totalChildren = children.size();
		if (index < 0) {
			index = 0;
		} else if (index > totalChildren) {
			index = totalChildren;
		}

		children.add(index, child);

		child.setParent(this);
		child.setIsFromAppLevelWidget(isFromAppLevelWidget);
		child.updateHeightChangeListener(this);

		if (child instanceof FlexContainer) {
			final int childrenCount = ((FlexContainer) child).flexChildCount;
			if (childrenCount > 0) {
				flexChildCount += childrenCount;
				if (parentWidget instanceof LuaForm) {
					((LuaForm) parentWidget).addTrackedInputs(childrenCount);
				}
			}
		} else if (child.getType().intern() == "TextBox2") {
			if (((TextBox2) child).isKeyboardTracked() == true) {
				flexChildCount++;
			}
			if (parentWidget instanceof LuaForm) {
				((LuaForm) parentWidget).addTrackedInputs(1);
			}
		}

		if (!master) {
			attachChildren(new Object[]{widgetTbl}, true);
		}

		if (child instanceof FlexContainer) {
			final FlexContainer childContainer = (FlexContainer) child;
			if (childContainer.pendingInit) {
				pendingInitChildren.add((FlexContainer)child);
				if (widgetState == KONY_WIDGET_RESTORE) {
					CommonUtil.processTree(childContainer);
				}
			}
		}
		return index;
	}

	/**
	 * Inserts a widget at a position given by script, ignoring nil. The list changes now. On a
	 * restored container the view is inserted later on the main thread, at the clamped index that
	 * insertChildWidget returned.
	 */
	public synchronized void insertChildAt(final Object widgetTbl, final int index) {
		if (widgetTbl == null || widgetTbl == LuaNil.nil) {
			return;
		}

		if (templateModel != null) {
			templateModel.markDirty(this);
		}

		final int insertedIndex = insertChildWidget(widgetTbl, index);

		if (widgetState == KONY_WIDGET_RESTORE) {
			final Object finalSubWidget = widgetTbl;
			KonyMain.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (widgetState == KONY_WIDGET_RESTORE) {
						attachWidgetAt(finalSubWidget, insertedIndex);
					}
				}
			});
		}
	}

	/**
	 * Builds the widget's view with fresh flex params and inserts it into the native container.
	 * The list position goes through getChildConvertedIndex before it is used as a view index.
	 */
	private void attachWidgetAt(final Object widgetTbl, final int index) {
		if (widgetTbl == null || widgetTbl == LuaNil.nil) {
			return;
		}

		LuaWidget widget = (LuaWidget) widgetTbl;
		widget.setFlexLayoutParams();
		if (widget instanceof UserWidget) {
			final UserWidget userWidget = (UserWidget) widget;
			nativeContainer.insertChildView(widget.getWidget(), getChildConvertedIndex(index), userWidget.delegate.flexParams);
		} else {
			nativeContainer.insertChildView(widget.getWidget(), getChildConvertedIndex(index), widget.flexParams);
		}
	}

	/**
	 * Undoes, for one child, the counting that addWidgets and insertChildWidget did, and reports
	 * the decrease to a LuaForm parent. It then clears the child's id entry in this widget's
	 * table. A tracked TextBox2 is subtracted only while the count is above 0, so that branch
	 * cannot take the count below zero.
	 */
	private void detachWidget(final LuaWidget widget) {
		if (widget != null && widget.getType().intern() == "TextBox2") {
			if (((TextBox2) widget).isKeyboardTracked() == true) {
				if (flexChildCount > 0) {
					flexChildCount--;
					if (parentWidget instanceof LuaForm) {
						((LuaForm) parentWidget).removeTrackedInputs(1);
					}
				}
			}
		} else if (widget instanceof FlexContainer) {
			final int childrenCount = ((FlexContainer) widget).flexChildCount;
			if (childrenCount > 0) {
				flexChildCount -= childrenCount;
				if (parentWidget instanceof LuaForm) {
					((LuaForm) parentWidget).removeTrackedInputs(childrenCount);
				}
			}
		}
		super.attachParent(widget.getID(), null);
	}

	/**
	 * Removes a widget from children without touching its view. If it is not a child here, the
	 * request goes to its current parent container and false is returned. Otherwise counts and id
	 * registrations are undone, here and up the flex chain, and true is returned.
	 */
	@Override
	protected boolean removeFromChildren(final Object widgetTbl) {
		final LuaWidget widget = (LuaWidget) widgetTbl;
		if (!children.remove(widget)) {
			final LuaWidget oldParent = widget.getParent();
			if (oldParent != null && oldParent != this) {
				if (oldParent instanceof ContainerWidget) {
					((ContainerWidget) oldParent).removeWidget(widget, null);
				}
			}
			return false;
		}
		detachWidget(widget);
		detachChildren(new Object[] { widgetTbl }, true);
		return true;
	}

	@Override
	public int getFocusableChildCount() {
		return flexChildCount;
	}

	/**
	 * Removes all children at once. Counts and id registrations are undone immediately. The list
	 * is copied before it is cleared, so the main-thread runnable can still remove the views and
	 * clean up each former child after the list is empty.
	 */
	public synchronized void clearChildren() {
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.size(); i++) {
			detachWidget(children.get(i));
		}
		detachChildren(children.toArray(), true);
		final ArrayList<LuaWidget> agl = new ArrayList<LuaWidget>(children);
		children.clear();
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (widgetState == KONY_WIDGET_BACKUP) {
						return;
					}
					nativeContainer.removeAllViews();
					for (int i = 0; i < agl.size(); i++) {
						final LuaWidget widget = agl.get(i);
						// A widget re-added to this container between posting and running keeps
						// its parent link. A widget moved to another parent keeps that new parent.
						if (widget.getParent() == FlexContainer.this && !children.contains(widget)) {
							widget.setParent(null);
						}
						widget.updateHeightChangeListener(null);
						widget.cleanup();
					}
					agl.clear();
					MessageQueue queue = Looper.myQueue();
					if (queue != null) {
						queue.addIdleHandler(idleHandler);
					}
					nativeContainer.childrenRemoved = true;
				}
			});
		}
	}

	/**
	 * Removes one child's view and cleans the child up, for replaceChild; the child list is not
	 * touched here. The parent link is dropped only when the widget is not in children at that
	 * moment. replaceChild removes it from the list first, and insertChildWidget then sets the
	 * parent again.
	 */
	@Override
	protected void unbindWidget(final Object dataInfo, final Object detail) {
		if (dataInfo == null || dataInfo == LuaNil.nil) {
			return;
		}
		final LuaWidget widget = (LuaWidget) dataInfo;
		final ContainerWidget self = this;
		nativeContainer.removeChildView(widget.getWidget());
		if (widget.getParent() == self && !self.children.contains(widget)) {
			widget.setParent(null);
		}
		widget.updateHeightChangeListener(null);
		widget.cleanup();
	}

	/**
	 * Removes the child at index through removeWidget and returns it in a one-element array. An
	 * index outside 0..size-1, or a null entry, returns null.
	 */
	public synchronized Object[] removeWidgetAt(final int index) {
		final int totalChildren = children.size();
		Object[] removedWidget = null;
		if (index < 0 || index >= totalChildren) {
			return removedWidget;
		}

		final LuaWidget widget = children.get(index);
		if (widget == null) {
			return removedWidget;
		}
		removeWidget(widget, null);
		removedWidget = new Object[] {widget};
		return removedWidget;
	}

	/**
	 * Returns the children, in order, inside a new LuaTable wrapped in a one-element array. With
	 * no children, the array holds an empty Vector instead of a LuaTable.
	 */
	public synchronized Object[] getChildrenTable() {
		if (children == null || children.size() <= 0) {
			return new Object[] {new Vector<LuaWidget>()};
		}
		final ArrayList<LuaWidget> listTemp = new ArrayList<LuaWidget>(children);
		Collections.copy(listTemp,children);
		final Vector<LuaWidget> temp = new Vector<LuaWidget>(listTemp);
		final LuaTable childTable = new LuaTable();
		childTable.addAll(temp);
		return new Object[]{childTable};
	}

	/**
	 * Reverses attachChildren for the given widgets. The flex parent is asked first, with false,
	 * so every ancestor drops the widgets from its own propagatedChildren before this container
	 * clears its registrations. A child flex container's direct and propagated children are
	 * unregistered and dropped from propagatedChildren whatever isFromCallWidget says.
	 */
	private void detachChildren(final Object[] params, boolean isFromCallWidget) {
		if (parentWidget instanceof FlexContainer) {
			((FlexContainer)parentWidget).detachChildren(params,false);
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] == LuaNil.nil || params[i] == null) {
				continue;
			}
			final LuaWidget widget = (LuaWidget) params[i];
			if (widget != this) {
				if (needsFormRegistration(widget)
						&& parentWidget instanceof LuaForm) {
					final LuaForm formRenderer = (LuaForm) parentWidget;
					formRenderer.unregisterWidget(widget);
				}
				if(parentWidget!= null){
					parentWidget.attachParent(widget.getID(), null);
				}
				
				if (!isFromCallWidget)
				removeChildWidget(widget.getID(), widget);
				if (widget instanceof FlexContainer) {
					final ContainerWidget container = (FlexContainer) widget;
					for (int j = 0; j < container.children.size(); j++) {
						final LuaWidget child = container.children.get(j);
						if (needsFormRegistration(child)
								&& parentWidget instanceof LuaForm) {
							final LuaForm formRenderer = (LuaForm) parentWidget;
							formRenderer.unregisterWidget(child);
						}
						if(parentWidget!= null){
							parentWidget.attachParent(child.getID(), null);
						}
						removeChildWidget(child.getID(),child);
					}
					if (!container.propagatedChildren.isEmpty()) {
						for (int j = 0; j < container.propagatedChildren.size(); j++) {
							final LuaWidget child = container.propagatedChildren.get(j);
							if (needsFormRegistration(child)
									&& parentWidget instanceof LuaForm) {
								final LuaForm formRenderer = (LuaForm) parentWidget;
								formRenderer.unregisterWidget(child);
							}
							if(parentWidget!= null){
								parentWidget.attachParent(child.getID(), null);
							}
							removeChildWidget(child.getID(),child);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the view to place in a parent, building it on first use. While pendingInit is set,
	 * the tree is processed first. Once built, the cached widgetView is returned as is. Otherwise
	 * a backed-up container creates its FlexNativeView and applies all properties, which restores
	 * it. widgetView then becomes the native container's content view.
	 */
	@Override
	public View getWidget() {
		if (pendingInit) {
			CommonUtil.processTree(this);
		}
		if (widgetView != null) {
			return widgetView;
		}
		// Under a flex parent, the view takes the flex params directly. Under any other parent, it
		// also gets wrap-content LinearLayout params and computes its own flex params first.
		// applyLayoutParams runs whether or not the view was created in this call.
		if (parentWidget instanceof FlexContainer) {
			if (widgetState == KONY_WIDGET_BACKUP) {
				nativeContainer = new FlexNativeView(KonyMain.getActContext());
				widgetView = nativeContainer;
				nativeContainer.setFlexParams(flexParams);
				applyProperties();
				nativeContainer.refreshBackground();
			}

			setupTouchListener();
			widgetView = nativeContainer.getContentView();
		} else {
			if (widgetState == KONY_WIDGET_BACKUP) {
				final android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				nativeContainer = new FlexNativeView(KonyMain.getActContext());
				nativeContainer.setLayoutParams(params);
				setFlexLayoutParams();
				nativeContainer.setFlexParams(flexParams);
				applyProperties();
			}
			nativeContainer.applyLayoutParams();
			setupTouchListener();
			widgetView = nativeContainer.getContentView();
		}

		applyPendingAnimations();
		applyPendingTransforms();

		// For a reversed scroll container, applyReverseScroll is posted to run later on the view's
		// thread, and is skipped if the widget has been backed up by then. Vertical flow needs it
		// whenever reverseDirection is set. Horizontal flow needs it when reverseDirection differs
		// from directionToggled. For example, horizontal flow with reverseDirection true and
		// directionToggled true posts nothing, because applyProperties already gave the view the
		// opposite layout.
		if (scrollContainer) {
			if ((nativeContainer.getDirection() == FlexNativeView.FLOW_VERTICAL && reverseDirection)
					|| (nativeContainer.getDirection() == FlexNativeView.FLOW_HORIZONTAL && reverseDirection != directionToggled)) {
				nativeContainer.post(new Runnable() {
					@Override
					public void run() {
						if (widgetState == KONY_WIDGET_RESTORE) {
							nativeContainer.applyReverseScroll();
						}
					}
				});
			}
		}

		return widgetView;
	}

	@Override
	public String toString() {
		return "LuaFlexContainer: " + super.getTable(ATTR_WIDGET_ID);
	}

	/**
	 * Copy constructor for clone and cloneWithParent. The list and map are copied into new
	 * collections, so later table edits on either widget leave the other alone, though the values
	 * themselves are shared. Children, counters, master and the native view are not copied;
	 * callers re-add cloned children with addWidgets.
	 */
	private FlexContainer(final FlexContainer src) {
		list = new Vector<Object>(src.list);
		map = new Hashtable<String, Object>(src.map);
		pendingInit = src.pendingInit;
		lifecycleState = src.lifecycleState;
		retainHorizontalAlignment = src.retainHorizontalAlignment;
		directionToggled = src.directionToggled;
		hasTemplateTouch_Dolayout_Registered = src.hasTemplateTouch_Dolayout_Registered;
		templateModel = src.templateModel;
	}

	@Override
	public LuaWidget getParent() {
		return parentWidget;
	}

	/**
	 * Detaches only when the view really sits in parentLayout. The widget is then cleaned up and
	 * returns to backup.
	 */
	@Override
	public void removeFromLayout(final LinearLayout parentLayout) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (nativeContainer.getParent() == parentLayout && parentLayout != null) {
				((ViewGroup) parentLayout).removeView(nativeContainer);
				cleanup();
			}
		}
	}

	/**
	 * When the listener is a form, tab pane or segment, every direct and propagated child is
	 * registered with it by id, unless this is a master. Children are also registered with the
	 * form when needsFormRegistration allows, so that listener can look descendants up.
	 */
	@Override
	public void updateHeightChangeListener(final LuaWidget listener) {
		super.updateHeightChangeListener(listener);
		if (listener != null) {
			final String type = listener.getType().intern();
			if ((listener instanceof LuaForm || 
				 type == "TabPane" ||
				type == "Segment" || type == "SegmentUI2")) {
				for (final LuaWidget child : children) {
					if (needsFormRegistration(child)
							&& listener instanceof LuaForm) {
						final LuaForm formRenderer = (LuaForm) listener;
						formRenderer.registerWidget(child);
					}
					if (!master) {
						listener.attachParent(child.getID(), child);
					}
				}
				for (final LuaWidget child : propagatedChildren) {
					if (needsFormRegistration(child)
							&& listener instanceof LuaForm) {
						final LuaForm formRenderer = (LuaForm) listener;
						formRenderer.registerWidget(child);
					}
					if (!master) {
						listener.attachParent(child.getID(), child);
					}
				}
			}
		}
	}

	/**
	 * Applies the weight as a fraction of 100 when the native view does not use flex layout
	 * params. weightEnabled is set even while backed up, so applyProperties calls this again
	 * later. Values above 100 are capped: 40 gives 0.4, 250 gives 1.0, and 0 or less leaves the
	 * weight unchanged.
	 */
	@Override
	public void setWeight() {
		weightEnabled = true;
		if (widgetState == KONY_WIDGET_RESTORE) {
			final Object value = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
			if (value != LuaNil.nil) {
				final float weight = ((Double) value).floatValue();
				if (weight > 0) {
					float fweight = weight;
					if (weight > 100) {
						fweight = 100;
					}
					final ViewGroup.LayoutParams params = nativeContainer.getLayoutParams();
					if (!(params instanceof FlexNativeView.FlexLayoutParams)) {
						nativeContainer.setLayoutWeight(fweight / 100);
					}
				}
			}
		}

	}

	/**
	 * Cleans up each child (child containers in turn clean up theirs), releases the native view
	 * and returns to backup, so the next getWidget call builds everything again. touchDragHandler
	 * is cleared so setupTouchListener installs again on the new view. directionToggled is cleared
	 * so the next applyProperties decides the direction from scratch.
	 */
	@Override
	public void cleanup() {
		super.cleanup();
		for (int i = 0; i < children.size(); i++) {
			final LuaWidget child = children.get(i);
			child.cleanup();
		}
		cachedLayout = null;
		cachedLayoutCount = 0;
		if (nativeContainer != null) {
			nativeContainer.release();
		}
		nativeContainer = null;
		pendingScrollWidget = null;
		touchDragHandler = null;
		directionToggled = false;
		widgetState = KONY_WIDGET_BACKUP;
	}

	/**
	 * The width comes from the parent, so this must not be called on a container without one.
	 */
	@Override
	public int getWidth() {
		return parentWidget.getWidth();
	}

	/**
	 * While pendingInit is set, reading any property first processes the tree. contentSizeMeasured
	 * is computed rather than stored: the pixel sizes under contentMeasuredWidth and
	 * contentMeasuredHeight are converted to dp, and a missing one is left out of the table. The
	 * parent reads as null when this widget has a controller name entry.
	 */
	@Override
	public Object getTable(final Object key) {
		if (pendingInit) {
			CommonUtil.processTree(this);
		}
		final String skey = ((String) key).intern();
		Object value = null;
		if (skey == contentSizeMeasuredKey) {
			final LuaTable table = new LuaTable();
			if ((value = super.getTable(contentMeasuredWidthKey)) != LuaNil.nil) {
				table.setTable("width", CommonUtil.pxToDp(((Integer) value).intValue()));
			}
			if ((value = super.getTable(contentMeasuredHeightKey)) != LuaNil.nil) {
				table.setTable("height", CommonUtil.pxToDp(((Integer) value).intValue()));
			}
			value = table;
		} else if (skey == ATTR_WIDGET_PARENT) {
		    value = super.getTable(skey);
		    if (getTable("_voltmxControllerName") != LuaNil.nil) {
		        value = null;
		    }
        } else {
            value = super.getTable(skey);
        }
		return value;
	}

	/**
	 * Stores a property and, when restored, lets onPropertyChanged apply it to the view.
	 * addWidgets and init are dropped here, so those callbacks can only come in through the
	 * constructor.
	 */
	@Override
	public void setTable(final Object key, final Object value) {
		final String skey = ((String) key).intern();
		if (skey == addWidgetsKey || skey == initKey) return; 
			super.setTable(key, value);
	
		if (widgetState == KONY_WIDGET_RESTORE) {
			onPropertyChanged(key, value);
		}
	}

	/**
	 * Pushes one property onto the live view. Each branch handles one key and returns. A branch
	 * whose extra guard fails, such as a scroll-only key on a plain container or a nil value,
	 * falls through to the later tests and finally to super.applyProperty. The focus-state skin
	 * branch does not return, so it reaches super.applyProperty after clearing the ripple.
	 */
	@Override
	protected void applyProperty(final Object key, final Object value) {
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		final String skey = ((String) key).intern();

		// Skin and ripple exclude each other. Setting a skin clears the ripple on the view and in
		// the table, and the ripple branch below clears the stored skins. Template widgets skip
		// this branch and go to super.applyProperty.
		if (skey == ATTR_WIDGET_SKIN && !isTemplateWidget()) {
		    if (value != LuaNil.nil && value != null) {
                nativeContainer.setRippleSkin((RippleSkin) null);
                super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, LuaNil.nil);
                final Skin skin = ThemeManager.resolveThemeProperties(value);
                if (skin != null) {
                    setSkin(skin);
                }
            }else {
                setSkin((Skin)null);
            }
		    return;
		}else if (skey == ATTR_WIDGET_FOCUS_SKIN && !isTemplateWidget()) {
		    if (value != LuaNil.nil && value != null) {
                nativeContainer.setRippleSkin((RippleSkin) null);
                super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, LuaNil.nil);
                final Skin focusSkin = ThemeManager.resolveThemeProperties(value);
                if (focusSkin != null) {
                    setFocusSkin(focusSkin);
                }
            }else {
                setFocusSkin(null);
            }
		    return;
		}else if (skey == ATTR_WIDGET_CONTAINER_WEIGHT && value != LuaNil.nil && weightEnabled) {
			setWeight();
			return;
		} else if (skey == ATTR_WIDGET_ISVISIBLE) {
			final Object converted = CommonUtil.convertValue(value, 0);
			if (converted != null) {
				final boolean visible = ((Boolean) converted).booleanValue();
				nativeContainer.setViewVisibility(toVisibility(visible));
			}
			return;
		} else if (skey == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
			// Margins are converted to pixels against the parent. For that reason
			// handleOrientationChange converts the stored value again.
			final int[] margin = convertMarginsToPixels(value, parentWidget);
			nativeContainer.setMargins(margin);
			nativeContainer.marginsValid = false;
			nativeContainer.applyLayoutParams();
			return;
		} else if (layoutType == FlexNativeView.RESPONSIVE_GRID && skey == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
			// This class applies padding only for responsive-grid layout; in other layouts padding
			// goes to super.applyProperty.
			applyPadding(value);
			nativeContainer.requestLayout();
			return;
		} else if (skey == clipBoundsKey && value != LuaNil.nil) {
			final Object converted = CommonUtil.convertValue(value, 0);
			if (converted != null) {
				final boolean back = ((Boolean) converted).booleanValue();
				nativeContainer.setClipBounds(back);
			}
			return;
		} else if (skey == layoutTypeKey && value != LuaNil.nil) {
			// A layout type equal to the current one does nothing. Leaving responsive grid
			// recomputes every child's flex params. Entering it checks that every child is a flex
			// container and throws otherwise, before layoutType changes, though children checked
			// earlier have already had their params recomputed. For example, switching a container
			// that holds a label to grid throws and keeps the old type.
			final Object converted = CommonUtil.convertValue(value, 1);
			if (converted == null) {
				return;
			}
			final int layoutTypeNew = ((Double) converted).intValue();
			if (layoutTypeNew == layoutType) {
				return;
			}

			if (layoutType == FlexNativeView.RESPONSIVE_GRID) {
				for (final LuaWidget child : children) {
					child.setFlexLayoutParams();
				}
			}

			if (layoutTypeNew == FlexNativeView.RESPONSIVE_GRID) {
				for (final LuaWidget child : children) {
					if (!(child instanceof FlexContainer)) {
						throw new LuaError(100, "Error",
								"can't convert to ResponsiveLayout due to invalid type of child widget:"
										+ child.getTable(ATTR_WIDGET_ID));
					}
					child.setFlexLayoutParams();
				}
			}

			layoutType = layoutTypeNew;
			nativeContainer.setLayoutType(layoutTypeNew);
			nativeContainer.requestLayout();
			return;
		} else if (skey == layerTypeKey && value != LuaNil.nil) {
			final Object converted = CommonUtil.convertValue(value, 1);
			if (converted != null) {
				nativeContainer.setLayerType(((Double) converted).intValue(), null);
			}
			return;
		} else if (skey == enableScrollingKey) {
			final Object converted = CommonUtil.convertValue(value, 0);
			if (converted != null && converted != LuaNil.nil) {
				nativeContainer.setScrollEnabled((Boolean) converted);
			}
			return;
		} else if (skey == scrollDirectionKey) {
			final Object converted = CommonUtil.convertValue(value, 1);
			if (converted != null && converted != LuaNil.nil) {
				scrollDirection = ((Double) converted).intValue();
				nativeContainer.setScrollDirection(scrollDirection);
			}
			return;
		} else if (skey == contentOffsetKey) {
			// x and y are parsed as flex units and applied without animation. setTable has already
			// stored the table itself, so applyProperties can replay it.
			if (value instanceof LuaTable) {
				final LuaTable offsetTable = (LuaTable)value;
				final long offsetx = FlexNativeView.FlexUnits.parse(offsetTable.getTable("x"));
				final long offsety = FlexNativeView.FlexUnits.parse(offsetTable.getTable("y"));
				if (nativeContainer != null) {
					nativeContainer.setContentOffset(offsetx, offsety, false);
				}
			}
			return;
		} else if (skey == contentSizeKey) {
			// Content size is only written into flexParams. No layout is requested here, so the
			// new size shows on the next layout pass.
			if (value instanceof LuaTable) {
				final LuaTable sizeTable = (LuaTable) value;
				flexParams.contentWidth = FlexNativeView.FlexUnits.parse(sizeTable.getTable("width"));
				flexParams.contentHeight = FlexNativeView.FlexUnits.parse(sizeTable.getTable("height"));
			}
			return;
		} else if (skey == horizontalScrollIndicatorKey) {
			final Object converted = CommonUtil.convertValue(value, 0);
			if (converted != null && converted != LuaNil.nil) {
				nativeContainer.setHorizontalScrollIndicator((Boolean) converted);
			}
			return;
		} else if (skey == verticalScrollIndicatorKey) {
			final Object converted = CommonUtil.convertValue(value, 0);
			if (converted != null && converted != LuaNil.nil) {
				nativeContainer.setVerticalScrollIndicator((Boolean) converted);
			}
			return;
		} else if (skey == pagingEnabledKey) {
			final Object converted = CommonUtil.convertValue(value, 0);
			if (converted != null && converted != LuaNil.nil) {
				nativeContainer.setPagingEnabled((Boolean) converted);
			}
			return;
		} else if (skey == onClickKey) {
			// Setting a callback makes the view clickable with clickListener. A later nil leaves
			// the listener installed, but clickListener looks the function up at click time and
			// does nothing for nil.
			if (value != null && value != LuaNil.nil) {
				nativeContainer.setClickable(true);
				nativeContainer.setOnClickListener(clickListener);
			}
			return;
		} else if (skey == setFadingEdgeLengthKey && scrollContainer) {
			// Fading-edge settings apply only to scroll containers. The length is truncated to
			// int, so 12.8 gives 12.
			final Double number = (Double) value;
			final int length = number.intValue();
			nativeContainer.setFadingEdgeLength(length);
			return;
		} else if (skey == showFadingEdgesKey && scrollContainer) {
			nativeContainer.setShowFadingEdges(((Boolean)value).booleanValue());
			return;
		} else if (skey == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
			// A table is applied with its hidden flag, which is false when absent. Nil clears the
			// text and unhides the view. Any other value type is ignored.
			if (value != null && (value instanceof LuaTable)) {
				final LuaTable table = (LuaTable) value;
				Object a11yConfigObj = table.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
				a11yConfigObj = (a11yConfigObj != LuaNil.nil) ? (Boolean) a11yConfigObj
						: false;
				final boolean hideFromA11y = ((Boolean) a11yConfigObj).booleanValue();
				final String accessibilityAttribute = getAccessibilityText((LuaTable) value, null);
				nativeContainer.setAccessibility(accessibilityAttribute, hideFromA11y);
			} else if(value == null || value == LuaNil.nil) {
				nativeContainer.setAccessibility("", false);
			}
			return;
		} else if(skey == ATTR_WIDGET_RIPPLE_BACKGROUND && KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
			// Ripple backgrounds need API level LOLLIPOP or later; on older levels this key falls
			// through to super.applyProperty. A non-nil ripple clears the three stored skin keys
			// so they cannot win again on a later replay.
			applyRippleBackground((value != LuaNil.nil) ? (LuaTable)value : null);
			if(value != null && value != LuaNil.nil){
			    super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
			    super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
			    super.setTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES, LuaNil.nil);
			}
			return;
		} else if (skey == reverseLayoutDirectionKey) {
			// Here the reverse layout goes straight to the view, without the right-to-left toggle
			// logic of applyProperties. applyReverseScroll is then posted and is skipped if the
			// widget has been backed up by then.
			final Object converted = CommonUtil.convertValue(value, 0);

			if (converted != null && converted != LuaNil.nil) {
				reverseDirection = (Boolean) converted;
				nativeContainer.setReverseLayout(reverseDirection);
				nativeContainer.requestLayout();
				nativeContainer.post(new Runnable() {
					@Override
					public void run() {
						if (widgetState == KONY_WIDGET_RESTORE) {
							nativeContainer.applyReverseScroll();
						}
					}
				});
			}
			return;
		} else if (skey == enableOnScrollWidgetPositionKey) {
            // Position callbacks apply only to a scroll container, and a value that does not
            // convert switches them off. On a plain container the key is stored but has no effect.
            if (scrollContainer) {
                final Object converted = CommonUtil.convertValue(value, 0);

                if (converted != null && converted != LuaNil.nil) {
                    nativeContainer.setScrollPositionCallback(((Boolean) converted).booleanValue(), scrollPositionListener);
                } else {
                    nativeContainer.setScrollPositionCallback(false, null);
                }
            }
            return;
        } else if (skey == blurKey) {
			applyBlur(value);
			return;
		} else if (skey == isModalContainerKey) {
			// Modal marking of descendants changes only when the flag really changes, and a value
			// that does not convert clears the flag. Afterwards, whether or not anything changed,
			// the current form's focus area is cleared and relayoutChildContainers walks the form.
			final Object converted = CommonUtil.convertValue(value, 0);
			if (converted != null) {
				final boolean newModal = ((Boolean) converted).booleanValue();
				if (nativeContainer.modalContainer != newModal) {
					nativeContainer.modalContainer = newModal;
					markModalChildren(this, newModal);
				}
			} else if (nativeContainer.modalContainer) {
				nativeContainer.modalContainer = false;
				markModalChildren(this, false);
			}

			if (LuaForm.getCurrentForm() != null) {
				((FormLayout) LuaForm.getCurrentForm().rootView).setFocusArea((Rect) null, (View) null);
				relayoutChildContainers(LuaForm.getCurrentForm());
			}
			return;
		} else if (skey == "enableHapticFeedback") {
			setEnableHapticFeedback(value);
			return;
		} else if(skey == scrollingEventsKey) {
            // A nil table clears all four flags but leaves any installed listener in place. A
            // table sets the flags and installs scrollEventCallback only when at least one
            // callback is present.
            if(value == null || value == LuaNil.nil) {
                hasReachBeginEvent = false;
                hasReachEndEvent = false;
                hasPullEvent = false;
                hasPushEvent = false;
                return;
            }
            updateScrollEventFlags((LuaTable)value);
            if(hasReachBeginEvent || hasReachEndEvent || hasPullEvent || hasPushEvent) {
                nativeContainer.setScrollStateListener(scrollEventCallback);
            }
            return;
        } else if(skey == pullToRefreshI18NKeyKey) {
            // The four refresh-text keys follow one rule: a non-nil value must be a String and is
            // set, and nil clears the text.
            if(value != null && value != LuaNil.nil) {
                nativeContainer.setPullToRefreshText((String)value);
                return;
            }
            nativeContainer.setPullToRefreshText(null);
            return;
        } else if(skey == releaseToPullRefreshI18NKeyKey) {
            if(value != null && value != LuaNil.nil) {
                nativeContainer.setReleaseToPullRefreshText((String)value);
                return;
            }
            nativeContainer.setReleaseToPullRefreshText(null);
            return;
        } else if(skey == pushToRefreshI18NKeyKey) {
            if(value != null && value != LuaNil.nil) {
                nativeContainer.setPushToRefreshText((String)value);
                return;
            }
            nativeContainer.setPushToRefreshText(null);
            return;
        } else if(skey == releaseToPushRefreshI18NKeyKey) {
            if(value != null && value != LuaNil.nil) {
                nativeContainer.setReleaseToPushRefreshText((String)value);
                return;
            }
            nativeContainer.setReleaseToPushRefreshText(null);
            return;
        } else if(skey == pullToRefreshSkinKey) {
            // Skins resolve through ThemeManager. A value that does not resolve clears the skin,
            // just as nil does.
            if(value != null && value != LuaNil.nil) {
                final Skin skin = ThemeManager.resolveThemeProperties(value);
                nativeContainer.setPullToRefreshSkin((skin != null) ? skin : null);
                return;
            }
            nativeContainer.setPullToRefreshSkin((Skin) null);
            return;
        } else if(skey == pushToRefreshSkinKey) {
            if(value != null && value != LuaNil.nil) {
                final Skin skin = ThemeManager.resolveThemeProperties(value);
                nativeContainer.setPushToRefreshSkin((skin != null) ? skin : null);
                return;
            }
            nativeContainer.setPushToRefreshSkin((Skin)null);
            return;
        } else if(skey == pullToRefreshIconKey) {
            if(value != null && value != LuaNil.nil) {
                nativeContainer.setPullToRefreshIcon((String)value);
                return;
            }
            nativeContainer.setPullToRefreshIcon(null);
            return;
        } else if(skey == pushToRefreshIconKey) {
            if(value != null && value != LuaNil.nil) {
                nativeContainer.setPushToRefreshIcon((String)value);
                return;
            }
            nativeContainer.setPushToRefreshIcon(null);
            return;
        } else if(skey == animateIconsKey) {
            // Any value that does not convert switches icon animation off.
            Object converted;
            final boolean animate = (converted = CommonUtil.convertValue(value, 0)) != null ? ((Boolean)converted).booleanValue() : false;
            if(converted != null) {
                nativeContainer.setAnimateIcons(animate);
                return;
            }
            nativeContainer.setAnimateIcons(false);
            return;
        } else if(skey == bouncesKey && scrollContainer) {
            // Bounce and over-scroll settings apply only to scroll containers; on a plain
            // container they fall through to super.applyProperty.
            final Object converted = CommonUtil.convertValue(value, 0);
            if(converted != null && converted != LuaNil.nil) {
                nativeContainer.setBounces((Boolean) converted);
            }
            return;
        } else if(skey == allowHorizontalBounceKey && scrollContainer) {
            final Object converted = CommonUtil.convertValue(value, 0);
            if(converted != null && converted != LuaNil.nil) {
                nativeContainer.setAllowHorizontalBounce((Boolean) converted);
            }
            return;
        } else if(skey == allowVerticalBounceKey && scrollContainer) {
            final Object converted = CommonUtil.convertValue(value, 0);
            if(converted != null && converted != LuaNil.nil) {
                nativeContainer.setAllowVerticalBounce((Boolean) converted);
            }
            return;
        } else if(skey == overScrollXKey && scrollContainer) {
            // The converted over-scroll value is truncated to int, so 10.9 gives 10.
            final Object converted = CommonUtil.convertWithFallback(value, 1, 1);
            if (converted != null) {
                nativeContainer.setOverScrollX(((Double) converted).intValue());
            }
            return;
        } else if(skey == overScrollYKey && scrollContainer) {
            final Object converted = CommonUtil.convertWithFallback(value, 1, 1);
            if (converted != null) {
                nativeContainer.setOverScrollY(((Double) converted).intValue());
            }
            return;
        } else if(skey == autogrowModeKey) {
            // Only mode 1 turns auto-grow on, and any other number turns it off, so 0 gives false.
            // forceLayout marks the view for a full layout on the next pass.
            final Object converted = CommonUtil.convertValue(value, 1);
            if(converted != null) {
                nativeContainer.setAutoGrow(1 == ((Double) converted).intValue());
                nativeContainer.forceLayout();
            }
            return;
        } else if (skey == ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES && !isTemplateWidget()) {
            // Focus-state skin properties also clear the ripple. This branch does not return, so
            // the key then continues to super.applyProperty.
            nativeContainer.setRippleSkin((RippleSkin) null);
            super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, LuaNil.nil);
		} else if (skey == ATTR_WIDGET_SHADOW_COLOR || skey == ATTR_WIDGET_SHADOW_OFFSET 
				|| skey == ATTR_WIDGET_SHADOW_RADIUS) {
			// Shadow overrides are applied to the current skin when the value is non-nil. When
			// nothing was overridden, getSkin supplies the skin that is set instead.
			boolean overridePropertyProvided = false;
			Skin overrideSkin = widgetSkin;
			if (value != LuaNil.nil) {
				overridePropertyProvided = ShadowUtil.applyShadowOverrides(this, widgetSkin);
			}
			
			if(!overridePropertyProvided) {
				overrideSkin = getSkin();
			}
			
			setSkin(overrideSkin);
			return;
		} else if (skey == shouldGroupKey) {
            // Grouping changes how children appear to accessibility services. When grouped, a
            // child ViewGroup is hidden together with its descendants, and any other child is
            // marked not important. When ungrouped, every child is marked important. The container
            // itself stays important either way. Nothing changes when the flag already has the
            // requested value.
            final Object converted = CommonUtil.convertValue(value, 0);
            if (converted != null && converted != LuaNil.nil) {
                final boolean shouldGroup = (Boolean) converted;
                final FlexNativeView container = nativeContainer;
                if (container.shouldGroup != shouldGroup) {
                    container.shouldGroup = shouldGroup;
                    // grouped containers hide their children from accessibility individually
                    int importance = View.IMPORTANT_FOR_ACCESSIBILITY_YES;
                    final int childCount = container.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        final View childAt = container.getChildAt(i);
                        if (container.shouldGroup) {
                            if (childAt instanceof ViewGroup) {
                                importance = View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;
                            } else {
                                importance = View.IMPORTANT_FOR_ACCESSIBILITY_NO;
                            }
                        }
                        childAt.setImportantForAccessibility(importance);
                    }
                    container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
            return;
        }
		
		// Every key not consumed above is handled by the superclass.
		final String finalKey = skey;
		super.applyProperty(finalKey, value);
	}

	/**
	 * Walks nested containers depth first and forces each one to lay out and redraw, innermost
	 * first. getWidget is called on each child container, which builds its view if it had none.
	 */
	private void relayoutChildContainers(final LuaWidget widget) {
		if (widget instanceof ContainerWidget) {
			final ContainerWidget vContainer = (ContainerWidget) widget;
			final int size = vContainer.getChildWidgets().size();
			LuaWidget child;
			for (int i = 0; i < size; i++) {
				child = vContainer.getChildWidgets().get(i);
				if (child instanceof ContainerWidget) {
					relayoutChildContainers(child);
					child.getWidget().forceLayout();
					child.getWidget().postInvalidate();
				}
			}
		}
	}

	/**
	 * The enabled state is kept even while backed up. When disabled, FOCUS_BLOCK_DESCENDANTS stops
	 * children from taking focus; enabling restores focus before descendants.
	 */
	@Override
	public void setEnabled(boolean pToEnable) {
		enabledState = pToEnable;
		if (widgetState == KONY_WIDGET_RESTORE) {
			nativeContainer.setEnabled(pToEnable);
			if (pToEnable) {
				nativeContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			} else {
				nativeContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
		}
	}


	private void setFocusSkin(Skin focusSkin) {
		nativeContainer.setFocusSkin(focusSkin);
		nativeContainer.refreshBackground();
	}

	private void setSkin(Skin mainSkin) {
		nativeContainer.setSkin(mainSkin);
		nativeContainer.refreshBackground();
	}

	/**
	 * Looks the id up in this widget's own table, where attachParent and addChildWidget store
	 * descendants. A non-widget value or a missing id gives null.
	 */
	@Override
	public LuaWidget getChildWidget(final String id) {
		final Object obj = super.getTable(id);
		return ((obj instanceof LuaWidget) ? (LuaWidget) obj : null);
	}

	/**
	 * Returns direct children in order, then propagated descendants. The list is new on every
	 * call, so callers may change it freely.
	 */
	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		final ArrayList<LuaWidget> listTemp = new ArrayList<LuaWidget>(children);
		Collections.copy(listTemp,children);
		for (int i = 0; i < propagatedChildren.size(); i++) {
			listTemp.add(propagatedChildren.get(i));
		}
		return listTemp;
	}

	/**
	 * Always returns a new empty table; single properties are read through getProperty instead.
	 */
	@Override
	public Hashtable getProperties() {
		return new Hashtable();
	}

	/**
	 * Reads straight from the table, without the pendingInit processing or computed keys of
	 * getTable.
	 */
	@Override
	public Object getProperty(final String propertyName) {
		return super.getTable(propertyName);
	}

	/**
	 * flexParams.width is parsed from the pixel value, and the existing layout params are set
	 * again, which makes Android request a new layout. Ignored while backed up; setHeight works
	 * the same way.
	 */
	@Override
	public void setWidth(final int pixValue) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			flexParams.width = FlexNativeView.FlexUnits.parse((double) pixValue);
			nativeContainer.setLayoutParams(lp);
		}
	}

	@Override
	public void setHeight(final int pixValue) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			flexParams.height = FlexNativeView.FlexUnits.parse((double) pixValue);
			nativeContainer.setLayoutParams(lp);
		}
	}

	@Override
	public String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}
	/**
	 * Derived from scrollContainer, which only applyProperties sets. A scroll container therefore
	 * reports FlexContainer until its view has been built.
	 */
	@Override
	public String getType() {
		if (scrollContainer == true)
			return "FlexScrollContainer";
		else
			return "FlexContainer";
	}

	/**
	 * Pixel values depend on orientation. Margins, and grid padding, are converted again from the
	 * stored values before the native view and then every child are notified.
	 */
	@Override
	public void handleOrientationChange(final int format) {
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		if (layoutType == FlexNativeView.RESPONSIVE_GRID) {
			final Object padding = super.getTable(ATTR_WIDGET_PADDING);
			if (null != padding && padding != LuaNil.nil) {
				applyPadding(padding);
				nativeContainer.requestLayout();
			}
		}
		final Object margin = super.getTable(ATTR_WIDGET_MARGIN);
		if (null != margin && margin != LuaNil.nil) {
			final int[] convertedMargin = convertMarginsToPixels(margin, parentWidget);
			nativeContainer.setMargins(convertedMargin);
		}
		nativeContainer.onOrientationChanged();
		for (final LuaWidget child : children) {
			child.handleOrientationChange(format);
		}
	}

	/**
	 * Replays the stored table onto a freshly created nativeContainer and switches the widget to
	 * restore. isScrollContainer is read first because later scroll-only blocks test
	 * scrollContainer. layoutType comes before padding because padding is applied only for
	 * responsive grid. Pending scrolls, weight, the enabled state and gesture detectors are
	 * applied after the children's views exist.
	 */
	private void applyProperties() {
		Object value = super.getTable(isScrollContainerKey);
		if (value != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
			scrollContainer = (Boolean) value;
			nativeContainer.setScrollContainer(scrollContainer);
		}
		// A ripple replaces all skins. The stored skin keys are cleared so later reads and replays
		// do not apply them again.
		if((value = super.getTable(ATTR_WIDGET_RIPPLE_BACKGROUND)) != LuaNil.nil && KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
			applyRippleBackground((LuaTable) value);
			super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
			super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
            super.setTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES, LuaNil.nil);
		} else {
			if (super.getTable(ATTR_WIDGET_SKIN) != LuaNil.nil) {
				final Skin skin = getSkin();
				if(!isTemplateWidget() && skin != null) {
                    nativeContainer.setSkin(skin);
                }
			}
	
			// Focus-state overrides are applied to the skin that getClonedSkin returns for the
			// focus skin. That skin is set when an override was applied or a focus skin was found.
			// A plain focus skin is not applied to scroll containers.
			if((value = super.getTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES)) instanceof LuaTable){
			    final Skin focusSkin = ThemeManager.resolveThemeProperties(super.getTable(ATTR_WIDGET_FOCUS_SKIN));
			    final Skin clonedSkin = getClonedSkin(focusSkin);
			    final boolean applied = ThemeManager.applySkinProperties(clonedSkin, (LuaTable) value);
                if(applied || focusSkin != null) {
                    nativeContainer.setFocusSkin(clonedSkin);
                }
			} else if ((value = super.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil && !isTemplateWidget() && !scrollContainer) {
				final Skin focusSkin = ThemeManager.resolveThemeProperties(value);
	
			    if (focusSkin != null) {
			        nativeContainer.setFocusSkin(focusSkin);
			    }
			}
		}

		if ((value = super.getTable(layoutTypeKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 1)) != null) {
			layoutType = ((Double) value).intValue();
			nativeContainer.setLayoutType(layoutType);
		}

		if ((value = super.getTable(layerTypeKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 1)) != null) {
			final int layerType = ((Double) value).intValue();
			nativeContainer.setLayerType(layerType, null);
		}

		if ((value = super.getTable(retainFlowHorizontalAlignmentKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
			retainHorizontalAlignment = ((Boolean) value).booleanValue();
		}

		if ((value = super.getTable(reverseLayoutDirectionKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
			reverseDirection = ((Boolean) value).booleanValue();
			// For cases 2 and 4 of the native direction, this chooses between reverseDirection and
			// its opposite, flipping directionToggled whenever the opposite is used. Without
			// right-to-left layout, untoggled gives reverseDirection, and toggled gives the
			// opposite and clears the toggle. With right-to-left layout, mirrorFlexLayout on and
			// retainHorizontalAlignment off, untoggled gives the opposite and sets the toggle, and
			// toggled gives reverseDirection and keeps it. Right-to-left without mirroring behaves
			// like left-to-right. Other directions always use reverseDirection.
			switch (nativeContainer.getDirection()) {
			case 2:
			case 4:
				if (KonyMain.rtlLayout) {
					boolean applyDefaultLeftToRightLanguage = false;
					if (ny0k.I18nManager.mirrorFlexLayout && !retainHorizontalAlignment) {
						applyDefaultLeftToRightLanguage = true;
					}
					if (!(directionToggled ? !applyDefaultLeftToRightLanguage : applyDefaultLeftToRightLanguage)) {
						nativeContainer.setReverseLayout(reverseDirection);
						break;
					}
				} else if (!directionToggled) {
					nativeContainer.setReverseLayout(reverseDirection);
					break;
				}
				nativeContainer.setReverseLayout(!reverseDirection);
				directionToggled = !directionToggled;
				break;
			default:
				nativeContainer.setReverseLayout(reverseDirection);
				break;
			}
		}

		if ((value = super.getTable(enableOnScrollWidgetPositionKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
			if (scrollContainer) {
				final boolean needsLocationCallback = ((Boolean) value).booleanValue();
				nativeContainer.setScrollPositionCallback(needsLocationCallback, scrollPositionListener);
			}
		}
		if ((value = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
			final boolean visibility = ((Boolean) value).booleanValue();
			nativeContainer.setViewVisibility(toVisibility(visibility));
		}
		if ((value = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
			final int[] margin = convertMarginsToPixels(value, parentWidget);
			nativeContainer.setMargins(margin);
		}
		if (layoutType == FlexNativeView.RESPONSIVE_GRID && (value = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
			applyPadding(value);
			if ((value = super.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
			boolean isPixel = ((Boolean) value).booleanValue();
				nativeContainer.setPaddingInPixel(isPixel);
			}
		}
		// Alignment must be a Double. Values 1 to 9 map row by row to top, centre and bottom, each
		// with left, centre and right, so 5 is centred both ways and 7 is bottom-left. Any other
		// number gives Gravity.CENTER.
		if ((value = super.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
			final int alignment = ((Double) value).intValue();
			switch (alignment) {
			case 1:
				nativeContainer.setContentGravity(Gravity.TOP | Gravity.LEFT);
				break;
			case 2:
				nativeContainer.setContentGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				break;
			case 3:
				nativeContainer.setContentGravity(Gravity.TOP | Gravity.RIGHT);
				break;
			case 4:
				nativeContainer.setContentGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				break;
			case 5:
				nativeContainer.setContentGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
				break;
			case 6:
				nativeContainer.setContentGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				break;
			case 7:
				nativeContainer.setContentGravity(Gravity.BOTTOM | Gravity.LEFT);
				break;
			case 8:
				nativeContainer.setContentGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				break;
			case 9:
				nativeContainer.setContentGravity(Gravity.BOTTOM | Gravity.RIGHT);
				break;
			default:
				nativeContainer.setContentGravity(Gravity.CENTER);
				break;
			}
		}

		// Horizontal expansion needs a non-zero weight and hExpand true; the weight is truncated,
		// so 0.5 counts as 0. Vertical expansion needs only vExpand.
		if ((value = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 1)) != null) {
			final int weight = ((Double) value).intValue();
			if (weight != 0 && (value = super.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil && (Boolean) value) {
				nativeContainer.setHExpand(true);
			}
		}

		if ((value = super.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null && (Boolean) value) {
			nativeContainer.setVExpand(true);
		}

		if ((value = super.getTable(scrollDirectionKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 1)) != null) {
			scrollDirection = ((Double) value).intValue();
			nativeContainer.setScrollDirection(scrollDirection);
		}

		if ((value = super.getTable(enableScrollingKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
			nativeContainer.setScrollEnabled((Boolean) value);
		}

		if ((value = super.getTable(horizontalScrollIndicatorKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
			nativeContainer.setHorizontalScrollIndicator((Boolean) value);
		}

		if ((value = super.getTable(verticalScrollIndicatorKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
			nativeContainer.setVerticalScrollIndicator((Boolean) value);
		}

		if ((value = super.getTable(pagingEnabledKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
			nativeContainer.setPagingEnabled((Boolean) value);
		}

		if ((value = super.getTable(contentOffsetKey)) != LuaNil.nil && value instanceof LuaTable) {
			final LuaTable offsetTable = (LuaTable) value;
			final long offsetx = FlexNativeView.FlexUnits.parse(offsetTable.getTable("x"));
			final long offsety = FlexNativeView.FlexUnits.parse(offsetTable.getTable("y"));
			if (nativeContainer != null) {
				nativeContainer.setContentOffset(offsetx, offsety, false);
			}
		}

		if ((value = super.getTable(contentSizeKey)) != LuaNil.nil && value instanceof LuaTable) {
			final LuaTable sizeTable = (LuaTable) value;
			final long width = FlexNativeView.FlexUnits.parse(sizeTable.getTable("width"));
			final long height = FlexNativeView.FlexUnits.parse(sizeTable.getTable("height"));
			flexParams.contentWidth = width;
			flexParams.contentHeight = height;
		}

		// Here only mode 1 is applied, turning auto-grow on. Other modes leave the native view's
		// own setting.
		if ((value = super.getTable(autogrowModeKey)) != LuaNil.nil
				&& (value = CommonUtil.convertValue(value, 1)) != null) {
			final int reqMode = ((Double) value).intValue();
			if (1 == reqMode) {
				nativeContainer.setAutoGrow(true);
			}
		}

		// scroll specific properties
		if (scrollContainer) {
			// This widget is registered as the native view's scroll-position listener only when it
			// is a scroll container.
			nativeContainer.setScrollPositionListener((FlexNativeView.ScrollPositionListener) this);
			if ((value = super.getTable(setFadingEdgeLengthKey)) != LuaNil.nil) {
				final Double number = (Double) value;
				final int length = number.intValue();
				nativeContainer.setFadingEdgeLength(length);
			}
			if ((value = super.getTable(showFadingEdgesKey)) != LuaNil.nil) {
				nativeContainer.setShowFadingEdges(((Boolean)value).booleanValue());
			}
			if ((value = super.getTable(scrollingEventsKey)) != LuaNil.nil) {
                updateScrollEventFlags((LuaTable)value);
                if(hasReachBeginEvent || hasReachEndEvent || hasPullEvent || hasPushEvent) {
                    nativeContainer.setScrollStateListener(scrollEventCallback);
                }
            }
			if ((value = super.getTable(bouncesKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
                nativeContainer.setBounces((Boolean) value);
            }
			if ((value = super.getTable(allowHorizontalBounceKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
                nativeContainer.setAllowHorizontalBounce((Boolean) value);
            }
			if ((value = super.getTable(allowVerticalBounceKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
                nativeContainer.setAllowVerticalBounce((Boolean) value);
            }
			if ((value = super.getTable(overScrollXKey))!= LuaNil.nil && (value = CommonUtil.convertWithFallback(value, 1, 1)) != null) {
                nativeContainer.setOverScrollX(((Double) value).intValue());
            }
			if ((value = super.getTable(overScrollYKey))!= LuaNil.nil && (value = CommonUtil.convertWithFallback(value, 1, 1)) != null) {
                nativeContainer.setOverScrollY(((Double) value).intValue());
            }
        }

		if ((value = super.getTable(shouldGroupKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
			nativeContainer.shouldGroup = (Boolean) value;
		}
		
		if ((value = super.getTable(isModalContainerKey)) != LuaNil.nil) {
			nativeContainer.modalContainer = ((Boolean)value).booleanValue();
		}

		nativeContainer.setStateProvider((WidgetState) this);
		nativeContainer.setOwner(this);
		// The state change and child-view creation run under the same lock as addWidgets,
		// insertChildAt and clearChildren. A child added before this block gets its view from this
		// loop. A child added after it sees a restored container and gets its view from the
		// runnable addWidgets posts, so each child's view is added once.
		synchronized (this) {
			widgetState = KONY_WIDGET_RESTORE;
			for (int j = 0; j < children.size(); j++) {
				final LuaWidget widget = children.get(j);
				widget.setIsFromAppLevelWidget(isFromAppLevelWidget);
				widget.setFlexLayoutParams();
				if (nativeContainer.modalContainer && (widget instanceof ContainerWidget)) {
					widget.setChildOfModelContainer(true);
				}
				if (widget instanceof UserWidget) {
					final UserWidget userWidget = (UserWidget) widget;
					nativeContainer.addChildView(widget.getWidget(), userWidget.delegate.flexParams);
				} else {
					nativeContainer.addChildView(widget.getWidget(), widget.flexParams);
				}

				// Children other than flex containers get their blur applied here. A child flex
				// container applies its own blur in its own applyProperties, reached through its
				// getWidget above.
				Object blurable = widget.getTable(blurKey);
				if (blurable != LuaNil.nil && !(widget instanceof FlexContainer)) {
					widget.applyBlurOnView(blurable);
				}

				// A child is marked as inside a modal container when this container is modal or is
				// itself inside one.
				if (!nativeContainer.modalContainer && !modelContainerChild) {
					widget.setChildOfModelContainer(false);
				} else {
					widget.setChildOfModelContainer(true);
				}
			}
		}
		if ((value = super.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
			this.setEnabled(((Boolean) value).booleanValue());
		}
		
		if ((value = super.getTable("defaultUnitSize")) != LuaNil.nil){
			setDefaultUnitSize(value);
		}

		if ((value = super.getTable(clipBoundsKey)) != LuaNil.nil && (value = CommonUtil.convertValue(value, 0)) != null) {
			final boolean back = ((Boolean)value).booleanValue();
			nativeContainer.setClipBounds(back);
		}

		if (super.getTable(onClickKey) != LuaNil.nil) {
			nativeContainer.setClickable(true);

			nativeContainer.setOnClickListener(clickListener);
		}

		setWidgetEvents();

		// Replays the last scroll requested while backed up. A widget scroll is replayed without
		// animation.
		if (pendingScrollAction == 1) {
			scrollToStart(pendingScrollIndex);
		} else if (pendingScrollAction == 2) {
			scrollToEnd(pendingScrollIndex);
		} else if (pendingScrollAction == 3) {
			scrollToWidget(pendingScrollWidget, Boolean.FALSE);
		}

		if (weightEnabled) {
			setWeight();
		}
		// Called again when disabled, so a disable made while backed up reaches the new view and
		// its descendant focus rule.
		if(!enabledState){
			setEnabled(enabledState);
		}
		// Every stored gesture and scale detector is attached to the new native view. The
		// detectors are kept in the widget and outlive the view they were last attached to.
		int size = touchGestures.size();
		for (int i = 0; i < size; i++) {
			SparseArray<GestureWrapper> sp = touchGestures.valueAt(i);
			for (int j = 0; j < sp.size(); j++) {
				GestureWrapper bw = sp.valueAt(j);
				nativeContainer.addGestureDetector(bw.detector, bw.gestureType);
			}
		}
		
		size = scaleGestures.size();
		for (int i = 0; i < size; i++) {
			SparseArray<ScaleGestureWrapper> sp = scaleGestures.valueAt(i);
			for (int j = 0; j < sp.size(); j++) {
				ScaleGestureWrapper sw = sp.valueAt(j);
				nativeContainer.addScaleGestureDetector(sw.gestureDetector, sw.mode);
			}
		}
		if((value = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil && value instanceof LuaTable)  {
			final LuaTable table = (LuaTable) value;
			Object a11yConfigObj = table.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
			boolean accessibilityHidden = (a11yConfigObj != LuaNil.nil) ? (Boolean) a11yConfigObj : false;
			nativeContainer.setAccessibility(getAccessibilityText((LuaTable) value, null), accessibilityHidden);
		}		
		if ((value = super.getTable(blurKey)) != LuaNil.nil) {
			applyBlur(value);
		}
		if ((value = super.getTable("enableHapticFeedback")) != LuaNil.nil) {
			setEnableHapticFeedback(value);
		}
		// Here refresh texts and icons accept only Strings. Any other non-nil value clears them
		// rather than failing as a cast would in applyProperty.
		if (scrollContainer) {
			if((value = super.getTable(pullToRefreshI18NKeyKey)) != LuaNil.nil) {
				final String text = (value instanceof String) ? (String)value : null;
				nativeContainer.setPullToRefreshText(text);
			}
			if((value = super.getTable(releaseToPullRefreshI18NKeyKey)) != LuaNil.nil) {
				final String text = (value instanceof String) ? (String)value : null;
				nativeContainer.setReleaseToPullRefreshText(text);
			}
			if((value = super.getTable(pushToRefreshI18NKeyKey)) != LuaNil.nil) {
				final String text = (value instanceof String) ? (String)value : null;
				nativeContainer.setPushToRefreshText(text);
			}
			if((value = super.getTable(releaseToPushRefreshI18NKeyKey)) != LuaNil.nil) {
				final String text = (value instanceof String) ? (String)value : null;
				nativeContainer.setReleaseToPushRefreshText(text);
			}
			if((value = super.getTable(pullToRefreshSkinKey)) != LuaNil.nil && (value = ThemeManager.resolveThemeProperties(value)) != null) {
                nativeContainer.setPullToRefreshSkin((Skin) value);
			}
			if((value = super.getTable(pushToRefreshSkinKey)) != LuaNil.nil && (value = ThemeManager.resolveThemeProperties(value)) != null) {
                nativeContainer.setPushToRefreshSkin((Skin) value);
			}
			if((value = super.getTable(pullToRefreshIconKey)) != LuaNil.nil) {
				if(value instanceof String)
                    nativeContainer.setPullToRefreshIcon((String)value);
				else
                    nativeContainer.setPullToRefreshIcon(null);
            }
			if((value = super.getTable(pushToRefreshIconKey)) != LuaNil.nil) {
                if(value instanceof String)
                    nativeContainer.setPushToRefreshIcon((String)value);
                else
                    nativeContainer.setPushToRefreshIcon(null);
            }
			if((value = super.getTable(animateIconsKey)) != LuaNil.nil) {
				boolean animate = ((value = CommonUtil.convertValue(value, 0)) != null ? ((Boolean)value).booleanValue() : false);
                if(value != null) nativeContainer.setAnimateIcons(animate);
                else nativeContainer.setAnimateIcons(false);
			}
		}
		// With widget ids enabled, the id goes on the content view, the same view that getWidget
		// returns.
		if (KonyMain.widgetIdsEnabled) {
			setWidgetID(nativeContainer.getContentView());
		}
	}

	/**
	 * Setting the existing layout params again requests a layout of this view, and then the form
	 * is asked to lay out. Without layout params, nothing is done.
	 */
	@Override
	public void setWidgetParams() {
		if (nativeContainer == null) {
			return;
		}
		ViewGroup.LayoutParams lp;
		if ((lp = nativeContainer.getLayoutParams()) != null) {
			nativeContainer.setLayoutParams(lp);
		} else {
			return;
		}
		LuaForm.requestFormLayout();
	}

	/**
	 * The flex setters share one pattern. Unit -1 means value is already an encoded flex value, a
	 * Long, and is stored as is. Any other unit converts a Float through FlexUnits.fromValue. Only
	 * flexParams changes, no layout is requested, and calls while backed up are ignored.
	 */
	@Override
	public void setFlexWidth(final Object value, final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			if (unit == -1) {
				flexParams.width = (Long) value;
			} else {
				final float val = ((Float) value).floatValue();
				flexParams.width = FlexNativeView.FlexUnits.fromValue(Double.valueOf(val), unit);
			}
		}
	}

	/**
	 * The flex getters share one pattern. While backed up they return -1, and unit -1 returns the
	 * stored encoded value. Otherwise the value is resolved against the parent's width for
	 * horizontal properties, or its height for vertical ones.
	 */
	@Override
	public Object getFlexWidth(final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (unit == -1) {
				return flexParams.width;
			}
			double val = FlexNativeView.FlexUnits.resolve(flexParams.width, getUnitContext(), getParentWidth());
			// For width and height only, a resolved -2 is replaced by the measured size of the
			// view, so the caller gets a pixel count.
			if (val == -2) {
				val = getWidget().getMeasuredWidth();
			}
			return val;
		}
		return -1;
	}

	@Override
	public void setFlexHeight(final Object value, final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			if (unit == -1) {
				flexParams.height = (Long) value;
			} else {
				final float val = ((Float) value).floatValue();
				flexParams.height = FlexNativeView.FlexUnits.fromValue(Double.valueOf(val), unit);
			}
		}
	}

	@Override
	public Object getFlexHeight(final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (unit == -1) {
				return flexParams.height;
			}
			double val = FlexNativeView.FlexUnits.resolve(flexParams.height, getUnitContext(), getParentHeight());
			if (val == -2) {
				val = getWidget().getMeasuredHeight();
			}
			return val;
		}
		return -1;
	}

	@Override
	public void setFlexTop(final Object value, final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			if (unit == -1) {
				flexParams.top = (Long) value;
			} else {
				final float val = ((Float) value).floatValue();
				flexParams.top = FlexNativeView.FlexUnits.fromValue(Double.valueOf(val), unit);
			}
		}
	}

	@Override
	public Object getFlexTop(final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (unit == -1) {
				return flexParams.top;
			}
			return (double) FlexNativeView.FlexUnits.resolve(flexParams.top, getUnitContext(), getParentHeight());
		}
		return -1;
	}

	@Override
	public void setFlexBottom(final Object value, final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			if (unit == -1) {
				flexParams.bottom = (Long) value;
			} else {
				final float val = ((Float) value).floatValue();
				flexParams.bottom = FlexNativeView.FlexUnits.fromValue(Double.valueOf(val), unit);
			}
		}
	}

	@Override
	public Object getFlexBottom(final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (unit == -1) {
				return flexParams.bottom;
			}
			return (double) FlexNativeView.FlexUnits.resolve(flexParams.bottom, getUnitContext(), getParentHeight());
		}
		return -1;
	}

	@Override
	public void setFlexLeft(final Object value, final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			if (unit == -1) {
				flexParams.left = (Long) value;
			} else {
				final float val = ((Float) value).floatValue();
				flexParams.left = FlexNativeView.FlexUnits.fromValue(Double.valueOf(val), unit);
			}
		}
	}

	@Override
	public Object getFlexLeft(final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (unit == -1) {
				return flexParams.left;
			}
			return (double) FlexNativeView.FlexUnits.resolve(flexParams.left, getUnitContext(), getParentWidth());
		}
		return -1;
	}

	@Override
	public void setFlexRight(final Object value, final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			if (unit == -1) {
				flexParams.right = (Long) value;
			} else {
				final float val = ((Float) value).floatValue();
				flexParams.right = FlexNativeView.FlexUnits.fromValue(Double.valueOf(val), unit);
			}
		}
	}

	@Override
	public Object getFlexRight(final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (unit == -1) {
				return flexParams.right;
			}
			return (double) FlexNativeView.FlexUnits.resolve(flexParams.right, getUnitContext(), getParentWidth());
		}
		return -1;
	}

	@Override
	public void setFlexMaxWidth(final Object value, final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			if (unit == -1) {
				flexParams.maxWidth = (Long) value;
			} else {
				final float val = ((Float) value).floatValue();
				flexParams.maxWidth = FlexNativeView.FlexUnits.fromValue(Double.valueOf(val), unit);
			}
		}
	}

	@Override
	public Object getFlexMaxWidth(final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (unit == -1) {
				return flexParams.maxWidth;
			}
			return (double) FlexNativeView.FlexUnits.resolve(flexParams.maxWidth, getUnitContext(), getParentWidth());
		}
		return -1;
	}

	@Override
	public void setFlexMinWidth(final Object value, final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			if (unit == -1) {
				flexParams.minWidth = (Long) value;
			} else {
				final float val = ((Float) value).floatValue();
				flexParams.minWidth = FlexNativeView.FlexUnits.fromValue(Double.valueOf(val), unit);
			}
		}
	}

	@Override
	public Object getFlexMinWidth(final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (unit == -1) {
				return flexParams.minWidth;
			}
			return (double) FlexNativeView.FlexUnits.resolve(flexParams.minWidth, getUnitContext(), getParentWidth());
		}
		return -1;
	}

	@Override
	public void setFlexMaxHeight(final Object value, final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			if (unit == -1) {
				flexParams.maxHeight = (Long) value;
			} else {
				final float val = ((Float) value).floatValue();
				flexParams.maxHeight = FlexNativeView.FlexUnits.fromValue(Double.valueOf(val), unit);
			}
		}
	}

	@Override
	public Object getFlexMaxHeight(final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (unit == -1) {
				return flexParams.maxHeight;
			}
			return (double) FlexNativeView.FlexUnits.resolve(flexParams.maxHeight, getUnitContext(), getParentHeight());
		}
		return -1;
	}

	@Override
	public void setFlexMinHeight(final Object value, final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			if (unit == -1) {
				flexParams.minHeight = (Long) value;
			} else {
				final float val = ((Float) value).floatValue();
				flexParams.minHeight = FlexNativeView.FlexUnits.fromValue(Double.valueOf(val), unit);
			}
		}
	}

	@Override
	public Object getFlexMinHeight(final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (unit == -1) {
				return flexParams.minHeight;
			}
			return (double) FlexNativeView.FlexUnits.resolve(flexParams.minHeight, getUnitContext(), getParentHeight());
		}
		return -1;
	}

	@Override
	public void setFlexCenterX(final Object value, final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			if (unit == -1) {
				flexParams.centerX = (Long) value;
			} else {
				final float val = ((Float) value).floatValue();
				flexParams.centerX = FlexNativeView.FlexUnits.fromValue(Double.valueOf(val), unit);
			}
		}
	}

	@Override
	public Object getFlexCenterX(final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (unit == -1) {
				return flexParams.centerX;
			}
			return (double) FlexNativeView.FlexUnits.resolve(flexParams.centerX, getUnitContext(), getParentWidth());
		}
		return -1;
	}

	@Override
	public void setFlexCenterY(final Object value, final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			if (unit == -1) {
				flexParams.centerY = (Long) value;
			} else {
				final float val = ((Float) value).floatValue();
				flexParams.centerY = FlexNativeView.FlexUnits.fromValue(Double.valueOf(val), unit);
			}
		}
	}

	@Override
	public Object getFlexCenterY(final long unit) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (unit == -1) {
				return flexParams.centerY;
			}
			return (double) FlexNativeView.FlexUnits.resolve(flexParams.centerY, getUnitContext(), getParentHeight());
		}
		return -1;
	}

	/**
	 * The z index is stored truncated to int, so 2.9 gives 2. getWidget is called first, and a
	 * missing view cancels the update.
	 */
	@Override
	public void setZIndex(float zIndex) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final View view = getWidget();
			if (view == null) {
				return;
			}
			ViewGroup.LayoutParams lp = nativeContainer.getLayoutParams();
			flexParams.zIndex = (int) zIndex;
		}
	}

	@Override
	public float getZIndex() {
		float val = -1;
		if (widgetState == KONY_WIDGET_RESTORE) {
			val = flexParams.zIndex;
		}
		return val;
	}

	/**
	 * Replaces the child at index with widgetTbl and returns the old child in a one-element array.
	 * It returns null for nil input or an index outside the list. On a restored container the list
	 * and view swap happens later on the main thread, so the returned widget is still a child when
	 * this returns. While backed up, the list changes at once.
	 */
	public synchronized Object[] removeChildAt(final Object widgetTbl, final int index) {
		if (widgetTbl == null || widgetTbl == LuaNil.nil) {
			return null;
		}
		int totalChildren = children.size();
		LuaWidget removedWidget;
		Object[] outWidget = null;

		if (index >= 0 && index < totalChildren) {
			removedWidget = children.get(index);
			if (removedWidget != null) {
				outWidget = new Object[] { removedWidget };

				// replace the child in the container
				if (widgetState == KONY_WIDGET_RESTORE) {
					KonyMain.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if (widgetState == KONY_WIDGET_RESTORE) {
								replaceChild(removedWidget, widgetTbl, index);
							}
						}
					});
				} else {
					removeFromChildren(removedWidget);
					insertChildWidget(widgetTbl, index);
				}
			}
		}
		return outWidget;
	}

	/**
	 * remove the old child widget and insert new child widget.
	 * @param oldLuaWidget
	 * @param newChildWidget
	 * @param addPos
	 */
	public void replaceChild(final LuaWidget oldLuaWidget, final Object newChildWidget, final int addPos) {
		if (oldLuaWidget == null) {
			return;
		}
		// The old widget leaves the list before the new one is inserted, so the clamped index
		// refers to the list without it. Its view is removed and cleaned up before the new view is
		// built at that position.
		removeFromChildren(oldLuaWidget);
		unbindWidget(oldLuaWidget, null);
		final int positionToAdd = insertChildWidget(newChildWidget, addPos);
		attachWidgetAt(newChildWidget, positionToAdd);
	}

    /** Builds the child's view again in its place (after a change of what its view is, e.g. an image's zoom). */
    public void refreshChild(final LuaWidget child, final int index) {
        // With 5 children and index 2, the child is removed, leaving 4, and its view is unbound
        // and cleaned up. It is then inserted back at 2, and a new view is built for it.
        replaceChild(child, child, index);
    }

    /**
     * Posts a layout request to the view's queue instead of asking now. Nothing is posted while
     * layout requests are suspended, and the posted request is skipped if the widget has been
     * backed up by then.
     */
    public void requestLayoutDeferred() {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (!KonyMain.layoutRequestsSuspended) {
                nativeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (widgetState == KONY_WIDGET_RESTORE) {
                            nativeContainer.requestLayout();
                        }
                    }
                });
            }
        }
    }

    /**
     * The unit is always stored but applied only to a restored view, and applyProperties replays
     * it. Matching ignores case, so "DP" selects UNIT_DP. Any other string is ignored.
     */
    public void setDefaultUnitSize(final Object value) {
        super.setTable("defaultUnitSize", value);
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        final Object unit = CommonUtil.convertValue(value, 2);
        if (unit != null) {
            if (((String) unit).equalsIgnoreCase("%")) {
                nativeContainer.setDefaultUnit(FlexNativeView.FlexUnits.UNIT_PERCENT);
                return;
            }
            if (((String) unit).equalsIgnoreCase("dp")) {
                nativeContainer.setDefaultUnit(FlexNativeView.FlexUnits.UNIT_DP);
                return;
            }
            if (((String) unit).equalsIgnoreCase("px")) {
                nativeContainer.setDefaultUnit(FlexNativeView.FlexUnits.UNIT_PX);
            }
        }
    }

    /*
     * Click listener that raises the onClick callback.
     */
    private View.OnClickListener clickListener = 
            new View.OnClickListener() {
                // Runs the onClick callback for a click on the native view. The function is read
                // from the table at click time, so clearing onClick stops callbacks without
                // removing the listener. The call is sent as a message to the app handler, with
                // this widget under key0 and, when an event context exists, its result under key1.
                @Override
                public void onClick(final View view) {
                    FlexContainer.this
                            .reportUIEvent("Touch", "FlexContainer_onClick");
                    LuaTable ctx = null;
                    if (eventContext != null)
                        ctx = eventContext.buildEventResult(eventContextData, true);
                    final boolean db = KonyMain.DEBUG;
                    final Object function = FlexContainer.super.getTable(onClickKey);
                    if (function != LuaNil.nil) {
                        if (enableHapticFeedback && (widgetView != null)) {
                            widgetView.performHapticFeedback(0);
                        }
                        final Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = (Function) function;
                        final Bundle b = new Bundle(2);
                        b.putSerializable("key0", FlexContainer.this);
                        if (null != ctx)
                            b.putSerializable("key1", ctx);
                        msg.setData(b);
                        KonyMain.getHandler().sendMessage(msg);
                    }
                }
    };

	/**
	 * While backed up, the request is recorded and replayed by applyProperties; otherwise it goes
	 * straight to the native view. scrollToEnd works the same way.
	 */
	public void scrollToStart(final int index) {
		if (widgetState == KONY_WIDGET_BACKUP) {
			pendingScrollAction = 1;
			pendingScrollIndex = index;
			return;
		}
		nativeContainer.scrollToStart(index);
	}

	public void scrollToEnd(final int index) {
		if (widgetState == KONY_WIDGET_BACKUP) {
			pendingScrollAction = 2;
			pendingScrollIndex = index;
			return;
		}
		nativeContainer.scrollToEnd(index);
	}

	/**
	 * A null widget is ignored before anything changes. The animation flag is the Boolean
	 * conversion of isAnimated, and false when it does not convert.
	 */
	public void scrollToWidget(final Object widget, final Object isAnimated) {
		if (widget == null) {
			return;
		}
		final LuaWidget sWidget = (LuaWidget) widget;
		Object val = CommonUtil.convertValue(isAnimated, 0);
		animated = (val == null) ? false : ((Boolean) val).booleanValue();
		if (widgetState == KONY_WIDGET_BACKUP) {
			pendingScrollAction = 3;
			pendingScrollWidget = sWidget;
			return;
		}
		nativeContainer.scrollToView(sWidget.getWidget(), animated);
	}

	/**
	 * The offset is stored first in every case, so applyProperties replays it without animation
	 * when there is no view yet. Only a table is applied, with x and y parsed as flex units.
	 */
	public void setContentOffset(Object offset, final Object isAnimated) {
		super.setTable(contentOffsetKey, offset);
		if (offset instanceof LuaTable) {
			final LuaTable offsetTable = (LuaTable)offset;
			final long offsetx = FlexNativeView.FlexUnits.parse(offsetTable.getTable("x"));
			final long offsety = FlexNativeView.FlexUnits.parse(offsetTable.getTable("y"));
			Object value = CommonUtil.convertValue(isAnimated, 0);
			animated = (value == null) ? false : ((Boolean) value).booleanValue();
			if (nativeContainer != null) {
				CommonUtil.convertValue(value, 0);
				nativeContainer.setContentOffset(offsetx, offsety, animated);
			}
		}
	}

	/**
	 * Drag and tracking state are only recorded in the table, where getTable can read them like
	 * any other property.
	 */
	@Override
	public void setDragging(final boolean state) {
		super.setTable(draggingKey, state);
	}

	@Override
	public void setTracking(final boolean state) {
		super.setTable(trackingKey, state);
	}

	/**
	 * Runs the named callback synchronously with this widget as its only argument. A missing
	 * callback does nothing, and any exception is logged and swallowed so the caller carries on.
	 */
	@Override
	public void raiseEvent(final String eventType) {
		final Object lFunc = super.getTable(eventType);
		if (lFunc != LuaNil.nil) {
			try {
				((Function) lFunc).execute(new Object[] { this });
			} catch (final Exception e) {
				KonyApplication.getKonyLoggerInstance().log(2, "LuaFlexLayout", Log.getStackTraceString(e));
				return;
			}
		}
	}

	/**
	 * The doLayoutEnd callback is not run here. It is sent to the app handler with this widget,
	 * with hideProgress and keepVKBOpen set.
	 */
	@Override
	public void onLayoutEnd() {
		final Object contentSizeHandler = super.getTable(doLayoutEndKey);
		if (contentSizeHandler != LuaNil.nil) {
			final Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = (Function) contentSizeHandler;
			final Bundle b = new Bundle(1);
			b.putSerializable("key0", this);
			b.putSerializable("hideProgress", Boolean.TRUE);
			b.putSerializable("keepVKBOpen", Boolean.TRUE);
			msg.setData(b);
			KonyMain.getHandler().sendMessage(msg);
		}
	}

	/**
	 * Makes a deep copy with a prefixed id. Children are cloned recursively and added through
	 * addWidgets, whose first slot stays null because addWidgets starts at index 1. For example,
	 * prefix "row1_" and id "flxMain" give "row1_flxMain", which is also stored as cloneId before
	 * the clone is registered.
	 */
	@Override
	public LuaWidget clone(final String prefix) {
		final FlexContainer cloned = new FlexContainer(this);
		cloned.copyProperties(this);

		Object value;
		if (this.children.size() > 0) {
			final Object[] widgets = new Object[this.children.size() + 1];
			for (int i = 0; i < this.children.size(); i++) {
				final LuaWidget child = this.children.get(i);
				if (child instanceof ContainerWidget) {
					widgets[i + 1] = ((ContainerWidget) child).clone(prefix);
				} else {
					widgets[i + 1] = child.clone(prefix);
				}
			}
			cloned.addWidgets(widgets);
		}

		if ((value = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil || value == null) {
			cloned.setVisibility(((Boolean) value).booleanValue());
		}

		String id = getID();

		if ( null != prefix) {
			id = prefix + id;
		}

		cloned.setTable(LuaWidget.ATTR_WIDGET_ID, id);
		cloned.setTable("cloneId", id);
		CloneUtil.registerClone((LuaWidget) cloned, (LuaWidget) null, true);
		return cloned;
	}

	@Override
	public LuaWidget cloneForTemplate(final LuaWidget cloned) {
		return cloneWithParent(cloned, false);
	}


	/**
	 * Builds the clone used for templates. Children are cloned with this container as their
	 * parent: user widgets through copyWithDelegate, others through createClone, and each carries
	 * the model-update flag. Gesture detectors are rebound to the clone. When right-to-left
	 * mirroring is needed and has not been applied yet, left and right properties and padding are
	 * swapped.
	 */
	@Override
	public LuaWidget cloneWithParent(final LuaWidget cloned, final boolean hasToUpdateModelDataAndEnableControllerClone) {
		final FlexContainer container = new FlexContainer(this);
		container.hasToUpdateModelDataAndEnableControllerClone = hasToUpdateModelDataAndEnableControllerClone;
		container.copyProperties(this);
		container.setSegUIWidgetType();
		if (children.size() > 0) {
			final Object[] widgets = new Object[children.size() + 1];
			for (int i = 0; i < children.size(); i++) {
				final LuaWidget child = children.get(i);
				if (child instanceof ContainerWidget) {
					// A child container without a template model inherits this one before it is
					// cloned, so markDirty calls from the whole cloned subtree reach the same
					// model.
					if (templateModel != null && ((ContainerWidget)child).templateModel == null)
						((ContainerWidget)child).templateModel = templateModel;
					widgets[i + 1] = ((ContainerWidget) child).cloneWithParent(this, hasToUpdateModelDataAndEnableControllerClone);
				} else if (child instanceof UserWidget) {
					widgets[i + 1] = ((UserWidget) child).copyWithDelegate(this);
				} else {
					widgets[i + 1] = child.createClone();
				}
				((LuaWidget) widgets[i + 1]).hasToUpdateModelDataAndEnableControllerClone = hasToUpdateModelDataAndEnableControllerClone;

			}
			container.addWidgets(widgets);
		}

		container.setParent(cloned);

		Object value;

		if ((value = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil || value == null) {
			container.setVisibility(((Boolean) value).booleanValue());
		}
		
		container.templateRef = templateRef;
		copyGestureRecipients(container, touchGestures, scaleGestures);
		if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
		container.swapLeftAndRightProperties();
			if((value = container.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
				Object paddingVal = swapRTLPaddingValues(value);
				container.setTable(ATTR_WIDGET_PADDING, paddingVal);
			}
		}
		return container;
	}

	/**
	 * Rebuilds the two nested gesture maps for dest. Each wrapper is rebound to dest and
	 * re-attached under its original inner key. The outer key is taken from the last rebound
	 * wrapper's gestureType or mode, and an empty inner map adds nothing.
	 */
	private static void copyGestureRecipients(final FlexContainer dest,
			final SparseArray<SparseArray<GestureWrapper>> src,
			final SparseArray<SparseArray<ScaleGestureWrapper>> ssrc) {
		SparseArray destArray = dest.touchGestures;
		int size = src.size();
		for (int i = 0; i < size; i++) {
			GestureWrapper bw = null;
			SparseArray<GestureWrapper> sp = src.valueAt(i);
			SparseArray<GestureWrapper> bwList = null;
			int innerSize = sp.size();
			for (int j = 0; j < innerSize; j++) {
				GestureWrapper bwTemp = sp.valueAt(j);
				bw = bwTemp.withTarget(dest);
				bw.listener.attach(dest);
				int ngid = sp.keyAt(j);
				if (bwList == null) {
					bwList = new SparseArray<GestureWrapper>();
				}
				bwList.put(ngid, bw);
			}
			if (bw != null) {
				destArray.put(bw.gestureType, bwList);
			}
		}
		destArray = dest.scaleGestures;
		size = ssrc.size();
		for (int i = 0; i < size; i++) {
			ScaleGestureWrapper bw = null;
			SparseArray<ScaleGestureWrapper> sp = ssrc.valueAt(i);
			SparseArray<ScaleGestureWrapper> bwList = null;
			int innerSize = sp.size();
			for (int j = 0; j < innerSize; j++) {
				ScaleGestureWrapper bwTemp = sp.valueAt(j);
				bw = bwTemp.wrap(dest);
				bw.notifyListener(dest);
				int ngid = sp.keyAt(j);
				if (bwList == null) {
					bwList = new SparseArray<ScaleGestureWrapper>();
				}
				bwList.put(ngid, bw);
			}
			if (bw != null) {
				destArray.put(bw.mode, bwList);
			}
		}
	}

	/**
	 * These four calls need the native view. A gesture registered while backed up is attached
	 * later by applyProperties.
	 */
	@Override
	public void attachGestureDetector(final GestureDetector gest, int ngid) {
		nativeContainer.addGestureDetector(gest, ngid);
	}

	@Override
	public void detachGestureDetector(final GestureDetector gest, int ngid) {
		nativeContainer.removeGestureDetector(gest, ngid);
	}

	@Override
	public void attachScaleDetector(final ScaleGestureDetector gest, int ngid) {
		nativeContainer.addScaleGestureDetector(gest, ngid);
	}

	@Override
	public void detachScaleDetector(final ScaleGestureDetector gest, int ngid) {
		nativeContainer.removeScaleGestureDetector(gest, ngid);
	}

	/**
	 * Supplies the event context for scale gestures. It is null when there is no event context or
	 * no native view.
	 */
	@Override
	public Serializable provideParams() {
		LuaTable ctx = null;
		if (eventContext != null && nativeContainer != null)
			ctx = eventContext.buildEventResult(eventContextData, true);
		return ctx;
	}

	/**
	 * Template widgets accept only non-nil values here, so a nil leaves the template's current
	 * look. Other widgets accept any value, and all calls are ignored while backed up. The same
	 * rule holds for the gradient, border and corner-radius setters below.
	 */
	@Override
	public void setBackgroundColor(final Object value) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (!isTemplateWidget() || isTemplateWidget() && value != null && value != LuaNil.nil) {
				setSkin(getSkin(value));
			}
		}
	}

	@Override
	public void setGradientBackground(final Object colorTable, final int gradientStops, final Object gradientLocations) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (!isTemplateWidget() || isTemplateWidget() && colorTable != null && colorTable != LuaNil.nil) {
			setSkin(getSkin((int []) colorTable, gradientStops, (float []) gradientLocations));
			}
		}
	}
	
	@Override
	public void setGradientBorder(final Object colorTable, final int gradientStops, final Object gradientLocations) {
		if(widgetState == KONY_WIDGET_RESTORE) {
				if (!isTemplateWidget() || isTemplateWidget() && colorTable != null && colorTable != LuaNil.nil) {
			setSkin(getGradientBorderSkin((int []) colorTable, gradientStops,
						(float []) gradientLocations));
				}
			}
	}

	@Override
	public void setBorderColor(final Object colorTable) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (!isTemplateWidget() || isTemplateWidget() && colorTable != null && colorTable != LuaNil.nil) {
			setSkin(getGradientBorderSkin(colorTable));
			}
		}
	}

	@Override
	public void setBorderWidth(final Object borderWidth) {
		if(widgetState == KONY_WIDGET_RESTORE) {
					if (!isTemplateWidget() || isTemplateWidget() && borderWidth != null && borderWidth != LuaNil.nil) {
			setSkin(getUpdatedSkinWithBorderWidth(borderWidth));
					}
				}
	}
	
	@Override
	public void setCornerRadius(final Object cornerRadius) {
		if(widgetState == KONY_WIDGET_RESTORE) {
					if (!isTemplateWidget() || isTemplateWidget() && cornerRadius != null && cornerRadius != LuaNil.nil) {
			setSkin(getUpdatedSkinWithCornerRadius(cornerRadius));
					}
				}
	}
	
	/**
	 * setupTouchListener installs its listener once, so it is called again only when this is the
	 * first gesture and the view exists. A backed-up container gets the listener from getWidget.
	 */
	@Override
	public String registerGesture(final int eventType, final Object micro, final Object widget) {
		boolean emptyNGs = false;
		if (this.touchGestures.size() == 0) {
			emptyNGs = true;
		}
		final String gId = super.registerGesture(eventType, micro, widget);
		if (emptyNGs && widgetState == KONY_WIDGET_RESTORE) {
			setupTouchListener();
		}
		return gId;
	}

	@Override
	public void setTouchListener() {
		setupTouchListener();
	}

	private DragEventListener touchDragHandler = null;

	/**
	 * Touch events are needed when any gesture or scale detector exists, or when hasDragEvents
	 * reports true.
	 */
	private boolean needsTouchTracking(final int grCount, final int sgrCount) {
		return (grCount > 0 || sgrCount > 0) || hasDragEvents();
	}

	/**
	 * Installs the touch listener that feeds the gesture detectors, once.
	 */
	private void setupTouchListener() {
		// touchDragHandler doubles as the marker that a listener is installed, and cleanup resets
		// it. Nothing is installed unless automation recording is on or touch tracking is needed.
		// Scroll containers listen on the content view and never consume events, so scrolling
		// keeps working; plain containers may consume them. The gesture counts are captured at
		// install time, so the needsTouchTracking test inside the listener uses those counts.
		if (touchDragHandler != null) {
			return;
		}
		final int gestureCount = touchGestures.size();
		final int scaleGestureCount = scaleGestures.size();
		if (KonyMain.automationRecording 
			|| this.needsTouchTracking(gestureCount, scaleGestureCount)) {
			if (this.scrollContainer) {
	
				nativeContainer.getContentView().setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, final MotionEvent e) {
						// While touches are blocked, every event is consumed, and only a down
						// event triggers sendEvent.
						if(KonyMain.isTouchBlocked()){
	                        if(e.getAction() == MotionEvent.ACTION_DOWN) {
	                            sendEvent();
	                        }
	                        return true;
	                    }
	                    if(!needsTouchTracking(gestureCount, scaleGestureCount)) {
	                        return false; 
	                    }
						// Drag handling sees every event except the initial down.
						if (e.getAction() != MotionEvent.ACTION_DOWN) {
							handleDragEvent(e);
						}
	
	                    if(onTouchStartCallback != null && e.getAction() == MotionEvent.ACTION_DOWN) {
	                        FlexContainer.this.reportUIEvent("Touch", "onTouchStart");
	                    } else if(onTouchEndCallback != null && e.getAction() == MotionEvent.ACTION_UP) {
	                        FlexContainer.this.reportUIEvent("Touch", "onTouchEnd");
	                    }
						int grSize = touchGestures.size();
						int sgrSize = scaleGestures.size();
						for (int i = 0; i < grSize; i++) {
							SparseArray<GestureWrapper> l = touchGestures.valueAt(i);
							for (int j = 0; j < l.size(); j++) {
								GestureWrapper g = l.valueAt(j);
								g.detector.onTouchEvent(e);
							}
						}
						for (int i = 0; i < sgrSize; i++) {
							SparseArray<ScaleGestureWrapper> l = scaleGestures.valueAt(i);
							for (int j = 0; j < l.size(); j++) {
								ScaleGestureWrapper g = l.valueAt(j);
								g.gestureDetector.onTouchEvent(e);
							}
						}
						return false;
					}
				});
				touchDragHandler = new DragEventListener() {
					@Override
					public void onTouchEvent(final MotionEvent e) {
						handleDragEvent(e);
					}
				};
				nativeContainer.setDragListener(touchDragHandler);
				return;
			}
			nativeContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent e) {
	                if(KonyMain.isTouchBlocked()) {
	                    if(e.getAction() == MotionEvent.ACTION_DOWN) {
	                        sendEvent();
	                    }
	                    return true;
	                }
	                if(!needsTouchTracking(gestureCount, scaleGestureCount)) {
	                    return false; 
	                }
					if (e.getAction() != MotionEvent.ACTION_DOWN) {
						handleDragEvent(e);
					}
	
	                if(onTouchStartCallback != null && e.getAction() == MotionEvent.ACTION_DOWN) {
	                    FlexContainer.this.reportUIEvent("Touch", "onTouchStart");
	                } else if(onTouchEndCallback != null && e.getAction() == MotionEvent.ACTION_UP) {
	                    FlexContainer.this.reportUIEvent("Touch", "onTouchEnd");
	                }
					boolean result = false;
					int grSize = touchGestures.size();
					int sgrSize = scaleGestures.size();
					boolean gestureResult = false;
					for (int i = 0; i < grSize; i++) {
						SparseArray<GestureWrapper> l = touchGestures.valueAt(i);
						for (int j = 0; j < l.size(); j++) {
							GestureWrapper g = l.valueAt(j);
							gestureResult = g.detector.onTouchEvent(e);
							if (gestureResult) {
								result = true;
							}
						}
					}
	
					for (int i = 0; i < sgrSize; i++) {
						SparseArray<ScaleGestureWrapper> l = scaleGestures.valueAt(i);
						for (int j = 0; j < l.size(); j++) {
							ScaleGestureWrapper g = l.valueAt(j);
							gestureResult = g.gestureDetector.onTouchEvent(e);
							if (gestureResult) {
								result = true;
							}
						}
					}
	
					// When a detector handled the release on a clickable view, the event becomes a
					// cancel before false is returned. The view's own touch handling then sees a
					// cancel instead of a release, so no click is performed.
					int motionEventAction;
					if (v.isClickable() && result
							&& ((motionEventAction = e.getActionMasked()) == MotionEvent.ACTION_UP || motionEventAction == MotionEvent.ACTION_POINTER_UP)) {
						/* a cancelled action is passed on to the view behind */
						e.setAction(MotionEvent.ACTION_CANCEL);
						return false;
					}
	                // Claiming the down event on a non-clickable view keeps the rest of the
	                // gesture coming to this listener. Android delivers the later events of a
	                // gesture only to a view that consumed its down.
	                if(e.getAction() == MotionEvent.ACTION_DOWN && !v.isClickable()) {
	                    return true;
	                }
					return result;
				}
			});
			touchDragHandler = new DragEventListener() {
				@Override
				public void onTouchEvent(final MotionEvent e) {
					handleDragEvent(e);
				}
			};
			nativeContainer.setDragListener(touchDragHandler);
		}
	}

	/**
	 * Runs addWidgets once, synchronously, with this widget as its argument. The state moves to
	 * INITIALIZED even when there is no callback. On failure the state stays CREATED, the error is
	 * logged, and it is rethrown as a LuaError, with other exceptions wrapped.
	 */
	public void invokeAddWidgetsCallback() {
        if (lifecycleState == LifecycleState.STATE_CREATED) {
            try{
                Object addWidgets = LuaNil.nil;
                if ((addWidgets = super.getTable(addWidgetsKey)) != LuaNil.nil) {
                    ((Function) addWidgets).setSynchronous(true);
                    ((Function) addWidgets).execute(new Object[] { FlexContainer.this });
                }
                lifecycleState = LifecycleState.STATE_INITIALIZED;
            } catch (final Exception e) {
                KonyApplication.getKonyLoggerInstance().log(3, "LuaFlexLayout", e.getMessage());
                if (e instanceof LuaError) {
                    throw (LuaError)e;
                } else {
                    throw new LuaError("Error in Master addWidgets callback." + e.getMessage(), 605);
                }
            }
        }
    }

    /**
     * Runs init only after addWidgets has moved the state to INITIALIZED, then marks the container
     * READY. Errors are handled as in invokeAddWidgetsCallback, leaving the state at INITIALIZED.
     */
    public void invokeInitCallback() {
        if (lifecycleState == LifecycleState.STATE_INITIALIZED) {
            try{
                Object init = LuaNil.nil;
                if ((init = super.getTable(initKey)) != LuaNil.nil) {
                    ((Function) init).execute(new Object[] { FlexContainer.this });
                }
                lifecycleState = LifecycleState.STATE_READY;
            } catch (final Exception e) {
                KonyApplication.getKonyLoggerInstance().log(3, "LuaFlexLayout", e.getMessage());
                if (e instanceof LuaError) {
                    throw (LuaError)e;
                } else {
                    throw new LuaError("Error in Master init callback." + e.getMessage(), 605);
                }
            }
        }
    }

    /**
     * Runs top-down. This container's preShow runs synchronously first, and only when an activity
     * context exists; then each child container and user-widget delegate follows. An error stops
     * the walk and is rethrown as a LuaError.
     */
    public void invokePreShow() {
        final Object tempPostInitFunc = super.getTable(preShowKey);
        Function preShowCallback;
        if (tempPostInitFunc != LuaNil.nil) {
            preShowCallback = (Function)tempPostInitFunc;
        }
        else {
            preShowCallback = null;
        }
        if (preShowCallback != null) {
            try {
                if (KonyMain.getActContext() != null) {
                    final Object[] postInitCallbackArgs = {FlexContainer.this};
                    preShowCallback.execute(postInitCallbackArgs);
                }
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaFlexLayout", e.getMessage()+"");
                if (e instanceof LuaError) {
                    throw (LuaError)e;
                } else {
                    throw new LuaError("Error in flex preshow callback. "+e.getMessage(), 605);
                }
            }
        }
        for (final LuaWidget widget : children) {
            if (widget instanceof FlexContainer) {
                ((FlexContainer)widget).invokePreShow();
            }
            if(widget instanceof UserWidget) {
                ((UserWidget) widget).delegate.invokePreShow();
            }
        }
    }
    /**
     * Runs bottom-up: children are visited first. This container's postShow is then sent as a
     * message to the app handler rather than run here, so it runs later on the handler's thread.
     */
    public void invokePostShow() {
        for (final LuaWidget widget : children) {
            if (widget instanceof FlexContainer) {
                ((FlexContainer)widget).invokePostShow();
            }
            if(widget instanceof UserWidget) 
                ((UserWidget) widget).delegate.invokePostShow();
        }
        final Object postShowCallback = super.getTable(postShowKey);
        Function postShowFunc;
        if (postShowCallback != LuaNil.nil) {
            postShowFunc = (Function) postShowCallback;
        }
        else {
            postShowFunc = null;
        }
        if (postShowFunc != null) {
            final Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = postShowFunc;
            final Bundle b = new Bundle(2);
            b.putSerializable("key0", FlexContainer.this);
            b.putSerializable("keepVKBOpen", Boolean.TRUE);
            msg.setData(b);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }
    /**
     * Uses the same order as invokePostShow: descendants first, then this container's onDestroy is
     * sent to the handler.
     */
    public void invokeDestroy() {
        for (final LuaWidget widget : children) {
            if (widget instanceof FlexContainer) {
                ((FlexContainer)widget).invokeDestroy();
            }
            if(widget instanceof UserWidget) {
                ((UserWidget)widget).delegate.invokeDestroy();
            }
        }
        final Object destroyCallback = super.getTable(onDestroyKey);
        Function destroyFunc;
        if (destroyCallback != LuaNil.nil) {
            destroyFunc = (Function) destroyCallback;
        }
        else {
            destroyFunc = null;
        }
        if (destroyFunc != null) {
            final Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = destroyFunc;
            final Bundle b = new Bundle(1);
            b.putSerializable("key0", FlexContainer.this);
            b.putSerializable("hideProgress", Boolean.TRUE);
            b.putSerializable("keepVKBOpen", Boolean.TRUE);
            msg.setData(b);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }
    /**
     * Uses the same order for onHide. Only this widget is passed, without the progress and
     * keyboard flags the destroy message carries.
     */
    public void invokeHide() {
        for (final LuaWidget widget : children) {
            if (widget instanceof FlexContainer) {
                ((FlexContainer)widget).invokeHide();
            }
            if(widget instanceof UserWidget) {
                ((UserWidget)widget).delegate.invokeHide();
            }
        }
        final Object hideCallback = super.getTable(onHideKey);
        Function hideFunc;
        if (hideCallback != LuaNil.nil) {
        	hideFunc = (Function) hideCallback;
        }
        else {
        	hideFunc = null;
        }
        if (hideFunc != null) {
            final Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = hideFunc;
            final Bundle b = new Bundle(1);
            b.putSerializable("key0", FlexContainer.this);
            msg.setData(b);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }

    /**
     * Resets child containers first, including propagated descendants. A pendingInit container
     * drops its children and returns to CREATED, so invokeAddWidgetsCallback and
     * invokeInitCallback can rebuild it. A controller attached by name is then destroyed.
     */
    public void resetLifecycle() {
        for (final LuaWidget widget : getChildWidgets()) {
            if (widget instanceof FlexContainer) {
                ((FlexContainer)widget).resetLifecycle();
            }
        }
        if (pendingInit) {
            clearChildren();
            lifecycleState = LifecycleState.STATE_CREATED;
            pendingInitChildren.clear();
        }
        final Object controllerName = super.getTable("_voltmxControllerName");
        if (controllerName != LuaNil.nil) {
            ControllerBridge.destroyController(controllerName);
        }
    }

    public Vector<FlexContainer> getPendingInitChildren() {
        return pendingInitChildren;
    }
    /**
     * Calls a function in the controller's JS context. args[0] must be a FlexContainer, args[1] is
     * the function, and args[2] is an optional context table. Fewer than two arguments, or a
     * container without a controller name, do nothing. Errors are logged and swallowed.
     */
    public static void invokeController(final Object[] args) {
        if (null == args || args.length <= 1) {
            return;
        }
        final ContainerWidget lWidget = (FlexContainer) args[0];
        final Object widgetController = lWidget.getTable("_voltmxControllerName");
        if (widgetController == LuaNil.nil) {
            return;
        }
        final Object contextFunction = args[1];
        Object contextTable = null;
        if (args.length > 2) {
            contextTable = args[2];
        }
        try {
            ControllerBridge.invokeInJsContext(contextFunction, new Object[]{lWidget.getController() , contextTable});
        } catch (final Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaFlexLayout", Log.getStackTraceString(e));
            return;
        }
    }
    /**
     * Passing null removes the ripple. This needs the native view, and the background is redrawn
     * only when the widget is restored.
     */
    private void applyRippleBackground(final LuaTable ripple) {
        this.nativeContainer.setRippleSkin(ripple != null ? RippleSkin.create(ripple.map, this) : null);
        if (widgetState == KONY_WIDGET_RESTORE) {
            nativeContainer.refreshBackground();
        }
    }
    
    /**
     * A master keeps its children's ids from its parent, and each such refusal is logged.
     */
    @Override
    public boolean canPropagateChildrenToParent() {
        if(master){
        	KonyApplication.getKonyLoggerInstance().log(0, "LuaFlexLayout", "widgetId = " +getID()+ "canPropagateChildrentoParent = false");
        	return false;
        }else{
        	return true;
        }
    }

    public FlexNativeView getNativeContainer() {
      return nativeContainer;
    }

    /**
     * Each flag is true exactly when its callback is present, so all four are recomputed on every
     * call.
     */
    private void updateScrollEventFlags(final LuaTable eventTable) {
        if(eventTable.getTable(onReachingBeginingKey) != LuaNil.nil) {
            hasReachBeginEvent = true;
        } else {
            hasReachBeginEvent = false;
        }
        if(eventTable.getTable(onReachingEndKey) != LuaNil.nil) {
            hasReachEndEvent = true;
        } else {
            hasReachEndEvent = false;
        }
        if(eventTable.getTable(onPullKey) != LuaNil.nil) {
            hasPullEvent = true;
        } else {
            hasPullEvent = false;
        }
        if(eventTable.getTable(onPushKey) != LuaNil.nil) {
            hasPushEvent = true;
        } else {
            hasPushEvent = false;
        }
    }

    /**
     * Each callback re-reads scrollingEvents when the event happens, so a changed table takes
     * effect without reinstalling the listener. It sends the function to the app handler with this
     * widget as key0. The has methods tell the native view which events are wanted.
     */
    private FlexNativeView.ScrollEventListener scrollEventCallback = new FlexNativeView.ScrollEventListener() {
        @Override
        public void onReachingBeginning() {
            Object val = null;
            LuaTable evtTable = null;
            if ((val = getTable(scrollingEventsKey)) != LuaNil.nil) {
                evtTable = (LuaTable)val;
                if ((val = evtTable.getTable(onReachingBeginingKey)) != LuaNil.nil) {
                    final Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = val;
                    final Bundle b = new Bundle(1);
                    b.putSerializable("key0", FlexContainer.this);
                    msg.setData(b);
                    KonyMain.getActContext();
                    KonyMain.getHandler().sendMessage(msg);
                }
            }
        } 
        @Override
        public void onReachingEnd() {
            Object val = null;
            LuaTable evtTable = null;
            if ((val = getTable(scrollingEventsKey)) != LuaNil.nil) {
                evtTable = (LuaTable)val;
                if ((val = evtTable.getTable(onReachingEndKey)) != LuaNil.nil) {
                    final Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = val;
                    final Bundle b = new Bundle(1);
                    b.putSerializable("key0", FlexContainer.this);
                    msg.setData(b);
                    KonyMain.getActContext();
                    KonyMain.getHandler().sendMessage(msg);
                }
            }
        } 
        @Override
        public void onPull() {
            Object val = null;
            LuaTable evtTable = null;
            if ((val = getTable(scrollingEventsKey)) != LuaNil.nil) {
                evtTable = (LuaTable)val;
                if ((val = evtTable.getTable(onPullKey)) != LuaNil.nil) {
                    final Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = val;
                    final Bundle b = new Bundle(1);
                    b.putSerializable("key0", FlexContainer.this);
                    msg.setData(b);
                    KonyMain.getActContext();
                    KonyMain.getHandler().sendMessage(msg);
                }
            }
        } 
        @Override
        public void onPush() {
            Object val = null;
            LuaTable evtTable = null;
            if ((val = getTable(scrollingEventsKey)) != LuaNil.nil) {
                evtTable = (LuaTable)val;
                if ((val = evtTable.getTable(onPushKey)) != LuaNil.nil) {
                    final Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = val;
                    final Bundle b = new Bundle(1);
                    b.putSerializable("key0", FlexContainer.this);
                    msg.setData(b);
                    KonyMain.getActContext();
                    KonyMain.getHandler().sendMessage(msg);
                }
            }
        } 
        @Override
        public void onScrollIdle() {
            /*Empty function*/
        }
        @Override
        public boolean hasReachingBeginning() {
            return hasReachBeginEvent;
        }
        @Override
        public boolean hasReachingEnd() {
            return hasReachEndEvent;
        }
        @Override
        public boolean hasPull() {
            return hasPullEvent;
        }
        @Override
        public boolean hasPush() {
            return hasPushEvent;
        }
    };

	/**
	 * After each native layout refresh, every direct child reports its position on screen.
	 * Propagated descendants are not included.
	 */
	private FlexNativeView.LayoutRefreshCallback scrollPositionListener = new FlexNativeView.LayoutRefreshCallback() {

		@Override
		public void onLayoutRefresh() {
			int size = children.size();
			for (int i = 0; i < size; i++) {
				LuaWidget widget = children.get(i);
				raiseWidgetScrollLocationOnScreen(widget);
			}
		}
	};

	/**
	 * onClick is listed ahead of the superclass's default events.
	 */
	@Override
	public String[] getWidgetDefaultEvents() {
		return CommonUtil.concatArrays(new String[] { onClickKey }, super.getWidgetDefaultEvents());
	}

	 /**
	  * Padding must be a table whose first four list entries are Doubles. They are truncated to
	  * int and kept in order, so {4.7, 0, 2.2, 8} becomes {4, 0, 2, 8}.
	  */
	 private void applyPadding(final Object padding) {
       LuaTable values = ((LuaTable)padding);
       int pleft = (int)(((Double)values.list.get(0)).floatValue());
       int ptop = (int)(((Double)values.list.get(1)).floatValue());
       int pright = (int)(((Double)values.list.get(2)).floatValue());
       int pbottom = (int)(((Double)values.list.get(3)).floatValue());
       final int[] cont = new int[] {pleft, ptop, pright, pbottom};
       nativeContainer.setPaddings(cont);
   }
	//used to set widget as child of model container
	private boolean modelContainerChild = false;
	/**
	 * Records the flag and passes it to the native view when one exists. applyProperties calls
	 * this on each child as the child is added.
	 */
	@Override
	public void setChildOfModelContainer(boolean modelChild) {
		modelContainerChild = modelChild;
		if (this.nativeContainer != null) {
			this.nativeContainer.modelContainerChild = modelContainerChild;
		}
	}
	/**
	 * Marks every descendant reachable through children, depth first, so a nested container's
	 * children are marked before the container itself. An empty container returns at once.
	 */
	private void markModalChildren(final FlexContainer container, boolean mChild) {
		int size = container.children.size();
		if (size <= 0) return;
		LuaWidget lw;
		for (int i=0; i < size; i++) {
			lw = container.children.get(i);
			if (lw instanceof FlexContainer) {
				markModalChildren((FlexContainer) lw, mChild);
			}
			lw.setChildOfModelContainer(mChild);
		}
	}
	
}
