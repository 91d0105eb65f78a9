package app.segment;

import com.solvavo.api.ui.Skin;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.HapticFeedbackConstants;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BlockingRunnable;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Segment widget backed by a RecyclerView.
 */

public final class RecyclerSegUI extends LuaWidget implements EventHub.DataChangeListener, SegDataSource {


	/* Keys of the widget's properties in the Lua table. */

	private static String skin;
    private static String skinKey;
    private static String focusSkinKey;
    private static String alternateRowSkinKey;
    private static String dividerSkinKey;
    private static String rowTemplateKey;
    private static String footerWidgetId;
    private static String dockSectionHeadersKey;
    private static String borderSkin;
    private static String retainSelectionKey;
    private static String dataKey;
    private static String dividerEnabledKey;
    private static String dividerColor;
    private static String dividerHeight;
    private static String selectionBehaviorKey;
    private static String sections2;
    private static String contentOffsetKey;
    private static String contextData;
    private static String focusedIndexKey;
    private static String dataMapKey;
    private static String selectedIndicesKey;
    private static String onScrollKey;
    private static String onLoadKey;

    public static String dataKeyAlt;
    public static String hasHeaders;
    public static String hasFooters;
    public static String onPullKey;
    public static String dragEnabled;

    // Pull to refresh properties
    private static String pullToRefreshI18nKey;
    private static String fontName;
    private static String fontKey;
    private static String fontSizeKey;
    private static String backgroundKey;
    private static String pushToRefreshSkinKey;

    private static String autogrowModeKey;
    private static String context;
    public static String gestureA;
    public static String gestureB;
    public static String gestureC;
    public static String dragEnabledKey;
    private static String enableReorderingKey;
    private static String callbackKey;

    // Flag to enable or disable row animator
    private static String animationEnabled;

    private static String prevScrollPositionKey;

    // native objects
	private SegAdapter adapter = null;
	private RecyclerView.LayoutManager mLayoutManager = null;
	private DividerDecoration dividerDecoration = null;
	private SegListView recyclerView; // Visible RecyclerView

	private SegData state; // Stores private data for the widget.
	private ItemTouchHelper itemTouchHelper = null;
	private DragListener dragCallback; // A callback for the item touch helper
	private Object callback = null;

    private boolean allowSelection = false;
    /**
     * Set by readFlags from onPullKey. A change shifts the scroll position applied for dataKeyAlt
     * by one.
     */
    private boolean atBeginning = false;
    private boolean atEnd = false;
    private boolean headersChanged = false;
	private boolean dragFlag = false;

    private Vector<Row> rows;
    private LinkedHashSet<String> widgetIds = new LinkedHashSet<String>();
    private Vector<DataSection> sections = new Vector<DataSection>(1); //sections of data

    private com.solvavo.api.ui.ContainerWidget defaultTemplate = null;
    private com.solvavo.api.ui.ContainerWidget defaultWidget = null;

    private LuaTable dataTable;
    private Object animationData = null;

    final class RowClickFunction extends Function {
        RowClickFunction() {
            super();
        }

