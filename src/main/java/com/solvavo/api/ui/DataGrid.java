package com.solvavo.api.ui;

import android.os.Build;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import app.animation.FlexNativeView;
import com.solvavo.api.util.RoundedDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import app.ar.TouchHandler;
import app.layout.MeasurableView;

public final class DataGrid extends TableLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, Scalable, MeasurableView {

	// types of cells supported by the grid
	public static final class CellType {
		public static final int TYPE_LABEL = 1;
		public static final int TYPE_IMAGE = 2;
	}

	public interface ColumnClickListener {
		void onColumnClick(String key);
	}

	Context context;
	private Skin selectionSkin = null;
	private Skin rowSkin = null;
	private Skin alternateRowSkin = null;
	private Drawable focusBackground = null;
	private Drawable selectedBackground = null;
	
	private int[] padding = new int[] { 0, 0, 0, 0 };
	private Rect paddingRect = null;
	
	// The cells separator height
	private static final int SEPARATOR_HEIGHT = 1;

	private TableLayout.LayoutParams layoutParams;

	private Vector<MenuEntry> menuItems = new Vector<MenuEntry>();
	private MenuHandler actionListener = null;

	private Header header;
	private ArrayList<Row> rows = new ArrayList<Row>();

	private int headerColor;
	private ArrayList<HeaderRowBuilder> dividers;
	
	// selection support: 1 = single row, 2 = multiple rows
	private int selectionMode = 1;
	private ArrayList<LinearLayout> selectedRows;
	private LinearLayout selectedRow;

	private boolean initialized = false;
	private int lineStyle = 0;

	private boolean sizeAdjustable = false;
	
	private int paddingScale;

	/**
	 * Constructor
	 * 
	 * @param context	Application context
	 */
	public DataGrid(KonyMain context) {
		// Sets rowListener before any row exists, because Row.createView attaches it to every row
		// view.
		super(context);
		this.context = context;
		rowListener = new FocusClickListener();
		this.setOnCreateContextMenuListener(this);
		layoutParams = new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The focus and selection backgrounds start as a solid fill until setSelectionSkin
		// supplies a skin.
		focusBackground = new RoundedDrawable(0xff888888);
		selectedBackground = new RoundedDrawable(0xff888888);
	}

	/**
	 * Set selection skin
	 * 
	 * @param skin
	 */
	public final void setSelectionSkin(Skin skin) {
		if (this.selectionSkin != skin) {
			this.selectionSkin = skin;

			if (skin != null) {
				focusBackground = skin.createBackground(false);
				selectedBackground = skin.createBackground(false);
			} else {
				focusBackground = new RoundedDrawable(0xff888888);
				selectedBackground = new RoundedDrawable(0xff888888);
			}
			
			// In multiple mode only rows still flagged as selected are repainted. In single mode
			// the one selected row is repainted, if there is one.
			if (selectionMode == 2) {
				if (selectedRows == null) return;
				Row row;
				for (LinearLayout v : selectedRows) {
					row = (Row) v.getTag();
					if (row.selected == true) row.showSelected();
				}
			} else {
				if (selectedRow == null) return;
				Row row = (Row) selectedRow.getTag();
				row.showSelected();
			}

		}
	}

	/**
	 * Set row skin(regular)
	 * 
	 * @param skin
	 */
	public final void setRowSkin(Skin skin) {
		if (this.rowSkin != skin) {
			this.rowSkin = skin;
			
			for (Row r : rows) {
				r.backgroundDrawable = null;
				if (r.skin == null && !r.selected) r.applyBackground();
				else KonyApplication.getKonyLoggerInstance().log(0, "KonyDataGrid", "Not applying row skin for the row at index " + r.index + " since row specific skin is present");
			}
				
		}
	}

	/**
	 * Set alternate row skin
	 * 
	 * @param skin
	 */
	public final void setAlternateRowSkin(Skin skin) {
		if (this.alternateRowSkin != skin) {
			this.alternateRowSkin = skin;
			
			int sz = rows.size();
			Row r;
			for (int j = 1; j < sz; j += 2) {
				r = rows.get(j);
				r.backgroundDrawable = null;
				if (r.skin == null && !r.selected) r.applyBackground();
			}
			
		}
	}

	/**
	 * Set margins of the DataGrid
	 * 
	 * @param margins
	 */
	public final void setRowMargins(int[] margins) {
		layoutParams.leftMargin = margins[0];
		layoutParams.topMargin = margins[1];
		layoutParams.rightMargin = margins[2];
		layoutParams.bottomMargin = margins[3];
	}

