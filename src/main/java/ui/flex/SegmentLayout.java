/*
 * Shows a list as a vertical stack of sections. Each section is a SegmentSection with an optional
 * header holder, its rows, and divider lines between rows when dividers are on. Rows enter through
 * onViewEvent (append) and onViewEventExtra (insert). They leave through onScroll, removeItems,
 * removeSection and onScrollEnd. getFlatIndex maps a row index to a child position, so the header
 * and dividers stay counted. The skin setters store skins and corner radii; refreshSections,
 * styleSection and applyItemBackgrounds later turn them into state-list backgrounds whose corners
 * depend on where a row sits. In modes 1 and 2, checked rows are tracked through each row's
 * ItemTag widget tag, activeItem, activeCheckItem and selectedViews, while currentView holds the
 * row last clicked, long-pressed or selected.
 */
package ui.flex;

import android.os.Build;
import com.solvavo.api.util.RoundedDrawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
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
import com.solvavo.api.ui.DividerLine;
import com.solvavo.api.ui.KonyBoxLayout;
import com.solvavo.api.ui.MenuEntry;
import com.solvavo.api.ui.ScrollDefaults;
import com.solvavo.api.ui.SegmentWidget;
import com.solvavo.api.ui.SelectionIconView;
import com.solvavo.api.ui.SelectionImageView;
import com.solvavo.api.ui.Skin;

import app.animation.FlexNativeView;
import app.layout.MeasurableView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

