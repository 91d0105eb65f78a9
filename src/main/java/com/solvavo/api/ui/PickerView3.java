/*
 * Turns Lua property tables into a native wheel picker and keeps the picker's selection readable
 * from Lua. Properties arrive through the constructor or setTable and are stored in the base
 * widget. masterData or masterDataMap is parsed into `columns`, one insertion-ordered map of
 * WheelItem per wheel, and each parse seeds `selections` with the first item of each non-empty
 * column. getWidget builds the PickerView once from the stored properties, then rebuilds the
 * wheels, applies selectedKeys and scrolls to the stored selections, and finally moves to the
 * restore state, after which applyProperty updates the live view. The selection listener writes
 * each pick back into `selections` and posts the onSelection callback; cleanup drops the view and
 * returns to backup so the next getWidget builds it again.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.PickerView.WheelItem;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import automation.AutomationManager;
import app.ar.TouchHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lua-facing PickerView widget. The wheel columns are built from masterData or
 * masterDataMap; selectedKeys and selectedKeyValues expose the current selection.
 */
public final class PickerView3 extends LuaWidget {

	/**
	 * Property name of the Lua callback; the selection listener posts it only while this property
	 * holds a non-nil value.
	 */
	public static String ON_SELECTION = "onSelection";
	
    /**
     * getTable, setTable and applyProperty intern the incoming name and compare by reference, so
     * each of these names must keep its string-literal value to match.
     */
    private static String MASTER_DATA = "masterData";
    private static String MASTER_DATA_MAP = "masterDataMap";
    private static String SELECTED_KEY_VALUES = "selectedKeyValues";
    private static String SELECTED_KEYS = "selectedKeys";
    private static String VIEW_TYPE = "viewType";

    /**
     * Wheel items per column, keyed by item key; built from masterData or
     * masterDataMap by the parsing functions.
     */
    private LinkedHashMap<String, WheelItem>[] columns;

    /**
     * Null until getWidget runs in the backup state, and null again after cleanup; the setters
     * that touch it do so only in the restore state.
     */
    private PickerView pickerView;

    /**
     * Set by setWeight even while no view exists, so getWidget can replay setWeight once the
     * picker is built.
     */
    private boolean weightSet;

    /**
     * The three constructor tables, kept as passed; only the properties listed in the constructor
     * are copied into the widget's own store.
     */
    private LuaTable dataTable;
    private LuaTable layoutTable;
    private LuaTable viewTable;

    /**
     * Takes its defaults from WidgetDefaults and copies none of the individual properties that the
     * three-table constructor copies.
     */
    public PickerView3(LuaTable dataTable) {
        super(dataTable, WidgetDefaults.getPickerViewDefaults());
    }

    public PickerView3(LuaTable dataTab, LuaTable layoutTab, LuaTable platformTab) {
        // The capacity hint is the total entry count of the three tables, with a null table
        // counting 0; dataTab itself must be non-null because it is read unconditionally below.
        super(0, (dataTab != null ? dataTab.map.size() : 0) + (layoutTab != null ? layoutTab.map.size() : 0) + (platformTab != null ? platformTab.map.size() : 0), 1.0F, true);

        dataTable = dataTab;
        layoutTable = layoutTab;
        viewTable = platformTab;

        // The widget ID is stored before init so that init already sees it.
        super.setTable(LuaWidget.ATTR_WIDGET_ID, dataTable.getTable(LuaWidget.ATTR_WIDGET_ID));

        super.init(dataTable, layoutTable, viewTable);

        Object tempObj;
        // Each property is copied only when present; a missing key leaves the stored value as it
        // was instead of storing nil.
        if ((tempObj = dataTab.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_SKIN, tempObj);
        }

        if ((tempObj = dataTab.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, tempObj);
        }

        if ((tempObj = dataTab.getTable(MASTER_DATA)) != LuaNil.nil) {
            super.setTable(MASTER_DATA, tempObj);
        }

        if ((tempObj = dataTab.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, tempObj);
        }

        if ((tempObj = dataTab.getTable(ON_SELECTION)) != LuaNil.nil) {
            super.setTable(ON_SELECTION, tempObj);
        }

        if ((tempObj = dataTab.getTable(SELECTED_KEY_VALUES)) != LuaNil.nil) {
            super.setTable(SELECTED_KEY_VALUES, tempObj);
        }

        if ((tempObj = dataTab.getTable(SELECTED_KEYS)) != LuaNil.nil) {
            super.setTable(SELECTED_KEYS, tempObj);
        }

        if ((tempObj = dataTab.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, tempObj);
        }

        if ((tempObj = dataTab.getTable("enableHapticFeedback")) != LuaNil.nil) {
            super.setTable("enableHapticFeedback", tempObj);
        }

        if ((tempObj = dataTab.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, tempObj);
        }

        // The layout table is optional; margin, alignment, expansion and weight come only from it.
        if (layoutTab != null) {
            if ((tempObj = layoutTab.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, tempObj);
            }
            if ((tempObj = layoutTab.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, tempObj);
            }
            
            if ((tempObj = layoutTab.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, tempObj);
            }
            
            if ((tempObj = layoutTab.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_HEXPAND, tempObj);
            }
            
            if ((tempObj = layoutTab.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, tempObj);
            }
        }

        // viewType is taken only from the platform table.
        if (platformTab != null) {
            if ((tempObj = platformTab.getTable(VIEW_TYPE)) != LuaNil.nil) {
                super.setTable(VIEW_TYPE, tempObj);
            }
        }
    }

    /**
     * Used only by createClone: list and map go into new containers, but the entries themselves
     * are the same objects as in the source widget.
     */
    private PickerView3(PickerView3 pickerView3) {
        list = new Vector<Object>(pickerView3.list);
        map = new Hashtable(pickerView3.map);
    }