        @Override
        public final Object[] execute(Object[] paramObjects) throws Exception {
            // Indices arrive as Java ints. The selection is recorded even when no onRowClick
            // handler is set.
            int sectionIndex = (Integer) paramObjects[1];
            int rowIndex = (Integer) paramObjects[2];
            // the flag argument must be a Boolean
            ((Boolean) paramObjects[3]).booleanValue();

            state.selectedSection = sectionIndex;
            state.selectedRow = rowIndex;
            Object obj;

            if ((obj = RecyclerSegUI.super.getTable(onRowClickKey)) != LuaNil.nil) {
                if (enableHapticFeedback && widgetView != null) {
                    widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                // The handler receives the indices as Lua numbers, written back into the same
                // argument array.
                paramObjects[1] = LuaValues.toLuaNumber(sectionIndex);
                paramObjects[2] = LuaValues.toLuaNumber(rowIndex);
                reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) obj).execute(paramObjects);
            }
            return null;
        }
    }

    // method to check and set grid layout
    private void checkGridLayout() {
        Object table;
        Object obj;
        // Grid mode is turned on only when element 1 of the autogrow value is 1. Any other value
        // leaves the current layout manager in place.
        if ((table = super.getTable(autogrowModeKey)) != LuaNil.nil
                && (obj = LuaValues.getElementAt(table, 1)) != null
                && 1 == ((Double) obj).intValue()) {
            setGridLayout(true);
        }
    }

    private void setGridLayout(boolean applyGrid) {
        // With false, the existing layout manager is kept and only the grid flags are cleared.
        if(applyGrid){
            mLayoutManager = new SegGridLayoutManager(recyclerView);
            if (scrollEventHandler!= null && scrollEventHandler.isPullToRefreshEnabled()) {
                ((SegGridLayoutManager) mLayoutManager).setPullToRefreshHeader(true);
            }
            recyclerView.setLayoutManager(mLayoutManager);
        }
        recyclerView.setGridMode(applyGrid);
        state.gridMode = applyGrid;
    }

    /**
     * Each flag is true exactly when its key holds a non-nil value: hasHeaders sets
     * headersChanged, hasFooters sets dragFlag, onPullKey sets atBeginning, dragEnabled sets
     * atEnd.
     */
    private void readFlags(final LuaTable dataTable) {
        if (dataTable.getTable(hasHeaders)!=LuaNil.nil) {
            headersChanged = true;
        } else {
        	headersChanged = false;
        }
        if (dataTable.getTable(hasFooters)!=LuaNil.nil) {
            dragFlag = true;
        } else {
			dragFlag = false;
		}
        if (dataTable.getTable(onPullKey)!=LuaNil.nil) {
            atBeginning = true;
        }else{
        	atBeginning = false;
        }
        if (dataTable.getTable(dragEnabled)!=LuaNil.nil) {
            atEnd = true;
        } else {
        	atEnd = false;
        }
    }

	// Selects the row and, while the widget is being restored, scrolls back to it
	private void restoreScrollPosition(final Object contentOffsetValue, Object valKey) {
		LuaTable table = (contentOffsetValue != LuaNil.nil) ? (LuaTable) contentOffsetValue : null;
		setSelectedRow(table, valKey);
		int position;
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			position = state.getPosition(state.selectedSection, state.selectedRow);
			if (-1 != position) {
				final int restorePosition;
				restorePosition = position;
				// The scroll is posted so that it runs after the pending layout. Lifecycle is
				// checked again because the widget may have left the restore state before the
				// runnable runs.
				this.recyclerView.post(new Runnable() {

					@Override
					public void run() {
						if (widgetState == LuaWidget.KONY_WIDGET_RESTORE)
							((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(restorePosition,
							dividerDecoration.getDividerHeight());
					}
				});
			}
		}
	}



	// Method to set the Touch handlers for swiping operations.
	private void setSwipeEnabled(final boolean val) {
		// Repeated calls with the same value do nothing, because each object is created or
		// released only once.
		if (!val) {
			if (dragCallback!=null) {
				this.recyclerView.setDragListener(null);
				dragCallback = null;
			}
			if (itemTouchHelper!=null) {
				// Attaching to null detaches the helper from the RecyclerView before the reference
				// is dropped.
				itemTouchHelper.attachToRecyclerView(null);
				itemTouchHelper = null;
			}
		} else {
			// The drag listener must exist before the touch helper, since ItemTouchCallback wraps
			// it.
			if (dragCallback==null) {
				dragCallback = new DragHandler();
				this.recyclerView.setDragListener(dragCallback);
			}
			if (itemTouchHelper==null) {
				itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(
					dragCallback));
				itemTouchHelper.attachToRecyclerView(recyclerView);
			}
		}
	}


    // Stores a property and updates the native state it affects.
    @Override
    public final void setTable(Object key, final Object value) {

        // Every branch below compares the name with ==, so it is interned to get the one canonical
        // instance. A key field holding a string that is equal but not interned would never match.
        String name = ((String) key).intern();

        if (name == dataKey) {
			BlockingRunnable task;
			// setData must run on the main thread. The calling thread waits in awaitCompletion
			// until it has finished, so the data is applied before setTable returns. This key is
			// never stored through super.setTable.
			KonyMain.runOnMainThread((Runnable) (task = new BlockingRunnable(new Runnable() {

                // Sets the data on the main thread; the caller waits for it.
				@Override
				public void run() {
					RecyclerSegUI.this.setData((value!=LuaNil.nil) ? (LuaTable) value : null,
						null);
				}
			})));
            task.awaitCompletion();
        } else if (name == contentOffsetKey) {
			// A new content offset clears the saved previous scroll position before it is stored.
			super.setTable(RecyclerSegUI.prevScrollPositionKey, null);
			super.setTable(name, value);
		} else if (name == onScrollKey) {
			restoreScrollPosition((value != LuaNil.nil) ? (LuaTable) value : null, onScrollKey);
			// The saved previous scroll position is cleared after the selection is applied.
			super.setTable(RecyclerSegUI.prevScrollPositionKey, null);
		} else if (name == onLoadKey) {
			setSelectedRows((value != LuaNil.nil) ? (LuaTable) value : null, onLoadKey);
		} else if (name == dataMapKey) {
            // Both null and nil clear the data map. It is kept in a field, not stored through
            // super.setTable.
            dataTable = ((value == null) || (value == LuaNil.nil)) ? null : (LuaTable) value;

        } else if (name == rowTemplateKey) {

			// A null or nil template is ignored, and restoreProperty is skipped as well. A String
			// value is resolved through getCachedValue.
			if ((value == null) || (value == LuaNil.nil))
				return;

			Object widgetValue = value;
			if (value instanceof String)
				widgetValue = getCachedValue(value);

			com.solvavo.api.ui.ContainerWidget newTemplate = (com.solvavo.api.ui.ContainerWidget) widgetValue;
			widgetIds.clear();
			int sectionCount = (sections != null) ? sections.size() : 0;
			for (int i = 0; i < sectionCount; i++) {
				DataSection section = sections.get(i);
				Row headerRow = section.headerRow;
				if (headerRow != null && headerRow.template != null && headerRow.template != defaultTemplate) {
					resetTemplate(headerRow.template);
				}
				Vector sectionRows = section.rows;
				int rowCount = sectionRows.size();
				// rows that used the old default template take the new one
				for (int j = 0; j < rowCount; j++) {
					Row row = ((RowEntry) sectionRows.get(j)).row;
					// Rows that used the old default row widget take the new template. Rows with
					// their own template are reset instead.
					if (row.template == defaultWidget) {
						row.template = newTemplate;
					} else if (row.template != null) {
						resetTemplate(row.template);
					}
					row.animationType = updateRowAnimator(row.template, row);
				}
				for (int j = 0; j < rowCount; j++) {
					sectionRows.get(j);
				}
			}
			// The new row template is installed only after every row has been reassigned.
			setRowWidget(newTemplate, defaultWidget);
			resetTemplate(defaultWidget);
			if (defaultTemplate != null) {
				resetTemplate(defaultTemplate);
			}
			updateItemState(1);
        } else if (name == footerWidgetId) {

			if(value == null || value == LuaNil.nil)
				return;

			Object widgetValue = value;
			if(value instanceof String)
				widgetValue = getCachedValue(value);

			com.solvavo.api.ui.ContainerWidget newTemplate = (com.solvavo.api.ui.ContainerWidget) widgetValue;
			widgetIds.clear();
			int sectionCount = (sections != null) ? sections.size() : 0;
			for (int i = 0; i < sectionCount; i++) {
				DataSection section = sections.get(i);
				Row headerRow = section.headerRow;
				// Header rows whose template is the old default template take the new footer
				// template. Other header templates are reset.
				if (headerRow.template != null) {
					if (headerRow.template == defaultTemplate) {
						headerRow.template = newTemplate;
					} else if (headerRow.template != null) {
						resetTemplate(headerRow.template);
					}
				}
				Vector sectionRows = section.rows;
				int rowCount = sectionRows.size();
				for (int j = 0; j < rowCount; j++) {
					Row row = ((RowEntry) sectionRows.get(j)).row;
					if (row.template != null && row.template != defaultWidget) {
						resetTemplate(row.template);
					}
				}
			}
			setFooterWidget(newTemplate, defaultTemplate);
			resetTemplate(defaultTemplate);
			resetTemplate(defaultWidget);
        } else if (name == retainSelectionKey) {
			// Null and nil both mean false.
			state.retainSelection = ((value == null) || (value == LuaNil.nil)) ? false : ((Boolean) value).booleanValue();
		} else if (name == focusedIndexKey) {
			restoreScrollPosition((value != LuaNil.nil) ? (LuaTable) value : null, focusedIndexKey);
		} else if (name == contextData) {
			setSelectedItem((value != LuaNil.nil) ? (LuaTable)value : null, contextData);
        } else if (name == selectedIndicesKey) {
			// behaviours 0 and 1 keep a single selected item
			if (state.selectionBehavior!=0 && state.selectionBehavior!=1) {
				setSelectedRows((value != LuaNil.nil) ? (LuaTable) value : null, selectedIndicesKey);
			} else {
				setSelectedItem((value != LuaNil.nil) ? (LuaTable)value : null, selectedIndicesKey);
			}
        }else if(name == context){
            animationData = ((value == null) || (value == LuaNil.nil)) ? null : value;
            updateRowAnimator(null,null);
		} else {
			// Divider colour and height are stored only while dividerEnabledKey is true. When it
			// is nil or false, the method returns before storing and before restoreProperty, so
			// the value is dropped.
			if ((name != dividerColor) && (name != dividerHeight)) {
				if (name == selectionBehaviorKey) {
					if ((value != null) && (value != LuaNil.nil)) {
						int selType = ((Double) value).intValue();
						// updateItemState runs before the new behaviour is stored, and only when
						// the behaviour actually changes.
						if (state.selectionBehavior != selType) {
							updateItemState(1);
							state.selectionBehavior = selType;
						}
					}
				} else if (name == sections2 && (value != null) && (value != LuaNil.nil)) {
					updateItemState(1);
					readStoredProperties((LuaTable) value);
				}
			} else {
				Object divEnabled = super.getTable(RecyclerSegUI.dividerEnabledKey);
				if ((divEnabled == LuaNil.nil) || !((Boolean) divEnabled).booleanValue()) {
					return;
				}
			}
            super.setTable(name, value);
        }

		// restoreProperty runs only during restore. The early returns above (null templates,
		// disabled dividers) skip it.
		if(widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			restoreProperty(name, value);
		}
    }

    // Applies a stored property to the native views.
    @Override
    protected final void applyProperty(Object key, Object val) {

		// Nothing is applied to native views while the widget is being backed up.
		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP)
			return;

		if (key == dataKey) {
			// The layout manager is rebuilt for grid or linear mode. In grid mode, the
			// pull-to-refresh header flag is carried over.
			if (state.gridMode) {
				mLayoutManager = new SegGridLayoutManager(this.recyclerView);
				if (scrollEventHandler!= null && scrollEventHandler.isPullToRefreshEnabled()) {
					((SegGridLayoutManager) mLayoutManager).setPullToRefreshHeader(true);
				}
			} else {
				mLayoutManager = new LinearLayoutManager(
					KonyMain.getActContext());
				mLayoutManager.setAutoMeasureEnabled(false);
			}
			this.recyclerView.setLayoutManager(mLayoutManager);
		} else if (key == rowTemplateKey) {
			if (state.gridMode) {
				mLayoutManager = new SegGridLayoutManager(this.recyclerView);
				if (scrollEventHandler!= null && scrollEventHandler.isPullToRefreshEnabled()) {
					((SegGridLayoutManager) mLayoutManager).setPullToRefreshHeader(true);
				}
			} else {
				mLayoutManager = new LinearLayoutManager(
					KonyMain.getActContext());
				mLayoutManager.setAutoMeasureEnabled(false);
			}
			this.recyclerView.setLayoutManager(mLayoutManager);
		} else if (key == footerWidgetId) {
			if (state.gridMode) {
				mLayoutManager = new SegGridLayoutManager(this.recyclerView);
				if (scrollEventHandler!= null && scrollEventHandler.isPullToRefreshEnabled()) {
					((SegGridLayoutManager) mLayoutManager).setPullToRefreshHeader(true);
				}
			} else {
				mLayoutManager = new LinearLayoutManager(
					KonyMain.getActContext());
				mLayoutManager.setAutoMeasureEnabled(false);
			}
			this.recyclerView.setLayoutManager(mLayoutManager);
		} else if ((key == focusedIndexKey) || (key == selectedIndicesKey)
			|| (key == contextData)) {
			return;
		} else if ((key == onScrollKey) || (key == onLoadKey)) {
            // Restore scroll position
            KonyApplication.getKonyLoggerInstance().log(0,"LuaRecyclerSegUI", "Setting SEGUI SELECTED INDEX as : " + val);
            try {
                // Behaviours other than 0 and 1 allow several selected rows, so the whole adapter
                // is refreshed instead of one row.
                if ((state.selectionBehavior != 0) && (state.selectionBehavior != 1)) {
                    refreshAdapter();
                    return;
                }
                int index = state.getPosition(state.selectedSection, state.selectedRow);
                // -1 means the selected section and row map to no position. Under behaviour 1, the
                // row holding the old selection is redrawn and the selection is cleared.
                if (-1 == index) {
                    if ((state.selectionBehavior == 1) && (state.selectedItem != null)) {
                        refreshSelectedRow();
                        state.selectedItem = null;
                    }
                    return;
                }

                if (val != LuaNil.nil) {
                    Vector indexPath = ((LuaTable) val).list;
                    // Two shapes are accepted: a nested {section, {row}} or a flat {section, row}.
                    // The selection is applied only when the given path equals the currently
                    // selected section and row.
                    if (indexPath.size() == 0) {
                        return;
                    }
                    if (!indexPath.isEmpty()) {
                        int section;
                        int row;
                        Object first;
                        if ((first = indexPath.get(0)) instanceof LuaTable) {
                            Vector sectionPath = ((LuaTable) first).list;
                            section = LuaValues.normalizeIndex(((Double) sectionPath.get(0)).intValue(), 0);
                            Object rowPath;
                            if (!((rowPath = sectionPath.get(1)) instanceof LuaTable)) {
                                KonyApplication.getKonyLoggerInstance().log(0,
                                                      "LuaRecyclerSegUI",
                                                      "Invalid input params");
                                return;
                            }
                            row = LuaValues.normalizeIndex(((Double) ((LuaTable) rowPath).list.get(0)).intValue(), 0);
                        } else {
                            section = LuaValues.normalizeIndex(((Double) indexPath.get(0)).intValue(), 0);
                            row = LuaValues.normalizeIndex(((Double) indexPath.get(1)).intValue(), 0);
                        }
                        if ((section != state.selectedSection) || (row != state.selectedRow)) {
                            return;
                        }
                    }
                }

                // Under behaviour 1, the previously selected row is redrawn first. selectedItem is
                // then moved to the newly selected position.
                if ((state.selectionBehavior == 1) && (state.getPositionOf(state.selectedItem) != index)) {
                    //deselect previous index
                    refreshSelectedRow();
                    // update the new row view holder
                    state.selectedItem = state.getItemAt(state.getPosition(state.selectedSection, state.selectedRow));
                }
                if (index != -1) {
                    // call the api to provide information about the selection change
                    adapter.updateRowState(state.selectedSection, state.selectedRow, 1);
                }
                // A scroll happens only when an index path was given. The offset equals the
                // divider height, so the divider above the row stays visible.
                if (val != LuaNil.nil) // scroll to the appropriate location using LayoutManager
                    ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(index,
                                                                                      dividerDecoration.getDividerHeight());
            } catch (IllegalStateException e) {
                KonyApplication.getKonyLoggerInstance().log(0,
                                      "LuaRecyclerSegUI",
                                      "caught exception - "
                + e.getMessage());
            }
			return;
		} else if (key == skin) {
			if ((val == null) || (val == LuaNil.nil)) {
				this.recyclerView.setSkin(null);
				return;
			}

			com.solvavo.api.ui.Skin image = null;
			if (null == (image = ResourceLookup.getSkin(val))) {
				this.recyclerView.setSkin(null);
			} else
				this.recyclerView.setSkin(image);
			return;
		} else if (key == RecyclerSegUI.skinKey) {		//skin
			com.solvavo.api.ui.Skin image = null;
			if ((val != null) && (val != LuaNil.nil)) {
				image = ResourceLookup.getSkin(val);
			}
			state.rowSkin = image;
			if (adapter!=null)
				adapter.resetRowSkins();
			refreshAdapter();
			return;
		} else if (key == RecyclerSegUI.focusSkinKey){ //focus skin
			com.solvavo.api.ui.Skin image = null;
			if ((val != null) && (val != LuaNil.nil)) {
				image = ResourceLookup.getSkin(val);
			}
			state.focusSkin = image;
			if (adapter!=null) {
				adapter.resetRowSkins();
				adapter.resetFocusSkins();
			}
			refreshAdapter();
			return;
		} else if(key == RecyclerSegUI.alternateRowSkinKey) { // for alternate row skin
			com.solvavo.api.ui.Skin image = null;
			if ((val != null) && (val != LuaNil.nil)) {
				image = ResourceLookup.getSkin(val);
			}
			state.alternateRowSkin = image;
			if(adapter!=null)
				adapter.resetFocusSkins();
			refreshAdapter();
			return;
		} else if(key == RecyclerSegUI.borderSkin) { // for border skin
			com.solvavo.api.ui.Skin image = null;
			if ((val != null) && (val != LuaNil.nil)) {
				image = ResourceLookup.getSkin(val);
			}
			state.borderSkin = image;
			if(adapter!=null){
				adapter.resetRowSkins();
				adapter.resetFocusSkins();
			}
			refreshAdapter();
			return;
		} else if (key == RecyclerSegUI.dividerSkinKey) {	//divider skin
			if ((val != null) && (val != LuaNil.nil)) {
				com.solvavo.api.ui.Skin image = ResourceLookup.getSkin(val);
				if (image != null) {
					state.dividerSkin = image;
				} else {
					state.dividerSkin = null;
				}
			} else {
				state.dividerSkin = null;
			}
			refreshAdapter();
			return;
		} else if (key == ATTR_WIDGET_ISVISIBLE && val != LuaNil.nil) {
			boolean flag = ((Boolean) val).booleanValue();
			int cvalue = toViewVisibility(flag);
			this.recyclerView.setViewVisibility(cvalue);
			return;
		} else if (key == dividerHeight) {	//divider height
			// A nil height falls back to toPixels(1). Otherwise the Lua number is truncated to an
			// int before conversion, so 2.7 becomes toPixels(2).
			if(dividerDecoration!=null)
				dividerDecoration.setDividerHeight((val != LuaNil.nil) ? com.solvavo.api.ui.Skin.dpToPx(((Double) val).intValue()) : com.solvavo.api.ui.Skin.dpToPx(1));
			refreshAdapter();
			return;
		} else if (key == dividerColor) {	//divider color
			int cachedValue = parseSkinValue((val != LuaNil.nil) ? (String) val : null);
			if(dividerDecoration!=null)
				dividerDecoration.setDividerColor(cachedValue);
			refreshAdapter();
			return;

		} else if (key == retainSelectionKey && val != LuaNil.nil) {
			refreshAdapter();
			return;
		} else if (key == selectionBehaviorKey) {
			if ((val == null) || (val == LuaNil.nil)) {
				return;
			}
			// The adapter is refreshed only when the stored behaviour differs from the one last
			// applied.
			if (state.selectionBehavior != state.appliedSelectionBehavior) {
				refreshAdapter();
			}
			return;
		} else if (key == sections2) {
			if ((val == null) || (val == LuaNil.nil)) {
				return;
			}
			updateItemState(0);
			refreshAdapter();
			return;
		} else if (key == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
			Object gridValue;
			// Only element 1 of the value is used. A missing or nil element leaves the height
			// unchanged.
			if (null == (gridValue = LuaValues.getElementAt(val, 1))
				|| gridValue == LuaNil.nil)
				return;

			containerHeightReference = ((Double) gridValue).intValue();
			applyHeight();

		} else if ((key == dataMapKey) || (key == rowTemplateKey) || (key == footerWidgetId)) {
			refreshAdapter();
			return;
		} else if (key == ATTR_WIDGET_CONTAINER_HEIGHT) {
			Object gridValue;
			if (null == (gridValue = LuaValues.getElementAt(val, 1))
				|| gridValue == LuaNil.nil)
				return;

			containerHeight = ((Double) gridValue).floatValue();
			applyHeight();

		}else if (key == RecyclerSegUI.dataKeyAlt) {
			if (val == null || val == LuaNil.nil) {
				return;
			}
            // The first visible position is read before edge rows are trimmed and re-added. If the
            // pull header appears or disappears, the position shifts by one so the same row stays
            // in view. For example, 5 becomes 6 when the header is added and 4 when it is removed.
            int position = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
            boolean previousAtBeginning = atBeginning;
            trimEdgeRows();
            readFlags((LuaTable) val);
        	if (headersChanged || dragFlag || atBeginning || atEnd) {
                this.recyclerView.setRefreshHandler(scrollEventHandler);
            }
			if (scrollEventHandler!=null && scrollEventHandler.isPullToRefreshEnabled()) {
				addHeaderRow();
			}
			if (scrollEventHandler!=null && scrollEventHandler.isPushToRefreshEnabled()) {
				addFooterRow();
			}

            // Adjust scroll position
			boolean consecAtBeginning = atBeginning;
			if (previousAtBeginning && !consecAtBeginning) {
	    		position--;
			} else if (!previousAtBeginning && consecAtBeginning) {
				position++;
			}

			((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, dividerDecoration.getDividerHeight());

		} else if (key == pullToRefreshI18nKey) {
			if (val != null && val != LuaNil.nil) {
				this.recyclerView.setPullToRefreshI18nKey((String) val);
			} else {
				this.recyclerView.setPullToRefreshI18nKey(null);
			}
		} else if (key == fontName) {
			if (val != null && val != LuaNil.nil) {
				this.recyclerView.setFontName((String)val);
			} else {
				this.recyclerView.setFontName(null);
			}
		} else if (key == fontKey) {
			if (val != null && val != LuaNil.nil) {
				this.recyclerView.setFontKey((String)val);
			} else {
				this.recyclerView.setFontKey(null);
			}
		} else if (key == fontSizeKey) {
			if (val != null && val != LuaNil.nil) {
				this.recyclerView.setFontSize((String)val);
			} else {
				this.recyclerView.setFontSize(null);
			}
		} else if (key == backgroundKey) {
			if (val != null && val != LuaNil.nil) {
				com.solvavo.api.ui.Skin image = ResourceLookup.getSkin(val);
				this.recyclerView.setBackgroundSkin((image != null) ? image : null);
			} else {
				this.recyclerView.setBackgroundSkin((com.solvavo.api.ui.Skin) null);
			}
		} else if (key == pushToRefreshSkinKey) {
			if (val != null && val != LuaNil.nil) {
				com.solvavo.api.ui.Skin image = ResourceLookup.getSkin(val);
				this.recyclerView.setPushToRefreshSkin((image != null) ? image : null);
			} else {
				this.recyclerView.setPushToRefreshSkin((com.solvavo.api.ui.Skin) null);
			}
		}else if(key == dockSectionHeadersKey) {
			if (val != null && val != LuaNil.nil) {
				// When false, resources are released. When true, the current row count is
				// preloaded and the row view provider is set up. Nil releases resources without a
				// refresh.
				allowSelection = ((Boolean) val).booleanValue();
				if(!allowSelection)
				    releaseResources();
				else {
                	if(rows!=null && rows.size()>0) {
	                	recyclerView.preloadRows(rows.size());
	                }
				    setupRowViewProvider();
				}
	            refreshAdapter();
			} else {
				releaseResources();
			}
		}else if ((key == gestureA) || (key == gestureB) || (key == gestureC) || (key == dragEnabledKey)) {
			this.recyclerView.setGestureSource(this);
		} else if (key == enableReorderingKey) {
			// A value that toBoolean cannot convert disables reordering.
			Object obj = LuaValues.toBoolean(val);
			if (obj == null) {
				setSwipeEnabled(false);
				return;
			}
			setSwipeEnabled(((Boolean) obj).booleanValue());
		} else if (key == callbackKey) {
			// Anything that is not a Function clears the callback.
			if (null == val || !(val instanceof Function)) {
				this.callback = null;
				return;
			}
			this.callback = val;
		} else if (key == animationEnabled) {
			// A value that toBoolean cannot convert turns row animation off.
			Object obj = LuaValues.toBoolean(val);
			if (obj == null) {
				this.recyclerView.rowAnimationEnabled = false;
				return;
			}
			this.recyclerView.rowAnimationEnabled =  ((Boolean)obj).booleanValue();
		} else if (key == contentOffsetKey) {
			// Only a LuaTable offset is applied. Anything else is ignored.
			if (!(val != null && val != LuaNil.nil && val instanceof LuaTable)) {
				return;
			}
			setScrollPosition((LuaTable)val);
		} else if(key == "enableHapticFeedback") {
			setEnableHapticFeedback(val);

		} else {
			super.applyProperty(key, val);
		}
    }
}
