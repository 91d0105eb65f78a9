package app.segment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TextBoxWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Vector;

public final class RecyclerSegUI extends LuaWidget implements EventHub.DataChangeListener, SegDataSource {
	private static String dataKey;
	private static String focusedIndexKey;
	private static String dataMapKey;
	private static String fallbackDataKey;
	private static String contextKey2;
	private static String widgetIdsKey;
	private static String singleWidgetIdKey;
	private static String sectionIndexKey;
	private static String rowIndexKey;
	private static String prevScrollPositionKey;

	private RowAdapter adapter = null;
	private RecyclerView.LayoutManager mLayoutManager = null;
	private SegRecyclerView recyclerView;
	private SegData state;
	private boolean atBeginning = false;
	private boolean atEnd = false;
	private Vector<Row> headerRows;
	private Vector<Row> footerRows;
	private int bindMode;
	private LinkedHashSet<String> widgetIds = new LinkedHashSet<String>();
	private Vector<DataSection> sections = new Vector<DataSection>(1);
	private com.solvavo.api.ui.TemplateWidget defaultTemplate = null;
	private com.solvavo.api.ui.TemplateWidget defaultWidget = null;
	private LuaTable dataTable;
	private ArrayList<LuaWidget> childWidgets;
	private RowAnimator rowAnimator = null;
	private int dataMode;

	/**
	 * Returns the holder currently showing the given row, or null when the row has no adapter
	 * position, no item view, or its view has been rebound to another position.
	 */
	private RRVAdapter.RowHolder findViewHolder(int section, int row) {
		int rowIndex = 0;
		RRVAdapter.RowHolder holder = null;
		Row rowItem;
		if( (rowIndex = state.toAdapterPosition(section, row)) < 0)
			return null;
		// a holder bound to another position is stale
		if ((rowItem = state.getRowAt(rowIndex)) != null &&
			rowItem.itemView != null &&
			(holder = (RRVAdapter.RowHolder)rowItem.itemView.getTag()).getAdapterPosition() != rowIndex) {
			return null;
		}
		return holder;
	}

	/**
	 * Collects whole row holders. Only the section index is required, and a missing row index
	 * stays -1 and is passed on as is. Holders are added once each, and only when their template
	 * is a FlexWidget with an attached view.
	 */
	private void collectHoldersByIndex(LuaTable rowsArrayIndices,
			Vector<Object> rowWidgets) {
		RRVAdapter.RowHolder holder = null;
		for (int i=0; i < rowsArrayIndices.list.size(); i++) {
			Object row;
			if ((row = rowsArrayIndices.list.get(i)) instanceof LuaTable) {
				LuaTable rowTable = (LuaTable)row;
				int section = -1;
				int index = -1;
				Object sIndex;
				// The index arrives as a Lua number and is truncated to int.
				if ((sIndex = LuaValues.convertType(rowTable.getTable(sectionIndexKey), 1)) != null) {
					section = ((Double)sIndex).intValue();
				}
				if ((sIndex = LuaValues.convertType(rowTable.getTable(rowIndexKey), 1)) != null) {
					index = ((Double)sIndex).intValue();
				}
				if (section == -1) {
					continue;
				}
				if ((holder = findViewHolder(section, index)) == null)
					continue;
				if (!rowWidgets.contains(holder) && holder.templateWidget instanceof FlexWidget) {
					if(holder.itemView != null)
						rowWidgets.add(holder);
				}
			}
		}
	}