    /**
     * Assumes table format
     * [
     * [row, row, ..., width],
     * [row, row, ..., width]
     * ]
     * [   with each column being a LuaTable  ]
     *
     * Row is
     * [key, value, accessibility]
     * <p/>
     * where accessibility is an optional accessibility config table.
     *
     * @param masterData the masterData table, or null to clear the columns
     */
    @SuppressWarnings("unchecked")
    private void setMasterData(LuaTable masterData) {

        // A null table drops the parsed columns; the stored selections are left as they are.
        if (masterData == null) {
            this.columns = null;
            return;
        }

        // The column array and the selection map are reallocated only when the column count
        // changes; with the same count the earlier selections stay and are then overwritten by the
        // defaults below.
        int colCount = masterData.list.size();
        if (columns == null || columns.length != colCount) {
            this.columns = new LinkedHashMap[colCount];
            this.selections = new LinkedHashMap<Integer, PickerView3.Selection>();
        }

        for (int i = 0; i < colCount; i++) {
            LinkedHashMap<String, WheelItem> colItems = new LinkedHashMap<String, WheelItem>();

            // The masterData column is its row tables followed by one trailing width number.
            Vector column = ((LuaTable) masterData.list.get(i)).list;
            if (column == null || column.size() == 0) {
                continue;
            }

            int rowCount = column.size();
            // The last element is the width, so rows stop one short of it; for
            // [[a,"A"],[b,"B"],120] the loop reads two rows and both get width 120.
            for (int j = 0; j < rowCount - 1; j++) {
                Vector row;
                // A row with fewer than two entries, key and value, is skipped.
                if ((row = ((LuaTable) column.get(j)).list).size() >= 2) {

                    Object key = row.get(0);
                    Object value = row.get(1);
                    String accessibilityLabel = null;
					Object widthObj = column.get(rowCount - 1);


					// An optional third row entry that is a table is turned into the item's
					// accessibility label.
					if (row.size() > 2) {
						Object tempObj = row.get(2);
						if (tempObj != null && tempObj instanceof LuaTable) {
							accessibilityLabel = getAccessibilityText((LuaTable) tempObj, null);
						}
					}

                    // Only a non-nil, non-empty key with a non-nil value makes an item; a repeated
                    // key replaces the earlier item but keeps the earlier key's position in the
                    // map.
                    if (key != LuaNil.nil && ((String) key).length() > 0 && value != LuaNil.nil) {
                        // The width is truncated toward zero, so 120.7 becomes 120.
                        double width = ((Double) widthObj);
                        colItems.put((String) key, new WheelItem((String) key, (String) value, (int) width, accessibilityLabel));
                    }
                }
            }

            columns[i] = colItems;

            // Make good selection defaults, can be updated by selectedKeys after
            Set<String> keys = colItems.keySet();
            if (!keys.isEmpty()) {
                // The first key in insertion order becomes the column's default selection, which
                // selectedKeys can replace later.
                putSelection(i, colItems.get(keys.iterator().next()));
            }
        }
    }

    /**
     * Regenerate the picker, use this after data properties change.
     */
    @SuppressWarnings("unchecked")
    private void rebuildPicker() {
        // Without a view there is nothing to rebuild; getWidget calls this again after it creates
        // the view.
        if (this.pickerView == null) {
            return;
        }

        // No parsed data leaves the picker with no wheels at all.
        if (this.columns == null || this.columns.length == 0) {
            this.pickerView.removeAllChildViews();
            return;
        }

        // Clear the old wheels
        pickerView.removeWheelsFrom(this.columns.length);

        // Add the new wheels
        for (int i = 0; i < this.columns.length; i++) {
            LinkedHashMap<String, WheelItem> items = this.columns[i];
            // Each wheel takes its width from its first item; all items of a parsed column share
            // one width. A column without items keeps width 0 (wrap content).
            int width = items.isEmpty() ? 0 : new ArrayList<WheelItem>(items.values()).get(0).width;
            // Items are handed over in map insertion order, the same order indexOfKey counts in,
            // so a key's index there is its wheel position.
            this.pickerView.addWheel(i, new ArrayList<WheelItem>(items.values()), width);
        }

        // The listener is attached on every rebuild, whether or not onSelection is set; the
        // listener checks onSelection itself before posting.
        this.pickerView.setSelectionListener(this.selectionListener);

        this.pickerView.refreshStyle();

    }

    @SuppressWarnings("unchecked")
    private void setMasterDataMap(LuaTable masterDataMap) {

        if (masterDataMap == null) {
            this.columns = null;
            return;
        }

        Vector columns = masterDataMap.list;
        int colCount = columns.size();
        if (this.columns == null || this.columns.length != colCount) {
            // Same rule as setMasterData: the array and the selection map are replaced only when
            // the column count differs.
            this.columns = new LinkedHashMap[colCount];
            this.selections = new LinkedHashMap<Integer, PickerView3.Selection>();
        }
        for (int i = 0; i < colCount; i++) {
            LinkedHashMap<String, WheelItem> colItems = new LinkedHashMap<String, WheelItem>();

            // Get mapping data here

            Vector column = ((LuaTable) columns.get(i)).list;
            Vector mapData = ((LuaTable) column.get(0)).list;

            String keyLabel = (String) column.get(1);
            String valueLabel = (String) column.get(2);
            double width = (Double) column.get(3);

            int rowCount = mapData.size();
            for (int j = 0; j < rowCount; j++) {
                // Each row is a map; key and value are looked up under the column's two field
                // names, and an accessibilityConfig entry in the row gives the label.
                Hashtable row = ((LuaTable) mapData.get(j)).map;
                String key = (String) row.get(keyLabel);
                String value = (String) row.get(valueLabel);
                
                Object tempObj = row.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
                String accessibilityLabel = null;
                if (tempObj != null && tempObj instanceof LuaTable) {
                	accessibilityLabel = getAccessibilityText((LuaTable) tempObj, null);
				}

                // The null check covers a row that lacks the key field; the value is only checked
                // against nil, so a row without the value field yields an item whose value is
                // null.
                if (key != null && (Object) key != LuaNil.nil && key.length() > 0 && (Object) value != LuaNil.nil) {
                    colItems.put(key, new WheelItem(key, value, (int) width, accessibilityLabel));
                }
            }

            this.columns[i] = colItems;

            // Make good selection defaults, can be updated by selectedKeys after
            Set<String> keys = colItems.keySet();
            if (!keys.isEmpty()) {
                putSelection(i, colItems.get(keys.iterator().next()));
            }
        }
    }
    
