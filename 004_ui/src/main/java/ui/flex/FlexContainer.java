/*
 * Positions child views from bounds that a flex layout engine stores in each child's
 * FlexLayoutParams, and can place itself inside a FlexScrollView wrapper. onMeasure resolves the
 * container's own size from encoded dimension specs, which DimensionUtils turns into pixels
 * against baseLength and a reference size. It then runs the owner's layout for its node, rebuilds
 * a z-index drawing order and lets the engine for the current direction apply layout; onLayout
 * places each child at its stored bounds. When wrapsScroll is set, background, margins, weight,
 * visibility, accessibility and scroll settings go to the wrapper built by ensureScrollWrapper.
 * Scroll requests run at once or are posted as runnables when deferScroll is set. Gesture and
 * scale detectors registered by type observe intercepted touches on unwrapped containers.
 */
package ui.flex;

import com.solvavo.api.util.RoundedDrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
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
import com.solvavo.api.ui.BoxLayout;
import com.solvavo.api.ui.MarginUtils;
import com.solvavo.api.ui.OnEventListener;
import com.solvavo.api.ui.ScrollContainerView;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.StateUpdateListener;
import com.solvavo.api.ui.WidgetContainer;

/**
 * A ViewGroup that positions its children with the flex layout engine and can wrap itself
 * in a scroll container.
 */
public final class FlexContainer extends ViewGroup implements WidgetContainer, OnEventListener, FlexMeasurer, FlexListener, FlexHost {

	/**
	 * This container's own node: setFlexNode gives it fresh bounds, onMeasure writes position and
	 * size into them, and dispatchDraw clips to their width and height.
	 */
	protected FlexLayoutParams flexNode;
	private Skin normalBackgroundSpec = null;
	private Skin focusedBackgroundSpec = null;
	private Drawable normalDrawable;
	private Drawable focusedDrawable;
	/**
	 * Maps a z-index to a SparseIntArray of child indices, keyed by position within the group;
	 * onMeasure rebuilds it and getChildDrawingOrder reads it in ascending z-index order.
	 */
	private SparseArray drawingOrder = new SparseArray();
	/**
	 * Keyed by detector type; each value is a SparseArray of detectors whose keys grow in
	 * insertion order. scaleDetectors below has the same shape.
	 */
	SparseArray gestureDetectors = new SparseArray();
	SparseArray scaleDetectors = new SparseArray();
	/**
	 * Null until setPaddingRect is called; while null, updateBackground leaves the clip padding of
	 * RoundedDrawable backgrounds untouched.
	 */
	private Rect paddingRect = null;
	/**
	 * Selects the engine through FlexLayoutEngine.forDirection and decides which axis
	 * measureFlexChildren sums child spans on (2 adds widths, 3 adds heights, 1 takes the furthest
	 * edge).
	 */
	private int flexDirection = 1;
	protected boolean fillWidth, fillHeight;
	private boolean backgroundApplied = false;
	/**
	 * When true, this view is the content of scrollWrapper, so most setters act on the wrapper or
	 * on scrollLayoutParams instead of on this view.
	 */
	boolean wrapsScroll = false;
	private boolean scrollable = true;
	/**
	 * Set by every add and remove method so the next onMeasure discards drawingOrder, whose stored
	 * child indices would otherwise point at the wrong children.
	 */
	public boolean childrenChanged;
	/**
	 * Passed as the base to every DimensionUtils.toPixels call in this class, for sizes as well as
	 * scroll offsets.
	 */
	long baseLength = DimensionUtils.DEFAULT;
	private boolean clipToBounds = true;
	private FlexLayoutListener layoutListener;
	private String accessibilityLabel;
	private boolean noHideDescendants = false;
	private BackgroundProvider backgroundProvider;
	private Handler mHandler;
	/**
	 * Captured in the constructor so setLayerTypeMode can return to it for any mode other than 1
	 * or 2.
	 */
	private int originalLayerType;
	/**
	 * Created on demand by ensureScrollWrapper and dropped by cleanup; every scroll method does
	 * nothing while it is null.
	 */
	FlexScrollView scrollWrapper = null;
	private int scrollMode = 1;
	/**
	 * Holds the mode in force before setScrollable(false) switched to mode 4, so that re-enabling
	 * can restore it.
	 */
	private int savedScrollMode = 1;
	private boolean horizontalScrollBar = true;
	private boolean verticalScrollBar = true;
	private boolean fillViewport = false;
	/**
	 * Kind of the last scroll request: 1 to start, 2 to end, 3 to a view, 4 to an offset;
	 * pendingScrollValue holds the axis for kinds 1 and 2. Some apply paths reset it to 0.
	 */
	int pendingScrollType;
	int pendingScrollValue;
	View scrollTargetView;
	private boolean fadingEdgeEnabled = true;
	/**
	 * Kept in pixels; the wrapper receives it at creation only after setFadingEdgeSize has set
	 * fadingEdgeSizeSet.
	 */
	private int fadingEdgeLength = Skin.dpToPx(12);
	private boolean fadingEdgeSizeSet = false;
	/**
	 * When true, scroll requests are posted to the wrapper instead of run at once, and axis and
	 * end scrolls animate with smoothScrollTo.
	 */
	boolean deferScroll = false;
	/**
	 * Both sizes are WRAP_CONTENT (-2). Margins and weight meant for the wrapper are held here and
	 * applied when the wrapper is built or the margins change.
	 */
	LinearLayout.LayoutParams scrollLayoutParams;

	public final void setClipToBounds(boolean clip) {
		// The flag is stored before it is applied because applyClipping and the parent and child
		// checks in updateParentClipping read clipToBounds.
		this.clipToBounds = clip;
		this.applyClipping(this.clipToBounds);
	}

	public final boolean isClipToBounds() {
		return this.clipToBounds;
	}

	public final void setLayoutListener(FlexLayoutListener listener) {
		this.layoutListener = listener;
	}

	/**
	 * Enabling a custom drawing order makes the framework call getChildDrawingOrder, so z-index
	 * groups decide which child is drawn on top.
	 */
	public FlexContainer(Context context) {
		super(context);
		this.registerPreDrawListener();
		this.setChildrenDrawingOrderEnabled(true);
		this.scrollLayoutParams = new LinearLayout.LayoutParams(-2, -2);
		this.originalLayerType = this.getLayerType();
	}

	/**
	 * Mode 1 asks for LAYER_TYPE_SOFTWARE (1), mode 2 for LAYER_TYPE_HARDWARE (2), and any other
	 * mode for the type captured at construction. setLayerType runs only when the type actually
	 * changes.
	 */
	public final void setLayerTypeMode(int mode) {
		int layerType = this.originalLayerType;
		if (mode == 1) {
			layerType = 1;
		} else if (mode == 2) {
			layerType = 2;
		}

		if (layerType != this.getLayerType()) {
			this.setLayerType(layerType, null);
		}

	}

