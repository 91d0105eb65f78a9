package app.segment;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.jy;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public final class RecyclerSegUI
		extends
			LuaWidget
		implements
			EventHub.DataChangeListener,
			SegDataSource
{

	/* Property keys */
	private static String skinKey;
	private static String focusSkinKey;
	private static String alternateRowSkinKey;
	private static String dividerSkinKey;
	private static String rowTemplateKey;
	private static String footerWidgetId;
	private static String borderSkin;
	private static String retainSelectionKey;
	private static String dataKey;
	private static String selectionBehaviorKey;
	private static String leftTextKey;
	private static String rightTextKey;
	private static String contextKey;
	private static String contentOffsetMeasuredKey;
	private static String selectedItemsKey;
	private static String selectedRowItemsKey;
	private static String contextData;
	private static String focusedIndexKey;
	private static String dataMapKey;
	private static String selectedIndicesKey;
	private static String onScrollKey;
	private static String onLoadKey;

	private SegAdapter adapter = null;
	private SegListView recyclerView;

	/* Properties */
	private SegData state;
	private String contextString;
	private Object cachedRowData = null;
	private Object cachedSectionData = null;

	private LinkedHashSet<String> widgetIds = new LinkedHashSet<>();

	private Vector<DataSection> sections = new Vector<>(1);

	private jy defaultTemplate = null;
	private jy defaultWidget = null;
	private LuaTable dataTable;

	/*
	 * Cache of all the template widget specified on all row sections
	 */
	private ArrayList<LuaWidget> childWidgets;

	/*
	 * Map from widget type to the set of widget properties
	 * found in the row data keys
	 */
	private Map<com.solvavo.api.ui.LuaWidget.b, HashSet<String>> attributeMap = null;

	private EventHub.Listener listener;

	/*
	 * on row click callback's in LUA - {sectionIndex, rowIndex,isSelected}
	 */
	final class RowClickFunction extends Function
	{
		/**
		 * args[1] and args[2] hold section and row, args[3] the selected flag. The stored
		 * selection is updated even when no callback is set, and args is rewritten in place before
		 * the callback gets it.
		 */
		@Override
		public final Object[] execute(Object[] args) throws Exception
		{
			int sec = (Integer) args[1];
			int row = ((Integer) args[2]);
			boolean selected = ((Boolean) args[3]).booleanValue();

			state.selectedSection = sec;
			state.selectedRow = row;
			Object callback;
			if ((callback = RecyclerSegUI.super.getTable(onRowClickKey)) != LuaNil.nil)
			{
				if (RecyclerSegUI.this.enableHapticFeedback && PG != null)
				{
					PG.performHapticFeedback(0);
				}

				args[1] = LuaValues.toNumber(sec);
				args[2] = LuaValues.toNumber(row);
				reportUIEvent("Touch", "Segment_onRowClick");
				Function f = (Function) callback;
				f.execute(args);
			}
			return null;
		}
	}

	@Override
	public final Object getTable(Object k)
	{
		// Keys are interned so the == checks below can match the static key strings; a key that is
		// not interned the same way matches no branch and goes straight to the stored value.
		k = ((String) k).intern();
		Object data = null;
		if (k == onScrollKey)
		{
			data = getSelectedIndices();
		}
		else if (k == onLoadKey)
		{
			data = getSelectedRows();
		}
		else if (k == focusedIndexKey)
		{
			data = getSelectedIndices();
		}
		else if (k == contextData)
		{
			/* First selected row as {section, row}, converted with toIndex(.., 1) */
			LuaTable index = null;
			// Behavior 0 reports the stored indices as they are; behaviors 1 and 2 scan the rows
			// for the flag and convert with toIndex.
			if (state.selectionBehavior == 0)
			{
				index = getSelectedIndices();
			}
			else if (state.selectionBehavior == 2 || state.selectionBehavior == 1)
			{
				int nOfSecs = sections.size();
				if (sections != null && nOfSecs > 0)
				{
					int secIdx = -1;
					int rowIdx = -1;
					for (int i = 0; i < nOfSecs; i++)
					{
						Vector rows = sections.get(i).rows;
						int rowSize = rows.size();
						for (int j = 0; j < rowSize; j++)
						{
							if (((SegRowItem) rows.get(j)).row.selected)
							{
								rowIdx = j;
								break;
							}
						}
						// Only the first selected row, in section order, is reported, even in
						// multi-select.
						if (rowIdx != -1)
						{
							secIdx = i;
							break;
						}
					}
					if (secIdx != -1 && rowIdx != -1)
					{
						index = new LuaTable(2, 0);
						int section = LuaValues.toIndex(secIdx, 1);
						int row = LuaValues.toIndex(rowIdx, 1);
						index.add(LuaValues.toNumber(section));
						index.add(LuaValues.toNumber(row));
					}
				}
			}
			data = index;
		}
		else if (k == selectedIndicesKey)
		{
			data = getSelectedRows();
		}
		else if (k == selectedItemsKey)
		{
			// This returns directly and skips the stored-value fallback, so it can return null.
			return getSelectedValues();
		}
		else if (k == dataKey)
		{
			/* Row values, grouped per section as {header, rows} when the data has sections */
			LuaTable values = null;
			if (sections != null && sections.size() != 0)
			{
				if (state.hasSections)
				{
					int nOfSecs = sections.size();
					values = new LuaTable(nOfSecs, 0);
					for (int i = 0; i < nOfSecs; i++)
					{
						DataSection section = sections.get(i);
						Row header = section.header;
						LuaTable secTable = new LuaTable(2, 0);
						if (header != null)
						{
							secTable.add(header.value);
						}
						else
						{
							// A missing header gets a blank placeholder so every section table
							// keeps exactly two entries, {header, rows}.
							secTable.add(" ");
						}
						Vector rows = section.rows;
						int rowSize = rows.size();
						LuaTable rowTable = new LuaTable(rowSize, 0);
						for (int j = 0; j < rowSize; j++)
						{
							rowTable.add(((SegRowItem) rows.get(j)).row.value);
						}
						secTable.add(rowTable);
						values.add(secTable);
					}
				}
				else
				{
					Vector rows = null;
					int rowSize = 0;
					if (sections.size() > 0)
					{
						rows = sections.get(0).rows;
						rowSize = rows.size();
					}
					values = new LuaTable(rowSize, 0);
					if (rows != null)
					{
						for (int j = 0; j < rowSize; j++)
						{
							values.add(((SegRowItem) rows.get(j)).row.value);
						}
					}
				}
			}
			data = values;
		}
		else if (k == selectedRowItemsKey)
		{
			data = getSelectedValues();
		}
		else if (k == dataMapKey)
		{
			data = dataTable;
		}
		else if (k == rowTemplateKey)
		{
			Object template = defaultWidget;
			// A template that has a controller name is reported by its ID instead of the widget
			// object.
			if (defaultWidget != null && defaultWidget.getTable("_konyControllerName") != LuaNil.nil)
			{
				template = defaultWidget.getID();
			}
			data = template;
		}
		else if (k == footerWidgetId)
		{
			data = defaultTemplate;
			if (defaultTemplate != null && defaultTemplate.getTable("_konyControllerName") != LuaNil.nil)
			{
				data = defaultTemplate.getID();
			}
		}
		else if (k == selectionBehaviorKey)
		{
			data = new Double(state.selectionBehavior);
		}
		else if (k == retainSelectionKey)
		{
			data = state.retainSelection;
		}
		else if (k == contextKey)
		{
			data = contextString;
		}
		else if (k == leftTextKey)
		{
			data = cachedRowData;
		}
		else if (k == rightTextKey)
		{
			data = cachedSectionData;
		}
		else if (k == contentOffsetMeasuredKey)
		{
			data = getContentOffset();
		}
		// A branch that yields null or nil falls back to the stored property value, so "no
		// selection" or "no sections" reads whatever raw value was last stored.
		if ((data == null) || (data == LuaNil.nil))
		{
			return super.getTable(k);
		}
		return data;
	}

	/**
	 * Goes from the focused row to its flat index and back to section and row; a null result skips
	 * the update. IllegalStateException is logged rather than thrown.
	 */
	private void refreshSelectedRow()
	{
		try
		{
			int flat = state.indexOfRow(state.focusedRow);
			int[] idx = state.sectionAndRowAt(flat);
			if (idx != null)
			{
				adapter.updateRowAt(idx[0], idx[1], 1);
			}
		}
		catch (IllegalStateException e)
		{
			KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
		}
	}

	/**
	 * Returns the stored indices as they are, or null when either one is -1.
	 */
	private LuaTable getSelectedIndices()
	{
		LuaTable data = null;
		if ((state.selectedSection != -1) && (state.selectedRow != -1))
		{
			data = new LuaTable(2, 0);
			data.add(LuaValues.toNumber(state.selectedSection));
			data.add(LuaValues.toNumber(state.selectedRow));
		}
		return data;
	}

	/**
	 * Multi-select result is {{section, {row, ...}}, ...}. Sections with no selected rows are left
	 * out, and null means nothing is selected. Example: rows 0 and 3 selected in section 1 gives
	 * {{1, {0, 3}}}. Single modes give one entry built from the stored indices. Any other behavior
	 * gives null.
	 */
	private LuaTable getSelectedRows()
	{
		LuaTable data = null;
		if (state.selectionBehavior == 2)
		{
			int nOfSecs = sections.size();
			if (sections == null || nOfSecs <= 0)
			{
				return null;
			}
			for (int i = 0; i < nOfSecs; i++)
			{
				Vector rows = sections.get(i).rows;
				int rowSize = rows.size();
				LuaTable rowIdxTable = null;
				for (int j = 0; j < rowSize; j++)
				{
					SegRowItem rowItem = (SegRowItem) rows.get(j);
					Row rowObj = rowItem.row;
					if (rowObj.selected)
					{
						if (rowIdxTable == null)
						{
							rowIdxTable = new LuaTable(1, 0);
						}
						rowIdxTable.add(LuaValues.toNumber(j));
					}
				}
				if (rowIdxTable != null)
				{
					if (data == null)
					{
						data = new LuaTable(1, 0);
					}
					LuaTable secIdxTable = new LuaTable(2, 0);
					secIdxTable.add(LuaValues.toNumber(i));
					secIdxTable.add(rowIdxTable);
					data.add(secIdxTable);
				}
			}
		}
		else
		{
			if ((state.selectionBehavior == 1) || (state.selectionBehavior == 0))
			{
				if ((state.selectedSection != -1) && (state.selectedRow != -1))
				{
					data = new LuaTable(1, 0);
					LuaTable secIdxTable = new LuaTable(2, 0);
					secIdxTable.add(LuaValues.toNumber(state.selectedSection));

					LuaTable rowIdxTable = new LuaTable(1, 0);
					rowIdxTable.add(LuaValues.toNumber(state.selectedRow));

					secIdxTable.add(rowIdxTable);
					data.add(secIdxTable);
				}
			}
		}

		return data;
	}

	private LuaTable getSelectedValues()
	{
		LuaTable data = null;
		if ((state.selectionBehavior == 0) || (state.selectionBehavior == 1))
		{
			if ((state.selectedSection != -1) && (state.selectedRow != -1))
			{
				DataSection section = (DataSection) sections.get(state.selectedSection);
				Row row = ((SegRowItem) section.rows.get(state.selectedRow)).row;
				data = new LuaTable(1, 0);
				data.add((LuaTable) row.value);
			}
		}
		else
		{
			LuaTable results = null;
			LuaTable index = getSelectedRows();
			if (index == null)
			{
				index = null;
			}
			else
			{
				Vector table = index.list;
				int sz = table.size();
				if (sz > 0)
				{
					results = new LuaTable(1, 0);
					for (int i = 0; i < sz; i++)
					{
						// Indices come back as Double because toNumber produced them in
						// getSelectedRows.
						int sectionIdx = ((Double) ((LuaTable) table.get(i)).list.get(0)).intValue();
						LuaTable rowTable = ((LuaTable) ((LuaTable) table.get(i)).list.get(1));
						Vector rowArr = rowTable.list;
						int rowSz = rowTable.size();
						for (int j = 0; j < rowSz; j++)
						{
							int rowIdx = ((Double) rowArr.get(j)).intValue();
							int row = state.flatIndex(sectionIdx, rowIdx);
							results.add(state.rowAt(row).value);
						}
					}
				}
				data = results;
			}
		}
		return data;
	}

	/**
	 * With no sections the raw value is stored so that getTable can return it. Indices beyond the
	 * data leave the selection and the stored value unchanged.
	 */
	private void setSelectedRow(LuaTable selectedValue, Object value)
	{
		if (sections == null || sections.size() <= 0)
		{
			super.setTable(value, selectedValue);
			return;
		}

		if (selectedValue != null)
		{
			Vector list = selectedValue.list;
			if (!list.isEmpty())
			{
				int section = ((Double) list.get(0)).intValue();
				section = LuaValues.toIndex(section, 0);
				int row = ((Double) list.get(1)).intValue();
				row = LuaValues.toIndex(row, 0);

				if ((section >= sections.size()) || (row >= sections.get(section).rows.size()))
				{
					return;
				}

				state.selectedSection = section;
				state.selectedRow = row;
			}
		}
		else
		{
			// Passing null in multi-select clears every row flag before the indices are reset.
			if (state.selectionBehavior == 2)
			{
				updateItemState(1);
			}
			state.selectedSection = -1;
			state.selectedRow = -1;
		}

		/* Clear the last selected row if any */
		if (adapter != null && state.focusedRow != null)
		{
			state.focusedRow.selected = false;
			notifyRowChanged();
		}

		int idx = state.flatIndex(state.selectedSection, state.selectedRow);
		if (idx != -1)
		{
			/* focusedRow will also contain the selected row now */
			Row focusedRow = state.rowAt(idx);
			focusedRow.selected = true;
			state.focusedRow = focusedRow;
			notifyRowChanged();
		}

		// The stored value is set to nil so getTable rebuilds the selection from state.
		super.setTable(value, LuaNil.nil);
	}

	private void setSelectedItem(LuaTable selectedValue, Object value)
	{
		if (sections == null || sections.size() <= 0)
		{
			super.setTable(value, selectedValue);
			return;
		}

		int section = -1;
		int row = -1;
		if (selectedValue != null)
		{
			final RecyclerSegUI onStack = this;
			// Behavior 0 is handled entirely by setSelectedRow.
			if (onStack.state.selectionBehavior == 0)
			{
				setSelectedRow(selectedValue, value);
				return;
			}
			Vector list = selectedValue.list;
			if (!list.isEmpty())
			{
				section = ((Double) list.get(0)).intValue();
				section = LuaValues.toIndex(section, 0);
				row = ((Double) list.get(1)).intValue();
				row = LuaValues.toIndex(row, 0);
				if ((section >= onStack.sections.size())
						|| (row >= onStack.sections.get(section).rows.size()))
				{
					return;
				}
			}
		}
		else
		{
			if (this.state.selectionBehavior == 2)
			{
				updateItemState(1);
			}
			this.state.selectedSection = -1;
			this.state.selectedRow = -1;
			// Clearing returns early and leaves both focusedRow and the stored property as they
			// were.
			return;
		}

		// Only single-select drops the previous row; in multi-select the new row is added to the
		// selection.
		if (this.state.selectionBehavior == 1)
		{
			if (this.adapter != null && this.state.focusedRow != null)
			{
				this.state.focusedRow.selected = false;
				notifyRowChanged();
			}
		}
		int idx = this.state.flatIndex(section, row);

		if (idx != -1)
		{
			Row focusedRow = this.state.rowAt(idx);
			focusedRow.selected = true;
			this.state.focusedRow = focusedRow;
			notifyRowChanged();
		}
		super.setTable(value, LuaNil.nil);
	}

	private void clearSelection()
	{
		// In multi-select every row flag is cleared but the stored indices are kept; the other
		// modes only act when a selection exists.
		if (this.state.selectionBehavior == 2)
		{
			updateItemState(1);
		}
		else
		{
			if (this.state.selectedSection != -1 && this.state.selectedRow != -1)
			{
				if (this.state.selectionBehavior == 1)
				{
					int idx = this.state.flatIndex(this.state.selectedSection,
							this.state.selectedRow);
					Row row = this.state.rowAt(idx);
					row.selected = false;
				}
				// This must run before focusedRow is cleared, because notifyRowChanged reads
				// focusedRow to find the position.
				notifyRowChanged();
				this.state.focusedRow = null;
				this.state.selectedSection = -1;
				this.state.selectedRow = -1;
			}
		}
	}

	private void notifyRowChanged()
	{
		if (widgetState == KONY_WIDGET_RESTORE)
		{
			// The position is taken now, so a later change to focusedRow does not alter which item
			// the posted task updates.
			final int position = this.state.indexOfRow(this.state.focusedRow);
			RecyclerSegUI.this.recyclerView.post(new Runnable()
			{
				@Override
				public final void run()
				{
					try
					{
						// The state is checked again because the task runs later and the widget
						// may have left the restore state by then.
						if (RecyclerSegUI.this.widgetState == com.solvavo.api.ui.LuaWidget.KONY_WIDGET_RESTORE)
							RecyclerSegUI.this.adapter.notifyItemChanged(position);
					}
					catch (IllegalStateException e)
					{
						KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI",
								"caught exception - " + e.getMessage());
					}
				}
			});
		}
	}

	private void setSelectedRows(LuaTable selectedValue, Object value)
	{
		if (selectedValue == null)
		{
			clearSelection();
			return;
		}
		Vector list = selectedValue.list;
		if (list.isEmpty() || sections == null || sections.size() <= 0)
		{
			super.setTable(value, selectedValue);
			return;
		}

		clearSelection();
		int listSize = list.size();
		int sectionLen = sections.size();
		for (int i = 0; i < listSize; i++)
		{
			Vector entry = ((LuaTable) list.get(i)).list;
			// In single modes a short entry aborts the whole call and leaves the stored value as
			// it was; in multi-select the entry is just skipped.
			if (entry.isEmpty() || entry.size() < 2)
			{
				if (this.state.selectionBehavior != 2)
				{
					return;/* Invalid selection object. */
				}
				continue;
			}

			int section = ((Double) entry.get(0)).intValue();
			section = LuaValues.toIndex(section, 0);
			Vector vec = ((LuaTable) entry.get(1)).list;
			if (vec.isEmpty() || (section >= sectionLen))
			{
				continue;
			}

			int curListSize = vec.size();
			Vector rows = this.sections.get(section).rows;
			if ((this.state.selectionBehavior == 0) || (this.state.selectionBehavior == 1))
			{
				int row = ((Double) vec.get(0)).intValue();
				if (row < rows.size())
				{
					this.state.selectedSection = section;
					this.state.selectedRow = row;
					if (this.state.selectionBehavior == 1)
					{
						int idx = this.state.flatIndex(this.state.selectedSection,
								this.state.selectedRow);

						Row focusedRow = this.state.rowAt(idx);
						focusedRow.selected = true;
						this.state.focusedRow = focusedRow;
					}
				}
				// Single modes use only the first row of the first valid entry, and return without
				// setting the stored value to nil.
				return;
			}

			for (int j = 0; j < curListSize; j++)
			{
				int row = ((Double) vec.get(j)).intValue();
				if (row >= rows.size())
				{
					continue;
				}
				int idx = this.state.flatIndex(section, row);
				if (idx != -1)
				{
					/* Select rows only. */
					Row focusedRow = this.state.rowAt(idx);
					focusedRow.selected = true;
				}
			}
		}

		super.setTable(value, LuaNil.nil);
	}

	private void refreshAdapter()
	{
		try
		{
			if (this.adapter != null)
			{
				// Sections are rebuilt first so the data-set notification sees the new counts.
				this.adapter.rebuildSections();
				this.adapter.notifyDataSetChanged();
			}
		}
		catch (IllegalStateException e)
		{
			KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
		}
	}

	/**
	 * action 0 copies the cached left and right texts into each row's properties, action 1 clears
	 * every selected flag, and any other value changes nothing.
	 */
	private void updateItemState(int action)
	{
		if (sections == null || sections.size() <= 0)
		{
			return;
		}
		int secLen = sections.size();
		for (int i = 0; i < secLen; i++)
		{
			Vector row = sections.get(i).rows;
			int rowLen = row.size();
			for (int j = 0; j < rowLen; j++)
			{
				Row rowObj = ((SegRowItem) row.get(j)).row;
				if (action == 0)
				{
					RowProperties rowProps = rowObj.properties;
					if (rowProps != null)
					{
						rowProps.leftText = (String) cachedRowData;
						rowProps.rightText = (String) cachedSectionData;
					}
					continue;
				}
				if (action == 1)
					rowObj.selected = false;
			}

		}

	}

	/*
	 * Applies a skin property to the segment state and refreshes the adapter styles.
	 */
	private void applySkinProperty(String key)
	{
		Object skinObj = super.getTable(key);
		com.solvavo.api.ui.gj skinInstance = null;

		// skinInstance stays null when the property is nil or cannot be resolved to a skin.
		if ((skinObj != LuaNil.nil) && ((skinInstance = ResourceLookup.skinFrom(skinObj)) == null))
		{
			skinInstance = null;
		}

		// Keys match without regard to case. Focus and border skins refresh the selection style
		// only when an alternate row skin is set, and the divider skin is stored with no refresh.
		if (key.equalsIgnoreCase(skinKey))
		{
			this.state.skin = skinInstance;
			widgetSkin = getClonedSkin(skinInstance);
			if (adapter != null)
			{
				adapter.refreshStyles();
			}
		}
		else if (key.equalsIgnoreCase(focusSkinKey))
		{
			this.state.focusSkin = skinInstance;
			if (adapter != null)
			{
				adapter.refreshStyles();
				if (this.state.alternateRowSkin != null)
				{
					adapter.refreshSelectionStyle();
				}
			}
		}
		else if (key.equalsIgnoreCase(borderSkin))
		{
			this.state.borderSkin = skinInstance;
			if (adapter != null)
			{
				adapter.refreshStyles();
				if (this.state.alternateRowSkin != null)
				{
					adapter.refreshSelectionStyle();
				}
			}
		}
		else if (key.equalsIgnoreCase(alternateRowSkinKey))
		{
			this.state.alternateRowSkin = skinInstance;
			if (adapter != null)
			{
				adapter.refreshStyles();
				adapter.refreshSelectionStyle();
			}
		}
		else if (key.equalsIgnoreCase(dividerSkinKey))
		{
			this.state.dividerSkin = skinInstance;
		}
	}

	private static int parseSkinValue(String skin)
	{
		// A null skin returns this default; other values are trimmed before parsing.
		int color = -1618442104;
		if (skin != null)
		{
			color = com.solvavo.api.ui.pg.aA(skin.trim());
		}
		return color;
	}

	private void setPrimaryWidget(jy widget, jy preSetDefaultWidget)
	{
		defaultWidget = widget;
		defaultWidget.cy(101);

		// Any earlier widget goes through c before the new one goes through d.
		if (preSetDefaultWidget != null)
		{
			KonyMain.al().c(this, preSetDefaultWidget);
		}
		KonyMain.al().d(this, defaultWidget);
	}

	private jy resolveTemplateWidget(Hashtable rowData)
	{
		Object widget = rowData.get("template");
		if (widget instanceof String)
		{
			// A template given by name is resolved once and written back, so later reads of this
			// row skip the lookup.
			widget = getCachedValue(widget);
			rowData.put("template", widget);
		}
		// Nil, a non-jy value, or the default widget itself all resolve to defaultWidget.
		jy retWidget = (widget == LuaNil.nil || widget == null || !(widget instanceof jy)
				|| (widget == defaultWidget)) ? defaultWidget : (jy) widget;
		if (widget instanceof jy && widget != defaultWidget)
		{
			if (childWidgets == null)
			{
				childWidgets = new ArrayList();
			}
			// A template used by several rows is added once for each row.
			childWidgets.add((jy) retWidget);
			retWidget.cy(101);
			collectWidgetIds((jy) retWidget);
		}
		if (attributeMap != null && retWidget != null)
		{
			mapWidgetAttributes(retWidget, rowData);
		}
		return retWidget;
	}

	private void setFooterWidget(jy widget, jy preSetFooterWidget)
	{
		defaultTemplate = widget;
		defaultTemplate.cy(100);
		if (preSetFooterWidget != null)
		{
			KonyMain.al().c(this, preSetFooterWidget);
		}

		KonyMain.al().d(this, defaultTemplate);
	}

	private void readStoredProperties(LuaTable context)
	{
		// With no context only the three stored properties are cleared, and the cached fields keep
		// their values.
		if ((context == null) || (context.hashSize() <= 0))
		{
			super.setTable(contextKey, null);
			super.setTable(leftTextKey, null);
			super.setTable(rightTextKey, null);
		}
		else
		{
			contextString = (String) context.getTable(contextKey);

			Object object = context.getTable(leftTextKey);
			// Values must be Strings. A nil entry keeps the previous cached value.
			if (object != LuaNil.nil)
			{
				cachedRowData = ((String) object);
			}

			object = context.getTable(rightTextKey);
			if (object != LuaNil.nil)
			{
				cachedSectionData = ((String) object);
			}

			// The stored copies are cleared so getTable serves these keys from the fields.
			super.setTable(contextKey, null);
			super.setTable(leftTextKey, null);
			super.setTable(rightTextKey, null);
		}
	}

	private void collectAllWidgetIds()
	{
		if (defaultWidget != null)
		{
			collectWidgetIds(defaultWidget);
		}
		if (defaultTemplate != null)
		{
			collectWidgetIds(defaultTemplate);
		}
	}

	/**
	 * Depth-first, so ids are added children first, then the container. The LinkedHashSet keeps
	 * first-seen order and drops duplicates. Only children get setSegUIWidgetType.
	 */
	private void collectWidgetIds(jy container)
	{
		if (container == null)
		{
			return;
		}
		/* Collect all unique widget ids in to the set */
		ArrayList children = container.VF;
		int no_of_children = container.VF.size();
		for (int index = 0; index < no_of_children; index++)
		{
			LuaWidget child = (LuaWidget) children.get(index);
			if (child instanceof jy)
			{
				collectWidgetIds((jy) child);
			}
			child.setSegUIWidgetType();
			widgetIds.add(child.getTable(ATTR_WIDGET_ID).toString());
		}
		widgetIds.add(container.getTable(ATTR_WIDGET_ID).toString());
	}

	private void mapWidgetAttributes(jy defaultRow, Hashtable rowData)
	{
		/*
		 * doesnt have a registered widget map to store the attributes
		 */
		if (attributeMap == null)
		{
			return;
		}

		LuaTable rowDataTable = dataTable;
		Hashtable dataMap = rowDataTable.map;
		// The id set is filled lazily on first use; if there are still no ids, nothing is
		// recorded.
		if (widgetIds.isEmpty())
		{
			collectAllWidgetIds();
			if (widgetIds.isEmpty())
			{
				return;
			}
		}

		Iterator iterator = widgetIds.iterator();
		for (; iterator.hasNext();)
		{
			String widgetId = (String) iterator.next();
			Object elementKey = defaultRow.getTable(widgetId);
			if (elementKey == null || elementKey == LuaNil.nil)
			{
				continue;
			}
			// dataMap maps a widget id to the key under which that widget's value sits in the row
			// data.
			Object dataKey = dataMap.get(widgetId);
			com.solvavo.api.ui.LuaWidget.b widgetType = ((LuaWidget) elementKey).getSegUIWidgetType();
			Object segDataTable = (dataKey != null) ? rowData.get(dataKey) : null;
			// A table value records each of its keys as an attribute; any other value records
			// visibility and the widget's default property.
			if (segDataTable instanceof LuaTable)
			{
				Enumeration attributeKeys = ((LuaTable) segDataTable).map.keys();
				for (; attributeKeys.hasMoreElements();)
				{
					String key = ((String) attributeKeys.nextElement()).intern();
					addWidgetAttribute(widgetType, key);
				}
			}
			else
			{
				addWidgetAttribute(widgetType, ATTR_WIDGET_VISIBLE);
				/*
				 * FLEX, BOX and LINE containers get no default property
				 */
				if (widgetType != LuaWidget.b.BOX
						&& widgetType != LuaWidget.b.FLEX
						&& widgetType != LuaWidget.b.LINE)
				{
					addWidgetAttribute(widgetType, ((LuaWidget) elementKey).getWidgetDefaultProperty());
				}
			}
		}
	}

	private void addWidgetAttribute(com.solvavo.api.ui.LuaWidget.b type, String key)
	{
		/*
		 * doesnt have a registered widget map to store the attributes
		 */
		if (this.attributeMap == null)
		{
			return;
		}
		HashSet keys = attributeMap.get(type);
		if (keys == null)
		{
			// A new set only takes effect through the put below.
			keys = new HashSet();
		}
		/*
		 * Visibility is recorded through the isVisible attribute
		 */
		if (key.equals(ATTR_WIDGET_VISIBLE))
		{
			keys.add(ATTR_WIDGET_ISVISIBLE);
		}
		else
		{
			keys.add(key);
		}
		attributeMap.put(type, keys);
	}

	/**
	 * Returns true when the first entry with content, from index onward, has list items, and false
	 * when it has only map items or when every entry is empty. Example: [{}, {}, {1}] gives true
	 * and [{}, {a=1}, {1}] gives false. Each empty entry adds one level of recursion, and index
	 * must be in range.
	 */
	private boolean hasNonEmptyEntry(Vector data, int index)
	{
		LuaTable item = (LuaTable) data.elementAt(index);
		if (item.list.size() > 0)
		{
			return true;
		}
		else if (item.map.size() > 0)
		{
			return false;
		}
		else if ((++index < data.size()) && hasNonEmptyEntry(data, index))
		{
			return true;
		}
		return false;
	}

	private void releaseResources()
	{
		recyclerView.release();
		recyclerView.setListener(null);
		listener = null;
	}

}
