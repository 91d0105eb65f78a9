/*
 * Custom Android ViewGroup that places its children at pixel bounds stored in their
 * FlexLayoutParams and can wrap itself in a FlexScrollView. onMeasure works out its own size from
 * flex dimensions and the parent's measure spec, writes that size into flexParams.bounds and runs
 * the layout handler. It then groups children by their order value, which getChildDrawingOrder
 * reads, and runs the FlexLayoutEngine chosen by layoutMode; onLayout then places the children at
 * their bounds. Scroll requests first record a pending type and target, then run at once or are
 * posted to the scroll view when deferScroll is set. When wrapped, skins, margins, visibility and
 * accessibility settings go to the scroll view instead of this view.
 */
package app.layout;

import com.solvavo.api.util.RoundedDrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.dN;
import com.solvavo.api.ui.eL;
import com.solvavo.api.ui.eM;
import com.solvavo.api.ui.jx;
import com.solvavo.api.ui.u;

public final class FlexContainer2 extends ViewGroup implements jx, com.solvavo.api.ui.n,FlexAttachable, FlexScrollable, FlexTouchable{
	private Drawable normalDrawable;
	private Drawable focusDrawable;
	private com.solvavo.api.ui.dN normalSkin = null;
	private com.solvavo.api.ui.dN focusSkin = null;
	protected FlexLayoutParams flexParams;


	/**
	 * Maps an order value to a SparseIntArray of child indices, with dense keys 0..n-1 in child
	 * order. onMeasure rebuilds it whenever it is empty, and getChildDrawingOrder reads it.
	 */
	private SparseArray orderGroups = new SparseArray();
	/**
	 * Maps an event id to a SparseArray of GestureDetectors; onInterceptTouchEvent feeds every
	 * intercepted event to each of them, while the container is not wrapped.
	 */
	SparseArray touchDetectors = new SparseArray();
	SparseArray scaleDetectors = new SparseArray();
	/**
	 * Set only by setPaddingRect; applyBackground uses it as the clip bounds of rounded skin
	 * drawables.
	 */
	private Rect padding = null ;

	/**
	 * Picks the FlexLayoutEngine in onMeasure and decides how measureFromChildren adds up child
	 * extents: 2 sums widths, 3 sums heights, 1 takes the largest edges.
	 */
	private int layoutMode = 1;
	protected boolean fillWidth;
	protected boolean fillHeight;
	private boolean styleApplied = false;
	/**
	 * When true, this view is the child of scrollContainer: backgrounds, margins, weight,
	 * visibility and accessibility go to the scroll view, and the measured size comes from
	 * measureFromChildren.
	 */
	boolean wrapped = false;
	private boolean scrollEnabled = true;

	/**
	 * Set by every addChildView and removeChildView overload; the next onMeasure clears
	 * orderGroups so the drawing order is rebuilt from the current children.
	 */
	public boolean childrenChanged;
	/**
	 * Passed to every FlexMath.toPixels conversion in this class, together with the reference size
	 * for that axis.
	 */
	long scaleFactor = FlexMath.defaultScale;

	private boolean clipEnabled = true;
	/** This sets the flag to whether the children draw should be clipped to it's bounds. Default is true. */
	public final void setClipEnabled(boolean value) {
		// The field is assigned before updateClipChildren runs, so that method's sibling scan does
		// not count this container as one that still has clipping off.
		clipEnabled = value;
		updateClipChildren(clipEnabled);
	}
	public final boolean isClipEnabled() {
		return clipEnabled;
	}

	private FlexEventListener layoutListener;

	public final void setLayoutListener(FlexEventListener listener) {
		layoutListener = listener;
	}