	/**
	 * Collects the widgets named in widgetIds from each addressed row. Both indices are required.
	 * Ids are matched case-insensitively. Children count only when they are FlexWidgets or sit in
	 * a flex parent.
	 */
	private void collectWidgetsById(LuaTable rowsArrayIndices,
			LuaTable widgetIds, Vector<Object> rowWidgets) {
		RRVAdapter.RowHolder holder = null;
		for (int i=0; i < rowsArrayIndices.list.size(); i++) {
			Object row;
			if ((row = rowsArrayIndices.list.get(i)) instanceof LuaTable) {
				LuaTable rowTable = (LuaTable)row;
				int section = -1;
				int index = -1;
				Object sIndex;
				if ((sIndex = LuaValues.convertType(rowTable.getTable(sectionIndexKey), 1)) != null) {
					section = ((Double)sIndex).intValue();
				}
				if ((sIndex = LuaValues.convertType(rowTable.getTable(rowIndexKey), 1)) != null) {
					index = ((Double)sIndex).intValue();
				}
				if ((section == -1) || (index == -1)) {
					continue;
				}
				if ((holder = findViewHolder(section, index)) == null)
					continue;
				
				for (int j=0; j < widgetIds.list.size(); j++) {
					Object widgetIdObj;
					if ((widgetIdObj = LuaValues.convertType(widgetIds.list.get(j), 2)) != null) {
						LuaWidget widget;
						if (holder.templateWidget.getTable("id").toString().equalsIgnoreCase((String)widgetIdObj)) {
							// the row template itself
							rowWidgets.add(holder.templateWidget); 
							continue;
						}
						if ( (widget = holder.templateWidget.getChildWidget((String)widgetIdObj)) != null && holder.itemView != null) {
							if (widget.isParentTypeFlex() || widget instanceof FlexWidget) {
								rowWidgets.add(widget);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void animateRows(Object[] inputParams) {
		if (inputParams[1] == null || !(inputParams[1] instanceof LuaTable)) {
			throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
		}
		Vector<Object> rowWidgets = null;
		LuaTable dataAndAnim = (LuaTable)inputParams[1];
		// contextKey2 is read first, and fallbackDataKey is used only when it is nil.
		Object dataOfRows = dataAndAnim.getTable(contextKey2);
		if (dataOfRows == LuaNil.nil) {
			dataOfRows = dataAndAnim.getTable(fallbackDataKey);
			if (dataOfRows == LuaNil.nil) {
				throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
			}
		}
		if (!(dataOfRows instanceof LuaTable)) {
			throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
		}
		
		LuaTable rowsArrayIndices = (LuaTable)dataOfRows;
		int numIndices = rowsArrayIndices.list.size();
		if (numIndices > 0) {
			Object widgetIds;
			rowWidgets = new Vector<Object>();
			// A non-empty id list takes precedence over the single id. An empty list, or neither
			// key, animates whole rows.
			if ((widgetIds = dataAndAnim.getTable(widgetIdsKey)) != LuaNil.nil) {
				if (!(widgetIds instanceof LuaTable)) {
					throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
				}
				if (((LuaTable) widgetIds).list.size() > 0) {
					collectWidgetsById(rowsArrayIndices, (LuaTable) widgetIds, rowWidgets);
				} else {
					collectHoldersByIndex(rowsArrayIndices, rowWidgets);
				}
			} else if ((widgetIds = dataAndAnim.getTable(singleWidgetIdKey)) != LuaNil.nil) {
				if ((widgetIds = LuaValues.convertType(widgetIds, 2)) == null) {
					throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
				}
				LuaTable arr = new LuaTable();
				arr.add((String)widgetIds);
				collectWidgetsById(rowsArrayIndices, arr, rowWidgets);
			} else {
				collectHoldersByIndex(rowsArrayIndices, rowWidgets);					
			}
			
			if (rowWidgets.size() > 0) {
				// The animator is refreshed first. Animation runs only if that leaves rowAnimator
				// set.
				updateRowAnimator(null, null);
				if (rowAnimator != null)
					RowAnimator.animate(rowWidgets, dataAndAnim);
			}
		}
	}	

	@Override
	public final void addDataAt(LuaTable rowData, int absoluteIndex) {
		KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter addAt()");
		int[] pos;
		int insertAt = -1;
		
		// The row must come as key/value pairs only. Any array part would be read as section data.
		if (rowData.list.size() > 0) {
			throw new LuaError("While calling addDataAt() on segmentedUI2 having id '"
					+ super.getTable(ATTR_WIDGET_ID)
					+ "', the data parameter should contain only rows & no section information",
					9999);
		}
		
		if (dataTable == null || dataTable.map.size() == 0) {
			 throw new LuaError(dataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
		}
		if ((absoluteIndex = LuaValues.normalizeIndex(absoluteIndex, 0)) < 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to add data at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		collectAllWidgetIds();
		// In dataMode 0 an empty segment has no rows to resolve an absolute index against. In any
		// other mode, a single section is created instead and marked as having no sections.
		if (dataMode == 0 && sections.size() == 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)");
			return;
		}
		if (sections.size() == 0) {
			DataSection section = new DataSection();
			section.rows = new Vector<>();
			sections.add(section);
			state.hasSections = false;
		}
		// Falls back to appending at the end of the last section when the absolute index maps to
		// no row. For example, if the last section holds 3 rows, the new row goes in at row 3.
		if ((pos = state.toSectionRow(absoluteIndex)) != null) 
		{
			insertAt = pos[0];
			absoluteIndex = pos[1];
		} else {
			int section = sections.size() - 1;
			DataSection sect = sections.get(section);
			absoluteIndex = sect.rows.size(); 
			insertAt = section;
		}
		insertRow(rowData, absoluteIndex, insertAt, null);
	}
	
	@Override
	public final void setDataAt(LuaTable rowData, int absoluteIndex) {
		KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter setDataAt()");
		int[] pos;
		if (dataMode == 0 && sections.size() == 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using setDataAt(data, rowIndex, sectionIndex)");
			return;
		}
		// Unlike addDataAt(), the empty check comes before index normalization, and an index that
		// maps to no row is logged rather than appended.
		if ((absoluteIndex = LuaValues.normalizeIndex(absoluteIndex, 0)) < 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}		
		collectAllWidgetIds();		
		if ((pos = state.toSectionRow(absoluteIndex)) != null) {
			int section = pos[0];
			setRow(rowData, pos[1], section, (Object) null);
		} else {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
		}
	}

	@Override
	public final void removeAt(int absoluteIndex) {
		KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter removeAt()");
		int[] pos;
		if (dataMode == 0 && sections.size() == 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using removeAt(rowIndex, sectionIndex)");
			return;
		}		
		// A negative normalized index, or one that maps to no row, only logs.
		if ((absoluteIndex = LuaValues.normalizeIndex(absoluteIndex, 0)) < 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		if ((pos = state.toSectionRow(absoluteIndex)) != null) 
		{
			int section = pos[0];
			removeRowAt(pos[1], section, null);
		} else {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
		}	
	}
	
	private void setRowTable(Row row, LuaTable data) {
		RRVAdapter.RowHolder holder = null;
		
		if(! (row.template instanceof FlexWidget)) return;	
		if(data == null) return;
		
		if(row.itemView != null)
			holder = (RRVAdapter.RowHolder)row.itemView.getTag();
		
		// bindMode selects the slot that receives the data: 0 rowData, 1 contextData, 2 fullData.
		// Any other value stores nothing but still refreshes the animator.
		if(bindMode == 0){
			row.bindMode = bindMode;
			row.rowData = data;
			if(holder != null)
				holder.rowData = row.rowData;
		}
		else if(bindMode == 1){
			row.bindMode = bindMode;
			row.contextData = data;
			if(holder != null){
				holder.contextData = row.contextData;
				// contextIndex is built once per holder. If the position maps to no section, it
				// stays null and is tried again on the next call.
				if(holder.contextIndex == null){
					LuaTable indexTable = new LuaTable();
					int pos = holder.getAdapterPosition();
					int []secData = state.fromAdapterPosition(pos);
					if(secData != null && secData.length > 0){
						indexTable.setTable(sectionIndexKey, new Double(secData[0]));
						indexTable.setTable(rowIndexKey, new Double(secData[1]));
						holder.contextIndex = indexTable;
					}
				}
			}
		}
		else if(bindMode == 2){
			row.bindMode = bindMode;
			row.fullData = data;
			if(holder != null)
				holder.fullData = row.fullData;
		}

		if(row == null) return;
		
		if(data != null)
		{
			if (holder != null) {
				updateRowAnimator(holder, row);
			} else {
				updateRowAnimator(null, null);
			}
		}
		
	}
	
	/**
	 * Focusability is blocked while clearing, so the focus is not handed on to another descendant
	 * of the recycler. It is restored afterwards. This runs only in the restore state and when
	 * something holds focus.
	 */
	private void releaseFocus() {
		android.view.View currentFocus = null;

		if (widgetState == KONY_WIDGET_RESTORE && ( currentFocus = recyclerView.findFocus()) != null)
		{
			recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			currentFocus.clearFocus();
			if (KonyMain.getActContext() != null)
				KonyMain.getActContext().hideKeyboard();
			recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
	}
	
	private void clearSegmentData(Object data) {
		int removed;
		int deltaCount;
		int layoutContainersCountR =0;
		
		LuaTable rowTemplates = null;
		if (data != null) {
			// Non-null template data must be a LuaTable, and it is applied to every section before
			// the sections are cleared.
			if (!(data instanceof LuaTable)) {
				throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
			}
			rowTemplates = (LuaTable)data;
		}
		releaseFocus();

		widgetIds.clear();
		
		deltaCount = 0;			
		if (sections != null && !sections.isEmpty()) {
			deltaCount = state.getItemCount();
			for (int i = 0, size = sections.size(); i < size; i++) {
				setSectionTable(sections.get(i), rowTemplates);
			}
			sections.clear();
			state.selectedItem = null;		
			state.lastSectionIndex = -1;
			state.lastRowIndex = -1;		
			super.setTable(focusedIndexKey, LuaNil.nil);		
			super.setTable(prevScrollPositionKey, null);							
		}				
		else {							
			super.setTable(dataKey, LuaNil.nil);
		}

		state.hasSections = false;		
		layoutContainersCountR =  ((headerRows != null) ? headerRows.size() : 0);

		int footerSize = ((footerRows != null) ? footerRows.size() : 0);
		// rows removed between the header and footer rows
		removed = deltaCount - layoutContainersCountR - footerSize;
	
		if (widgetState == KONY_WIDGET_RESTORE && removed > 0) {
			adapter.notifyRowsRemoved(layoutContainersCountR, removed);				
		}			
	}

	private int removeRow(int rowIndex, int sectionIndex, LuaTable rowData,
			boolean updateLastAccessed) {
		int globalIndex;
		DataSection sect = sections.get(sectionIndex);
		Vector rowsData = sect.rows;
		com.solvavo.api.ui.TemplateWidget rowTem;
		if (rowIndex < rowsData.size()){
			Row row = ((SegRowItem) rowsData.get(rowIndex)).row;
			// The shared defaultWidget stays registered. Only a row-specific template is
			// unregistered and dropped from childWidgets.
			if ((rowTem = row.template) != null && rowTem != defaultWidget) {
				LuaValues.unregisterWidget(this, rowTem);
				if (childWidgets != null) {
					childWidgets.remove(rowTem);
				}
			}
			setRowTable(((SegRowItem) rowsData.get(rowIndex)).row, rowData);
			// The adapter position is taken while the row is still in its section, because after
			// rowsData.remove() it would point at the next row.
			globalIndex = state.toAdapterPosition(sectionIndex, rowIndex);
			
			if(widgetState == KONY_WIDGET_RESTORE){
				LinearLayoutManager  layoutManager = ((LinearLayoutManager)mLayoutManager);
				
				int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
				int lastVisIndex = layoutManager.findLastVisibleItemPosition();
				
				// Only rows inside the visible range can hold focus, so the focus clearing is
				// limited to them.
				if(globalIndex >= firstVisibleIndex && globalIndex <= lastVisIndex){
					ViewGroup segItemView;
					View focusedView;
							
					// itemView must be a SegItemView or a RowContainerView. Any other type fails
					// the cast.
					if(row.itemView instanceof SegItemView){
						segItemView =(SegItemView) row.itemView;					
					}else{
						segItemView =(com.solvavo.api.ui.RowContainerView) row.itemView;
					}
					focusedView = segItemView.findFocus();	
					
					if (focusedView instanceof TextBoxWidget.InputView) {
						// detach the focus listener so that clearing the focus raises no event
						TextBoxWidget.InputView fwv = (TextBoxWidget.InputView) focusedView;
						View.OnFocusChangeListener oo = fwv.getOnFocusChangeListener();
						segItemView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						fwv.setOnFocusChangeListener(null);
						fwv.clearFocus();
						fwv.setOnFocusChangeListener(oo);
						segItemView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					}else if(focusedView != null){
						segItemView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						focusedView.clearFocus();
						segItemView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					}
				}
			}
 			
			Object removedItem;
			if ((removedItem = rowsData.remove(rowIndex)) != null) {
				if (state.selectedItem == removedItem)
					state.selectedItem = null;
			}
				else
					globalIndex = -1;
		}
		else {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));	
			globalIndex = -1;
		}
		// Keeps the last-accessed row in step with the removal. For example, with lastRowIndex 5,
		// removing row 2 gives 4, and removing row 5 resets both indices to -1. Rows before it
		// leave it unchanged.
		if (updateLastAccessed && globalIndex != -1 && state.lastSectionIndex == sectionIndex) {
			if (state.lastRowIndex == rowIndex) {
				state.lastRowIndex = -1;
				state.lastSectionIndex = -1;
			} else if (state.lastRowIndex > rowIndex) {
				state.lastRowIndex--;
			}
		}
		return globalIndex;
	}
	
	private void addSectionAt(LuaTable sectionData, int section, Object widgetData, boolean updateLastAccessed) {
		if (section < 0) {
			KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + section + " to add section at");
			return;
		}
		if (dataTable == null || dataTable.map.size() == 0) {
			 throw new LuaError(dataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
		}				
		if (dataMode == 0 && sections.size() == 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty");
			// nothing is bound yet: merge the sections into the stored data table
			Object data;
			LuaTable record;
			if ((data = super.getTable(dataKey)) != LuaNil.nil) {
				record = (LuaTable)data;
			} else {
				record = new LuaTable();
			}
			Vector dataRecords = record.list;
			Vector rowsData;
			if ((rowsData = sectionData.list).size() != 0) {
				// Sections can be merged only when both the stored data and the new data start
				// with a non-empty entry, that is, both are sectioned. An index past the end
				// appends. For example, with 2 stored sections, adding at 5 lands at index 2.
				if (dataRecords.size() != 0 && !(hasNonEmptyEntry(dataRecords, 0) && hasNonEmptyEntry(rowsData, 0))) {
					throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '"
										+ super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections",
										9999);
				}
				if (dataRecords.size() <= section)
					dataRecords.addAll(rowsData);
				else
					dataRecords.addAll(section, rowsData);
				super.setTable(dataKey, record);
			}
			return;
		}
		// Data that was set without sections cannot take sections later.
		if (!state.hasSections && sections.size() > 0) {
			throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '"
								+ super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections",
								9999);
		}
		LuaTable rowTemplates = null;
		if (widgetData != null) {
			if (!(widgetData instanceof LuaTable)) {
				throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
			}
			rowTemplates = (LuaTable)widgetData;
		}
		collectAllWidgetIds();
		state.hasSections = true;
		// Templates created by addSections() are appended to childWidgets, so the tail beyond the
		// old size holds exactly the widgets that still need registering.
		int oldSize = (childWidgets != null) ? childWidgets.size() : 0;
		addSections(sectionData.list, section, rowTemplates);
		int newSize = (childWidgets != null) ? childWidgets.size() : 0;
		if (oldSize != newSize) {
			ArrayList<LuaWidget> newElements;
			if (childWidgets != null && !childWidgets.isEmpty()) {
				newElements = new ArrayList<LuaWidget>(childWidgets.subList(oldSize, childWidgets.size()));
				LuaValues.registerWidgets(this, newElements);
			}
		}
		// Inserted sections push the last-accessed section down by their count. For example,
		// lastSectionIndex 2 with 3 sections inserted at 1 becomes 5.
		if (updateLastAccessed && state.lastSectionIndex >= section) {			
				state.lastSectionIndex += sectionData.list.size();		
		}
	}
	
	private void removeSection(int section, Object widgetData, boolean updateLastAccessed) {
			if (updateLastAccessed) {
				if (state.lastSectionIndex == section) {
					state.lastSectionIndex = -1;
					state.lastRowIndex = -1;
				} else if (state.lastSectionIndex > section) {
					state.lastSectionIndex--;
				}
			}

			if (dataMode == 0 && sections.size() == 0) {
				KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty");
				Object data;
				LuaTable record;
				if ((data = super.getTable(dataKey)) != LuaNil.nil) {
					record = (LuaTable) data;
				} else {
					return;					
				}
				Vector dataRecords = record.list;
				// Removes from the stored data only when it is sectioned and the index lies inside
				// it. Otherwise the call does nothing.
				if (!hasNonEmptyEntry(dataRecords, 0) || record.size() <= section)
					return;
				dataRecords.remove(section);
				super.setTable(dataKey, record);
				return;
			}
			if (section < 0 || section >= sections.size()) {
				return;
			}
			LuaTable rowTemplates = null;
			if (widgetData != null) {
				if (!(widgetData instanceof LuaTable)) {
					throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
				}
				rowTemplates = (LuaTable)widgetData;
			}
			// Clears focus inside the recycler before the section's views go away. The adapter
			// position must be read before sections.remove(), because once the section is gone the
			// same section index maps to the next section.
			releaseFocus();			
			ArrayList removedWidgets = null;
			// A row index of -1 gives the adapter position of the section header.
			int idx = state.toAdapterPosition(section, -1);
			DataSection sect = sections.get(section);
			setSectionTable(sect, rowTemplates);
			com.solvavo.api.ui.TemplateWidget rowTemplate; 
			// The shared defaultTemplate is never unregistered, because other sections still use
			// it.
			if ((rowTemplate = sect.headerRow.template) != null && rowTemplate != defaultTemplate) {
				removedWidgets = new ArrayList();
				removedWidgets.add(rowTemplate);
				if (childWidgets != null) {
					childWidgets.remove(rowTemplate);
				}
			}
			if (removedWidgets != null) {
				LuaValues.unregisterWidgets(this, removedWidgets);
			} 
			// The selection is dropped only when selectionBehavior is 1 and the selected item
			// belongs to this section.
			if ((state.selectionBehavior == 1) && SegData.indexOfItem(sect.rows, state.selectedItem) != -1) {
				state.selectedItem = null;
			}
			sections.remove(section);
			// the header row plus the rows of the section
			if (widgetState == KONY_WIDGET_RESTORE)
				adapter.notifyRowsRemoved(idx, 1 + sect.rows.size());
	}
	
	@Override
	public final LuaTable getFirstVisibleIndex() {
		  
		// Nothing is reported while the widget is in the backup state.
		if(widgetState == KONY_WIDGET_BACKUP)
			return null;
		
		if(mLayoutManager != null){
			LuaTable result = null;		
			int[] secData = null;		
			int index = ((LinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
			
			// When atBeginning is set, position 0 is stepped over and position 1 is reported
			// instead.
			if(atBeginning && (index == 0))
				index++;
			
			if(index != -1){
				secData = state.fromAdapterPosition(index);
			}
			
			if(secData != null){
				result = new LuaTable(2,0);			
				result.setTable(sectionIndexKey, LuaValues.toLuaNumber(secData[0]));
				// A row index of -1 marks a section header, so only the section index is returned.
				if(secData[1] != -1){
					result.setTable(rowIndexKey, LuaValues.toLuaNumber(secData[1]));
				}
			}				
			return result;
		}else{
			return null;
		}
	}

	@Override
	public final LuaTable getLastVisibleIndex() {
		 
		if(widgetState == KONY_WIDGET_BACKUP)
			return null;
		
		if(mLayoutManager != null){
			LuaTable result = null;
			int[] secData = null;
				
			int index = ((LinearLayoutManager)mLayoutManager).findLastVisibleItemPosition();
			
			// When atEnd is set, the final adapter position is stepped over.
			if(atEnd && (index == ((LinearLayoutManager)mLayoutManager).getItemCount() - 1))
				index--;
			
			if(index != -1){
				secData = state.fromAdapterPosition(index);
			}
			
			if(secData != null){
				result = new LuaTable(2,0);
				result.setTable(sectionIndexKey, LuaValues.toLuaNumber(secData[0]));
				if(secData[1] != -1){
					result.setTable(rowIndexKey, LuaValues.toLuaNumber(secData[1]));
				}
			}
			return result;
		}else{
			return null;
		}
			
	}
}
