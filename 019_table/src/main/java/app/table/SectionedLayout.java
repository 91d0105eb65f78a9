/*
 * Lays out a vertical list of sections, each a RowLayout child kept at the same index in both this
 * view and the rows list, holding an optional header or footer followed by item views. When
 * grouped, a bJ divider view sits between consecutive items, so insert and remove translate item
 * indices into child positions. Selection is tracked by selectionMode together with the Boolean
 * tag on each item's indicator, and clicks, context menus and accessibility reach back into this
 * class through the listeners set on every item. Item backgrounds are StateListDrawables picked by
 * position and parity from the edge and corner-radius fields; applyLayout applies them once until
 * resetLayout clears the dirty flag.
 */
package app.table;

import com.solvavo.api.util.RoundedDrawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.B;
import com.solvavo.api.ui.bJ;
import com.solvavo.api.ui.bp;
import com.solvavo.api.ui.bs;
import com.solvavo.api.ui.cq;
import com.solvavo.api.ui.dx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class SectionedLayout extends LinearLayout implements OnMenuItemClickListener, OnCreateContextMenuListener, Layoutable, Marginable, Selectable {

	/**
	 * Starting value for every corner radius and for strokeWidth; the edge setters lower these by
	 * half of an edge's n() value.
	 */
	private static final float DEFAULT_RADIUS = dx.r(10);
	/**
	 * 0 makes restoreSelection do nothing; 1 keeps a single marked indicator through
	 * lastSelectedCell or lastSelectedRow; 2 keeps the marked items in selectedViews.
	 */
	int selectionMode;
	/**
	 * Passed to an indicator's c() when it becomes marked; secondaryKey is passed when it is
	 * unmarked.
	 */
	private String labelKey;
	private String secondaryKey;
	/**
	 * RowLayouts in the same order as this view's children, so rows.get(i) is child i; every add
	 * and remove below changes both together.
	 */
	ArrayList rows;
	dx topEdge;
	private dx bottomEdge;
	private dx leftEdge;
	private dx rightEdge;
	private dx selectedEdge;
	float topCornerRadius = DEFAULT_RADIUS;
	private float bottomCornerRadius = DEFAULT_RADIUS;
	private float cornerRadius = DEFAULT_RADIUS;
	private float selectedCornerRadius = DEFAULT_RADIUS;
	private LinearLayout.LayoutParams layoutParams;
	private CellView clickListener;
	/**
	 * Despite its name, used as the corner radius of the default drawables built for the focused,
	 * selected and pressed states.
	 */
	private float strokeWidth = DEFAULT_RADIUS;
	/**
	 * Set only by setTagMargins and never cleared; while true, child positions in a row run
	 * header, item, divider, item, and so on.
	 */
	private boolean grouped;
	private int cellSpacing;
	private int cellPadding;
	/**
	 * Each cq becomes one context-menu entry whose id is itm.a().hashCode().
	 */
	private Vector menuItems = new Vector();
	com.solvavo.api.ui.B selectedView;
	/**
	 * Created only by setMode(2) and null in other modes, which is why callers check it before
	 * use.
	 */
	private ArrayList selectedViews;
	private MenuListener menuListener = null;
	private boolean marginsSet;
	/**
	 * True once applyLayout has run; later applyLayout calls return early until resetLayout clears
	 * it.
	 */
	private boolean dirty = false;
	private boolean dividersEnabled;
	private Context context;
	boolean multiSelect = false;
	ItemListener callback;
	/**
	 * Left, top, right and bottom totals built up by addPadding; addHeader reads only the left and
	 * right entries.
	 */
	private int[] padding = { 0, 0, 0, 0 };
	private AccessibilityDelegateCompat accessibilityDelegate;

	/**
	 * In mode 1, the indicator that selectView marked last, kept so the next selection can unmark
	 * it.
	 */
	private com.solvavo.api.ui.bp lastSelectedCell;
	private com.solvavo.api.ui.bs lastSelectedRow;

	public SectionedLayout(Context context) {
		super(context);
		this.accessibilityDelegate = new ItemAccessibilityDelegate(this);
		selectionMode = 0;
		this.context = context;
		clickListener = new CellView(this);
		// Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT; these params are not applied
		// to this view until applyLayout.
		layoutParams = new TableLayout.LayoutParams(-1, -2);
		super.setOrientation(LinearLayout.VERTICAL);

		rows = new ArrayList();

	}

	public final void setLeftEdge(dx leftEdge) {
		this.leftEdge = leftEdge;
		// Cumulative: each call subtracts again, so if DEFAULT_RADIUS were 20, two calls with n()
		// of 4 would leave 16.
		strokeWidth -= (leftEdge != null ? leftEdge.n() : 0) / 2F;
	}

	/**
	 * A nonzero d() replaces strokeWidth and the top, bottom and selected radii outright, while
	 * cornerRadius is always recomputed from DEFAULT_RADIUS; a null edge resets cornerRadius to
	 * DEFAULT_RADIUS.
	 */
	public final void setRightEdge(dx rightEdge) {
		this.rightEdge = rightEdge;
		int borderWidth = 0;
		if (rightEdge != null) {
			borderWidth = rightEdge.n();
			int radius = rightEdge.d();
			if (radius != 0) {
				this.strokeWidth = radius;
				topCornerRadius = radius;
				bottomCornerRadius = radius;
				selectedCornerRadius = radius;
			}

		}
		// Float division keeps half-widths, so n() of 3 gives DEFAULT_RADIUS minus 1.5.
		cornerRadius = DEFAULT_RADIUS - borderWidth / 2F;
	}

	/**
	 * Expects at least four entries in the order left, top, right, bottom; marginsSet stops
	 * applyLayout from overwriting the left and right margins.
	 */
	public final void setMargins(int[] margins) {
		marginsSet = true;
		layoutParams.leftMargin = margins[0];
		layoutParams.topMargin = margins[1];
		layoutParams.rightMargin = margins[2];
		layoutParams.bottomMargin = margins[3];
	}

	/**
	 * Adds element-wise rather than replacing, so repeated calls accumulate; both arrays need four
	 * entries.
	 */
	public final void addPadding(int[] padding) {
		for (int i = 0; i < 4; i++) {
			this.padding[i] += padding[i];
		}
	}

	public final void setHeight(int height) {
		layoutParams.height = height;
	}

	/**
	 * Items whose tag has clickable false get no click listener, but they still get focus, the
	 * context-menu listener and, in modes 1 and 2, the accessibility delegate.
	 */
	private void configureItem(View child, ItemTag tag) {
		child.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		child.setFocusable(true);
		if (tag == null || tag.clickable) {
			child.setOnClickListener(clickListener);
		}
		if (selectionMode == 2 || selectionMode == 1) {
			ViewCompat.setAccessibilityDelegate(child, accessibilityDelegate);
		}
		child.setOnCreateContextMenuListener(this);

		if (tag != null) {
			child.setTag(tag);
		}
	}

	private RowLayout addRow(int row) {
		RowLayout rowLayout = new RowLayout(this, context);
		rowLayout.setOrientation(LinearLayout.VERTICAL);
		// ArrayList.add throws when row is greater than rows.size(); an index inside the list
		// shifts every later section down by one.
		rows.add(row, rowLayout);
		super.addView(rowLayout, row);
		return rowLayout;
	}

	/**
	 * Reuses the section at row, or creates it when row equals rows.size(); an item with no
	 * visible child is dropped without being configured or added.
	 */
	public final void addItem(View v, int row, ItemTag tag) {
		RowLayout rowLayout = null;
		if (row < rows.size()) {
			rowLayout = (RowLayout) rows.get(row);
		}

		if (rowLayout == null) {
			rowLayout = addRow(row);
		}

		if (hasVisibleChild((com.solvavo.api.ui.B) v)) {

			RowLayout rowLayout2 = rowLayout;
			// A divider is added only when the section already holds an item, so it always lands
			// between two items and never before the first.
			if (grouped && rowLayout2.items.size() > 0) {

				bJ divider = new bJ(context);
				divider.b(1);
				divider.a(cellPadding);
				divider.d(cellSpacing);
				divider.a(true);
				divider.b();
				View dividerView = divider.c();
				// The bJ is kept as the view's tag so setTagMargins can reach it again; addItem
				// passes cellPadding to a() and cellSpacing to d().
				dividerView.setTag(divider);
				rowLayout2.addView(dividerView);
				ArrayList dividers = rowLayout2.dividers;
				if (dividers == null) {
					dividers = new ArrayList();
					rowLayout2.dividers = dividers;
				}
				dividers.add(dividerView);

			}
			configureItem(v, tag);
			rowLayout.items.add((com.solvavo.api.ui.B) v);
			rowLayout.addView(v);

		}
	}

	/**
	 * Depth-first search that returns true at the first visible child, unless that child is a B,
	 * in which case it must itself have a visible descendant. Children that are GONE, then a
	 * visible B holding only hidden views, then a visible TextView give false, false, then true.
	 * An empty B gives false.
	 */
	private boolean hasVisibleChild(B v) {
		boolean b = false;
		int count = v.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = v.getChildAt(i);
			b = child.getVisibility() == View.VISIBLE;
			if (child instanceof B && b) {
				b = hasVisibleChild((B)child);
			}
			if (b) {
				break;
			}
		}
		return b;
	}

	/**
	 * Maps an item index to a child position: one slot for a header, then one per earlier item, or
	 * two when grouped because each earlier item is followed by a divider. With a header and
	 * grouping, index 2 gives 1 + 2 + 2 = 5. An index at or past items.size() stops when the
	 * iterator runs out.
	 */
	private int indexInRow(int index, RowLayout row) {
		int rowIndex = 0;
		if (row.header != null) {
			rowIndex++;
		}

		int currentIdx = 0;

		Iterator iterator = row.items.iterator();
		while (iterator.hasNext()) {
			if (currentIdx == index) {
				break;
			}
			iterator.next();
			currentIdx++;
			rowIndex += (grouped ? 2 : 1);

		}
		return rowIndex;

	}

	/**
	 * The section must already exist. Grouped with a header and three items, index 3 computes 7;
	 * append lowers it to 6, the end of the row, and the divider goes in at 6, ahead of the item.
	 * Index 1 puts the item at 3 and its divider at 4, before the old second item.
	 */
	public final void insertItem(View child, int index, int row, ItemTag tag) {

		if (!hasVisibleChild((com.solvavo.api.ui.B) child))
			return;
		int rowPlacement = 0;
		configureItem(child, tag);
		RowLayout rowLayout = (RowLayout) rows.get(row);

		rowPlacement = indexInRow(index, rowLayout);
		boolean append = grouped && index == rowLayout.items.size() && rowLayout.items.size() > 0;
		if (append) {
			rowPlacement--;
		}
		// The item goes in first and its divider right after it, which matches the layout
		// removeItem expects for a middle item; an appended item goes last, after its divider.
		rowLayout.addView(child, rowPlacement);
		if (!append) {
			rowPlacement += 1;
		}
		RowLayout rowLayout2 = rowLayout;
		// The divider goes in beside the new item only if the row already held items; with none, the
		// item stands alone.
		if (grouped && rowLayout2.items.size() > 0) {

			bJ divider = new bJ(context);
			divider.b(1);
			divider.a(cellPadding);
			divider.d(cellSpacing);
			divider.a(true);
			divider.b();
			View dividerView = divider.c();
			dividerView.setTag(divider);
			rowLayout2.addView(dividerView, rowPlacement);
			ArrayList dividers = rowLayout2.dividers;
			if (dividers == null) {
				dividers = new ArrayList();
				rowLayout2.dividers = dividers;
			}
			dividers.add(dividerView);

		}
		// The item list is updated last so the size checks above still see the count from before
		// the insert.
		rowLayout.items.add(index, (com.solvavo.api.ui.B) child);
	}

	/**
	 * With no bounds check, the section and index must exist. The child at the computed position
	 * is the item itself, so that is what comes out of selectedViews.
	 */
	public final void removeItem(int index, int row) {
		RowLayout rowLayout = (RowLayout) rows.get(row);
		int rowIndex = indexInRow(index, rowLayout);

		if (selectedViews != null) {
			selectedViews.remove(rowLayout.getChildAt(rowIndex));
		}

		// removes the item
		if (rowIndex == rowLayout.getChildCount() - 1) {
			rowLayout.removeViewAt(rowIndex);
			if (grouped && rowLayout.items.size() > 1) {

				rowIndex--;
				View view = rowLayout.getChildAt(rowIndex);
				rowLayout.removeViewAt(rowIndex);
				// Dropping the divider from the list keeps setTagMargins from restyling a detached
				// view.
				rowLayout.dividers.remove(view);
				view.getTag();
			}
		} else {
			rowLayout.removeViewAt(rowIndex);
			if (grouped) {

				View view = rowLayout.getChildAt(rowIndex);
				rowLayout.removeViewAt(rowIndex);
				rowLayout.dividers.remove(view);
				view.getTag();
			}
		}
		rowLayout.items.remove(index);
		// A section left with no header and no items is removed from both lists, so the indices of
		// later sections drop by one.
		if (rowLayout.header == null && rowLayout.items.size() == 0) {
			rows.remove(row);
			super.removeViewAt(row);
		}
		// Cleared every time, even when the removed item was not the selected one.
		selectedView = null;
	}

	public final void clear() {
		super.removeAllViews();
		rows.clear();
		if (selectedViews != null) {
			selectedViews.clear();
		}
		lastSelectedCell = null;
		lastSelectedRow = null;
		selectedView = null;
	}

	public final void applyVisibility(int visibility) {

		super.setVisibility(visibility);
	}

	/**
	 * Clearing dirty first is what lets applyLayout run its full pass again.
	 */
	public final void resetLayout() {
		dirty = false;
		applyLayout();
	}

	public final void applyLayout() {
		if (dirty) {
			return;
		}
		// With dividers on and no explicit margins, left and right get dx.r(10) while top and
		// bottom keep whatever was set before.
		if (!marginsSet && dividersEnabled) {
			layoutParams.leftMargin = dx.r(10);
			layoutParams.rightMargin = dx.r(10);
		}
		setLayoutParams(layoutParams);

		refreshDividers();
		dirty = true;
	}

	public final void setListener(ItemListener callback) {
		this.callback = callback;
	}

	/**
	 * With multiSelect, a -1 in either argument clears the current selection and the view's
	 * selected state follows; without it, selectedView becomes whatever findItem returns, null
	 * included. A non-null result takes focus.
	 */
	public final void selectItem(int row, int index) {
		if (multiSelect) {
			if (row != -1 && index != -1) {
				if (selectedView != null) {
					selectedView.setSelected(false);
				}
				selectedView = findItem(row, index);
				if (selectedView != null) {
					selectedView.setSelected(true);
				}
			} else if (selectedView != null) {
				selectedView.setSelected(false);
				selectedView.clearFocus();
				selectedView = null;
			}
		} else {
			selectedView = findItem(row, index);
		}
		if (selectedView != null) {
			requestChildFocus(selectedView, selectedView);
		}
	}

	/**
	 * Returns null for negative or out-of-range indices instead of throwing.
	 */
	private com.solvavo.api.ui.B findItem(int row, int item) {
		com.solvavo.api.ui.B view = null;
		if (row < 0 || item < 0) {
			return null;
		}
		if (row < rows.size()) {
			RowLayout rowLayout = (RowLayout) rows.get(row);
			if (item < rowLayout.items.size()) {
				view = (com.solvavo.api.ui.B) rowLayout.items.get(item);
			}
		}
		return view;
	}

	public final void addMenuItem(cq item) {
		menuItems.add(item);
	}

	public final void setMenuListener(MenuListener listener) {
		this.menuListener = listener;
	}

	/**
	 * The menu is rebuilt on every opening; v is recorded as selectedView only when at least one
	 * entry exists, so onMenuItemClick's listener can find the pressed item.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		menu.clear();
		if (!menuItems.isEmpty()) {
			cq itm = null;
			for (Iterator iter = menuItems.iterator(); iter.hasNext();) {

				itm = (cq) iter.next();
				MenuItem contextItem = menu.add(0, itm.a().hashCode(), 0, itm.b());
				Drawable icon = itm.d();
				if (icon != null) {
					contextItem.setIcon(icon);
				}
				contextItem.setOnMenuItemClickListener(this);
			}
			selectedView = (com.solvavo.api.ui.B) v;
		}
	}

	/**
	 * Returns true only when a listener is set and an entry's id matches; if two entries share an
	 * a().hashCode(), the first in menuItems wins.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		boolean flag = false;
		if (menuListener != null) {

			cq itm = null;
			for (Iterator iter = menuItems.iterator(); iter.hasNext();) {

				itm = (cq) iter.next();
				if (item.getItemId() == itm.a().hashCode()) {
					flag = true;
					menuListener.onMenuItemSelected(itm);
					break;
				}
			}
		}
		return flag;
	}

	public final void setDividersEnabled(boolean dividers) {
		this.dividersEnabled = dividers;
	}

	/**
	 * Also turns grouping on, but only items added after this call get dividers; existing dividers
	 * receive marginY through a() and marginX through d(), the same pairing addItem uses.
	 */
	public final void setTagMargins(int marginX, int marginY) {
		grouped = true;
		cellSpacing = marginX;
		cellPadding = marginY;

		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {

			RowLayout rowLayout = (RowLayout) iterator.next();

			ArrayList dividers = rowLayout.dividers;
			// A row that never received a divider has a null list and is skipped.
			if (dividers == null) {
				continue;
			}
			int count = dividers.size();
			for (int i = 0; i < count; i++) {

				View dividerView = (View) dividers.get(i);
				bJ divider = (bJ) dividerView.getTag();
				divider.a(marginY);
				divider.d(marginX);
				divider.requestLayout();
			}
		}
	}

	public final void setTopEdge(dx edge) {
		topEdge = edge;
		// Cumulative like setLeftEdge; a null edge subtracts nothing.
		topCornerRadius -= (topEdge != null ? topEdge.n() : 0) / 2F;
	}

	public final void setBottomEdge(dx edge) {
		bottomEdge = edge;
		bottomCornerRadius -= (bottomEdge != null ? bottomEdge.n() : 0) / 2F;
	}

	/**
	 * In multiSelect mode the previous view's selected state is cleared before it is replaced.
	 */
	public final void setSelectedView(View v) {
		if (multiSelect && selectedView != null) {
			selectedView.setSelected(false);
		}
		selectedView = (com.solvavo.api.ui.B) v;
	}

	public final void onViewDetached(View view) {
	}

	public final View getView() {
		return this;
	}

	/**
	 * Resets item tags and section headers, then removes all sections.
	 */
	public final void resetAll() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child is a RowLayout from addRow; only rows carrying a tag have the ItemTag of
			// their first child reset.
			LinearLayout rowLayout = (LinearLayout) getChildAt(i);
			if (rowLayout.getTag() != null) {
				View cell = rowLayout.getChildAt(0);
				Object tag = cell.getTag();
				if (tag instanceof ItemTag) {
					((ItemTag) tag).reset();
				}
			}
		}

		RowLayout rowLayout;
		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {

			rowLayout = (RowLayout) iterator.next();
			rowLayout.setBackgroundDrawable(null);
			if (rowLayout.header != null) {
				rowLayout.header.release();
			}
		}
		if (selectedViews != null) {
			selectedViews.clear();
		}
		lastSelectedCell = null;
		lastSelectedRow = null;
		selectedView = null;
		clear();
	}

	/**
	 * Mode 2 allocates a new, empty selectedViews, dropping any earlier list; other modes leave
	 * the field as it was.
	 */
	public final void setMode(int mode) {
		selectionMode = mode;
		if (mode == 2) {
			selectedViews = new ArrayList(1);
		}
	}

	/**
	 * Always opens a new section at row through addRow, shifting existing sections instead of
	 * reusing one.
	 */
	public final void addHeader(String title, int row, String accessibilityDescription) {
		HeaderText headerText = new HeaderText(this, context);
		headerText.label.setText(title);
		// Descriptions are set only above SDK 3; importance for accessibility is used from 16, and
		// older versions without a description get an empty description on the header view
		// instead.
		if (KonyMain.mSDKVersion > 3) {

			if (accessibilityDescription != null) {
				headerText.label.setContentDescription(accessibilityDescription);
				if (KonyMain.mSDKVersion >= 16) {
					headerText.label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if (KonyMain.mSDKVersion >= 16) {
					headerText.label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					headerText.setContentDescription("");
				}
			}

		}

		RowLayout rowLayout = addRow(row);
		rowLayout.header = new RowHeader(this);
		rowLayout.header.headerText = headerText;
		rowLayout.addView(headerText);
		headerText.setPadding(padding[0] + dx.r(2), dx.r(3), padding[2] + dx.r(2), dx.r(3));
	}

	/**
	 * Builds a section the same way as addHeader, but its RowHeader holds a widget and a skin edge
	 * instead of header text.
	 */
	public final void addFooter(com.solvavo.api.ui.B footer, int row, dx edge) {
		RowLayout rowLayout = addRow(row);
		rowLayout.header = new RowHeader(this);
		rowLayout.header.skin = edge;
		rowLayout.header.widget = footer;
		rowLayout.addView(footer);

	}

	/**
	 * StateListDrawable uses the first matching state in the order added, so focused and selected
	 * win over pressed, and pressed over plain enabled. This variant serves even-numbered items
	 * and the first item.
	 */
	private Drawable buildSelectedDrawable(int type, dx edge) {

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(FOCUSED_STATE_SET, buildDisabledDrawable(type));
		drawable.addState(SELECTED_STATE_SET, buildDisabledDrawable(type));
		drawable.addState(PRESSED_ENABLED_STATE_SET, selectedEdge != null
				? buildFocusDrawable(type) : buildDisabledDrawable(type));
		drawable.addState(ENABLED_STATE_SET, buildEnabledDrawable(type, edge));

		return drawable;
	}

	/**
	 * Identical to buildSelectedDrawable except that, when bottomEdge is set, the enabled state
	 * uses the alternate background; applyRowBackground uses it for odd-numbered items.
	 */
	private Drawable buildSelectableDrawable(int type, dx edge) {

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(FOCUSED_STATE_SET, buildDisabledDrawable(type));
		drawable.addState(SELECTED_STATE_SET, buildDisabledDrawable(type));
		drawable.addState(PRESSED_ENABLED_STATE_SET, selectedEdge != null
				? buildFocusDrawable(type) : buildDisabledDrawable(type));

		if (bottomEdge != null) {
			drawable.addState(ENABLED_STATE_SET, buildDividerDrawable(edge, type));
		} else {
			drawable.addState(ENABLED_STATE_SET, buildEnabledDrawable(type, edge));
		}

		return drawable;

	}

	/**
	 * Returns null when neither the item's edge nor rightEdge is set. A nonzero d() leaves the
	 * drawable's own shape alone; otherwise cornerRadius rounds the first four radii for TOP, the
	 * last four for BOTTOM and every corner for SINGLE, while CENTER is never rounded.
	 */
	private Drawable buildEnabledDrawable(int type, dx edge) {
		Drawable drawable = null;
		if (rightEdge == null && edge == null) {
			return drawable;
		}

		switch (type) {
			case 0: // CENTER
				drawable = buildBackground(edge);
				break;
			case 1: // TOP
				drawable = buildBackground(edge);
				int radius = 0;
				if (edge != null) {
					radius = edge.d();

				} else if (rightEdge != null) {
					radius = rightEdge.d();
				}
				if (radius != 0) {
					break;
				}

				if (drawable instanceof RoundedDrawable) {

					((RoundedDrawable) drawable).setCornerRadii(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 });
				}
				break;
			case 2: // BOTTOM
				drawable = buildBackground(edge);
				radius = 0;
				if (edge != null) {
					radius = edge.d();

				} else if (rightEdge != null) {
					radius = rightEdge.d();
				}
				if (radius != 0) {
					break;
				}

				if (drawable instanceof RoundedDrawable) {

					((RoundedDrawable) drawable).setCornerRadii(new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius });
				}
				break;
			case 3: // SINGLE
				drawable = buildBackground(edge);
				radius = 0;
				if (edge != null) {
					radius = edge.d();

				} else if (rightEdge != null) {
					radius = rightEdge.d();
				}
				if (radius != 0) {
					break;
				}

				if (drawable instanceof RoundedDrawable) {

					((RoundedDrawable) drawable).setCornerRadius(cornerRadius);
				}
				break;
			default:
				break;
		}
		return drawable;
	}

	/**
	 * Same position rules as buildEnabledDrawable, except that leftEdge.d() decides whether to
	 * round and strokeWidth supplies the radius.
	 */
	private Drawable buildDisabledDrawable(int type) {
		Drawable disabled = null;
		switch (type) {
			case 0:
				disabled = defaultDrawable();
				break;
			case 1:
				disabled = defaultDrawable();
				int radius = 0;
				if (leftEdge != null) {
					radius = leftEdge.d();
				}
				if (radius != 0) {
					break;
				}
				if (disabled instanceof RoundedDrawable) {
					((RoundedDrawable) disabled).setCornerRadii(new float[] { strokeWidth, strokeWidth, strokeWidth, strokeWidth, 0, 0, 0, 0 });
				}
				break;
			case 2:
				disabled = defaultDrawable();
				radius = 0;
				if (leftEdge != null) {
					radius = leftEdge.d();
				}
				if (radius != 0) {
					break;
				}
				if (disabled instanceof RoundedDrawable) {
					((RoundedDrawable) disabled).setCornerRadii(new float[] { 0, 0, 0, 0, strokeWidth, strokeWidth, strokeWidth, strokeWidth });
				}
				break;
			case 3:
				disabled = defaultDrawable();
				radius = 0;
				if (leftEdge != null) {
					radius = leftEdge.d();
				}
				if (radius != 0) {
					break;
				}
				if (disabled instanceof RoundedDrawable) {
					((RoundedDrawable) disabled).setCornerRadius(strokeWidth);
				}
				break;
			default:
				break;
		}
		return disabled;
	}

	/**
	 * Returns null without selectedEdge; otherwise follows the same position rules with
	 * selectedCornerRadius.
	 */
	private Drawable buildFocusDrawable(int type) {
		Drawable selected = null;
		if (selectedEdge == null) {
			return null;
		}
		switch (type) {
			case 0:
				selected = selectedEdge.b(true);
				break;
			case 1:

				if (selectedEdge == null) {
					break;
				}
				selected = selectedEdge.b(true);
				int radius = selectedEdge.d();
				if (radius != 0) {
					break;
				}

				if (selected instanceof RoundedDrawable) {
					((RoundedDrawable) selected).setCornerRadii(new float[] { selectedCornerRadius, selectedCornerRadius, selectedCornerRadius, selectedCornerRadius, 0, 0, 0, 0 });
				}
				break;
			case 2:
				if (selectedEdge == null) {
					break;
				}
				selected = selectedEdge.b(true);
				radius = selectedEdge.d();
				if (radius != 0) {
					break;
				}

				if (selected instanceof RoundedDrawable) {
					((RoundedDrawable) selected).setCornerRadii(new float[] { 0, 0, 0, 0, selectedCornerRadius, selectedCornerRadius, selectedCornerRadius, selectedCornerRadius });
				}
				break;
			case 3:
				if (selectedEdge == null) {
					break;
				}
				selected = selectedEdge.b(true);
				radius = selectedEdge.d();
				if (radius != 0) {
					break;
				}

				if (selected instanceof RoundedDrawable) {
					((RoundedDrawable) selected).setCornerRadius(selectedCornerRadius);
				}
				break;
			default:
				break;
		}
		return selected;
	}

	/**
	 * The item's own edge wins; rightEdge is the fallback, using a() when dividers are enabled and
	 * b(true) otherwise.
	 */
	private Drawable buildBackground(dx edge) {

		Drawable drawable = null;
		if (edge != null) {
			drawable = edge.b(true);
		} else if (rightEdge != null) {
			drawable = dividersEnabled ? rightEdge.a() : rightEdge.b(true);
		}

		return drawable;
	}

	private Drawable defaultDrawable() {
		Drawable drawable;
		if (leftEdge != null) {
			drawable = leftEdge.b(true);
		} else {
			// A fresh gray drawable on every call, so setting corner radii on one state's drawable
			// does not change another's.
			RoundedDrawable dd = new RoundedDrawable(Color.GRAY);
			drawable = dd;
		}

		return drawable;
	}

	// Background for odd items when an alternate skin is set
	private Drawable buildDividerDrawable(dx edge, int type) {
		Drawable drawable = null;
		// Returns null when neither the item's edge nor bottomEdge is set; rounding follows the
		// same rules with bottomCornerRadius.
		if (bottomEdge == null && edge == null) {
			return drawable;
		}

		switch (type) {
			case 0: // CENTER
				drawable = buildAlternateBackground(edge);
				break;
			case 1: // TOP
				drawable = buildAlternateBackground(edge);
				int radius = 0;
				if (edge != null) {
					radius = edge.d();
				} else if (bottomEdge != null) {
					radius = bottomEdge.d();
				}
				if (radius != 0) {
					break;
				}

				if (drawable instanceof RoundedDrawable) {
					((RoundedDrawable) drawable).setCornerRadii(new float[] { bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, 0, 0, 0, 0 });
				}
				break;
			case 2: // BOTTOM
				drawable = buildAlternateBackground(edge);
				radius = 0;
				if (edge != null) {
					radius = edge.d();
				} else if (bottomEdge != null) {
					radius = bottomEdge.d();
				}
				if (radius != 0) {
					break;
				}

				if (drawable instanceof RoundedDrawable) {
					((RoundedDrawable) drawable).setCornerRadii(new float[] { 0, 0, 0, 0, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius });
				}
				break;
			case 3: // SINGLE
				drawable = buildAlternateBackground(edge);
				radius = 0;
				if (edge != null) {
					radius = edge.d();
				} else if (bottomEdge != null) {
					radius = bottomEdge.d();
				}
				if (radius != 0) {
					break;
				}

				if (drawable instanceof RoundedDrawable) {
					((RoundedDrawable) drawable).setCornerRadius(bottomCornerRadius);
				}
				break;
			default:
				break;
		}
		return drawable;
	}

	private Drawable buildAlternateBackground(dx edge) {
		Drawable drawable = null;
		if (edge != null) {
			drawable = edge.b(true);
		} else if (bottomEdge != null) {
			drawable = bottomEdge.b(true);
		}
		return drawable;
	}

	public final void refreshDividers() {
		Iterator iterator = rows.iterator();
		while (iterator.hasNext()) {
			RowLayout rowLayout = (RowLayout) iterator.next();
			applyDivider(rowLayout);
		}
	}

	/**
	 * With dividers enabled, each section gets dx.r(10) above and below and no side margins, a
	 * rounded header, and a clipped background taken from rightEdge or, without it, a transparent
	 * outline with a one-unit black stroke. The header skin and item backgrounds are applied in
	 * every case.
	 */
	private void applyDivider(RowLayout rowLayout) {
		if (dividersEnabled) {

			int[] margins = new int[4];
			margins[0] = 0;
			margins[1] = dx.r(10);
			margins[2] = 0;
			margins[3] = dx.r(10);

			// The section was added to this LinearLayout, so its params are
			// LinearLayout.LayoutParams and are changed in place.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rowLayout.getLayoutParams();
			param.leftMargin = margins[0];
			param.topMargin = margins[1];
			param.rightMargin = margins[2];
			param.bottomMargin = margins[3];
			if (rowLayout.header != null) {
				rowLayout.header.rounded = true;
				rowLayout.header.applyStyle();
			}

			Drawable background = null;
			if (rightEdge != null) {
				background = rightEdge.b();
				if (background instanceof RoundedDrawable) {
					int radius = rightEdge.d();
					// A rightEdge.d() of zero falls back to DEFAULT_RADIUS so the section still
					// gets rounded corners.
					if (rowLayout.owner.dividersEnabled && radius == 0) {
						((RoundedDrawable) background).setCornerRadius(DEFAULT_RADIUS);
					}
					((RoundedDrawable) background).applyClip(true);
				}
			} else if (rowLayout.owner.dividersEnabled) {
				RoundedDrawable cd = new RoundedDrawable(Color.TRANSPARENT);
				cd.applyStroke(dx.r(1), Color.BLACK);
				cd.setCornerRadius(DEFAULT_RADIUS);
				cd.applyClip(true);
				background = cd;
			}
			rowLayout.setBackgroundDrawable(background);

		}

		if (rowLayout.header != null) {
			rowLayout.header.applySkin(topEdge);
		}

		applyRowBackground(rowLayout);

	}

	/**
	 * Chooses a position type for each item: with dividers, a header above the first item makes it
	 * CENTER, or BOTTOM if it is alone; without a header it is TOP, or SINGLE if alone. The last
	 * item is BOTTOM and the rest are CENTER. Three items under a header give CENTER, CENTER with
	 * the alternate background, then BOTTOM. Without dividers every item is CENTER, alternating by
	 * parity.
	 */
	private void applyRowBackground(RowLayout rowLayout) {
		int size = rowLayout.items.size();
		// An empty section only has its header or footer background rounded to topCornerRadius,
		// and only when dividers are enabled.
		if (size == 0) {
			if (rowLayout.header != null) {
				Drawable footerBackground = rowLayout.header.getBackgroundDrawable();
				if (footerBackground instanceof RoundedDrawable && dividersEnabled) {
					((RoundedDrawable) footerBackground).setCornerRadius(topCornerRadius);
				}
			}
			return;
		}

		for (int i = 0; i < size; i++) {

			Drawable background = null;
			com.solvavo.api.ui.B cell = (com.solvavo.api.ui.B) rowLayout.items.get(i);
			Object tag = cell.getTag();
			dx edge = null;
			if (tag instanceof ItemTag) {
				edge = ((ItemTag) tag).skin;
			}

			if (dividersEnabled) {

				if (i == 0) {
					if (rowLayout.header != null) {
						rowLayout.header.markHasItems();
						background = size > 1 ? buildSelectedDrawable(0, edge) : buildSelectedDrawable(2, edge);
					} else {
						background = size > 1 ? buildSelectedDrawable(1, edge) : buildSelectedDrawable(3, edge);
					}
				}

				else if (i == size - 1) {
					background = i % 2 == 0 ? buildSelectedDrawable(2, edge) : buildSelectableDrawable(2, edge);
				} else {
					background = i % 2 == 0 ? buildSelectedDrawable(0, edge) : buildSelectableDrawable(0, edge);
				}

			} else {
				background = i % 2 == 0 ? buildSelectedDrawable(0, edge) : buildSelectableDrawable(0, edge);
			}

			cell.setBackgroundDrawable(background);

		}

	}

	public final void refresh() {
		refreshDividers();
	}

	/**
	 * Counts items only, never headers or dividers: sections of 3 and 2 items with the second item
	 * of section 1 selected give 3 + 1 = 4; an unlisted view gives -1.
	 */
	public final int getSelectedIndex() {
		if (selectedView == null) {
			return -1;
		}
		int overall = 0, idx;
		com.solvavo.api.ui.B v = selectedView;
		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {

			RowLayout rowLayout = (RowLayout) iterator.next();
			idx = rowLayout.items.indexOf(v);
			if (idx != -1) {
				return overall + idx;
			}
			overall += rowLayout.items.size();
		}
		return -1;
	}

	public final void setSelectedEdge(dx edge) {
		selectedEdge = edge;
		selectedCornerRadius -= (selectedEdge != null ? selectedEdge.n() : 0) / 2F;
	}

	public final void clearListeners() {
		menuItems.clear();
	}

	/**
	 * Focusable-in-touch-mode is switched on only for the request, so requestFocus can succeed in
	 * touch mode without leaving the view focusable afterward.
	 */
	public final void takeFocus() {
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	public final void setBackgroundEdge(dx edge) {

		if (edge != null) {
			setBackgroundDrawable(edge.p());
		} else {
			setBackgroundDrawable(null);
		}

	}

	/**
	 * Brings the current view's selected state in line with the new flag.
	 */
	public final void setSelectedState(boolean multiselect) {
		multiSelect = multiselect;
		if (selectedView != null) {
			if (multiselect) {
				selectedView.setSelected(true);
			} else {
				selectedView.setSelected(false);
			}
		}
	}

	public final void refreshAll() {
		refreshDividers();

	}

	/**
	 * Unlike removeItem, out-of-range indices are ignored. Header widgets and items get f() before
	 * being dropped, and the child is removed before the rows entry so the two lists stay in step.
	 */
	public final void removeRow(int row) {
		if (rows == null)
			return;

		if (row < 0 || row >= rows.size()) {
			return;
		}

		RowLayout rowLayout = (RowLayout) rows.get(row);
		if (rowLayout == null) {
			return;
		}
		if (rowLayout.header != null) {
			if (rowLayout.header.headerText != null) {
				rowLayout.header.headerText.setBackgroundDrawable(null);
				rowLayout.header.headerText = null;
			}
			if (rowLayout.header.widget != null) {
				rowLayout.header.widget.f();
				rowLayout.header.widget = null;
			}
		}

		if (rowLayout.items != null) {

			ArrayList items = rowLayout.items;
			for (int i = 0, size = items.size(); i < size; i++) {
				((com.solvavo.api.ui.B) items.get(i)).f();
			}
			rowLayout.items = null;
		}
		rowLayout.setBackgroundDrawable(null);
		rowLayout.removeAllViews();
		SectionedLayout.this.removeViewAt(row);
		rows.remove(row);

	}

	public final int getMode() {
		return selectionMode;
	}

	public final void setLabelKey(String labelKey) {
		this.labelKey = labelKey;

	}

	public final void setSecondaryKey(String secondaryKey) {
		this.secondaryKey = secondaryKey;

	}

	/**
	 * Keys are section indices; in mode 2 each value is an ArrayList of item indices, in mode 1 a
	 * single Integer. Everything is unmarked first, so only the map's entries end up marked.
	 */
	public final void restoreSelection(LinkedHashMap map) {
		if (selectionMode == 0 || rows.size() <= 0) {
			return;
		}

		clearSelection();
		RowLayout row;
		int index;
		View view;
		Iterator indexes = map.keySet().iterator();
		ArrayList list;
		int itemIndex;
		while (indexes.hasNext()) {
			index = (Integer) indexes.next();
			row = ((RowLayout) rows.get(index));

			if (selectionMode == 2) {
				list = (ArrayList) map.get(index);

				for (int i = 0, size = list.size(); i < size; i++) {
					itemIndex = (Integer) list.get(i);
					view = (View) row.items.get(itemIndex);
					// selectView toggles in mode 2, so an item index listed twice in one list is
					// marked and then unmarked.
					selectView(view);

				}
			} else if (selectionMode == 1) {

				itemIndex = (Integer) map.get(index);

				selectedView = (com.solvavo.api.ui.B) row.items.get(itemIndex);
				view = (View) selectedView;
				selectView(view);
				selectItem(index, itemIndex);

			}
		}
	}

	/**
	 * Each indicator's Boolean tag is set back to FALSE as it gets c(secondaryKey). In mode 2
	 * selectedViews must exist, which setMode(2) ensures. In mode 1 the cell is checked first, and
	 * a row is unmarked only when no cell is recorded.
	 */
	public final void clearSelection() {

		if (selectionMode == 2) {

			com.solvavo.api.ui.B view;
			View child;
			for (Iterator iterator = selectedViews.iterator(); iterator.hasNext();) {

				view = (com.solvavo.api.ui.B) iterator.next();
				child = ((ItemTag) view.getTag()).indicator;
				child.setTag(Boolean.FALSE);
				if (child instanceof bs) {
					((bs) child).c(secondaryKey);
				} else {
					((bp) child).c(secondaryKey);
				}

			}
			lastSelectedCell = null;
			lastSelectedRow = null;

			selectedViews.clear();

		} else if (selectionMode == 1) {

			if (lastSelectedCell != null) {
				lastSelectedCell.c(secondaryKey);
				lastSelectedCell.setTag(Boolean.FALSE);
				lastSelectedCell = null;
				selectedView = null;
			} else if (lastSelectedRow != null) {
				lastSelectedRow.c(secondaryKey);
				lastSelectedRow.setTag(Boolean.FALSE);
				lastSelectedRow = null;
				selectedView = null;
			}

		}
	}

	/**
	 * The indicator's tag must already hold a Boolean, since it is unboxed directly. A marked
	 * indicator in mode 2 is unmarked and false is returned; in mode 1 it stays marked. An
	 * unmarked one is marked, unmarking the previous one in mode 1 and joining selectedViews
	 * otherwise.
	 */
	private boolean selectView(View view) {
		selectedView = (com.solvavo.api.ui.B) view;
		View child = ((ItemTag) selectedView.getTag()).indicator;
		if (child instanceof bs) {

			bs row = (bs) child;

			if ((Boolean) row.getTag()) {

				if (selectionMode == 2) {
					lastSelectedRow = null;

					row.c(secondaryKey);
					row.setTag(Boolean.FALSE);
					selectedViews.remove(selectedView);
					return false;

				}
			} else {

				row.c(labelKey);
				row.setTag(Boolean.TRUE);
				if (selectionMode == 1) {

					if (lastSelectedRow != null) {
						lastSelectedRow.c(secondaryKey);
						lastSelectedRow.setTag(Boolean.FALSE);

					}
					lastSelectedRow = row;
				} else {
					selectedViews.add(selectedView);

				}

			}

		} else {

			bp cell = (bp) child;

			if ((Boolean) cell.getTag()) {

				if (selectionMode == 2) {
					lastSelectedCell = null;

					cell.c(secondaryKey);
					cell.setTag(Boolean.FALSE);
					selectedViews.remove(selectedView);
					return false;

				}
			} else {

				cell.c(labelKey);
				cell.setTag(Boolean.TRUE);
				if (selectionMode == 1) {

					if (lastSelectedCell != null) {
						lastSelectedCell.c(secondaryKey);
						lastSelectedCell.setTag(Boolean.FALSE);

					}
					lastSelectedCell = cell;
				} else {
					selectedViews.add(selectedView);

				}

			}

		}
		return true;
	}

	/**
	 * from is the first section and to is a count. When from is past the end, the last to sections
	 * are used instead: with 5 sections, from 7 and to 2 give sections 3 and 4. The loop also
	 * stops at the section count.
	 */
	public final void refreshRange(int from, int to) {
		if (rows == null || from < 0) {
			return;
		}

		RowLayout rowLayout;
		int total = rows.size();
		if (from >= total) {
			from = total - to;
		}

		int end = from + to - 1;

		for (int i = from; i <= end && i < total; i++) {
			rowLayout = (RowLayout) rows.get(i);
			applyDivider(rowLayout);
		}

	}

	/**
	 * In mode 1, the indicator of the newly selected item is also marked through selectView.
	 */
	public final void selectAndRefresh(int row, int index) {
		selectItem(row, index);
		if (selectionMode == 1 && selectedView != null) {
			selectView(selectedView);
		}
	}

	/**
	 * Rebuilds only item backgrounds, leaving margins and header skins alone; an index past the
	 * end is ignored.
	 */
	public final void refreshRow(int row) {
		if (rows == null) {
			return;
		}
		if (row < rows.size()) {
			RowLayout rowLayout = (RowLayout) rows.get(row);
			applyRowBackground(rowLayout);
		}

	}

	// Handles a click on an item; returns false when the click deselected it
	boolean handleItemClick(View view) {
		// In mode 0 the result is always true; in multiSelect mode the view is set selected even
		// when selectView has just unmarked it.
		if (multiSelect && selectedView != null) {
			selectedView.setSelected(false);
		}
		selectedView = (com.solvavo.api.ui.B) view;
		boolean selected = true;
		if (selectionMode == 2 || selectionMode == 1) {
			selected = selectView(selectedView);
		}
		if (multiSelect) {
			selectedView.setSelected(multiSelect);
		}
		return selected;
	}

	// Returns { item index, section index } of the view, or null if not found
	int[] findItemPosition(View view) {
		// Returns the item index first and the section second, the reverse of selectItem's
		// argument order.
		int size = rows.size();
		for (int i = 0; i < size; i++) {
			RowLayout rowLayout = (RowLayout) rows.get(i);
			int index = rowLayout.items.indexOf(view);
			if (index != -1) {
				return new int[] { index, i };
			}
		}
		return null;
	}

	/**
	 * Reads the Boolean tag that selectView and clearSelection keep on the item's indicator.
	 */
	boolean isItemSelected(View view) {
		View child = ((ItemTag) view.getTag()).indicator;
		if (child instanceof bs) {
			return (Boolean) ((bs) child).getTag();
		}
		return (Boolean) ((bp) child).getTag();
	}

}
