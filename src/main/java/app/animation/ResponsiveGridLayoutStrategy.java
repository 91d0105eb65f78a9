/*
 * Groups visible children into rows on a 12-column grid, with spans and offsets chosen by the
 * current orientation, then places each child within its row. splitRows must run first in every
 * pass: it records the orientation and rewrites each child's width and left as percentages.
 * resolveWidth and positionX then turn those percentages into pixels, less item spacing and
 * content padding. layoutChildren resets the other constraints and the frame, sizes and places
 * each row, and adds the row's top once the row height is known. arrangeChildren re-places each
 * row right to left, and measureGridContentHeight repeats the split and sizing only to total the
 * height.
 */
package app.animation;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;

import app.animation.FlexNativeView.FlexLayoutParams;
import app.animation.FlexNativeView.FlexUnits;
import app.animation.FlexNativeView.ChildFrame;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

/**
 * Lays children out in rows on a 12-column grid. Each child's width and left offset come from its
 * span values for the current orientation.
 */
public final class ResponsiveGridLayoutStrategy extends FlexLayoutEngine
{
	/**
	 * One grid row. Its height is the tallest resolved frame height among its views and starts at
	 * 0.
	 */
	public final class Row
	{
		/**
		 * Holds the children in insertion order. That order decides which child acts as the
		 * previous sibling when x is placed.
		 */
		ArrayList<View> views;
		public int height;

		public Row()
		{
			views = new ArrayList<View>();
			height = 0;
		}

		public final void addView(View child)
		{
			views.add(child);
		}
	}