	private void registerPreDrawListener() {
		// Each call adds a separate FlexPreDrawListener to the current view tree observer;
		// setVisibilityState calls this again for wrapped containers.
		this.getViewTreeObserver().addOnPreDrawListener(new FlexPreDrawListener(this));
	}

	/**
	 * Unwrapped: the parent is adjusted first, then this view's own child and padding clipping.
	 * Wrapped: this view's clipping is only ever turned off here, and the wrapper's clipping is
	 * set when it is the direct parent.
	 */
	final void applyClipping(boolean clip) {
		if (!this.wrapsScroll) {
			this.updateParentClipping(this.getParent(), clip);
			this.setClipChildren(clip);
			this.setClipToPadding(clip);
		} else {
			if (!clip) {
				this.setClipChildren(clip);
				this.setClipToPadding(clip);
			}

			ViewParent parent;
			if ((parent = this.getParent()) instanceof FlexScrollView) {
				FlexScrollView.setClipping((FlexScrollView) parent, clip);
			}
		}
	}

	/**
	 * Turning clipping off always reaches the parent group. Turning it back on needs the parent to
	 * allow it: a FlexContainer parent must have clipToBounds set, and any other group must run on
	 * an SDK level above 17 and not clip children at present.
	 */
	private void updateParentClipping(ViewParent parent, boolean clip) {
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			if (!clip) {
				group.setClipChildren(clip);
			} else {
				boolean parentUnclipped;
				if (group instanceof FlexContainer) {
					FlexContainer container;
					if ((container = (FlexContainer) group).clipToBounds) {
						parentUnclipped = true;
					} else {
						parentUnclipped = false;
					}
				} else {
					if (KonyMain.mSDKVersion > 17 && !group.getClipChildren()) {
						parentUnclipped = true;
					} else {
						parentUnclipped = false;
					}
				}

				if (parentUnclipped) {
					// Only restore clipping when no child still draws outside its bounds.
					boolean childUnclipped = false;
					// Example: if a sibling FlexContainer has clipToBounds false, the loop stops
					// there and the parent keeps clipChildren false, so that sibling can still
					// draw outside its bounds.
					for (int i = 0; i < group.getChildCount(); ++i) {
						View child = group.getChildAt(i);
						if (child instanceof FlexContainer) {
							if (!((FlexContainer) child).clipToBounds) {
								childUnclipped = true;
								break;
							}
						} else if (child instanceof FlexScrollView && !((FlexScrollView) child).getClipChildren()) {
							childUnclipped = true;
							break;
						}
					}

					if (!childUnclipped) {
						group.setClipChildren(clip);
					}
				}
			}
		}

	}

	/**
	 * Any bounds already on the given params are replaced, so values the caller put there before
	 * this call are lost.
	 */
	public final void setFlexNode(FlexLayoutParams params) {
		this.flexNode = params;
		this.flexNode.bounds = new LayoutRect();
	}

	public final FlexLayoutParams getFlexNode() {
		return this.flexNode;
	}

	/**
	 * Only builds the drawable; nothing is shown until updateBackground or ensureBackground
	 * applies it. Enabling clipping on a RoundedDrawable gives dispatchDraw a path to clip
	 * children to.
	 */
	public final void setNormalBackground(Skin skin) {
		this.normalBackgroundSpec = skin;
		if (skin != null) {
			this.normalDrawable = skin.createDrawable();
			if (this.normalDrawable instanceof RoundedDrawable) {
				((RoundedDrawable) this.normalDrawable).setClipEnabled(true);
			}
		} else {
			this.normalDrawable = null;
		}

	}

	/**
	 * A non-null skin also makes the view focusable so the focused state can appear. A null skin
	 * clears the drawable but leaves focusability as it was.
	 */
	public final void setFocusedBackground(Skin skin) {
		this.focusedBackgroundSpec = skin;
		if (skin != null) {
			this.focusedDrawable = skin.createDrawable();
			if (this.focusedDrawable instanceof RoundedDrawable) {
				((RoundedDrawable) this.focusedDrawable).setClipEnabled(true);
			}

			this.setFocusable(true);
		} else {
			this.focusedDrawable = null;
		}

	}

	/**
	 * A drawable from backgroundProvider wins and makes the view clickable. Otherwise padding is
	 * applied to rounded drawables, and a state list is built when a focused drawable exists, else
	 * the normal drawable is used. When wrapped with a wrapper present, the wrapper gets the
	 * background and this view's is cleared, so it is not drawn twice.
	 */
	public final void updateBackground() {
		Drawable background = null;
		if (this.backgroundProvider != null) {
			background = this.backgroundProvider.getBackgroundDrawable();
		}

		if (background != null) {
			this.setBackgroundDrawable(background);
			this.setClickable(true);
		} else {
			if (this.paddingRect != null && this.focusedDrawable instanceof RoundedDrawable) {
				((RoundedDrawable) this.focusedDrawable).setClipPadding(this.paddingRect);
			}

			if (this.paddingRect != null && this.normalDrawable instanceof RoundedDrawable) {
				((RoundedDrawable) this.normalDrawable).setClipPadding(this.paddingRect);
			}

			if (this.focusedDrawable != null) {
				// StateListDrawable shows the first state set that matches, so this order matters:
				// an enabled view that has focus matches FOCUSED_STATE_SET before the
				// ENABLED_STATE_SET entry for the normal drawable.
				this.stateDrawable = new StateListDrawable();
				this.stateDrawable.addState(FOCUSED_STATE_SET, this.focusedDrawable);
				this.stateDrawable.addState(PRESSED_ENABLED_STATE_SET, this.focusedDrawable);
				this.stateDrawable.addState(ENABLED_STATE_SET, this.normalDrawable);
				if (!this.wrapsScroll || this.scrollWrapper == null) {
					this.setBackgroundDrawable(this.stateDrawable);
					return;
				}

				this.scrollWrapper.setBackgroundDrawable(this.stateDrawable);
				this.setBackgroundDrawable(null);
				return;
			}

			if (this.wrapsScroll && this.scrollWrapper != null) {
				this.scrollWrapper.setBackgroundDrawable(this.normalDrawable);
				this.setBackgroundDrawable(null);
			} else {
				this.setBackgroundDrawable(this.normalDrawable);
			}
		}

	}

	public final void removeChild(View child) {
		super.removeView(child);
		this.childrenChanged = true;
	}

	public final void addChild(View child) {
		super.addView(child);
		this.childrenChanged = true;
	}

	/**
	 * Indices past the end are clamped to append; for example, index 7 with 3 children inserts at
	 * 3. Other indices pass to ViewGroup.addView unchanged.
	 */
	public final void addChildAt(View child, int index) {
		if (index > this.getChildCount()) {
			index = this.getChildCount();
		}

		super.addView(child, index);
		this.childrenChanged = true;
	}

	public final void addChildAt(View child, int index, LayoutParams params) {
		if (index > this.getChildCount()) {
			index = this.getChildCount();
		}

		super.addView(child, index, params);
		this.childrenChanged = true;
	}

	public final void addChild(View child, LayoutParams params) {
		super.addView(child, params);
		this.childrenChanged = true;
		this.getChildCount();
	}

	/**
	 * The value is stored so ensureScrollWrapper can copy it to a wrapper built later. Wrapped
	 * with no wrapper yet, nothing else changes.
	 */
	public final void setVisibilityState(int visibility) {
		this.visibilityState = visibility;
		if (!this.wrapsScroll) {
			super.setVisibility(visibility);
		} else if (this.scrollWrapper != null) {
			this.scrollWrapper.setVisibility(visibility);
			this.registerPreDrawListener();
		}

	}

	/**
	 * Takes effect only under LinearLayout params; setting the params again requests a new layout.
	 */
	public final void setGravity(int gravity) {
		LayoutParams params;
		if ((params = this.getLayoutParams()) instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) params).gravity = gravity;
			this.setLayoutParams(params);
		}

	}

	@Override
	protected final int getChildDrawingOrder(int childCount, int drawingPosition) {
		if (this.drawingOrder != null && this.drawingOrder.size() > 0) {
			int position = 0;

			for (int i = 0; i < this.drawingOrder.size(); ++i) {
				int zIndex = this.drawingOrder.keyAt(i);
				SparseIntArray children;
				if ((children = (SparseIntArray) this.drawingOrder.get(zIndex)) != null) {
					for (int j = 0; j < children.size(); ++j) {
						if (drawingPosition == position) {
							return children.get(j);
						}

						++position;
					}
				}
			}

			return 0;
		} else {
			return super.getChildDrawingOrder(childCount, drawingPosition);
		}
	}

	/**
	 * The node's bounds width and height are passed straight as the measure spec arguments. A GONE
	 * (8) view is not measured, but its previous measured size is still copied into params and
	 * returned.
	 */
	public static int[] measureView(View view, FlexLayoutParams params) {
		if (view.getVisibility() != 8) {
			view.measure(params.bounds.width, params.bounds.height);
		}

		params.width = view.getMeasuredWidth();
		params.height = view.getMeasuredHeight();
		return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
	}

	/**
	 * The child's layout params must be FlexLayoutParams. With a child, its node's owner runs
	 * layout; with null, this container's own node's owner does; with no owner, nothing happens.
	 */
	public final void runFlexLayout(View child) {
		if (child != null) {
			FlexLayoutParams params;
			if ((params = (FlexLayoutParams) child.getLayoutParams()).owner != null) {
				params.owner.doLayout();
			}

		} else {
			if (this.flexNode.owner != null) {
				this.flexNode.owner.doLayout();
			}

		}
	}

	/**
	 * Stored first so a wrapper built later by ensureScrollWrapper receives the same mode.
	 */
	public final void setScrollMode(int mode) {
		this.scrollMode = mode;
		if (this.scrollWrapper != null) {
			this.scrollWrapper.setScrollMode(this.scrollMode);
		}

	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!this.wrapsScroll) {
			ViewGroup parent;
			if ((parent = (ViewGroup) this.getParent()) != null) {
				parent.getParent();
			}

			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int measuredHeight = 0;
			int measuredWidth;
			if (parent instanceof FlexContainer) {
				if (widthMode != MeasureSpec.EXACTLY) {
					measuredWidth = (int) DimensionUtils.toPixels(this.flexNode.widthSpec, this.baseLength, width);
				} else {
					measuredWidth = width;
				}

				if (heightMode != MeasureSpec.EXACTLY) {
					measuredHeight = (int) DimensionUtils.toPixels(this.flexNode.heightSpec, this.baseLength, height);
				} else {
					measuredHeight = height;
				}
			} else {
				// 9221120237041090560L marks a dimension that was not set; the defaults are used instead.
				if (this.flexNode.widthSpec == 9221120237041090560L) {
					measuredWidth = (int) DimensionUtils.toPixels(WidgetDefaults.getValue("FlexContainerWidth"), this.baseLength, width);
				} else {
					measuredWidth = (int) DimensionUtils.toPixels(this.flexNode.widthSpec, this.baseLength, width);
				}

				if (this.flexNode.heightSpec == 9221120237041090560L) {
					measuredHeight = (int) DimensionUtils.toPixels(WidgetDefaults.getValue("FlexContainerHeight"), this.baseLength, width);
					// A provisional measured size is recorded before adjustHeight receives this
					// container, so any read of the measured size during that call sees these
					// values.
					if (this.flexEnabled && (this.segTemplate || this.widthFlex || this.heightFlex)) {
						this.setMeasuredDimension(measuredWidth, measuredHeight);
						measuredHeight = FlexLayoutEngine.forDirection(this.flexDirection).adjustHeight(this, measuredHeight);
					}
				} else if (this.fixedHeight != -1) {
					measuredHeight = (int) DimensionUtils.toPixels(this.flexNode.heightSpec, this.baseLength, this.fixedHeight);
				} else if (this.segTemplate) {
					if (this.flexNode.heightSpec != 9221120237041090560L) {
						long unit;
						// The template default height is used when the spec's unit bits equal the
						// compared constant, or when they are zero and baseLength equals it;
						// otherwise the spec is resolved against fixedHeight.
						if ((unit = DimensionUtils.getUnitBits(this.flexNode.heightSpec)) != 536870912L && (unit != 0L || this.baseLength != 536870912L)) {
							measuredHeight = (int) DimensionUtils.toPixels(this.flexNode.heightSpec, this.baseLength, this.fixedHeight);
						} else {
							measuredHeight = (int) DimensionUtils.toPixels(WidgetDefaults.getValue("SegUITemplateHeight"), this.baseLength, 0);
						}
					}
				} else if (!this.widthFlex && !this.heightFlex) {
					measuredHeight = (int) DimensionUtils.toPixels(this.flexNode.heightSpec, this.baseLength, width);
				} else {
					measuredHeight = (int) DimensionUtils.toPixels(this.flexNode.heightSpec, this.baseLength, height);
				}

				if (parent instanceof BoxLayout) {
					if (((BoxLayout) parent).usesWeight()) {
						// With weights, the offered width divided by the weight becomes the
						// reference size; for example, width 600 and weight 2 resolve both specs
						// against 300.
						int weightedSize = (int) (width / ((LinearLayout.LayoutParams) this.getLayoutParams()).weight);
						if (this.flexNode.widthSpec != 9221120237041090560L) {
							measuredWidth = (int) DimensionUtils.toPixels(this.flexNode.widthSpec, this.baseLength, weightedSize);
						}

						if (this.flexNode.heightSpec != 9221120237041090560L) {
							measuredHeight = (int) DimensionUtils.toPixels(this.flexNode.heightSpec, this.baseLength, weightedSize);
						}
					} else {
						// Without weights, both width and height specs resolve against the
						// parent's already measured width.
						int parentWidth = parent.getMeasuredWidth();
						if (this.flexNode.widthSpec == 9221120237041090560L) {
							measuredWidth = (int) DimensionUtils.toPixels(WidgetDefaults.getValue("FlexContainerWidth"), this.baseLength, parentWidth);
						} else {
							measuredWidth = (int) DimensionUtils.toPixels(this.flexNode.widthSpec, this.baseLength, parentWidth);
						}

						if (this.flexNode.heightSpec == 9221120237041090560L) {
							measuredHeight = (int) DimensionUtils.toPixels(WidgetDefaults.getValue("FlexContainerHeight"), this.baseLength, parentWidth);
						} else {
							measuredHeight = (int) DimensionUtils.toPixels(this.flexNode.heightSpec, this.baseLength, parentWidth);
						}
					}

					// The offered width replaces the computed one when fillWidth is set or the
					// BoxLayout reports orientation 1; the offered height is used only when
					// fillHeight is set and the spec is EXACTLY.
					if (this.fillWidth || ((BoxLayout) parent).getOrientation() == 1) {
						measuredWidth = width;
					}

					if (this.fillHeight && heightMode == MeasureSpec.EXACTLY) {
						measuredHeight = height;
					}
				} else if (this.fixedHeight == -1 && !this.segTemplate && heightMode == MeasureSpec.EXACTLY) {
					measuredHeight = height;
				}

				// Position and size go into the node before runFlexLayout, so the owner's layout
				// pass works from this measure's values and not the previous ones.
				this.flexNode.bounds.x = this.getLeft();
				this.flexNode.bounds.y = this.getTop();
				this.flexNode.bounds.height = measuredHeight;
				this.flexNode.bounds.width = measuredWidth;
				this.runFlexLayout(null);
			}

			this.setMeasuredDimension(measuredWidth, measuredHeight);
			// The pivot transform is applied only on SDK level 11 and above.
			if (KonyMain.mSDKVersion >= 11) {
				FlexUtils.applyTransform(this, this.flexNode.pivotX, this.flexNode.pivotY);
			}
		}

		// A change to the children invalidates the stored indices, so the map is emptied here and
		// rebuilt just below.
		if (this.drawingOrder != null && this.childrenChanged) {
			this.drawingOrder.clear();
			this.childrenChanged = false;
		}

		// Group child indices by z-index; children with z-index 1 or less share group 1.
		if (this.drawingOrder != null && this.drawingOrder.size() == 0) {
			for (int i = 0; i < this.getChildCount(); ++i) {
				FlexLayoutParams childParams;
				if ((childParams = (FlexLayoutParams) this.getChildAt(i).getLayoutParams()).zIndex > 1) {
					SparseIntArray children;
					if ((children = (SparseIntArray) this.drawingOrder.get(childParams.zIndex)) == null) {
						children = new SparseIntArray();
					}

					// The key is the group's current size, so indices keep child order inside a
					// group; for example, children 0 and 3 at z-index 1 give keys 0 and 1 holding
					// 0 and 3.
					children.append(children.size(), i);
					this.drawingOrder.put(childParams.zIndex, children);
				} else {
					SparseIntArray children;
					if ((children = (SparseIntArray) this.drawingOrder.get(1)) == null) {
						children = new SparseIntArray();
					}

					children.append(children.size(), i);
					this.drawingOrder.put(1, children);
				}
			}
		}

		// The engine applies layout on every measure pass, wrapped or not; only wrapped containers
		// then take their size from their content.
		FlexLayoutEngine engine = FlexLayoutEngine.forDirection(this.flexDirection);
		engine.applyLayout(this);
		if (this.wrapsScroll) {
			this.measureFlexChildren();
		}
	}

	/**
	 * When both flexBasis and flexShrink are set, they are resolved as width and height specs
	 * against the parent's measured size. Otherwise the size is the children's extent for the
	 * current scroll mode and direction, never smaller than the parent. The parent must be
	 * non-null, since it is read in both branches.
	 */
	private void measureFlexChildren() {
		int contentWidth = 0;
		int contentHeight = 0;
		if (this.flexNode.flexBasis != 9221120237041090560L && this.flexNode.flexShrink != 9221120237041090560L) {
			ViewGroup parent = (ViewGroup) this.getParent();
			int width = (int) DimensionUtils.toPixels(this.flexNode.flexBasis, this.baseLength, parent.getMeasuredWidth());
			int height = (int) DimensionUtils.toPixels(this.flexNode.flexShrink, this.baseLength, parent.getMeasuredHeight());
			this.setMeasuredDimension(width, height);
			if (this.stateListener != null) {
				this.stateListener.updateState(FlexWidget.STATE_WIDTH, width);
				this.stateListener.updateState(FlexWidget.STATE_HEIGHT, height);
			}

		} else {
			for (int i = 0; i < this.getChildCount(); ++i) {
				View child;
				FlexLayoutParams childParams;
				if ((childParams = (FlexLayoutParams) (child = this.getChildAt(i)).getLayoutParams()) != null && childParams.bounds != null && child.getVisibility() != 8) {
					int right = childParams.bounds.x + childParams.bounds.width;
					int bottom = childParams.bounds.y + childParams.bounds.height;
					// Mode 1 grows the content width, mode 2 grows the height, and modes 3 and 4
					// grow both; gone children and children without params or bounds are skipped.
					switch (this.scrollMode) {
					case 1:
						switch (this.flexDirection) {
						case 1:
						case 3:
							if (right > contentWidth) {
								contentWidth = right;
							}
							break;
						case 2: {
							int span;
							// Along the summing axis, spans add up with their margins. For
							// example, spans 8+100+8 and 0+50+0 give a content width of 166; spans
							// of zero or less add nothing.
							if ((span = childParams.bounds.leftMargin + childParams.bounds.width + childParams.bounds.rightMargin) > 0) {
								contentWidth += span;
							}
							break;
						}
						default:
							break;
						}

						if (bottom > contentHeight) {
							contentHeight = bottom;
						}
						break;
					case 2:
						switch (this.flexDirection) {
						case 1:
						case 2:
							if (bottom > contentHeight) {
								contentHeight = bottom;
							}
							break;
						case 3: {
							int span;
							if ((span = childParams.bounds.topMargin + childParams.bounds.height + childParams.bounds.bottomMargin) > 0) {
								contentHeight += span;
							}
							break;
						}
						default:
							break;
						}

						if (right > contentWidth) {
							contentWidth = right;
						}
						break;
					case 3:
					case 4:
						switch (this.flexDirection) {
						case 1:
							if (right > contentWidth) {
								contentWidth = right;
							}

							if (bottom > contentHeight) {
								contentHeight = bottom;
							}
							break;
						case 2: {
							int span;
							if ((span = childParams.bounds.leftMargin + childParams.bounds.width + childParams.bounds.rightMargin) > 0) {
								contentWidth += span;
							}

							if (bottom > contentHeight) {
								contentHeight = bottom;
							}
							break;
						}
						case 3: {
							if (right > contentWidth) {
								contentWidth = right;
							}

							int span;
							if ((span = childParams.bounds.topMargin + childParams.bounds.height + childParams.bounds.bottomMargin) > 0) {
								contentHeight += span;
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
			}

			// Example: in mode 2 with direction 3, two children each 10+100+10 tall sum to 240;
			// under a 300-pixel parent the height rises to 300, so the wrapper's viewport is
			// always filled.
			View parent = (View) this.getParent();
			if (contentWidth < parent.getMeasuredWidth()) {
				contentWidth = parent.getMeasuredWidth();
			}

			if (contentHeight < parent.getMeasuredHeight()) {
				contentHeight = parent.getMeasuredHeight();
			}

			this.setMeasuredDimension(contentWidth, contentHeight);
			// Listeners receive the final content size so the widget state matches what was
			// measured.
			if (this.stateListener != null) {
				this.stateListener.updateState(FlexWidget.STATE_WIDTH, contentWidth);
				this.stateListener.updateState(FlexWidget.STATE_HEIGHT, contentHeight);
			}

		}
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childCount = this.getChildCount();

		for (int i = 0; i < childCount; ++i) {
			View child;
			if ((child = this.getChildAt(i)).getVisibility() != 8) {
				FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
				child.layout(params.bounds.x, params.bounds.y, params.bounds.x + params.bounds.width, params.bounds.y + params.bounds.height);
				if (KonyMain.mSDKVersion >= 11) {
					FlexUtils.applyTransform(child, params.pivotX, params.pivotY);
				}
			}
		}

		// The listener runs after every child is placed, so it sees final positions;
		// needsFirstLayout is cleared only after the first full pass.
		if (this.layoutListener != null) {
			this.layoutListener.onLayoutComplete();
		}

		this.needsFirstLayout = false;
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		// Clipping follows the background's path when it is a RoundedDrawable, taking the current
		// state out of a StateListDrawable first. Scroll-wrapped containers skip clipping here.
		if (this.clipToBounds && !this.wrapsScroll) {
			Drawable background;
			if ((background = this.getBackground()) != null && background instanceof StateListDrawable) {
				background = background.getCurrent();
			}

			if (background != null && background instanceof RoundedDrawable) {
				Path path = ((RoundedDrawable) background).getPath();

				// If clipPath throws, drawing falls back to the plain rectangle of the node's
				// bounds rather than failing.
				try {
					canvas.clipPath(path);
				} catch (Exception e) {
					canvas.clipRect(new Rect(0, 0, this.flexNode.bounds.width, this.flexNode.bounds.height));
				}
			} else {
				canvas.clipRect(new Rect(0, 0, this.flexNode.bounds.width, this.flexNode.bounds.height));
			}
		}

		super.dispatchDraw(canvas);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// The value from super is returned unchanged; the interceptor and detectors only observe
		// events and never take them from the children.
		boolean intercepted = super.onInterceptTouchEvent(event);
		int gestureCount = this.gestureDetectors.size();
		int scaleCount = this.scaleDetectors.size();
		if (!this.wrapsScroll && this.touchInterceptor != null) {
			this.touchInterceptor.interceptTouch(event);
		}

		// Each detector of each type sees the event, in type-key order and then insertion order.
		if (!this.wrapsScroll && (gestureCount > 0 || scaleCount > 0)) {
			int i;
			for (i = 0; i < gestureCount; ++i) {
				SparseArray detectors = (SparseArray) this.gestureDetectors.valueAt(i);

				for (int j = 0; j < detectors.size(); ++j) {
					GestureDetector detector;
					(detector = (GestureDetector) detectors.valueAt(j)).onTouchEvent(event);
				}
			}

			for (i = 0; i < scaleCount; ++i) {
				SparseArray detectors = (SparseArray) this.scaleDetectors.valueAt(i);

				for (int j = 0; j < detectors.size(); ++j) {
					ScaleGestureDetector detector;
					(detector = (ScaleGestureDetector) detectors.valueAt(j)).onTouchEvent(event);
				}
			}
		}

		return intercepted;
	}

	@Override
	public final boolean post(Runnable action) {
		// On SDK 24 and later, a new Handler on the calling thread's looper runs the action while
		// this view is detached; each such call replaces mHandler.
		if (Build.VERSION.SDK_INT >= 24 && action != null && !this.isAttachedToWindow()) {
			this.mHandler = new Handler();
			return this.mHandler.post(action);
		} else {
			return super.post(action);
		}
	}

	public final void setFillWidth(boolean fill) {
		this.fillWidth = fill;
	}

	public final void setFillHeight(boolean fill) {
		this.fillHeight = fill;
	}

	/**
	 * Zero width with a weight lets LinearLayout share space by weight. A wrapped container stores
	 * both on scrollLayoutParams, which reach the wrapper through ensureScrollWrapper or
	 * setMarginValues.
	 */
	public final void setWeight(float weight) {
		LayoutParams params;
		if ((params = this.getLayoutParams()) instanceof LinearLayout.LayoutParams) {
			if (!this.wrapsScroll) {
				params.width = 0;
				((LinearLayout.LayoutParams) params).weight = weight;
				this.setLayoutParams(params);
			} else {
				this.scrollLayoutParams.width = 0;
				this.scrollLayoutParams.weight = weight;
			}
		}

	}

	/**
	 * Clearing the flag forces ensureBackground to rebuild and apply the background even when it
	 * was applied already.
	 */
	public final void refreshBackground() {
		this.backgroundApplied = false;
		this.ensureBackground();
	}

	/**
	 * Applies the background at most once until refreshBackground resets the flag.
	 */
	public final void ensureBackground() {
		if (!this.backgroundApplied) {
			this.updateBackground();
			this.backgroundApplied = true;
		}
	}

	/**
	 * The array must hold at least four values in left, top, right, bottom order; it is also kept
	 * for applyMinHeight.
	 */
	public final void setMarginValues(int[] margins) {
		this.marginValues = margins;
		int left = margins[0];
		int top = margins[1];
		int right = margins[2];
		int bottom = margins[3];
		if (!this.wrapsScroll) {
			LayoutParams params;
			if ((params = this.getLayoutParams()) instanceof MarginLayoutParams) {
				((MarginLayoutParams) params).setMargins(left, top, right, bottom);
				this.setLayoutParams(params);
			}
		} else {
			this.scrollLayoutParams.setMargins(left, top, right, bottom);
			if (this.scrollWrapper != null) {
				this.scrollWrapper.setLayoutParams(this.scrollLayoutParams);
			}
		}

	}

	public final void setPaddingRect(int[] padding) {
		// Same order as the margins; used to inset RoundedDrawable backgrounds in updateBackground.
		this.paddingRect = new Rect();
		this.paddingRect.left = padding[0];
		this.paddingRect.top = padding[1];
		this.paddingRect.right = padding[2];
		this.paddingRect.bottom = padding[3];
	}

	/**
	 * Drawable callbacks are cleared so the drawables no longer point back at this view, and only
	 * the normal drawable is returned to Skin. Emptying the wrapper also detaches this view from
	 * it; after cleanup, ensureScrollWrapper builds a new wrapper.
	 */
	public final void cleanup() {
		if (this.normalDrawable != null) {
			this.normalDrawable.setCallback(null);
			Skin.releaseDrawable(this.normalDrawable);
		}

		if (this.focusedDrawable != null) {
			this.focusedDrawable.setCallback(null);
		}

		this.setBackgroundDrawable(null);
		this.normalDrawable = null;
		this.focusedDrawable = null;
		if (this.scrollWrapper != null) {
			this.scrollWrapper.removeAllViews();
		}

		this.scrollTargetView = null;
		this.scrollWrapper = null;
		this.removeAllViews();
	}

	/**
	 * The view a parent should hold: the wrapper, created on demand, when wrapping, else this
	 * container.
	 */
	public final View getOuterView() {
		ViewGroup view = this;
		if (this.wrapsScroll) {
			view = this.ensureScrollWrapper();
		}

		return view;
	}

	/**
	 * Rebuilds both drawables from the stored skins before applying them, so a null skin clears
	 * its drawable here as well.
	 */
	public final void reapplyDrawables() {
		this.setNormalBackground(this.normalBackgroundSpec);
		this.setFocusedBackground(this.focusedBackgroundSpec);
		this.updateBackground();
	}

	private StateListDrawable stateDrawable;
	private int[] marginValues;
	private int visibilityState = 0;
	boolean needsFirstLayout = true;
	boolean layoutPending;
	boolean measurePending;
	boolean smoothScroll;
	GestureStateListener sizeListener;

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// A disabled container reports the event as handled, so its children receive no touch
		// events; dispatchKeyEvent below does the same for keys.
		return this.isEnabled() ? super.dispatchTouchEvent(event) : true;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		return this.isEnabled() ? super.dispatchKeyEvent(event) : true;
	}

	public final void setFlexDirection(int direction) {
		this.flexDirection = direction;
	}

	public final int getFlexDirection() {
		return this.flexDirection;
	}

	public final void setHorizontalScrollBar(boolean enabled) {
		this.horizontalScrollBar = enabled;
		if (this.scrollWrapper != null) {
			this.scrollWrapper.setHorizontalScrollBarEnabled(this.horizontalScrollBar);
		}

	}

	public final void setVerticalScrollBar(boolean enabled) {
		this.verticalScrollBar = enabled;
		if (this.scrollWrapper != null) {
			this.scrollWrapper.setVerticalScrollBarEnabled(this.verticalScrollBar);
		}

	}

	public final void setFillViewport(boolean fill) {
		this.fillViewport = fill;
		if (this.scrollWrapper != null) {
			this.scrollWrapper.setFillViewport(this.fillViewport);
		}

	}

	/**
	 * The target's left and top come from its own parent, so it lands at the scroll origin when it
	 * is a direct child of this container. The pending kind is cleared only when the scroll
	 * actually runs.
	 */
	private void applyScrollToView(ScrollContainerView scroller, View target) {
		if (target != null) {
			int left = target.getLeft();
			int top = target.getTop();
			if (scroller != null && this.scrollWrapper != null) {
				if (this.deferScroll && this.smoothScroll) {
					scroller.smoothScrollTo(left, top);
				} else if (this.smoothScroll) {
					scroller.smoothScrollTo(left, top);
				} else {
					scroller.scrollTo(left, top);
				}

				this.pendingScrollType = 0;
			}
		}
	}

	/**
	 * The request is recorded in the pending fields even without a wrapper. With deferScroll set,
	 * it is posted so it runs after the wrapper's queued work.
	 */
	public final void scrollToView(View target, boolean smooth) {
		this.pendingScrollType = 3;
		this.scrollTargetView = target;
		this.smoothScroll = smooth;
		if (this.scrollWrapper != null) {
			ScrollContainerView scroller = this.scrollWrapper;
			if (!this.deferScroll) {
				this.applyScrollToView(scroller, target);
			} else {
				scroller.post(new ScrollToViewRunnable(this, scroller, target));
			}
		}

	}

	/**
	 * Scrolls to the start. In mode 3, axis 1 keeps the vertical position and resets x, and axis 2
	 * keeps x and resets y; every other mode resets both. Only the deferred path clears the
	 * pending kind.
	 */
	private void applyScrollAxis(ScrollContainerView scroller, int axis) {
		int x = 0;
		int y = 0;
		if (scroller != null && this.scrollWrapper != null) {
			if (this.scrollMode == 3) {
				if (axis == 1) {
					y = scroller.getScrollY();
				} else if (axis == 2) {
					x = scroller.getScrollX();
				}
			}

			if (this.deferScroll) {
				scroller.smoothScrollTo(x, y);
				this.pendingScrollType = 0;
			} else {
				scroller.scrollTo(x, y);
			}
		}
	}

	public final void scrollAxisTo(int axis) {
		this.pendingScrollType = 1;
		this.pendingScrollValue = axis;
		if (this.scrollWrapper != null) {
			ScrollContainerView scroller = this.scrollWrapper;
			if (!this.deferScroll) {
				this.applyScrollAxis(scroller, axis);
			} else {
				scroller.post(new ScrollAxisRunnable(this, scroller, axis));
			}
		}

	}

	/**
	 * An empty wrapper does nothing. Example: content 1000 wide, scrollX 600 and width 400 give
	 * visibleRight 1000, so a horizontal request returns early. Modes 1 and 4 scroll x, mode 2
	 * scrolls y, and mode 3 picks by axis (1 x, 2 y, 3 both).
	 */
	private void applyScrollToEnd(ScrollContainerView scroller, int axis) {
		int x = 0;
		int y = 0;
		if (scroller != null && this.scrollWrapper != null && scroller.getChildCount() != 0) {
			int contentWidth = scroller.getChildAt(0).getMeasuredWidth();
			int contentHeight = scroller.getChildAt(0).getMeasuredHeight();
			int visibleRight = scroller.getScrollX() + scroller.getMeasuredWidth();
			int visibleBottom = scroller.getScrollY() + scroller.getMeasuredHeight();
			if (this.scrollMode == 1 || this.scrollMode == 4) {
				if (visibleRight == contentWidth) {
					return;
				}

				x = contentWidth;
			} else if (this.scrollMode == 2) {
				if (visibleBottom == contentHeight) {
					return;
				}

				y = contentHeight;
			} else if (this.scrollMode == 3) {
				if (axis == 1) {
					if (visibleRight == contentWidth) {
						return;
					}

					x = contentWidth;
					y = scroller.getScrollY();
				} else if (axis == 2) {
					if (visibleBottom == contentHeight) {
						return;
					}

					x = scroller.getScrollX();
					y = contentHeight;
				} else if (axis == 3) {
					if (visibleRight == contentWidth && visibleBottom == contentHeight) {
						return;
					}

					x = contentWidth;
					y = contentHeight;
				}
			}

			if (this.deferScroll) {
				scroller.smoothScrollTo(x, y);
				this.pendingScrollType = 0;
			} else {
				scroller.scrollTo(x, y);
			}

		}
	}

	public final void scrollAxisToEnd(int axis) {
		this.pendingScrollType = 2;
		this.pendingScrollValue = axis;
		if (this.scrollWrapper != null) {
			ScrollContainerView scroller = this.scrollWrapper;
			if (!this.deferScroll) {
				this.applyScrollToEnd(scroller, axis);
			} else {
				scroller.post(new ScrollToEndRunnable(this, scroller, axis));
			}
		}

	}

	public final void setFadingEdge(boolean enabled) {
		this.fadingEdgeEnabled = enabled;
		if (this.scrollWrapper != null) {
			this.scrollWrapper.setHorizontalFadingEdgeEnabled(enabled);
			this.scrollWrapper.setVerticalFadingEdgeEnabled(enabled);
		}

	}

	/**
	 * The size is taken in dp and stored in pixels; marking it set makes a wrapper built later use
	 * it.
	 */
	public final void setFadingEdgeSize(int size) {
		this.fadingEdgeLength = Skin.dpToPx(size);
		this.fadingEdgeSizeSet = true;
		if (this.scrollWrapper != null) {
			this.scrollWrapper.setFadingEdgeLength(this.fadingEdgeLength);
		}

	}

	/**
	 * Offsets are dimension specs resolved against the wrapper's measured size, and this request
	 * always runs at once, whatever deferScroll says.
	 */
	public final void scrollToOffset(long offsetX, long offsetY, boolean smooth) {
		this.pendingScrollType = 4;
		this.scrollOffsetX = offsetX;
		this.scrollOffsetY = offsetY;
		if (this.scrollWrapper != null) {
			int x = (int) DimensionUtils.toPixels(offsetX, this.baseLength, this.scrollWrapper.getMeasuredWidth());
			int y = (int) DimensionUtils.toPixels(offsetY, this.baseLength, this.scrollWrapper.getMeasuredHeight());
			if (smooth) {
				this.scrollWrapper.smoothScrollTo(x, y);
			} else {
				this.scrollWrapper.scrollTo(x, y);
			}

		}
	}

	/**
	 * Repeating the current value does nothing. While scrolling is disabled, a mode set through
	 * setScrollMode is replaced by the saved mode when scrolling is re-enabled.
	 */
	public final void setScrollable(boolean enabled) {
		if (this.scrollable == enabled) {
			return;
		}

		if (!(this.scrollable = enabled)) {
			this.savedScrollMode = this.scrollMode;
			this.scrollMode = 4;
			if (this.scrollWrapper != null) {
				this.scrollWrapper.setScrollMode(this.scrollMode);
			}
		} else {
			this.scrollMode = this.savedScrollMode;
			if (this.scrollWrapper != null) {
				this.scrollWrapper.setScrollMode(this.scrollMode);
			}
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

	public final int getViewHeight() {
		return this.wrapsScroll && this.scrollWrapper != null ? this.scrollWrapper.getMeasuredHeight() : this.getMeasuredHeight();
	}

	public final int getViewWidth() {
		// Before the first measure gives a width, the node's bounds width is reported for
		// FlexLayoutParams children.
		return this.wrapsScroll && this.scrollWrapper != null ? this.scrollWrapper.getMeasuredWidth() : (this.getLayoutParams() instanceof FlexLayoutParams && this.getMeasuredWidth() == 0 ? ((FlexLayoutParams) this.getLayoutParams()).bounds.width : this.getMeasuredWidth());
	}

	/**
	 * Only with fillHeight set; the target height is first adjusted by the stored margins and only
	 * ever raises the minimum, never lowers it.
	 */
	public final void applyMinHeight(int height) {
		if (this.fillHeight) {
			if (this.marginValues != null) {
				height = MarginUtils.adjust(height, this.marginValues);
			}

			if (this.getMeasuredHeight() < height) {
				this.setMinimumHeight(height);
				if (this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams params;
					(params = (LinearLayout.LayoutParams) this.getLayoutParams()).height = height;
					this.setLayoutParams(params);
				}

			}
		}
	}

	public final void setSizeListener(GestureStateListener listener) {
		this.sizeListener = listener;
	}

	public final void setOrientation(int orientation) {
	}

	public final ViewGroup getSelf() {
		return this;
	}

	/**
	 * Builds the wrapper once and returns the same instance afterwards. Stored settings are copied
	 * before this view is added as its child, and updateBackground runs after scrollWrapper is
	 * assigned, so the background moves to the wrapper.
	 */
	public final ViewGroup ensureScrollWrapper() {
		if (this.scrollWrapper != null) {
			return this.scrollWrapper;
		} else {
			this.scrollWrapper = new FlexScrollView(this, KonyMain.getActContext());
			this.scrollWrapper.setId(333);
			this.scrollWrapper.setScrollContainer(true);
			this.scrollWrapper.setVisibility(this.visibilityState);
			// The stored label is reapplied now that a wrapper exists, because
			// setAccessibilityLabel targets the wrapper for wrapped containers.
			if (this.accessibilityLabel != null) {
				this.setAccessibilityLabel(this.accessibilityLabel, this.noHideDescendants);
			}

			if (KonyMain.mSDKVersion >= 16 && this.getImportantForAccessibility() == 2) {
				this.scrollWrapper.setImportantForAccessibility(2);
				if (this.noHideDescendants) {
					this.scrollWrapper.setImportantForAccessibility(4);
				}
			}

			if (this.horizontalScrollBar) {
				this.scrollWrapper.setHorizontalScrollBarEnabled(true);
			}

			// Turning vertical bars off also turns horizontal bars off, even when
			// horizontalScrollBar is true.
			if (this.verticalScrollBar) {
				this.scrollWrapper.setVerticalScrollBarEnabled(true);
			} else {
				this.scrollWrapper.setHorizontalScrollBarEnabled(false);
				this.scrollWrapper.setVerticalScrollBarEnabled(false);
			}

			if (this.fadingEdgeEnabled) {
				this.scrollWrapper.setVerticalFadingEdgeEnabled(true);
				this.scrollWrapper.setHorizontalFadingEdgeEnabled(true);
			} else {
				this.scrollWrapper.setVerticalFadingEdgeEnabled(false);
				this.scrollWrapper.setHorizontalFadingEdgeEnabled(false);
			}

			if (this.fadingEdgeSizeSet) {
				this.scrollWrapper.setFadingEdgeLength(this.fadingEdgeLength);
			}

			this.updateBackground();
			this.scrollWrapper.setFillViewport(this.fillViewport);
			this.scrollWrapper.setScrollMode(this.scrollMode);
			this.scrollWrapper.setLayoutParams(this.scrollLayoutParams);
			this.scrollWrapper.addView(this);
			return this.scrollWrapper;
		}
	}

	/**
	 * Both start and end use axis 2, which decides the axis only in scroll mode 3.
	 */
	public final void scrollToStart() {
		this.scrollAxisTo(2);
	}

	public final void scrollToEnd() {
		this.scrollAxisToEnd(2);
	}

	public final void scrollWrapperTo(int x, int y) {
		if (this.scrollWrapper != null) {
			this.scrollWrapper.scrollTo(x, y);
		}

	}

	public final void onEvent(StateUpdateListener listener) {
		this.stateListener = listener;
	}

	public final void setBaseLength(long length) {
		this.baseLength = length;
	}

	public final long getBaseLength() {
		return this.baseLength;
	}

	public final void addGestureDetector(GestureDetector detector, int type) {
		// Example: with keys 0, 1, 2, removing the detector at key 1 leaves the next new key at 3,
		// so keys never repeat inside a group.
		SparseArray detectors;
		// Detectors are grouped by type; within a group, keys increase in insertion order.
		if (this.gestureDetectors.indexOfKey(type) < 0) {
			detectors = new SparseArray();
		} else {
			detectors = (SparseArray) this.gestureDetectors.get(type);
		}

		detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
		this.gestureDetectors.put(type, detectors);
	}

	/**
	 * The detector must be registered under that type, since its index is looked up and used as
	 * is; a group left empty is removed. removeScaleDetector follows the same rule.
	 */
	public final void removeGestureDetector(GestureDetector detector, int type) {
		SparseArray detectors;
		if ((detectors = (SparseArray) this.gestureDetectors.get(type)) != null) {
			detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
			if (detectors.size() == 0) {
				this.gestureDetectors.remove(type);
			}
		}

	}

	public final void setWrapsScroll(boolean wraps) {
		this.wrapsScroll = wraps;
	}

	public final void addScaleDetector(ScaleGestureDetector detector, int type) {
		SparseArray detectors;
		if (this.scaleDetectors.indexOfKey(type) < 0) {
			detectors = new SparseArray();
		} else {
			detectors = (SparseArray) this.scaleDetectors.get(type);
		}

		detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
		this.scaleDetectors.put(type, detectors);
	}

	public final void removeScaleDetector(ScaleGestureDetector detector, int type) {
		SparseArray detectors;
		if ((detectors = (SparseArray) this.scaleDetectors.get(type)) != null) {
			detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
			if (detectors.size() == 0) {
				this.scaleDetectors.remove(type);
			}
		}

	}

	public final long getFlexContainerWidth() {
		return WidgetDefaults.getValue("FlexContainerWidth");
	}

	public final long getFlexContainerHeight() {
		return WidgetDefaults.getValue("FlexContainerHeight");
	}

	long scrollOffsetX;
	long scrollOffsetY;
	StateUpdateListener stateListener;
	GestureListener touchInterceptor;
	/**
	 * -1 means no fixed height; onMeasure then uses the other height rules.
	 */
	int fixedHeight = -1;
	boolean pendingFlag = false;
	private boolean segTemplate = false;
	private boolean flexEnabled = false;
	private boolean widthFlex = false;
	private boolean heightFlex = false;

	public final void setTouchInterceptor(GestureListener interceptor) {
		this.touchInterceptor = interceptor;
	}

	public final void setSegTemplate(boolean template) {
		this.segTemplate = template;
	}

	public final void setFixedHeight(int height) {
		this.fixedHeight = height;
	}

	public final boolean isFlexEnabled() {
		return this.flexEnabled;
	}

	public final void enableFlex(boolean enabled) {
		this.flexEnabled = enabled;
	}

	public final void enableWidthFlex(boolean enabled) {
		this.widthFlex = enabled;
	}

	public final void enableHeightFlex(boolean enabled) {
		this.heightFlex = enabled;
	}

	/**
	 * Both values are stored so ensureScrollWrapper can reapply them; a wrapped container without
	 * a wrapper changes nothing else. A non-null label sets the description and marks the target
	 * important (1) on SDK 16 and later. A null label marks it not important (2), or
	 * no-hide-descendants (4) when the flag is set.
	 */
	public final void setAccessibilityLabel(String label, boolean hideDescendants) {
		this.accessibilityLabel = label;
		this.noHideDescendants = hideDescendants;
		if (KonyMain.mSDKVersion > 3) {
			if (label != null) {
				if (this.wrapsScroll) {
					if (this.scrollWrapper != null) {
						this.scrollWrapper.setContentDescription(label);
					}
				} else {
					this.setContentDescription(label);
				}

				if (KonyMain.mSDKVersion >= 16) {
					if (this.wrapsScroll) {
						if (this.scrollWrapper != null) {
							this.scrollWrapper.setImportantForAccessibility(1);
						}
					} else {
						this.setImportantForAccessibility(1);
					}
				}

				if (KonyMain.mSDKVersion < 16) {
					if (!this.wrapsScroll) {
						this.setFocusable(true);
					} else if (this.scrollWrapper != null) {
						this.scrollWrapper.setFocusable(true);
					}
				}
			} else {
				if (KonyMain.mSDKVersion >= 16) {
					if (this.wrapsScroll) {
						if (this.scrollWrapper != null) {
							this.scrollWrapper.setImportantForAccessibility(2);
							if (this.noHideDescendants) {
								this.scrollWrapper.setImportantForAccessibility(4);
							}
						}
					} else {
						this.setImportantForAccessibility(2);
						if (this.noHideDescendants) {
							this.setImportantForAccessibility(4);
						}
					}

					if (KonyMain.mSDKVersion < 16) {
						if (!this.wrapsScroll) {
							this.setFocusable(false);
						} else if (this.scrollWrapper != null) {
							this.scrollWrapper.setFocusable(false);
						}
					}
				} else {
					// Below SDK 16, a null label clears the description instead.
					if (this.wrapsScroll) {
						if (this.scrollWrapper != null) {
							this.scrollWrapper.setContentDescription("");
						}
					} else {
						this.setContentDescription("");
					}

					if (KonyMain.mSDKVersion < 16) {
						if (this.wrapsScroll) {
							if (this.scrollWrapper != null) {
								this.scrollWrapper.setFocusable(false);
							}
						} else {
							this.setFocusable(false);
						}
					}

				}
			}
		}
	}

	public final void setBackgroundProvider(BackgroundProvider provider) {
		this.backgroundProvider = provider;
	}

	// Package-level entry points to the private scroll and clipping members.
	static int resetPendingScroll(FlexContainer container, int value) {
		// Clears the pending scroll kind and returns 0.
		container.pendingScrollType = 0;
		return 0;
	}

	static void applyParentClipping(FlexContainer container, ViewParent parent, boolean clip) {
		container.updateParentClipping(parent, clip);
	}

	static void runScrollToView(FlexContainer container, ScrollContainerView scroller, View target) {
		container.applyScrollToView(scroller, target);
	}

	static void runScrollAxis(FlexContainer container, ScrollContainerView scroller, int axis) {
		container.applyScrollAxis(scroller, axis);
	}

	static void runScrollToEnd(FlexContainer container, ScrollContainerView scroller, int axis) {
		container.applyScrollToEnd(scroller, axis);
	}

}
