/*
 * Shows a vertical list made of sections, each a ListRow holding an optional header view, its row
 * views (cells) and, when dividers are on, a divider view between neighbouring cells. The add,
 * insert and remove methods keep each ListRow's cells list in step with its child views, using
 * getChildIndex to turn a cell index into a child index. Skin setters fill in corner radii, and
 * refreshSections then rebuilds each row background as a state list chosen by the row's position
 * and parity. Selection keeps a Boolean tag on each row's radio or check box content. Mode 1
 * tracks the last checked widget and mode 2 keeps a list of selected rows.
 */
package app.automation;

import com.solvavo.api.util.RoundedDrawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.CheckBoxWidget;
import com.solvavo.api.ui.ContextMenuItem;
import com.solvavo.api.ui.DividerLine;
import com.solvavo.api.ui.RadioWidget;
import com.solvavo.api.ui.ScrollOptions;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.TabContainer;
import com.solvavo.api.ui.UiWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

public class ListWidgetView extends LinearLayout implements OnMenuItemClickListener, OnCreateContextMenuListener, UiWidget, Checkable, SegListener, SegView {
	/**
	 * Extra padding accumulated by addPadding as left, top, right, bottom; only the left and right
	 * entries are read, when a section header is created.
	 */
	private int[] padding = { 0, 0, 0, 0 };
	/**
	 * Layout params of this list inside its parent; margins and height are written here and take
	 * effect through setHeight or applyLayout.
	 */
	private LayoutParams containerParams;
	private Context context;
	/**
	 * One click listener shared by every clickable row, created in the constructor so prepareView
	 * can attach it.
	 */
	private RowClickListener clickListener;
	// 0: no selection, 1: single selection, 2: multiple selection
	int mode = 0;
	SegmentEventListener eventListener;
	/**
	 * Scrolling wrapper created lazily by getView and dropped by cleanup.
	 */
	private ViewClicker scrollHost = null;
	private boolean hasCustomMargins;
	private boolean rounded;
	/**
	 * Items shown in every row's context menu; each menu id is the hash code of the item's id.
	 */
	private Vector contextMenuItems = new Vector();
	private SegCallback menuClickListener = null;
	/**
	 * Indicator image set on a row's radio or check box when it becomes checked; selectedText is
	 * the one set when it becomes unchecked.
	 */
	private String normalText;
	private String selectedText;
	/**
	 * In mode 1, the currently checked check box or radio, so checking another one can uncheck it.
	 */
	private CheckBoxWidget lastCheckBox;
	private RadioWidget lastRadio;
	/**
	 * Kept so a scroll host created later by getView starts with the same visibility.
	 */
	private int visibility = View.VISIBLE;
	/**
	 * Makes applyLayout run only once; clearAll does not reset it.
	 */
	private boolean layoutDone = false;
	private TouchListener touchListener;
	boolean refreshRequested;
	/**
	 * True only while a default skin with a nonzero corner radius is set; it makes the first and
	 * last sections round their outer corners even when rounded is false.
	 */
	boolean hasDefaultSkin;

	/**
	 * Shared by every row view while a selection mode is set; prepareView attaches it.
	 */
	private AccessibilityDelegateCompat accessibilityDelegate = new ListAccessibilityDelegate(this);

	public ListWidgetView(Context context) {
		super(context);
		this.context = context;
		clickListener = new RowClickListener(this);
		// Fills the parent's width and wraps its height until setHeight is called.
		containerParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		setOrientation(VERTICAL);
		sections = new ArrayList();
	}

	/**
	 * One ListRow per section, kept in the same order and at the same indexes as this layout's
	 * children; addSection and removeSection change both together.
	 */
	ArrayList sections;

	public final ArrayList getSections() {
		return sections;
	}

	Skin sectionSkin;
	private Skin defaultSkin;
	private Skin normalSkin;
	private Skin focusSkin;

	/**
	 * Takes the focus skin's own corner radius, or the default skin's radius when the focus skin
	 * has none or is null; a result of 0 leaves focusRadius unchanged. For example, a focus skin
	 * with radius 0 and a default skin with radius 8 give focusRadius 8.
	 */
	public final void setFocusSkin(Skin skin) {
		focusSkin = skin;
		int radius = 0;
		if (focusSkin != null) {
			radius = focusSkin.getCornerRadius();
			if (radius == 0 && defaultSkin != null) {
				radius = defaultSkin.getCornerRadius();
			}
		} else if (defaultSkin != null) {
			radius = defaultSkin.getCornerRadius();
		}
		if (radius != 0) {
			focusRadius = radius;
		}
	}

	/**
	 * Same fallback as setFocusSkin, but a nonzero radius is copied into all five radius fields,
	 * so call this before the other skin setters if their own radii should win.
	 */
	public final void setNormalSkin(Skin skin) {
		normalSkin = skin;
		int radius = 0;
		if (normalSkin != null) {
			radius = normalSkin.getCornerRadius();
			if (radius == 0 && defaultSkin != null) {
				radius = defaultSkin.getCornerRadius();
			}
		} else if (defaultSkin != null) {
			radius = defaultSkin.getCornerRadius();
		}
		if (radius != 0) {
			focusRadius = radius;
			sectionRadius = radius;
			selectedRadius = radius;
			pressedRadius = radius;
			normalRadius = radius;
		}
	}

	/**
	 * Margins are read as left, top, right, bottom and only take effect at the next setHeight or
	 * applyLayout; marking them custom stops applyLayout from adding its rounded-list side
	 * margins.
	 */
	public final void setMargins(int[] margins) {
		hasCustomMargins = true;
		containerParams.leftMargin = margins[0];
		containerParams.topMargin = margins[1];
		containerParams.rightMargin = margins[2];
		containerParams.bottomMargin = margins[3];
	}

	/**
	 * Adds to the current padding rather than replacing it, and only headers created afterwards
	 * use it.
	 */
	public final void addPadding(int[] margins) {
		for (int i = 0; i < 4; i++)
			padding[i] += margins[i];
	}

	/**
	 * Applies the params at once, including any margins already set.
	 */
	public final void setHeight(int height) {
		containerParams.height = height;
		setLayoutParams(containerParams);
	}

	/**
	 * Gives a row full width, focus and the shared context-menu listener; a row whose RowData is
	 * not clickable gets no click listener. The selection and styling code later read the RowData
	 * tag back, so rows in a selection mode need one.
	 */
	private void prepareView(View view, RowData rowData) {
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		view.setFocusable(true);
		if (rowData == null || rowData.clickable)
			view.setOnClickListener(clickListener);
		if (mode == 2 || mode == 1)
			ViewCompat.setAccessibilityDelegate(view, accessibilityDelegate);
		view.setOnCreateContextMenuListener(this);
		if (rowData != null)
			view.setTag(rowData);
	}

