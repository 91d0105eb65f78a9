package app.segment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Segment widget backed by a RecyclerView. Rows live in sections; header rows are kept in rows and
 * footer rows in footerHolders. Each distinct template or view gets one key in pendingRows, and
 * that key serves as the view type.
 */
public final class RecyclerSegUI extends LuaWidget implements EventHub.DataChangeListener, SegDataSource {

    /**
     * Callback for row taps. params[1] and params[2] arrive as Integer and params[3] as Boolean.
     */
    final class RowClickFunction extends Function{


        @Override
        public final Object[] execute(Object[] params) throws Exception {
            int sectionIndex = (Integer)params[1];
            int rowIndex = (Integer)params[2];
            boolean touchedOnHeader = (Boolean)params[3];
            // The selection is recorded before the handler lookup, so it updates even when no
            // onRowClick handler is set.
            state.selectedSection = sectionIndex;
            state.selectedRow = rowIndex;
            Object onClick;
            if ( (onClick = RecyclerSegUI.super.getTable(onRowClickKey)) != LuaNil.nil){
                if (RecyclerSegUI.this.enableHapticFeedback && RecyclerSegUI.this.PG != null) {
                    RecyclerSegUI.this.PG.performHapticFeedback(0);
                }
                // params is modified in place so the handler receives Lua numbers instead of
                // Integer indexes.
                params[1] = LuaValues.toLuaNumber(sectionIndex);
                params[2] = LuaValues.toLuaNumber(rowIndex);
                reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) onClick).execute(params);
            }
            return null;
        }
    };

    private EventHub.Listener listener;
    /**
     * Builds the view provider once and reuses it on later calls. The scroll listener is added on
     * every call.
     */
    private void setupRowViewProvider() {
        if (listener == null) {
            listener = new EventHub.Listener() {
                @Override
                public final View getView(final int position) {
                    View view;
                    // Positions outside 0 to getItemCount() - 1 return null instead of throwing.
                    if (position < 0 || position > state.getItemCount() - 1){
                        return null;
                    }
                    int row_position = state.getViewType(position);
                    // the holder keys are shifted by the number of header rows
                    Row row = state.getRowHolder(rows  == null ? row_position : row_position + rows.size());
                    view = null;
                    // Only section header rows build a view here. For every other row the view
                    // stays null and no tag is set.
                    if(row.isSectionHeader) {
                        if (row.template == null) {
                            view = createRowView(row);
                        }else{
                            com.solvavo.api.ui.jy rowTemplate = (com.solvavo.api.ui.jy)row.template.g(RecyclerSegUI.this);
                            //row specified accessibility config takes precedence over widget's
                            rowTemplate.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, row.accessibilityConfig);
                            markNestedWidgets(rowTemplate);
                            applyRowData(null, ((LuaTable)row.data).map, rowTemplate);
                            view = rowTemplate.getWidget();
                            if(view instanceof SegItemView) {
                                SegItemView itemView = ((SegItemView) view);
                                itemView.setLazyLoad(true);
                                // With fixed row heights, each item view gets the list's measured
                                // height as its viewport height.
                                if (!state.variableRowHeight)
                                    itemView.setViewportHeight(recyclerView.getMeasuredHeight());
                            }

                            // Skin precedence: the template's skin, then state.defaultRowSkin,
                            // then a 180-degree blue-to-white gradient. A default skin drawable
                            // that is not a GradientBackground clears the background.
                            com.solvavo.api.ui.gj rowSkin = getRowSkin((LuaTable) row.data);
                            if (rowSkin == null) {
                                if (RecyclerSegUI.this.state.defaultRowSkin != null) {
                                    Drawable backgroundSkin = RecyclerSegUI.this.state.defaultRowSkin.aR(true);
                                    view.setBackgroundDrawable(backgroundSkin instanceof GradientBackground ? (GradientBackground) backgroundSkin : null);
                                } else {
                                    view.setBackgroundDrawable(new GradientBackground(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0, 1}));
                                }
                            } else {
                                view.setBackgroundDrawable(rowSkin.kt());
                            }
                        }
                    }
                    // The tag is the position shifted by the header count, so position 3 with 2
                    // header rows is tagged 5.
                    if (view != null) {view.setTag(new Integer(rows == null ? position : position + rows.size()));}
                    return view;
                }

                @Override
                public final int getItemViewType(int position) {
                    return state.getViewType(position);
                }
            };
        }
        recyclerView.setViewProvider(listener);
        recyclerView.addOnScrollListener(recyclerView.scrollListener);
    }


    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager mLayoutManager = null;
    private SegListView recyclerView;
    private DividerDecoration dividerDecoration = null;

    private boolean allowSelection = false;
    private Vector<Row> rows;
    private Vector<Row> footerHolders;
    private Object cachedRowData = null;
    private Object cachedSectionData = null;
    private Vector<DataSection> sections = new Vector<DataSection>(1);
    private ArrayList<Object> pendingRows = new ArrayList<Object>();
    private com.solvavo.api.ui.jy defaultTemplate = null;
    private com.solvavo.api.ui.jy defaultWidget = null;
    private ArrayList<LuaWidget> childWidgets;
    private Map<LuaWidget.b, HashSet<String>>attributeMap = null;
    private int bindMode;
    private SegData state;

    // flags every nested nc widget of the given template, recursing into child containers
    private void markNestedWidgets(LuaWidget widget) {
        if (widget instanceof com.solvavo.api.ui.jy) {
            ArrayList list = ((com.solvavo.api.ui.jy) widget).VF;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                LuaWidget childWidget = (LuaWidget) list.get(i);
                if (childWidget instanceof com.solvavo.api.ui.nc) {
                    childWidget.setTable(com.solvavo.api.ui.nc.acf, true);
                }
                if (childWidget instanceof com.solvavo.api.ui.jy) {
                    markNestedWidgets(childWidget);
                }
            }
        }
    }

    /**
     * The header row goes in at index 0, so it comes before any header rows already present. The
     * View itself is the key tag, so the same view keeps its key.
     */
    private void addHeaderView() {
        View view;
        if ((view = recyclerView.getHeaderView()) != null) {
            Row row = new Row();
            int rowKey = registerRowKey(view, row);
            row.isHeader = true;
            row.data = null;
            row.key = rowKey;
            if (rows == null) {
                rows = new Vector<>();
            }
            rows.add(0, row);
            // state may not exist yet. In that case the header is kept only in rows.
            if (state != null) {
                state.setHeaders(rows);
            }
            recyclerView.onHeaderViewAdded();
        }
    }

    private void addFooterView() {
        View view;
        if ((view = recyclerView.getFooterView()) != null) {
            Row row = new Row();
            int footerKey = registerRowKey(view, row);
            row.isFooter = true;
            row.data = null;
            row.key = footerKey;
            if (footerHolders == null) {
                footerHolders = new Vector<>();
            }
            // Footers are appended, keeping them in the order they were added.
            footerHolders.add(footerHolders.size(), row);
            if (state != null) {
                state.setFooters(footerHolders);
            }
            recyclerView.onFooterViewAdded();
        }
    }

    /**
     * sectionIndex -1, or any index at or past the current section count, appends. tempRowIndex
     * becomes the adapter position of the first inserted item: one past the last row of the
     * preceding section, or the header count when inserting at the front.
     */
    private void addSections(Vector sectionsData, int sectionIndex, LuaTable segmentData) {
        int count = sectionsData.size();
        sections.ensureCapacity(count);
        int insertedItems = 0;
        int tempRowIndex = (rows != null) ? rows.size() : 0;
        int numOfSectionData;
        if ((numOfSectionData = sections.size()) > 0) {
            int prevSectionIndex;
            if (sectionIndex != -1 && sectionIndex < numOfSectionData) {
                prevSectionIndex = sectionIndex - 1;
            } else {
                // append
                prevSectionIndex = numOfSectionData - 1;
                sectionIndex = prevSectionIndex + 1;
            }
            if (prevSectionIndex >= 0) {
                DataSection dataSection = sections.get(prevSectionIndex);
                // A preceding section with no rows passes -1 as the row index.
                int p = dataSection.rows != null ? dataSection.rows.size() - 1 : -1;
                tempRowIndex = state.getPosition(prevSectionIndex, p);
                tempRowIndex++;
            }
        } else {
            sectionIndex = numOfSectionData;
        }
        // A negative position is clamped so the insert notification never starts below 0.
        if (tempRowIndex < 0) {
            tempRowIndex = 0;
        }
        int numOfAddedSections = 0;
        while (numOfAddedSections < count) {
            LuaTable sectionData_table = (LuaTable) sectionsData.elementAt(numOfAddedSections);
            // Section tables with an empty list are skipped, but sectionIndex still advances.
            if (sectionData_table.list.size() != 0) {
                Object sectionHeaderData = sectionData_table.list.get(0);
                DataSection dataSection;
                // A section header exists only for a String title or a non-empty table. Anything
                // else gives a section without a header.
                if (!(sectionHeaderData instanceof String)
                        && (!(sectionHeaderData instanceof LuaTable) || ((LuaTable) sectionHeaderData).map.size() <= 0)) {
                    dataSection = new DataSection();
                } else {
                    // the data at the 0th index is the section header
                    LuaTable accessibilityConfig = null;
                    Row sectionHeaderHolder = new Row();
                    int headerKey = 0;
                    if (sectionHeaderData instanceof String) {
                        headerKey = registerRowKey("title", sectionHeaderHolder);
                        Object sectionMetaInfo;
                        // For a String title, the accessibility config comes from the third list
                        // element when that element is a table.
                        if (sectionData_table.list.size() > 2
                                && (sectionMetaInfo = sectionData_table.list.get(2)) instanceof LuaTable) {
                            accessibilityConfig = (LuaTable) sectionMetaInfo;
                        }
                        insertedItems++;
                    } else if (sectionHeaderData instanceof LuaTable && ((LuaTable) sectionHeaderData).map.size() > 0) {
                        Hashtable data = ((LuaTable) sectionHeaderData).map;
                        Object value;
                        // A template given by name is resolved and written back into the data map,
                        // so later reads of "template" get the resolved value.
                        if ((value = data.get("template")) instanceof String) {
                            value = getCachedValue(value);
                            data.put("template", value);
                        }

                        com.solvavo.api.ui.jy template;
                        // Custom templates are collected in childWidgets, which appendRows later
                        // registers with this widget.
                        if (value != LuaNil.nil && value != null && value instanceof com.solvavo.api.ui.jy && value != defaultTemplate) {
                            if (childWidgets == null) {
                                childWidgets = new ArrayList<LuaWidget>();
                            }
                            template = (com.solvavo.api.ui.jy) value;
                            childWidgets.add(template);
                            template.cy(100);
                            collectWidgetIds(template);
                        } else {
                            template = defaultTemplate;
                        }
                        if (attributeMap != null && template != null) {
                            mapWidgetAttributes(template, data);
                        }
                        accessibilityConfig = getAccessibilityConfig(data, template);
                        headerKey = registerRowKey(template, sectionHeaderHolder);
                        sectionHeaderHolder.template = template;
                        insertedItems++;
                    }
                    sectionHeaderHolder.isSectionHeader = true;
                    sectionHeaderHolder.data = sectionHeaderData;
                    sectionHeaderHolder.key = headerKey;
                    RowMetaInfo headerMetaInfo;
                    if (!(sectionHeaderData instanceof LuaTable)) {
                        headerMetaInfo = null;
                    } else {
                        LuaTable headerTable = (LuaTable) sectionHeaderData;
                        Object metaInfo;
                        // The lowercase "metainfo" key wins. "metaInfo" is read only when
                        // "metainfo" is nil.
                        if ((metaInfo = headerTable.getTable("metainfo")) == LuaNil.nil) {
                            metaInfo = headerTable.getTable("metaInfo");
                        }
                        if (metaInfo != LuaNil.nil && metaInfo != null) {
                            if (!(metaInfo instanceof LuaTable)) {
                                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
                            }
                            headerMetaInfo = new RowMetaInfo();
                            LuaTable metaInfoTable = (LuaTable) metaInfo;
                            Object skin;
                            // An explicit skin in metainfo takes precedence over the template's
                            // skin.
                            if ((skin = metaInfoTable.getTable("skin")) != LuaNil.nil) {
                                headerMetaInfo.skin = ResourceLookup.toSkin(skin);
                            } else {
                                headerMetaInfo.skin = getRowSkin(metaInfoTable);
                            }
                        } else {
                            com.solvavo.api.ui.gj headerSkin = getRowSkin(headerTable);
                            headerMetaInfo = new RowMetaInfo();
                            headerMetaInfo.skin = headerSkin;
                        }
                    }
                    sectionHeaderHolder.metaInfo = headerMetaInfo;
                    sectionHeaderHolder.accessibilityConfig = accessibilityConfig;
                    syncRowHolder(sectionHeaderHolder, segmentData);
                    dataSection = new DataSection(sectionHeaderHolder);
                }
                Object sectionData;
                // List element 1 holds the section's rows. insertedItems counts the header plus
                // every non-empty row, and that total is the range reported to the adapter.
                if ((sectionData = sectionData_table.list.get(1)) != null) {
                    insertedItems += addRowsToSection(((LuaTable) sectionData).list, dataSection, segmentData);
                }
                sections.add(sectionIndex, dataSection);
            }
            numOfAddedSections++;
            sectionIndex++;
        }
        // The adapter is notified only when widgetState equals KONY_WIDGET_RESTORE; otherwise only the
        // model changes. RecyclerView throws IllegalStateException when notified during layout or
        // scrolling, so that exception is logged instead of propagated.
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (this.allowSelection) {
                releaseResources();
                setupRowViewProvider();
            }
            // When the first item is fully visible, the list is re-pinned to position 0, offset by
            // the divider height, before the insert is reported.
            if (((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(0, this.dividerDecoration.getDividerHeight());
            }
            try {
                adapter.notifyItemRangeInserted(tempRowIndex, insertedItems);
            } catch (IllegalStateException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
    }

    /**
     * Rows with an empty map are skipped and not counted. The return value is the number of rows
     * actually added, which callers use as the insert count.
     */
    private int addRowsToSection(Vector rowsData, DataSection section, LuaTable segmentData) {
        int size = rowsData.size();
        Vector sectionRows;
        if ((sectionRows = section.rows) == null) {
            sectionRows = new Vector<>(size);
            section.rows = sectionRows;
        }
        int addedRows = 0;
        for (int i = 0; i < size; i++) {
            LuaTable rowData = (LuaTable) rowsData.elementAt(i);
            if (rowData.map.size() != 0) {
                Row row = new Row();
                Hashtable data = rowData.map;
                com.solvavo.api.ui.jy template = resolveTemplateWidget(data);
                LuaTable accessibilityConfig = null;
                if (template != null) {
                    accessibilityConfig = getAccessibilityConfig(data, template);
                }
                row.key = registerRowKey(template, row);
                row.template = template;
                row.data = rowData;
                row.accessibilityConfig = accessibilityConfig;
                row.metaInfo = getRowMetaInfo(rowData);
                syncRowHolder(row, segmentData);
                sectionRows.add(new SegRowItem(row));
                addedRows++;
            }
        }
        return addedRows;
    }

    /**
     * Keys are indexes into pendingRows, matched by equals, so equal tags, including null, share
     * one key. Only the first holder for a key is stored in rowHolders. With no state, the key is
     * still allocated but no holder is recorded.
     */
    private int registerRowKey(Object tag, Row rowHolder) {
        int key = pendingRows.indexOf(tag);
        if (key == -1) {
            pendingRows.add(tag);
            key = pendingRows.size() - 1;

            if (state != null) {
                state.rowHolders.put(key, rowHolder);
            }
        }
        return key;
    }

    /**
     * Precedence is the row data's config, then the template's config. Without a template the
     * result is null even when the row data has a config.
     */
    private static LuaTable getAccessibilityConfig(Hashtable hashtable, com.solvavo.api.ui.jy template) {
        if (template == null) {
            return null;
        }
        Object table;
        table = hashtable.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (table != null && table instanceof LuaTable) {
            return (LuaTable) table;
        }
        table = template.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (table != LuaNil.nil && table instanceof LuaTable) {
            return (LuaTable) table;
        } else {
            return null;
        }
    }

    /**
     * Sectioned data goes through addSections as an append. Otherwise all rows are added to the
     * last section, which is created when none exists.
     */
    private void appendRows(Vector rowsData, LuaTable segmentData) {
        if (state.sectioned) {
            addSections(rowsData, -1, segmentData);
        } else {
            // if no sections are added initially then need create a new one here.
            int count = 0;
            int size = sections.size();
            int headers = (rows != null) ? rows.size() : 0;
            DataSection section;
            if (size == 0) {
                section = new DataSection();
                sections.add(section);
            } else {
                int sectionIndex = size - 1;
                section = sections.get(sectionIndex);
                headers += state.getPosition(sectionIndex, section.rows.size() - 1);
            }
            count += addRowsToSection(rowsData, section, segmentData);

            {
                if (widgetState == KONY_WIDGET_RESTORE) {
                    if (this.allowSelection)
                        releaseResources();
                    if (((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                        ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(0, this.dividerDecoration.getDividerHeight());
                    }
                    try {
                        // The insert range starts at headers + 1, and count is the number of
                        // non-empty rows added.
                        adapter.notifyItemRangeInserted(headers + 1, count);
                    } catch (IllegalStateException e) {
                        KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
                    }
                }
            }
        }
        // Registers every custom template collected so far, including those collected by
        // addSections.
        if (childWidgets != null && !childWidgets.isEmpty()) {
            LuaValues.registerWidgets(this, childWidgets);
        }
    }

    /**
     * Same lookup as getRowSkin, except the fallback is defaultWidget rather than defaultTemplate.
     * A "template" value that is not a jy throws ClassCastException.
     */
    private com.solvavo.api.ui.gj resolveFallbackSkin(LuaTable rowData) {
        Object value;
        com.solvavo.api.ui.jy fallbackTemplate = (value = rowData.map.get("template")) != null ? (com.solvavo.api.ui.jy) value : defaultWidget;
        if (fallbackTemplate == null)
            return null;
        Object skin = fallbackTemplate.getTable(ATTR_WIDGET_SKIN);
        if (skin != LuaNil.nil) {
            return ResourceLookup.toSkin(skin);
        }
        return null;
    }

    protected final com.solvavo.api.ui.gj getRowSkin(LuaTable rowData) {
        Object value;
        com.solvavo.api.ui.jy template = (value = rowData.map.get("template")) != null ? (com.solvavo.api.ui.jy) value : defaultTemplate;
        if (template == null)
            return null;
        Object skin = template.getTable(ATTR_WIDGET_SKIN);
        if (skin != LuaNil.nil) {
            return ResourceLookup.toSkin(skin);
        }
        return null;
    }

    /**
     * Without metainfo, a row is clickable and uses the fallback skin. A metainfo table with no
     * hash part uses its element 1 instead.
     */
    private RowMetaInfo getRowMetaInfo(LuaTable data) {
        RowMetaInfo rowMetaInfo;
        Object rowData;
        if ((rowData = data.getTable("metainfo")) == LuaNil.nil) {
            rowData = data.getTable("metaInfo");
        }
        if (rowData == LuaNil.nil) {
            com.solvavo.api.ui.gj rowSkin = resolveFallbackSkin(data);
            rowMetaInfo = new RowMetaInfo();
            rowMetaInfo.clickable = true;
            rowMetaInfo.skin = rowSkin;
            rowMetaInfo.rowValue = cachedRowData != null ? (String)cachedRowData : null;
            rowMetaInfo.sectionValue = cachedSectionData != null ? (String)cachedSectionData : null;
        } else {
            if (!(rowData instanceof LuaTable)) {
                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
            } else {
                LuaTable rowTable = (LuaTable) rowData;
                if (rowTable.hashSize() == 0) {
                    rowTable = (LuaTable) rowTable.getTable(1.0);
                }
                rowMetaInfo = new RowMetaInfo();
                rowMetaInfo.clickable = true;
                Object value;
                // "clickable" accepts a Boolean or a String. Only "true", in any case, counts as
                // true.
                if ((value = rowTable.getTable("clickable")) != LuaNil.nil) {
                    if (value instanceof String) {
                        rowMetaInfo.clickable = ((String) value).equalsIgnoreCase("true");
                    } else {
                        rowMetaInfo.clickable = (Boolean) value;
                    }
                }

                Object skin;
                if ((skin = rowTable.getTable("skin")) != LuaNil.nil) {
                    rowMetaInfo.skin = ResourceLookup.toSkin(skin);
                } else {
                    rowMetaInfo.skin = resolveFallbackSkin(data);
                }
                rowMetaInfo.rowValue = cachedRowData != null ? (String)cachedRowData : null;
                rowMetaInfo.sectionValue = cachedSectionData != null ? (String)cachedSectionData : null;
            }
        }
        return rowMetaInfo;
    }

    /**
     * Replacing a row means removing it and then inserting the new data at the same index, each
     * with its own notification. An index past the end is logged at level 2 and nothing changes.
     */
    private void setRowData(LuaTable dataItem, int rowIndex, int sectionIndex, LuaTable segmentData) {
        try {
            DataSection section = sections.get(sectionIndex);
            Vector sectionRows = section.rows;
            if (rowIndex < sectionRows.size()) {
                int index = removeRow(rowIndex, sectionIndex, null, false);
                if (widgetState == KONY_WIDGET_RESTORE) {
                    adapter.notifyItemRangeRemoved(index, 1);
                }
                // bindMode is set to 2 before the insert.
                bindMode = 2;
                insertRow(dataItem, rowIndex, sectionIndex, segmentData, false);
                if (widgetState == KONY_WIDGET_RESTORE) {
                    // With variable row heights, cached item heights are invalidated before the
                    // insert is reported.
                    if (state.variableRowHeight) {
                        if (mLayoutManager != null)
                            ((ScrollableLayoutManager) mLayoutManager).invalidateItemHeights();
                    }
                    index = state.getPosition(sectionIndex, rowIndex);
                    if (index != -1) {
                        adapter.notifyItemInserted(index);
                    }

                }
                return;
            } else {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            }
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }
    }

    /**
     * lastIndex is inclusive and is clamped to the row count. For example, firstIndex 2 and
     * lastIndex 9 on 4 rows removes indices 2 and 3, and the method returns 2.
     */
    private int removeRows(Vector<SegRowItem> rows, int firstIndex, int lastIndex, int sectionIndex, LuaTable segmentData) {
        int currentRowsSize = rows.size();
        lastIndex++;
        if (lastIndex > currentRowsSize)
            lastIndex = currentRowsSize;
        List subRows = rows.subList(firstIndex, lastIndex);
        int newNumOfRows = subRows.size();
        Row row;
        for (int iterator = 0; iterator < newNumOfRows; iterator++) {
            row = ((SegRowItem) subRows.get(iterator)).holder;
            syncRowHolder(row, segmentData);
        }

        // keep the selected row pointing at the same data after the removal
        if (state.selectedSection == sectionIndex) {
            if (state.selectedRow >= firstIndex && state.selectedRow < lastIndex) {
                state.selectedSection = -1;
                state.selectedRow = -1;
            } else if (state.selectedRow >= lastIndex) {
                state.selectedRow = state.selectedRow - newNumOfRows;
            }
            if (state.selectionMode == 1) {
                int foundIndex = SegData.indexOfItem(rows, state.selectedItem);
                if (foundIndex != -1) {
                    state.selectedItem = null;
                }
            }
        }

        // The adapter position must be taken before the rows are cleared. If it is negative, the
        // whole data set is reported as changed.
        int index = state.getPosition(sectionIndex, firstIndex);
        subRows.clear();
        if (widgetState == KONY_WIDGET_RESTORE) {
            // animate
            try {
                if (index >= 0) {
                    adapter.notifyRowsRemoved(index, newNumOfRows);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } catch(IllegalStateException e){
                KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
        return newNumOfRows;
    }

    /**
     * Resyncs the header, if there is one, and every row. section.rows must be non-null.
     */
    private void refreshSection(DataSection section, LuaTable segmentData) {
        Row sectionHeader = section.header;
        Row rowValues = null;
        if (sectionHeader != null) {
            syncRowHolder(sectionHeader, segmentData);
        }
        Vector segRows = section.rows;
        int sectionRowsSize = segRows.size();
        for (int rowIndex = 0; rowIndex < sectionRowsSize; rowIndex++) {
            rowValues = ((SegRowItem) segRows.get(rowIndex)).holder;
            syncRowHolder(rowValues, segmentData);
        }
    }

    /**
     * An index at or past the end appends. Only templates other than defaultWidget are registered.
     */
    private void insertRow(LuaTable rowData, int rowIndex, int sectionIndex, LuaTable segmentData, boolean updateSelRow) {
        // Insert the row data at the provided index
        DataSection section = sections.get(sectionIndex);
        Vector sectionRows = section.rows;
        Hashtable data = rowData.map;
        com.solvavo.api.ui.jy template = resolveTemplateWidget(data);
        if (template != defaultWidget) {
            LuaValues.registerWidget(this, template);
        }
        LuaTable accessibilityConfig = getAccessibilityConfig(data, template);
        Row row = new Row();
        row.key = registerRowKey(template, row);
        row.template = template;
        row.data = rowData;
        row.accessibilityConfig = accessibilityConfig;

        row.metaInfo = getRowMetaInfo(rowData);
        syncRowHolder(row, segmentData);
        SegRowItem segRowItem = new SegRowItem(row);
        int sectionRowsSize = sectionRows.size();
        if (rowIndex < sectionRowsSize) {
            sectionRows.add(rowIndex, segRowItem);
        } else {
            sectionRows.add(segRowItem);
        }
        // When updateSelRow is set, a selection at or after the insert index moves down by one.
        // setRowData passes false because it replaces a row rather than adding one.
        if (updateSelRow && state.selectedSection == sectionIndex) {
            if (state.selectedRow >= rowIndex) {
                state.selectedRow = state.selectedRow + 1;
            }
        }
    }


    /**
     * A null or empty vector is ignored. New header rows are appended after any existing ones.
     */
    public final void setHeaderWidgets(Vector<com.solvavo.api.ui.jy> headerWidgets) {
        if (headerWidgets == null) {
            return;
        }
        int size = headerWidgets.size();
        if (size <= 0) {
            return;
        }
        if (rows == null) {
            rows = new Vector<>(size);
        }
        for (int i = 0; i < size; i++) {
            Row row = new Row();
            row.isHeader = true;
            com.solvavo.api.ui.jy template = headerWidgets.get(i);
            int rowKey = registerRowKey(template, row);
            row.key = rowKey;
            row.template = template;
            rows.add(row);
        }

        if (state != null) {
            state.setHeaders(rows);
        }

        // The adapter is refreshed only when widgetState equals KONY_WIDGET_RESTORE.
        if(this.widgetState == KONY_WIDGET_RESTORE){
                refreshAdapter();
        }
    }

}