    /**
     * Replaces the rows of one column, in the parsed items when columns exist and otherwise
     * directly in the stored masterData.
     */
    public final void updateColumn(int column, LuaTable table) {
        if (this.columns == null) {

            // Before any parse only masterData is edited here; a widget that holds masterDataMap
            // is left unchanged.
            final Object masterDataObj = super.getTable(MASTER_DATA);
            if (!(masterDataObj instanceof LuaTable)) {
                return;
            }
            final LuaTable masterData = (LuaTable) masterDataObj;

            final int columnCounts = masterData.list.size();

            if (column < 0 || column > columnCounts - 1) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaPickerView", "Invalid componentindex");
                return;
            }


            LuaTable origData = (LuaTable)masterData.list.get(column);
            // The old column's trailing width is appended to the caller's table, which then
            // replaces that column, so the passed table is changed in place.
            table.list.add(origData.list.get(origData.list.size() - 1));
            masterData.list.set(column, table);
            return;
        }

        // Once data is parsed, an out-of-range index is ignored without a log entry.
        if (column < 0 || column > this.columns.length - 1) {
            return;
        }

        Vector data = table.list;

        final int rowCount = data.size();

        // The width comes from the column's current first item, so the column must hold at least
        // one item before it is cleared, or get(0) throws.
        final WheelItem tempItem = (new ArrayList<WheelItem>(columns[column].values())).get(0);

        columns[column].clear();

        for (int i = 0; i < rowCount; i++) {

            Object key, value;
            String accessibility = null;

            Vector row = ((LuaTable) data.get(i)).list;

            // Rows are read by position; unlike parsing there is no check for an empty key or for
            // rows shorter than two entries.
            key = row.get(0);
            value = row.get(1);
            if (row.size() > 2) {
                Object tempObj = row.get(2);
                if (tempObj != null && tempObj instanceof LuaTable) {
                    accessibility = getAccessibilityText((LuaTable) tempObj, null);
                }
            }

            if (key != LuaNil.nil &&  value != LuaNil.nil) {
                this.columns[column].put((String) key, new WheelItem((String) key, (String) value, tempItem.width, accessibility));
            }
        }


        // With a live view the wheel gets the new items, and its current item is read back as the
        // column's selection; if there is no wheel the null selection is ignored by putSelection.
        if (this.pickerView != null) {
            // Hand the new items to the wheel
        	this.pickerView.setWheelItems(column, this.columns[column].values());

            // Re-read the selection from the wheel now that its items changed
            PickerView2 wheel = (PickerView2)this.pickerView.getChildAt(column);
            WheelItem selection = null;
            if (wheel != null) {
                int currentItem = wheel.getCurrentItem();
                PickerView2.WheelAdapter wheelAdapter = wheel.getWheelAdapter();
                selection = (WheelItem)wheelAdapter.getItemAt(currentItem);
            }
            putSelection(column, selection);
        }

        LinkedHashMap<String, WheelItem> column_items = this.columns[column];

        final LuaWidget pickerview = this;
        int rows = 0;