	/**
	 * Enabling custom drawing order makes the framework call getChildDrawingOrder; linearParams
	 * are the wrap-content params later given to the scroll view.
	 */
	public FlexContainer2(Context context) {
		super(context);
		registerPreDrawListener();
		setChildrenDrawingOrderEnabled(true);
		linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	private void registerPreDrawListener(){
		getViewTreeObserver().addOnPreDrawListener(new FlexPreDrawListener(this));		
	}

	/**
	 * Sets clipChildren and clipToPadding on this view. Turning clipping off also turns it off on
	 * the parent, so children can draw past this container's bounds. Turning it on restores the
	 * parent's clipping only when no sibling FlexContainer2 still has clipping off, and only if
	 * the parent is a FlexContainer2 with clipping enabled, or (SDK above 17) another ViewGroup
	 * that is not clipping now. Example: siblings A and B both off; enabling A leaves the parent
	 * unclipped because B is still off.
	 */
	final void updateClipChildren(boolean value){
		setClipChildren(value);
		ViewParent viewParent = getParent();
		if(viewParent instanceof ViewGroup){
			final ViewGroup viewGroup = (ViewGroup) viewParent;
			boolean parentEnabled = value;

			if(parentEnabled == false){
				viewGroup.setClipChildren(value);
			}else{
				boolean isOnTop = false;
				if(viewGroup instanceof FlexContainer2){
					isOnTop = ((FlexContainer2)viewGroup).clipEnabled;
				}else{
					if(KonyMain.mSDKVersion > 17){
						isOnTop = !viewGroup.getClipChildren();
					}
				}
				if(isOnTop){
					boolean foundSibling = false;
					for(int childIndex=0,childCount=viewGroup.getChildCount();childIndex<childCount;childIndex++){
						View child = viewGroup.getChildAt(childIndex);
						if(child instanceof FlexContainer2){
							if(!((FlexContainer2)child).clipEnabled){
								foundSibling = true;
								break;
							}
						}
					}
					if(foundSibling == false){
						viewGroup.setClipChildren(parentEnabled);
					}
				}
			}
		}
		setClipToPadding(value);
	}

	/**
	 * Puts a fresh FlexBounds on the given params, dropping any bounds they held; onMeasure,
	 * dispatchDraw and requestFlexLayout(null) dereference flexParams, so this must run before the
	 * first measure.
	 */
	public final void setFlexParams(FlexLayoutParams layoutParams) {
		flexParams = layoutParams;
		layoutParams.bounds = new FlexBounds();
	}

	/**
	 * Read only in onMeasure, where they decide which reference size flexHeight is resolved
	 * against and whether the layout engine measures the height.
	 */
	private boolean wrapHeight = false, weighted = false, wrapWidth = false,wrapAny = false;
	/**
	 * -1 means unset; any other value replaces the parent size as the reference for flexHeight in
	 * onMeasure.
	 */
	int explicitHeight = -1;

	public final void setNormalSkin(com.solvavo.api.ui.dN normalSkin) {
		// Only the drawable is updated here; the background changes on the next applyBackground. A
		// null skin clears the drawable.
		this.normalSkin = normalSkin;
		if (normalSkin != null) {
			normalDrawable = normalSkin.p();
			if (normalDrawable instanceof RoundedDrawable) {
				((RoundedDrawable) normalDrawable)
				.setRoundedEnabled(true);
			}
		} else {
			normalDrawable = null;
		}
	}

	public final void setFocusSkin(com.solvavo.api.ui.dN focusSkin) {

		// A focus skin also makes the view focusable; clearing the skin leaves focusability as it
		// was.
		this.focusSkin = focusSkin;
		if (focusSkin != null) {
			focusDrawable = focusSkin.p();
			if (focusDrawable instanceof RoundedDrawable) {
				((RoundedDrawable) focusDrawable).setRoundedEnabled(true);
			}
			setFocusable(true);
		}else{
			focusDrawable = null;
		}

	}

	public final void applyBackground() {

		// Clip bounds are set on rounded drawables before either drawable is installed as a
		// background.
		if (padding != null && focusDrawable instanceof RoundedDrawable) {
			((RoundedDrawable) focusDrawable).setClipBounds(padding);
		}
		if (padding != null && normalDrawable instanceof RoundedDrawable) {
			((RoundedDrawable) normalDrawable).setClipBounds(padding);
		}

		if (focusDrawable != null) {
			// StateListDrawable uses the first state set that matches, so the focused and pressed
			// entries come before the plain enabled entry that holds the normal drawable.
			stateDrawable = new StateListDrawable();
			stateDrawable.addState(View.FOCUSED_STATE_SET, focusDrawable);
			stateDrawable.addState(View.PRESSED_ENABLED_STATE_SET, focusDrawable);
			stateDrawable.addState(View.ENABLED_STATE_SET, normalDrawable);
			// When wrapped, the scroll view shows the background and this view's own background is
			// cleared.
			if (wrapped && scrollContainer != null) {
				scrollContainer.setBackgroundDrawable(stateDrawable);
				setBackgroundDrawable(null);
				return;
			}
			setBackgroundDrawable(stateDrawable);
		} else {
			if (wrapped && scrollContainer != null) {
				scrollContainer.setBackgroundDrawable(normalDrawable);
				setBackgroundDrawable(null);
				return;
			}
			setBackgroundDrawable(normalDrawable);
		}
	}

	public final void removeChildView(View view) {
		// Each change to the child list sets childrenChanged so the next onMeasure regroups
		// children for drawing order.
		super.removeView(view);
		childrenChanged = true;
	}

	public final void addChildView(View view) {
		super.addView(view);
		childrenChanged = true;
	}

	public final void addChildView(View child, int index) {
		// An index past the end becomes an append: with 3 children, index 7 becomes 3.
		if (index > getChildCount()) {
			index = getChildCount();
		}
		super.addView(child, index);
		childrenChanged = true;
	}

	public final void addChildView(View child, int index, LayoutParams params) {
		if (index > getChildCount()) {
			index = getChildCount();
		}
		super.addView(child, index, params);
		childrenChanged = true;
	}

	public final void addChildView(View view, LayoutParams params) {
		super.addView(view, params);
		childrenChanged = true;
		getChildCount();
	}

	private int containerVisibility = View.VISIBLE;

	public final void setContainerVisibility(final int v) {
		// The value is kept so wrapInScrollView can apply it to a scroll view created later. When
		// wrapped, only the scroll view's visibility changes, and nothing is applied while the
		// scroll view does not exist yet.
		containerVisibility = v;
		if (wrapped) {
			if (scrollContainer != null) {
				scrollContainer.setVisibility(v);
				//registering the predraw listener
				registerPreDrawListener();
			}
		} else {
			super.setVisibility(v);
		}
	}

	public final void setLayoutGravity(int position) {
		// Has effect only while the current params are LinearLayout.LayoutParams; otherwise the
		// call does nothing.
		LayoutParams layoutParams = getLayoutParams();
		if (layoutParams instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) layoutParams).gravity = position;
			setLayoutParams(layoutParams);
		}
	}

	/**
	 * Flattens orderGroups in ascending key order, since SparseArray keys are sorted, and maps
	 * drawing position to child index. Example: children 0 and 2 with order 1 and child 1 with
	 * order 3 give groups {1:[0,2], 3:[1]}, so positions 0, 1, 2 draw children 0, 2, 1, and higher
	 * orders draw on top.
	 */
	@Override
	protected final int getChildDrawingOrder(int childCount, int index) {
		if(orderGroups != null && orderGroups.size() > 0){
			
			int order = 0;
			for(int i=0; i<orderGroups.size(); i++){
				int key = orderGroups.keyAt(i);
				SparseIntArray array = (SparseIntArray)orderGroups.get(key);
				if(array != null){
					for(int j=0; j<array.size(); j++){
						if(index == order++){
							return array.get(j);
						}
					}
				}
			}
			return 0;	
		}
		else{
			return super.getChildDrawingOrder(childCount, index);
		}
	}

	/**
	 * The bounds width and height go straight to measure as the specs. A GONE view is not
	 * measured, but its last measured size is still copied into params.width and params.height and
	 * returned as {width, height}.
	 */
	public static int[] measureChildView(View view, FlexLayoutParams params) {
		if (view.getVisibility() != GONE) {
			view.measure(params.bounds.width, params.bounds.height);
		}
		params.width = view.getMeasuredWidth();
		params.height = view.getMeasuredHeight();
		return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
	}

	/** Runs the layout handler of the given child, or of this container when the child is null. */
	public final void requestFlexLayout(View view) {
		if (view != null) {
			// The child must carry FlexLayoutParams, because the cast runs before the handler
			// check.
			FlexLayoutParams childParams = (FlexLayoutParams) view.getLayoutParams();
			if (childParams.layoutHandler != null) {
				childParams.layoutHandler.doLayout();
			}
			return;
		}
		if (flexParams.layoutHandler != null) {
			flexParams.layoutHandler.doLayout();
		}
	}

	boolean hasPendingLayout;
	boolean hasPendingMeasure;
	/**
	 * When true, scroll requests are posted to the scroll view as tasks instead of running at
	 * once.
	 */
	boolean deferScroll = false;
	
	/**
	 * Layout params for the scroll view; setMargins2 and setWeight write to them while wrapped.
	 */
	LinearLayout.LayoutParams linearParams;
	private boolean horizontalScrollBar = true, verticalScrollBar = true;
	public final void setHorizontalScrollBar(boolean visibility) {
		// Stored so wrapInScrollView can apply it later, and pushed to the scroll view at once if
		// it already exists.
		horizontalScrollBar = visibility;
		if (scrollContainer != null) {
			scrollContainer.setHorizontalScrollBarEnabled(horizontalScrollBar);
		}
	}

	public final void setVerticalScrollBar(boolean visibility) {
		verticalScrollBar = visibility;
		if (scrollContainer != null) {
			scrollContainer.setVerticalScrollBarEnabled(verticalScrollBar);
		}
	}

	boolean animatedChildScroll;

	public final void setScrollMode(int mode) {
		scrollMode = mode;
		if (scrollContainer != null) {
			scrollContainer.setScrollMode(scrollMode);
		}
	}

	/**
	 * Scrolls to the child's left and top in this container's coordinates, calling a(left, top)
	 * when animatedChildScroll is set and scrollTo otherwise. pendingScrollType resets to 0 only
	 * when both the given view and scrollContainer exist.
	 */
	private void scrollToChild(u svmp, View child) {
		if (child == null) {
			return;
		}
		final int left = child.getLeft();
		final int top = child.getTop();
		if (svmp != null) {
			if (scrollContainer != null) {
				if (deferScroll && animatedChildScroll) {
					svmp.a(left, top);
				} else if (animatedChildScroll) {
					svmp.a(left, top);
				} else {
					svmp.scrollTo(left, top);
				}
				pendingScrollType = 0;
				return;
			}
		}
	}

	public final void scrollToChildView(View child, boolean animated) {
		// Type 3 and the target view are recorded before the null check, so the request is kept
		// while no scroll view exists.
		pendingScrollType = 3;
		scrollTargetView = child;
		animatedChildScroll = animated;
		if (scrollContainer == null) {
			return;
		}
		u svmp = scrollContainer;
		if (!deferScroll) {
			scrollToChild(svmp, child);
		} else {
			svmp.post(new ScrollToEdgeTask(
					this, svmp, child));
		}
	}

	/**
	 * Scrolls back to the start. In scroll mode 3 the other axis keeps its position: mode 1 resets
	 * X and keeps Y, and mode 2 keeps X and resets Y. Example: at (40, 90), mode 2 goes to (40,
	 * 0). In any other scroll mode both axes go to 0. pendingScrollType is cleared only on the
	 * deferred path.
	 */
	private void restoreScrollAt(u vp, int mode) {
		if (vp != null) {
			if (scrollContainer != null) {
				int scrollX = 0;
				int scrollY = 0;
				if (scrollMode == 3) {
					if (mode == 1) {
						scrollY = vp.getScrollY();
					} else if (mode == 2) {
						scrollX = vp.getScrollX();
					}
				}
				if (deferScroll) {
					vp.a(scrollX, scrollY);
					pendingScrollType = 0;
					return;
				}
				vp.scrollTo(scrollX, scrollY);
			}
		}
	}
	
	public final void scrollToStart(int mode) {
		// Type 1 and its mode are recorded first so the request stays on record while the scroll
		// view is missing.
		pendingScrollType = 1;
		pendingScrollTarget = mode;
		if (scrollContainer == null) {
			return;
		}
		final u vp = scrollContainer;
		if (!deferScroll) {
			restoreScrollAt(vp, mode);
		} else {
			vp.post(new ScrollToStartTask(this, vp, mode));
		}
	}

	/**
	 * Content size comes from the scroll view's first child, and the visible right and bottom
	 * edges are scroll offset plus viewport size. If the end on that axis is already showing it
	 * returns; otherwise it targets the full content size. Example: content height 1200, viewport
	 * 400, scrollY 800 gives 1200 == 1200, so nothing happens. Scroll modes 1 and 4 use X and mode
	 * 2 uses Y. Mode 3 follows direction: 1 is X, 2 is Y and 3 is both, and the axis not chosen
	 * keeps its position.
	 */
	private void scrollToEndAt(u vp, int direction) {
		if (vp == null || vp.getChildCount() == 0) {
			return;
		}
		if (scrollContainer != null) {
			int scrollX = 0;
			int scrollY = 0;
			final int contentWidth = vp.getChildAt(0).getMeasuredWidth();
			final int contentHeight = vp.getChildAt(0).getMeasuredHeight();
			final int containerWidth = vp.getScrollX() + vp.getMeasuredWidth();
			final int containerHeight = vp.getScrollY()	+ vp.getMeasuredHeight();
			if ((scrollMode == 1)
					|| (scrollMode == 4)) {
					if (containerWidth == contentWidth) {
						return;
					} else {
					scrollX = contentWidth;
				}
			} else if (scrollMode == 2) {
					if (containerHeight == contentHeight) {
						return;
					} else {
					scrollY = contentHeight;
				}
			} else if (scrollMode == 3) {
				if (direction == 1) {
						if (containerWidth == contentWidth) {
							return;
						} else {
						scrollX = contentWidth;
						scrollY = vp.getScrollY();
					}
				} else if (direction == 2) {
						if (containerHeight == contentHeight) {
							return;
						} else {
						scrollX = vp.getScrollX();
						scrollY = contentHeight;
					}
				} else if (direction == 3) {
					if ((containerWidth == contentWidth)
							&& (containerHeight == contentHeight)) {
						return;
					}
					scrollX = contentWidth;
					scrollY = contentHeight;
				}
			}
			// In any scroll mode other than 1 to 4, or mode 3 with another direction, both targets
			// stay 0, so the view scrolls to the origin.
			if (deferScroll) {
				vp.a(scrollX, scrollY);
				pendingScrollType = 0;
				return;
			}
			vp.scrollTo(scrollX, scrollY);
		}
	}
	
	public final void scrollToEnd(int direction) {
		// Type 2 and the direction are recorded first, as in scrollToStart.
		pendingScrollType = 2;
		pendingScrollTarget = direction;
		if (scrollContainer == null) {
			return;
		}
		final u vp = scrollContainer;
		if (!deferScroll) {
			scrollToEndAt(vp, direction);
		} else {
			vp.post(new ScrollToEndTask(this, vp, direction));
		}

	}

	private boolean fadingEdge = true;
	/**
	 * Kept after conversion through dN.r. wrapInScrollView applies the length only once
	 * fadingEdgeLengthSet is true, so the scroll view keeps its own default until a caller sets
	 * one.
	 */
	private int fadingEdgeLength = dN.r(12);
	private boolean fadingEdgeLengthSet = false;
	/** Enables or disables the fading edges of the scroll container */
	public final void setFadingEdge(boolean value) {
		fadingEdge = value;
		if (scrollContainer != null) {
			scrollContainer.setHorizontalFadingEdgeEnabled(fadingEdge);
			scrollContainer.setVerticalFadingEdgeEnabled(fadingEdge);
		}
	}
	
	/** Allows you to set the length of the scrolling fading edge */
	public final void setFadingEdgeLength(int length){
		fadingEdgeLength = dN.r(length);
		fadingEdgeLengthSet = true;
		if (scrollContainer != null) {
			scrollContainer.setFadingEdgeLength(fadingEdgeLength);
		}
	}
	private boolean scrollAnimation = false;
	/** Sets whether scroll animation is enabled or not */
	public final void setScrollAnimation(boolean animated) {
		scrollAnimation = animated;
		if (scrollContainer != null) {
			scrollContainer.setScrollAnimation(scrollAnimation);
		}
	}

	/**
	 * Raw flex offsets kept with pending type 4.
	 */
	long scrollOffsetX, scrollOffsetY;

	public final void scrollToOffset(long xScroll, long yScroll, boolean animate) {
		pendingScrollType = 4;
		scrollOffsetX = xScroll;
		scrollOffsetY = yScroll;
		if (scrollContainer != null) {
			// Each offset is resolved against the scroll view's measured size on that axis. There
			// is no deferred path here, and pendingScrollType stays 4 afterwards.
			int contentX = (int) FlexMath.toPixels(xScroll, scaleFactor, scrollContainer
					.getMeasuredWidth());
			int contentY = (int) FlexMath.toPixels(yScroll, scaleFactor, scrollContainer
					.getMeasuredHeight());
			if (animate) {
				scrollContainer.a(contentX, contentY);
			} else {
				scrollContainer.scrollTo(contentX, contentY);
			}
		}
	}

	public final void setScrollEnabled(boolean enabled) {
		// Returning early on an unchanged value stops a second disable from overwriting
		// savedScrollMode with 4.
		if (this.scrollEnabled == enabled) {
			return;
		}
		scrollEnabled = enabled;
		if (!scrollEnabled) {
			savedScrollMode = scrollMode;
			scrollMode = 4;

			if (scrollContainer != null) {
				scrollContainer.setScrollMode(scrollMode);
			}

		} else {
			scrollMode = savedScrollMode;

			if (scrollContainer != null) {
				scrollContainer.setScrollMode(scrollMode);
			}
		}
	}

	public final void applyStyle() {
		// Runs applyBackground only once; invalidateStyle clears the flag to force it again.
		if (styleApplied) {
			return;
		}
		applyBackground();
		styleApplied = true;
	}

	private int[] margins;

	public final void setMargins2(int[] margin) {
		// The array holds left, top, right and bottom in that order and needs at least four
		// entries; it is kept for enforceMinHeight. Without wrapping, the margins apply only when
		// the current params are MarginLayoutParams.
		margins = margin;
		int left = margin[0];
		int top = margin[1];
		int right = margin[2];
		int bottom = margin[3];

		if (wrapped) {
			linearParams.setMargins(left, top, right, bottom);
			if (scrollContainer != null) {
				scrollContainer.setLayoutParams(linearParams);
			}
		} else {
			final LayoutParams params = getLayoutParams();
			if (params instanceof MarginLayoutParams) {
				((MarginLayoutParams) params).setMargins(left, top, right,
						bottom);
				setLayoutParams(params);
			}
		}
	}

	public final void setPaddingRect(int[] padding) {
		// setPadding is not called; the rectangle only becomes clip bounds for rounded drawables
		// at the next applyBackground.
		this.padding = new Rect();
		this.padding.left = padding[0];
		this.padding.top = padding[1];
		this.padding.right = padding[2];
		this.padding.bottom = padding[3];
	}

	public final void release() {
		// Only the normal drawable is passed to dN.a. Dropping scrollContainer afterwards makes
		// later scroll calls return early, apart from recording their pending state.
		if (normalDrawable != null) {
			normalDrawable.setCallback(null);
			dN.a(normalDrawable);
		}

		if (focusDrawable != null) {
			focusDrawable.setCallback(null);
		}

		setBackgroundDrawable(null);

		normalDrawable = null;
		focusDrawable = null;
		if (scrollContainer != null) {
			scrollContainer.removeAllViews();
		}
		scrollTargetView = null;
		scrollContainer = null;
		removeAllViews();
	}

	public final View getContentView() {
		// When wrapped, the first call creates the scroll view and later calls return the same
		// one; the caller adds the returned view to the hierarchy.
		ViewGroup group = this;
		if (wrapped) {
			group = wrapInScrollView();
		}
		return group;
	}

	public final void reapplySkins() {
		// Rebuilds both drawables from the stored skins and installs them, skipping the
		// styleApplied check that applyStyle makes.
		setNormalSkin(normalSkin);
		setFocusSkin(focusSkin);
		applyBackground();
	}

	public final ViewGroup getView() {
		return this;
	}

	FlexScrollView scrollContainer = null;
	/**
	 * Value 4 is used while scrolling is disabled. scrollToEndAt treats 1 and 4 as the X axis, 2
	 * as Y and 3 as both.
	 */
	private int scrollMode = 1;
	private int savedScrollMode = 1;

	public final ViewGroup wrapInScrollView() {
		// Creates the scroll view once and copies every stored scroll setting into it. A stored
		// accessibility label is replayed now that scrollContainer is set. applyBackground runs
		// after the assignment so a wrapped container's background moves to the scroll view. This
		// view is added as the scroll view's only child last.
		if (scrollContainer != null) {
			return scrollContainer;
		}
		scrollContainer = new FlexScrollView(this, KonyMain.getActContext());
		scrollContainer.setId(333);
		scrollContainer.setScrollContainer(true);
		scrollContainer.setVisibility(containerVisibility);
		if(accessibilityLabel != null){
			setAccessibilityLabel(accessibilityLabel, accessibilityGroup);
		}
		if(KonyMain.mSDKVersion >= 16 && getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_NO){
			scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
			if(accessibilityGroup){
				scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
			}
		}
		if(horizontalScrollBar){
			scrollContainer.setHorizontalScrollBarEnabled(true);
		}
		// Turning off the vertical bar also turns off the horizontal one, even when
		// horizontalScrollBar is true.
		if(verticalScrollBar){
			scrollContainer.setVerticalScrollBarEnabled(true);
		}else{
			scrollContainer.setHorizontalScrollBarEnabled(false);
			scrollContainer.setVerticalScrollBarEnabled(false);
		}
		if(fadingEdge){
			scrollContainer.setVerticalFadingEdgeEnabled(true);
			scrollContainer.setHorizontalFadingEdgeEnabled(true);
		}else{
			scrollContainer.setVerticalFadingEdgeEnabled(false);
			scrollContainer.setHorizontalFadingEdgeEnabled(false);
		}
		if(fadingEdgeLengthSet){
			scrollContainer.setFadingEdgeLength(fadingEdgeLength);
		}
		applyBackground();
		scrollContainer.setScrollAnimation(scrollAnimation);
		scrollContainer.setScrollMode(scrollMode);
		scrollContainer.setLayoutParams(linearParams);
		scrollContainer.addView(this);
		return scrollContainer;
	}

	public final void scrollToTop() {
		// Direction 2 resets only the vertical offset when the scroll mode is 3.
		scrollToStart(2);
	}

	public final void scrollToBottom() {
		scrollToEnd(2);
	}

	public final void scrollContentTo(int xPos, int yPos) {
		// Raw pixel scroll with no pending state, no deferral and no conversion.
		if (scrollContainer != null) {
			scrollContainer.scrollTo(xPos, yPos);
		}

	}

	/**
	 * The bounds passed in are ignored. Each visible child is laid out at its precomputed bounds,
	 * left/top to left+width/top+height, and on SDK 11 and up the child and its xOffset/yOffset
	 * are handed to d.a. The listener is told only after every child is placed.
	 */
	@Override
	protected final void onLayout(boolean changed, final int left,
			final int top, final int right, final int bottom) {
				final int count = getChildCount();
				for (int i = 0; i < count; i++) {
					View childView = getChildAt(i);
					if(childView.getVisibility() != GONE){
						FlexLayoutParams childLayoutParams = (FlexLayoutParams) childView
								.getLayoutParams();
						childView.layout(childLayoutParams.bounds.left,
								childLayoutParams.bounds.top,
								childLayoutParams.bounds.left
										+ childLayoutParams.bounds.width,
								childLayoutParams.bounds.top
										+ childLayoutParams.bounds.height);
						
						if (KonyMain.mSDKVersion >= 11) {
									com.solvavo.android.d.a(childView, childLayoutParams.xOffset, childLayoutParams.yOffset);
								}
					}		
				}
				if(layoutListener != null)
					layoutListener.onLayoutFinished();
								
	}

	public final void setStateHandler(eL stateHandler) {
		this.stateHandler = stateHandler;
	}

	/**
	 * Receives the content size from measureFromChildren under the content width and height keys
	 * of FlexContainer.
	 */
	eL stateHandler;

	/**
	 * Unwrapped containers size themselves here; wrapped ones rely on measureFromChildren at the
	 * end. Grouping by order and the engine layout run in both cases.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(!wrapped){
			
			ViewGroup parent = (ViewGroup) getParent();
				if (parent != null) {
					parent.getParent();
				}
				int width = 0;
				int height = 0;
				int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
				int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
				
				final int wMode = MeasureSpec.getMode(widthMeasureSpec);
				final int hMode = MeasureSpec.getMode(heightMeasureSpec);
				// Inside another FlexContainer2, an EXACTLY spec is taken as is and other modes
				// resolve the flex size against the spec size. This branch does not update bounds
				// or run the layout handler.
				if (parent instanceof FlexContainer2) {
					if (hMode == MeasureSpec.EXACTLY) {
						height = parentHeight;
					} else {
						height = (int) FlexMath.toPixels(flexParams.flexHeight,
								scaleFactor, parentHeight);
					}
					if (wMode == MeasureSpec.EXACTLY) {
						width = parentWidth;
					} else {
						width = (int) FlexMath.toPixels(flexParams.flexWidth,
								scaleFactor, parentWidth);
					}
				} else {

					// 9221120237041090560L is the bit pattern of Double.NaN
					if (flexParams.flexWidth == 9221120237041090560L) {
							// An unset width falls back to the resolved FlexContainerWidth
							// default, taken against the spec width.
							width = (int) FlexMath.toPixels(FlexDimensions.resolve("FlexContainerWidth"),
									scaleFactor, parentWidth);
						} else {
							width = (int) FlexMath.toPixels(flexParams.flexWidth,
									scaleFactor, parentWidth);
						}
					if(flexParams.flexHeight == 9221120237041090560L){
						// The provisional size is set first so the engine can read it; for
						// weighted containers that wrap, the engine's measure result then replaces
						// the height.
						height = (int) FlexMath.toPixels(FlexDimensions.resolve("FlexContainerHeight"), scaleFactor, parentWidth);
						if(weighted && (wrapHeight|| wrapWidth || wrapAny)){
							setMeasuredDimension(width, height);
							FlexLayoutEngine engine = FlexLayoutEngine.forMode(layoutMode);
							height = engine.measure(this, height);
						}
					}else{
						if(explicitHeight != -1){
							// explicitHeight becomes the reference size for a set flexHeight, and
							// it takes precedence over every wrap flag.
							height = (int) FlexMath.toPixels(flexParams.flexHeight, scaleFactor, explicitHeight);
						} else if(wrapHeight){
							if(flexParams.flexHeight != 9221120237041090560L){
								long dimHeight = FlexMath.unitOf(flexParams.flexHeight);
								// Whether flexHeight or the resolved SegUITemplateHeight is used
								// depends on the unit returned by FlexMath.unitOf and on
								// scaleFactor.
								if((dimHeight != 536870912L) && (dimHeight != 0L || scaleFactor != 536870912L)){
									height = (int) FlexMath.toPixels(flexParams.flexHeight, scaleFactor, explicitHeight);
								}else{
									height = (int) FlexMath.toPixels(FlexDimensions.resolve("SegUITemplateHeight"), scaleFactor, 0);
								}
							}
						} else if(wrapWidth || wrapAny){
							height = (int) FlexMath.toPixels(flexParams.flexHeight,
									scaleFactor, parentHeight);
						} else{
							height = (int) FlexMath.toPixels(flexParams.flexHeight,
									scaleFactor, parentWidth);
						}
						
					}

					if (parent instanceof com.solvavo.api.ui.B) {
						// When m() is true, the reference size is the spec width divided by the
						// weight. Example: 900 and weight 3 give 300. A weight of 0 gives float
						// infinity, which casts to Integer.MAX_VALUE. The params must be
						// LinearLayout.LayoutParams for the cast.
						final com.solvavo.api.ui.B linearLayout = (com.solvavo.api.ui.B) parent;
						if(linearLayout.m()){
							final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams(); 
							float weight = params.weight;
							int weightedWidth = (int) (parentWidth/weight);
							if (flexParams.flexWidth != 9221120237041090560L){
								width = (int) FlexMath.toPixels(flexParams.flexWidth, scaleFactor,
								weightedWidth);
							}
							if (flexParams.flexHeight != 9221120237041090560L){
								height = (int) FlexMath.toPixels(flexParams.flexHeight, scaleFactor,
										weightedWidth);
							}
						}else{
							// Otherwise both axes resolve against the parent's current measured
							// width, with the container defaults used for unset values.
							int parentMeasuredWidth = parent.getMeasuredWidth();
							if (flexParams.flexWidth == 9221120237041090560L) {
								width = (int) FlexMath.toPixels(FlexDimensions.resolve("FlexContainerWidth"),
										scaleFactor, parentMeasuredWidth);
							} else {
								width = (int) FlexMath.toPixels(flexParams.flexWidth,
										scaleFactor, parentMeasuredWidth);
							}
							if(flexParams.flexHeight == 9221120237041090560L){
								height = (int) FlexMath.toPixels(FlexDimensions.resolve("FlexContainerHeight"), scaleFactor, parentMeasuredWidth);
							}else{
								height = (int) FlexMath.toPixels(flexParams.flexHeight, scaleFactor, parentMeasuredWidth);
							}
						}

						// Orientation 1 is LinearLayout.VERTICAL, so in a vertical parent the
						// width always fills the spec width.
						if (fillWidth || linearLayout.getOrientation() == 1) {
							width = parentWidth;
						}
						if (fillHeight && hMode == MeasureSpec.EXACTLY) {
							height = parentHeight;
						}
					} else if (explicitHeight == -1) {
						if (!wrapHeight && hMode == MeasureSpec.EXACTLY) {
							height = parentHeight;
						}
					}

					if (KonyMain.mSDKVersion >= 11) {
						com.solvavo.android.d.a(this, flexParams.xOffset, flexParams.yOffset);
					}

					// Bounds keep the current left and top from the last layout and take the new
					// size, and then this container's layout handler runs so it sees that size.
					flexParams.bounds.left = getLeft();
					flexParams.bounds.top = getTop();
					flexParams.bounds.height = height;
					flexParams.bounds.width = width;
					requestFlexLayout(null);
				}
				setMeasuredDimension(width, height);
		}
		// After child changes the groups are cleared here, and the block below rebuilds them in
		// the same pass.
		if (orderGroups != null && childrenChanged) {
			orderGroups.clear();
			childrenChanged = false;
		}
		if (orderGroups != null &&orderGroups.size() == 0) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				FlexLayoutParams params = (FlexLayoutParams) child
						.getLayoutParams();
				// Any order of 1 or below, including 0 and negative values, joins group 1.
				// Example: orders 0, 5, 1 give {1:[0,2], 5:[1]}.
				if (params.order > 1) {
					SparseIntArray array = (SparseIntArray) orderGroups
							.get(params.order);
					if (array == null) {
						array = new SparseIntArray();
					}
					// Using the current size as the key keeps keys dense, so getChildDrawingOrder
					// can read entries by position with get(j).
					array.append(array.size(), i);
					orderGroups.put(params.order, array);
				} else {
					SparseIntArray array = (SparseIntArray) orderGroups
							.get(1);
					if (array == null) {
						array = new SparseIntArray();
					}
					array.append(array.size(), i);
					orderGroups.put(1, array);
				}
			}
		}
		FlexLayoutEngine defaultEngine = FlexLayoutEngine.forMode(layoutMode);
		defaultEngine.layout(this);
		// For a wrapped container the size from the children replaces anything set above.
		if (wrapped) {
			measureFromChildren();
		}

	}

	
	public final void setLayoutMode(int mode) {
		layoutMode = mode;
	}

	public final int getLayoutMode() {
		return layoutMode;
	}

	int pendingScrollType;

	int pendingScrollTarget;
	View scrollTargetView;

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		if(isEnabled()){
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}
	
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event){
		if(isEnabled()){
			return super.dispatchKeyEvent(event);
		}
		return true;
	}	

	private void measureFromChildren() {
		int maxWidth = 0;
		int maxHeight = 0;
		// When both parent dimensions are set, the size resolves from them against the parent's
		// measured size and the child scan is skipped.
		if(flexParams.parentWidth != 9221120237041090560L && flexParams.parentHeight != 9221120237041090560L){
			// getParent() must be a ViewGroup here, normally the scroll view, since its measured
			// size is read.
			ViewGroup parent = (ViewGroup) getParent();
			int w = (int)FlexMath.toPixels(flexParams.parentWidth, scaleFactor, parent.getMeasuredWidth());
			int h = (int)FlexMath.toPixels(flexParams.parentHeight, scaleFactor, parent.getMeasuredHeight());
			setMeasuredDimension(w, h);
			if (stateHandler != null) {
				stateHandler.updateState(FlexContainer.contentMeasuredWidthKey, w);
				stateHandler.updateState(FlexContainer.contentMeasuredHeightKey,
						h);
			}
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
			if (params == null || params.bounds == null) {
				continue;
			}
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int right = params.bounds.left + params.bounds.width;
			int bottom = params.bounds.top + params.bounds.height;
			// Each axis either takes the largest right or bottom edge or sums margin+size+margin,
			// depending on scroll mode and layout mode; scroll mode 4 is treated like 3. Sums of
			// zero or less are skipped. Example: scroll mode 2, layout mode 3, three children of
			// height 100 with margins 10 and 10 sum to 360.
			switch (scrollMode) {
				case 1:
					switch (layoutMode) {
						case 1:
						case 3:
							if (right > maxWidth) {
								maxWidth = right;
							}
							break;
						case 2: {
							int horizontalExtent = params.bounds.marginLeft + params.bounds.width + params.bounds.marginRight;
							if (horizontalExtent > 0) {
								maxWidth += horizontalExtent;
							}
							break;
						}
						default:
							break;
					}
					if (bottom > maxHeight) {
						maxHeight = bottom;
					}
					break;
				case 2:
					switch (layoutMode) {
						case 1:
						case 2:
							if (bottom > maxHeight) {
								maxHeight = bottom;
							}
							break;
						case 3: {
							int verticalExtent = params.bounds.marginTop + params.bounds.height + params.bounds.marginBottom;
							if (verticalExtent > 0) {
								maxHeight += verticalExtent;
							}
							break;
						}
						default:
							break;
					}
					if (right > maxWidth) {
						maxWidth = right;
					}
					break;
				case 3:
				case 4:
					switch (layoutMode) {
						case 1:
							if (right > maxWidth) {
								maxWidth = right;
							}
							if (bottom > maxHeight) {
								maxHeight = bottom;
							}
							break;
						case 2: {
							int horizontalExtent = params.bounds.marginLeft + params.bounds.width + params.bounds.marginRight;
							if (horizontalExtent > 0) {
								maxWidth += horizontalExtent;
							}
							if (bottom > maxHeight) {
								maxHeight = bottom;
							}
							break;
						}
						case 3: {
							if (right > maxWidth) {
								maxWidth = right;
							}
							int verticalExtent = params.bounds.marginTop + params.bounds.height + params.bounds.marginBottom;
							if (verticalExtent > 0) {
								maxHeight += verticalExtent;
							}
							break;
						}
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
		View parent = (View) getParent();
		// The result is never smaller than the parent: in the example above, a 500 px parent
		// raises 360 to 500.
		if (maxWidth < parent.getMeasuredWidth()) {
			maxWidth = parent.getMeasuredWidth();
		}
		if (maxHeight < parent.getMeasuredHeight()) {
			maxHeight = parent.getMeasuredHeight();
		}
		setMeasuredDimension(maxWidth, maxHeight);
		if (stateHandler != null) {
			stateHandler.updateState(FlexContainer.contentMeasuredWidthKey,
					maxWidth);
			stateHandler.updateState(
					FlexContainer.contentMeasuredHeightKey, maxHeight);
		}
	}

	@Override
	public final int getChildCount() {
		return super.getChildCount();
	}

	@Override
	public final View getChildAt(int index) {
		return super.getChildAt(index);
	}

	public final int getContentHeight() {
		// When wrapped this returns the scroll view's viewport height, not the height of the
		// content.
		if (wrapped && scrollContainer != null) {
			return scrollContainer.getMeasuredHeight();
		}
		return getMeasuredHeight();
	}

	public final int getContentWidth() {
		if (wrapped && scrollContainer != null) {
			return scrollContainer.getMeasuredWidth();
		}
		// Before the first measure the measured width is 0, so the width stored in the bounds is
		// returned instead.
		if (getLayoutParams() instanceof FlexLayoutParams
				&& getMeasuredWidth() == 0) {
			FlexLayoutParams params = (FlexLayoutParams) getLayoutParams();
			return params.bounds.width;
		}
		return getMeasuredWidth();
	}

	public final void enforceMinHeight(int height) {
		// Does something only for fill-height containers. With margins set, the target comes from
		// eM.a; when the measured height is below the target, the target becomes both the minimum
		// height and the LinearLayout params height.
		if (!fillHeight) {
			return;
		}
		int height2 = height;
		if (margins != null) {
			height2 = eM.a(height, margins);
		}
		if (getMeasuredHeight() >= height2) {
			return;
		}
		setMinimumHeight(height2);
		if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
			params.height = height2;
			setLayoutParams(params);
		}

	}
	
	/**
	 * Clipping happens only when it is enabled and the container is not wrapped. It uses the
	 * rounded clip path of the background's current state drawable, and a bounds rectangle at the
	 * origin when there is no rounded drawable or clipPath throws.
	 */
	@Override
	protected final void dispatchDraw(Canvas canvas) {
		if(clipEnabled && !wrapped){
			Drawable bgDrawable = getBackground();
			if(bgDrawable != null && bgDrawable instanceof StateListDrawable){
				bgDrawable = bgDrawable.getCurrent();
			}
			if(bgDrawable != null && (bgDrawable instanceof RoundedDrawable)){
				Path path = ((RoundedDrawable)bgDrawable).getClipPath();
				try{					
					canvas.clipPath(path);
				}
				catch(Exception e){
					canvas.clipRect(new Rect(0, 0, flexParams.bounds.width, flexParams.bounds.height));
				}
			}else{
				canvas.clipRect(new Rect(0, 0, flexParams.bounds.width, flexParams.bounds.height));
			}
		}
		super.dispatchDraw(canvas);		
	}

	

	TouchListener touchListener;
	private StateListDrawable stateDrawable;

	public final void setAttachListener(AttachListener attachListener) {
		this.attachListener = attachListener;
	}

	AttachListener attachListener;
	public final void setOrientation(int orientation) { }

	
	@Override
	public final boolean onInterceptTouchEvent(final MotionEvent ev) {
		// The return value is always super's, so the listener and detectors watch the events
		// without intercepting them from children.
		boolean superResult = super.onInterceptTouchEvent(ev);
		final int numTouches = touchDetectors.size();
		final int numScales = scaleDetectors.size();
		if(!wrapped){
			if(touchListener != null)
				touchListener.handleTouch(ev);
		}
		
		if (!wrapped && (numTouches > 0 ||  numScales > 0)) {
			//gesture detection is only applied to parent view and not scroll container
			for (int i = 0; i < numTouches; i++) {
				final SparseArray detectorSet = (SparseArray) touchDetectors.valueAt(i);
				for (int j = 0; j < detectorSet.size(); j++) {
					GestureDetector gDetector = (GestureDetector) detectorSet.valueAt(j);
					gDetector.onTouchEvent(ev);
				}
			}
			for (int g = 0; g < numScales; g++) {
				final SparseArray detectorSet = (SparseArray) scaleDetectors.valueAt(g);
				for (int h = 0; h < detectorSet.size(); h++) {
					ScaleGestureDetector gmDetector = (ScaleGestureDetector) detectorSet.valueAt(h);
					gmDetector.onTouchEvent(ev);
				}
			}
			
		}
		return superResult;
	}

	public final void setFillWidth(boolean value) {
		fillWidth = value;
	}

	public final void setFillHeight(boolean value) {
		fillHeight = value;
	}

	public final void setWeight(float weight) {
		// This runs only when this view's own params are LinearLayout.LayoutParams. Width 0 lets
		// LinearLayout share space by weight. When wrapped, only linearParams change, and they
		// take effect when next set on the scroll view.
		LayoutParams layoutParams = getLayoutParams();
		if (layoutParams instanceof LinearLayout.LayoutParams) {
			if (wrapped) {
				linearParams.width = 0;
				linearParams.weight = weight;
			} else {
				layoutParams.width = 0;
				((LinearLayout.LayoutParams) layoutParams).weight = weight;
				setLayoutParams(layoutParams);
			}
		}
	}
	
	/** Forces style to be applied again. */
	public final void invalidateStyle() {
		// Clearing the flag makes applyStyle run applyBackground again.
		styleApplied = false;
		applyStyle();
	}

	public final void setScaleFactor(long scaleFactor) {
		// No new measure is requested; the value is used from the next onMeasure or scroll
		// conversion.
		this.scaleFactor = scaleFactor;
	}

	public final long getScaleFactor() {
		return scaleFactor;
	}

	public final void addGestureDetector(GestureDetector detector, int eventId) {
		SparseArray detectors;
		if (touchDetectors.indexOfKey(eventId) < 0) {
			detectors = new SparseArray();
		} else {
			detectors = (SparseArray) touchDetectors.get(eventId);
		}
		// keys stay unique after removals, so an existing detector is never replaced
		int nextKey = detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1;
		detectors.put(nextKey, detector);
		touchDetectors.put(eventId, detectors);
	}

	public final void removeGestureDetector(GestureDetector detector, int eventId) {
		// The detector must be registered under eventId; it is matched by reference. An emptied
		// set removes its event id.
		SparseArray detectors = (SparseArray) touchDetectors.get(eventId);
		if (detectors != null) {
			detectors.remove(detectors.keyAt(detectors
					.indexOfValue(detector)));
			if (detectors.size() == 0) {
				touchDetectors.remove(eventId);
			}
		}
	}

	public final void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}

	public final void addScaleDetector(ScaleGestureDetector detector, int eventId) {
		SparseArray detectors;
		if (scaleDetectors.indexOfKey(eventId) < 0) {
			detectors = new SparseArray();
		} else {
			detectors = (SparseArray) scaleDetectors.get(eventId);
		}
		// keys stay unique after removals, so an existing detector is never replaced
		int nextKey = detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1;
		detectors.put(nextKey, detector);
		scaleDetectors.put(eventId, detectors);
	}

	public final void removeScaleDetector(ScaleGestureDetector detector, int eventId) {
		SparseArray detectors = (SparseArray) scaleDetectors.get(eventId);
		if (detectors != null) {
			detectors.remove(detectors.keyAt(detectors
					.indexOfValue(detector)));
			if (detectors.size() == 0) {
				scaleDetectors.remove(eventId);
			}
		}
	}

	public final long getFlexWidth() {
		// Returns the container default, not this container's flexParams.flexWidth.
		return FlexDimensions.resolve("FlexContainerWidth");
	}

	public final long getFlexHeight() {
		return FlexDimensions.resolve("FlexContainerHeight");
	}
	public final void setTouchListener(TouchListener listener) {
		touchListener = listener;
	}

	public final void setWrapHeight(boolean value) {
		wrapHeight = value;
	}
	
	public final void setExplicitHeight(final int value) {
		// Passing -1 returns onMeasure to the wrap-flag and parent-size rules.
		explicitHeight = value;
	}

	public final boolean isWeighted(){
		return weighted;
	}
	
	public final void setWeighted(boolean value) {
		weighted = value;
	}

	public final void setWrapWidth(boolean value) {
		wrapWidth = value;
	}

	public final void setWrapAny(boolean value) {
		wrapAny = value;
	}
	
	/**
	 * Kept so wrapInScrollView can replay the label on a scroll view created later.
	 */
	private String accessibilityLabel;
	private boolean accessibilityGroup = false;
	public final void setAccessibilityLabel(String text, boolean allowGroup){
		// When wrapped, only the scroll view is changed, and only if it exists. A non-null label
		// becomes the content description, and accessibility importance is set to yes (SDK 16 and
		// up) or the view is made focusable (below 16). A null label sets importance to no, or
		// no-hide-descendants when grouped; below 16 it clears the description and removes
		// focusability.
		accessibilityLabel = text;
		accessibilityGroup = allowGroup;
		if(KonyMain.mSDKVersion > 3){  //below API 16 focusability is toggled instead of the accessibility importance
			if(text != null){
				if(wrapped)
				{
					if(scrollContainer != null)
						scrollContainer.setContentDescription(text);
				}
				else
					setContentDescription(text);
				if(KonyMain.mSDKVersion >= 16)
				{
					if(wrapped)
					{
						if(scrollContainer != null)
							scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
					}
					else
						setImportantForAccessibility(ViewGroup.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
				if(KonyMain.mSDKVersion < 16)
				{
					if(!wrapped)
						setFocusable(true);
					else
					{
						if(scrollContainer != null)
							scrollContainer.setFocusable(true);
					}
				}
			}
			else{  //set as non-accessible
				if(KonyMain.mSDKVersion >= 16)
				{
					if(wrapped)
					{
						if(scrollContainer != null)
						{
							scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
							if(accessibilityGroup)
								scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
						}
					}
					else
					{
						setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
						if(accessibilityGroup)
							setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
					}
				}
				else
				{
					if(wrapped)
					{
						if(scrollContainer != null)
							scrollContainer.setContentDescription("");
					}
					else
						setContentDescription("");
				}
				if(KonyMain.mSDKVersion < 16)
				{
					if(wrapped)
					{
						if(scrollContainer != null)
							scrollContainer.setFocusable(false);
					}
					else
						setFocusable(false);
				}
			}
		}
	}
	
	
}