public class SegmentLayout extends LinearLayout implements OnMenuItemClickListener, OnCreateContextMenuListener, SegmentWidget,
		MeasurableView, ViewEventListener, ContainerView {

	/**
	 * Kept so sections, dividers and headers can be built after construction.
	 */
	private Context context;
	/**
	 * Created as TableLayout.LayoutParams in the constructor; setPadding2 and render fill its
	 * margins and setHeight its height; it only reaches the view through setHeight or render.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Totals added up by setMargins in left, top, right, bottom order; addHeader reads only the
	 * left and right entries to pad header text.
	 */
	private int padding[]={0,0,0,0};
	/**
	 * When true, render adds side margins, styleSection gives sections margins and a rounded
	 * background, and applyItemBackgrounds picks corner shapes by row position.
	 */
	private boolean roundedCorners;
	/**
	 * Set only by setDimensions. While true, every row after the first in a section is preceded by
	 * a divider view, and getFlatIndex counts two children per row.
	 */
	private boolean dividersEnabled;
	/**
	 * Set by setPadding2 so render keeps the caller's margins instead of the rounded-corner
	 * default.
	 */
	private boolean marginsSet;
	/**
	 * Makes render run its body once.
	 */
	private boolean layoutApplied=false;
	boolean needsRefresh;
	/* Parameters that are used to create the background */
	private int dividerSize, dividerColor, visibility = 0;
	/**
	 * normal builds the focused and selected cell states, backItem the enabled state of rows,
	 * focus the enabled state of odd rows, sel the pressed state, and default the layout's own
	 * background and the corner-radius fallback.
	 */
	private Skin normalBackground, backItemBackground, focusBackground, defaultBackground, selBackground;
	/**
	 * Skin applied to each section's header holder in styleSection.
	 */
	Skin backgroundSkin;
	/**
	 * Corner radius per skin, starting at 10dp; each is replaced only by a nonzero radius found on
	 * its skin or on the default skin.
	 */
	private float defaultCR = DEFAULT_CORNER_RADIUS, normalCR  = DEFAULT_CORNER_RADIUS,
			focusCR = DEFAULT_CORNER_RADIUS, selCR = DEFAULT_CORNER_RADIUS;
	/**
	 * True when the default skin has a nonzero corner radius; applyItemBackgrounds and
	 * styleSection then round the first and last sections much as roundedCorners rounds every one.
	 */
	boolean backgroundSet;
	float backgroundCR = DEFAULT_CORNER_RADIUS;
	private static final float DEFAULT_CORNER_RADIUS = Skin.dpToPx(10);

	/**
	 * Attached to every clickable row by applyRowStyle.
	 */
	private CheckableClickListener clickListener;
	/**
	 * Rows checked in mode 2; only setMode(2) creates it, so it stays null in other modes unless
	 * mode 2 was set before.
	 */
	private ArrayList selectedViews;
	/**
	 * In mode 1, the one checked SelectionImageView widget, so the next check can uncheck it.
	 */
	private SelectionImageView activeCheckItem;
	/**
	 * In mode 1, the one checked SelectionIconView widget, tracked apart from activeCheckItem.
	 */
	private SelectionIconView activeItem;
	/** value shown on a checked item. */
	private String normalText;
	/** value shown on an unchecked item. */
	private String selectedText;
	/**
	 * 0 leaves rows uncheckable, 1 keeps one checked widget per widget type, 2 toggles any number
	 * of rows.
	 */
	int mode = 0;
	/**
	 * Whether currentView also carries the view selected state.
	 */
	boolean selectionEnabled = false;
	/**
	 * Receives the MenuEntry whose context menu item was clicked.
	 */
	private WidgetCallback menuHandler = null;
	/**
	 * MenuEntry items added to every row's context menu; the menu item id is entry.id.hashCode(),
	 * and onMenuItemClick matches the first entry with that hash.
	 */
	private Vector menuItems = new Vector();
	/**
	 * Row last clicked, long-pressed, selected or set by setRange or addView2; cleared when rows
	 * are removed.
	 */
	ViewGroup currentView;
	/** list of header containers. */
	ArrayList sections;
	/** reference of seglisteners {@link SegmentListener}. */
	SegmentListener listener;
	/**
	 * Given to rows only in modes 1 and 2, where rows have a checked state.
	 */
	private AccessibilityDelegateCompat accessibilityDelegate = new CheckableAccessibilityDelegate(this);
	/**
	 * Gets every touch event this layout intercepts.
	 */
	private GestureListener touchHandler;
	/**
	 * Scroll wrapper built lazily by getView and detached in cleanup.
	 */
	private ScrollContainer containerView = null;

	public SegmentLayout(final Context context) {
		super(context);
		this.context = context;
		this.clickListener = new CheckableClickListener(this);
		// Full width and content height; margins and height are filled in later.
		layoutParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Sections stack top to bottom.
		super.setOrientation(LinearLayout.VERTICAL);
		sections = new ArrayList();
	}

	@Override
	public final void insertView(Skin bkg) {
		normalBackground = bkg;
		int temp = 0;
		if (normalBackground != null) {
			temp = normalBackground.getCornerRadius();
			if (temp == 0 && defaultBackground != null) {
				temp = defaultBackground.getCornerRadius();
			}
		} else if (defaultBackground != null) {
			temp = defaultBackground.getCornerRadius();
		}
		if (temp != 0) {
			normalCR = temp;
		}
	}

	@Override
	public final void detachView(Skin bkg) {
		backItemBackground = bkg;
		int temp = 0;
		if (backItemBackground != null) {
			temp = backItemBackground.getCornerRadius();
			if (temp == 0 && defaultBackground != null) {
				temp = defaultBackground.getCornerRadius();
			}
		} else if (defaultBackground != null) {
			temp = defaultBackground.getCornerRadius();
		}
		if (temp != 0) {
			normalCR = temp;
			backgroundCR = temp;
			focusCR = temp;
			selCR = temp;
			defaultCR = temp;
		}
	}

	public final void setPadding2(int[] m) {
		// Copies m as left, top, right, bottom margins; m needs four entries. The margins take
		// effect at render or setHeight.
		marginsSet = true;
		layoutParams.leftMargin = m[0];
		layoutParams.topMargin = m[1];
		layoutParams.rightMargin = m[2];
		layoutParams.bottomMargin = m[3];
	}

	@Override
	public final void setMargins(int[] m) {
		for (int i = 0;i<4; i++) {
			padding[i] = padding[i] + m[i];
		}
	}

	@Override
	public final void setHeight(int h) {
		layoutParams.height = h;
		// Unlike the margin setters, this applies the params at once.
		this.setLayoutParams(layoutParams);
	}

	/**
	 * Each row fills the width and is focusable. A null tag still gets the click listener. The tag
	 * is set only when given, so a row's existing tag is kept otherwise.
	 */
	private void applyRowStyle(View v, ItemTag tag) {
		v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		v.setFocusable(true);
		if(null == tag || tag.clickable) {
			v.setOnClickListener(clickListener);
		}
		if(mode == 2 || mode == 1) {
			ViewCompat.setAccessibilityDelegate(v, accessibilityDelegate);
		}
		v.setOnCreateContextMenuListener(this);
		if (tag != null) {
			v.setTag(tag);
		}
	}

	private SegmentSection createSection(int rowNumber){
		// Inserts at rowNumber in both the list and the child views so the two indexes stay equal;
		// rowNumber must not exceed the current section count.
		SegmentSection sec = new SegmentSection(SegmentLayout.this, context);
		SegmentSection row = sec;
		row.setOrientation(LinearLayout.VERTICAL);
		sections.add(rowNumber, row);
		super.addView(row, rowNumber);
		return row;
	}

	/**
	 * Adds a divider line to the section when dividers are enabled and the section already holds rows.
	 * An index of -1 appends the divider.
	 */
	private void addDivider(SegmentSection section, int index) {
		// The check runs before the new row is added to rows, so a section's first row gets no
		// divider and each later appended row's divider goes in front of it.
		if (dividersEnabled && section.rows.size() > 0) {
			DividerLine divider = new DividerLine(context);
			divider.setOrientation(LinearLayout.VERTICAL);
			divider.setColor(dividerColor);
			divider.setLineSize(dividerSize);
			divider.setSeparator(true);
			divider.render();
			View line = divider.getNativeView();
			// Lets setDimensions get the DividerLine back from the view when restyling.
			line.setTag(divider);
			section.addView(line, index);
			// The list is created lazily; onScroll, removeItems and setDimensions work through it.
			ArrayList dividers = section.dividers;
			if (dividers == null) {
				dividers = new ArrayList();
				section.dividers = dividers;
			}
			dividers.add(line);
		}
	}

	/** The sections (SegmentSection), in order. */
	public final ArrayList getSectionViews() {
		return sections;
	}

	/** Scrolls the container that holds the table until the row is shown. */
	public final void scrollToRow(View row) {
		// The rectangle is in the row's own coordinates; true asks for an immediate scroll instead
		// of a smooth one.
		row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
	}

	@Override
	public final void onViewEvent(View v, int rowNumber, ItemTag tag) {
		SegmentSection s = null;
		if (rowNumber < sections.size()) {
			s = (SegmentSection) sections.get(rowNumber);
		}
		if (s == null) {
			s = createSection(rowNumber);
		}
		// A row with no visible content is not added at all, though a FlexNativeView is still
		// flagged below.
		if(hasVisibleChild((ViewGroup) v)){
			addDivider(s, -1);
			applyRowStyle(v, tag);
			s.rows.add((ViewGroup) v);
			s.addView(v);
		}
		if(v instanceof FlexNativeView) {
			((FlexNativeView)v).setInRecyclerView(true);
		}
	}

	/**
	 * Walks children from last to first and stops at the first visible one. A visible box layout
	 * or FlexNativeView counts only if it has a visible child itself, checked recursively. An
	 * empty group returns false.
	 */
	private boolean hasVisibleChild (ViewGroup vg) {
		View v;
		int num = vg.getChildCount();
		boolean visible = false;
		while (num > 0) {
			--num;
			v = vg.getChildAt(num);
			visible = v.getVisibility() == View.VISIBLE;
			if ((v instanceof KonyBoxLayout || v instanceof FlexNativeView) && visible) {
				visible = hasVisibleChild((ViewGroup) v);
			}
			if (visible) {
				break;
			}
		}
		return visible;
	}

	/** Position of a row among the section's child views, counting the header and the dividers. */
	private int getFlatIndex(int localIndex, SegmentSection s) {
		// Starts after the header. Example with a header and dividers: localIndex 2 gives 1 + 2 +
		// 2 = 5, matching header, r0, d, r1, d, r2. Without dividers it gives 3.
		int index = 0;
		if (s.holder != null) {
			index++;
		}
		Iterator i = s.rows.iterator();
		int r = 0;
		while (i.hasNext()) {
			i.next();
			if (r == localIndex) {
				break;
			}
			r++;
			index += dividersEnabled ? 2 : 1;
		}
		return index;
	}

	@Override
	public final void onViewEventExtra(View v, int rowNumber, int globalNumner, ItemTag tag) {
		// The row goes in at its flat position and its divider right after it, or before it when
		// the row is appended at the end. addDivider runs
		// before rows.add, so inserting into an empty section adds no divider.
		if(hasVisibleChild((ViewGroup) v)){
			applyRowStyle(v, tag);
			// globalNumner is the section index and that section must already exist.
			SegmentSection headerContainer = (SegmentSection) sections.get(globalNumner);
			int flatIndex = getFlatIndex(rowNumber, headerContainer);
			if (rowNumber >= headerContainer.rows.size()) {
				addDivider(headerContainer, -1);
				headerContainer.addView(v);
			} else {
				// Example with a header and dividers over h r0 d r1: row 1 gives flatIndex 3, so
				// the new view goes to 3 and its divider to 4, and r1 moves to 5.
				headerContainer.addView(v, flatIndex);
				addDivider(headerContainer, flatIndex + 1);
			}
			// Added after the views so getFlatIndex above still counted the old rows.
			headerContainer.rows.add(rowNumber, (ViewGroup) v);
		}
		if(v instanceof FlexNativeView) {
			((FlexNativeView)v).setInRecyclerView(true);
		}
	}

	@Override
	public final void onScroll(int rowNumber, int globalNumner) {
		SegmentSection s = (SegmentSection) sections.get(globalNumner);
		int index = getFlatIndex(rowNumber, s);
		// Done before removal, because getChildAt needs the row still in place.
		if(selectedViews != null) {
			selectedViews.remove(s.getChildAt(index));
		}
		// A last row loses the divider in front of it, unless it was the only row. Any other row
		// loses the divider after it. Example: in h r0 d r1, removing r1 (child 3) also removes
		// child 2, while removing r0 (child 1) also removes the divider that moves up into child
		// 1.
		if (index == s.getChildCount() - 1) {
			s.removeViewAt(index);
			if (dividersEnabled && s.rows.size() > 1) {
				View v = s.getChildAt(index - 1);
				s.removeViewAt(index - 1);
				s.dividers.remove(v);
				v.getTag();
			}
		} else {
			s.removeViewAt(index);
			if (dividersEnabled) {
				View v = s.getChildAt(index);
				s.removeViewAt(index);
				s.dividers.remove(v);
				v.getTag();
			}
		}
		s.rows.remove(rowNumber);
		// A section is dropped only when it has no header and no rows left; headed sections stay
		// even when empty.
		if (s.holder == null && s.rows.size() == 0) {
			sections.remove(globalNumner);
			super.removeViewAt(globalNumner);
		}
		// Cleared because it may refer to the removed row.
		currentView = null;
	}

	/**
	 * Removes the rows from index through numRows of one section, together with the dividers after
	 * them. numRows is used as the inclusive last row index, not as a count. With a header and
	 * dividers, index 1 and numRows 2 give position 3 and four views removed: row 1, its divider,
	 * row 2 and its divider. A numRows at or past the last row removes everything from index to
	 * the end of the section, and with dividers also the divider before row index.
	 */
	public final void removeItems(int localIndex, int index, int numRows) {
		SegmentSection s = (SegmentSection) sections.get(localIndex);
		int position = getFlatIndex(index, s);
		int rs = s.rows.size(), remCount, hostcount;
		// numRows at or past the last row index means "through the end of the section".
		if (numRows >= rs - 1) {
			if (dividersEnabled && index > 0) {
				position--;
				s.dividers.remove(s.getChildAt(position));
			}
			// Everything from position to the end of the section is removed, capped at the child
			// count.
			remCount = s.getChildCount() - position;
			if (remCount >= s.getChildCount()) {
				remCount = s.getChildCount();
			}
			numRows = rs;
		} else {
			hostcount = getFlatIndex(numRows, s);
			if (dividersEnabled) {
				hostcount ++;
			}
			remCount = hostcount - position + 1;
		}
		// Done before removeViews so the views can still be found by position.
		if (selectedViews != null) {
			hostcount = position + remCount;
			for (int p = position; p < hostcount; p++) {
				selectedViews.remove(s.getChildAt(p));
			}
		}
		currentView = null;
		s.removeViews(position, remCount);
		// Turns the inclusive last index into the exclusive end that subList needs, capped at the
		// row count.
		numRows++;
		if (numRows >= rs) {
			numRows = rs;
		}
		s.rows.subList(index , numRows).clear();
	}

	@Override
	public final void onScrollEnd() {
		super.removeAllViews();
		sections.clear();
		if (selectedViews != null) {
			selectedViews.clear();
		}
		activeItem = null;
		activeCheckItem = null;
		currentView = null;
	}

	@Override
	public final void applyVisibility(int state) {
		visibility = state;
		if (containerView != null) {
			containerView.setVisibility(visibility);
		}
		super.setVisibility(state);
	}

	@Override
	public final void refresh2() {
		this.refreshSections();
	}

	/**
	 * Only the first call lays out and styles; later calls return at once. refresh and
	 * refreshSections can be used to restyle later.
	 */
	public final void render() {
		if (layoutApplied) {
			return;
		}
		// With rounded corners and no margins from setPadding2, the list gets 10dp side margins.
		if (!marginsSet && roundedCorners) {			
			layoutParams.leftMargin = Skin.dpToPx(10);
			layoutParams.rightMargin = Skin.dpToPx(10);
		}
		this.setLayoutParams(layoutParams);
		this.refreshSections();
		layoutApplied = true;
	}

	@Override
	public final void applyLayout(SegmentListener list) {
		// Stores the listener in the listener field.
		this.listener = list;
	}

	/**
	 * section and index are a section index and a row index. -1 in either clears currentView; with
	 * selection disabled only currentView moves, and no selected state changes.
	 */
	public final void setRange(int section, int index) {
		if (selectionEnabled) {
			if (section == -1 || index == -1) {
				if (currentView != null) {
					currentView.setSelected(false);
					currentView.clearFocus();
					currentView = null;
				}
			} else {
				if (currentView != null) {
					currentView.setSelected(false);
				}
				currentView = findItem(section, index);
				if (currentView != null) {
					currentView.setSelected(true);
				}
			}
		} else {
			currentView = findItem(section, index);
		}
		if (currentView != null) {
			// Asks the parent chain to bring the row into focus and view.
			this.requestChildFocus(currentView, currentView);
		}
	}

	/**
	 * row is a section index and column a row index; any index out of range gives null.
	 */
	private ViewGroup findItem(int row, int column) {
		if (row < 0 || column < 0) {
			return null;
		}
		ViewGroup item = null;
		if (row < sections.size()) {
			SegmentSection sec = (SegmentSection) sections.get(row);
			if (column < sec.rows.size()) {
				item = (ViewGroup) sec.rows.get(column);
			}
		}
		return item;
	}

	@Override
	public final void addMenuItem(MenuEntry m) {
		this.menuItems.add(m);
	}

	@Override
	public final void setMenuHandler(WidgetCallback handler) {
		this.menuHandler = handler;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// The menu is rebuilt on each long press. currentView becomes the pressed row only when
		// items exist.
		menu.clear();
		if (!this.menuItems.isEmpty()) {
			Iterator itr = this.menuItems.iterator();
			while (itr.hasNext()) {
				MenuEntry entry = (MenuEntry) itr.next();
				MenuItem mi = menu.add(Menu.NONE, entry.id.hashCode(), Menu.NONE, entry.title);
				Drawable image = Skin.toDrawable(entry.icon);
				if (image != null) {
					mi.setIcon(image);
				}
				mi.setOnMenuItemClickListener(this);
			}
			currentView = (ViewGroup) v;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem mi) {
		if (menuHandler != null) {
			Iterator itr = this.menuItems.iterator();
			while (itr.hasNext()) {
				MenuEntry entry = (MenuEntry) itr.next();
				if (mi.getItemId() == entry.id.hashCode()) {
					menuHandler.onCallback(entry);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void setRounded(boolean round) {
		roundedCorners = round;
	}

	@Override
	public final void setDimensions(int size, int color) {
		this.dividersEnabled = true;
		this.dividerSize = size;
		this.dividerColor = color;
		Iterator itr = sections.iterator();
		while (itr.hasNext()) {
			SegmentSection s = (SegmentSection) itr.next();
			ArrayList temp = s.dividers;
			if (temp != null) {
				int len = temp.size();
				for (int i = 0; i < len; i++) {
					View line = (View) temp.get(i);
					DividerLine divider = (DividerLine) line.getTag();
					divider.setColor(color);
					divider.setLineSize(size);
					divider.requestLayout();
				}
			}
		}
	}

	@Override
	public final void bindView(Skin bkg) {
		backgroundSkin = bkg;
		int temp = 0;
		if (backgroundSkin != null) {
			temp = backgroundSkin.getCornerRadius();
			if (temp == 0 && defaultBackground != null) {
				temp = defaultBackground.getCornerRadius();
			}
		} else if (defaultBackground != null) {
			temp = defaultBackground.getCornerRadius();
		}
		if (temp != 0) {
			backgroundCR = temp;
		}
	}

	public final void addView2(View v) {
		// Clears the old row's selected state but does not set it on v.
		if (selectionEnabled && currentView != null) {
			currentView.setSelected(false);
		}
		currentView = (ViewGroup) v;
	}

	@Override
	public final void removeView2(View v) {}

	@Override
	public final View getView() {
		// The scroll wrapper is built once and reused. It takes the visibility stored by
		// applyVisibility.
		if (containerView != null) {
			return containerView;
		} else {
			containerView = new ScrollContainer(SegmentLayout.this, KonyMain.getActContext());
			containerView.setScrollContainer(true);
			containerView.setScrollBackground(ScrollDefaults.DEFAULT);
			containerView.addView(SegmentLayout.this);
			containerView.setVisibility(visibility);
			return containerView;
		}
	}

	@Override
	public final View getNativeView() {
		return this;
	}

	/**
	 * Frees the resources of rows and sections, detaches from the wrapper and, through
	 * onScrollEnd, removes all sections; skins and mode stay set.
	 */
	public final void cleanup() {
		LinearLayout ly;
		View v;
		Object tag;
		for (int i = 0, j = this.getChildCount(); i < j; i++) {
			// Every child is a section. When its tag is set, only the first child's ItemTag is
			// cleaned.
			ly = (LinearLayout) this.getChildAt(i);
			if (ly.getTag() != null) {
				v = ly.getChildAt(0);
				tag = v.getTag();
				if (tag instanceof ItemTag) {
					((ItemTag) tag).cleanup();
				}
			}
		}
		Iterator itr = sections.iterator();
		while (itr.hasNext()) {
			SegmentSection sec = (SegmentSection) itr.next();
			sec.setBackgroundDrawable(null);
			if (sec.holder != null) {
				sec.holder.clearBackground();
			}
		}
		if (selectedViews != null) {
			selectedViews.clear();
		}
		activeItem = null;
		activeCheckItem = null;
		currentView = null;
		touchHandler = null;
		if (containerView != null) {
			// Detached so the layout can be put into another parent later.
			containerView.removeView(SegmentLayout.this);
		}
		containerView = null;
		this.onScrollEnd();
	}

	@Override
	public final void replaceView(Skin bkg) {
		focusBackground = bkg;
		int temp = 0;
		if (focusBackground != null) {
			temp = focusBackground.getCornerRadius();
			if (temp == 0 && defaultBackground != null) {
				temp = defaultBackground.getCornerRadius();
			}
		} else if (defaultBackground != null) {
			temp = defaultBackground.getCornerRadius();
		}
		if (temp != 0) {
			focusCR = temp;
		}
	}

	@Override
	public final void setMode(int selectionMode) {
		this.mode = selectionMode;
		if (selectionMode == 2) {
			selectedViews = new ArrayList(1);
		}
	}

	@Override
	public final void setTextValue(String val) {
		normalText = val;
	}

	@Override
	public final void setHint(String val) {
		selectedText = val;
	}

	@Override
	public final void setItems(LinkedHashMap map) {
		if (mode == 0 || sections.size() <= 0) {
			return;
		}
		// Clears earlier checks, so the map replaces the selection rather than adding to it.
		this.reset();
		Set keys = map.keySet();
		Iterator keysItr = keys.iterator();
		while (keysItr.hasNext()) {
			Integer globalIndex = (Integer) keysItr.next();
			SegmentSection section = (SegmentSection) sections.get(globalIndex);
			ArrayList rows = section.rows;
			if (mode == 2) {
				ArrayList currentIndexs = (ArrayList) map.get(globalIndex);
				int num = currentIndexs.size();
				for (int j = 0; j < num; j++) {
					View v = (View) rows.get((Integer) currentIndexs.get(j));
					this.selectView(v);
				}
			} else if (mode == 1) {
				int index = ((Integer) map.get(globalIndex)).intValue();
				ViewGroup item = (ViewGroup) rows.get(index);
				currentView = item;
				this.selectView(currentView);
				// Mode 1 also selects and focuses the row through setRange.
				this.setRange(globalIndex.intValue(), index);
			}
		}
	}

	public final void reset() {
		// Mode 2 unchecks every row in selectedViews. Mode 1 resets activeItem when set, otherwise
		// activeCheckItem.
		if (mode == 2) {
			Iterator itr = selectedViews.iterator();
			while (itr.hasNext()) {
				View v = (View) itr.next();
				ItemTag tag = (ItemTag) v.getTag();
				View widget = tag.widget;
				widget.setTag(FALSE_BOXED);
				if (widget instanceof SelectionImageView) {
					((SelectionImageView) widget).setImageSource(selectedText);
				} else {
					((SelectionIconView) widget).setImageSource(selectedText);
				}
			}
			activeItem = null;
			activeCheckItem = null;
			selectedViews.clear();
		} else if (mode == 1) {
			if (activeItem != null) {
				activeItem.setImageSource(selectedText);
				activeItem.setTag(FALSE_BOXED);
				activeItem = null;
				currentView = null;
			} else if (activeCheckItem != null) {
				activeCheckItem.setImageSource(selectedText);
				activeCheckItem.setTag(FALSE_BOXED);
				activeCheckItem = null;
				currentView = null;
			}
		}
	}

	/**
	 * Only used in modes 1 and 2; selectedViews is null unless setMode(2) ran. The widget's tag
	 * must hold a Boolean checked flag. In mode 1, clicking a checked item leaves it checked and
	 * returns true. In mode 2 it toggles, returning false when the item becomes unchecked. Single
	 * selection is tracked separately for SelectionImageView and SelectionIconView widgets.
	 */
	boolean selectView(View item) {
		boolean returnval = true;
		currentView = (ViewGroup) item;
		ViewGroup vg = (ViewGroup) item;
		ItemTag tag = (ItemTag) vg.getTag();
		View widget = tag.widget;
		if (widget instanceof SelectionImageView) {
			SelectionImageView checkitem = (SelectionImageView) widget;
			// The widget's tag holds its checked flag as a Boolean.
			boolean chkd = ((Boolean) checkitem.getTag()).booleanValue();
			if (chkd) {
				if (mode == 2) {
					activeCheckItem = null;
					checkitem.setImageSource(this.selectedText);
					checkitem.setTag(FALSE_BOXED);
					selectedViews.remove(currentView);
					returnval = false;
				}
			} else {
				checkitem.setImageSource(this.normalText);
				checkitem.setTag(TRUE_BOXED);
				if (mode == 1) {
					if (activeCheckItem != null) {
						activeCheckItem.setImageSource(selectedText);
						activeCheckItem.setTag(FALSE_BOXED);
					}
					activeCheckItem = checkitem;
				} else {
					selectedViews.add(currentView);
				}
				returnval = true;
			}
		} else {
			SelectionIconView fi = (SelectionIconView) widget;
			boolean chkd = ((Boolean) fi.getTag()).booleanValue();
			if (chkd) {
				if (mode == 2) {
					activeItem = null;
					fi.setImageSource(this.selectedText);
					fi.setTag(FALSE_BOXED);
					selectedViews.remove(currentView);
					returnval = false;
				}
			} else {
				fi.setImageSource(this.normalText);
				fi.setTag(TRUE_BOXED);
				if (mode == 1) {
					if (activeItem != null) {
						activeItem.setImageSource(selectedText);
						activeItem.setTag(FALSE_BOXED);
					}
					activeItem = fi;
				} else {
					selectedViews.add(currentView);
				}
				returnval = true;
			}
		}
		return returnval;
	}

	@Override
	public final void addHeader(String title, int secNum, String a11yLabel) {
		TextContainer view = new TextContainer(this, context);
		view.label.setText(title);
		if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
			if (null != a11yLabel) {
				view.label.setContentDescription(a11yLabel);
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					view.label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					view.label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					view.setContentDescription("");
				}
			}
		}
		SegmentSection vg = this.createSection(secNum);
		BackgroundHolder holder = new BackgroundHolder(this);
		holder.textContainer = view;
		vg.holder = holder;
		vg.addView(view);
		// Header text is indented by the list's side insets plus 2dp, with 3dp above and below.
		view.setPadding(padding[0]+Skin.dpToPx(2), Skin.dpToPx(3), padding[2]+Skin.dpToPx(2), Skin.dpToPx(3));
	}

	@Override
	public final void addCustomSection(View view, int sectionNumber, Skin skin) {
		SegmentSection s = this.createSection(sectionNumber);
		BackgroundHolder holder = new BackgroundHolder(this);
		holder.skin = skin;
		holder.container = (ViewGroup) view;
		s.holder = holder;
		s.addView(view);
	}

	/**
	 * StateListDrawable picks the first matching state, so focused, selected and pressed come
	 * before the plain enabled state. Orientation 0 keeps the skin's corners; 1 rounds the first
	 * four radius entries, 2 the last four, 3 all corners.
	 */
	private Drawable createNormalDrawable(final int orientation, Skin backItemBg) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(FOCUSED_STATE_SET, createCellDrawable(orientation));
		drawable.addState(SELECTED_STATE_SET, createCellDrawable(orientation));
		drawable.addState(PRESSED_ENABLED_STATE_SET, selBackground != null ? createSelectedDrawable(orientation)
				: createCellDrawable(orientation));
		drawable.addState(ENABLED_STATE_SET, createRowDrawable(orientation, backItemBg));
		return drawable;
	}

	/**
	 * Same as createNormalDrawable, but the enabled state uses the focus skin when one is set;
	 * applyItemBackgrounds uses it for odd rows.
	 */
	private Drawable createFocusDrawable(final int orientation, Skin backItemBg) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(FOCUSED_STATE_SET, createCellDrawable(orientation));
		drawable.addState(SELECTED_STATE_SET, createCellDrawable(orientation));
		drawable.addState(PRESSED_ENABLED_STATE_SET, selBackground != null ? createSelectedDrawable(orientation)
				: createCellDrawable(orientation));
		if (focusBackground != null) {
			drawable.addState(ENABLED_STATE_SET, createFocusBkgDrawable(orientation, backItemBg));
		} else {
			drawable.addState(ENABLED_STATE_SET, createRowDrawable(orientation, backItemBg));
		}
		return drawable;
	}

	/**
	 * With no row skin and no back item skin, the enabled state has no drawable.
	 */
	private Drawable createRowDrawable(final int orientation, Skin backItemBg) {
		if (backItemBackground != null || backItemBg != null) {
			return createBkgDrawable(orientation, backItemBackground, backItemBg);
		} else {
			return null;
		}
	}

	private Drawable createBkgDrawable(final int orientation, Skin fallbackSkin, Skin rowSkin) {
		// Corners are applied only when the skin in use has radius 0. createRowDrawable guarantees
		// that one of the two skins is non-null.
		Drawable bkg = null;
		Skin vBkg;
		switch (orientation) {
		case 0:
			bkg = resolveBackground(rowSkin);
			break;
		case 1:
			bkg = resolveBackground(rowSkin);
			vBkg = rowSkin != null ? rowSkin : fallbackSkin;
			if (vBkg.getCornerRadius() == 0) {
				if (bkg instanceof RoundedDrawable) {
					((RoundedDrawable) bkg).setCornerRadii(new float[] { defaultCR, defaultCR, defaultCR, defaultCR, 0, 0,
							0, 0 });
				}
			}
			break;
		case 2:
			bkg = resolveBackground(rowSkin);
			vBkg = rowSkin != null ? rowSkin : fallbackSkin;
			if (vBkg.getCornerRadius() == 0) {
				if (bkg instanceof RoundedDrawable) {
					((RoundedDrawable) bkg).setCornerRadii(new float[] { 0, 0, 0, 0, defaultCR, defaultCR, defaultCR,
							defaultCR });
				}
			}
			break;
		case 3:
			bkg = resolveBackground(rowSkin);
			vBkg = rowSkin != null ? rowSkin : fallbackSkin;
			if (vBkg.getCornerRadius() == 0) {
				if (bkg instanceof RoundedDrawable) {
					((RoundedDrawable) bkg).setCornerRadius(defaultCR);
				}
			}
			break;
		}
		return bkg;
	}

	/** Enabled-state drawable of an odd row when a focus skin is set. */
	private Drawable createFocusBkgDrawable(final int orientation, Skin backItemBg) {
		// Corners come from focusCR. createFocusDrawable calls this only when focusBackground is
		// set, so vBkg is never null.
		Drawable bkg = null;
		Skin vBkg;
		switch (orientation) {
		case 0:
			bkg = resolveFocusDrawable(backItemBg);
			break;
		case 1:
			bkg = resolveFocusDrawable(backItemBg);
			vBkg = backItemBg != null ? backItemBg : focusBackground;
			if (vBkg.getCornerRadius() == 0) {
				if (bkg instanceof RoundedDrawable) {
					((RoundedDrawable) bkg).setCornerRadii(new float[] { focusCR, focusCR, focusCR, focusCR, 0, 0,
							0, 0 });
				}
			}
			break;
		case 2:
			bkg = resolveFocusDrawable(backItemBg);
			vBkg = backItemBg != null ? backItemBg : focusBackground;
			if (vBkg.getCornerRadius() == 0) {
				if (bkg instanceof RoundedDrawable) {
					((RoundedDrawable) bkg).setCornerRadii(new float[] { 0, 0, 0, 0, focusCR, focusCR, focusCR,
							focusCR });
				}
			}
			break;
		case 3:
			bkg = resolveFocusDrawable(backItemBg);
			vBkg = backItemBg != null ? backItemBg : focusBackground;
			if (vBkg.getCornerRadius() == 0) {
				if (bkg instanceof RoundedDrawable) {
					((RoundedDrawable) bkg).setCornerRadius(focusCR);
				}
			}
			break;
		}
		return bkg;
	}

	private Drawable createCellDrawable(final int orientation) {
		// The normal skin's drawable or a gray fallback, rounded with normalCR when the normal
		// skin is missing or has radius 0.
		Drawable vCellDrawable = null;
		switch (orientation) {
		case 0:
			vCellDrawable = defaultDrawable();
			break;
		case 1:
			vCellDrawable = defaultDrawable();
			if (normalBackground == null || normalBackground.getCornerRadius() == 0) {
				if (vCellDrawable instanceof RoundedDrawable) {
					((RoundedDrawable) vCellDrawable)
							.setCornerRadii(new float[] { normalCR, normalCR, normalCR, normalCR, 0, 0, 0, 0 });
				}
			}
			break;
		case 2:
			vCellDrawable = defaultDrawable();
			if (normalBackground == null || normalBackground.getCornerRadius() == 0) {
				if (vCellDrawable instanceof RoundedDrawable) {
					((RoundedDrawable) vCellDrawable)
							.setCornerRadii(new float[] { 0, 0, 0, 0, normalCR, normalCR, normalCR, normalCR });
				}
			}
			break;
		case 3:
			vCellDrawable = defaultDrawable();
			if (normalBackground == null || normalBackground.getCornerRadius() == 0) {
				if (vCellDrawable instanceof RoundedDrawable) {
					((RoundedDrawable) vCellDrawable).setCornerRadius(normalCR);
				}
			}
			break;
		}
		return vCellDrawable;
	}

	private Drawable createSelectedDrawable(final int orientation) {
		// Without a pressed skin, callers use createCellDrawable instead.
		if (selBackground == null) {
			return null;
		}
		Drawable selDrawable = null;
		switch (orientation) {
		case 0:
			selDrawable = selBackground.createBackground(true);
			break;
		case 1:
			if (selBackground == null) {
				return null;
			}
			selDrawable = selBackground.createBackground(true);
			if (selBackground.getCornerRadius() == 0) {
				if (selDrawable instanceof RoundedDrawable) {
					((RoundedDrawable) selDrawable)
							.setCornerRadii(new float[] { selCR, selCR, selCR, selCR, 0, 0, 0, 0 });
				}
			}
			break;
		case 2:
			if (selBackground == null) {
				return null;
			}
			selDrawable = selBackground.createBackground(true);
			if (selBackground.getCornerRadius() == 0) {
				if (selDrawable instanceof RoundedDrawable) {
					((RoundedDrawable) selDrawable)
							.setCornerRadii(new float[] { 0, 0, 0, 0, selCR, selCR, selCR, selCR });
				}
			}
			break;
		case 3:
			if (selBackground == null) {
				return null;
			}
			selDrawable = selBackground.createBackground(true);
			if (selBackground.getCornerRadius() == 0) {
				if (selDrawable instanceof RoundedDrawable) {
					((RoundedDrawable) selDrawable).setCornerRadius(selCR);
				}
			}
			break;
		}
		return selDrawable;
	}

	/**
	 * The row's own skin wins; otherwise the back item skin is used, built with false when corners
	 * are rounded and true otherwise. Null when neither is set.
	 */
	private Drawable resolveBackground(Skin bkg) {
		Drawable vBkgDrawable = null;
		if (bkg != null) {
			vBkgDrawable = bkg.createBackground(true);
		} else if (backItemBackground != null) {
			if (roundedCorners) {
				vBkgDrawable = backItemBackground.createBackground(false);
			} else {
				vBkgDrawable = backItemBackground.createBackground(true);
			}
		}
		return vBkgDrawable;
	}

	private Drawable defaultDrawable() {
		Drawable vDefDrawable = null;
		if (normalBackground != null) {
			vDefDrawable = normalBackground.createBackground(true);
		} else {
			// Gray fallback when no normal skin is set.
			vDefDrawable = new RoundedDrawable(Color.GRAY);
		}
		return vDefDrawable;
	}

	/**
	 * The row's skin, otherwise the focus skin, otherwise null.
	 */
	private Drawable resolveFocusDrawable(Skin bkg) {
		Drawable vFocusDrawable = null;
		if (bkg != null) {
			vFocusDrawable = bkg.createBackground(true);
		} else if (focusBackground != null) {
			vFocusDrawable = focusBackground.createBackground(true);
		}
		return vFocusDrawable;
	}

	/**
	 * Restyles every section, rows included.
	 */
	public final void refreshSections() {
		Iterator itr = sections.iterator();
		while (itr.hasNext()) {
			SegmentSection sec = (SegmentSection) itr.next();
			styleSection(sec);
		}
	}

	/**
	 * With rounded corners, the section gets 10dp top and bottom margins and no side margins. Its
	 * background comes from the back item skin, or is a transparent fill with a 1dp black outline.
	 * Then the header skin and the row backgrounds are applied.
	 */
	private void styleSection (SegmentSection sec) {
		if (roundedCorners) {
			final int[] m = {0, Skin.dpToPx(10), 0, Skin.dpToPx(10)};
			// Sections were added to this LinearLayout, so their params are
			// LinearLayout.LayoutParams.
			LayoutParams lp = (LayoutParams) sec.getLayoutParams();
			lp.leftMargin = m[0];
			lp.topMargin  = m[1];
			lp.rightMargin  = m[2];
			lp.bottomMargin = m[3];
			
			if (sec.holder != null) {
				sec.holder.cornersRounded = true;
				sec.holder.applyCornerRadius();
			}

			Drawable bkgDrawable = null;

			if (backItemBackground != null) {
				bkgDrawable = backItemBackground.createBackground(false);
				if (bkgDrawable instanceof RoundedDrawable) {
					int radius =  backItemBackground.getCornerRadius();
					if (radius == 0) {
						if (sec.layout.roundedCorners) {
							((RoundedDrawable) bkgDrawable).setCornerRadius(sec.layout.defaultCR);
						}
					}
									}
			} else if (sec.layout.roundedCorners) {
				bkgDrawable = new RoundedDrawable (Color.TRANSPARENT);
				RoundedDrawable clipDrawable = (RoundedDrawable) bkgDrawable;
				clipDrawable.setStroke (Color.BLACK, Skin.dpToPx(1));
				clipDrawable.setCornerRadius(sec.layout.defaultCR);
							}
			sec.setBackgroundDrawable(bkgDrawable);
		}
		if (sec.holder != null) {
			sec.holder.applySkin(backgroundSkin);
			// Without rounded corners, only the first section's header gets rounded, and only when
			// backgroundSet.
			if (roundedCorners || (backgroundSet && sections.indexOf(sec) == 0)) {
				sec.holder.applyCornerRadius();
			}
		}
		applyItemBackgrounds(sec);
	}

	/**
	 * Refreshes sections in range.
	 * @param loc Location
	 * @param range range.
	 */
	public final void refreshRange (final int loc, final int range) {
		// Restyles range sections from loc on.
		if (sections == null || loc < 0) {
			return;
		}
		int location = loc;
		int totalSections = sections.size();
		// A start past the end moves back to cover the last range sections. Example: 5 sections,
		// loc 7, range 2 gives location 3, so sections 3 and 4 are restyled.
		if (location >= totalSections) {
			location = totalSections - range;
		}
		int length = location + range - 1;
		for (int i=location; i <= length && i < totalSections; i++) {
			styleSection((SegmentSection) sections.get(i));
		}
	}

	/**
	 * Row backgrounds only; the section's margins and header are left as they are.
	 */
	public final void refreshSection (final int location) {
		if (sections == null) {
			return;
		}
		if (location < sections.size()) {
			applyItemBackgrounds((SegmentSection) sections.get(location));
		}
	}

	/**
	 * An empty section only gets backgroundCR on its header background, when corners are rounded
	 * or backgroundSet.
	 */
	private void applyItemBackgrounds (SegmentSection s) {
		int type;
		int len = s.rows.size();
		if (len == 0) {
			if (s.holder != null) {
				Drawable bkgDrawable = s.holder.getBackground();
				if (bkgDrawable instanceof RoundedDrawable) {
					if (roundedCorners || backgroundSet) {
						((RoundedDrawable) bkgDrawable).setCornerRadius(backgroundCR);
					}
				}
			}
			return;
		}
		int index = sections.indexOf(s);
		for (int i = 0; i < len; i++) {
			ViewGroup vg = (ViewGroup) s.rows.get(i);
			Object tag = vg.getTag();
			Skin skin = null;
			if (tag instanceof ItemTag) {
				skin = ((ItemTag) tag).skin;
			}
			Drawable bkg;
			// Without rounding, rows alternate: even rows use the normal drawable, odd rows the
			// focus drawable.
			if (!roundedCorners && !backgroundSet) {
				if (i % 2 == 0) {
					bkg = createNormalDrawable(0, skin);
				} else {
					bkg = createFocusDrawable(0, skin);
				}
			} else {
				// The first row always uses the normal drawable. Under a header it is square, or
				// rounded at the bottom when it is the only row. Without a header it is rounded at
				// the top, or on all corners when alone.
				if (i == 0) {
					if (s.holder != null) {
						if (roundedCorners || (backgroundSet && index == 0)) {
							s.holder.applyCornerRadii();
						}
						if(len > 1) {
							type = 0;
						} else {
							type = 2;
						}
						bkg = createNormalDrawable(type, skin);
					} else {
						if (len > 1) {
							type = 1;
						} else {
							type = 3;
						}
						bkg = createNormalDrawable(type, skin);
					}
				} else if (i == len - 1) {
					// The last row is rounded at the bottom when every section is rounded, or when
					// backgroundSet and this is the last section. Example: rounded, header, three
					// rows gives types 0, 0 (focus), 2.
					if (roundedCorners || (backgroundSet && index == sections.size() - 1)) {
						if (i % 2 == 0) {
							bkg = createNormalDrawable(2, skin);
						} else {
							bkg = createFocusDrawable(2, skin);
						}
					} else {
						if (i % 2 == 0) {
							bkg = createNormalDrawable(0, skin);
						} else {
							bkg = createFocusDrawable(0, skin);
						}
					}
				} else {
					if (i % 2 == 0) {
						bkg = createNormalDrawable(0, skin);
					} else {
						bkg = createFocusDrawable(0, skin);
					}
				}
			}
			vg.setBackgroundDrawable(bkg);
		}
	}

	@Override
	public final void refresh() {
		this.refreshSections();
	}

	@Override
	public final int getSize() {
		if (currentView == null) {
			return -1;
		}
		int size = 0;
		Iterator itr = sections.iterator();
		ViewGroup v = currentView;
		while (itr.hasNext()) {
			SegmentSection sec = (SegmentSection) itr.next();
			int index = sec.rows.indexOf(v);
			if (index != -1) {
				return size + index;
			}
			size +=sec.rows.size();
		}
		return -1;
	}

	@Override
	public final void unbindView(Skin bkg) {
		selBackground = bkg;
		int temp = 0;
		if (selBackground != null) {
			temp = selBackground.getCornerRadius();
			if (temp == 0 && defaultBackground != null) {
				temp = defaultBackground.getCornerRadius();
			}
		} else if (defaultBackground != null) {
			temp = defaultBackground.getCornerRadius();
		}
		if (temp != 0) {
			selCR = temp;
		}
	}

	@Override
	public final void removeAllItemMenus() {
		this.menuItems.clear();
	}

	@Override
	public final void setFocus() {
		// requestFocus fails in touch mode unless the view is focusable in touch mode, so that is
		// enabled just for the request.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setFocusableInTouchMode(false);
	}

	@Override
	public final void setSelectionEnabled(boolean enable) {
		selectionEnabled = enable;
		if (currentView != null) {
			if (enable) {
				currentView.setSelected(true);
			} else {
				currentView.setSelected(false);
			}
		}
	}

	@Override
	public final void layoutChildren() {
		this.refreshSections();
	}

	@Override
	public final void attachView(Skin bkg) {
		if (bkg != null) {
			defaultBackground = bkg;
			Drawable bkgDrawable = bkg.createBackground(true);
			int temp = bkg.getCornerRadius();
			if (temp != 0) {
				backgroundSet = true;
				if (normalBackground == null || normalBackground.getCornerRadius() == 0) {
					normalCR = temp;
				}
				if (backItemBackground == null || backItemBackground.getCornerRadius() == 0) {
					defaultCR = temp;
				}
				if (backgroundSkin == null || backgroundSkin.getCornerRadius() == 0) {
					backgroundCR = temp;
				}
				if (focusBackground == null || focusBackground.getCornerRadius() == 0) {
					focusCR = temp;
				}
				if (selBackground == null || selBackground.getCornerRadius() == 0) {
					selCR = temp;
				}
			} else {
				backgroundSet = false;
			}
			this.setBackgroundDrawable(bkgDrawable);
		} else {
			backgroundSet = false;
			this.setBackgroundDrawable(null);
		}
	}

	@Override
	public final void removeSection(int sec) {
		if (sections == null || sec < 0 || sec >= sections.size()) {
			return;
		}
		SegmentSection section = (SegmentSection) sections.get(sec);
		if (section != null) {
			BackgroundHolder holder = section.holder;
			if (holder != null) {
				TextContainer tc = holder.textContainer;
				if (tc != null) {
					tc.setBackgroundDrawable(null);
					holder.textContainer = null;
				}
				ViewGroup cusView = holder.container;
				if (cusView != null) {
					if (cusView instanceof KonyBoxLayout) {
						((KonyBoxLayout) cusView).releaseDrawables();
					} else if (cusView instanceof FlexNativeView) {
						((FlexNativeView) cusView).release();
					}
					holder.container = null;
				}
			}
			ArrayList list = section.rows;
			if (list != null) {
				for (int i = 0, len = list.size(); i < len; i++) {
					ViewGroup v = (ViewGroup) list.get(i);
					if (v instanceof KonyBoxLayout) {
						((KonyBoxLayout) v).releaseDrawables();
					} else if (v instanceof FlexNativeView) {
						((FlexNativeView) v).release();
					}
				}
				section.rows = null;
			}
			section.setBackgroundDrawable(null);
			section.removeAllViews();
			this.removeViewAt(sec);
			sections.remove(sec);
		}
	}

	@Override
	public final int getMode() {
		return mode;
	}

	@Override
	public final void setOffset(final int section, final int location) {
		this.setRange(section, location);
		if (mode == 1 && currentView != null) {
			this.selectView(currentView);
		}
	}

	public final long getDefaultWidth() {
		// Default sizes are looked up under fixed keys.
		return FlexNativeView.FlexUnits.getDefaultSize("SegUIWidth");
	}

	public final long getDefaultHeight() {
		return FlexNativeView.FlexUnits.getDefaultSize("SegUIHeight");
	}

	@Override
	public final void applyAttributes(GestureListener handler) {
		touchHandler = handler;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// The handler only observes the event; the intercept result stays the superclass's.
		if (touchHandler != null) {
			touchHandler.handleTouch(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public final void markDirty (boolean refresh) {
		needsRefresh = true;
	}

	/** Handles a click on a row; returns the result of the selection toggle, or true when selection is off. */
	boolean handleItemClick(View view) {
		// The previous row loses its selected state before currentView moves.
		if (selectionEnabled && currentView != null) {
			currentView.setSelected(false);
		}
		currentView = (ViewGroup) view;
		boolean result = true;
		if (mode == 2 || mode == 1) {
			result = selectView(currentView);
		}
		if (selectionEnabled) {
			currentView.setSelected(selectionEnabled);
		}
		return result;
	}

	/** Returns {row index, section index} of the given row, or null when it is not found. */
	int[] findItemPosition(View view) {
		int size = sections.size();
		for (int i = 0; i < size; i++) {
			SegmentSection section = (SegmentSection) sections.get(i);
			int index = section.rows.indexOf(view);
			if (index != -1) {
				return new int[]{index, i};
			}
		}
		return null;
	}

	/** Whether the selection widget of the given row is checked. */
	boolean isItemChecked(View view) {
		// Any widget that is not a SelectionImageView is cast to SelectionIconView.
		View widget = ((ItemTag) ((ViewGroup) view).getTag()).widget;
		if (widget instanceof SelectionImageView) {
			return (Boolean) ((SelectionImageView) widget).getTag();
		}
		return (Boolean) ((SelectionIconView) widget).getTag();
	}
}
