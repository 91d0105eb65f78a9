package app.automation;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.View.MeasureSpec;

import com.solvavo.api.ui.PaddingScalable;

import java.util.ArrayList;

/**
 * External layout strategy for flex containers. Each layout mode has its own
 * subclass to define alignment and distribution of child views.
 */
public class FlexLayoutStrategy {
	/**
	 * Static instance of the flex layout strategy
	 */
	private static FlexLayoutStrategy instance = null;
	
	/**
	 * Static method to get the flex layout strategy based on layout mode.
	 *
	 * @param layoutMode layout mode of the container
	 * @return {@link FlexLayoutStrategy} instance of the necessary subclass, or the
	 * 		last created instance for an unknown mode
	 */
	public static FlexLayoutStrategy forMode(int layoutMode) {
		// The shared instance is replaced on every known mode, so callers that keep a returned
		// strategy while another mode is requested still hold their own object; an unknown mode
		// returns whatever was created last, which is null before the first known mode.
		switch(layoutMode) {
			case 1:
				instance = new FlexRowLayout();
				break;
			case 2:
				instance = new FlexColumnLayout();
				break;
			case 3:
				instance = new FlexWrapLayout();
				break;
		}

		// Callers use the result without a null check, so the first call must pass mode 1, 2 or 3.
		return instance;
	}
	
	/**
	 * Prepare the children's layout parameters
	 * @param parent
	 * 		{@link FlexParent} container whose visible children are resolved
	 *
	 */
	public final void prepareChildren(FlexParent parent) {
		View child = null, prev = null, currChild = null;
		int childrenCount = parent.getChildCount();
		
		// GONE children are skipped entirely, so they get no bounds and are never passed as prev
		// to the next child.
		for (int i = 0; i < childrenCount; i++) {
			// skip invisible flex children
			if (parent.getChildAt(i).getVisibility() == View.GONE) {
				continue;
			}
			
			// remember the previous visible child
			if (child != null) {
				prev = child;	
			}
			
			child = parent.getChildAt(i);
			currChild = parent.getChildAt(i);
			if (currChild instanceof PaddingScalable) {
			  PaddingScalable psChild = (PaddingScalable)currChild;
			  if (!psChild.isPaddingScaled()) {
			    psChild.scalePadding(MeasureSpec.getSize(parent.getWidthSpec()));
			  }
			}
			// The layout params must be FlexLayoutParams, otherwise the cast fails; bounds are
			// reset so values from an earlier pass do not leak into this one.
			FlexLayoutParams lParams = (FlexLayoutParams) child.getLayoutParams();
			lParams.bounds = new FlexBounds();

			// m for FlexValueUtil.toPixels()
			long m = getParentOffset(parent, child);

			// calculate main padding properties
			applyConstraints(parent, child, lParams, m);
			
			onChildLayout(parent, child, lParams, prev, m);

			// The child is cleaned only when the parent is not dirty; applyChildrenLayout and
			// applyChildrenMeasure clean only when it is dirty.
			if (!((Cleanable) parent).isDirty()) {
				((Cleanable) parent).cleanChild(child);
			}
		}
	}

	/**
	 * Resolve the child's bounds and lay it out, shifted back by the given translation.
	 * @param parent
	 */
	public final void layoutChild(FlexParent parent, View child, int translateX, int translateY) {
		// Unlike prepareChildren, bounds are not reset here, so values from the previous pass feed
		// into this one, and prev is always null.
		FlexLayoutParams lp = ((Cleanable)child).getFlexLayoutParams();
		
		applyConstraints(parent, child, lp, parent.getDefaultUnit());
		
		onChildLayout(parent, child, lp, null, parent.getDefaultUnit());
		// The translation is subtracted from both edges, so the size stays bounds.width by
		// bounds.height while the origin moves.
		child.layout(lp.bounds.x - translateX, lp.bounds.y - translateY,
				lp.bounds.x + lp.bounds.width - translateX,
				lp.bounds.y + lp.bounds.height - translateY);
	}
	