        // Write the updated items back into the stored masterData / masterDataMap
        Object tempObj;
        // Writes the new items back into the stored table, so later reads of masterData or
        // masterDataMap return the updated rows.
        if ((tempObj = pickerview.getTable(MASTER_DATA)) != LuaNil.nil) {
            LuaTable masterData = (LuaTable) tempObj;

            LuaTable columnTable = (LuaTable)masterData.list.get(column);
            Vector<Object> columnData = columnTable.list;

            int columnSize = columnData.size();

            for (Object key : column_items.keySet()) {
                LuaTable tableEntry;

                boolean isNew;
                // The last slot of a masterData column is the width, so only the first
                // columnSize-1 entries are reused as rows; further rows are inserted at position
                // `rows`, which keeps the width last.
                if (rows < columnSize - 1) {
                    tableEntry = (LuaTable) columnData.get(rows);
                    isNew = false;
                }
                else {
                    // For [r0,r1,120] and three new items, r0 and r1 are rewritten, and the third
                    // item is inserted at index 2, giving [r0,r1,new,120].
                    tableEntry = new LuaTable(2,0);
                    columnData.add(rows, tableEntry);
                    isNew = true;
                }

                PickerView2.ItemData itemData = (PickerView2.ItemData) column_items.get(key);

                if (isNew) {
                    // New entry
                    tableEntry.list.add(0, key);
                    tableEntry.list.add(1, itemData.value);
                } else {
                    // Existing entry
                    tableEntry.list.set(0, key);
                    // Existing rows are rewritten at positions 0 and 1 only, so any accessibility
                    // table at position 2 stays with that row position.
                    tableEntry.list.set(1, itemData.value);
                }


                rows++;
            }


            if (columnData != null) {
                // Rows beyond the new count are removed while keeping the width; [r0,r1,r2,120]
                // with one item becomes [r0,120].
                while (rows < columnData.size() - 1) {
                    columnData.remove(rows);
                }

            }
        } else if ((tempObj = pickerview.getTable(MASTER_DATA_MAP)) != LuaNil.nil) {
            LuaTable masterData = (LuaTable) tempObj;

            LuaTable columnTable = (LuaTable)masterData.list.get(column);
            Vector<Object> columnData = columnTable.list;

            int columnSize = columnData.size();
            // The column is [rows, keyField, valueField, width]; the entries are the maps in the
            // rows table, written through the two field names.
            String keyField = (String)columnData.get(1), valueField = (String)columnData.get(2);
            Vector<Object> rowData = ((LuaTable)columnData.get(0)).list;
            int rowSize = rowData.size();

            for (Object key : column_items.keySet()) {
                LuaTable tableEntry;
                // Row maps of masterDataMap are reused in order and only the key and value fields
                // are overwritten; other fields of a reused map are kept.
                if (rows < rowSize) {
                    tableEntry = (LuaTable)rowData.get(rows);
                }
                else {
                    tableEntry = new LuaTable(0, 2);
                    rowData.add(rows, tableEntry);
                }

                PickerView2.ItemData itemData = (PickerView2.ItemData) column_items.get(key);

                tableEntry.map.put(keyField, key);
                tableEntry.map.put(valueField, itemData.value);

                rows++;

            }

            if (rowData != null) {
                // Trims leftover entries down to the new item count.
                while (rows < rowData.size()) {
                    rowData.remove(rows);
                }

            }

        }

    }

    /**
     * Sets the corresponding wheel to the data points provided, including
     * updating the stored selection.
     *
     * @param key
     * @param index
     */
    public final void selectKey(String key, int index) {
    	
    	// In the backup state with nothing parsed yet, the stored data is parsed first so the key
    	// can be found before any view exists.
    	if (super.widgetState == KONY_WIDGET_BACKUP && columns == null) {
			Object data;

			if ((data = super.getTable(MASTER_DATA)) != LuaNil.nil) {
				this.setMasterData((LuaTable) data);
			} else if ((data = super.getTable(MASTER_DATA_MAP)) != LuaNil.nil) {
				this.setMasterDataMap((LuaTable) data);
			}
		}

        // A negative index is not checked here and must not be passed.
        if (this.columns == null || index >= this.columns.length) {
            return;
        }

        // Obtain the WheelItem, for the given key, from our LinkedHashMap,
        // created by setMasterData() or setMasterDataMap()
        WheelItem selection = this.columns[index].get(key);
        putSelection(index, selection);
        
        // The wheel is scrolled only when the view exists and the key is found; otherwise only the
        // stored selection changes.
        if (this.pickerView != null) {
	        // Get the index of the WheelItem in the column
            int keyIndex = indexOfKey(index, key);

            if (keyIndex != -1) {
            	this.pickerView.selectItem(index, keyIndex);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final LuaWidget createClone() {
        // copyProperties runs after the private constructor has copied list and map into new
        // containers.
        PickerView3 wheelWidgetClone = new PickerView3(this);
        wheelWidgetClone.copyProperties(this);
        // The clone gets its own copies of the column array and selections, so changes through
        // one are not seen by the other.
        if (this.columns != null) {
            wheelWidgetClone.columns = new LinkedHashMap[this.columns.length];
            for (int i = 0; i < this.columns.length; i++) {
                if (this.columns[i] != null) {
                    // Each column map is copied, so adding or removing items in one widget does
                    // not affect the other; the WheelItem objects are the same in both.
                    wheelWidgetClone.columns[i] = new LinkedHashMap<String, WheelItem>(this.columns[i]);
                }
            }
        }
        if (this.selections != null) {
            wheelWidgetClone.selections = new LinkedHashMap<Integer, Selection>();
            for (Integer col : this.selections.keySet()) {
                Selection selection = this.selections.get(col);
                // Selection is an inner class, so each copy is created through the clone to belong
                // to it rather than to this widget.
                wheelWidgetClone.selections.put(col, wheelWidgetClone.new Selection(selection.getKey(), selection.getValue()));
            }
        }

        wheelWidgetClone.setSegUIWidgetType();

        Object tempObj;
        if ((tempObj = this.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil && tempObj != null) {
            wheelWidgetClone.setVisibility((Boolean) tempObj);
        }

        // When the source is not yet mirrored but right-to-left mirroring is required, the clone's
        // left and right properties and its padding are swapped.
        if (!this.isLayoutSwaped && this.isMirroringFlexPropertiesRequiredForRTL()) {
            wheelWidgetClone.swapLeftAndRightProperties();
            if ((tempObj = wheelWidgetClone.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                Object convertedPadding = swapRTLPaddingValues(tempObj);
                wheelWidgetClone.setTable(ATTR_WIDGET_PADDING, convertedPadding);
            }
        }

        return wheelWidgetClone;
    }

    @Override
    public final void cleanup() {
        // Parsed columns and selections are kept, so the next getWidget shows the same selection.
        super.cleanup();
        if (this.pickerView != null) {
            this.pickerView.clearWheels();
            this.pickerView = null;
        }
        // Dropping the touch handler lets setTouchListener build a new one for the next view.
        touchListener = null;
        super.widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public final LuaWidget getChildWidget(String widgetID) {
        return null;
    }

    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    /**
     * Always reports 0; setWidth and setHeight below ignore their arguments too.
     */
    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final LuaWidget getParent() {
        return super.parentWidget;
    }

    @Override
    public final Hashtable getProperties() {
        Hashtable tempHash = new Hashtable();
        tempHash.put(MASTER_DATA, "table");
        tempHash.put(MASTER_DATA_MAP, "table");
        tempHash.put(SELECTED_KEY_VALUES, "table");
        tempHash.put(SELECTED_KEYS, "table");

        return tempHash;
    }

    @Override
    public final Object getProperty(String key) {
        return super.getTable(key);
    }

    @Override
    public final View getWidget() {
        // The view is built once; later calls return the cached view.
        if (super.widgetView != null) {
            return super.widgetView;
        }

        Object tempObj;
        Skin styles;
        // Only the backup state builds; in the restore state with no cached view this block is
        // skipped.
        if (super.widgetState == KONY_WIDGET_BACKUP) {

            pickerView = new PickerView(KonyMain.getActContext());

            // Apply the styles before the wheels are built.
            if ((tempObj = super.getTable(VIEW_TYPE)) != LuaNil.nil) {
                // viewType arrives as a Lua number and is truncated to an int style mode.
                this.pickerView.setStyleMode(((Double) tempObj).intValue());
            }

            if ((tempObj = super.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
                styles = ThemeManager.resolveThemeProperties(tempObj);
                if (styles != null) {
                    this.pickerView.setBackgroundStyle(styles);
                }
            }
            // Focus-state properties are applied on a clone of the focus skin, and the text style
            // is set when they changed something or a focus skin was resolved.
            if ((tempObj = super.getTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES)) instanceof LuaTable) {
                styles = ThemeManager.resolveThemeProperties(super.getTable(ATTR_WIDGET_FOCUS_SKIN));
                Skin clonedStyles = getClonedSkin(styles);

                if (ThemeManager.applySkinProperties(clonedStyles, (LuaTable) tempObj) || styles != null) {
                	this.pickerView.setTextStyle(clonedStyles);
                }
            } else if ((tempObj = super.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil) {
                styles = ThemeManager.resolveThemeProperties(tempObj);
                if (styles != null) {
                	this.pickerView.setTextStyle(styles);
                }
            }
            if ((tempObj = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
                this.pickerView.setVisibility(toVisibility(((Boolean) tempObj).booleanValue()));
            }

            // Register the selection listener when onSelection is set
            if (super.getTable(ON_SELECTION) != LuaNil.nil) {
            	this.pickerView.setSelectionListener(this.selectionListener);
            }

            // hExpand is applied only when a non-zero container weight is set.
            if ((tempObj = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil && ((Double) tempObj).intValue() != 0) {
                if ((tempObj = super.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
                	this.pickerView.setMatchParent((Boolean) tempObj);
                }
            }

            if ((tempObj = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
            	this.pickerView.applyMargins(convertMarginsToPixels(tempObj, super.parentWidget));
            }

            if ((tempObj = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                this.pickerView.setPaddingValues(convertPaddingToPixels(tempObj, super.parentWidget));
            }

            // If we have any masterData, we need to create the WheelItems
            // and add them to the PickerView
            if (this.columns == null) {

                // Default value is LuaNil.nil
                if ((tempObj = super.getTable(MASTER_DATA)) != LuaNil.nil) {
                    setMasterData((LuaTable) tempObj);
                } else if ((tempObj = super.getTable(MASTER_DATA_MAP)) != LuaNil.nil) {
                    setMasterDataMap((LuaTable) tempObj);
                }
            }

            // Regenerate our picker, not entirely necessary for new pickers, but
            // definitely for updating ones
            rebuildPicker();

            // We must do the parsing first, to allow selection targets to be
            // determined (indexes determined by order of columns/items)
            if ((tempObj = super.getTable(SELECTED_KEYS)) != LuaNil.nil) {
                applySelectedKeys((LuaTable) tempObj);
            }

            // Now we can apply selections, including the previous selections if nothing
            // else is set
            applySelections();

            // Visibility is applied a second time once the wheels exist.
            if ((tempObj = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
                this.pickerView.setVisibility(toVisibility(((Boolean) tempObj).booleanValue()));
            }

            if ((tempObj = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
            	if (tempObj != LuaNil.nil && tempObj instanceof LuaTable) {
            		String accessibilityLabel = getAccessibilityText((LuaTable) tempObj, null);
                    pickerView.setAccessibilityLabel(accessibilityLabel);
            	}
            }

            if ((tempObj = super.getTable("enableHapticFeedback")) != LuaNil.nil) {
                this.setEnableHapticFeedback(tempObj);
            }
            
            // The state changes before setEnabled and setWeight because setWeight returns early in
            // the backup state.
            super.widgetState = KONY_WIDGET_RESTORE;

            if ((tempObj = super.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
                this.setEnabled(((Boolean) tempObj).booleanValue());
            }
            
            if (this.weightSet) {
                setWeight();
            }

            setWidgetEvents();

            if (KonyMain.widgetIdsEnabled) {
                setWidgetID(pickerView);
            }
        }

        // Inside a flex parent the picker itself is the widget view; otherwise it is attached to
        // its container and the container becomes the widget view.
        if(this.isParentTypeFlex()) {
            pickerView.refreshStyle();
            this.widgetView = pickerView;
        } else {
        	pickerView.attachToParent();
        	this.widgetView = pickerView.getContainerView();	
        }
        
        return this.widgetView;
    }

    @Override
    public final String getID() {
        // Calls toString on whatever is stored under the ID, so an ID must have been set.
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public final String getType() {
        return "PickerView";
    }

    @Override
    public final void handleOrientationChange(int configuration) {
    	// There is nothing to adjust before the view is built; getWidget reads padding and margin
    	// itself.
    	if (super.widgetState == KONY_WIDGET_BACKUP) {
    		return;
    	}
    	
    	Object tempObj;
        // Padding and margin are converted to pixels again from the stored values against the
        // parent widget.
        if ((tempObj = super.getTable(ATTR_WIDGET_PADDING)) != null && tempObj != LuaNil.nil) {
        	this.pickerView.setPaddingValues(convertPaddingToPixels(tempObj, super.parentWidget));
        }

        if ((tempObj = super.getTable(ATTR_WIDGET_MARGIN)) != null && tempObj != LuaNil.nil) {
            this.pickerView.applyMargins(convertMarginsToPixels(tempObj, super.parentWidget)); 
        }
    }

    @Override
    public final void setEnabled(boolean enable) {
        // Enabling/disabling is not supported by this widget
    }

    @Override
    public final void setFocus() {
        // Focusable-in-touch-mode is switched on only to take focus and then switched off again.
        if (super.widgetState == KONY_WIDGET_RESTORE) {
        	// Make the view focusable in touch mode only long enough to take focus
        	pickerView.setFocusableInTouchMode(true);
        	pickerView.requestFocus();
        	pickerView.setFocusableInTouchMode(false);
        }
    }

    @Override
    public final void setFontColor(Object[] color) {
        // Not supported by this widget
    }

    @Override
    public final void setBackgroundColor(Object color) {
        // Before the view exists the color is neither applied nor stored here; the same holds for
        // the other style setters below.
        if (super.widgetState == KONY_WIDGET_RESTORE) {
        	pickerView.setBackgroundStyle(getSkin(color));
        	pickerView.refreshStyle();
        }
    }

    @Override
    public final void setGradientBackground(Object color, int direction, Object props) {
    	if (super.widgetState == KONY_WIDGET_RESTORE) {
        	pickerView.setBackgroundStyle(getSkin((int[]) color, direction, (float[]) props));
        	pickerView.refreshStyle();
        }
    }

    @Override
    public final void setGradientBorder(Object color, int direction, Object props) {
        if (super.widgetState == KONY_WIDGET_RESTORE) {
        	pickerView.setBackgroundStyle(getGradientBorderSkin((int[]) color, direction, (float[]) props));
        	pickerView.refreshStyle();
        }
    }

    @Override
    public final void setBorderColor(Object color) {
        if (super.widgetState == KONY_WIDGET_RESTORE) {
        	pickerView.setBackgroundStyle(getGradientBorderSkin(color));
        	pickerView.refreshStyle();
        }
    }

    @Override
    public final void setBorderWidth(Object width) {
        if (super.widgetState == KONY_WIDGET_RESTORE) {
        	pickerView.setBackgroundStyle(getUpdatedSkinWithBorderWidth(width));
        	pickerView.refreshStyle();
        }
    }

    @Override
    public final void setVisibility(boolean isVisible) {
    	// Visibility is stored first, so a view built later by getWidget uses the stored value.
    	super.setTable(ATTR_WIDGET_ISVISIBLE, isVisible);
        if (super.widgetState == KONY_WIDGET_RESTORE) {
        	pickerView.setVisibility(toVisibility(isVisible));
        }
    }

    @Override
    public final void setCornerRadius(Object cornerprops) {
        if (super.widgetState == KONY_WIDGET_RESTORE) {
        	pickerView.setBackgroundStyle(getUpdatedSkinWithCornerRadius(cornerprops));
        	pickerView.refreshStyle();
        }
    }

    @Override
    public final void setWidth(int width) {
    }

    @Override
    public final void setHeight(int height) {
    }

    @Override
    public final Object getTable(Object key) {
        // The name must be a String; interning lets the reference comparisons below match the
        // constants.
        String name = ((String) key).intern();
        if (name == SELECTED_KEY_VALUES) {
            // With no parsed columns or no selection map the result is Java null rather than nil.
            if (this.columns == null || this.columns.length == 0 || this.selections == null) {
                return null;
            }
            LuaTable outTable = new LuaTable(this.columns.length, 0);
            // Entries follow the selection map's insertion order, which is the order in which
            // columns first got a selection; {0:("a","A"),1:("x","X")} yields
            // [["a","A"],["x","X"]].
            for (Iterator iterator = this.selections.keySet().iterator(); iterator.hasNext();) {
                final int cIndex = (Integer) iterator.next();
                LuaTable keyValue = new LuaTable(2, 0);
                Selection selection = this.selections.get(cIndex);
                keyValue.list.add((selection).getKey());
                keyValue.list.add(((selection).getValue()));
                outTable.list.add(keyValue);

            }

            return outTable;
        }
        if (name == SELECTED_KEYS) {
            if (this.columns == null || this.columns.length == 0 || this.selections == null) {
                return null;
            }

            // Same order as above, but keys only: the example gives ["a","x"].
            LuaTable returnTableItems = new LuaTable(this.columns.length, 0);
            for (Iterator iterator = this.selections.keySet().iterator(); iterator.hasNext();) {
                final int cIndex = (Integer) iterator.next();
                Selection selection = this.selections.get(cIndex);
                returnTableItems.list.add((selection).getKey());
            }

            return returnTableItems;

        }
        return super.getTable(name);
    }

    @Override
    public final void setTable(Object lhsData, Object rhsData) {
        // The raw value is stored before any parsing, so getWidget can parse it again later.
        super.setTable(lhsData, rhsData);

        // Setting masterData clears masterDataMap and the other way round;
        // both rebuild the columns from the new value
        String name = ((String) lhsData).intern();
        if (name == MASTER_DATA) {
            // masterData and masterDataMap exclude each other: the other one is set to nil and the
            // columns are rebuilt from the new value, or cleared when it is nil.
            super.setTable(MASTER_DATA_MAP, LuaNil.nil);

            if (rhsData != LuaNil.nil) {
                setMasterData((LuaTable) rhsData);
            } else {
                setMasterData(null);
            }
        } else if (name == MASTER_DATA_MAP) {
            super.setTable(MASTER_DATA, LuaNil.nil);

            if (rhsData != LuaNil.nil) {
            	setMasterDataMap((LuaTable) rhsData);
            } else {
                setMasterDataMap(null);
            }
        } else if (name == SELECTED_KEYS) {
        	
        	// selectedKeys updates only the stored selections here; the wheels are scrolled by
        	// applyProperty or by getWidget.
        	if (rhsData != LuaNil.nil) {
                applySelectedKeys((LuaTable) rhsData);
            } else {
                applySelectedKeys(null);
            }
        }

        // Only a built widget forwards the change to the view.
        if (super.widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(lhsData, rhsData);
        }
    }

    @Override
    protected final void applyProperty(Object lhsData, Object rhsData) {
        // In the backup state nothing is applied, since getWidget reads every stored property when
        // it builds the view.
        if (super.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        Skin styles;
        String name = ((String) lhsData).intern();
        // The stored selections were already updated by setTable; this scrolls the wheels to them.
        if (name == SELECTED_KEYS) {
            applySelections();
        } else if (name == MASTER_DATA) {
            // Data changes rebuild the wheels from the columns that setTable has just parsed.
            rebuildPicker();
        } else if (name == MASTER_DATA_MAP) {
            rebuildPicker();
        } else if (name == ATTR_WIDGET_ISVISIBLE && rhsData != LuaNil.nil) {
            this.pickerView.setVisibility(toVisibility(((Boolean) rhsData).booleanValue()));
        } else if (name == ATTR_WIDGET_SKIN && rhsData != LuaNil.nil) {
            styles = ThemeManager.resolveThemeProperties(rhsData);
            if (styles != null) {
            	this.pickerView.setBackgroundStyle(styles);
            	this.pickerView.refreshStyle();
            }
        } else if (name == ATTR_WIDGET_FOCUS_SKIN && rhsData != LuaNil.nil) {
            styles = ThemeManager.resolveThemeProperties(rhsData);
            if (styles != null) {
            	this.pickerView.setTextStyle(styles);
            	this.pickerView.refreshStyle();
            }
        } else if (name == ON_SELECTION && rhsData != LuaNil.nil) {
        	this.pickerView.setSelectionListener(this.selectionListener);
        } else if (name == ATTR_WIDGET_MARGIN) {
        	this.pickerView.applyMargins(convertMarginsToPixels(rhsData, super.parentWidget));
        	this.pickerView.updateLayout();
        } else if (name == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
        	if (rhsData != null && rhsData instanceof LuaTable) {
        		String accessibilityLabel = getAccessibilityText((LuaTable) rhsData, null);
        		pickerView.setAccessibilityLabel(accessibilityLabel);
        	} else if (rhsData == null || rhsData == LuaNil.nil) {
        		pickerView.setAccessibilityLabel("");
        	}
        } else if (name == VIEW_TYPE && rhsData != LuaNil.nil) {
            this.pickerView.setStyleMode(((Double) rhsData).intValue());
        } else if (name == "enableHapticFeedback") {
            this.setEnableHapticFeedback(rhsData);
        } else {
            super.applyProperty(name, rhsData);
        }
    }

    @Override
    public final View getViewForAutomation() {
        return pickerView;
    }

    @Override
    public final void setWeight() {
        // The flag is set first, so a call made before the view exists is replayed by getWidget.
        this.weightSet = true;
        if (super.widgetState == KONY_WIDGET_BACKUP) {
        	return;
        }
        
        Object tempObj;
        if ((tempObj = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
            // The weight is a percentage: 50 becomes 0.5, while zero and negative weights are not
            // applied.
            float weightFloat = ((Double) tempObj).floatValue();
            if (weightFloat > 0.0) {
                // Only a positive weight is applied
            	this.pickerView.setContainerWeight(weightFloat / 100);
            }
        }
    }

    @Override
    public final String toString() {
        // getTable here goes through the override above, which passes the ID name on to the base
        // store.
        return "PickerView: " + getTable(ATTR_WIDGET_ID);
    }

    /**
     * Key and value selected in one column.
     */
    final class Selection {

        private String key;
        private String value;

        public Selection(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public final void setKey(String key) {
            this.key = key;
        }

        public final void setValue(String value) {
            this.value = value;
        }

        public final String getKey() {
            return key;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Current selection per column index.
     */
    private LinkedHashMap<Integer, Selection> selections;

    /**
     * Update the current selections. A selection is the WheelItem key and value
     * and is based on setMasterData() or setMasterDataMap(),
     * using selectedKeys, or just visual scrolling and picking.
     *
     * @param colIndex      the column
     * @param selectedValue the selected item, ignored when null
     */
    private void putSelection(int colIndex, WheelItem selectedValue) {
        // Ignored before any parse, when the map is null, and for a null item, so a missing key
        // never erases a selection.
        if (selections == null || selectedValue == null) {
            return;
        }
        Selection selection = selections.get(colIndex);
        // An existing Selection is updated in place; the put below then keeps the column's
        // original position in the map.
        if (selection != null) {
            (selection).setKey(selectedValue.label);
            selection.setValue(selectedValue.value);

        } else {
            selection = new Selection(selectedValue.label, selectedValue.value);
        }

        selections.put(colIndex, selection);
    }

    /**
     * Scrolls each wheel to its stored selection. When there are no stored
     * selections every wheel is set to its first item.
     */
    private void applySelections() {
        // If there aren't any columns, no changes required
        if (pickerView == null || columns == null) {
            return;
        }

        // No stored selections: select the first item of each wheel
        if (selections == null || selections.isEmpty()) {
            int columnCount = columns.length;

            for (int i = 0; i < columnCount; i++) {
                pickerView.selectItem(i, 0);
            }
        }

        // Get the specific ones
        for (Iterator i = this.selections.keySet().iterator(); i.hasNext();) {
            int column = (Integer) i.next();
            // Keys no longer present in the column are skipped, leaving that wheel where it is.
            int keyIndex = indexOfKey(column, selections.get(column).key);

            if (keyIndex != -1) {
                this.pickerView.selectItem(column, keyIndex);
            }
        }
    }

    /**
     * Applies selectedKeys, one key per column, to the stored selections.
     * A null or empty table clears the stored selections.
     */
    private void applySelectedKeys(LuaTable selectedKeys) {
        // Before any parse nothing is applied; the value stays stored and getWidget applies it
        // after parsing.
        if (this.columns == null) {
            return;
        }

        // A nil or empty table clears every stored selection, so applySelections falls back to the
        // first items.
        if (selectedKeys == null || selectedKeys.list.size() == 0) {
            this.selections.clear();
            return;
        }

        int ccount = selectedKeys.list.size();

        // List position i is the column index; nil entries and unknown keys leave that column's
        // selection unchanged, and entries beyond the column count find no index and are skipped.
        for (int i = 0; i < ccount; i++) {
            Object columnSelectedKey;
            if ((columnSelectedKey = selectedKeys.list.get(i)) != LuaNil.nil) {
                int keyIndex = indexOfKey(i, ((String) columnSelectedKey));
                if (keyIndex != -1) {
                    // Update the stored selection
                    putSelection(i, (new ArrayList<WheelItem>(columns[i].values())).get(keyIndex));
                }
            }
        }
    }

    /**
     * Gets the index of the WheelItem with the given key.
     *
     * @param columnIndex The index of the wheel being referenced
     * @param key             The key for the row WheelItem we are looking for
     * @return Index of key in wheel, -1 if the key is not found or the columns
     * are not set by setMasterData() or setMasterDataMap()
     */
    private int indexOfKey(int columnIndex, String key) {

        // A negative columnIndex is not checked, and key must be non-null because equals is called
        // on it.
        if (columns == null || columns.length == 0 || columnIndex > columns.length - 1) {
            return -1;
        }

        //get the labels for our given column
        LinkedHashMap<String, WheelItem> columnItems = columns[columnIndex];
        //convert to a new ArrayList to search by position
        ArrayList<WheelItem> items = (new ArrayList<WheelItem>(columnItems.values()));

        int ccount = items.size();
        for (int i = 0; i < ccount; i++) {

            if (key.equals(items.get(i).label)) {
                return i;
            }
        }
        // not found
        return -1;
    }

    /**
     * Fired when the picker item is updated, applies it to the internal store of
     * selected keys (selections), and fires onSelection, which is available
     * publicly as ON_SELECTION
     */
    private PickerView.ItemChangeListener selectionListener = new PickerView.ItemChangeListener() {

        @Override
        public void onItemChanged(int column, WheelItem item) {

            // The selection is stored before recording and before the callback, so selectedKeys
            // read inside the callback already shows this pick.
            PickerView3.this.putSelection(column, item);
            String key = item.label;
            // While automation is recording, every stored key is sent as one bracketed string in
            // selection order; keys a and x give ["a","x"].
            if(KonyMain.automationRecording && (AutomationManager.getMode() == AutomationManager.Mode.RECORD)){
                HashMap<String, Object> actionData = new HashMap<String, Object>();
                actionData.put("widgetType", "pickerview");
                actionData.put("ActionType", "selectItem");
                JSONObject metaData = new JSONObject();
                try {
                    String[] labels = new String[selections.size()];
                    String selectedLabels = "[";
                    Iterator keyVals = selections.values().iterator();
                    int iterator =0;
                    while(keyVals.hasNext()) {
                        Selection temp = (Selection)keyVals.next();
                        labels[iterator++] = temp.key;
                        selectedLabels += "\"" + temp.key + "\"" + ",";
                    }
                    // Drops the trailing comma before the closing bracket is added.
                    selectedLabels = selectedLabels.substring(0,selectedLabels.length()-1);
                    selectedLabels += "]";
                    metaData.put("selection",selectedLabels);
                } catch (JSONException e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "LuaPickerView", Log.getStackTraceString(e));
                }
                actionData.put("metadata", metaData);
                KonyApplication.getKonyAutomationVM().recordEvent(actionData, PickerView3.this, null);
            }
            Object action = null;
            if ((action = getTable(ON_SELECTION)) != LuaNil.nil) {

            	// Haptic feedback runs only when it is enabled and a view exists, and only when
            	// onSelection is set.
            	if (enableHapticFeedback && widgetView != null) {
            		widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }

                // The callback goes to the main handler as a message with what=1 and the callback
                // as obj; the bundle carries the widget, the column as a Double and the key, or
                // nil when the key is null.
                Message msgObj = Message.obtain();
                msgObj.what = 1;
                msgObj.obj = action;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", PickerView3.this);
                bundle.putSerializable("key1", new Double(column));
                bundle.putSerializable("key2", (key != null) ? key : (Serializable) LuaNil.nil);
                msgObj.setData(bundle);
                KonyMain.getActContext();
                KonyMain.getMainHandler().sendMessage(msgObj);
            }

        }
    };

    /**
     * Created once per view and reused by later setTouchListener calls; cleanup clears it.
     */
    private TouchHandler touchListener = null;
	
	/**
	 * Installs a touch listener on the picker view that forwards touch events
	 * to the widget's drag handling.
	 */
	@Override
	public final void setTouchListener() {
		super.setTouchListener();
		// pickerView must already exist, because it is dereferenced when the handler is created.
		if (touchListener == null) {
			touchListener = new TouchHandler() {

				@Override
				public void dispatchTouch(MotionEvent event) {
					handleDragEvent(event);
				}
			};
			// The handler is installed only when it is created, so repeated calls do not replace
			// it on the same view.
			this.pickerView.touchListener = touchListener;
		}
	}
}