	/**
	 * Inserts the section at the same index in sections and in this layout, which keeps the two
	 * aligned. An index greater than the section count makes ArrayList.add throw.
	 */
	private ListRow addSection(int insertAt) {
		ListRow listRow = new ListRow(this, context);
		listRow.setOrientation(VERTICAL);
		sections.add(insertAt, listRow);
		super.addView(listRow, insertAt);
		return listRow;
	}

	/**
	 * A section index equal to the current section count creates a new section, so sections must
	 * be filled in order. Cleanable views are marked as fixed size even when they are not
	 * attached.
	 */
	public final void addView(View view, int sectionIndex, RowData rowData) {
		ListRow listRow = null;
		if (sectionIndex < sections.size()) {
			listRow = (ListRow) sections.get(sectionIndex);
		}
		if (listRow == null) {
			listRow = addSection(sectionIndex);
		}

		// A row whose children are all hidden is not attached, and the cells list is left
		// unchanged for it.
		if (hasVisibleContent((ViewGroup) view)) {
			if (dividersEnabled && listRow.cells.size() > 0) {
				// add a divider before this view.
				DividerLine divider = new DividerLine(context);
				divider.setOrientation(VERTICAL);
				divider.setColor(dividerColor);
				divider.setThickness(dividerHeight);
				divider.setFillWidth(true);
				divider.applyLayout();
				// The divider view is tagged with its DividerLine so setDividers can restyle it
				// later.
				View v = divider.getContentView();
				v.setTag(divider);
				listRow.addView(v);
				if (listRow.dividers == null) {
					listRow.dividers = new ArrayList();
				}
				listRow.dividers.add(v);
			}
			prepareView(view, rowData);
			listRow.cells.add((ViewGroup) view);
			listRow.addView(view);
		}
		if (view instanceof Cleanable) {
			((Cleanable)view).markFixedSize(true);
		}
	}