	/**
	 * Prepare the children's layout parameters
	 * @param parent
	 * 		{@link FlexParent} container parameter. This could hold any container view that
	 * 		contains the given flexView parameter as its child
	 * @param child
	 * 		{@link View} flexView layoutParams to be aligned by the strategy.
	 * @param flexParams
	 * 		{@link FlexLayoutParams} the flexView object.
	 */
	public final void prepareChild(FlexParent parent, View child, FlexLayoutParams flexParams) {
		int index = ((Cleanable)parent).indexOfChild(child);
		View prev = null;
		
		// Unlike prepareChildren, prev is the immediately preceding child even if that child is
		// GONE.
		if (index > 0) {
			prev = ((Cleanable)parent).getChildAt(index - 1);
		}
		
		// A GONE child keeps its old bounds and record.
		if (child.getVisibility() == View.GONE) {
			return;
		}
		
		PaddingScalable pSChild = null;
		if (child instanceof PaddingScalable) {
			pSChild = (PaddingScalable)child;
			if (!pSChild.isPaddingScaled()) {
				pSChild.scalePadding(MeasureSpec.getSize(parent.getWidthSpec()));
			}
		}
       
		flexParams.bounds = new FlexBounds();

		// A fresh record lets resolveSize and applyMeasuredSize store the min, max and measured
		// sizes; with a null record those stores are skipped.
		flexParams.record = new FlexRecord();
        
		// m for FlexValueUtil.toPixels()
		long m = getParentOffset(parent, child);
        
		// calculate main padding properties
		applyConstraints(parent, child, flexParams, m);
        
		onChildLayout(parent, child, flexParams, prev, m);
	}
	
	
	/**
	 * Compute the bounds of all items. Items inside mrect are attached (inflated if needed)
	 * and laid out, the others are recycled and recorded as out of bounds.
	 *
	 * @return the furthest right and bottom edges of the items
	 */
	public final int[] computeLayout (FlexLayoutManager parent, RecyclerView.Recycler recycler,
									  RecyclerView.State state, Rect mrect, ArrayList<Integer> currentOutOfBounce,
									  SparseArray<Rect> horizontalRect) {

		// Initialise layout dimensions to -1
		int width = -1;
		// Both start at -1, so with no items the returned edges are -1 and -1.
		int height = -1;

		// store child to Layout
		View child = null;

		// item bounds, offset by the scroll position
		Rect bounds;

		// store if inflation already done
		boolean layoutLoaded= false;

		// The loop runs over every adapter item, not just the visible ones, so the returned width
		// and height cover the whole content.
		int childCount = state.getItemCount();
		for(int i=0; i < childCount; i++) {
			FlexLayoutParams lp = parent.getLayoutParamsAt(i);
			lp.bounds = new FlexBounds();

			// unit of the item's values
			long m = parent.getDefaultUnitAt(i);

			// resolve the item without a view
			applyConstraintsNoView(parent, null, lp, m);
			onChildLayout(parent, null, lp, null, m);

			// The width equals the unset marker after the view-less pass, so the configured
			// container width is substituted and resolved again; the height is handled the same
			// way further down, but only when no view was preloaded.
			if(lp.width == 9221120237041090560L) {
				lp.width = ConfigReader.getLong("FlexContainerWidth");
				resolveWidth(parent, lp, m);
			}

			// Try to load children
			layoutLoaded = parent.shouldPreload(i);
			if (layoutLoaded) {
				child = recycler.getViewForPosition(i);
				// Once inflated, the view's own params replace the view-less ones, so later steps
				// work on the inflated child's values.
				lp = ((Cleanable)child).getFlexLayoutParams();
				attachAndMeasure(parent, child, lp, m);
				onChildLayout(parent, child, lp, null, m);
			}

			// Should resolve height if not inflated
			if (lp.height == 9221120237041090560L && !layoutLoaded) {
				lp.height = ConfigReader.getLong("FlexContainerHeight");
				resolveHeight(parent, lp, m);
			}

			// bounds.width and height hold measure specs here, so only the size part is taken.
			int itemWidth = MeasureSpec.getSize(lp.bounds.width);
			int itemHeight = MeasureSpec.getSize(lp.bounds.height);

			// Offset rectangle by scroll position
			int horizontalOffset = -parent.getScrollOffsetX();
			int verticalOffset = -parent.getScrollOffsetY();

			// Fill rectangle coordinator
			bounds = new Rect(lp.bounds.x, lp.bounds.y, lp.bounds.x + itemWidth, lp.bounds.y + itemHeight);
			// The furthest edges are taken before the scroll offset is applied, so they are in
			// content coordinates.
			if (bounds.right > width) {
				width = bounds.right;
			}
			if (bounds.bottom > height) {
				height = bounds.bottom;
			}

			// Finally apply offset
			bounds.left += horizontalOffset;
			bounds.right += horizontalOffset;
			bounds.top += verticalOffset;
			bounds.bottom += verticalOffset;

			// Store bounds
			horizontalRect.put(i, bounds);

			// Check if bound if inside mrect
			if (bounds.intersects(mrect.left, mrect.top, mrect.right, mrect.bottom)) {
				// Inflate view is not already done
				if (!layoutLoaded) {
					// get inflated child
					child = recycler.getViewForPosition(i);
					lp = ((Cleanable) child).getFlexLayoutParams();
					attachAndMeasure(parent, child, lp, m);
					onChildLayout(parent, child, lp, null, m);
				}

				// layout child
				layoutWithRect(parent, child, lp, bounds);


			} else {
				// A preloaded view that ends up outside mrect is removed and recycled, yet its
				// index is still recorded as out of bounds.
				if (layoutLoaded) {
					// Recycle unused view
					parent.removeAndRecycleView(child, recycler);
				}
				currentOutOfBounce.add(i);
			}

			// reset child for the next item
			child = null;
		}
		return new int[]{width, height};
	}


