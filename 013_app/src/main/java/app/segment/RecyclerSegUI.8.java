package app.segment;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gj;
import com.solvavo.api.ui.il;
import com.solvavo.api.ui.jy;
import com.solvavo.api.ui.na;
import com.solvavo.api.ui.nc;
import com.solvavo.api.ui.nk;
import com.solvavo.api.ui.rv;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public final class RecyclerSegUI extends LuaWidget implements EventHub.DataChangeListener, SegDataSource {

    private RowAdapter adapter = null;
    private RecyclerView.LayoutManager mLayoutManager = null;
    private DividerDecoration dividerDecoration = null;
    private SegListView recyclerView;

    // Row and selection state of the segment.
    private SegData state;

    private boolean screenLevelWidget;

    private ItemTouchHelper itemTouchHelper = null;
    private RecyclerListDragListener dragCallback;

    private Vector<Row> rows;
    private Vector<Row> footerHolders;
    private rv ngsEh1;
    private SectionLayout dataChangeListener;
    private String contextString;

    private static String skinKey;
    private static String autogrowModeKey;
    private static String prevScrollPositionKey;

    private Object cachedRowData = null;
    private Object cachedSectionData = null;
    /**
     * The insertion order of this set is the order in which widgets are bound.
     */
    private LinkedHashSet<String> widgetIds = new LinkedHashSet<String>();
    private Vector<DataSection> sections = new Vector<DataSection>(1);
    private HashMap<String, Object> extraAttributes = new HashMap<String, Object>();
    private LuaTable dataTable;

    /**
     * A null map turns off per-type widget resets in applyRowData.
     */
    private Map<LuaWidget.b, HashSet<String>> attributeMap = null;

    /**
     * Binds one row's data to the row template. A null holder means a measuring bind: mWidget is
     * used directly as the template. Data keys are looked up through dataTable for each id in
     * widgetIds.
     */
    protected final void applyRowData(SegmentAdapter.RowHolder holder, Hashtable dataForWidget, jy mWidget) {
        jy cParent;
        if (holder != null) {
            cParent = holder.template;
        } else {
            cParent = mWidget;
        }
        cParent.setWidgetInSegUIEventListener(ngsEh1, cParent);
        Hashtable resetDataTable = dataTable.map;

        for (String segID : widgetIds) {
            LuaTable table;
            Object o = cParent.getTable(segID);
            if (o != null && o != LuaNil.nil) {
                table = (LuaTable) o;
                LuaWidget widget = (LuaWidget) table;
                Object ob;
                // Reusing a template needs a reset against mWidget before new row data is applied.
                // Without it, properties from the previous row would leak into this one. A null
                // attributeMap turns resets off.
                if ((attributeMap != null) && (ob = mWidget.getTable(segID)) != null && ob != LuaNil.nil) {
                    LuaWidget.b widgetType = widget.getSegUIWidgetType();
                    // Flex layout params must exist before resetWidget runs.
                    if (widget.flexParams == null) {
                        widget.setFlexLayoutParams();
                    }
                    ViewUtil.prepareForReset(widget.getWidget());
                    widget.resetWidget((LuaWidget) ob, attributeMap.get(widgetType));
                }
                widget.setWidgetInSegUIEventListener(ngsEh1, cParent);
                Object mapStringKey = resetDataTable.get(segID);
                if (mapStringKey != null) {
                    WidgetEvent segUIWidgetDataChangeHolder = widget.mSegUIWidgetDataChangeHolder;
                    // The data-change holder is created once per widget and only when a real
                    // holder exists. Binding for measurement never creates one.
                    if (segUIWidgetDataChangeHolder == null && holder != null) {
                        segUIWidgetDataChangeHolder = new WidgetEvent(holder.itemView, mapStringKey);
                        segUIWidgetDataChangeHolder.rowTemplate = cParent;
                        widget.setWidgetInSegUIDataChageListener(dataChangeListener, segUIWidgetDataChangeHolder);
                    }

                    // Without a holder, an nc widget has its data-change listener cleared.
                    if (table instanceof nc && holder == null) {
                        widget.setWidgetInSegUIDataChageListener(dataChangeListener, null);
                    }

                    Object rowItem = dataForWidget.get(mapStringKey);

                    if (rowItem != null && rowItem != LuaNil.nil) {
                        if (rowItem instanceof LuaTable) {

                            LuaTable rowTable = (LuaTable) rowItem;
                            copyProperties(table, rowTable);

                            // An empty data table on an na or nc widget is stored as the widget's
                            // default property value instead of being ignored.
                            if (rowTable.map.size() == 0 && (table instanceof na || table instanceof nc)) {
                                table.setTable(widget.getWidgetDefaultProperty(), rowItem);
                            }
                        } else {
                            table.setTable(widget.getWidgetDefaultProperty(), rowItem);
                        }
                        // The contextual widget only gets per-row values when selectionBehavior is
                        // 1 or 2 and the holder still has a valid adapter position.
                        if (holder != null && (table instanceof na || table instanceof nc)
                                && table.getTable(LuaWidget.ATTR_WIDGET_ID).equals(contextString)
                                && (state.selectionBehavior == 2 || state.selectionBehavior == 1)) {
                            // Show the row's normal or selected value on the contextual widget
                            int adapterPosition;
                            Row row;
                            RowContext context;
                            if ((adapterPosition = holder.getAdapterPosition()) != -1
                                    && (context = (row = state.getRow(adapterPosition)).context) != null) {
                                // Each value is cached on the row context the first time the row
                                // is bound. Later binds reuse it, so originalValue keeps the first
                                // value read from the widget.
                                if (context.originalValue == null) {
                                    if (table instanceof na) {
                                        context.originalValue = ((na) table).nO();
                                    } else {
                                        context.originalValue = ((nc) table).nQ();
                                    }
                                }
                                if (context.normalValue == null) {
                                    // cachedSectionData and cachedRowData must be Strings or null,
                                    // because they are cast here.
                                    context.normalValue = cachedSectionData != null ? (String) cachedSectionData : null;
                                }
                                if (context.selectedValue == null) {
                                    context.selectedValue = cachedRowData != null ? (String) cachedRowData : null;
                                }
                                // The normal value is written first and then replaced when the row
                                // is selected, so the order of these two writes matters.
                                table.setTable(na.abP, context.normalValue);
                                if (row.selected) {
                                    table.setTable(na.abP, context.selectedValue);
                                }
                            }
                        }
                        // Visibility is only re-evaluated for a widget whose visible flag is true,
                        // so a widget hidden this way stays hidden. An empty string hides it,
                        // except on input widgets.
                        if ((Boolean) table.getTable(ATTR_WIDGET_ISVISIBLE)) {
                            if (rowItem.equals("") && !widget.isInputWidget()) {
                                widget.setVisibility(false);
                            } else {
                                widget.setVisibility(true);
                            }
                        }
                    } else {
                        // No data for this widget: hide it unless it is an input widget or a container.
                        rowItem = new LuaTable();
                        if (!(table instanceof nk) && !(table instanceof jy)
                                && (Boolean) table.getTable(ATTR_WIDGET_ISVISIBLE) && !widget.isInputWidget()) {
                            widget.setVisibility(false);
                            // Skipping here also skips the reset-property update and the il
                            // child-visibility pass below for this widget.
                            continue;
                        }
                    }
                    if (rowItem instanceof LuaTable) {
                        updateResetPropsToSegmentWidgets(widget, (LuaTable) rowItem);
                    }

                }
                // An il widget is shown only when its own visible flag is true and at least one
                // child is visible. A flag that does not coerce counts as visible.
                if (table instanceof il) {
                    boolean vis = false;
                    jy lViewWidget = (jy) table;
                    for (LuaWidget w : lViewWidget.VF) {
                        LuaTable child = (LuaTable) w;
                        Object changed = child.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
                        boolean childVisibility = true;
                        Object defaultValue = LuaValues.coerce(changed, 0);
                        if (defaultValue != null) {
                            childVisibility = (Boolean) defaultValue;
                        }
                        if (childVisibility) {
                            vis = true;
                            break;
                        }
                    }
                    boolean isCurrentVisble = true;
                    Object currVisbility = table.getTable(ATTR_WIDGET_ISVISIBLE);
                    Object defaultValue = LuaValues.coerce(currVisbility, 0);
                    if (defaultValue != null) {
                        isCurrentVisble = (Boolean) defaultValue;
                    }
                    if (vis && isCurrentVisble) {
                        lViewWidget.setVisibility(true);
                    } else {
                        lViewWidget.setVisibility(false);
                    }
                }
            }
        }
        // The template itself gets data stored under its own id. If there is none, an empty table
        // is used so that reset properties are still applied.
        String id = (String) cParent.getTable(ATTR_WIDGET_ID);
        if ((attributeMap != null)) {
            HashSet<String> set = attributeMap.get(cParent.getSegUIWidgetType());
            if (set != null) {
                ViewUtil.prepareForReset(cParent.getWidget());
                cParent.resetWidget(mWidget, set);
            }
        }
        Object rowItem = dataForWidget.get(id);
        if (rowItem instanceof LuaTable) {
            copyProperties(cParent, (LuaTable) rowItem);
        } else {
            rowItem = new LuaTable();
        }
        updateResetPropsToSegmentWidgets(cParent, (LuaTable) rowItem);
        WidgetEvent segUIWidgetDataChangeHolder = cParent.mSegUIWidgetDataChangeHolder;
        if (segUIWidgetDataChangeHolder == null && holder != null) {
            segUIWidgetDataChangeHolder = new WidgetEvent(holder.itemView, id);
            segUIWidgetDataChangeHolder.rowTemplate = cParent;
            cParent.setWidgetInSegUIDataChageListener(dataChangeListener, segUIWidgetDataChangeHolder);
        }
    }

    private static int pendingOne;
    private GestureHandler dragListener = null;

    // Scroll offset and first visible row, saved so the position can be restored
    private LuaTable getScrollPosition() {
        if (widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            if (recyclerView == null) return null;
            if (mLayoutManager == null) return null;

            LuaTable position = null;
            int y = -1;
            int x = 0;
            int firstItem = -1;
            if ((firstItem = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition()) != -1) {
                View v = ((LinearLayoutManager) mLayoutManager).getChildAt(0);
                int top = Math.abs(v.getTop());
                if (firstItem > 0) {
                    // y is the sum of the row heights before the first visible row plus how far
                    // that row is scrolled off the top. With 100 px rows, a 2 px divider, first
                    // row 3 and top -40, y = 3 * 102 + 40 = 346.
                    y = getTotalRowHeight(firstItem) + top;
                } else {
                    y = top;
                }
                position = new LuaTable(2, 0);
                position.setTable("x", LuaValues.toLuaNumber(x));
                position.setTable("y", LuaValues.toLuaNumber(y));
                position.setTable("rowPosition", getFirstVisibleIndex());
            }
            return position;
        }
        return null;
    }

    final class RowClickFunction extends Function {

        private RecyclerSegUI owner = RecyclerSegUI.this;

        RowClickFunction() {

        }

        @Override
        public final Object[] execute(Object[] args) throws Exception {
            // Section and row arrive zero-based and are stored that way in the model before being
            // converted to Lua indices.
            int section = ((Integer) args[1]).intValue();
            int row = ((Integer) args[2]).intValue();
            boolean selected = ((Boolean) args[3]).booleanValue();
            owner.state.selectedSection = section;
            owner.state.selectedRow = row;
            Object obj = RecyclerSegUI.super.getTable(onRowClickKey);

            // Haptic feedback and the UI event report happen only when an onRowClick handler is
            // set.
            if (obj != LuaNil.nil) {
                if (owner.enableHapticFeedback) {
                    if (owner.PG != null) {
                        owner.PG.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    }
                }
                // The incoming args array is changed in place and passed on to onRowClick.
                Object postProcessedArgs[] = args;
                postProcessedArgs[1] = LuaValues.toLuaIndex(section);
                postProcessedArgs[2] = LuaValues.toLuaIndex(row);

                owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) obj).execute(postProcessedArgs);
            }
            return null;
        }
    }

    /**
     * Finds the row that contains the saved y and scrolls so that row starts at a negative offset.
     * For y = 346 with 102 px rows, row 3 starts at 306, so the offset is -40.
     */
    private void setScrollPosition(LuaTable position) {
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        if (recyclerView == null) return;

        long mSpecBase = SegItemView.Dimension.parse(position.getTable("y"));

        int yVal = (int) (SegItemView.Dimension.toPixels(mSpecBase, 268435456L, recyclerView.getMeasuredHeight()));

        int[] finalPos = null;
        if (sections == null || sections.isEmpty() || yVal < 0) return;
        int totalRowHeight = 0;
        final int rowCount = adapter.getItemCount();
        // Rows without a template are skipped here exactly as in getTotalRowHeight. If the two
        // differed, a saved position would not restore to the same row.
        for (int i = 0; i < rowCount; i++) {
            Row r = null;
            if ((r = state.getRow(i)) != null && r.template != null) {
                int height = getRowHeight(r) + dividerDecoration.getDividerHeight();
                if (yVal <= totalRowHeight + height) {
                    finalPos = new int[]{i, totalRowHeight};
                    break;
                } else {
                    totalRowHeight = totalRowHeight + height;
                }
            }

        }
        if (finalPos != null && finalPos.length >= 2) {
            final int[] pos = finalPos;
            final int offset = pos[1] - yVal;
            // The scroll is posted so it runs after layout, and it is dropped if the widget has
            // left restore state by then.
            recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                        ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(pos[0], offset);
                    }
                }
            });
        }
    }

    private void restoreScrollPosition(int value) {
        Object position;
        // Only restores when value matches pendingOne and cleanup has saved a position.
        if (value == pendingOne && ((position = super.getTable(prevScrollPositionKey)) != LuaNil.nil)) {
            setScrollPosition((LuaTable) position);
        }
    }

    /**
     * Pixel offset of the top of row firstItem, including one divider per counted row.
     */
    private int getTotalRowHeight(int firstItem) {
        if (sections == null || sections.isEmpty()) {
            return 0;
        }
        int totalHeight = 0;
        final int rowCount = adapter.getItemCount();

        if (firstItem < 0 && firstItem >= rowCount) {
            return 0;
        }

        Row r = null;

        for (int i = 0; i < firstItem; i++) {
            if ((r = state.getRow(i)) != null && r.template != null) {
                totalHeight = totalHeight + getRowHeight(r) + dividerDecoration.getDividerHeight();
            }
        }
        return totalHeight;
    }

    // Row height in pixels; an auto-growing row is bound to its data and measured.
    private int getRowHeight(Row row) {
        int rowHeight = 0;
        jy rowWidget = row.template;
        // Autogrow is on only when the template's autogrow value coerces to 1.
        Object autoGrow = rowWidget.getTable(autogrowModeKey);
        boolean autogrow = false;
        if (autoGrow != LuaNil.nil) {
            Object a = LuaValues.coerce(autoGrow, 1);
            if (a != null && 1 == ((Double) a).intValue()) {
                autogrow = true;
            }
        }
        if (!autogrow) {
            LuaTable widgetData = (LuaTable) row.data;
            // A height in the row's own data for the template id takes precedence over the
            // template's height.
            Object cehck = widgetData.map.get(row.template.getTable("id"));
            Object height = null;
            if (cehck != null) {
                height = ((LuaTable) cehck).getTable(ATTR_WIDGET_HEIGHT);
            }
            if (height == LuaNil.nil || height == null) {
                height = row.template.getTable(ATTR_WIDGET_HEIGHT);
            }

            long mSpecBase = SegItemView.Dimension.parse(height);

            rowHeight = (int) (SegItemView.Dimension.toPixels(mSpecBase, 805306368L, recyclerView.getMeasuredHeight()));
        } else {
            // An auto-growing row is bound to its data with no holder and measured with measuring
            // mode and the list height set first.
            rowWidget = (jy) rowWidget.g(this);
            applyRowData(null, ((LuaTable) row.data).map, rowWidget);

            View segItemView = rowWidget.getWidget();
            if (segItemView instanceof SegItemView) {
                ((SegItemView) segItemView).setMeasuring(true);
                ((SegItemView) segItemView).setParentHeight(recyclerView.getMeasuredHeight());
            }
            rowHeight = recyclerView.measureHeight(segItemView);
        }
        return rowHeight;
    }

    /**
     * Sets up the row animator when there is pending animation data or a row that carries
     * an animation, and hands it the pending animation data.
     */
    private void updateRowAnimator(SegmentAdapter.RowHolder holderObj, Row rowObject) {
        if (animationData == null && (holderObj != null || rowObject != null)
                && (rowObject == null || holderObj == null || !(holderObj.template instanceof AnimatableContainer)
                        || (rowObject.rowAnimation == null && rowObject.sectionAnimation == null))
                && (holderObj == null || (state.pendingAnimation == null))
                ) {
            return;
        }
        // No animator work happens in backup state. The animator is created once and attached to
        // the list.
        if (widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && rowAnimator == null) {
                rowAnimator = new RowAnimator(this, recyclerView, state);
                recyclerView.setItemAnimator(rowAnimator);
            }
            rowAnimator.setAnimationData(animationData);
        }
    }

    private RowAnimator rowAnimator = null;
    private Object animationData = null;

    // Re-lays out the rows and keeps the first visible row in place.
    @Override
    public final void onWidgetAnimationEnd() {
        super.onWidgetAnimationEnd();
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        if (mLayoutManager == null) return;

        // The first visible row is read before the refresh, then scrolled back to with the divider
        // height as the offset.
        int rowPosition = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        refreshAdapter();

        ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(rowPosition, dividerDecoration
                .getDividerHeight());
    }

    @Override
    public final void setTouchListener() {
        RecyclerSegUI touchOwner = this;

        // The view touch listener and the list gesture handler both forward to handleDragEvent,
        // and each is installed only once.
        if (touchOwner.vR == null) {
            touchOwner.vR = new View.OnTouchListener() {
                public final boolean onTouch(View v, MotionEvent event) {
                    touchOwner.handleDragEvent(event);
                    // Returning false lets the touch continue to normal handling.
                    return false;
                }
            };
            touchOwner.getWidget().setOnTouchListener(touchOwner.vR);

        }
        RecyclerSegUI dragOwner = this;

        if (dragListener == null) {
            dragOwner.dragListener = new GestureHandler() {
                @Override
                public final void onGesture(MotionEvent ev) {
                    dragOwner.handleDragEvent(ev);
                }
            };
            SegListView listView = recyclerView;
            GestureHandler handler = dragListener;
            listView.gestureHandler = handler;
        }
    }

    @Override
    public final void cleanup() {
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP)
            return;
        // The scroll position is saved before the list is released, because getScrollPosition
        // needs the list and its layout manager.
        LuaTable position = null;
        if ((position = getScrollPosition()) != null)
            super.setTable(prevScrollPositionKey, position);
        super.cleanup();

        if (recyclerView != null) {
            recyclerView.cleanup();
            dragListener = null; // Remove the drag listener
            recyclerView = null;
            rowAnimator = null;
            dragCallback = null;
            itemTouchHelper = null;
        }

        if (rows != null) {
            for (Row row : rows) {
                if (row.template != null) {
                    row.template.cleanup();
                }
            }
            rows.clear();
            rows = null;
        }

        if (footerHolders != null) {
            for (Row row : footerHolders) {
                if (row.template != null) {
                    row.template.cleanup();
                }
            }
            footerHolders.clear();
            footerHolders = null;
        }

        // The adapter is released only when the widget was in restore state.
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            if (adapter != null) {
                adapter.release();
            }
        }
        // Ending in backup state makes a repeated cleanup return at once.
        widgetState = LuaWidget.KONY_WIDGET_BACKUP;
    }

    @Override
    public final String toString() {
        return "SegmentedUI2: " + super.getTable(ATTR_WIDGET_ID);
    }

    @Override
    protected final void ma() {
        // Flex parents are skipped and the height is left unchanged.
        if (isParentTypeFlex()) {
            return;
        }
        switch (widgetState) {

            case 1:
                if (widgetState >= 0.0f) {
                    int height;
                    if (widgetState != -1) {
                        // With widgetState 800 and widgetState 25, the height is 800 * 25 / 100 = 200.
                        height = (int) (widgetState * widgetState / 100.0f);
                    } else {
                        height = (int) ((KonyMain.getActContext().ad() * widgetState) / 100);
                    }
                    recyclerView.setHeight(height);
                } else if (widgetState < 0.0f && screenLevelWidget && (widgetState == -1f)) {
                    recyclerView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    recyclerView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;

            case 2:
                if (widgetState >= 0.0f) {

                    int height;
                    height = KonyMain.getActContext().ac();
                    // The height base is scaled by lZ() only when ald is an il.
                    if (this.ald instanceof il) {
                        height = (int) (((il) this.ald).lZ() * height);
                    }
                    height = (int) ((height * widgetState) / 100);
                    recyclerView.setHeight(height);
                } else if (widgetState < 0.0f && screenLevelWidget) {
                    recyclerView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    recyclerView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts the function stored under eventKey to the KonyMain.getHandler() handler as message 1, with this
     * widget under "key0" and hideProgress set. Nothing is posted when the key is nil.
     */
    @Override
    public final void cl(String eventKey) {
        Object o;
        if ((o = super.getTable(eventKey)) == LuaNil.nil) {
            return;
        }
        try {
            final Message msgObj = Message.obtain();
            msgObj.what = 1;
            msgObj.obj = (Function) o;
            Bundle data = new Bundle(1);
            data.putSerializable("key" + 0, this);
            data.putSerializable("hideProgress", true);
            msgObj.setData(data);
            KonyMain.getHandler().sendMessage(msgObj);
            return;
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller never sees an exception.
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", Log.getStackTraceString(e));
            return;
        }

    }

    @Override
    public final boolean canPropagateChildrenToParent() {
        return false;
    }

    @Override
    public final void setGradientBackground(Object gradientArray, int gradientSize, Object gradientArrPosition) {
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        // Skin changes apply only in restore state. Cached views are cleared so every row is
        // rebuilt with the new skin.
        state.skin = getSkin((int[]) gradientArray, gradientSize, (float[]) gradientArrPosition);
        if (adapter != null) adapter.clearCachedViews();
        refreshAdapter();
    }

    @Override
    public final void setBackgroundColor(Object arg) {
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        state.skin = getSkin(arg);
        if (adapter != null) adapter.clearCachedViews();
        refreshAdapter();
    }

    @Override
    public final void setBorderColor(Object borderColor) {
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        state.skin = getGradientBorderSkin(borderColor);
        if (adapter != null) adapter.clearCachedViews();
        refreshAdapter();
    }

    @Override
    public final void setGradientBorder(Object gradientBorderArray, int gradientBorderSize, Object gradientBorderPosArray) {
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        state.skin = getGradientBorderSkin((int[]) gradientBorderArray, gradientBorderSize, (float[]) gradientBorderPosArray);
        if (adapter != null) adapter.clearCachedViews();
        refreshAdapter();
    }

    @Override
    public final void setBorderWidth(Object borderWidth) {
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        state.skin = getUpdatedSkinWithBorderWidth(borderWidth);
        if (adapter != null) adapter.clearCachedViews();
        refreshAdapter();
    }

    @Override
    public final void setCornerRadius(Object cornerRadius) {
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        state.skin = getUpdatedSkinWithCornerRadius(cornerRadius);
        if (adapter != null) adapter.clearCachedViews();
        refreshAdapter();
    }

    @Override
    public final gj getDefaultSkin() {
        return ResourceLookup.getSkin(super.getTable(skinKey));
    }

    public final ScrollEventHandler getEventHelper() {
        return scrollEventHandler;
    }

    public final SegData getSegmentModel() {
        return state;
    }

    @Override
    public final View getViewForAutomation() {
        return recyclerView;
    }

    /**
     * Each key is parsed once and cached. Keys must be Strings because of the cast on store, and a
     * null parse result looks like a miss, so it is parsed again.
     */
    private Object getCachedValue(Object key) {
        Object value = null;
        value = extraAttributes.get(key);
        if (value == null) {
            value = ValueParser.parse(key);
            extraAttributes.put((String) key, value);
        }
        return value;
    }

}
