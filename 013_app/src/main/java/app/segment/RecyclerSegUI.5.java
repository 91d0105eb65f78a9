package app.segment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

public final class RecyclerSegUI extends LuaWidget implements EventHub.DataChangeListener, SegDataSource {
    /**
     * Static keys, so they are shared by every instance of this widget.
     */
    private static String dataKey;
    private static String dataMapKey;

    private SegAdapter adapter = null;
    private RecyclerView.LayoutManager mLayoutManager = null;
    private DividerDecoration dividerDecoration = null;
    private SegmentState state;
    private Vector<Row> footerHolders;
    private int bindMode;

    /**
     * Starts with capacity 1. Empty means no data has been bound to sections yet.
     */
    private Vector<DataSection> sections = new Vector<DataSection>(1);
    private LuaTable dataTable;
    private int dataMode;

    final class RowClickFunction extends Function {
        private RecyclerSegUI owner;

        RowClickFunction() {
            owner = RecyclerSegUI.this;
        }

        @Override
        public final Object[] execute(Object[] objArr) throws Exception {
            int section = (Integer) objArr[1];
            int idx = (Integer) objArr[2];
            boolean isSection = (Boolean) objArr[3];
            owner.state.selectedRow = section;
            owner.state.selectedSection = idx;

            final Object fn;
            // The click is handled only when an onRowClick callback is set. Haptic feedback also
            // needs enableHapticFeedback and a non-null PG.
            if ((fn = RecyclerSegUI.super.getTable(onRowClickKey)) != LuaNil.nil) {
                if ((owner.enableHapticFeedback) && (owner.PG != null)) {
                    owner.PG.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                // The indexes are turned into Lua numbers in place, and the same array is passed
                // to the callback. objArr[3] stays a Boolean.
                objArr[1] = LuaValues.toLuaNumber(section);
                objArr[2] = LuaValues.toLuaNumber(idx);
                owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) fn).execute(objArr);
            }
            return null;
        }
    }

    public final void addRowWidgets(Vector<com.solvavo.api.ui.jy> vector) {
        // A null or empty vector is ignored.
        if (vector == null) {
            return;
        }
        int n;
        if ((n = vector.size()) <= 0) {
            return;
        }
        // Created once with capacity n. Later calls append to the same vector rather than
        // replacing it.
        if (footerHolders == null) {
            footerHolders = new Vector<Row>(n);
        }
        for (int i = 0; i < n; i++) {
            Row row;
            row = new Row();
            row.active = true;
            com.solvavo.api.ui.jy w = vector.get(i);
            // Each row is registered under its own key before it joins footerHolders.
            row.rowKey = registerRowKey(w, row);
            row.widget = w;
            footerHolders.add(row);
        }
        // The state gets the same vector instance, so later appends here are visible through it as
        // well.
        if (state != null) {
            state.setRowHolders(footerHolders);
        }
        // The adapter is refreshed only in this state. Otherwise the new rows wait for a later
        // bind.
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    @Override
    public final void addAll2(LuaTable data, Object dataMap) {
        bindMode = 0;
        KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter addAll()");
        // The data map must be set before addAll, whichever store the data goes to. Otherwise
        // LuaError 9999 is thrown.
        if (dataTable == null || dataTable.map.size() == 0) {
            throw new LuaError(dataMapKey + " is not set for the Segment widget " + toString(), 9999);
        } else if (dataMode != 0  || sections.size() != 0) {
            Vector<Object> items;
            if ((items = (Vector) data.list).size() > 0) {
                collectAllWidgetIds();
                boolean hasMoreThanOneEntries = hasNonEmptyEntry(items, 0);
                // The widget map may be null. Any non-table value throws 11001.
                if (dataMap != null && !(dataMap instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
                LuaTable tmp = dataMap == null ? null : (LuaTable)dataMap;
                // Appended data must match the bound format: sectioned data into a sectioned
                // segment, flat data into a flat one. A mismatch is allowed only while no section
                // exists, and then the new data sets the format.
                if ((state.hasSections && hasMoreThanOneEntries) || (!state.hasSections && !hasMoreThanOneEntries)) {
                    appendRows(items, tmp);
                } else if (sections.size() == 0) {
                    state.hasSections = hasMoreThanOneEntries;
                    appendRows(items, tmp);
                } else {
                    throw new LuaError("The format of data set for SegmentedUI2 having id '"
                            + super.getTable(ATTR_WIDGET_ID)
                            + "' through addAll() is not in sync with the format of existing data", 9999);

                }
            }
        } else {
            // No rows are bound yet: keep the data in the pending data table
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty");
            Object dataObj;
            LuaTable segmentData;
            if ((dataObj = super.getTable(dataKey)) != LuaNil.nil) {
                segmentData = (LuaTable) dataObj;
            } else  {
                segmentData = new LuaTable();
            }
            Vector<Object> originalData = segmentData.list;
            Vector<Object> tobeAdded = data.list;
            int tobeAddedSize;
            // Adding an empty list leaves the pending table untouched and does not write it back.
            if ((tobeAddedSize = tobeAdded.size()) == 0) {
                return;
            }
            // The pending table is checked for a matching format only when it already has entries.
            // The first addAll into an empty pending table fixes the format.
            if (originalData.size() != 0 &&
                    hasNonEmptyEntry(originalData, 0) !=
                            hasNonEmptyEntry(tobeAdded, 0))
                throw new LuaError("The format of data set for SegmentedUI2 having id '"
                        + super.getTable(ATTR_WIDGET_ID)
                        + "' through addAll() is not in sync with the format of existing data", 9999);
            for (int i = 0; i < tobeAddedSize; i++) {
                originalData.addElement(tobeAdded.elementAt(i));
            }
            // Written back even when the table was already stored, so a newly created table gets
            // attached.
            super.setTable(dataKey, segmentData);
        }
    }

    @Override
    public final void insertRow(LuaTable row, int rowIndex, int sectionIndex, Object widgetsMap) {
        // Each public mutator sets bindMode first: 0 for adds and inserts, 1 for removals and
        // addData, 2 for sets.
        bindMode = 0;
        int row2;
        // Negative row or section indexes are logged and skipped rather than thrown.
        if ((row2 = LuaValues.toIndex(rowIndex, 0)) < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + row2
                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
        } else {
            int section;
            if ((section = LuaValues.toIndex(sectionIndex, 0)) < 0) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + section
                        + " in segment " + super.getTable(ATTR_WIDGET_ID));
            } else {
                if (dataMode != 0 || sections.size() != 0) {
                    LuaTable map = null;
                    if (widgetsMap != null) {
                        if (widgetsMap instanceof LuaTable) {
                            map = (LuaTable) widgetsMap;
                        } else {
                            throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                        }
                    }
                    collectAllWidgetIds();
                    // The first insert into a bound but section-less segment creates one flat
                    // section, so later code can always index sections.elementAt(section).
                    if (sections.size() == 0) {
                        DataSection sec = new DataSection();
                        sec.rows = new Vector<Row>();
                        sections.add(sec);
                        state.hasSections = false;
                    }
                    if (section < sections.size()) {
                        int sectionSize = sections.elementAt(section).rows.size();
                        // Row indexes past the end are clamped so the row is appended. With 4 rows
                        // in the section, rowIndex 9 inserts at 4.
                        if (row2 >= sectionSize) {
                            row2 = sectionSize;
                        }
                        insertRow(row, row2, section, map, true);
                        if (widgetState == KONY_WIDGET_RESTORE) {
                            // For a flat list already showing its first item fully, the list is
                            // scrolled back to position 0, offset by the divider height, so the
                            // top stays in view after the insert. This runs before the adapter is
                            // notified.
                            if (!state.hasSections
                                    && ((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                                ((LinearLayoutManager) mLayoutManager)
                                        .scrollToPositionWithOffset(0, dividerDecoration.getDividerHeight());
                            }
                            // The adapter is notified only in this state. Otherwise only the model
                            // changes, and the views pick it up on a later refresh.
                            adapter.notifyRowsInserted(section, row2, 1);
                        }
                    } else {
                        KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + section
                                + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    }
                } else {
                    KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty");
                    Object obj;
                    LuaTable tmp;
                    if ((obj = super.getTable(dataKey)) == LuaNil.nil) {
                        (tmp = new LuaTable()).add(row);
                        super.setTable(dataKey, tmp);
                    } else {
                        tmp = (LuaTable)obj;
                        Vector<Object> localVector = tmp.list;
                        if (hasNonEmptyEntry(localVector, 0)) {
                            // A bad section index in pending mode is logged and ignored. No
                            // LuaError is raised.
                            if (localVector.size() <= section) {
                                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                                return;
                            }
                            // A section entry holds its rows table at list index 1
                            Vector<Object> vector2;
                            // In pending sectioned data, each section entry keeps its rows table
                            // at list index 1. A row index at or past the end appends rather than
                            // failing, so with 3 rows, index 7 lands at position 3.
                            if ((vector2 = ((LuaTable) ((LuaTable) localVector.get(section)).list.get(1)).list).size() <= row2) {
                                vector2.add(row);
                            } else {
                                vector2.add(row2, row);
                            }
                            super.setTable(dataKey, tmp);
                        } else if (section == 0) {
                            if (localVector.size() <= row2) {
                                localVector.add(row);
                            } else {
                                localVector.add(row2, row);
                            }
                            super.setTable(dataKey, tmp);
                        } else {
                            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void removeRow(int rowIndex, int sectionIndex, Object widgetsMap) {
        bindMode = 1;
        int row;
        if ((row = LuaValues.toIndex(rowIndex, 0)) < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + row
                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
        } else {
            int section;
            if ((section = LuaValues.toIndex(sectionIndex, 0)) < 0) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + section
                        + " to remove row at: " + row + " in segment " + super.getTable(ATTR_WIDGET_ID));
            } else {
                if (dataMode == 0 && sections.size() == 0) {
                    KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty");
                    Object obj;
                    if ((obj = super.getTable(dataKey)) == LuaNil.nil) {
                        return;
                    }
                    LuaTable data = (LuaTable) obj;
                    Vector<Object> vector;
                    if (hasNonEmptyEntry(vector = data.list, 0)) {
                        if (vector.size() <= section) {
                            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + section
                                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
                            return;
                        }
                        Vector<Object> list;
                        // In pending sectioned data the rows live at list index 1 of the section
                        // entry. An out-of-range row is logged and ignored.
                        if ((list = ((LuaTable) ((LuaTable) vector.get(section)).list.get(1)).list).size() <= row) {
                            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + row
                                    + " in  section " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                            return;
                        }
                        list.remove(row);
                        super.setTable(dataKey, data);
                        return;
                    }
                    if (section == 0) {
                        if (vector.size() <= row) {
                            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + row
                                    + " in  section " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                            return;
                        }
                        vector.remove(row);
                        super.setTable(dataKey, data);
                        return;
                    }
                    KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                LuaTable widgetsIdMap = null;
                if (widgetsMap != null) {
                    if (widgetsMap instanceof LuaTable) {
                        widgetsIdMap = (LuaTable) widgetsMap;
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                }
                if (section < sections.size()) {
                    // Only a non-negative result is passed to the adapter. A negative result sends
                    // no notification.
                    int rowIndex2 = removeRow(row, section, widgetsIdMap, true);
                    if (widgetState == KONY_WIDGET_RESTORE) {
                        if (rowIndex2 >= 0) {
                            adapter.notifyRowsRemoved(rowIndex2, 1);
                        }
                    }
                } else {
                    KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + section
                            + " in segment " + super.getTable(ATTR_WIDGET_ID));
                }
            }
        }
    }

    @Override
    public final void setData(LuaTable data, Object dataMap) {
        bindMode = 2;
        KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Setting data at SetData()");
        // The data map is required even in pending mode, because this check comes before the mode
        // branch.
        if (dataTable == null || dataTable.map.size() == 0)
            throw new LuaError(dataMapKey + " is not set for the Segment widget " + toString(), 9999);
        // Every mutator branches on this same test. With dataMode 0 and no sections bound, data
        // lives only as a pending Lua table under dataKey. Otherwise it lives in sections and
        // their Row lists.
        if (dataMode == 0 && sections.size() == 0) {
            // In pending mode the whole table is stored as given, with no format check.
            super.setTable(dataKey, data);
        } else {
            // Existing bound rows are cleared first, so setData replaces rather than appends.
            addAll3(null);
            if (data != null) {
                Vector<Object> vector;
                if ((vector = data.list).size() <= 0) {
                    return;
                }
                state.hasSections = hasNonEmptyEntry(vector, 0);
                collectAllWidgetIds();
                LuaTable map = null;
                if (dataMap != null) {
                    if (dataMap instanceof LuaTable) {
                        map = (LuaTable) dataMap;
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                }
                appendRows(vector, map);
            }
            // The pending table is dropped once data is bound to sections, so the two stores never
            // both hold rows.
            super.setTable(dataKey, LuaNil.nil);
        }
    }

    @Override
    public final void addSection(LuaTable sectionData, int sectionIndex, Object widgetsMap) {
        bindMode = 0;
        addSectionAt2(sectionData, sectionIndex, widgetsMap, true);
    }

    @Override
    public final void addData(Object widgetsMap) {
        bindMode = 1;
        // A null map from here is passed through to addAll3 as given.
        addAll3(widgetsMap);
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    @Override
    public final void removeSection(int sectionIndex, Object widgetsMap) {
        bindMode = 1;
        removeSection(sectionIndex, widgetsMap, true);
    }

    @Override
    public final void setRow(LuaTable row, int rowIndex, int sectionIndex, Object widgetsMap) {
        bindMode = 2;
        int row2;
        if ((row2 = LuaValues.toIndex(rowIndex, 0)) < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at: "
                    + row2 + " in segment " + super.getTable(ATTR_WIDGET_ID));
        } else {
            collectAllWidgetIds();
            int section;
            if ((section = LuaValues.toIndex(sectionIndex, 0)) < 0) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index to set data at: " + section
                        + " in segment " + super.getTable(ATTR_WIDGET_ID));
            } else {
                if (dataMode == 0 && sections.size() == 0) {
                    KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty");
                    Object obj;
                    if ((obj = super.getTable(dataKey)) != LuaNil.nil) {
                        LuaTable data = (LuaTable) obj;
                        Vector<Object> vector;
                        if (hasNonEmptyEntry(vector = data.list, 0)) {
                            if (vector.size() <= section) {
                                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " +
                                        section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                                return;
                            }
                            Vector<Object> list;
                            if ((list = ((LuaTable) ((LuaTable) vector.get(section)).list.get(1)).list).size() <= row2) {
                                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + row2
                                        + " in section " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                                return;
                            }
                            list.set(row2, row);
                            super.setTable(dataKey, data);
                            return;
                        } else if (section == 0) {
                            if (vector.size() <= row2) {
                                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + row2
                                        + " in section " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                                return;
                            }
                            vector.set(row2, row);
                            super.setTable(dataKey, data);
                            return;
                        } else {
                            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " +
                                    section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        }
                    }
                } else if (dataTable == null || dataTable.map.size() == 0) {
                    throw new LuaError(dataMapKey + " is not set for the Segment widget " + toString(), 9999);
                } else {
                    LuaTable widgetsIdMap = null;
                    if (widgetsMap != null) {
                        if (widgetsMap instanceof LuaTable) {
                            widgetsIdMap = (LuaTable) widgetsMap;
                        } else {
                            throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                        }
                    }
                    if (section < sections.size()) {
                        setRowData(row, row2, section, widgetsIdMap);
                    } else {
                        KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    }
                }
            }
        }
    }


    @Override
    public final void setSectionAt2(LuaTable section, int sectionIndex, Object widgetsMap) {
        bindMode = 2;
        if (dataMode != 0 || sections.size() != 0) {
            if (sectionIndex < 0 || sectionIndex >= sections.size()) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionIndex + " to set section at");
            } else {
                // Sections cannot be set on a segment whose bound data is flat.
                if (!state.hasSections && sections.size() > 0) {
                    throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '"
                            + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
                }
                LuaTable tmpMap = null;
                if (widgetsMap != null) {
                    if (widgetsMap instanceof LuaTable) {
                        tmpMap = (LuaTable) widgetsMap;
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                    }
                }
                collectAllWidgetIds();
                // A section table must have exactly two entries, with a non-empty rows table at
                // list index 1. Any other shape throws 11001.
                if (section.size() == 2) {
                    Object obj;
                    if ((obj = section.list.get(1)) instanceof LuaTable && ((LuaTable) obj).list.size() > 0) {
                        // Replace the section: remove the old one, then add the new one at the same index
                        LuaTable data = new LuaTable(1, 0);
                        data.list.add(section);
                        removeSection(sectionIndex, null, false);
                        // Put back to 2 after the removal, so the add half of the replacement runs
                        // in set mode whatever the removal left.
                        bindMode = 2;
                        addSectionAt2(data, sectionIndex, tmpMap, false);
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                    }
                } else {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty");
            Object obj;
            if ((obj = super.getTable(dataKey)) != LuaNil.nil) {
                LuaTable data = (LuaTable) obj;
                Vector<Object> vector;
                Vector<Object> newSection = section.list;
                if (section.size() != 2) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                Object obj2;
                if (!((obj2 = newSection.get(1)) instanceof LuaTable) || ((LuaTable)obj2).list.size() <= 0) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                // In pending mode, setting a section on flat data, or at an index past the end, is
                // ignored without an error.
                if (!hasNonEmptyEntry(vector = data.list, 0) || vector.size() <= sectionIndex) {
                    return;
                }
                vector.set(sectionIndex, section);
                super.setTable(dataKey, data);
            }
        }
    }

    @Override
    public final int removeRowsInRange2(Object[] objArr) {
        int remainingCount = 0;
        int startIndex = 0;
        int endIndex = 0;
        int sectionIndex = 0;
        LuaTable dataMap = null;
        Object obj;
        int length = objArr.length;
        // objArr[1..4] are start, end, section and an optional widget map. A missing or nil start
        // means 0.
        if ((obj = objArr[1]) != null && obj != LuaNil.nil) {
            // A start that is given but not numeric ends the call with 0 and removes nothing.
            if ((obj = LuaValues.toNumber(objArr[1], 1)) == null) {
                return 0;
            }
            startIndex = ((Double)obj).intValue();
        }
        if (length >= 3) {
            // A nil or non-numeric end becomes -1, which later means "through the last row".
            if (objArr[2] == null || objArr[2] == LuaNil.nil
                    || (obj = LuaValues.toNumber(objArr[2], 1)) == null) {
                endIndex = -1;
            } else {
                endIndex = ((Double)obj).intValue();
            }
            if (length >= 4) {
                if ((obj = objArr[3]) != null && obj != LuaNil.nil &&
                        (obj = LuaValues.toNumber(objArr[3], 1)) != null) {
                    sectionIndex = ((Double)obj).intValue();
                }
                if (length == 5) {
                    // The map is type-checked only when exactly five arguments are passed. Then it
                    // must be a LuaTable.
                    if (objArr[4] == null || !(objArr[4] instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                    dataMap = (LuaTable)objArr[4];
                }
            }
        }
        if (sections != null) {
            // An out-of-range section index falls back to section 0 instead of failing.
            if (sectionIndex > sections.size() - 1 || sectionIndex < 0) {
                sectionIndex = 0;
            }
            DataSection currentSection;
            Vector<Row> rows;
            int rowCount = (rows = (currentSection = sections.elementAt(sectionIndex)).rows).size();
            if (length < 3 || endIndex < 0) {
                endIndex = rowCount;
            }
            // The start must lie within [0, rowCount) and not after the end. Otherwise nothing is
            // removed and 0 is returned.
            if (startIndex >= 0 && startIndex < rowCount && startIndex <= endIndex) {
                // An end past the last row, or equal to the last index, is widened to rowCount.
                // With 5 rows, end 4 or end 8 both become 5.
                if (endIndex > rowCount || endIndex == rowCount - 1) {
                    endIndex = rowCount;
                }
                bindMode = 1;
                remainingCount = removeRows(rows, startIndex, endIndex, sectionIndex, dataMap);
            }
        }
        return remainingCount;
    }
}