	/**
	 * Compute the bounds of the items from startAt to startAt + count. Items inside mrect are
	 * attached (inflated if needed) and laid out, the others are recycled and recorded as
	 * out of bounds.
	 *
	 * @return the furthest right and bottom edges, starting from the given width and height
	 */

	public final int[] computeLayoutRange (FlexLayoutManager parent, RecyclerView.Recycler recycler,
										   Rect mrect, ArrayList<Integer> currentOutOfBouce,
										   SparseArray<Rect> horizontalRec, int startAt, int count,
										   int width, int height) {
		// store child to Layout
		View child = null;

		// item bounds, offset by the scroll position
		Rect bounds;

		// store if inflation already done
		boolean layoutLoaded= false;

		// Only the given range is resolved; width and height start from the caller's values so the
		// furthest edges accumulate across calls.
		for(int i=startAt; i < startAt+count; i++) {

			// Get children layout params if existed
			FlexLayoutParams lp = parent.getLayoutParamsAt(i);
			lp.bounds = new FlexBounds();
			long m = parent.getDefaultUnitAt(i);
			applyConstraintsNoView(parent, null, lp, m);
			onChildLayout(parent, null, lp, null, m);
			if(lp.width == 9221120237041090560L) {
				lp.width = ConfigReader.getLong("FlexContainerWidth");
				resolveWidth(parent, lp, m);
			}

			layoutLoaded = parent.shouldPreload(i);
			if (layoutLoaded) {
				child = recycler.getViewForPosition(i);
				// Unlike computeLayout, the view-less params stay in use after inflating and
				// onChildLayout is not run again.
				attachAndMeasure(parent, child, lp, m);
			}

			if(lp.height == 9221120237041090560L && !layoutLoaded) {
				lp.height = ConfigReader.getLong("FlexContainerHeight");
				resolveHeight(parent, lp, m);
			}

			int itemWidth = MeasureSpec.getSize(lp.bounds.width);
			int itemHeight = MeasureSpec.getSize(lp.bounds.height);

			// Offset rectangle by scroll position
			int horizontalOffset = -parent.getScrollOffsetX();
			int verticalOffset = -parent.getScrollOffsetY();

			// Fill rectangle coordinator
			bounds = new Rect(lp.bounds.x, lp.bounds.y, lp.bounds.x + itemWidth, lp.bounds.y + itemHeight);
			if (bounds.right > width) {
				width = bounds.right;
			}
			if (bounds.bottom > height) {
				height = bounds.bottom;
			}

			// Finally apply offset
			bounds.left += horizontalOffset;
			bounds.right += horizontalOffset;
			bounds.top += verticalOffset;
			bounds.bottom += verticalOffset;

			// Store bounds
			horizontalRec.put(i, bounds);


			// Check if bound if inside mrect
			if (bounds.intersects(mrect.left, mrect.top, mrect.right, mrect.bottom)) {

				// Inflate view is not already done
				if (!layoutLoaded) {
					// get inflated child
					child = recycler.getViewForPosition(i);
					attachAndMeasure(parent, child, lp, m);
				}

				// layout child
				layoutWithRect(parent, child, lp, bounds);

			} else {
				if (layoutLoaded) {
					// Recycle unused view
					parent.removeAndRecycleView(child, recycler);
				}
				currentOutOfBouce.add(i);
			}

			// reset child for the next item
			child = null;
		}
		return new int[]{width, height};
	}
	
	
	/**
	 * Attach the flexView to the parent and measure it.
	 *
	 * @param parent
	 * 		{@link FlexLayoutManager} container parameter. This could hold any container view that
	 * 		contains the given flexView parameter as its child
	 * @param child
	 * 		{@link View} flexView to be aligned by the strategy.
	 * @param lp
	 * 		{@link FlexLayoutParams} the flexView object.
	 */
	public final void attachAndMeasure(FlexLayoutManager parent, View child, FlexLayoutParams lp, long m) {
		if(child instanceof PaddingScalable) {
			if (!((PaddingScalable)child).isPaddingScaled()) {
				((PaddingScalable)child).scalePadding(MeasureSpec.getSize(parent.getWidthSpec()));
			}
		}
		
		// The view is added before resolveSize, which may measure it.
		parent.addView(child);
		
		// resolve metrics of all flex views 
		resolveSize(parent, child, lp, m);
		
		applyMeasuredSize(parent, child, lp);
	}
	
	/**
	 * Layout {@link View} child with dimension defined in rect.
	 * @param parent
	 * 		{@link FlexLayoutManager} container parameter. This could hold any container view that
	 * 		contains the given flexView parameter as its child
	 * @param child
	 * 		{@link View} flexView to be aligned by the strategy.
	 */
	public static void layoutWithRect(FlexLayoutManager parent, View child,
														FlexLayoutParams lp, Rect rect) {
		parent.layoutDecorated(child, rect.left, rect.top, rect.right, rect.bottom);
		parent.onChildLaidOut(child);
		if (lp.layoutCallback != null) {
			lp.layoutCallback.doLayout();
		}
	}