	@Override
	protected void resolveWidth(LayoutContainer instance, FlexLayoutParams l, long layoutTime)
	{
		// Width is left untouched when it is the unset marker or -2.
		if (l.width != FlexUnits.NOT_SET && l.width != -2L)
		{
			int width = 0;
			// The container is cast to FlexNativeView, so passing any other LayoutContainer throws
			// ClassCastException.
			Rect padding = ((FlexNativeView) instance).getContentPadding();
			width = instance.getInnerWidth();
			if (padding != null)
			{
				width -= padding.left + padding.right;
			}
			
			// Example: inner width 400, padding 10 and 10, width 25% gives 380 × 25% = 95. With
			// item spacing 5 the width becomes 95 - 10 = 85.
			width = (int) FlexUnits.resolve(l.width, layoutTime, width);
			// Subtracts one item spacing on each side of the child. The result is clamped at 0
			// below so the spec is never built from a negative size.
			width -= 2 * ((FlexNativeView) instance).getItemSpacing();
			final int measureWidth = (width > 0) ? width : 0;
			l.frame.width = View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.EXACTLY);
		}
	}

	@Override
	protected void positionY(LayoutContainer instance, FlexLayoutParams l, View prev, long layoutTime)
	{
		// This y is relative to the row. layoutChildren adds the row's top once every row height
		// is known.
		l.frame.y = ((FlexNativeView) instance).getRowSpacing();
		// Top padding is added to every child in every row, not only the first row. layoutChildren
		// then adds the row's top on top of it.
		Rect padding = ((FlexNativeView) instance).getContentPadding();
		if (padding != null)
		{
			l.frame.y += padding.top;
		}
	}

	@Override
	protected void positionX(LayoutContainer instance, FlexLayoutParams l, View prev, long layoutTime)
	{
		int parentWidth = instance.getInnerWidth();
		Rect padding = ((FlexNativeView) instance).getContentPadding();
		if (padding != null)
		{
			parentWidth -= padding.left + padding.right;
		}

		// The left value is the offset percentage written by setPercentOffset, resolved against
		// the same padded width as resolveWidth. It is 0 when left is unset.
		int left = 0;
		if (l.left != FlexUnits.NOT_SET)
		{
			left = (int) FlexUnits.resolve(l.left, layoutTime, parentWidth);
		}
		
		int spacing = ((FlexNativeView) instance).getItemSpacing();
		// Keeps the spacing in the frame so the next sibling can step past this child's trailing
		// gap.
		l.frame.marginLeft = left + spacing;
		l.frame.marginRight = spacing;
		// Left padding goes only on the first child in a row. Later children start from the
		// previous x, which already includes it.
		if (padding != null && prev == null)
		{
			l.frame.marginLeft += padding.left;
		}
		if (prev != null)
		{
			FlexLayoutParams prevParams = (FlexLayoutParams) prev.getLayoutParams();
			if (prevParams != null && prevParams.frame != null)
			{
				// Starts this child at the previous sibling's right edge plus that sibling's
				// trailing spacing.
				l.frame.x += prevParams.frame.x + prevParams.frame.width + prevParams.frame.marginRight;
			}
			// Example: padding left 10, spacing 5, no offset. The first child gets marginLeft 15
			// and x 15 on a fresh frame. The next child starts at 15 + 85 + 5 = 105, plus its own
			// marginLeft 5, giving x 110.
			l.frame.x += l.frame.marginLeft;
		}
		else
		{
			l.frame.x += l.frame.marginLeft;
		}
	}

	@Override
	protected void resolvePreviousSibling(LayoutContainer instance, View c, FlexLayoutParams l, View prev, long layoutTime)
	{
		super.resolvePreviousSibling(instance, c, l, prev, layoutTime);
		if (l.resolved != null)
		{
			// Mirrors the resolved frame into the resolved params. Right becomes the spacing, and
			// bottom becomes the gap down to the container's inner height.
			l.resolved.left = l.frame.marginLeft;
			l.resolved.top = l.frame.y;
			l.resolved.right = l.frame.marginRight;
			// In layoutChildren this runs before the row top is added to frame.y, so top, bottom
			// and centerY are relative to the row, not the container.
			l.resolved.bottom = instance.getInnerHeight() - (l.frame.y + l.frame.height);
			l.resolved.centerX = l.frame.marginLeft + (l.frame.width / 2);
			l.resolved.centerY = l.frame.y + (l.frame.height / 2);
		}
	}
	
	/**
	 * Places a row right to left. The first child sits flush with the inner right edge, less right
	 * padding, and each later one steps left of the previous.
	 */
	@Override
	protected void onRearrangeChild(LayoutContainer instance, FlexLayoutParams l, View prev)
	{
		Rect padding = ((FlexNativeView) instance).getContentPadding();
		if (prev != null)
		{
			FlexLayoutParams prevParams = (FlexLayoutParams) prev.getLayoutParams();
			if (prevParams != null && prevParams.frame != null)
			{
				// Removes the previous child's offsetX to get its slot start, then moves left by
				// this child's width and spacing.
				l.frame.x = prevParams.frame.x - prevParams.frame.marginLeft;
			}
			// Example: the first child gets 400 - (85 + 5) - right padding 10 = 300. The next gets
			// slot start 300 - 5 = 295, then 295 - 90 = 205.
			l.frame.x -= l.frame.width + l.frame.marginRight;
		}
		else
		{
			l.frame.x = instance.getInnerRight() - (l.frame.width + l.frame.marginRight);
			if (padding != null)
			{
				l.frame.x -= padding.right;
			}
		}
	}

	/**
	 * Set by splitRows, then read by getSpanWidth and getSpanOffset. Those two must run only after
	 * splitRows has updated it.
	 */
	private int orientation = Configuration.ORIENTATION_UNDEFINED;

	@Override
	public void layoutChildren(FlexNativeView instance)
	{
		// Rows are rebuilt on every pass, which also refreshes the orientation and rewrites each
		// child's width and left percentages.
		ArrayList<Row> rows = splitRows(instance);
		int rcount = rows.size();
		// Holds the top of the current row, starting at 0 before any padding or spacing.
		int next_y = 0;
		for (int i = 0; i < rcount; i++)
		{
			View prev = null;
			Row row = rows.get(i);
			for (final View view : row.views)
			{
				FlexLayoutParams l = (FlexLayoutParams) view.getLayoutParams();
				// every constraint except width and left is reset to the unset marker
				l.right = FlexUnits.NOT_SET;
				l.top = FlexUnits.NOT_SET;
				l.bottom = FlexUnits.NOT_SET;
				l.marginLeft = FlexUnits.NOT_SET;
				l.marginTop = FlexUnits.NOT_SET;
				l.marginRight = FlexUnits.NOT_SET;
				l.marginBottom = FlexUnits.NOT_SET;
				l.centerX = FlexUnits.NOT_SET;
				l.centerY = FlexUnits.NOT_SET;
				// A fresh frame stops the += steps in onResolveSibling from adding onto the
				// previous pass's values.
				l.frame = new ChildFrame();
				long layoutTime = getLayoutSpan(instance, view);
				// Size is resolved before sibling placement because x and the resolved centre values
				// read frame.width.
				resolveChildSize(instance, view, l, layoutTime);
				// prev is reset to null at the start of each row, so every row's first child is
				// placed from the left padding again.
				resolvePreviousSibling(instance, view, l, prev, layoutTime);
				prev = view;
				
				int bottom = l.frame.height;
				if (row.height < bottom)
				{
					row.height = bottom;
				}
			}
			
			// Second pass over the row, run once its height is final, so every child gets the same
			// row top.
			for (final View view : row.views)
			{
				FlexLayoutParams l = (FlexLayoutParams) view.getLayoutParams();
				// Example: a first row of height 40 with row spacing 8 gives the second row's
				// children 48 added to their in-row y.
				l.frame.y += next_y;
				// In non-deferred mode, child layout is requested here, after the final y is
				// known.
				if (!instance.isDeferredLayout())
				{
					((LayoutContainer)instance).requestChildLayout(view);
				}
			}
			// Row spacing is added after every row, including the last.
			next_y += row.height + instance.getRowSpacing();
		}
	}
	
	/**
	 * Returns 0 for a non-container, and the given height if any visible child fills. Otherwise it
	 * returns the row heights plus one row spacing per row plus vertical padding. Example: rows of
	 * 40 and 60, spacing 8, padding 5 and 5 give 40+8+60+8+10 = 126.
	 */
	public int measureGridContentHeight(View view, int height)
	{
		// Only a LayoutContainer is measured. Any other view contributes 0.
		if (!(view instanceof LayoutContainer))
		{
			return 0;
		}
		
		LayoutContainer container = (LayoutContainer) view;
		int count = container.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child =  container.getChildAt(i);
			if (child.getVisibility() == View.GONE)
			{
				continue;
			}
			long layoutTime = getLayoutSpan(container, child);
			FlexLayoutParams l = (FlexLayoutParams) child.getLayoutParams();
			// One visible fill-size child ends the search and returns the caller's height
			// unchanged, with no rows measured.
			if (isFillSize(l, layoutTime))
			{
				return height;
			}
		}

		ResponsiveGridLayoutStrategy helper = this;
		ArrayList<Row> rows = helper.splitRows((LayoutContainer) view);
		int rcount = rows.size();
		int next_y = 0;
		for (int i = 0; i < rcount; i++)
		{
			Row row = rows.get(i);
			for (final View child : row.views)
			{
				FlexLayoutParams l = (FlexLayoutParams) child.getLayoutParams();
				// Replaces the child's frame, so any frame from an earlier layout pass is
				// discarded.
				l.frame = new ChildFrame();
				long layoutTime = helper.getLayoutSpan(container, child);
				// Only sizing is done here. x and y are never computed, so this pass affects only
				// each child's frame size.
				helper.resolveChildSize(container, child, l, layoutTime);
				
				int bottom = l.frame.height;
				if (row.height < bottom)
				{
					row.height = bottom;
				}
			}
			next_y += row.height + ((FlexNativeView) container).getRowSpacing();
		}
		Rect padding = ((FlexNativeView) container).getContentPadding();
		if (padding != null)
		{
			next_y += padding.top + padding.bottom;
		}
		
		return next_y;
	}
	
	/**
	 * A visible child joins the current row while its width span plus offset span keeps the row
	 * total at 12 or below. Example: 4+0 then 6+2 fill one row, and a following 3+0 starts the
	 * next.
	 */
	public ArrayList<Row> splitRows(LayoutContainer instance)
	{
		// Orientation is read fresh on each call, so rotating switches between portrait and
		// landscape spans.
		Configuration config = KonyMain.getAppContext().getResources().getConfiguration();
		// This write is the only update of the orientation field, so the span getters depend on
		// this call having run.
		orientation = config.orientation;
		
		ArrayList<Row> rows = new ArrayList<Row>();
		int total_span = 0;
		int pos_count = instance.getChildCount();
		Row row = new Row();
		for (int pos = 0; pos < pos_count; pos++)
		{
			View child = instance.getChildAt(pos);
			// Only GONE children are skipped. INVISIBLE children still take grid columns.
			if ((instance.getChildAt(pos)).getVisibility() == View.GONE) 
			{
				continue;
			}
			// Besides returning the span, this rewrites the child's width.
			int span = getSpanWidth(child); 
			int leftSpan = getSpanOffset(child);
			// rows are laid out on a 12 column grid
			if ((total_span + span + leftSpan) > 12)
			{
				// A child whose spans alone exceed 12 gets a row to itself rather than being
				// retried forever.
				if (total_span == 0)
				{
					// Example: a child with span 10 and offset 4 on an empty row is placed alone.
					// The row is then closed, so the next child starts a fresh row.
					setPercentOffset(child, leftSpan);
					row.addView(child);
				}
				else
				{
					// retry this child in the next row
					pos--;
				}
				total_span = 0;
				rows.add(row);
				row = new Row();
			} else {
				setPercentOffset(child, leftSpan);
				row.addView(child);
				total_span += span + leftSpan;
			}
		}
		// Always appends the last row, so the result is never empty, even with no visible
		// children.
		rows.add(row);
		return rows;
	}
	
	private int getSpanWidth(View view)
	{
		FlexLayoutParams l = (FlexLayoutParams) view.getLayoutParams();
		int span = 0;
		// Any orientation other than portrait, including undefined, uses the landscape span
		// values.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			span = l.spanPortrait;
		}
		else
		{
			span = l.spanLandscape;
		}
		// Span as a percentage of the row: 3 spans become 25.0.
		l.width = FlexUnits.encode(((span / 12d) * 100), FlexUnits.UNIT_PERCENT);
		return span;
	}

	private int getSpanOffset(View view)
	{
		FlexLayoutParams l = (FlexLayoutParams) view.getLayoutParams();
		int span = 0;
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			span = l.offsetPortrait;
		}
		else
		{
			span = l.offsetLandscape;
		}

		// Unlike getSpanWidth, this leaves the child's params unchanged. setPercentOffset applies
		// the offset only once the child is placed in a row.
		return span;
	}
	
	private static void setPercentOffset(View view, int span)
	{
		// Offset span as a percentage: 2 spans become about 16.67.
		double percent = ((span / 12d) * 100);
		FlexLayoutParams l = (FlexLayoutParams) view.getLayoutParams();
		// Overwrites any left value the child had with the grid offset each time rows are split.
		l.left = FlexUnits.encode(percent, FlexUnits.UNIT_PERCENT);
	}

	@Override
	public void arrangeChildren(FlexNativeView instance)
	{
		ArrayList<Row> rows = splitRows(instance);
		int rcount = rows.size();
		for (int i = 0; i < rcount; i++)
		{
			// prev is reset for each row, so each row's first child is placed flush against the
			// inner right edge.
			View prev = null;
			Row row = rows.get(i);
			for (final View view : row.views)
			{
				FlexLayoutParams l = (FlexLayoutParams) view.getLayoutParams();
				
				long layoutTime = getLayoutSpan(instance, view);
				// Only x is rewritten here. y and the frame size from the last layoutChildren pass
				// are kept.
				onRearrangeChild(instance, l, prev);
				// Child layout is requested here only in deferred mode, the opposite case to
				// layoutChildren.
				if (instance.isDeferredLayout())
				{
					((LayoutContainer) instance).requestChildLayout(view);
				}
				prev = view;
			}
		}
	}
}