	/**
	 * Returns true as soon as one direct child is visible; a visible TabContainer or Cleanable
	 * child only counts if it in turn has visible content. An empty group returns false.
	 */
	private boolean hasVisibleContent(ViewGroup viewGroup) {
		boolean isVisible = false;
		final int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View view = viewGroup.getChildAt(i);
			isVisible = view.getVisibility() == View.VISIBLE;
			
			if ((view instanceof TabContainer
					|| view instanceof Cleanable) && isVisible) {
				isVisible = hasVisibleContent((ViewGroup) view);
			}
			if (isVisible) {
				return true;
			}
		}
		return isVisible;
	}

	// maps a cell index to its child index, counting the header and the dividers
	private int getChildIndex(int i, ListRow listRow) {
		// For example, with a header and dividers on, i = 2 gives 1 + 2 * 2 = 5: header, cell0,
		// divider, cell1, divider, then cell2 at 5. This assumes a divider follows each earlier
		// cell once dividers are enabled. When i equals the cell count the loop runs out, and the
		// result is one slot past the end.
		int index = 0;
		if (listRow.header != null) {
			index++;
		}
		int cellIndex = 0;
		for (Iterator cellsIter = listRow.cells.iterator(); cellsIter.hasNext();) {
			cellsIter.next();
			if (cellIndex == i) {
				break;
			}
			cellIndex++;
			index++;
			if (dividersEnabled)
				index++;
		}
		return index;
	}

	/**
	 * The section must already exist here; where may range from 0 to the current cell count.
	 */
	public final void insertView(View view, int where, int sectionIndex,
			RowData rowData) {

		if (hasVisibleContent((ViewGroup) view)) {
			prepareView(view, rowData);
			ListRow listRow = (ListRow) sections.get(sectionIndex);
			// For a non-append insert with dividers and no header, where = 1 gives child 2: the
			// view goes in front of the old cell 1 and its divider lands at 3, between the two.
			int childIndex = getChildIndex(where, listRow);
			int dividerIndex = childIndex + 1;
			// Appending puts the view at the end with its divider just before it. Example with no
			// header and 3 cells: getChildIndex gives 6, both indexes become 5, the view goes to 5
			// and the divider is then inserted at 5, ahead of it.
			if (dividersEnabled && where > 0 && where == listRow.cells.size()) {
				childIndex--;
				dividerIndex = childIndex;
			}
			listRow.addView(view, childIndex);
			if (dividersEnabled) {
				if (listRow.cells.size() > 0) {
					// add a divider next to this view.
					DividerLine divider = new DividerLine(context);
					divider.setOrientation(VERTICAL);
					divider.setColor(dividerColor);
					divider.setThickness(dividerHeight);
					divider.setFillWidth(true);
					divider.applyLayout();
					View v = divider.getContentView();
					v.setTag(divider);
					// Unlike addView, the divider goes after the new view, except when appending,
					// where it leads. Cells are still checked before the new cell is added, so the
					// first cell of a section gets no divider.
					listRow.addView(v, dividerIndex);
					if (listRow.dividers == null) {
						listRow.dividers = new ArrayList();
					}
					listRow.dividers.add(v);

				}
			}
			listRow.cells.add(where, (ViewGroup) view);
		}
		if (view instanceof Cleanable) {
			((Cleanable)view).markFixedSize(true);
		}
	}

	/**
	 * Removes the cell and at most one neighbouring divider: the one after it, or the one before
	 * it when the cell is the last child. The section itself goes once it has no header and no
	 * cells, and focus is always cleared.
	 */
	public final void removeItem(int where, int sectionIndex) {
		ListRow listRow = (ListRow) sections.get(sectionIndex);

		int viewIndex = getChildIndex(where, listRow);
		// The selection list is updated while viewIndex still points at the cell.
		if (selectedViews != null)
			selectedViews.remove(listRow.getChildAt(viewIndex));
		if (viewIndex == listRow.getChildCount() - 1) {
			// the view is the last child of the section
			listRow.removeViewAt(viewIndex);
			// cells still holds the removed cell here, so a size above 1 means another cell, and
			// the divider before this one, remain.
			if (dividersEnabled && listRow.cells.size() > 1) {
				int index = viewIndex - 1;
				View divider = listRow.getChildAt(index);
				listRow.removeViewAt(index);
				listRow.dividers.remove(divider);
				divider.getTag();

			}
		} else {
			listRow.removeViewAt(viewIndex);
			if (dividersEnabled) {
				// After the removal, the divider that followed the cell has shifted into
				// viewIndex.
				View divider = listRow.getChildAt(viewIndex);
				listRow.removeViewAt(viewIndex);//divider view remove
				listRow.dividers.remove(divider);// remove from the dividers list.
				divider.getTag();
			}
		}

		listRow.cells.remove(where);
		// sections and this layout's children share indexes, so both are removed at sectionIndex.
		if (listRow.header == null && listRow.cells.size() == 0) {
			sections.remove(sectionIndex);
			super.removeViewAt(sectionIndex);
		}
		focusedView = null;
	}

	/**
	 * Computed once when the class loads; every radius field starts from it until a skin with a
	 * nonzero radius replaces it.
	 */
	private static final float defaultRadius = Skin.dpToPx(10);
	private float normalRadius = defaultRadius;
	private float focusRadius = defaultRadius;
	private float selectedRadius = defaultRadius;
	private float pressedRadius = defaultRadius;
	float sectionRadius = defaultRadius;

	/**
	 * Removes cells start to finish inclusive. When finish reaches the last cell, every child from
	 * start's child index to the end is removed. Otherwise the range runs to finish's trailing
	 * divider; for example, with dividers and no header, start 1 and finish 2 remove child indexes
	 * 2 to 5 (cell, divider, cell, divider) and cells 1 and 2.
	 */
	public final void removeItems(int sectionIndex, int start, int finish) {
		ListRow listRow = (ListRow) sections.get(sectionIndex);
		int startIndex = getChildIndex(start, listRow);

		final int cellCount = listRow.cells.size();

		int count;
		if (finish >= cellCount - 1) {
			int viewCount = listRow.getChildCount();
			finish = cellCount;
			int diff = viewCount - startIndex;
			// diff equals viewCount only when start's child index is 0, so both branches remove
			// every child from startIndex on.
			if (diff < viewCount) {
				count = diff;
			} else {
				count = viewCount;
			}
		} else {
			int finishIndex = getChildIndex(finish, listRow);
			if (dividersEnabled)
				finishIndex++;
			count = finishIndex - startIndex + 1;
		}
		if (selectedViews != null) {
			int end = startIndex + count;
			for (int i = startIndex; i < end; i++) {
				selectedViews.remove(listRow.getChildAt(i));
			}
		}
		focusedView = null;
		listRow.removeViews(startIndex, count);
		// finish becomes the exclusive end for subList, capped at the cell count.
		finish++;
		if (finish >= cellCount)
			finish = cellCount;
		listRow.cells.subList(start, finish).clear();
	}

	/**
	 * Drops every section and selection reference but keeps skins, mode, dividers and the
	 * layoutDone flag.
	 */
	public final void clearAll() {
		super.removeAllViews();
		sections.clear();
		if (selectedViews != null)
			selectedViews.clear();
		lastCheckBox = null;
		lastRadio = null;
		focusedView = null;
	}

	/**
	 * Stores the value so a scroll host created later gets it, and applies it to both the host and
	 * this view.
	 */
	public final void setContainerVisibility(int visibility) {
		this.visibility = visibility;
		if (scrollHost != null)
			scrollHost.setVisibility(visibility);
		super.setVisibility(visibility);
	}

	/**
	 * Restyles all sections on every call, unlike applyLayout, which runs once.
	 */
	public final void resetLayout() {
		refreshSections();
	}

	/**
	 * Side margins of 10 dp are added only for a rounded list without custom margins, so
	 * setRounded and setMargins must be called first.
	 */
	public final void applyLayout() {
		if (layoutDone)
			return;
		if (!hasCustomMargins && rounded) {
			containerParams.leftMargin = Skin.dpToPx(10);
			containerParams.rightMargin = Skin.dpToPx(10);
		}
		setLayoutParams(containerParams);//margin
		refreshSections();// calls the refresh sections to set the skins
		layoutDone = true;

	}

	public final void setEventListener(SegmentEventListener listener) {
		eventListener = listener;
	}

	/**
	 * With selectable on, the previous row loses its selected state and the new one gains it,
	 * while -1 in either index clears the selection and drops focus. Otherwise the row is only
	 * recorded. An out-of-range index leaves focusedView null, and any found row then receives
	 * child focus.
	 */
	public final void selectItem(int sectionIndex, int rowIndex) {
		if (selectable) {
			if (sectionIndex != -1 && rowIndex != -1) {
				if (focusedView != null) {
					focusedView.setSelected(false);
				}

				focusedView = getRowView(sectionIndex, rowIndex);
				if (focusedView != null)
					focusedView.setSelected(true);
			} else {
				if (focusedView != null) {
					focusedView.setSelected(false);
					focusedView.clearFocus();
					focusedView = null;
				}
			}
		} else {
			focusedView = getRowView(sectionIndex, rowIndex);
		}
		if (focusedView != null)
			this.requestChildFocus(focusedView, focusedView);
	}

	/**
	 * Returns null for negative or out-of-range indexes rather than throwing.
	 */
	private ViewGroup getRowView(int sectionIndex, int rowIndex) {
		if (sectionIndex < 0 || rowIndex < 0)
			return null;
		ViewGroup view = null;
		if (sectionIndex < sections.size()) {
			ListRow row = (ListRow) sections.get(sectionIndex);
			if (rowIndex < row.cells.size()) {
				view = (ViewGroup) row.cells.get(rowIndex);
			}
		}
		return view;
	}

	public final void addContextMenuItem(ContextMenuItem menuItem) {
		contextMenuItems.add(menuItem);
	}

	public final void setMenuClickListener(SegCallback listener) {
		menuClickListener = listener;
	}

	ViewGroup focusedView;
	private int dividerColor;
	private int dividerHeight;
	private boolean dividersEnabled;
	private Skin pressedSkin;

	/**
	 * Clears and rebuilds the menu each time; the pressed row becomes focusedView only when there
	 * are items. Two items whose ids have equal hash codes share one menu id.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		menu.clear();
		if (!contextMenuItems.isEmpty()) {
			Iterator items = contextMenuItems.iterator();
			while (items.hasNext()) {
				ContextMenuItem menuItem = (ContextMenuItem) items
						.next();
				int id = menuItem.id.hashCode();
				MenuItem item = menu.add(Menu.NONE, id, Menu.NONE,
						menuItem.title);
				Drawable d = Skin.toDrawable(menuItem.icon);
				if (d != null) {
					item.setIcon(d);
				}
				item.setOnMenuItemClickListener(this);
			}
			focusedView = (ViewGroup)v;
		}
	}

	/**
	 * Maps the clicked id back to the first item whose id hash code matches. Returning false when
	 * nothing matches or no listener is set leaves the click unhandled.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		if (menuClickListener != null) {
			Iterator items = contextMenuItems.iterator();
			while (items.hasNext()) {
				ContextMenuItem menuItem = (ContextMenuItem) items
						.next();
				int id = item.getItemId();
				if (id == menuItem.id.hashCode()) {
					menuClickListener.onMenuItemSelected(menuItem);
					return true;
				}
			}
		}
		return false;
	}

	public final void setRounded(boolean rounded) {
		this.rounded = rounded;
	}

	/**
	 * Turns dividers on and restyles divider views that already exist. Rows added earlier get no
	 * new dividers, while getChildIndex would then count dividers for them, so this must be called
	 * before rows are added.
	 */
	public final void setDividers(int dividerHeight, int color) {
		dividersEnabled = true;
		this.dividerHeight = dividerHeight;
		dividerColor = color;
		Iterator sectionIter = sections.iterator();
		while (sectionIter.hasNext()) {
			ListRow row = (ListRow) sectionIter.next();
			if (row.dividers != null) {
				int size = row.dividers.size();
				for (int i = 0; i < size; i++) {
					View divView = (View) row.dividers.get(i);
					DividerLine dividerLayout = (DividerLine) divView.getTag();
					dividerLayout.setColor(color);
					dividerLayout.setThickness(dividerHeight);
					dividerLayout.requestLayout();
				}
			}
		}
	}

	/**
	 * Same radius fallback as setFocusSkin, stored in sectionRadius for headers.
	 */
	public final void setSectionSkin(Skin skin) {
		sectionSkin = skin;
		int radius = 0;
		if (skin != null) {
			radius = skin.getCornerRadius();
			if (radius == 0 && defaultSkin != null) {
				radius = defaultSkin.getCornerRadius();
			}
		} else if (defaultSkin != null) {
			radius = defaultSkin.getCornerRadius();
		}
		if (radius != 0) {
			sectionRadius = radius;
		}

	}

	/**
	 * Only clears the previous row's selected state; the new view is not marked selected here.
	 */
	public final void setFocusedView(View view) {
		if (selectable) {
			if (focusedView != null) {
				focusedView.setSelected(false);
			}
		}
		focusedView = (ViewGroup)view;
	}

	public final void onViewAttached(View attached) {

	}

	/**
	 * Wraps this list once in a vertically scrolling host and returns that same host on later
	 * calls; cleanup drops it, so the next call builds a new one.
	 */
	public final View getView() {
		if (scrollHost != null)
			return scrollHost;
		scrollHost = new ViewClicker(this, KonyMain.getActContext());
		scrollHost.setScrollContainer(true);
		scrollHost.setScrollDirection(ScrollOptions.VERTICAL);
		scrollHost.addView(this);
		scrollHost.setVisibility(visibility);
		return scrollHost;
	}

	public final View getContentView() {
		return this;
	}

	/**
	 * Releases the RowData of tagged children, clears section backgrounds and header views, then
	 * drops listener, selection and host references before clearAll empties the list.
	 */
	public final void cleanup() {
		int childCount = getChildCount();
		for (int idx = 0; idx < childCount; idx++) {
			LinearLayout listLayout = (LinearLayout)getChildAt(idx);
			if (listLayout.getTag() != null) {
				View view = listLayout.getChildAt(0);
				Object temp = view.getTag();
				if (temp instanceof RowData) {
					((RowData)temp).cleanup();
				}
			}
		}
		for (Iterator sectionIter = sections.iterator(); sectionIter.hasNext();) {
			ListRow listRow = (ListRow) sectionIter.next();
			listRow.setBackgroundDrawable(null);
			if (listRow.header != null) {
				listRow.header.releaseViews();
			}
		}
		if (selectedViews != null)
			selectedViews.clear();
		lastCheckBox = null;
		lastRadio = null;
		focusedView = null;
		touchListener = null;
		scrollHost = null;
		clearAll();

	}

	private Skin selectedSkin;

	/**
	 * Same radius fallback as setFocusSkin. A non-null selected skin also makes odd rows use it as
	 * their enabled background.
	 */
	public final void setSelectedSkin(Skin skin) {
		selectedSkin = skin;
		int radius = 0;
		if (selectedSkin != null) {
			radius = selectedSkin.getCornerRadius();
			if (radius == 0 && defaultSkin != null) {
				radius = defaultSkin.getCornerRadius();
			}
		} else if (defaultSkin != null) {
			radius = defaultSkin.getCornerRadius();
		}
		if (radius != 0) {
			selectedRadius = radius;
		}
	}

	// ---------- SEGMENT SELECTION STUFF ------------
	private ArrayList selectedViews;

	/**
	 * Only mode 2 creates the selected-rows list, so setMode(2) must come before any multiple
	 * selection; leaving mode 2 keeps the old list.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
		if (mode == 2)
			selectedViews = new ArrayList(1);
	}

	public final void setNormalText(String text) {
		normalText = text;
	}

	public final void setSelectedText(String text) {
		selectedText = text;
	}

	/**
	 * Keys are Integer section indexes. In mode 2 each value is a list of Integer cell indexes to
	 * toggle on; in mode 1 it is one Integer cell index, which is checked and then selected.
	 * Current selection is cleared first, and nothing happens in mode 0 or with no sections.
	 */
	public final void restoreSelection(LinkedHashMap selectedItems) {
		if (mode == 0
				|| sections.size() <= 0)
			return;
		clearSelection();
		Set keys = selectedItems.keySet();
		for (Iterator keyItr = keys.iterator(); keyItr.hasNext();) {
			Integer sectiontmp = (Integer) keyItr.next();
			int section = sectiontmp.intValue();
			ListRow row = (ListRow) sections.get(section);
			ArrayList cells = row.cells;
			if (mode == 2) {
				// get(section) boxes the int, so it finds the Integer key.
				ArrayList selectedCells = (ArrayList)selectedItems.get(section);
				int selectedCellSize = selectedCells.size();
				for (int i = 0; i < selectedCellSize; i++) {
					ViewGroup view = (ViewGroup) cells
							.get(((Integer) selectedCells.get(i)).intValue());
					toggleSelection(view);
				}
			} else if (mode == 1) {
				int selectedCell = ((Integer)selectedItems.get(section)).intValue();
				focusedView = (ViewGroup) cells.get(selectedCell);
				toggleSelection(focusedView);
				selectItem(section, selectedCell);
			}
		}
	}

	/**
	 * In mode 2 every selected row's widget is set unchecked. In mode 1 only the remembered check
	 * box or radio is, and focus is dropped along with it.
	 */
	public final void clearSelection() {
		if (mode == 2) {
			Iterator selectedItems = selectedViews.iterator();
			while (selectedItems.hasNext()) {
				View view = (View) selectedItems.next();
				RowData data = (RowData) view.getTag();
				View content = data.contentView;
				content.setTag(FALSE_VALUE);
				if (content instanceof RadioWidget) {
					((RadioWidget) content).setIndicatorImage(selectedText);
				} else {
					((CheckBoxWidget) content).setIndicatorImage(selectedText);
				}
			}
			lastCheckBox = null;
			lastRadio = null;
			selectedViews.clear();
		} else if (mode == 1) {
			if (lastCheckBox != null) {
				lastCheckBox.setIndicatorImage(selectedText);
				lastCheckBox.setTag(FALSE_VALUE);
				lastCheckBox = null;
				focusedView = null;
			} else if (lastRadio != null) {
				lastRadio.setIndicatorImage(selectedText);
				lastRadio.setTag(FALSE_VALUE);
				lastRadio = null;
				focusedView = null;
			}
		}
	}

	/**
	 * The checked state lives in the Boolean tag of the row's content widget, so that tag must be
	 * set before the first toggle. Checking sets normalText and TRUE; in mode 1 the previous
	 * widget is unchecked, in mode 2 the row joins selectedViews. Clicking a checked widget in
	 * mode 1 changes nothing. Returns false only when a mode 2 row was unchecked.
	 */
	final boolean toggleSelection(View contentView) {
		boolean isAdded = true;
		focusedView = (ViewGroup) contentView;
		RowData data = (RowData) focusedView.getTag();
		View view = data.contentView;
		if (view instanceof RadioWidget) {
			RadioWidget radio = (RadioWidget) view;
			boolean checked = ((Boolean) radio.getTag()).booleanValue();
			if (checked) {
				if (mode == 2) {
					lastRadio = null;
					radio.setIndicatorImage(selectedText);
					radio.setTag(FALSE_VALUE);
					selectedViews.remove(focusedView);
					isAdded = false;
				}
			} else {
				radio.setIndicatorImage(normalText);
				radio.setTag(TRUE_VALUE);
				if (mode == 1) {
					if (lastRadio != null) {
						lastRadio.setIndicatorImage(selectedText);
						lastRadio.setTag(FALSE_VALUE);
					}
					lastRadio = radio;
				} else {
					selectedViews.add(focusedView);
				}
			}
		} else {
			CheckBoxWidget checkBox = (CheckBoxWidget) view;
			boolean checked = ((Boolean) checkBox.getTag()).booleanValue();
			if (checked) {
				if (mode == 2) {
					lastCheckBox = null;
					checkBox.setIndicatorImage(selectedText);
					checkBox.setTag(FALSE_VALUE);
					selectedViews.remove(focusedView);
					isAdded = false;
				}
			} else {
				checkBox.setIndicatorImage(normalText);
				checkBox.setTag(TRUE_VALUE);
				if (mode == 1) {
					if (lastCheckBox != null) {
						lastCheckBox.setIndicatorImage(selectedText);
						lastCheckBox.setTag(FALSE_VALUE);
					}
					lastCheckBox = checkBox;
				} else {
					selectedViews.add(focusedView);
				}
			}
		}
		return isAdded;
	}

	// ---------- SECTION (HEADER) STUFF -------------
	public final void addSectionHeader(String title, int index,
			String contentDescription) {
		// Creates a new section at index holding only a text header, and cells added later go into
		// it. Header padding is the accumulated left and right padding plus 2 dp, with 3 dp on top
		// and bottom.
		HeaderTextView tv = new HeaderTextView(this, context);
		tv.label.setText(title);
		// Content description is only touched above SDK version 3. With a description, the label
		// is marked important for accessibility on 16 and later. Without one it is marked not
		// important there, and below 16 an empty description is set on the header view instead.
		if (KonyMain.mSDKVersion > 3) {
			if (contentDescription != null) {
				tv.label.setContentDescription(contentDescription);
				if (KonyMain.mSDKVersion >= 16) {
					tv.label.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);					
				}
			} else {
				if (KonyMain.mSDKVersion >= 16) {
					tv.label.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);		
				} else {
					tv.setContentDescription("");
				}
			}
		}
		ListRow listRow = addSection(index);
		SectionHeader header = new SectionHeader(this);
		header.headerText = tv;
		listRow.header = header;
		listRow.addView(tv);
		tv.setPadding(padding[0] + Skin.dpToPx(2), Skin.dpToPx(3), padding[2]
				+ Skin.dpToPx(2), Skin.dpToPx(3));

	}

	/**
	 * Like addSectionHeader, but with a header view made by the caller; the skin is kept on the
	 * header for later styling.
	 */
	public final void addSectionView(View view, int index, Skin skin) {
		ListRow listRow = addSection(index);
		SectionHeader header = new SectionHeader(this);
		header.headerSkin = skin;
		header.headerContainer = (ViewGroup) view;
		listRow.header = header;
		listRow.addView(view);
	}

	// position: 0 middle row, 1 top row, 2 bottom row, 3 single row
	private Drawable createRowDrawable(int position, Skin skin) {
		// A StateListDrawable uses the first state set that matches, so focused, selected and
		// pressed must be added before the plain enabled state, which every enabled row matches.
		// Without a pressed skin, the focus look is used for presses.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(FOCUSED_STATE_SET, createFocusDrawable(position));
		drawable.addState(SELECTED_STATE_SET, createFocusDrawable(position));
		drawable.addState(PRESSED_ENABLED_STATE_SET, pressedSkin != null ? createPressedDrawable(position) : createFocusDrawable(position));
		drawable.addState(ENABLED_STATE_SET,
				createNormalDrawable(position, skin));
		return drawable;
	}

	/**
	 * Used for odd rows: same states, but the enabled background comes from the selected skin when
	 * one is set, so odd rows can look different from even ones.
	 */
	private Drawable createAltRowDrawable(int position, Skin skin) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(FOCUSED_STATE_SET, createFocusDrawable(position));
		drawable.addState(SELECTED_STATE_SET, createFocusDrawable(position));
		drawable.addState(PRESSED_ENABLED_STATE_SET, pressedSkin != null ? createPressedDrawable(position) : createFocusDrawable(position));
		if (selectedSkin != null) {
			drawable.addState(ENABLED_STATE_SET, createSelectedDrawable(position, skin));
		} else {
			drawable.addState(ENABLED_STATE_SET,
					createNormalDrawable(position, skin));
		}
		return drawable;
	}

	/**
	 * Returns null when neither the row skin nor the normal skin exists, leaving such rows with no
	 * enabled background. For top, bottom and single rows, normalRadius is applied only when the
	 * effective skin has no radius of its own and the drawable is a RoundedDrawable. Top rows set
	 * the first four radius entries, bottom rows the last four, and single rows all corners.
	 */
	private Drawable createNormalDrawable(int position, Skin skin) {
		if (normalSkin == null && skin == null)
			return null;
		switch (position) {
		case 0: 
			return getSkinDrawable(skin);
		case 1: {
			Drawable drawable = getSkinDrawable(skin);
			int cornerRadius = skin != null ? skin.getCornerRadius() : (normalSkin != null ? normalSkin.getCornerRadius() : 0);
			if (cornerRadius == 0 && drawable instanceof RoundedDrawable) {
				((RoundedDrawable) drawable).setCornerRadii(new float[] {
						normalRadius, normalRadius, normalRadius, normalRadius,
						0, 0, 0, 0 });
			}
			return drawable;
		}
		case 2:
		{
			Drawable drawable = getSkinDrawable(skin);
			int cornerRadius = skin != null ? skin.getCornerRadius() : (normalSkin != null ? normalSkin.getCornerRadius() : 0);
			if (cornerRadius == 0 && drawable instanceof RoundedDrawable) {
				((RoundedDrawable) drawable).setCornerRadii(new float[] { 0, 0,
						0, 0, normalRadius, normalRadius, normalRadius,
						normalRadius });
			}
			return drawable;

		}
		case 3:
		{
			Drawable drawable = getSkinDrawable(skin);
			int cornerRadius = skin != null ? skin.getCornerRadius() : (normalSkin != null ? normalSkin.getCornerRadius() : 0);
			if (cornerRadius == 0 && drawable instanceof RoundedDrawable) {
				RoundedDrawable d = (RoundedDrawable) drawable;
				d.setCornerRadius(normalRadius);
			}
			return drawable;
		}
		default:
			return null;
		}
	}

	/**
	 * Position handling matches createNormalDrawable but uses focusRadius; without a focus skin a
	 * gray RoundedDrawable is used. An unknown position yields null.
	 */
	private Drawable createFocusDrawable(int position) {
		switch (position) {
		case 0:
			return createDefaultDrawable();
		case 1:
			Drawable drawable = createDefaultDrawable();
			int roundedRadius = focusSkin != null ? focusSkin.getCornerRadius() : 0;
			if (roundedRadius == 0 && drawable instanceof RoundedDrawable) {
				((RoundedDrawable) drawable).setCornerRadii(new float[] {
						focusRadius, focusRadius, focusRadius, focusRadius, 0,
						0, 0, 0 });
			}
			return drawable;
		case 2:
			drawable = createDefaultDrawable();
			roundedRadius = focusSkin != null ? focusSkin.getCornerRadius() : 0;
			if (roundedRadius == 0 && drawable instanceof RoundedDrawable) {
				((RoundedDrawable) drawable).setCornerRadii(new float[] { 0, 0,
						0, 0, focusRadius, focusRadius, focusRadius,
						focusRadius });
			}
			return drawable;
		case 3:
			drawable = createDefaultDrawable();
			roundedRadius = focusSkin != null ? focusSkin.getCornerRadius() : 0;
			if (roundedRadius == 0 && drawable instanceof RoundedDrawable) {
				RoundedDrawable d = (RoundedDrawable) drawable;
				d.setCornerRadius(focusRadius);
			}
			return drawable;
		}
		return null;
	}

	/**
	 * Returns null without a pressed skin; otherwise returns its background, rounded by position
	 * with pressedRadius when the skin's own radius is 0.
	 */
	private Drawable createPressedDrawable(int position) {
		if (pressedSkin == null)
			return null;

		switch (position) {
		case 0:
			return pressedSkin.createBackground(true);
		case 1:
			if (pressedSkin == null)
				return null;
			Drawable drawable = pressedSkin.createBackground(true);
			int roundedRadius = pressedSkin.getCornerRadius();
			if (roundedRadius == 0 && drawable instanceof RoundedDrawable) {
				RoundedDrawable d = (RoundedDrawable) drawable;
				d.setCornerRadii(new float[] { pressedRadius, pressedRadius,
						pressedRadius, pressedRadius, 0, 0, 0, 0 });
			}
			return drawable;
		case 2:
			if (pressedSkin == null)
				return null;
			drawable = pressedSkin.createBackground(true);
			roundedRadius = pressedSkin.getCornerRadius();
			if (roundedRadius == 0 && drawable instanceof RoundedDrawable) {
				RoundedDrawable d = (RoundedDrawable) drawable;
				d.setCornerRadii(new float[] { 0, 0, 0, 0, pressedRadius,
						pressedRadius, pressedRadius, pressedRadius });
			}
			return drawable;
		case 3:
			if (pressedSkin == null)
				return null;
			drawable = pressedSkin.createBackground(true);
			roundedRadius = pressedSkin.getCornerRadius();
			if (roundedRadius == 0 && drawable instanceof RoundedDrawable) {
				RoundedDrawable d = (RoundedDrawable) drawable;
				d.setCornerRadius(pressedRadius);
			}
			return drawable;
		}
		return null;
	}

	/**
	 * A row's own skin wins; otherwise the normal skin is used, drawn with its rounded background
	 * when the list is rounded.
	 */
	private Drawable getSkinDrawable(Skin skin) {
		Drawable drawable = null;
		if (skin != null) {
			drawable = skin.createBackground(true);
		} else if (normalSkin != null) {
			if (rounded)
				drawable = normalSkin.createRoundedBackground();
			else
				drawable = normalSkin.createBackground(true);
		}
		return drawable;
	}

	private Drawable createDefaultDrawable() {
		Drawable drawable;
		if (focusSkin != null) {
			drawable = focusSkin.createBackground(true);
		} else {
			drawable = new RoundedDrawable(Color.GRAY);
		}
		return drawable;
	}

	/**
	 * Same position rules as createNormalDrawable with selectedRadius; here too the row's own skin
	 * takes precedence over the selected skin.
	 */
	private Drawable createSelectedDrawable(int position, Skin skin) {
		Drawable drawable = null;
		if (selectedSkin != null || skin != null) {
			switch (position) {
			case 0:
				drawable = getSelectedDrawable(skin);
				break;
			case 1: {
				drawable = getSelectedDrawable(skin);
				int cornerRadius = skin != null ? skin.getCornerRadius() : (selectedSkin != null ? selectedSkin.getCornerRadius() : 0);
				if (drawable instanceof RoundedDrawable && cornerRadius == 0) {
					((RoundedDrawable) drawable).setCornerRadii(new float[] {
							selectedRadius, selectedRadius, selectedRadius,
							selectedRadius, 0, 0, 0, 0 });
				}
			}
				break;
			case 2:
				drawable = getSelectedDrawable(skin);
				int cornerRadius = skin != null ? skin.getCornerRadius() : (selectedSkin != null ? selectedSkin.getCornerRadius() : 0);
				if (drawable instanceof RoundedDrawable && cornerRadius == 0) {
					((RoundedDrawable) drawable).setCornerRadii(new float[] { 0,
							0, 0, 0, selectedRadius, selectedRadius,
							selectedRadius, selectedRadius });
				}
				break;
			case 3:
				drawable = getSelectedDrawable(skin);
				cornerRadius = skin != null ? skin.getCornerRadius() :  (selectedSkin != null ? selectedSkin.getCornerRadius() : 0);
				if (drawable instanceof RoundedDrawable && cornerRadius == 0) {
					((RoundedDrawable) drawable)
							.setCornerRadius(selectedRadius);
				}
				break;
			}
		}
		return drawable;
	}

	private Drawable getSelectedDrawable(Skin skin) {
		Drawable drawable = null;
		if (skin != null) {
			drawable = skin.createBackground(true);
		}
		else if (selectedSkin != null) {
			drawable = selectedSkin.createBackground(true);
		}
		return drawable;
	}

	/**
	 * Restyles every section in order; styleSection looks up each row's index in sections for its
	 * first and last checks.
	 */
	public final void refreshSections() {
		Iterator sectionIter = sections.iterator();
		while (sectionIter.hasNext()) {
			ListRow listRow = (ListRow) sectionIter.next();
			styleSection(listRow);
		}
	}

	/**
	 * For a rounded list, each section gets 10 dp top and bottom margins and a bordered
	 * background. That is the normal skin's section background, given normalRadius when the skin
	 * has no radius, or else a transparent drawable with a black border. The header is then
	 * skinned and rounded, and finally the rows are restyled.
	 */
	private void styleSection(ListRow listRow) {
		if (rounded) {
			LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) listRow
					.getLayoutParams());
			int[] margins = new int[] { 0, Skin.dpToPx(10), 0, Skin.dpToPx(10) };

			params.leftMargin = margins[0];
			params.topMargin = margins[1];
			params.rightMargin = margins[2];
			params.bottomMargin = margins[3];
			if (listRow.header != null) {
				listRow.header.fullRounded = true;
				listRow.header.applyRounding();
			}

			Drawable drawable = null;
			if (normalSkin != null) {
				drawable = normalSkin.createSectionBackground();
				if (drawable instanceof RoundedDrawable) {
					int radius = normalSkin.getCornerRadius();
					if (listRow.owner.rounded && radius == 0) {
						((RoundedDrawable) drawable)
								.setCornerRadius(listRow.owner.normalRadius);
					}
					((RoundedDrawable) drawable).setBorderEnabled(true);
				}
			} else if (listRow.owner.rounded) {
				drawable = new RoundedDrawable(Color.TRANSPARENT);
				((RoundedDrawable) drawable).setBorder(Skin
						.toPixels(1), Color.BLACK);
				((RoundedDrawable) drawable)
						.setCornerRadius(listRow.owner.normalRadius);
				((RoundedDrawable) drawable).setBorderEnabled(true);
			}
			listRow.setBackgroundDrawable(drawable);
		}
		if (listRow.header != null) {
			listRow.header.applySkin(sectionSkin);
			int index = sections.indexOf(listRow);
			// Without rounding, a default skin rounds only the header of the first section.
			if (rounded || (hasDefaultSkin && index == 0))
				listRow.header.applyRounding();
		}
		styleRows(listRow);
	}

	/**
	 * finish is used as a count. A start past the end is moved back so the range ends at the last
	 * section; for example, with 5 sections, start 7 and finish 2 style sections 3 and 4. Indexes
	 * beyond the end are skipped.
	 */
	public final void refreshRange(int start, int finish) {
		if(sections == null || start < 0)
			return;
		int length = sections.size();
		if(start >= length){
			start = length - finish;
		}
		finish = start + finish - 1;
		for(int i=start;i<=finish;i++){
			if(i < length){
				ListRow row = (ListRow) sections.get(i);
				styleSection(row);
			}
		}
	}

	/**
	 * Restyles only the rows of one section, not its header or section background; an out-of-range
	 * index does nothing.
	 */
	public final void refreshSection(int sectionIndex) {
		if (sections == null)
			return;
		if (sectionIndex < sections.size()) {
			ListRow row = (ListRow) sections.get(sectionIndex);
			styleRows(row);
		}
	}

	private void styleRows(ListRow row) {
		int cells = row.cells.size();
		int rowIndex = sections.indexOf(row);
		processView(row, rowIndex, cells);
	}

	/**
	 * Chooses each row's position code. With rounding, the first row is top (1) or single (3), or
	 * middle (0) or bottom (2) under a header, and the last row is bottom; for example, a rounded
	 * section with a header and 3 cells gets middle, middle alt, bottom. With only a default skin,
	 * the bottom is rounded only in the last section and the header top only in the first.
	 * Otherwise every row is middle, and odd rows use the alt drawable.
	 */
	private void processView(ListRow row, int rowIndex, int cells)
	{
		Drawable d = null;
		ViewGroup view;
		if(cells==0)
		{
			// An empty section with a header gets its header background rounded with
			// sectionRadius.
			if (row.header != null) {
				Drawable headerBg = row.header.getBackground();
				if (headerBg instanceof RoundedDrawable) {
					if (rounded || hasDefaultSkin) {
						((RoundedDrawable) headerBg).setCornerRadius(sectionRadius);
					}
				} 
			}
		}else
		{
		for (int i = 0; i < cells; i++) {
			view = (ViewGroup) row.cells.get(i);
			Object tag = view.getTag();
			Skin skin = null;
			if (tag instanceof RowData) {
				skin = ((RowData) tag).skin;
			}
			
			if (rounded || hasDefaultSkin) {
				if (i == 0) {
					if (row.header != null) {
						if (rounded || (hasDefaultSkin && rowIndex == 0)) {
							row.header.applyTopStyle();
						}
						if (cells > 1)
							d = createRowDrawable(0, skin);
						else
							d = createRowDrawable(2, skin);
					} else {
						if (cells > 1)
							d = createRowDrawable(1, skin);
						else
							d = createRowDrawable(3, skin);
					}
				} else if (i == cells - 1) {
					if (rounded
							|| (hasDefaultSkin && rowIndex == sections.size() - 1))
						d = i % 2 == 0 ? createRowDrawable(2, skin)
								: createAltRowDrawable(2, skin);
					else
						d = i % 2 == 0 ? createRowDrawable(0, skin)
								: createAltRowDrawable(0, skin);
				} else {
					d = i % 2 == 0 ? createRowDrawable(0, skin)
							: createAltRowDrawable(0, skin);
				}
			} else {
				d = i % 2 == 0 ? createRowDrawable(0, skin)
						: createAltRowDrawable(0, skin);
			}
			view.setBackgroundDrawable(d);
		}
		}
		
		
	}

	public final void refreshSkins() {
		refreshSections();
	}

	/**
	 * Same radius fallback as setFocusSkin, stored in pressedRadius; a pressed skin also replaces
	 * the focus look for pressed rows.
	 */
	public final void setPressedSkin(Skin pressedSkin) {
		this.pressedSkin = pressedSkin;
		int radius = 0;
		if (this.pressedSkin != null) {
			radius = this.pressedSkin.getCornerRadius();
			if (radius == 0 && defaultSkin != null) {
				radius = defaultSkin.getCornerRadius();
			}
		} else if (defaultSkin != null) {
			radius = defaultSkin.getCornerRadius();
		}
		if (radius != 0) {
			pressedRadius = radius;
		}
	}

	public final void clearContextMenuItems() {
		contextMenuItems.clear();
	}

	/**
	 * Briefly allows focus in touch mode so requestFocus succeeds while the device is in touch
	 * mode, then turns it off again.
	 */
	public final void setFocus() {
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	boolean selectable = false;

	/**
	 * Applies the new setting at once to the current focused row.
	 */
	public final void setSelectable(boolean selectable) {
		this.selectable = selectable;
		if (focusedView != null) {
			if (selectable)
				focusedView.setSelected(true);
			else
				focusedView.setSelected(false);
		}
	}

	public final void refreshRows() {
		refreshSections();
	}
	
	/**
	 * Sets this list's background from the skin. A nonzero radius turns hasDefaultSkin on and
	 * fills each radius whose own skin is missing or has radius 0. A zero radius or a null skin
	 * turns it off, and radii set earlier are kept.
	 */
	public final void setDefaultSkin(Skin skin) {
		if (skin != null) {
			defaultSkin = skin;
			Drawable drawable = skin.createBackground(true);
			int radius = skin.getCornerRadius();
			if (radius != 0) {
				hasDefaultSkin = true;
				if (focusSkin == null || focusSkin.getCornerRadius() == 0)
					focusRadius = radius;
				if (normalSkin == null || normalSkin.getCornerRadius() == 0)
					normalRadius = radius;
				if (sectionSkin == null || sectionSkin.getCornerRadius() == 0)
					sectionRadius = radius;
				if (selectedSkin == null || selectedSkin.getCornerRadius() == 0)
					selectedRadius = radius;
				if (pressedSkin == null || pressedSkin.getCornerRadius() == 0)
					pressedRadius = radius;
			} else {
				hasDefaultSkin = false;
			}
			setBackgroundDrawable(drawable);
		} else {
			hasDefaultSkin = false;
			setBackgroundDrawable(null);
		}
	}

	/**
	 * Out-of-range indexes are ignored. Header and cell views are cleaned up, the cells list is
	 * set to null, and the section is removed from this layout and from sections at the same
	 * index.
	 */
	public final void removeSection(int sectionIndex) {
		if (sections == null || sectionIndex < 0
				|| sectionIndex >= sections.size())
			return;

		ListRow row = (ListRow) sections.get(sectionIndex);
		if(row==null)
			return;
		SectionHeader header = row.header;
		if (header != null) {
			HeaderTextView headerTV = header.headerText;
			if (headerTV != null) {
				headerTV.setBackgroundDrawable(null);
				header.headerText = null;
			}
			ViewGroup containerV = header.headerContainer;
			if (containerV != null) {
				if (containerV instanceof TabContainer) {
					((TabContainer) containerV).cleanup();
				} else if (containerV instanceof Cleanable) {
					((Cleanable) containerV).cleanup();
				}
				header.headerContainer = null;
			}
		}
		ArrayList list = row.cells;
		if (list != null) {
			int length = list.size();
			for (int i = 0; i < length; i++) {
				ViewGroup cell = (ViewGroup) list.get(i);
				if (cell instanceof TabContainer) {
					((TabContainer) cell).cleanup();
				} else if (cell instanceof Cleanable) {
					((Cleanable) cell).cleanup();
				}
			}
			row.cells = null;
		}
		row.setBackgroundDrawable(null);
		row.removeAllViews();
		removeViewAt(sectionIndex);
		sections.remove(sectionIndex);
	}

	/**
	 * Counts cells across sections; for example, with sections of 3 and 4 cells, cell 1 of section
	 * 1 gives 3 + 1 = 4. Returns -1 when no row is focused or the row is in no section.
	 */
	public final int getFlatIndex() {
		if (focusedView == null) {
			return -1;
		}
		ViewGroup viewGroup = focusedView;
		Iterator sectionIter = sections.iterator();
		int index = 0;
		while (sectionIter.hasNext()) {
			ListRow sectionRow = (ListRow) sectionIter.next();
			int cellIndex = sectionRow.cells.indexOf(viewGroup);
			if (cellIndex != -1) {
				return index + cellIndex;
			} else {
				index += sectionRow.cells.size();
			}
		}
		return -1;
	}

	public final int getMode() {
		return mode;
	}

	/**
	 * In mode 1 the chosen row is also checked, which unchecks the previous one.
	 */
	public final void selectItemAndUpdate(int sectionIndex, int rowIndex) {
		selectItem(sectionIndex, rowIndex);
		if (mode == 1)
			toggleSelection(focusedView);
	}

	/**
	 * Both sizes come from configuration values, not from this view's layout.
	 */
	public final long getSegmentWidth() {
		return ConfigReader.getLongValue("SegUIWidth");
	}

	public final long getSegmentHeight() {
		return ConfigReader.getLongValue("SegUIHeight");
	}

	public final void setTouchListener(TouchListener listener) {
		touchListener = listener;
	}

	/**
	 * Lets the touch listener see every intercepted event without consuming it; the interception
	 * decision is left to LinearLayout.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchListener != null) {
			touchListener.onTouchIntercepted(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Only records the request; no view work happens here.
	 */
	public final void requestRefresh(boolean forceInvalidate) {
		refreshRequested = true;
	}

	// focuses the clicked row and toggles its selection when a selection mode is set
	boolean handleRowClick(View view) {
		// Returns false only when this click unchecked a mode 2 row; with selectable on, the old
		// row is deselected and the clicked one selected.
		if (selectable && focusedView != null) {
			focusedView.setSelected(false);
		}
		focusedView = (ViewGroup) view;
		boolean isAdded = true;
		if (mode == 2 || mode == 1) {
			isAdded = toggleSelection(focusedView);
		}
		if (selectable) {
			focusedView.setSelected(selectable);
		}
		return isAdded;
	}

	// returns { row index, section index } of the given row view, or null
	int[] findRowPosition(View view) {
		// Gives the first section that contains the view; a view in no section returns null.
		int size = sections.size();
		for (int i = 0; i < size; i++) {
			ListRow row = (ListRow) sections.get(i);
			int cellIndex = row.cells.indexOf(view);
			if (cellIndex != -1) {
				return new int[] { cellIndex, i };
			}
		}
		return null;
	}

	/**
	 * Reads the Boolean tag that toggleSelection keeps on the row's content widget; a widget with
	 * no tag throws a NullPointerException when it is unboxed.
	 */
	boolean isRowChecked(View view) {
		View content = ((RowData) ((ViewGroup) view).getTag()).contentView;
		if (content instanceof RadioWidget) {
			return (Boolean) ((RadioWidget) content).getTag();
		}
		return (Boolean) ((CheckBoxWidget) content).getTag();
	}

}