	/**
	 * Set padding of the contents of the cell
	 * 
	 * @param padding
	 */
	public final void setRowPadding(int padding[]) {
		for (int i = 0; i < 4; i++) this.padding[i] = padding[i];
		
		this.paddingRect = new Rect();
		this.paddingRect.left = padding[0];
		this.paddingRect.top = padding[1];
		this.paddingRect.right = padding[2];
		this.paddingRect.bottom = padding[3];
	}

	/**
	 * Pushes the current padding to every built cell and header cell. Rows not yet built pick it
	 * up in createView.
	 */
	public final void applyPadding() {
		if (rows == null) return;
		
		for(Row row: rows) {
			if(row.cellViews == null) continue;
			for (View v : row.cellViews.values()) {
				v.setPadding(padding[0], padding[1], padding[2], padding[3]);
			}
		}
		
		if(header == null) return;
		for(LabelCell headerCell: header.cells) {
			headerCell.setPaddings(new int[]{padding[0], padding[1], padding[2], padding[3]});
			headerCell.applyStyle();
		}
	}
	
	/**
	 * Set the header for the DataGrid
	 * 
	 * @param header
	 */
	public final void setHeader(Header header) {
		this.header = header;

		addView(header.createView(), 0);
	}

	/**
	 * Add a row to the DataGrid
	 * 
	 * @param row
	 */
	public final void addRow(Row row) {
		clearSelection();
		
		row.index = rows.size();
		rows.add(row);
		addView(row.createView());
	}

	/**
	 * Insert a row into the DataGrid
	 * 
	 * @param row
	 * @param index	The location where to insert the row
	 */
	public final void insertRow(Row row, int index) {
		if (index < 0 || index > rows.size()) {
			KonyApplication.getKonyLoggerInstance().log(3, "KonyDataGrid", "Datagrid row index is invalid or out of bounds " + index);
			return;
		}

		clearSelection();
		
		row.index = index;
		rows.add(index, row);
		// Rows after the insertion point shift by one, so their indices and parity based
		// backgrounds must be refreshed.
		updateRowIndexes(index + 1);

		// The offset of one skips the header view at child 0.
		addView(row.createView(), index + 1);
	}
	
	/**
	 * Renumbers rows from startIndex to the end. When an alternate skin exists, each shifted row's
	 * background is rebuilt because its parity may have changed.
	 */
	private void updateRowIndexes(int startIndex) {
		Row row;
		int sz = rows.size();
		for (int i = sz - 1; i >= startIndex; --i ) {
			row = rows.get(i);
			row.index = i;
			
			if (alternateRowSkin!=null) {
				row.backgroundDrawable = null;
				row.applyBackground();
			}
		}
	}

	/**
	 * Remove all rows from the DataGrid
	 */
	public final void clearRows() {
		for (Row r : rows) releaseRowDividers(r);
		rows.clear();
		removeAllViews();
		selectedRow = null;
		if(selectedRows != null) selectedRows.clear();
		addView(header.createView(), 0);
	}

	/**
	 * Remove a row from the DataGrid
	 * 
	 * @param index
	 */
	public final void removeRow(int index) {
		clearSelection();

		Row row = rows.remove(index);
		releaseRowDividers(row);
		updateRowIndexes(index);
		removeView(row.createView());
	}

	// Drops the divider builders of a row that leaves the grid
	private void releaseRowDividers(Row row) {
		if (dividers != null && row.rowDividers != null) dividers.removeAll(row.rowDividers);
	}

	/**
	 * Set skin for a cell specified by the row index and column key
	 * 
	 * @param index
	 * @param columnKey
	 * @param skin
	 */
	public final void setCellSkin(int index, String columnKey, Skin skin) {
		Row row = rows.get(index);
		row.setCellSkin(columnKey, skin);
	}

	/**
	 * Set value of a cell specified by the row index and column key.
	 * 
	 * @param index
	 * @param columnKey
	 * @param value
	 */
	public final void setCellValue(int index, String columnKey, String value) {
		Row row = rows.get(index);
		row.setAttribute(columnKey, value);
	}

	/**
	 * Get number of rows in the Datagrid.
	 * 
	 * @return Rows count
	 */
	public final int getRowCount() {
		return rows.size();
	}

	/** The rows, in order (automation taps a cell of one). */
	public final ArrayList<Row> getRows() {
		return rows;
	}
	