	private void applyConstraints(FlexParent parent, View child, FlexLayoutParams lp, long m) {
		// resolve metrics of all flex views
		resolveWidth(parent, lp, m);

		resolveHeight(parent, lp, m);

		onPreMeasure(parent, lp, m);

		onPostMeasure(parent, lp, m);
	    
		resolveSize(parent, child, lp, m);

		applyMeasuredSize(parent, child, lp);
	}

	private void applyConstraintsNoView(FlexParent parent, View child, FlexLayoutParams lp, long m) {
		// resolve metrics of all flex views
		resolveWidth(parent, lp, m);

		resolveHeight(parent, lp, m);

		onPreMeasure(parent, lp, m);

		onPostMeasure(parent, lp, m);


	}
	
	/**
	 * Resolve the height and height values as well as the minHeight, maxHeight,
	 * minWidth, and maxWidth values.
	 *
	 * @param parent
	 * 		{@link FlexParent} container parameter. This could hold any container view that
	 * 		contains the given flexView parameter as its child
	 * @param child
	 * 		{@link View} flexView to be aligned by the strategy.
	 * @param lp
	 * 		{@link FlexLayoutParams} the flexView object.
	 */
	private void resolveSize(FlexParent parent, View child, FlexLayoutParams lp, long m) {
		// resolve width values
		int width = 0;
		int height = 0;

		// only when no explicit width is set
		if (lp.width == 9221120237041090560L) {
			// A nonzero bounds width means resolveWidth or an earlier step set a spec, whose size
			// is reused.
			if (lp.bounds.width != 0) {
				width = MeasureSpec.getSize(lp.bounds.width);
			} else if (child instanceof Checkable) {
				// use the view's own default width
				width = (int) FlexValueUtil.toPixels(((Checkable)child).getDefaultWidth(), m, parent.getWidthSpec());
			}

			// resolve minWidth values
			if (lp.minWidth != 9221120237041090560L) {
				int minWidth = (int) FlexValueUtil.toPixels(lp.minWidth, m, parent.getWidthSpec());
				// With no width yet, a non-Checkable view is measured unconstrained so the minimum
				// compares against its natural width.
				if (lp.bounds.width == 0 && !(child instanceof Checkable)) {
					child.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED),
							lp.bounds.height != 0 ? lp.bounds.height : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					width = child.getMeasuredWidth();
				}
				width = Math.max(width, minWidth);
				child.setMinimumWidth(minWidth);

				if (lp.record != null) {
					lp.record.minWidth = minWidth;
				}
				// The result is stored as an EXACTLY spec, with negatives clamped to 0.
				lp.bounds.width = MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, MeasureSpec.EXACTLY);
			} else {
				if (lp.record != null) {
					lp.record.minWidth = 0;
				}
				child.setMinimumWidth(0);
			}