	/**
	 * Set the divider color of the grid
	 * 
	 * @param color
	 */
	public final void setDividerColor(int color) {
		headerColor = color;
		
		if (dividers != null) {
			for (HeaderRowBuilder b : dividers) b.setBackgroundColor(color);
		}
	}

	/**
	 * Set visibility of the DataGrid
	 * 
	 * @param visibility
	 */
	public final void setGridVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	/**
	 * Initialize layout params for this datagrid
	 */
	public final void initialize() {
		if (initialized) return;
		setLayoutParams(layoutParams);

		// On platform versions up to 4, a hidden TextView child is added here. Views added after
		// it are placed after this child.
		if (KonyMain.mSDKVersion <= Build.VERSION_CODES.DONUT) {
			TextView tView = new TextView(context);
			addView(tView);
			tView.setVisibility(View.GONE);
		}
		
		initialized = true;
	}
	
	/**
	 * To re-layout the grid after (re)adding all the rows/cells to refresh it properly.
	 */
	public final void relayout() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) setLayoutParams(params);
	}

	/**
	 * Builds one menu item per entry, in entry order. Every item reports back to onMenuItemClick.
	 */
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (!this.menuItems.isEmpty()) {
			for (int i = 0; i < menuItems.size(); i++) {
				MenuEntry item = menuItems.elementAt(i);
				MenuItem dgItem = menu.add(item.title);
				Drawable drawable = Skin.toDrawable(item.icon);
				if (drawable != null) dgItem.setIcon(drawable);
				dgItem.setOnMenuItemClickListener(this);
			}
		}
	}

	/**
	 * Entries are matched by title, so when two entries share a title, the first one wins. Returns
	 * false when no listener is set or no title matches.
	 */
	public final boolean onMenuItemClick(MenuItem item)	{
		if (actionListener != null) {
			MenuEntry entry;
			for (int i = 0; i < menuItems.size(); i++) {
				entry = menuItems.elementAt(i);
				if (item.getTitle().toString().compareTo(entry.title) == 0) {
					actionListener.onMenuEntrySelected(entry);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Release all rows, selections and dividers of the grid
	 */
	public final void destroy() {
		for (Row row: rows) row.destroy();
		
		selectedRow = null;
		if (selectedRows != null) {
			selectedRows.clear();
			selectedRows = null;
		}
		setBackgroundDrawable(null);
		dividers.clear();
		dividers = null;

		touchListener = null;
	}
	
	/**
	 * Set this on when you use weight parameter
	 */
	public final void setWeight(float weight) {
		layoutParams.width = 0;
		layoutParams.weight = weight;
	}

	/**
	 * Set the width of the DataGrid to fill parent.
	 * 
	 * @param fillWidth
	 */
	public final void setFillWidth(boolean fillWidth) {
		// -1 means match the parent and -2 means wrap the content, as in ViewGroup.LayoutParams.
		layoutParams.width = fillWidth ? -1 : -2;
	}

	/**
	 * Set the height of the DataGrid to fill parent.
	 * 
	 * @param fillHeight
	 */
	public final void setFillHeight(boolean fillHeight) {
		layoutParams.height = fillHeight ? -1 : -2;
	}

	/**
	 * Copies attributes, skin and cell skins onto the existing row so its view is reused.
	 * Attributes missing from newRow keep their old values.
	 */
	public final void replaceRow(int index, Row newRow) {
		Row row = rows.get(index);
		
		// Set attributes
		Set<String> keys = newRow.attributes.keySet();
		for (String k : keys) row.setAttribute(k, newRow.attributes.get(k));
		
		// Set skin
		row.skin = newRow.skin;
		row.backgroundDrawable = null;
		
		// Set cell skins
		keys = newRow.cellSkins.keySet();
		for (String k : keys) row.setCellSkin(k, newRow.cellSkins.get(k));

		// A selected row keeps its selection look; its new background shows once it is deselected.
		if (!row.selected) row.applyBackground();
	}
	
	/**
	 * Only the exact string "dotted" selects style 1; any other value falls back to 0. The style
	 * also applies to dividers created later.
	 */
	public final void setLineStyle(String style) {
		lineStyle = 0;
		if (style.equals("dotted")) lineStyle = 1;
		if (dividers != null) {
			for (HeaderRowBuilder b : dividers) b.setLineStyle(lineStyle);
		}
	}
	
	/**
	 * Selection Modes - Select Single Row : allows only one row to be selected. Selection Mode - Select
	 * Multiple Rows : allows more than one rows to be selected.
	 * 
	 * @param enable
	 */
	public final void selectAllRowsMode(boolean enable) {
		int mode = enable ? 2 : 1;
		if (selectionMode != mode) clearSelection();	//clear selections when ever selection mode changes
		selectionMode = mode;
		
		if (selectionMode == 2) {
			selectedRows = new ArrayList<LinearLayout>();
		}
	}
	
	/**
	 * Returns -1 when nothing is selected.
	 */
	public final int getSelectedRowIndex() {
		if (selectedRow == null) return -1;
		Row selRow = (Row) selectedRow.getTag();
		return selRow.index;
	}
	
	
	/**
	 * Returns null both in single mode and when no row is selected. Indices come back in the order
	 * the rows were selected.
	 */
	public final int[] getSelectedRowIndices() {
		if (selectionMode == 2) {
			int sz = selectedRows.size();
			if (sz == 0) return null;
			
			int[] selection = new int[sz];
			Row r;
			for (int i = 0; i < sz; i++) {
				r = (Row) selectedRows.get(i).getTag();
				selection[i] = r.index;
			}
			return selection;
		}
		
		return null;
	}
	
	/**
	 * Select or deselect all rows; only works in multiple selection mode.
	 * 
	 * @param selectAll
	 */
	public final void selectAll(boolean selectAll) {
		if( selectionMode == 2) {
			selectedRows.clear();
			
			if( selectAll ) {
				Row r;
				for (int j = 0; j < rows.size(); j++) {
					r = rows.get(j);
					
					r.showSelected();
					r.selected = true;
					
					selectedRows.add(r.rowView);
				}
			} else {
				Row r;
				for( int j=0; j<rows.size(); j++ ) {
					r = rows.get(j);
					
					r.applyBackground();
					r.selected = false;
				}
			}
			

		}
	}
	
	// Clear row selection
	private void clearSelection() {
		if (selectionMode == 1) {
			if (selectedRow != null) {
				Row prevRow = (Row) selectedRow.getTag();
				prevRow.applyBackground();
				prevRow.selected = false;
				selectedRow = null;
			}
		} else {
			selectedRow = null;
			Row row;
			for (LinearLayout v : selectedRows) {
				row = (Row) v.getTag();
				row.applyBackground();
				row.selected = false;
			}
			selectedRows.clear();
		}
	}



	public final void setLayoutGravity(int gravity) {
		layoutParams.gravity = gravity;
	}
	
	public final void setContentGravity(int gravity) {
		setGravity(gravity);

		if(rows == null) return;

		for(Row row: rows) {
			if(row.cellViews == null) continue;

			for (View v : row.cellViews.values()) {
				if(v instanceof LabelCell) {
					((LabelCell) v).setGravity(gravity);
				}
			}
		}

	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		// While disabled, touch events are consumed and never reach the rows.
		if (isEnabled()) {
			if (touchListener != null) touchListener.dispatchTouch(ev);
			
			return super.dispatchTouchEvent(ev);
		}
		
		return true;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// While disabled, key events are consumed as well.
		if (isEnabled()) {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
	
	/**
	 * Each label cell gets an equal share of the height. For example, 300 across 3 rows gives 100
	 * per cell.
	 */
	public final void setGridHeight(int value) {
		getLayoutParams().height = value;

		for (Row row: rows) {
			if(row.cellViews == null) continue;
			for (View v : row.cellViews.values()) {
				if(v instanceof LabelCell) {
					((LabelCell) v).setHeight(value / rows.size());
				}
			}
		}
	}

	/**
	 * The value is divided by the row's cell count. For example, 400 across 4 cells gives 100.
	 */
	public final void setGridWidth(int value) {
		getLayoutParams().width = value;

		for (Row row: rows) {
			if(row.cellViews == null) continue;
			for (View v : row.cellViews.values()) {
				if(v instanceof LabelCell) {
					((LabelCell) v).setColumnWidth(value / row.cellViews.size());
				}
			}
		}

	}

	public final long getDefaultWidth() {
		return FlexNativeView.FlexUnits.getDefaultSize("DataGridWidth");
	}

	public final long getDefaultHeight() {
		return FlexNativeView.FlexUnits.getDefaultSize("DataGridHeight");
	}

	public final void setSizeAdjustable(boolean sizeAdjustable) {
		this.sizeAdjustable = sizeAdjustable;
	}

	@Override
	public final boolean isSizeAdjustable() {
		return this.sizeAdjustable;
	}
	
	/**
	 * The scale is a percentage of the original padding. For example, a left padding of 10 at
	 * scale 150 gives 15, and 7 at scale 50 gives 3, because integer division truncates.
	 */
	public final void setPaddingScale(int scale) {
		this.paddingScale = scale;
		
		if (paddingRect != null) {
			int left = paddingRect.left;
			int top = paddingRect.top;
			int right = paddingRect.right;
			int bottom = paddingRect.bottom;
			
			padding[0] = (left * scale) / 100;
			padding[1] = (top * scale) / 100;
			padding[2] = (right * scale) / 100;
			padding[3] = (bottom * scale) / 100;
		}

	    applyPadding();
	}
	
	/**
	 * Re-applies the last stored scale, for example after the originals or the cells change.
	 */
	@Override
	public final void reapplyScale() {
		setPaddingScale(paddingScale);
	}

	// Creates a horizontal divider line, registered for color and line style updates
	private View createDivider() {
		HeaderRowBuilder divider = new HeaderRowBuilder(context);
		if (dividers == null) dividers = new ArrayList<HeaderRowBuilder>();
		dividers.add(divider);
		divider.setRowType(1);
		divider.setBackgroundColor(headerColor == 0 ? 0xff888888 : headerColor);
		divider.setSpacing(SEPARATOR_HEIGHT);
		divider.setLineStyle(lineStyle);
		divider.setDividerVisible(true);
		divider.build();

		return divider.getView();
	}

	// Creates a separator between two cells; the gravity is not used
	private View createCellSeparator(int gravity) {
		HeaderRowBuilder separator = new HeaderRowBuilder(context);
		if (dividers == null) dividers = new ArrayList<HeaderRowBuilder>();
		dividers.add(separator);
		separator.setRowType(2);
		separator.setBackgroundColor(headerColor == 0 ? 0xff888888 : headerColor);
		separator.setSpacing(SEPARATOR_HEIGHT);
		separator.setLineStyle(lineStyle);
		separator.build();

		return separator.getView();
	}

	/**********************************************
	 * IMPLEMENTATION - Header
	 **********************************************/

	public final class Header {
		private DataGrid grid;

		private boolean visible = true;

		private LinearLayout view;
		private View topDivider, bottomDivider;

		private CellContainer cellsLayout;
		private ArrayList<LabelCell> cells;

		private Skin skin = null;
		protected ArrayList<Column> columns = new ArrayList<Column>();

		private HeaderClickListener clickListener = null;

		/**
		 * The header belongs to this grid and lays out its columns in insertion order.
		 */
		public Header() {
			grid = DataGrid.this;
			cells = new ArrayList<LabelCell>();
		}

		public final ArrayList<Column> getColumns() {
			return columns;
		}

		public final void setSkin(Skin v) {
			if (skin != v) {
				skin = v;
				applySkin();
			}
		}

		/**
		 * The bottom divider stays visible even when the header is hidden. Before the view is
		 * built, the flag is applied in createView.
		 */
		public final void setVisible(boolean isVisible) {
			visible = isVisible;
			if (view != null) {
				topDivider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				cellsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Rejects a column that is already present, as judged by contains().
		 */
		public final void addColumn(Column column) {
			if (columns.contains(column)) {
				throw new RuntimeException("Column already exists : " + column.key);
			}

			columns.add(column);
		}

		/**
		 * Create view for header
		 * 
		 * @return	LinearLayout view
		 */
		protected final View createView() {
			if (view != null) return view;

			view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);

			topDivider = createDivider();
			view.addView(topDivider);

			cellsLayout = new CellContainer(context);
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			cellsLayout.setLayoutParams(params);
			
			// A leading separator, plus one after every cell, gives n + 1 separators for n
			// columns.
			cellsLayout.addChild(createCellSeparator(3));
					
			for (int i = 0; i < columns.size(); i++) {
				Column col = columns.get(i);
				LabelCell cell = new LabelCell(context);
				cell.setColumnWidth(col.getWidth());
				cell.setText(col.title);
				cell.setAlignment(col.getGravity());
				cell.setGravity(col.getGravity());

				cell.setPaddings(new int[]{padding[0], padding[1], padding[2], padding[3]});
				cell.build();
				cells.add(cell);

				View cellView = cell.getView();
				// Only columns with a listener become clickable. The column travels in the view
				// tag so the shared listener can find it.
				if (col.listener != null) {
					if (clickListener == null) clickListener = new HeaderClickListener();
					cellView.setOnClickListener(clickListener);
					cellView.setTag(col);
				}

				cellsLayout.addChild(cellView);
				
				cellsLayout.addChild(createCellSeparator(17));
			}
			
			cellsLayout.finish();
			applySkin();

			view.addView(cellsLayout, params);

			bottomDivider = createDivider();
			view.addView(bottomDivider);

			if (!visible) {
				topDivider.setVisibility(GONE);
				cellsLayout.setVisibility(GONE);
			}

			return view;
		}

		private void applySkin() {
			if (cellsLayout == null) return;
			
			Drawable headerDrawable = null;
			if (skin != null) headerDrawable = skin.createBackground(false);
			
			cellsLayout.setBackgroundDrawable(headerDrawable);
			
			for (LabelCell cell : cells) {
				if (skin != null) {
					skin.applyTo(cell);
				} else {
					Skin.applyDefault(cell, false);
				}
			}
		}

		/**********************************************
		 * IMPLEMENTATION - Header Click Listener
		 **********************************************/
		final class HeaderClickListener implements OnClickListener {
			private Header header;

			HeaderClickListener() {
				header = Header.this;
			}

			public final void onClick(View v) {
				Column col = (Column) v.getTag();
				col.listener.onColumnClick(col.key);
			}
		}

		/**
		 * Destroy the data inside Header
		 */
		public final void destroy() {
			if (cells != null) {
				cells.clear();
				cells = null;
			}

			if (cellsLayout != null) {
				cellsLayout.release();
				cellsLayout = null;
			}
			
			if (view != null) {
				view.removeAllViews();
				view = null;
			}
			
			if (columns != null) {
				columns.clear();
				columns = null;
			}
			
			topDivider = null;
			bottomDivider = null;
		}
	}

	/*****************************************************
	 * IMPLEMENTATION - Column
	 *****************************************************/
	public final class Column {
		private DataGrid grid;

		private boolean hidden = false;

		private int type;
		private int width;
		private String key;
		private String title;
		private int gravity;

		ColumnClickListener listener;

		/**
		 * A type of 0 is rejected. Any type other than TYPE_LABEL is built as an image cell.
		 */
		public Column(int type) {
			grid = DataGrid.this;

			if (type == 0) {
				throw new RuntimeException("ColumnInfo type can not be empty");
			}

			this.type = type;
		}

		/**
		 * Set key value for the DataGrid column
		 * 
		 * @param key
		 */
		public final void setKey(String key) {
			this.key = key;
		}

		/**
		 * Get the key value of the DataGrid column
		 * 
		 * @return	key
		 */
		public final String getKey() {
			return this.key;
		}

		/**
		 * Set width of the DataGrid column
		 * 
		 * @param width
		 */
		public final void setWidth(int width) {
			this.width = width;
		}

		/**
		 * Get width of the DataGrid column
		 * 
		 * @return	width
		 */
		public final int getWidth() {
			return this.width;
		}

		/**
		 * Set title for the DataGrid column
		 * 
		 * @param title
		 */
		public final void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Set gravity of the columns in DataGrid
		 * 
		 * @param gravity
		 */
		public final void setGravity(int gravity) {
			this.gravity = gravity;
		}

		/**
		 * Get gravity of the columns in DataGrid
		 * 
		 * @return	gravity
		 */
		public final int getGravity() {
			return this.gravity;
		}
	}

	/**********************************************
	 * IMPLEMENTATION - Row
	 **********************************************/

	public final class Row {
		private DataGrid grid;
		int index;
		private boolean selected;
		
		private Header header;
		
		private CellContainer cellsLayout;
		
		// holds all the UI components of this row
		private HashMap<String, View> cellViews;

		// the divider builders created for this row
		private ArrayList<HeaderRowBuilder> rowDividers;

		// holds all the attributes
		Hashtable<String, String> attributes;
		
		// Holds the UI components for this row
		LinearLayout rowView;
		
		private Drawable backgroundDrawable;
		
		// holds all the cell skins
		private Hashtable<String, Skin> cellSkins;
		
		// the row skin
		private Skin skin;
		
		/**
		 * Constructor
		 * 
		 * @param h
		 */
		public Row(Header h) {
			grid = DataGrid.this;

			attributes = new Hashtable<String, String>();
			cellSkins = new Hashtable<String, Skin>();
			selected = false;
			
			// set the header
			header = h;
			
			cellViews = new HashMap<String, View>(header.columns.size(), 1);
		}

		public final Header getHeader() {
			return header;
		}

		/** The cell views by column key. */
		public final HashMap<String, View> getCellViews() {
			return cellViews;
		}
		
		/**
		 * Set the value of a cell in this row
		 * 
		 * @param key
		 * @param value
		 */
		public final void setAttribute(String key, String value) {
			attributes.put(key, value);
			
			if (rowView != null) {
				View v = cellViews.get(key);
				
				if (v instanceof LabelCell) {
					((LabelCell) v).setText(value);
				} else if ((Object) v instanceof ImageCell) {
					((ImageCell) (Object) v).setSource(value);
				}
			}
		}

		/**
		 * Set skin for the row
		 * 
		 * @param skin
		 */
		public final void setSkin(Skin skin) {
			if (this.skin != skin) {
				this.skin = skin;
				backgroundDrawable = null;
				if (rowView != null) applyBackground();				
			}
		}
		
		/**
		 * Set skin for a cell specified by column key
		 * 
		 * @param columnKey
		 * @param skin
		 */
		public final void setCellSkin(String columnKey, Skin skin) {
			// manage the local copy of cell skins
			if (skin != null) {
				cellSkins.put(columnKey, skin);
			} else {
				cellSkins.remove(columnKey);
			}

			// set the skin only if the grid is built
			if (rowView != null) {
				View v = cellViews.get(columnKey);
				
				if (v instanceof LabelCell) {
					LabelCell cell = (LabelCell) v;
					cell.setSkin(skin);
					cell.applyStyle();
					if (skin == null) applyBackground();
				}
			}
		}

		/**
		 * Create the view(linearlayout) for the row
		 * 
		 * @return	The view
		 */
		protected final View createView() {
			if(rowView != null) return rowView;

			rowView = new LinearLayout(context);
			rowView.setOrientation(LinearLayout.VERTICAL);
						
			cellsLayout = new CellContainer(context);
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			cellsLayout.setLayoutParams(params);
			
			int firstDivider = dividers == null ? 0 : dividers.size();
			cellsLayout.addChild(createCellSeparator(3));
			// create each cell in the row
			int colsCount = header.columns.size();
			ArrayList<Column> cols = header.columns;
			for (int j = 0; j < colsCount; j++) {
				Column col = cols.get(j);
				View v;
				String value = attributes.get(col.key);
				
				if (col.type == CellType.TYPE_LABEL) {
					LabelCell cell = new LabelCell(context);
					cell.setSingleLine(true);
					cell.setEllipsize(true);
					cell.setAlignment(col.getGravity());
					cell.setGravity(col.getGravity());

					cell.setPaddings(new int[]{padding[0], padding[1], padding[2], padding[3]});

					if (value != null) cell.setText(value);
					cell.setColumnWidth(col.getWidth());
					cell.build();

					v = cell.getView();
					cellViews.put(col.key, cell);
				} else {
					ImageCell cell = new ImageCell(context);
					cell.setColumnWidth(col.getWidth());
					cell.setAlignment(col.getGravity());
					cell.setPadding(padding[0], padding[1], padding[2], padding[3]);

					if	(value != null)	cell.setSource(value);
					cell.build();

					v = cell.getView();
					((HashMap) cellViews).put(col.key, cell);
				}

				cellsLayout.addChild(v);
				cellsLayout.addChild(createCellSeparator(17));
			}
			
			cellsLayout.finish();
			applyBackground();
			rowView.addView(cellsLayout, params);

			rowView.addView(createDivider());
			rowDividers = new ArrayList<HeaderRowBuilder>(dividers.subList(firstDivider, dividers.size()));
			
			rowView.setFocusable(true);
			rowView.setOnFocusChangeListener(rowListener);
			rowView.setOnClickListener(rowListener);
			
			// The tag links the view back to this Row for the listeners and the selection lists.
			rowView.setTag(this);
			return rowView;
		}
		
		/**
		 * Release the cells and views of this row
		 */
		public final void destroy() {
			if (cellViews != null) {
				for (View v : cellViews.values()) {
					if (v instanceof LabelCell) {
						((LabelCell) v).release();
					} else if ((Object) v instanceof ImageCell) {
						((ImageCell) (Object) v).release();
					}
				}
				
				cellViews.clear();
				cellViews = null;
			}
			
			if (cellsLayout != null) {
				cellsLayout.setBackgroundDrawable(null);
				cellsLayout.release();
			}
			
			if (rowView != null) {
				rowView.removeAllViews();
				rowView = null;
			}
			
			if (header != null) {
				header.destroy();
			}
			
			if (cellSkins != null) {
				cellSkins.clear();
				cellSkins = null;
			}

			skin = null;
			backgroundDrawable = null;
		}
		
		/**
		 * Show focus effects on the row. Callback method from grid.
		 */
		public final void showFocus() {
			cellsLayout.setBackgroundDrawable(grid.focusBackground);
			LabelCell cell;
			for (View v : cellViews.values()) {
				if (v instanceof LabelCell && (cell = (LabelCell) v).getSkin() == null) {
					if (grid.selectionSkin != null) grid.selectionSkin.applyTo(cell);
				}
			}
		}

		/**
		 * Show selection on the row. Callback method from grid.
		 */
		public final void showSelected() {
			cellsLayout.setBackgroundDrawable(grid.selectedBackground);
			LabelCell cell;
			for (View v : cellViews.values()) {
				if (v instanceof LabelCell && (cell = (LabelCell) v).getSkin() == null) {
					if (grid.selectionSkin != null) grid.selectionSkin.applyTo(cell);
				}
			}
		}

		/**
		 * Apply background drawable to the row
		 */
		public final void applyBackground() {
			// Apply the DataGrid skins to all the cells in the row.
			Skin localRowSkin = null;
			if (skin != null) {
				localRowSkin = skin;
			} else if ((grid.alternateRowSkin != null) && (index % 2 != 0)) {
				localRowSkin = grid.alternateRowSkin;
			} else {
				localRowSkin = grid.rowSkin;
			}
			
			if (localRowSkin != null && backgroundDrawable == null) {
				backgroundDrawable = localRowSkin.createBackground(false);
			}
			
			cellsLayout.setBackgroundDrawable(backgroundDrawable);

			Skin cellSkin;
			for (String key : cellViews.keySet()) {
				View cellView = cellViews.get(key);
				
				if (cellView instanceof LabelCell) {
					LabelCell cell = (LabelCell) cellView;
					cellSkin = cellSkins.get(key);
					if (cellSkin != null) {
						cell.setSkin(cellSkin);
						cell.applyStyle();
					} else if (localRowSkin != null) {
						localRowSkin.applyTo(cell);
					} else {
						Skin.applyDefault(cell, false);
					}
				}
			}
		}
	}

	private final class FocusClickListener implements OnFocusChangeListener, OnClickListener {
		private DataGrid grid;

		private FocusClickListener() {
			grid = DataGrid.this;
		}

		/**
		 * Selected rows keep their selection look through focus changes.
		 */
		public final void onFocusChange(View rowView, boolean isFocused) {
			Row row = (Row) rowView.getTag();
			if (isFocused) {
				// When you are touching the selected row, if the row is selected then do not handle the event
				if (!row.selected) {
					row.showFocus();
				}
			} else {
				if (!row.selected) {
					row.applyBackground();
				}
			}
		}

		/**
		 * In single mode, clicking an already selected row changes nothing. In multiple mode the
		 * click toggles the row. The grid click listener is called in every case.
		 */
		@Override
		public final void onClick(View rowView) {
			// update the row state - selected and not selected.
			Row currentRow = (Row) rowView.getTag();
			if (currentRow.selected) {
				if (grid.selectionMode == 2) {
					grid.selectedRows.remove(rowView);	
					currentRow.applyBackground();
					currentRow.selected = false;
					grid.selectedRow = (LinearLayout) rowView;
				}
			} else {
				if (grid.selectionMode == 2) {
					grid.selectedRows.add((LinearLayout) rowView);
				} else {
					if (grid.selectedRow != null) {
						Row prevRow = (Row) grid.selectedRow.getTag();
						prevRow.selected = false;
						prevRow.applyBackground();
					}
				}
				grid.selectedRow = (LinearLayout) rowView;
				currentRow.showSelected();
				currentRow.selected = true;
			}
			
			if (grid.clickListener != null) grid.clickListener.onClick(rowView);
		}
	}
	
	FocusClickListener	rowListener;
	OnClickListener	clickListener;
	TouchHandler touchListener;
	public final String getLogTag() {
        return "KonyDataGrid";
    }
}