			// resolve maxWidth values.
			if (lp.maxWidth != 9221120237041090560L) {
				int maxWidth = (int) FlexValueUtil.toPixels(lp.maxWidth, m, parent.getWidthSpec());
				if (lp.bounds.width == 0 && !(child instanceof Checkable)) {
					// The measurement is capped at most at maxWidth, then clamped again in case
					// the view reports more.
					child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
							lp.bounds.height != 0 ? lp.bounds.height : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					width = child.getMeasuredWidth();
				}
				width = Math.min(width, maxWidth);
				if (lp.record != null) {
					lp.record.maxWidth = maxWidth;
				}
				lp.bounds.width = MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, MeasureSpec.EXACTLY);
			}
			// if I suppose to save width measured
			if (child instanceof Checkable) {
				lp.bounds.width = MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, MeasureSpec.EXACTLY);
			}
		}

		// only when no explicit height is set
		if (lp.height == 9221120237041090560L) {
			if (lp.bounds.height != 0) {
				height = MeasureSpec.getSize(lp.bounds.height);
			} else {
				if (child instanceof Checkable) {
					// use the view's own default height
					height = (int) FlexValueUtil.toPixels(((Checkable)child).getDefaultHeight(), m, parent.getHeightSpec());
				}
				if (child instanceof FlexCollapsible) {
					FlexCollapsible container = (FlexCollapsible)child;
					if (container.isAutoGrowHeight()) {
						// An auto growing collapsible takes its height from its content, starting
						// from the default height.
						height = measureContentHeight(child, height);
					}
				}
			}

			// resolve minHeight values.
			if (lp.minHeight != 9221120237041090560L) {
				int minHeight = (int) FlexValueUtil.toPixels(lp.minHeight, m, parent.getHeightSpec());
				if (lp.bounds.height == 0 && !(child instanceof Checkable)) {
					child.measure(lp.bounds.width != 0 ? lp.bounds.width : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					height = child.getMeasuredHeight();
				}
				height = Math.max(height, minHeight);
				child.setMinimumHeight(minHeight);

				if (lp.record != null) {
					lp.record.minHeight = minHeight;
				}
				lp.bounds.height = MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, MeasureSpec.EXACTLY);
			} else {
				if (lp.record != null) {
					lp.record.minHeight = 0;
				}
				child.setMinimumHeight(0);
			}

			// resolve maxHeight values.
			if (lp.maxHeight != 9221120237041090560L) {
				int maxHeight = (int) FlexValueUtil.toPixels(lp.maxHeight, m, parent.getHeightSpec());
				if (lp.bounds.height == 0 && !(child instanceof Checkable)) {
					child.measure(lp.bounds.width != 0 ? lp.bounds.width : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
					height = child.getMeasuredHeight();
				}
				height = Math.min(height, maxHeight);
				if (lp.record != null) {
					lp.record.maxHeight = maxHeight;
				}
				lp.bounds.height = MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, MeasureSpec.EXACTLY);
			}

			if (child instanceof Checkable) {
				lp.bounds.height = MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, MeasureSpec.EXACTLY);
			}
		}
	}

	/**
	 * Measure the height of the view's content. Returns available unchanged when a child
	 * uses percentage based vertical values.
	 */
	public final int measureContentHeight(View view, int available) {
		int contentHeight = 0;
		if (view instanceof FlexParent) {
			FlexParent flexParent = (FlexParent)view;
			int childCount = flexParent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				int currentHeight = 0;
				View child = flexParent.getChildAt(i);
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				long m = getParentOffset(flexParent, child);
	            FlexLayoutParams lp = (FlexLayoutParams) child.getLayoutParams();
	            // Any vertical value that is relative, either by its own unit or by inheriting the
	            // unit m when it carries none, makes the content height depend on the container's
	            // height, so the given available height is returned unchanged instead of a
	            // measured one.
	            if ((lp.start != 9221120237041090560L && (FlexValueUtil.getUnit(lp.start) == 536870912L || (FlexValueUtil.getUnit(lp.start) == 0L && m == 536870912L))) ||
	        			(lp.end != 9221120237041090560L && (FlexValueUtil.getUnit(lp.end) == 536870912L || (FlexValueUtil.getUnit(lp.end) == 0L && m == 536870912L))) ||
	        			(lp.margin != 9221120237041090560L && (FlexValueUtil.getUnit(lp.margin) == 536870912L || (FlexValueUtil.getUnit(lp.margin) == 0L && m == 536870912L))) ||
	        			(lp.height != 9221120237041090560L && (FlexValueUtil.getUnit(lp.height) == 536870912L || (FlexValueUtil.getUnit(lp.height) == 0L && m == 536870912L))) ||
	        			(lp.minHeight != 9221120237041090560L && (FlexValueUtil.getUnit(lp.minHeight) == 536870912L || (FlexValueUtil.getUnit(lp.minHeight) == 0L && m == 536870912L))) ||
	        			(lp.maxHeight != 9221120237041090560L && (FlexValueUtil.getUnit(lp.maxHeight) == 536870912L || (FlexValueUtil.getUnit(lp.maxHeight) == 0L && m == 536870912L)))){
	        		return available;
	            }
	            
				lp.bounds = new FlexBounds();
	            // Fetching a strategy here also replaces the shared instance as a side effect.
	            FlexLayoutStrategy strategy = FlexLayoutStrategy.forMode(((Cleanable)flexParent).getFlexLayoutMode());
	           
	            // resolve metrics of all flex views 
	            if(child instanceof PaddingScalable) {
	            	if (!((PaddingScalable)child).isPaddingScaled()) {
	            		((PaddingScalable)child).scalePadding(MeasureSpec.getSize(flexParent.getWidthSpec()));
	            	}
	            }
	        	
	            resolveWidth(flexParent, lp, m);
	        	resolveHeight(flexParent, lp, m);
				strategy.onPreMeasure(flexParent, lp, m);

	        	strategy.resolveSize(flexParent, child, lp, m);
        		applyMeasuredSize(flexParent, child, lp);
	        	
        		View prev = null;
				int prevIndex = ((Cleanable)flexParent).indexOfChild(child);
				if (prevIndex > 0) {
					prev = ((Cleanable)flexParent).getChildAt(prevIndex - 1);
				}
				strategy.onChildLayout(flexParent, child, lp, prev, m);
				
				if (!((Cleanable)view).isDirty()) {
					((Cleanable)view).cleanChild(child);
				}

				lp = (FlexLayoutParams) child.getLayoutParams();
				int bottomChild = 0;
				if (lp.start != 9221120237041090560L) {
					if (lp.height != 9221120237041090560L) {
						// With an explicit height the child's bottom is taken as its start plus
						// half its height, for example start 20 and height 60 give 50.
						bottomChild = (int) FlexValueUtil.toPixels(lp.start, m, flexParent.getHeightSpec())
								+ (int) FlexValueUtil.toPixels(lp.height, m, flexParent.getHeightSpec()) / 2;
					} else if (lp.end != 9221120237041090560L) {
						int startParent = (int)FlexValueUtil.toPixels(lp.start, m, flexParent.getHeightSpec());
						int endParent = (int)FlexValueUtil.toPixels(lp.end, m, flexParent.getHeightSpec());
						switch(((Cleanable)flexParent).getFlexLayoutMode()){
							case 1:
								// Row mode with both start and end set: for example start 40 and
								// end 10 give (40 - 10) * 2 + 10 = 70.
								bottomChild = (startParent - endParent) * 2 + endParent;
								break;
							case 2:
							case 3:
								// Column and wrap modes add half of the bounds height to the
								// start; the bounds height is the value stored by
								// applyMeasuredSize.
								bottomChild = startParent + lp.bounds.height / 2;
								break;
						}
					} else {
						bottomChild = (int) FlexValueUtil.toPixels(lp.start, m, flexParent.getHeightSpec())
								+ lp.bounds.height / 2;
					}
				} else if (lp.end != 9221120237041090560L) {
					if (lp.height != 9221120237041090560L) {
						bottomChild = (int) FlexValueUtil.toPixels(lp.end, m, flexParent.getHeightSpec())
								+ (int) FlexValueUtil.toPixels(lp.height, m, flexParent.getHeightSpec());
					} else {
						bottomChild = (int) FlexValueUtil.toPixels(lp.end, m, flexParent.getHeightSpec())
								+ lp.bounds.height;
					}
				} else if (lp.height != 9221120237041090560L) {
					bottomChild = (int) FlexValueUtil.toPixels(lp.height, m, flexParent.getHeightSpec());
				} else {
					bottomChild = lp.bounds.height;
				}
				if (lp.margin != 9221120237041090560L) {
					bottomChild += (int) FlexValueUtil.toPixels(lp.margin, m, flexParent.getHeightSpec());
				}
				currentHeight = bottomChild;
		        // Row and column children overlap, so the tallest child wins; wrap children are
		        // summed, for example 50 and 30 give 80.
		        switch(((Cleanable)flexParent).getFlexLayoutMode()){
					case 1:
					case 2:
						if (currentHeight > contentHeight) {
							contentHeight = currentHeight;
						}
						break;
					case 3:
						contentHeight += currentHeight;
						break;
				}
			}
		} else {
			// A view that is not a flex container is measured with its resolved width, or
			// unconstrained when none is resolved, and unconstrained height, and the measured
			// height is the content height.
			FlexLayoutParams lp = (FlexLayoutParams)view.getLayoutParams();
			view.measure(lp.bounds.width != 0 ? 
					lp.bounds.width : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			contentHeight = view.getMeasuredHeight();
		}
		
		return contentHeight;
	}
	
	/**
	 * Resolve the width value as a measureSpec.
	 *
	 * @param parent
	 * 		{@link FlexParent} container parameter. This could hold any container view that
	 * 		contains the given flexView parameter as its child
	 * @param lp
	 * 		{@link FlexLayoutParams} the flexView object.
	 */
	private static void resolveWidth(FlexParent parent, FlexLayoutParams lp, long m) {
		// The unset marker leaves bounds.width untouched; -2 makes it an UNSPECIFIED spec sized by
		// the parent's width spec.
		if (lp.width != 9221120237041090560L && lp.width != -2) {
			int width = (int) FlexValueUtil.toPixels(lp.width, m, parent.getWidthSpec());
			// negative widths are clamped to 0
			lp.bounds.width = MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, MeasureSpec.EXACTLY);
		} else if (lp.width == -2) {
			lp.bounds.width = MeasureSpec.makeMeasureSpec(parent.getWidthSpec(), MeasureSpec.UNSPECIFIED);
		}
	}
	
	
	/**
	 * Hook called after the width and height values are resolved, before the view is measured.
	 *
	 * @param parent
	 * 		{@link FlexParent} container parameter. This could hold any container view that
	 * 		contains the given flexView parameter as its child
	 * @param lp
	 * 		{@link FlexLayoutParams} the flexView object.
	 */
	protected void onPreMeasure(FlexParent parent, FlexLayoutParams lp, long m) {
	}


	/**
	 * Resolve the height value as a measureSpec.
	 *
	 * @param parent
	 * 		{@link FlexParent} container parameter. This could hold any container view that
	 * 		contains the given flexView parameter as its child
	 * @param lp
	 * 		{@link FlexLayoutParams} the flexView object.
	 */
	private static void resolveHeight(FlexParent parent, FlexLayoutParams lp, long m) {
		if (lp.height != 9221120237041090560L && lp.height != -2) {
			int height = (int) FlexValueUtil.toPixels(lp.height, m, parent.getHeightSpec());
			// negative heights are clamped to 0
			lp.bounds.height =  MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, MeasureSpec.EXACTLY);
		} else if(lp.height == -2) {
			lp.bounds.height =  MeasureSpec.makeMeasureSpec(parent.getHeightSpec(), MeasureSpec.UNSPECIFIED);
		}
	}


	/**
	 * Hook called after {@link #onPreMeasure}, before the view is measured.
	 *
	 * @param parent
	 * 		{@link FlexParent} container parameter. This could hold any container view that
	 * 		contains the given flexView parameter as its child
	 * @param lp
	 * 		{@link FlexLayoutParams} the flexView object.
	 */
	protected void onPostMeasure(FlexParent parent, FlexLayoutParams lp, long m) {
	}

	private static void applyMeasuredSize(FlexParent parent, View child, FlexLayoutParams lp) {
		// let the parent measure the child and store the result
		int[] size = parent.measureChildSize(child, lp);
		
		// The parent's measured size overrides whatever resolveSize put in bounds.
		lp.bounds.width = size[0];
		lp.bounds.height = size[1];

		if (lp.record != null) {
			lp.record.width = lp.bounds.width;
			lp.record.height = lp.bounds.height;
			// Without an explicit maximum the measured size is recorded as the maximum.
			if (lp.maxWidth == 9221120237041090560L) {
				lp.record.maxWidth = lp.bounds.width;
			}
			if (lp.maxHeight == 9221120237041090560L) {
				lp.record.maxHeight = lp.bounds.height;
			}
		}
	}

	/**
	 * Method called after the native flexView is measured. This allows for preliminary
	 * processing of variables prior to the layout of the flexView.
	 *
	 * @param parent
	 * 		{@link FlexParent} container parameter. This could hold any container view that
	 * 		contains the given flexView parameter as its child
	 * @param child
	 * 		{@link View} flexView to be aligned by the strategy
	 * @param lp
	 * 		{@link FlexLayoutParams} the flexView object.
	 */
	protected void onChildLayout(FlexParent parent, View child, FlexLayoutParams lp, View prev, long m) {
		// The measure hook always runs before the place hook.
		onChildMeasure(parent, lp, prev, m);
		onChildPlace(parent, lp, prev, m);
	}

	/**
	 * Method called after the native flexView is measured. This allows for preliminary
	 * processing of variables prior to the layout of the flexView.
	 *
	 * @param parent
	 * 		{@link FlexParent} container parameter. This could hold any container view that
	 * 		contains the given flexView parameter as its child
	 * @param lp
	 * 		{@link FlexLayoutParams} the flexView object.
	 */
	protected void onChildMeasure(FlexParent parent, FlexLayoutParams lp, View prev, long m) {
	}


	/**
	 * Method called after {@link #onChildMeasure}, prior to the layout of the flexView.
	 *
	 * @param parent
	 * 		{@link FlexParent} container parameter. This could hold any container view that
	 * 		contains the given flexView parameter as its child
	 * @param lp
	 * 		{@link FlexLayoutParams} the flexView object.
	 */
	protected void onChildPlace(FlexParent parent, FlexLayoutParams lp, View prev, long m) {
	}
	
	/**
	 * Method to find the value passed as m to {@link FlexValueUtil#toPixels} for a child
	 * @param parent
	 * 		{@link FlexParent} the container of the flexView
	 * @param child
	 * 		{@link View} the flexView
	 * @return the given parent offset based on flexView type
	 */
	private static long getParentOffset(FlexParent parent, View child) {
		long parentOffset = parent.getDefaultUnit();
		// A Cleanable child supplies its own unit; a wrapper uses its first child, which must be
		// Cleanable or the cast fails.
		if (child instanceof Cleanable) {
			parentOffset = ((Cleanable)child).getDefaultUnit();
		} else if (child instanceof  FlexWrapperView) {
			// use the wrapped view
			Cleanable cleanable = (Cleanable) ((FlexWrapperView) child).getChildAt(0);
			parentOffset = cleanable.getDefaultUnit();
		}

		return parentOffset;
	}

	public final void layoutItemAt(FlexLayoutManager parent, RecyclerView.Recycler recycler, Rect mrect,
								   SparseArray<Rect> horizontalRec, int position,
								   ArrayList<Integer> currentOutOfBrowser) {
		// item is currently out of bounds
		if(currentOutOfBrowser.contains(position))
		{
			// Get children layout params if existed
			FlexLayoutParams lp = parent.getLayoutParamsAt(position);
			lp.bounds = new FlexBounds();
			long m = parent.getDefaultUnitAt(position);
			applyConstraintsNoView(parent, null, lp, m);
			onChildLayout(parent, null, lp, null, m);

			int width = MeasureSpec.getSize(lp.bounds.width);
			int height = MeasureSpec.getSize(lp.bounds.height);

			// Offset rectangle by scroll position
			int horizontalOffset = -parent.getScrollOffsetX();
			int verticalOffset = -parent.getScrollOffsetY();

			Rect bounds = new Rect(lp.bounds.x, lp.bounds.y, lp.bounds.x + width, lp.bounds.y + height);
			Rect offsetBound = new Rect();
			offsetBound.left = bounds.left  + horizontalOffset;
			offsetBound.right = bounds.right + horizontalOffset;
			offsetBound.top = bounds.top + verticalOffset;
			offsetBound.bottom = bounds.bottom + verticalOffset;

			horizontalRec.put(position, offsetBound);


			if(offsetBound.intersects(mrect.left, mrect.top, mrect.right, mrect.bottom))
			{
				View child = recycler.getViewForPosition(position);
				FlexLayoutParams childLp = ((Cleanable) child).getFlexLayoutParams();

				attachAndMeasure(parent, child, childLp, m);
				onChildLayout(parent, child, childLp, null, m);
				layoutWithRect(parent, child, childLp, offsetBound);

				// the item is no longer out of bounds
				currentOutOfBrowser.remove(currentOutOfBrowser.indexOf(position));
				parent.outOfBoundsChanged = true;
			}
		}
		else { // item is currently attached
			// store child to Layout
			View child = null;

			// An item not in the out of bounds list must have an attached view, or the cast below
			// fails.
			child = parent.findViewByPosition(position);
			FlexLayoutParams lp = ((Cleanable) child).getFlexLayoutParams();

			// resolve metrics of all flex views
			long m = parent.getDefaultUnitAt(position);
			this.applyConstraintsNoView(parent, child, lp, m);
			onChildLayout(parent, child, lp, null, m);

			int width = MeasureSpec.getSize(lp.bounds.width);
			int height = MeasureSpec.getSize(lp.bounds.height);

			Rect bounds1 = new Rect(lp.bounds.x, lp.bounds.y,
					lp.bounds.x + width, lp.bounds.y + height);

			// Offset rectangle by scroll position
			int horizontalOffset = -parent.getScrollOffsetX();
			int verticalOffset = -parent.getScrollOffsetY();

			// Fill rectangle coordinator
			Rect offsetBound = new Rect();
			offsetBound.left = bounds1.left + horizontalOffset;
			offsetBound.right = bounds1.right + horizontalOffset;
			offsetBound.top = bounds1.top + verticalOffset;
			offsetBound.bottom = bounds1.bottom + verticalOffset;

			horizontalRec.put(position, offsetBound);

			// forceLayout makes the following measure and layout run even if the view's size did
			// not change.
			child.forceLayout();

			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

			parent.layoutDecorated(child, offsetBound.left, offsetBound.top, offsetBound.right, offsetBound.bottom);
		}
	}

	/**
	 * Run {@link #onAfterChild} for every visible child.
	 *
	 * @param parent the container
	 */
	public final void applyChildrenLayout(FlexParent parent) {
		View prev = null;
		View currChild = null;
		int childrenCount = parent.getChildCount();
		for(int i = 0; i < childrenCount; i++) {
			// skip invisible flex children
			if (parent.getChildAt(i).getVisibility() == View.GONE) {
				continue;
			}

			// remember the previous visible child
			if (currChild != null) {
				prev = currChild;
			}

			currChild = parent.getChildAt(i);
			if (currChild instanceof PaddingScalable) {
				PaddingScalable psChild = (PaddingScalable)currChild;
				if (!psChild.isPaddingScaled()) {
					psChild.scalePadding(MeasureSpec.getSize(parent.getWidthSpec()));
				}
			}
			FlexLayoutParams lParams = (FlexLayoutParams)currChild.getLayoutParams();

			// The returned unit is discarded here.
			getParentOffset(parent, currChild);

			// set alignment through
			onAfterChild(parent, lParams, prev);

			// clean dirty
			if(((Cleanable) parent).isDirty()){
				((Cleanable) parent).cleanChild(currChild);
			}
		}
	}

	protected void onAfterChild(FlexParent parent, FlexLayoutParams lParams, View currChild) {

	}

	/**
	 * Run {@link #onBeforeChild} for every visible child.
	 *
	 * @param parent the container
	 */
	public final void applyChildrenMeasure(FlexParent parent) {
		View prev = null;
		View currChild = null;
		int childrenCount = parent.getChildCount();
		for(int i = 0; i < childrenCount; i++) {
			// skip invisible flex children
			if (parent.getChildAt(i).getVisibility() == View.GONE) {
				continue;
			}

			// remember the previous visible child
			if (currChild != null) {
				prev = currChild;
			}

			currChild = parent.getChildAt(i);
			if (currChild instanceof PaddingScalable) {
				PaddingScalable psChild = (PaddingScalable)currChild;
				if (!psChild.isPaddingScaled()) {
					psChild.scalePadding(MeasureSpec.getSize(parent.getWidthSpec()));
				}
			}
			FlexLayoutParams lParams = (FlexLayoutParams)currChild.getLayoutParams();

			getParentOffset(parent, currChild);

			// set alignment through
			onBeforeChild(parent, lParams, prev);

			// clean dirty
			if(((Cleanable) parent).isDirty()){
				((Cleanable) parent).cleanChild(currChild);
			}
		}
	}

	protected void onBeforeChild(FlexParent parent, FlexLayoutParams lParams, View prev) {

	}
}
