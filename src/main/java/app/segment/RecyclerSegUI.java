/*
 * Implements a scripted segment (list) widget on an Android RecyclerView. Properties arrive
 * through setTable and are kept in the LuaWidget table. Once getWidget has built the native view,
 * applyProperty pushes each change to it; before that, data calls such as setData, insertRow and
 * removeRow only edit the stored "data" table. After rendering, rows live in the sections vector
 * as DataSection objects holding SegRowItem-wrapped Row objects, and the SegData model maps
 * section/row pairs to adapter positions so that every mutation can notify SegAdapter with a
 * matching range. Row templates are cloned per holder and filled by applyRowData through the
 * widgetdatamap; row clicks, drag completion and scrolling-edge events are posted as Messages that
 * run script functions. The widgetState value (backup before rendering and after cleanup, restore
 * while shown) gates every call that touches the native views.
 */
package app.segment;

import app.recycler.DragEventHandler;
import app.recycler.LayoutRunnable;
import app.recycler.SegmentCollectionView;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import app.segment.SegAdapterBase.RowHolder;
import ui.flex.LuaRowAnimator;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BlockingRunnable;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetEventContext;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.InputWidget;
import app.animation.FlexContainer;
import com.solvavo.api.util.CloneUtil;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import app.automation.DividerDecoration;
import app.automation.ItemMoveCallback;
import app.animation.FlexNativeView;
import com.solvavo.api.ui.Image2Widget;
import ny0k.I18nManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

// Segment widget backed by a RecyclerView: property keys, constructors and the row click handler.
public final class RecyclerSegUI extends LuaWidget implements SegmentCollectionView.DataChangeListener, SegDataSource {

    /**
     * Edge markers stored in pendingEvent by the scroll handler: pull and reaching-beginning
     * record the top edge, push and reaching-end the bottom edge, and resetPendingEvent writes
     * NONE.
     */
    protected static int eventTopEdge = 1000;
    protected static int eventBottomEdge = 1001;
    protected static int NONE = 1002;
    /**
     * Created in getWidget and null before it, which is why skin and refresh paths test it for
     * null before resetting row skins.
     */
    private SegAdapter adapter = null;
    /**
     * Replaced whenever data, rowTemplate or the section header template is applied, and by
     * setGridLayout; most scroll and visibility code casts it to LinearLayoutManager.
     */
    private RecyclerView.LayoutManager mLayoutManager = null;
    /**
     * Created in getWidget and set to null again by cleanup, so any code path that reaches it must
     * run only while the widget is rendered.
     */
    private SegmentCollectionView recyclerView = null;
    /**
     * Its current divider height is passed as the offset in every scrollToPositionWithOffset call,
     * so a scrolled-to row lands just below a divider.
     */
    private DividerDecoration dividerDecoration;
    /**
     * Created and removed together with dragCallback by setSwipeEnabled; the helper wraps the
     * callback, so the callback must exist first.
     */
    private ItemTouchHelper itemTouchHelper = null;
    private DragListener dragCallback;
    /**
     * Selection, skins, flags, headers and the section/row to adapter position mapping; built by
     * initState from the sections vector.
     */
    private SegData state;
    /**
     * The onDragCompleted function; applyProperty and getWidget keep it only when the value is a
     * Function, otherwise it is null and drag end posts nothing.
     */
    private Object callback = null;
    /**
     * Header rows placed before all sections: the pull-to-refresh header and rows from
     * setHeaderWidgets. Its size is the shift added to positions for sticky header views and the
     * start of removal ranges in clearSegmentData.
     */
    private Vector<Row> rows;
    /**
     * Footer rows after all sections; addFooterView appends the push-to-refresh footer at the end,
     * and trimEdgeRows removes the last entry.
     */
    private Vector<Row> footerHolders;
    /**
     * Assigned as eventContext of each template and child widget in applyRowData; its
     * buildEventResult turns a widget's view tag into section and row indices.
     */
    private WidgetEventContext eventListener;
    /**
     * Passed to child widgets as their data-change listener, so edits made on a row widget are
     * written back into the row's data.
     */
    private WidgetEventListener sectionLayout;
    /**
     * The imageIdentifier from selectionBehaviorConfig: the id of the Image2 widget whose value
     * switches between the two state images.
     */
    private String contextString;
    /**
     * selectedStateImage from selectionBehaviorConfig, copied into each row's
     * metaInfo.selectedValue.
     */
    private Object cachedRowData = null;
    /**
     * unselectedStateImage from selectionBehaviorConfig, copied into each row's
     * metaInfo.normalValue.
     */
    private Object cachedSectionData = null;
    /**
     * Insertion-ordered set of every widget id found in the row and header templates; applyRowData
     * binds data only to ids in this set, so it must be filled before rows are bound.
     */
    private LinkedHashSet<String> widgetIds = new LinkedHashSet<>();
    private Vector<DataSection> sections = new Vector<>(1);
    /**
     * Row-key registry: the index of a tag in this list is the key of every row using that tag, so
     * rows sharing a template widget share a key.
     */
    private ArrayList<Object> pendingRows = new ArrayList<>();
    /**
     * Non-default templates used by individual rows or section headers; retained through
     * CommonUtil and released when their row or section goes away.
     */
    private ArrayList<LuaWidget> childWidgets;
    /**
     * For each widget type, the property keys that some row's data has set; resetWidget uses the
     * set to restore those keys from the template before the next row is bound.
     */
    private Map<LuaWidget.WidgetKey, HashSet<String>> attributeMap = null;
    private LuaRowAnimator rowAnimator = null;
    /**
     * Value of onRowDisplay; when non-null it makes updateRowAnimator create the animator and hand
     * it this data.
     */
    private Object animationData = null;
    /**
     * Kind of mutation under way: 0 add, 1 remove, 2 set. setRowTable uses it to decide whether
     * the widgets map goes into rowData, contextData or fullData.
     */
    private int bindMode;
    /**
     * Stays 0 until getWidget sets it to defaultAnimation. While it is 0 and sections is empty,
     * data calls edit the stored "data" table instead of rows.
     */
    private int dataMode;
    private LuaTable dataTable;
    private HashMap<String, Object> extraAttributes = new HashMap<>();
    private static int modeNone = 0;
    private static int defaultAnimation = 1;
    /**
     * When true, applyHeight lets a negative container height fill the parent instead of wrapping
     * content.
     */
    private boolean screenLevelWidget;
    /**
     * Set from dockSectionHeaders; while true the sticky section header view provider is installed
     * and rebuilt after sections change.
     */
    private boolean allowSelection = false;
    private static int pendingNone = 0;
    /**
     * restoreScrollPosition(int) restores the saved position only when the retain mode equals this
     * value.
     */
    private static int pendingOne = 1;
    /**
     * Derived from the scrollingEvents table by readFlags; together with the edge-row flags these
     * decide whether header and footer rows are added.
     */
    private boolean pullToRefreshEnabled = false;
    private boolean pushToRefreshEnabled = false;
    protected int pendingEvent;
    private boolean onReachingBeginningSet = false;
    private boolean onReachingEndSet = false;
    /**
     * Default section header template, set by setFooterWidget with state 100; rowTemplate changes
     * move header rows that use it to the replacement.
     */
    private com.solvavo.api.ui.ContainerWidget defaultTemplate = null;
    /**
     * Default row template, set by setPrimaryWidget with state 101; resolveTemplateWidget falls
     * back to it for rows with no usable template.
     */
    private com.solvavo.api.ui.ContainerWidget defaultWidget = null;
    /**
     * Fetched lazily the first time a row view is detached while an activity context exists.
     */
    private InputMethodManager inputMethodManager = null;
    /**
     * Posted as the message object by SegAdapter.postRowEvent, so row clicks reach the script on
     * the handler thread.
     */
    Function rowClickFunction = new RowClickFunction();
    private SegmentCollectionView.DataChangeNotifier dataChangeNotifier;
    /**
     * Each edge callback looks up scrollingEvents and then its own key; if both are present it
     * records the edge in pendingEvent and posts message 1 carrying the script function, with this
     * widget under "key0", to the main handler.
     */
    private ScrollEventHandler scrollEventHandler = new ScrollEventHandler() {
        @Override
        public final void onReachingBeginning() {
            Object data;
            LuaTable luaTable;
            Object obj;
            // A nil scrollingEvents table or a nil function key means nothing is posted and
            // pendingEvent keeps its old value.
            if ((data = RecyclerSegUI.this.getTable(RecyclerSegUI.scrollingEventsKey)) != LuaNil.nil) {
                luaTable = (LuaTable) data;
                if ((obj = luaTable.getTable(RecyclerSegUI.onReachingBeginningKey)) != LuaNil.nil) {
                    // Reaching the beginning marks the top edge before the message is sent, so the
                    // edge is already recorded when the script runs.
                    RecyclerSegUI.this.pendingEvent = RecyclerSegUI.eventTopEdge;
                    Message obtain = Message.obtain();
                    obtain.what = 1;
                    obtain.obj = obj;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", RecyclerSegUI.this);
                    obtain.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getMainHandler().sendMessage(obtain);
                }
            }
        }

        @Override
        public final void onReachingEnd() {
            Object data;
            LuaTable luaTable;
            Object obj;
            if ((data = RecyclerSegUI.this.getTable(RecyclerSegUI.scrollingEventsKey)) != LuaNil.nil) {
                luaTable = (LuaTable) data;
                if ((obj = luaTable.getTable(RecyclerSegUI.onReachingEndKey)) != LuaNil.nil) {
                    RecyclerSegUI.this.pendingEvent = RecyclerSegUI.eventBottomEdge;
                    Message obtain = Message.obtain();
                    obtain.what = 1;
                    obtain.obj = obj;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", RecyclerSegUI.this);
                    obtain.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getMainHandler().sendMessage(obtain);
                }
            }
        }

        // Pulling counts as the top edge, the same marker used for reaching the beginning.
        @Override
        public final void onPull() {
            Object data;
            LuaTable luaTable;
            Object obj;
            if ((data = RecyclerSegUI.this.getTable(RecyclerSegUI.scrollingEventsKey)) != LuaNil.nil) {
                luaTable = (LuaTable) data;
                if ((obj = luaTable.getTable(RecyclerSegUI.onPullKey)) != LuaNil.nil) {
                    RecyclerSegUI.this.pendingEvent = RecyclerSegUI.eventTopEdge;
                    Message obtain = Message.obtain();
                    obtain.what = 1;
                    obtain.obj = obj;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", RecyclerSegUI.this);
                    obtain.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getMainHandler().sendMessage(obtain);
                }
            }
        }

        // Pushing counts as the bottom edge, like reaching the end.
        @Override
        public final void onPush() {
            Object data;
            LuaTable luaTable;
            Object obj;
            if ((data = RecyclerSegUI.this.getTable(RecyclerSegUI.scrollingEventsKey)) != LuaNil.nil) {
                luaTable = (LuaTable) data;
                if ((obj = luaTable.getTable(RecyclerSegUI.onPushKey)) != LuaNil.nil) {
                    RecyclerSegUI.this.pendingEvent = RecyclerSegUI.eventBottomEdge;
                    Message obtain = Message.obtain();
                    obtain.what = 1;
                    obtain.obj = obj;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", RecyclerSegUI.this);
                    obtain.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getMainHandler().sendMessage(obtain);
                }
            }
        }

        // These four queries report the flags that readFlags last computed from the
        // scrollingEvents table.
        @Override
        public final boolean isOnReachingBeginningSet() {
            return onReachingBeginningSet;
        }

        @Override
        public final boolean isOnReachingEndSet() {
            return onReachingEndSet;
        }

        @Override
        public final boolean isPullToRefreshEnabled() {
            return pullToRefreshEnabled;
        }

        @Override
        public final boolean isPushToRefreshEnabled() {
            return pushToRefreshEnabled;
        }

        @Override
        public final void resetPendingEvent() {
            RecyclerSegUI.this.pendingEvent = RecyclerSegUI.NONE;
        }
    };
    /**
     * Created once by setTouchListener and installed as the list's gesture listener; cleanup drops
     * it.
     */
    private DragEventHandler dragListener = null;
    /**
     * Property keys. The literals are interned constants and setTable/getTable intern the incoming
     * key, so the == comparisons used throughout match by identity. The static block below swaps
     * many of them to camelCase; those from contentOffsetKey onward that it does not touch keep
     * one spelling.
     */
    private static String skin = "widgetskin";
    private static String skinKey = "rowskin";
    private static String focusSkinKey = "rowfocusskin";
    private static String alternateRowSkinKey = "alternaterowskin";
    private static String dividerSkinKey = "sectionheaderskin";
    private static String rowTemplateKey = "rowtemplate";
    private static String footerWidgetId = "sectionheadertemplate";
    public static String onRowClickKey = "onrowclick";
    private static String contextMenuKey = "contextmenu";
    private static String screenLevelWidgetKey = "screenlevelwidget";
    private static String dockSectionHeadersKey = "docksectionheaders";
    private static String borderSkin = "pressedskin";
    private static String retainSelectionKey = "retainselection";
    private static String dataKey = "data";
    private static String dividerEnabledKey = "separatorrequired";
    private static String dividerColor = "separatorcolor";
    private static String dividerHeight = "separatorthickness";
    private static String groupCellsKey = "groupcells";
    private static String needPageIndicatorKey = "needpageindicator";
    private static String pageOnDotImageKey = "pageondotimage";
    private static String pageOffDotImageKey = "pageoffdotimage";
    private static String onSwipeKey = "onswipe";
    private static String selectionBehaviorKey = "selectionbehavior";
    private static String selectionBehaviorConfigKey = "selectionbehaviorconfig";
    private static String selectedStateImageKey = "selectedstateimage";
    private static String unselectedStateImageKey = "unselectedstateimage";
    private static String imageIdentifierKey = "imageidentifier";
    private static String contentOffsetKey = "contentOffset";
    private static String contentOffsetMeasuredKey = "contentOffsetMeasured";
    private static String selectedItemsKey = "selecteditems";
    private static String selectedRowItemsKey = "selectedrowitems";
    private static String selectedIndexKey = "selectedindex";
    private static String focusedIndexKey = "focusedindex";
    private static String dataMapKey = "widgetdatamap";
    private static String viewTypeKey = "viewtype";
    private static String selectedIndicesKey = "selectedindices";
    private static String selectedRowIndexKey = "selectedrowindex";
    private static String selectedRowIndicesKey = "selectedrowindices";
    public static String scrollingEventsKey = "scrollingevents";
    public static String onReachingBeginningKey = "onreachingbegining";
    public static String onReachingEndKey = "onreachingend";
    public static String onPullKey = "onpull";
    public static String onPushKey = "onpush";
    private static String pullToRefreshI18nKey = "pulltorefreshi18nkey";
    private static String releaseToPullRefreshI18nKey = "releasetopullrefreshi18nkey";
    private static String pushToRefreshI18nKey = "pushtorefreshi18nkey";
    private static String releaseToPushRefreshI18nKey = "releasetopushrefreshi18nkey";
    private static String pullToRefreshSkinKey = "pulltorefreshskin";
    private static String pushToRefreshSkinKey = "pushtorefreshskin";
    private static String autogrowModeKey = "autogrowMode";
    private static String animationsInKey = "visible";
    private static String animationsOutKey = "invisible";
    private static String fallbackDataKey = "rows";
    private static String rowContextKey = "context";
    private static String widgetIdsKey = "widgets";
    private static String singleWidgetIdKey = "widgetID";
    private static String sectionIndexKey = "sectionIndex";
    private static String rowIndexKey = "rowIndex";
    private static String onRowDisplayKey = "onRowDisplay";
    public static String onScrollStartKey = "onScrollStart";
    public static String onScrollingKey = "onScrolling";
    public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
    public static String onScrollEndKey = "onScrollEnd";
    private static String enableReorderingKey = "enableReordering";
    private static String callbackKey = "onDragCompleted";
    private static String dynamicImageLoadingKey = "dynamicImageLoading";
    private static String retainScrollPositionModeKey = "retainScrollPositionMode";
    private static String prevScrollPositionKey = "prevScrollPosition";

    // Property names switch to their camelCase form when KonyMain asks for it.
    static {
        // Runs once at class load, so every later identity comparison uses the one key style
        // KonyMain selects.
        if (KonyMain.usesCamelCaseKeys()) {
            skin = "widgetSkin";
            skinKey = "rowSkin";
            focusSkinKey = "rowFocusSkin";
            alternateRowSkinKey = "alternateRowSkin";
            dividerSkinKey = "sectionHeaderSkin";
            rowTemplateKey = "rowTemplate";
            footerWidgetId = "sectionHeaderTemplate";
            onRowClickKey = "onRowClick";
            contextMenuKey = "contextMenu";
            screenLevelWidgetKey = "screenLevelWidget";
            dockSectionHeadersKey = "dockSectionHeaders";
            borderSkin = "pressedSkin";
            retainSelectionKey = "retainSelection";
            dividerEnabledKey = "separatorRequired";
            dividerColor = "separatorColor";
            dividerHeight = "separatorThickness";
            groupCellsKey = "groupCells";
            needPageIndicatorKey = "needPageIndicator";
            pageOnDotImageKey = "pageOnDotImage";
            pageOffDotImageKey = "pageOffDotImage";
            onSwipeKey = "onSwipe";
            selectionBehaviorKey = "selectionBehavior";
            selectionBehaviorConfigKey = "selectionBehaviorConfig";
            selectedStateImageKey = "selectedStateImage";
            unselectedStateImageKey = "unselectedStateImage";
            imageIdentifierKey = "imageIdentifier";
            selectedItemsKey = "selectedItems";
            selectedIndexKey = "selectedIndex";
            focusedIndexKey = "focusedIndex";
            dataMapKey = "widgetDataMap";
            viewTypeKey = "viewType";
            selectedIndicesKey = "selectedIndices";
            selectedRowIndexKey = "selectedRowIndex";
            selectedRowIndicesKey = "selectedRowIndices";
            selectedRowItemsKey = "selectedRowItems";
            scrollingEventsKey = "scrollingEvents";
            onReachingBeginningKey = "onReachingBegining";
            onReachingEndKey = "onReachingEnd";
            onPullKey = "onPull";
            onPushKey = "onPush";
            pullToRefreshI18nKey = "pullToRefreshI18NKey";
            releaseToPullRefreshI18nKey = "releaseToPullRefreshI18NKey";
            pushToRefreshI18nKey = "pushToRefreshI18NKey";
            releaseToPushRefreshI18nKey = "releaseToPushRefreshI18NKey";
            pullToRefreshSkinKey = "pullToRefreshSkin";
            pushToRefreshSkinKey = "pushToRefreshSkin";
        }
    }

    // Reports the clicked section and row to the onRowClick handler.
    final class RowClickFunction extends Function {
        /**
         * Kept so the handler can update the owning widget's state after the message has been
         * dispatched.
         */
        private RecyclerSegUI owner;

        RowClickFunction() {
            owner = RecyclerSegUI.this;
        }

        @Override
        public final Object[] execute(Object[] args) throws Exception {
            // Element 1 is the section index and element 2 is the row index. Both must be
            // numbers (the script handler hands them on as Doubles). A null or any other type
            // fails the cast before any state changes.
            int section = ((Number) args[1]).intValue();
            int row = ((Number) args[2]).intValue();
            ((Boolean) args[3]).booleanValue();
            // The row is recorded as selected before the handler lookup, so the selection changes
            // even when no onRowClick function is set.
            owner.state.selectedSection = section;
            owner.state.selectedRow = row;
            Object data;
            // Looked up through LuaWidget's getTable, not this class's override.
            if ((data = RecyclerSegUI.super.getTable(onRowClickKey)) != LuaNil.nil) {
                // Haptic feedback needs both the flag and an existing native view.
                if (this.owner.enableHapticFeedback && this.owner.widgetView != null) {
                    this.owner.widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                // The indices are put back as cached Doubles so the script handler receives
                // numbers of the type it expects.
                args[1] = CommonUtil.getCachedDouble(section);
                args[2] = CommonUtil.getCachedDouble(row);
                owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((com.solvavo.vm.Function) data).execute(args);
            }
            return null;
        }
    }

    public RecyclerSegUI(LuaTable luaTable, long j) {
        // Builds the widget from one table holding every property, using the page-control
        // defaults; properties are then read through LuaWidget's getTable, not this class's
        // override.
        super(luaTable, com.solvavo.api.ui.WidgetDefaults.getPageControlDefaults());
        setJSObject(j);
        this.eventListener = createRowProvider();
        this.sectionLayout = createEventListener();
        // initState must run before the selection keys are read, because retainSelection and
        // selectionBehavior write into state.
        initState();
        Object data;
        if ((data = super.getTable(dataMapKey)) != LuaNil.nil) {
            this.dataTable = (LuaTable) data;
        }
        Object data2;
        if ((data2 = super.getTable(rowTemplateKey)) != LuaNil.nil) {
            // A template given by name is first resolved through getCachedValue. Whatever results
            // must be a ContainerWidget.
            if (data2 instanceof String) {
                data2 = getCachedValue(data2);
            }
            // Passing null as the previous widget means nothing is cleaned up; there is no earlier
            // template during construction.
            setPrimaryWidget((com.solvavo.api.ui.ContainerWidget) data2, (com.solvavo.api.ui.ContainerWidget) null);
        }
        Object data3;
        if ((data3 = super.getTable(footerWidgetId)) != LuaNil.nil) {
            if (data3 instanceof String) {
                data3 = getCachedValue(data3);
            }
            setFooterWidget((com.solvavo.api.ui.ContainerWidget) data3, null);
        }
        Object data4;
        if ((data4 = super.getTable(screenLevelWidgetKey)) != LuaNil.nil) {
            this.screenLevelWidget = data4 != LuaNil.nil ? ((Boolean) data4).booleanValue() : false;
        }
        Object data5;
        if ((data5 = super.getTable(retainSelectionKey)) != LuaNil.nil) {
            // retainSelection must be a Boolean and selectionBehavior a Double; other types fail
            // the cast during construction.
            this.state.retainSelection = (Boolean) data5;
        }
        if ((data5 = super.getTable(selectionBehaviorKey)) != LuaNil.nil) {
            this.state.selectionBehavior = ((Double) data5).intValue();
        }
        if ((data5 = super.getTable(selectionBehaviorConfigKey)) != LuaNil.nil) {
            // The config table fills contextString and the two state image fields and clears those
            // keys from storage.
            readStoredProperties((LuaTable) data5);
        }
        // Any container height marks the widget for height-change registration even though the
        // value is not parsed here.
        if (super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil) {
            this.bRegisterForHeightChange = true;
        }
    }

    public RecyclerSegUI(LuaTable luaTable, LuaTable luaTable2, LuaTable luaTable3, long j) {
        // Builds from three tables (widget properties, layout, platform properties); the initial
        // capacity is the sum of their map sizes, with a null table counting as 0.
        super(0, (luaTable != null ? luaTable.map.size() : 0) + (luaTable2 != null ? luaTable2.map.size() : 0) + (luaTable3 != null ? luaTable3.map.size() : 0), 1.0f, true);
        Object data;
        setJSObject(j);
        this.eventListener = createRowProvider();
        this.sectionLayout = createEventListener();
        initState();
        // The widget id is stored first, ahead of super.init, and each key below is then copied
        // from the first table only when it is non-nil.
        super.setTable(ATTR_WIDGET_ID, luaTable.getTable(ATTR_WIDGET_ID));
        super.init(luaTable, luaTable2, luaTable3);
        Object data2;
        if ((data2 = luaTable.getTable(skin)) != LuaNil.nil) {
            super.setTable(skin, data2);
        }
        if ((data2 = luaTable.getTable(skinKey)) != LuaNil.nil) {
            super.setTable(skinKey, data2);
        }
        if ((data2 = luaTable.getTable(focusSkinKey)) != LuaNil.nil) {
            super.setTable(focusSkinKey, data2);
        }
        if ((data2 = luaTable.getTable(alternateRowSkinKey)) != LuaNil.nil) {
            super.setTable(alternateRowSkinKey, data2);
        }
        if ((data2 = luaTable.getTable(dividerSkinKey)) != LuaNil.nil) {
            super.setTable(dividerSkinKey, data2);
        }
        if ((data2 = luaTable.getTable(dataMapKey)) != LuaNil.nil) {
            // Unlike most keys, widgetdatamap is kept in the dataTable field and not in the stored
            // table.
            this.dataTable = (LuaTable) data2;
        }
        if ((data2 = luaTable.getTable(rowTemplateKey)) != LuaNil.nil) {
            if (data2 instanceof String) {
                data2 = getCachedValue(data2);
            }
            setPrimaryWidget((com.solvavo.api.ui.ContainerWidget) data2, (com.solvavo.api.ui.ContainerWidget) null);
        }
        if ((data2 = luaTable.getTable(footerWidgetId)) != LuaNil.nil) {
            if (data2 instanceof String) {
                data2 = getCachedValue(data2);
            }
            setFooterWidget((com.solvavo.api.ui.ContainerWidget) data2, null);
        }
        if ((data2 = luaTable.getTable(dataKey)) != LuaNil.nil) {
            super.setTable(dataKey, data2);
        }
        if ((data2 = luaTable.getTable(dividerEnabledKey)) != LuaNil.nil) {
            super.setTable(dividerEnabledKey, data2);
        }
        if ((data2 = luaTable.getTable(dividerHeight)) != LuaNil.nil) {
            super.setTable(dividerHeight, data2);
        }
        if ((data2 = luaTable.getTable(dividerColor)) != LuaNil.nil) {
            super.setTable(dividerColor, data2);
        }
        if ((data2 = luaTable.getTable(viewTypeKey)) != LuaNil.nil) {
            super.setTable(viewTypeKey, data2);
        }
        if ((data2 = luaTable.getTable(onRowClickKey)) != LuaNil.nil) {
            super.setTable(onRowClickKey, data2);
        }
        // This reads the stored table, not luaTable, so it sees whatever super.init placed there.
        if ((data2 = super.getTable(screenLevelWidgetKey)) != LuaNil.nil) {
            this.screenLevelWidget = data2 != LuaNil.nil ? ((Boolean) data2).booleanValue() : false;
        }
        if ((data2 = luaTable.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, data2);
        }
        if ((data2 = luaTable.getTable(groupCellsKey)) != LuaNil.nil) {
            super.setTable(groupCellsKey, data2);
        }
        if ((data2 = luaTable.getTable(retainSelectionKey)) != LuaNil.nil) {
            this.state.retainSelection = (Boolean) data2;
        }
        if ((data2 = luaTable.getTable(needPageIndicatorKey)) != LuaNil.nil) {
            super.setTable(needPageIndicatorKey, data2);
        }
        if ((data2 = luaTable.getTable(pageOnDotImageKey)) != LuaNil.nil) {
            super.setTable(pageOnDotImageKey, data2);
        }
        if ((data2 = luaTable.getTable(pageOffDotImageKey)) != LuaNil.nil) {
            super.setTable(pageOffDotImageKey, data2);
        }
        if ((data2 = luaTable.getTable(onSwipeKey)) != LuaNil.nil) {
            super.setTable(onSwipeKey, data2);
        }
        if ((data2 = luaTable.getTable(selectionBehaviorKey)) != LuaNil.nil) {
            this.state.selectionBehavior = ((Double) data2).intValue();
        }
        if ((data2 = luaTable.getTable(selectionBehaviorConfigKey)) != LuaNil.nil) {
            readStoredProperties((LuaTable) data2);
        }
        if ((data2 = luaTable.getTable(selectedIndexKey)) != LuaNil.nil) {
            super.setTable(selectedIndexKey, data2);
        }
        if ((data2 = luaTable.getTable(selectedIndicesKey)) != LuaNil.nil) {
            super.setTable(selectedIndicesKey, data2);
        }
        if ((data2 = luaTable.getTable(autogrowModeKey)) != LuaNil.nil) {
            super.setTable(autogrowModeKey, data2);
        }
        if ((data2 = luaTable.getTable(scrollingEventsKey)) != LuaNil.nil) {
            super.setTable(scrollingEventsKey, data2);
        }
        if ((data2 = luaTable.getTable(pullToRefreshI18nKey)) != LuaNil.nil) {
            super.setTable(pullToRefreshI18nKey, data2);
        }
        if ((data2 = luaTable.getTable(releaseToPullRefreshI18nKey)) != LuaNil.nil) {
            super.setTable(releaseToPullRefreshI18nKey, data2);
        }
        if ((data2 = luaTable.getTable(pushToRefreshI18nKey)) != LuaNil.nil) {
            super.setTable(pushToRefreshI18nKey, data2);
        }
        if ((data2 = luaTable.getTable(releaseToPushRefreshI18nKey)) != LuaNil.nil) {
            super.setTable(releaseToPushRefreshI18nKey, data2);
        }
        if ((data2 = luaTable.getTable(pullToRefreshSkinKey)) != LuaNil.nil) {
            super.setTable(pullToRefreshSkinKey, data2);
        }
        if ((data2 = luaTable.getTable(pushToRefreshSkinKey)) != LuaNil.nil) {
            super.setTable(pushToRefreshSkinKey, data2);
        }
        if ((data2 = luaTable.getTable(onScrollStartKey)) != LuaNil.nil) {
            super.setTable(onScrollStartKey, data2);
        }
        if ((data2 = luaTable.getTable(onScrollingKey)) != LuaNil.nil) {
            super.setTable(onScrollingKey, data2);
        }
        if ((data2 = luaTable.getTable(onScrollTouchReleasedKey)) != LuaNil.nil) {
            super.setTable(onScrollTouchReleasedKey, data2);
        }
        if ((data2 = luaTable.getTable(onScrollEndKey)) != LuaNil.nil) {
            super.setTable(onScrollEndKey, data2);
        }
        if ((data2 = luaTable.getTable(enableReorderingKey)) != LuaNil.nil) {
            super.setTable(enableReorderingKey, data2);
        }
        if ((data2 = luaTable.getTable(callbackKey)) != LuaNil.nil) {
            super.setTable(callbackKey, data2);
        }
        if ((data2 = luaTable.getTable(dynamicImageLoadingKey)) != LuaNil.nil) {
            super.setTable(dynamicImageLoadingKey, data2);
        }
        if ((data2 = luaTable.getTable(contentOffsetKey)) != LuaNil.nil) {
            super.setTable(contentOffsetKey, data2);
        }
        if ((data2 = luaTable.getTable(retainScrollPositionModeKey)) != LuaNil.nil) {
            super.setTable(retainScrollPositionModeKey, data2);
        }
        if ((data2 = luaTable.getTable("enableHapticFeedback")) != LuaNil.nil) {
            super.setTable("enableHapticFeedback", data2);
        }
        // The layout table is optional; padding, margin and height keys are copied only when it is
        // given.
        if (luaTable2 != null) {
            if ((data = luaTable2.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, data);
            }
            if ((data = luaTable2.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, data);
            }
            if ((data = luaTable2.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, data);
            }
            if ((data = luaTable2.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, data);
            }
            if ((data = luaTable2.getTable(ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, data);
                // If the height cannot be parsed, convertValue returns null and
                // containerHeight keeps its old value. The widget still registers for height
                // changes either way.
                Object height = CommonUtil.convertValue(data, 1);
                if (height != null) {
                    this.containerHeight = ((Double) height).floatValue();
                }
                this.bRegisterForHeightChange = true;
            }
            if ((data = luaTable2.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, data);
            }
        }
        // The platform table is optional and supplies the context menu, pressed skin and header
        // docking keys.
        if (luaTable3 != null) {
            if ((data = luaTable3.getTable(contextMenuKey)) != LuaNil.nil) {
                super.setTable(contextMenuKey, data);
            }
            if ((data = luaTable3.getTable(borderSkin)) != LuaNil.nil) {
                super.setTable(borderSkin, data);
            }
            if ((data = luaTable3.getTable(dockSectionHeadersKey)) != LuaNil.nil) {
                super.setTable(dockSectionHeadersKey, data);
            }
        }
    }

    private void initState() {
        // Each constructor calls this once; the model is created over the shared sections vector
        // and dataMode 0 marks the widget as not yet rendered.
        this.state = new SegData(this.sections);
        this.attributeMap = new HashMap<>();
        this.dataMode = 0;
    }

    // Drops the first row and the last footer holder when the matching edge flag is set.
    private void trimEdgeRows() {
        // Removes the refresh header and footer rows that addHeaderView and addFooterView added,
        // using the flags as they were before readFlags recomputes them. Example: with pull
        // enabled and rows [refreshHeader, h1], rows becomes [h1], and addHeaderView puts the
        // header back at index 0 if pull stays enabled, so repeated application does not stack
        // header rows.
        if (this.pullToRefreshEnabled && this.rows != null && this.rows.size() > 0) {
            this.rows.remove(0);
        }
        if (this.pushToRefreshEnabled && this.footerHolders != null && this.footerHolders.size() > 0) {
            this.footerHolders.remove(this.footerHolders.size() - 1);
        }
    }


    // method to check and set grid layout
    private void checkGridLayout() {
        Object table;
        Object obj;
        // Grid mode turns on only when autogrowMode converts to a number whose integer part is 1;
        // any other value leaves the current layout manager.
        if ((table = super.getTable(autogrowModeKey)) != LuaNil.nil
                && (obj = CommonUtil.convertValue(table, 1)) != null
                && 1 == ((Double) obj).intValue()) {
            setGridLayout(true);
        }
    }

    private void setGridLayout(boolean applyGrid) {
        // Passing false keeps the current layout manager and only clears grid mode on the view and
        // in state.
        if(applyGrid){
            mLayoutManager = new SegGridLayoutManager(recyclerView);
            // In grid mode the layout manager is told to reserve the pull-to-refresh header when
            // pull is enabled.
            if (scrollEventHandler!= null && scrollEventHandler.isPullToRefreshEnabled()) {
                ((SegGridLayoutManager) mLayoutManager).setPullToRefreshHeader(true);
            }
            recyclerView.setLayoutManager(mLayoutManager);
        }
        recyclerView.setGridMode(applyGrid);
        state.gridMode = applyGrid;
    }

    /**
     * Each flag is true exactly when its key holds a non-nil value: onReachingBeginningKey sets
     * onReachingBeginningSet, onReachingEndKey sets onReachingEndSet, onPullKey sets
     * pullToRefreshEnabled, onPushKey sets pushToRefreshEnabled.
     */
    private void readFlags(final LuaTable dataTable) {
        if (dataTable.getTable(onReachingBeginningKey)!=LuaNil.nil) {
            onReachingBeginningSet = true;
        } else {
        	onReachingBeginningSet = false;
        }
        if (dataTable.getTable(onReachingEndKey)!=LuaNil.nil) {
            onReachingEndSet = true;
        } else {
			onReachingEndSet = false;
		}
        if (dataTable.getTable(onPullKey)!=LuaNil.nil) {
            pullToRefreshEnabled = true;
        }else{
        	pullToRefreshEnabled = false;
        }
        if (dataTable.getTable(onPushKey)!=LuaNil.nil) {
            pushToRefreshEnabled = true;
        } else {
        	pushToRefreshEnabled = false;
        }
    }

	// Selects the row and, while the widget is being restored, scrolls back to it
	private void restoreScrollPosition(final Object contentOffsetValue, Object valKey) {
		// A nil value becomes null, which makes setSelectedRow clear the selection.
		LuaTable table = (contentOffsetValue != LuaNil.nil) ? (LuaTable) contentOffsetValue : null;
		setSelectedRow(table, valKey);
		int position;
		// Scrolling is only attempted once the view exists; before that, the selection alone is
		// recorded.
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			position = state.toAdapterPosition(state.selectedSection, state.selectedRow);
			if (-1 != position) {
				final int restorePosition;
				restorePosition = position;
				// Posted so the scroll runs after the pending layout pass; the state is checked
				// again because cleanup may have run in between.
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
		// Disabling detaches the touch helper from the list and drops the drag listener so no drag
		// starts.
		if (!val) {
			if (dragCallback!=null) {
				this.recyclerView.setDragListener(null);
				dragCallback = null;
			}
			if (itemTouchHelper!=null) {
				itemTouchHelper.attachToRecyclerView(null);
				itemTouchHelper = null;
			}
		} else {
			// Enabling creates each object only once, the callback first because the
			// ItemMoveCallback wraps it.
			if (dragCallback==null) {
				dragCallback = new DragHandler();
				this.recyclerView.setDragListener(dragCallback);
			}
			if (itemTouchHelper==null) {
				itemTouchHelper = new ItemTouchHelper(new ItemMoveCallback(
					dragCallback));
				itemTouchHelper.attachToRecyclerView(recyclerView);
			}
		}
	}


    // Stores a property and updates the native state it affects.
    @Override
    public final void setTable(Object key, final Object value) {

        // Interning lets the key be compared by identity against the key constants.
        String name = ((String) key).intern();

        // Data is bound on the main thread; the BlockingRunnable makes the calling thread wait
        // until setData has finished.
        if (name == dataKey) {
			BlockingRunnable task;
			KonyMain.runOnMainThread((Runnable) (task = new BlockingRunnable(new Runnable() {

                // Sets the data on the main thread; the caller waits for it.
				@Override
				public void run() {
					RecyclerSegUI.this.setData((value!=LuaNil.nil) ? (LuaTable) value : null,
						null);
				}
			})));
            task.waitUntilDone();
        } else if (name == contentOffsetKey) {
			// Clearing the saved position means a later retainScrollPositionMode restore finds nil
			// and does not override this explicit offset.
			super.setTable(RecyclerSegUI.prevScrollPositionKey, null);
			super.setTable(name, value);
		} else if (name == selectedRowIndexKey) {
			// Selects and scrolls to the row, then drops the saved scroll position so it cannot
			// move the list away from the new selection.
			restoreScrollPosition((value != LuaNil.nil) ? (LuaTable) value : null, selectedRowIndexKey);
			super.setTable(RecyclerSegUI.prevScrollPositionKey, null);
		} else if (name == selectedRowIndicesKey) {
			setSelectedRows((value != LuaNil.nil) ? (LuaTable) value : null, selectedRowIndicesKey);
		} else if (name == dataMapKey) {
            dataTable = ((value == null) || (value == LuaNil.nil)) ? null : (LuaTable) value;

        } else if (name == rowTemplateKey) {

			// A nil template is ignored and the current one stays.
			if ((value == null) || (value == LuaNil.nil))
				return;

			Object widgetValue = value;
			if (value instanceof String)
				widgetValue = getCachedValue(value);

			com.solvavo.api.ui.ContainerWidget newTemplate = (com.solvavo.api.ui.ContainerWidget) widgetValue;
			// widgetIds is rebuilt from scratch: every non-default header template and every row
			// template that does not use the old default contribute their ids, and the default
			// templates are added after the swap.
			widgetIds.clear();
			int sectionCount = (sections != null) ? sections.size() : 0;
			for (int i = 0; i < sectionCount; i++) {
				DataSection section = sections.get(i);
				Row headerRow = section.header;
				if (headerRow != null && headerRow.template != null && headerRow.template != defaultTemplate) {
					collectWidgetIds(headerRow.template);
				}
				Vector sectionRows = section.rows;
				int rowCount = sectionRows.size();
				// rows that used the old default template take the new one
				for (int j = 0; j < rowCount; j++) {
					Row row = ((SegRowItem) sectionRows.get(j)).row;
					if (row.template == defaultWidget) {
						row.template = newTemplate;
					} else if (row.template != null) {
						collectWidgetIds(row.template);
					}
					// Each row's key is registered again for its current template; a template not
					// yet in pendingRows gets a new key.
					row.key = registerRowKey(row.template, row);
				}
				for (int j = 0; j < rowCount; j++) {
					sectionRows.get(j);
				}
			}
			// defaultWidget still holds the old template here, so it is the one cleaned up once
			// the new template is installed.
			setPrimaryWidget(newTemplate, defaultWidget);
			collectWidgetIds(defaultWidget);
			if (defaultTemplate != null) {
				collectWidgetIds(defaultTemplate);
			}
			// Clears the selected flag on every row, since the new template is bound without the
			// old selection state.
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
				Row headerRow = section.header;
				// Header rows that used the old default header template are switched to the new
				// one; the rest only contribute their widget ids.
				if (headerRow != null && headerRow.template != null) {
					if (headerRow.template == defaultTemplate) {
						headerRow.template = newTemplate;
					} else if (headerRow.template != null) {
						collectWidgetIds(headerRow.template);
					}
				}
				Vector sectionRows = section.rows;
				int rowCount = sectionRows.size();
				for (int j = 0; j < rowCount; j++) {
					Row row = ((SegRowItem) sectionRows.get(j)).row;
					if (row.template != null && row.template != defaultWidget) {
						collectWidgetIds(row.template);
					}
				}
			}
			// As with rows, the previous default header template is passed in so it is cleaned up.
			setFooterWidget(newTemplate, defaultTemplate);
			collectWidgetIds(defaultTemplate);
			collectWidgetIds(defaultWidget);
        } else if (name == retainSelectionKey) {
			// A nil or missing value turns retention off.
			state.retainSelection = ((value == null) || (value == LuaNil.nil)) ? false : ((Boolean) value).booleanValue();
		} else if (name == focusedIndexKey) {
			// Same path as selectedRowIndex, but the saved scroll position is kept.
			restoreScrollPosition((value != LuaNil.nil) ? (LuaTable) value : null, focusedIndexKey);
		} else if (name == selectedIndexKey) {
			setSelectedItem((value != LuaNil.nil) ? (LuaTable)value : null, selectedIndexKey);
        } else if (name == selectedIndicesKey) {
			// behaviours 0 and 1 keep a single selected item
			if (state.selectionBehavior!=0 && state.selectionBehavior!=1) {
				setSelectedRows((value != LuaNil.nil) ? (LuaTable) value : null, selectedIndicesKey);
			} else {
				setSelectedItem((value != LuaNil.nil) ? (LuaTable)value : null, selectedIndicesKey);
			}
        }else if(name == onRowDisplayKey){
            // Kept in a field, not the table; updateRowAnimator then creates the animator if
            // needed and hands it this data.
            animationData = ((value == null) || (value == LuaNil.nil)) ? null : value;
            updateRowAnimator(null,null);
		} else {
			// Divider colour and thickness are stored only while separatorRequired is true;
			// otherwise the method returns without storing them.
			if ((name != dividerColor) && (name != dividerHeight)) {
				if (name == selectionBehaviorKey) {
					if ((value != null) && (value != LuaNil.nil)) {
						int selType = ((Double) value).intValue();
						// Changing the behaviour clears every row's selected flag before the new
						// value is adopted, so no flags set under the old mode survive.
						if (state.selectionBehavior != selType) {
							updateItemState(1);
							state.selectionBehavior = selType;
						}
					}
				} else if (name == selectionBehaviorConfigKey && (value != null) && (value != LuaNil.nil)) {
					// Flags are cleared and then the new selection images are read into their
					// fields.
					updateItemState(1);
					readStoredProperties((LuaTable) value);
				}
			} else {
				Object divEnabled = super.getTable(RecyclerSegUI.dividerEnabledKey);
				if ((divEnabled == LuaNil.nil) || !((Boolean) divEnabled).booleanValue()) {
					return;
				}
			}
            // Every key reaching this branch, including ones with no special handling, is stored
            // in LuaWidget's table.
            super.setTable(name, value);
        }

		// The change goes to onPropertyChanged only after rendering; before that, getWidget reads
		// the stored values when it builds the view.
		if(widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			onPropertyChanged(name, value);
		}
    }

    // Applies a stored property to the native views.
    @Override
    protected final void applyProperty(Object key, Object val) {

		// Nothing is applied while the widget has no native view.
		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP)
			return;

		// Data, rowTemplate and the section header template each install a fresh layout manager: a
		// grid manager in grid mode, otherwise a LinearLayoutManager with auto-measure off.
		if (key == dataKey) {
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
			|| (key == selectedIndexKey)) {
			return;
		} else if ((key == selectedRowIndexKey) || (key == selectedRowIndicesKey)) {
            // Restore scroll position
            KonyApplication.getKonyLoggerInstance().log(0,"LuaRecyclerSegUI", "Setting SEGUI SELECTED INDEX as : " + val);
            try {
                // In multi-select mode the selection is only re-rendered through a full refresh.
                if ((state.selectionBehavior != 0) && (state.selectionBehavior != 1)) {
                    refreshAdapter();
                    return;
                }
                int index = state.toAdapterPosition(state.selectedSection, state.selectedRow);
                // A selection that does not map to an adapter position clears the single-select
                // highlight and drops selectedItem.
                if (-1 == index) {
                    if ((state.selectionBehavior == 1) && (state.selectedItem != null)) {
                        refreshSelectedRow();
                        state.selectedItem = null;
                    }
                    return;
                }

                // Accepts either {section, row} or {{section, {row}}}. Example: {{0, {3}}} gives
                // section index from 0 and row index from 3, each passed through
                // LuaValues.toIndex(.., 0).
                if (val != LuaNil.nil) {
                    Vector indexPath = ((LuaTable) val).list;
                    if (indexPath.size() == 0) {
                        return;
                    }
                    if (!indexPath.isEmpty()) {
                        int section;
                        int row;
                        Object first;
                        if ((first = indexPath.get(0)) instanceof LuaTable) {
                            Vector sectionPath = ((LuaTable) first).list;
                            section = LuaValues.toIndex(((Double) sectionPath.get(0)).intValue(), 0);
                            Object rowPath;
                            if (!((rowPath = sectionPath.get(1)) instanceof LuaTable)) {
                                KonyApplication.getKonyLoggerInstance().log(0,
                                                      "LuaRecyclerSegUI",
                                                      "Invalid input params");
                                return;
                            }
                            row = LuaValues.toIndex(((Double) ((LuaTable) rowPath).list.get(0)).intValue(), 0);
                        } else {
                            section = LuaValues.toIndex(((Double) indexPath.get(0)).intValue(), 0);
                            row = LuaValues.toIndex(((Double) indexPath.get(1)).intValue(), 0);
                        }
                        // setTable has already stored the selection in state; if the value names a
                        // different pair, the view is left alone.
                        if ((section != state.selectedSection) || (row != state.selectedRow)) {
                            return;
                        }
                    }
                }

                // In single-select mode the previous row is redrawn unselected and selectedItem
                // moves to the newly selected row.
                if ((state.selectionBehavior == 1) && (state.indexOfRow(state.selectedItem) != index)) {
                    //deselect previous index
                    refreshSelectedRow();
                    // update the new row view holder
                    state.selectedItem = state.getRow(state.toAdapterPosition(state.selectedSection, state.selectedRow));
                }
                if (index != -1) {
                    // call the api to provide information about the selection change
                    adapter.updateRowAt(state.selectedSection, state.selectedRow, 1);
                }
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
			// A nil skin or one that does not resolve clears the list background.
			if ((val == null) || (val == LuaNil.nil)) {
				this.recyclerView.applyBackground(null);
				return;
			}

			com.solvavo.api.ui.Skin image = null;
			if (null == (image = ThemeManager.resolveThemeProperties(val))) {
				this.recyclerView.applyBackground(null);
			} else
				this.recyclerView.applyBackground(image);
			return;
		} else if (key == RecyclerSegUI.skinKey) {		//skin
			com.solvavo.api.ui.Skin image = null;
			if ((val != null) && (val != LuaNil.nil)) {
				image = ThemeManager.resolveThemeProperties(val);
			}
			// The row skin goes into state and cached row skins are reset so rows are redrawn with
			// it.
			state.skin = image;
			if (adapter!=null)
				adapter.resetRowSkins();
			refreshAdapter();
			return;
		} else if (key == RecyclerSegUI.focusSkinKey){ //focus skin
			com.solvavo.api.ui.Skin image = null;
			if ((val != null) && (val != LuaNil.nil)) {
				image = ThemeManager.resolveThemeProperties(val);
			}
			// Focus skin changes reset both the row skins and the focus skins.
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
				image = ThemeManager.resolveThemeProperties(val);
			}
			// The alternate row skin resets only the focus skins before the refresh.
			state.alternateRowSkin = image;
			if(adapter!=null)
				adapter.resetFocusSkins();
			refreshAdapter();
			return;
		} else if(key == RecyclerSegUI.borderSkin) { // for border skin
			com.solvavo.api.ui.Skin image = null;
			if ((val != null) && (val != LuaNil.nil)) {
				image = ThemeManager.resolveThemeProperties(val);
			}
			state.borderSkin = image;
			if(adapter!=null){
				adapter.resetRowSkins();
				adapter.resetFocusSkins();
			}
			refreshAdapter();
			return;
		} else if (key == RecyclerSegUI.dividerSkinKey) {	//divider skin
			// The section header skin is used by createRowView and the sticky header provider; an
			// unresolvable value clears it.
			if ((val != null) && (val != LuaNil.nil)) {
				com.solvavo.api.ui.Skin image = ThemeManager.resolveThemeProperties(val);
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
			int cvalue = toVisibility(flag);
			this.recyclerView.applyVisibility(cvalue);
			return;
		} else if (key == dividerHeight) {	//divider height
			if(dividerDecoration!=null)
				dividerDecoration.setDividerHeight((val != LuaNil.nil) ? com.solvavo.api.ui.Skin.dpToPx(((Double) val).intValue()) : com.solvavo.api.ui.Skin.dpToPx(1));
			refreshAdapter();
			return;
		} else if (key == dividerColor) {	//divider color
			// A nil colour makes parseSkinValue return its fixed default colour.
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
			// A refresh is needed only when the behaviour differs from the one last rendered.
			if (state.selectionBehavior != state.appliedSelectionBehavior) {
				refreshAdapter();
			}
			return;
		} else if (key == selectionBehaviorConfigKey) {
			if ((val == null) || (val == LuaNil.nil)) {
				return;
			}
			// Action 0 copies the current state images into every row's metaInfo before the
			// refresh.
			updateItemState(0);
			refreshAdapter();
			return;
		} else if (key == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
			Object gridValue;
			if (null == (gridValue = CommonUtil.convertValue(val, 1))
				|| gridValue == LuaNil.nil)
				return;

			// The height reference selects the base that applyHeight uses for percentages.
			containerHeightReference = ((Double) gridValue).intValue();
			applyHeight();

		} else if ((key == dataMapKey) || (key == rowTemplateKey) || (key == footerWidgetId)) {
			refreshAdapter();
			return;
		} else if (key == ATTR_WIDGET_CONTAINER_HEIGHT) {
			Object gridValue;
			if (null == (gridValue = CommonUtil.convertValue(val, 1))
				|| gridValue == LuaNil.nil)
				return;

			containerHeight = ((Double) gridValue).floatValue();
			applyHeight();

		}else if (key == RecyclerSegUI.scrollingEventsKey) {
			if (val == null || val == LuaNil.nil) {
				return;
			}
            // The first visible position is taken before rows change so the same row can be kept
            // on screen.
            int position = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
            boolean previousPullToRefreshEnabled = pullToRefreshEnabled;
            trimEdgeRows();
            readFlags((LuaTable) val);
        	// The refresh handler is attached when any edge callback or refresh direction is set.
        	if (onReachingBeginningSet || onReachingEndSet || pullToRefreshEnabled || pushToRefreshEnabled) {
                this.recyclerView.setRefreshHandler(scrollEventHandler);
            }
			if (scrollEventHandler!=null && scrollEventHandler.isPullToRefreshEnabled()) {
				addHeaderView();
			}
			if (scrollEventHandler!=null && scrollEventHandler.isPushToRefreshEnabled()) {
				addFooterView();
			}

            // Adjust scroll position
			boolean currentPullToRefreshEnabled = pullToRefreshEnabled;
			// Adding or removing the refresh header shifts every row by one. Example: row at
			// position 5 with no header; once pull is enabled the header takes position 0, so
			// scrolling to 6 keeps that row in view.
			if (previousPullToRefreshEnabled && !currentPullToRefreshEnabled) {
	    		position--;
			} else if (!previousPullToRefreshEnabled && currentPullToRefreshEnabled) {
				position++;
			}

			((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, dividerDecoration.getDividerHeight());

		} else if (key == pullToRefreshI18nKey) {
			// A nil text key clears the corresponding refresh label key on the view.
			if (val != null && val != LuaNil.nil) {
				this.recyclerView.setPullToRefreshI18nKey((String) val);
			} else {
				this.recyclerView.setPullToRefreshI18nKey(null);
			}
		} else if (key == releaseToPullRefreshI18nKey) {
			if (val != null && val != LuaNil.nil) {
				this.recyclerView.setReleaseToPullRefreshI18nKey((String)val);
			} else {
				this.recyclerView.setReleaseToPullRefreshI18nKey(null);
			}
		} else if (key == pushToRefreshI18nKey) {
			if (val != null && val != LuaNil.nil) {
				this.recyclerView.setPushToRefreshI18nKey((String)val);
			} else {
				this.recyclerView.setPushToRefreshI18nKey(null);
			}
		} else if (key == releaseToPushRefreshI18nKey) {
			if (val != null && val != LuaNil.nil) {
				this.recyclerView.setReleaseToPushRefreshI18nKey((String)val);
			} else {
				this.recyclerView.setReleaseToPushRefreshI18nKey(null);
			}
		} else if (key == pullToRefreshSkinKey) {
			// A skin that does not resolve is passed as null, which clears the refresh skin.
			if (val != null && val != LuaNil.nil) {
				com.solvavo.api.ui.Skin image = ThemeManager.resolveThemeProperties(val);
				this.recyclerView.setPullToRefreshSkin((image != null) ? image : null);
			} else {
				this.recyclerView.setPullToRefreshSkin((com.solvavo.api.ui.Skin) null);
			}
		} else if (key == pushToRefreshSkinKey) {
			if (val != null && val != LuaNil.nil) {
				com.solvavo.api.ui.Skin image = ThemeManager.resolveThemeProperties(val);
				this.recyclerView.setPushToRefreshSkin((image != null) ? image : null);
			} else {
				this.recyclerView.setPushToRefreshSkin((com.solvavo.api.ui.Skin) null);
			}
		}else if(key == dockSectionHeadersKey) {
			if (val != null && val != LuaNil.nil) {
				// false or nil releases the sticky header provider; true preloads as many views as
				// there are header rows and installs the provider.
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
		}else if ((key == onScrollStartKey) || (key == onScrollingKey) || (key == onScrollTouchReleasedKey) || (key == onScrollEndKey)) {
			// Any of the four scroll callbacks makes this widget the list's gesture listener.
			this.recyclerView.setGestureListener(this);
		} else if (key == enableReorderingKey) {
			// A value that does not parse as a boolean turns reordering off.
			Object obj = CommonUtil.parseBooleanOrNull(val);
			if (obj == null) {
				setSwipeEnabled(false);
				return;
			}
			setSwipeEnabled(((Boolean) obj).booleanValue());
		} else if (key == callbackKey) {
			// A callback that is not a Function is discarded, so drag end posts nothing.
			if (null == val || !(val instanceof Function)) {
				this.callback = null;
				return;
			}
			this.callback = val;
		} else if (key == dynamicImageLoadingKey) {
			Object obj = CommonUtil.parseBooleanOrNull(val);
			if (obj == null) {
				this.recyclerView.dynamicImageLoading = false;
				return;
			}
			this.recyclerView.dynamicImageLoading =  ((Boolean)obj).booleanValue();
		} else if (key == contentOffsetKey) {
			// Only a table value moves the list; other values are ignored.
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

	/**
	 * Sticky section header view provider; built lazily by setupRowViewProvider and cleared by
	 * releaseResources.
	 */
	private SegmentCollectionView.Listener listener;

	/**
	 * Keys whose answer comes from live state are computed here; a null or nil result falls back
	 * to the stored table.
	 */
	@Override
	public final Object getTable(Object k)
	{
		k = ((String) k).intern();
		Object data = null;
		if (k == selectedRowIndexKey)
		{
			// selectedRowIndex and focusedIndex both report the state pair {section, row} without
			// index conversion, or fall back to the stored value when nothing is selected.
			data = getSelectedIndices();
		}
		else if (k == selectedRowIndicesKey)
		{
			data = getSelectedRows();
		}
		else if (k == focusedIndexKey)
		{
			data = getSelectedIndices();
		}
		else if (k == selectedIndexKey)
		{
			/* First selected row as {section, row}, converted with toIndex(.., 1) */
			LuaTable index = null;
			// Behaviour 0 reports the state pair; behaviours 1 and 2 scan every row in order and
			// report the first one whose selected flag is set.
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
						index.add(CommonUtil.getCachedDouble(section));
						index.add(CommonUtil.getCachedDouble(row));
					}
				}
			}
			data = index;
		}
		else if (k == selectedIndicesKey)
		{
			// selectedIndices uses the grouped {{section, {rows}}} form from getSelectedRows.
			data = getSelectedRows();
		}
		else if (k == selectedItemsKey)
		{
			// Returned directly, so an empty selection yields null and does not fall back to the
			// stored table.
			return getSelectedValues();
		}
		else if (k == dataKey)
		{
			/* Row values, grouped per section as {header, rows} when the data has sections */
			LuaTable values = null;
			// Rebuilt from the bound rows. With sections, each entry is {headerData, {rowData...}}
			// and a section without a header gives " " in the header slot; without sections it is
			// the flat row list of section 0. With no bound rows the value is null, so the stored
			// pending data is returned instead.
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
							secTable.add(header.data);
						}
						else
						{
							secTable.add(" ");
						}
						Vector rows = section.rows;
						int rowSize = rows.size();
						LuaTable rowTable = new LuaTable(rowSize, 0);
						for (int j = 0; j < rowSize; j++)
						{
							rowTable.add(((SegRowItem) rows.get(j)).row.data);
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
							values.add(((SegRowItem) rows.get(j)).row.data);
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
			// A template that has a controller name is reported by its id, not as the widget
			// object.
			Object template = defaultWidget;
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
		else if (k == imageIdentifierKey)
		{
			data = contextString;
		}
		else if (k == selectedStateImageKey)
		{
			data = cachedRowData;
		}
		else if (k == unselectedStateImageKey)
		{
			data = cachedSectionData;
		}
		else if (k == contentOffsetMeasuredKey)
		{
			// Measured live from the layout manager each time it is read.
			data = getScrollPosition();
		}
		if ((data == null) || (data == LuaNil.nil))
		{
			return super.getTable(k);
		}
		return data;
	}

	/**
	 * Rebinds the row that selectedItem points to; if its position does not map back to a section
	 * and row, nothing is updated.
	 */
	private void refreshSelectedRow()
	{
		try
		{
			int flat = state.indexOfRow(state.selectedItem);
			int[] idx = state.fromAdapterPosition(flat);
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

	private LuaTable getSelectedIndices()
	{
		LuaTable data = null;
		// Null unless both parts are set, so an unset selection falls back to the stored value in
		// getTable.
		if ((state.selectedSection != -1) && (state.selectedRow != -1))
		{
			data = new LuaTable(2, 0);
			data.add(CommonUtil.getCachedDouble(state.selectedSection));
			data.add(CommonUtil.getCachedDouble(state.selectedRow));
		}
		return data;
	}

	private LuaTable getSelectedRows()
	{
		LuaTable data = null;
		// Behaviour 2 groups selected rows by section, skipping sections with none. Example: rows
		// 1 and 4 of section 0 and row 2 of section 2 give {{0, {1, 4}}, {2, {2}}}; no selection
		// gives null.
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
						rowIdxTable.add(CommonUtil.getCachedDouble(j));
					}
				}
				if (rowIdxTable != null)
				{
					if (data == null)
					{
						data = new LuaTable(1, 0);
					}
					LuaTable secIdxTable = new LuaTable(2, 0);
					secIdxTable.add(CommonUtil.getCachedDouble(i));
					secIdxTable.add(rowIdxTable);
					data.add(secIdxTable);
				}
			}
		}
		else
		{
			// Behaviours 0 and 1 wrap the single state selection in the same grouped shape,
			// {{section, {row}}}.
			if ((state.selectionBehavior == 1) || (state.selectionBehavior == 0))
			{
				if ((state.selectedSection != -1) && (state.selectedRow != -1))
				{
					data = new LuaTable(1, 0);
					LuaTable secIdxTable = new LuaTable(2, 0);
					secIdxTable.add(CommonUtil.getCachedDouble(state.selectedSection));

					LuaTable rowIdxTable = new LuaTable(1, 0);
					rowIdxTable.add(CommonUtil.getCachedDouble(state.selectedRow));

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
		// Single-select returns a one-element table with the selected row's data table, which must
		// be a LuaTable.
		if ((state.selectionBehavior == 0) || (state.selectionBehavior == 1))
		{
			if ((state.selectedSection != -1) && (state.selectedRow != -1))
			{
				DataSection section = sections.get(state.selectedSection);
				Row row = section.rows.get(state.selectedRow).row;
				data = new LuaTable(1, 0);
				data.add((LuaTable) row.data);
			}
		}
		else
		{
			LuaTable results = null;
			// Multi-select resolves each grouped index through the adapter position back to its
			// row data, in section then row order.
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
						int sectionIdx = ((Double) ((LuaTable) table.get(i)).list.get(0)).intValue();
						LuaTable rowTable = ((LuaTable) ((LuaTable) table.get(i)).list.get(1));
						Vector rowArr = rowTable.list;
						int rowSz = rowTable.size();
						for (int j = 0; j < rowSz; j++)
						{
							int rowIdx = ((Double) rowArr.get(j)).intValue();
							int row = state.toAdapterPosition(sectionIdx, rowIdx);
							results.add(state.getRow(row).data);
						}
					}
				}
				data = results;
			}
		}
		return data;
	}

	private void setSelectedRow(LuaTable selectedValue, Object value)
	{
		// Before any rows are bound, the value is only stored so getWidget can apply it later.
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

				// An out-of-range pair is ignored: no state changes and the stored value is kept.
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
			// Clearing in multi-select mode also drops every row's selected flag.
			if (state.selectionBehavior == 2)
			{
				updateItemState(1);
			}
			state.selectedSection = -1;
			state.selectedRow = -1;
		}

		/* Clear the last selected row if any */
		if (adapter != null && state.selectedItem != null)
		{
			state.selectedItem.selected = false;
			notifyRowChanged();
		}

		int idx = state.toAdapterPosition(state.selectedSection, state.selectedRow);
		if (idx != -1)
		{
			/* selectedItem will also contain the selected row now */
			Row focusedRow = state.getRow(idx);
			focusedRow.selected = true;
			state.selectedItem = focusedRow;
			notifyRowChanged();
		}

		// Once applied, the stored value is replaced by nil, so getTable answers from state and
		// getWidget does not replay it.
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
			// Behaviour 0 has no per-row flag, so it takes the same path as selectedRowIndex.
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
			// Clearing returns early and leaves both selectedItem and the stored property as they
			// were.
			return;
		}

		// Only single select clears the previous row; in behaviour 2 the new row is added to the
		// existing selection. In both behaviours only the row flag and selectedItem change here;
		// selectedSection and selectedRow keep their values.
		if (this.state.selectionBehavior == 1)
		{
			if (this.adapter != null && this.state.selectedItem != null)
			{
				this.state.selectedItem.selected = false;
				notifyRowChanged();
			}
		}
		int idx = this.state.toAdapterPosition(section, row);

		if (idx != -1)
		{
			Row focusedRow = this.state.getRow(idx);
			focusedRow.selected = true;
			this.state.selectedItem = focusedRow;
			notifyRowChanged();
		}
		super.setTable(value, LuaNil.nil);
	}

	private void clearSelection()
	{
		// Multi-select clears every selected flag; the single-select indices are left unchanged in
		// that mode.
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
					int idx = this.state.toAdapterPosition(this.state.selectedSection,
							this.state.selectedRow);
					Row row = this.state.getRow(idx);
					row.selected = false;
				}
				// This must run before selectedItem is cleared, because notifyRowChanged reads
				// selectedItem to find the position.
				notifyRowChanged();
				this.state.selectedItem = null;
				this.state.selectedSection = -1;
				this.state.selectedRow = -1;
			}
		}
	}

	private void notifyRowChanged()
	{
		// Notifies only after rendering; the change is posted so the adapter is not notified
		// during a layout pass.
		if (widgetState == KONY_WIDGET_RESTORE)
		{
			// The position is taken now, so a later change to selectedItem does not alter which item
			// the posted task updates.
			final int position = this.state.indexOfRow(this.state.selectedItem);
			RecyclerSegUI.this.recyclerView.post(new Runnable()
			{
				@Override
				public final void run()
				{
					try
					{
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
		// null clears the selection; an empty list, or rows not yet bound, only stores the value
		// for later.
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
			// A malformed entry ends processing in single-select modes but is skipped in
			// multi-select mode.
			if (entry.isEmpty() || entry.size() < 2)
			{
				if (this.state.selectionBehavior != 2)
				{
					return;/* Invalid selection object. */
				}
				continue;
			}

			// The section index goes through LuaValues.toIndex, but row indices are used as given.
			int section = ((Double) entry.get(0)).intValue();
			section = LuaValues.toIndex(section, 0);
			Vector vec = ((LuaTable) entry.get(1)).list;
			if (vec.isEmpty() || (section >= sectionLen))
			{
				continue;
			}

			int curListSize = vec.size();
			Vector rows = this.sections.get(section).rows;
			// In single-select modes the first entry with a valid section is applied and the
			// method returns without replacing the stored value.
			if ((this.state.selectionBehavior == 0) || (this.state.selectionBehavior == 1))
			{
				int row = ((Double) vec.get(0)).intValue();
				if (row < rows.size())
				{
					this.state.selectedSection = section;
					this.state.selectedRow = row;
					if (this.state.selectionBehavior == 1)
					{
						int idx = this.state.toAdapterPosition(this.state.selectedSection,
								this.state.selectedRow);

						Row focusedRow = this.state.getRow(idx);
						focusedRow.selected = true;
						this.state.selectedItem = focusedRow;
					}
				}
				return;
			}

			// Each in-range row of the entry is flagged; out-of-range rows are skipped. Example:
			// {{0, {1, 3}}} flags rows 1 and 3 of section 0.
			for (int j = 0; j < curListSize; j++)
			{
				int row = ((Double) vec.get(j)).intValue();
				if (row >= rows.size())
				{
					continue;
				}
				int idx = this.state.toAdapterPosition(section, row);
				if (idx != -1)
				{
					/* Select rows only. */
					Row focusedRow = this.state.getRow(idx);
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
			// Cached row skins are reset before the full rebind so every row picks up the current
			// skins.
			if (this.adapter != null)
			{
				this.adapter.resetRowSkins();
				this.adapter.notifyDataSetChanged();
			}
		}
		catch (IllegalStateException e)
		{
			KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
		}
	}

	private void updateItemState(int action)
	{
		// Action 0 copies the current state images into every row's metaInfo; action 1 clears
		// every row's selected flag; any other value changes nothing.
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
					RowMetaInfo rowProps = rowObj.metaInfo;
					if (rowProps != null)
					{
						rowProps.selectedValue = (String) cachedRowData;
						rowProps.normalValue = (String) cachedSectionData;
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
		// Used by getWidget to turn a stored skin key into a resolved Skin on the matching state
		// field; a nil key or unresolvable value leaves null.
		Object skinObj = super.getTable(key);
		Skin skinInstance = null;

		if ((skinObj != LuaNil.nil) && ((skinInstance = ThemeManager.resolveThemeProperties(skinObj)) == null))
		{
			skinInstance = null;
		}

		if (key.equalsIgnoreCase(skinKey))
		{
			this.state.skin = skinInstance;
			// The row skin is also cloned into widgetSkin.
			widgetSkin = getClonedSkin(skinInstance);
			if (adapter != null)
			{
				adapter.resetRowSkins();
			}
		}
		else if (key.equalsIgnoreCase(focusSkinKey))
		{
			this.state.focusSkin = skinInstance;
			if (adapter != null)
			{
				adapter.resetRowSkins();
				// Focus and border skins reset focus skins only when an alternate row skin exists.
				if (this.state.alternateRowSkin != null)
				{
					adapter.resetFocusSkins();
				}
			}
		}
		else if (key.equalsIgnoreCase(borderSkin))
		{
			this.state.borderSkin = skinInstance;
			if (adapter != null)
			{
				adapter.resetRowSkins();
				if (this.state.alternateRowSkin != null)
				{
					adapter.resetFocusSkins();
				}
			}
		}
		else if (key.equalsIgnoreCase(alternateRowSkinKey))
		{
			this.state.alternateRowSkin = skinInstance;
			if (adapter != null)
			{
				adapter.resetRowSkins();
				adapter.resetFocusSkins();
			}
		}
		else if (key.equalsIgnoreCase(dividerSkinKey))
		{
			this.state.dividerSkin = skinInstance;
		}
	}

	private static int parseSkinValue(String skin)
	{
		// Without a colour string, the fixed default colour constant is returned.
		int color = -1618442104;
		if (skin != null)
		{
			color = com.solvavo.api.ui.ThemeReference.resolveColor(skin.trim());
		}
		return color;
	}

	private void setPrimaryWidget(com.solvavo.api.ui.ContainerWidget widget, com.solvavo.api.ui.ContainerWidget preSetDefaultWidget)
	{
		// Marks the widget with the state value used for row templates and registers it with the
		// widget manager under this segment.
		defaultWidget = widget;
		defaultWidget.setState(101);

		// Any earlier widget is cleaned up before the new one is added.
		if (preSetDefaultWidget != null)
		{
			KonyMain.getWidgetManager().cleanUpWidget(this, preSetDefaultWidget);
		}
		KonyMain.getWidgetManager().addWidget(this, defaultWidget);
	}

	private com.solvavo.api.ui.ContainerWidget resolveTemplateWidget(Hashtable rowData)
	{
		// A template given by name is resolved once and written back into the row data, so later
		// lookups skip the parse.
		Object widget = rowData.get("template");
		if (widget instanceof String)
		{
			widget = getCachedValue(widget);
			rowData.put("template", widget);
		}
		// Nil, a non-com.solvavo.api.ui.ContainerWidget value, or the default widget itself all resolve to defaultWidget.
		com.solvavo.api.ui.ContainerWidget retWidget = (widget == LuaNil.nil || widget == null || !(widget instanceof com.solvavo.api.ui.ContainerWidget)
				|| (widget == defaultWidget)) ? defaultWidget : (com.solvavo.api.ui.ContainerWidget) widget;
		// A row-specific template is retained in childWidgets, marked as a row template and
		// scanned for widget ids.
		if (widget instanceof com.solvavo.api.ui.ContainerWidget && widget != defaultWidget)
		{
			if (childWidgets == null)
			{
				childWidgets = new ArrayList();
			}
			childWidgets.add(retWidget);
			retWidget.setState(101);
			collectWidgetIds(retWidget);
		}
		// Records which properties this row's data sets on the template's widgets.
		if (attributeMap != null && retWidget != null)
		{
			mapWidgetAttributes(retWidget, rowData);
		}
		return retWidget;
	}

	private void setFooterWidget(com.solvavo.api.ui.ContainerWidget widget, com.solvavo.api.ui.ContainerWidget preSetFooterWidget)
	{
		// Header templates get the state value 100, and the previous default header template, if
		// given, is cleaned up.
		defaultTemplate = widget;
		defaultTemplate.setState(100);
		if (preSetFooterWidget != null)
		{
			KonyMain.getWidgetManager().cleanUpWidget(this, preSetFooterWidget);
		}

		KonyMain.getWidgetManager().addWidget(this, defaultTemplate);
	}

	private void readStoredProperties(LuaTable context)
	{
		// The three keys are always cleared from storage afterwards, so getTable serves them from
		// the fields; a key missing from a non-empty config leaves its field unchanged.
		if ((context == null) || (context.hashSize() <= 0))
		{
			super.setTable(imageIdentifierKey, null);
			super.setTable(selectedStateImageKey, null);
			super.setTable(unselectedStateImageKey, null);
		}
		else
		{
			Object object = context.getTable(imageIdentifierKey);
			if (object != LuaNil.nil)
			{
				contextString = (String) object;
			}

			object = context.getTable(selectedStateImageKey);
			if (object != LuaNil.nil)
			{
				cachedRowData = ((String) object);
			}

			object = context.getTable(unselectedStateImageKey);
			if (object != LuaNil.nil)
			{
				cachedSectionData = ((String) object);
			}

			super.setTable(imageIdentifierKey, null);
			super.setTable(selectedStateImageKey, null);
			super.setTable(unselectedStateImageKey, null);
		}
	}

	private void collectAllWidgetIds()
	{
		// Collects ids from both default templates so binding covers every widget they contain.
		if (defaultWidget != null)
		{
			collectWidgetIds(defaultWidget);
		}
		if (defaultTemplate != null)
		{
			collectWidgetIds(defaultTemplate);
		}
	}

	private void collectWidgetIds(com.solvavo.api.ui.ContainerWidget container)
	{
		if (container == null)
		{
			return;
		}
		/* Collect all unique widget ids in to the set */
		ArrayList children = container.children;
		int no_of_children = container.children.size();
		for (int index = 0; index < no_of_children; index++)
		{
			LuaWidget child = (LuaWidget) children.get(index);
			if (child instanceof com.solvavo.api.ui.ContainerWidget)
			{
				collectWidgetIds((com.solvavo.api.ui.ContainerWidget) child);
			}
			child.setSegUIWidgetType();
			widgetIds.add(child.getTable(ATTR_WIDGET_ID).toString());
		}
		widgetIds.add(container.getTable(ATTR_WIDGET_ID).toString());
	}

	private void mapWidgetAttributes(com.solvavo.api.ui.ContainerWidget defaultRow, Hashtable rowData)
	{
		/*
		 * doesnt have a registered widget map to store the attributes
		 */
		if (attributeMap == null)
		{
			return;
		}

		// Callers only reach here after checking that the widgetdatamap is set.
		LuaTable rowDataTable = dataTable;
		Hashtable dataMap = rowDataTable.map;
		// An empty id set is filled from the default templates; if it is still empty, nothing is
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
			Object dataKey = dataMap.get(widgetId);
			com.solvavo.api.ui.LuaWidget.WidgetKey widgetType = ((LuaWidget) elementKey).getSegUIWidgetType();
			// Row data is looked up through the widgetdatamap. Example: map {lblName: "name"} and
			// row {name: "Ann"} give the string "Ann", so the label type records the visible flag
			// and its default property; a table value records each of its keys instead.
			Object segDataTable = (dataKey != null) ? rowData.get(dataKey) : null;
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
				if (widgetType != LuaWidget.WidgetKey.BOX
						&& widgetType != LuaWidget.WidgetKey.FLEX
						&& widgetType != LuaWidget.WidgetKey.LINE)
				{
					addWidgetAttribute(widgetType, ((LuaWidget) elementKey).getWidgetDefaultProperty());
				}
			}
		}
	}

	private void addWidgetAttribute(com.solvavo.api.ui.LuaWidget.WidgetKey type, String key)
	{
		/*
		 * doesnt have a registered widget map to store the attributes
		 */
		if (this.attributeMap == null)
		{
			return;
		}
		// The visible key is recorded as the isVisible attribute; the set is created on first use
		// for each widget type.
		HashSet keys = attributeMap.get(type);
		if (keys == null)
		{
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
	 * The keys a row's data sets on a widget of the template are recorded for its widget type, so
	 * the next row bound to the same template first resets them from the template.
	 */
	private void updateResetPropsToSegmentWidgets(LuaWidget widget, LuaTable rowItem)
	{
		Enumeration keys = rowItem.map.keys();
		while (keys.hasMoreElements())
		{
			addWidgetAttribute(widget.getSegUIWidgetType(), ((String) keys.nextElement()).intern());
		}
	}

	private boolean hasNonEmptyEntry(Vector data, int index)
	{
		// Tells sectioned data from flat data: an item with a list part is a section, an item with
		// only map entries is a row, and leading empty items are skipped recursively. Example:
		// [{}, {"Header", {...}}] gives true, and [{name: "a"}] gives false.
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
		// Drops the sticky header, unhooks the view provider and forgets it, so
		// setupRowViewProvider builds a new one.
		recyclerView.resetHeader();
		recyclerView.setViewProvider(null);
		listener = null;
	}
    /**
     * Builds the view provider once and reuses it on later calls. The scroll listener is
     * registered once, replacing any earlier registration.
     */
    private void setupRowViewProvider() {
        // The provider returns a view only for section header rows with a template or a string
        // header; any other position yields null.
        if (listener == null) {
            listener = new SegmentCollectionView.Listener() {
                @Override
                public final View getView(final int position) {
                    View view;
                    if (position < 0 || position > state.getItemCount() - 1){
                        return null;
                    }
                    // The view type doubles as the row key; it is shifted by the header row count
                    // to look up the Row holder.
                    int row_position = state.getViewType(position);
                    // the holder keys are shifted by the number of header rows
                    Row row = state.getRowHolder(rows  == null ? row_position : row_position + rows.size());
                    view = null;
                    if(row.isSectionHeader) {
                        if (row.template == null) {
                            view = createRowView(row);
                        }else{
                            // Each sticky header gets its own clone of the header template, bound
                            // with no holder.
                            com.solvavo.api.ui.ContainerWidget rowTemplate = (com.solvavo.api.ui.ContainerWidget)row.template.cloneForTemplate(RecyclerSegUI.this);
                            //row specified accessibility config takes precedence over widget's
                            rowTemplate.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, row.accessibilityConfig);
                            // Image2 widgets in the clone are switched to dynamic image loading.
                            markNestedWidgets(rowTemplate);
                            applyRowData(null, ((LuaTable)row.data).map, rowTemplate);
                            view = rowTemplate.getWidget();
                            if(view instanceof FlexNativeView) {
                                FlexNativeView itemView = ((FlexNativeView) view);
                                itemView.setStickyHeader(true);
                                // Without variable row heights, the list's measured height is the
                                // space given to the header view.
                                if (!state.variableRowHeight)
                                    itemView.setAvailableHeight(recyclerView.getMeasuredHeight());
                            }

                            // Skin precedence: the template's skin, then state.dividerSkin,
                            // then a 180-degree blue-to-white gradient. A default skin drawable
                            // that is not a GradientBackground clears the background.
                            Skin rowSkin = getRowSkin((LuaTable) row.data);
                            if (rowSkin == null) {
                                if (RecyclerSegUI.this.state.dividerSkin != null) {
                                    Drawable backgroundSkin = RecyclerSegUI.this.state.dividerSkin.createBackground(true);
                                    view.setBackgroundDrawable(backgroundSkin instanceof GradientBackground ? (GradientBackground) backgroundSkin : null);
                                } else {
                                    view.setBackgroundDrawable(new GradientBackground(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0, 1}));
                                }
                            } else {
                                view.setBackgroundDrawable(rowSkin.createBackground(true));
                            }
                        }
                    }
                    // The tag is the adapter position shifted by the header row count;
                    // RowDataSource reads such Integer tags to report indices for header events.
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
        // Removing before adding keeps the scroll listener registered only once.
        recyclerView.removeOnScrollListener(recyclerView.scrollListener);
        recyclerView.addOnScrollListener(recyclerView.scrollListener);
    }

    // flags every nested Image2 widget of the given template, recursing into child containers
    private void markNestedWidgets(LuaWidget widget) {
        // Recursion reaches Image2 widgets at every depth, not only the direct children.
        if (widget instanceof com.solvavo.api.ui.ContainerWidget) {
            ArrayList list = ((com.solvavo.api.ui.ContainerWidget) widget).children;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                LuaWidget childWidget = (LuaWidget) list.get(i);
                if (childWidget instanceof Image2Widget) {
                    childWidget.setTable(dynamicImageLoadingKey, true);
                }
                if (childWidget instanceof com.solvavo.api.ui.ContainerWidget) {
                    markNestedWidgets(childWidget);
                }
            }
        }
    }

    // A line (separator) widget carries no data, so a row without data for it still shows it.
    private static boolean isLineWidget(Object widget) {
        return widget instanceof LuaWidget && "Line".equals(((LuaWidget) widget).getType());
    }

    private void addHeaderView() {
        View view;
        // The refresh header view becomes a header row at index 0, keyed by the view itself; the
        // model is given the updated header list.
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
            if (state != null) {
                state.setHeaders(rows);
            }
            recyclerView.showHeader();
        }
    }

    private void addFooterView() {
        View view;
        // The push-to-refresh view becomes the last footer row.
        if ((view = recyclerView.getFooterView()) != null) {
            Row row = new Row();
            int footerKey = registerRowKey(view, row);
            row.isFooter = true;
            row.data = null;
            row.key = footerKey;
            if (footerHolders == null) {
                footerHolders = new Vector<>();
            }
            footerHolders.add(footerHolders.size(), row);
            if (state != null) {
                state.setFooters(footerHolders);
            }
            recyclerView.showFooter();
        }
    }

    private void addSections(Vector sectionsData, int sectionIndex, LuaTable segmentData) {
        // Inserts section tables at sectionIndex; -1 or an index past the end appends.
        // tempRowIndex becomes the adapter position just after the previous section's last row, or
        // the header row count when inserting first, and is where the insert notification starts.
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
                int p = dataSection.rows != null ? dataSection.rows.size() - 1 : -1;
                tempRowIndex = state.toAdapterPosition(prevSectionIndex, p);
                tempRowIndex++;
            }
        } else {
            sectionIndex = numOfSectionData;
        }
        if (tempRowIndex < 0) {
            tempRowIndex = 0;
        }
        int numOfAddedSections = 0;
        while (numOfAddedSections < count) {
            LuaTable sectionData_table = (LuaTable) sectionsData.elementAt(numOfAddedSections);
            // Section tables with an empty list are skipped, and sectionIndex does not advance for them.
            if (sectionData_table.list.size() != 0) {
                Object sectionHeaderData = sectionData_table.list.get(0);
                DataSection dataSection;
                // A string, or a table with map entries, in slot 0 becomes the section header;
                // anything else gives a section without a header.
                if (!(sectionHeaderData instanceof String)
                        && (!(sectionHeaderData instanceof LuaTable) || ((LuaTable) sectionHeaderData).map.size() <= 0)) {
                    dataSection = new DataSection();
                } else {
                    // the data at the 0th index is the section header
                    LuaTable accessibilityConfig = null;
                    Row sectionHeaderHolder = new Row();
                    int headerKey = 0;
                    if (sectionHeaderData instanceof String) {
                        // Every string header registers the literal "title" as its tag, so all
                        // string headers share one key.
                        headerKey = registerRowKey("title", sectionHeaderHolder);
                        Object sectionMetaInfo;
                        if (sectionData_table.list.size() > 2
                                && (sectionMetaInfo = sectionData_table.list.get(2)) instanceof LuaTable) {
                            accessibilityConfig = (LuaTable) sectionMetaInfo;
                        }
                        insertedItems++;
                    } else if (sectionHeaderData instanceof LuaTable && ((LuaTable) sectionHeaderData).map.size() > 0) {
                        Hashtable data = ((LuaTable) sectionHeaderData).map;
                        Object value;
                        if ((value = data.get("template")) instanceof String) {
                            value = getCachedValue(value);
                            data.put("template", value);
                        }

                        com.solvavo.api.ui.ContainerWidget template;
                        // A header-specific template is retained, marked with the header state and
                        // scanned for ids; otherwise the default header template is used.
                        if (value != LuaNil.nil && value != null && value instanceof com.solvavo.api.ui.ContainerWidget && value != defaultTemplate) {
                            if (childWidgets == null) {
                                childWidgets = new ArrayList<LuaWidget>();
                            }
                            template = (com.solvavo.api.ui.ContainerWidget) value;
                            childWidgets.add(template);
                            template.setState(100);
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
                        // metainfo is accepted in either spelling; a non-table value raises a
                        // LuaError.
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
                            if ((skin = metaInfoTable.getTable("skin")) != LuaNil.nil) {
                                headerMetaInfo.skin = ThemeManager.resolveThemeProperties(skin);
                            } else {
                                // Without a skin in metainfo, the header template's own skin is
                                // used.
                                headerMetaInfo.skin = getRowSkin(metaInfoTable);
                            }
                        } else {
                            Skin headerSkin = getRowSkin(headerTable);
                            headerMetaInfo = new RowMetaInfo();
                            headerMetaInfo.skin = headerSkin;
                        }
                    }
                    sectionHeaderHolder.metaInfo = headerMetaInfo;
                    sectionHeaderHolder.accessibilityConfig = accessibilityConfig;
                    setRowTable(sectionHeaderHolder, segmentData);
                    dataSection = new DataSection(sectionHeaderHolder);
                }
                Object sectionData;
                // Slot 1 holds the rows table; a non-table value fails the cast.
                if ((sectionData = sectionData_table.list.get(1)) != null) {
                    insertedItems += addRowsToSection(((LuaTable) sectionData).list, dataSection, segmentData);
                }
                // Sections with an empty list were skipped above, so sectionIndex advances once
                // per section actually inserted.
                sections.add(sectionIndex, dataSection);
                sectionIndex++;
            }
            numOfAddedSections++;
        }
        // The adapter is notified only when widgetState equals KONY_WIDGET_RESTORE; otherwise only the
        // model changes. RecyclerView throws IllegalStateException when notified during layout or
        // scrolling, so that exception is logged instead of propagated.
        if (widgetState == KONY_WIDGET_RESTORE) {
            // The sticky header provider is rebuilt so it sees the new sections.
            if (this.allowSelection) {
                releaseResources();
                setupRowViewProvider();
            }
            // A list already at the top is scrolled to position 0 again so the inserted rows
            // appear above the previous first row.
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
            // Rows with no map entries are skipped and not counted, so the count returned matches
            // the notification range.
            if (rowData.map.size() != 0) {
                Row row = new Row();
                Hashtable data = rowData.map;
                com.solvavo.api.ui.ContainerWidget template = resolveTemplateWidget(data);
                LuaTable accessibilityConfig = null;
                if (template != null) {
                    accessibilityConfig = getAccessibilityConfig(data, template);
                }
                row.key = registerRowKey(template, row);
                row.template = template;
                row.data = rowData;
                row.accessibilityConfig = accessibilityConfig;
                row.metaInfo = getRowMetaInfo(rowData);
                setRowTable(row, segmentData);
                sectionRows.add(new SegRowItem(row));
                addedRows++;
            }
        }
        return addedRows;
    }

    private int registerRowKey(Object tag, Row rowHolder) {
        // The first registration of a tag stores its Row in state.rowHolders; later rows with the
        // same tag reuse the key and leave that holder in place. Example: the first row with
        // template T gets key 0, and a second row with T also gets 0.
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

    private static LuaTable getAccessibilityConfig(Hashtable hashtable, com.solvavo.api.ui.ContainerWidget template) {
        if (template == null) {
            return null;
        }
        Object table;
        // A row's own accessibility configuration wins over the template's; anything that is not a
        // table yields null.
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

    private void appendRows(Vector rowsData, LuaTable segmentData) {
        // Sectioned data goes through addSections at the end; flat data is appended to the last
        // section, which is created if none exists.
        if (state.hasSections) {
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
                // The insert starts after whichever is later, the header rows or the last existing
                // row. Example: two header rows and the last row at position 6 give a start of 7.
                headers = Math.max(headers, state.toAdapterPosition(sectionIndex, section.rows.size() - 1) + 1);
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
                        // The insert range starts at headers, and count is the number of
                        // non-empty rows added.
                        adapter.notifyItemRangeInserted(headers, count);
                    } catch (IllegalStateException e) {
                        KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
                    }
                }
            }
        }
        // Retains every row-specific template collected so far.
        if (childWidgets != null && !childWidgets.isEmpty()) {
            CommonUtil.retainWidgets(this, childWidgets);
        }
    }

    /**
     * Same lookup as getRowSkin, except the fallback is defaultWidget rather than defaultTemplate.
     * A "template" value that is not a com.solvavo.api.ui.ContainerWidget throws ClassCastException.
     */
    private Skin resolveFallbackSkin(LuaTable rowData) {
        Object value;
        com.solvavo.api.ui.ContainerWidget fallbackTemplate = (value = rowData.map.get("template")) != null ? (com.solvavo.api.ui.ContainerWidget) value : defaultWidget;
        if (fallbackTemplate == null)
            return null;
        Object skin = fallbackTemplate.getTable(ATTR_WIDGET_SKIN);
        if (skin != LuaNil.nil) {
            return ThemeManager.resolveThemeProperties(skin);
        }
        return null;
    }

    protected final Skin getRowSkin(LuaTable rowData) {
        Object value;
        // The row's "template" entry is used when present, otherwise the default header template.
        com.solvavo.api.ui.ContainerWidget template = (value = rowData.map.get("template")) != null ? (com.solvavo.api.ui.ContainerWidget) value : defaultTemplate;
        if (template == null)
            return null;
        Object skin = template.getTable(ATTR_WIDGET_SKIN);
        if (skin != LuaNil.nil) {
            return ThemeManager.resolveThemeProperties(skin);
        }
        return null;
    }

    private RowMetaInfo getRowMetaInfo(LuaTable data) {
        RowMetaInfo rowMetaInfo;
        Object rowData;
        // Without metainfo, a row is clickable, skinned from its template and given the current
        // state images.
        if ((rowData = data.getTable("metainfo")) == LuaNil.nil) {
            rowData = data.getTable("metaInfo");
        }
        if (rowData == LuaNil.nil) {
            Skin rowSkin = resolveFallbackSkin(data);
            rowMetaInfo = new RowMetaInfo();
            rowMetaInfo.clickable = true;
            rowMetaInfo.skin = rowSkin;
            rowMetaInfo.selectedValue = cachedRowData != null ? (String)cachedRowData : null;
            rowMetaInfo.normalValue = cachedSectionData != null ? (String)cachedSectionData : null;
        } else {
            if (!(rowData instanceof LuaTable)) {
                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
            } else {
                LuaTable rowTable = (LuaTable) rowData;
                if (rowTable.hashSize() == 0) {
                    // A metainfo table with no map entries has its first list element read
                    // instead.
                    rowTable = (LuaTable) rowTable.getTable(1.0);
                }
                rowMetaInfo = new RowMetaInfo();
                rowMetaInfo.clickable = true;
                Object value;
                if ((value = rowTable.getTable("clickable")) != LuaNil.nil) {
                    if (value instanceof String) {
                        // A string clickable counts as true only when it equals "true" ignoring
                        // case; any other value must be a Boolean.
                        rowMetaInfo.clickable = ((String) value).equalsIgnoreCase("true");
                    } else {
                        rowMetaInfo.clickable = (Boolean) value;
                    }
                }

                Object skin;
                if ((skin = rowTable.getTable("skin")) != LuaNil.nil) {
                    rowMetaInfo.skin = ThemeManager.resolveThemeProperties(skin);
                } else {
                    rowMetaInfo.skin = resolveFallbackSkin(data);
                }
                rowMetaInfo.selectedValue = cachedRowData != null ? (String)cachedRowData : null;
                rowMetaInfo.normalValue = cachedSectionData != null ? (String)cachedSectionData : null;
            }
        }
        return rowMetaInfo;
    }

    private void setRowData(LuaTable dataItem, int rowIndex, int sectionIndex, LuaTable segmentData) {
        // Replacing a row means removing it and inserting the new data at the same index,
        // notifying the adapter for each step when rendered.
        try {
            DataSection section = sections.get(sectionIndex);
            Vector sectionRows = section.rows;
            if (rowIndex < sectionRows.size()) {
                int index = removeRow(rowIndex, sectionIndex, null, false);
                if (widgetState == KONY_WIDGET_RESTORE) {
                    adapter.notifyItemRangeRemoved(index, 1);
                }
                // Set before the insert so setRowTable stores the widgets map as full data for the
                // new row.
                bindMode = 2;
                insertRow(dataItem, rowIndex, sectionIndex, segmentData, false);
                if (widgetState == KONY_WIDGET_RESTORE) {
                    if (state.variableRowHeight) {
                        // With variable row heights, cached heights in the grid manager are
                        // invalidated before the insert is announced.
                        if (mLayoutManager instanceof SegGridLayoutManager)
                            ((SegGridLayoutManager) mLayoutManager).invalidateItemHeights();
                    }
                    index = state.toAdapterPosition(sectionIndex, rowIndex);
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

    private int removeRows(Vector<SegRowItem> rows, int firstIndex, int lastIndex, int sectionIndex, LuaTable segmentData) {
        int currentRowsSize = rows.size();
        // lastIndex is inclusive on entry and made exclusive here, clamped to the row count.
        // Example: first 2, last 4 with 10 rows gives subList(2, 5), so 3 rows are removed.
        lastIndex++;
        if (lastIndex > currentRowsSize)
            lastIndex = currentRowsSize;
        List subRows = rows.subList(firstIndex, lastIndex);
        int newNumOfRows = subRows.size();
        Row row;
        for (int iterator = 0; iterator < newNumOfRows; iterator++) {
            row = ((SegRowItem) subRows.get(iterator)).row;
            setRowTable(row, segmentData);
        }

        // keep the selected row pointing at the same data after the removal
        if (state.selectedSection == sectionIndex) {
            if (state.selectedRow >= firstIndex && state.selectedRow < lastIndex) {
                state.selectedSection = -1;
                state.selectedRow = -1;
            } else if (state.selectedRow >= lastIndex) {
                state.selectedRow = state.selectedRow - newNumOfRows;
            }
            if (state.selectionBehavior == 1) {
                int foundIndex = SegData.indexOfItem(rows, state.selectedItem);
                if (foundIndex != -1) {
                    state.selectedItem = null;
                }
            }
        }

        // The position is taken before the rows are removed; clearing the sublist removes them
        // from the section's own vector.
        int index = state.toAdapterPosition(sectionIndex, firstIndex);
        subRows.clear();
        if (widgetState == KONY_WIDGET_RESTORE) {
            // animate
            try {
                if (index >= 0) {
                    adapter.notifyRowsRemoved(index, newNumOfRows);
                } else {
                    // A position that cannot be mapped falls back to a full rebind.
                    adapter.notifyDataSetChanged();
                }
            } catch(IllegalStateException e){
                KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
        return newNumOfRows;
    }

    private void refreshSection(DataSection section, LuaTable segmentData) {
        // Hands the widgets map to setRowTable for the header and every row, for example before
        // the section's rows are dropped.
        Row sectionHeader = section.header;
        Row rowValues = null;
        if (sectionHeader != null) {
            setRowTable(sectionHeader, segmentData);
        }
        Vector segRows = section.rows;
        int sectionRowsSize = segRows.size();
        for (int rowIndex = 0; rowIndex < sectionRowsSize; rowIndex++) {
            rowValues = ((SegRowItem) segRows.get(rowIndex)).row;
            setRowTable(rowValues, segmentData);
        }
    }

    private void insertRow(LuaTable rowData, int rowIndex, int sectionIndex, LuaTable segmentData, boolean updateSelRow) {
        // Insert the row data at the provided index
        DataSection section = sections.get(sectionIndex);
        Vector sectionRows = section.rows;
        Hashtable data = rowData.map;
        com.solvavo.api.ui.ContainerWidget template = resolveTemplateWidget(data);
        // Row-specific templates are retained so they outlive the call.
        if (template != defaultWidget) {
            CommonUtil.retainWidget(this, template);
        }
        LuaTable accessibilityConfig = getAccessibilityConfig(data, template);
        Row row = new Row();
        row.key = registerRowKey(template, row);
        row.template = template;
        row.data = rowData;
        row.accessibilityConfig = accessibilityConfig;

        row.metaInfo = getRowMetaInfo(rowData);
        setRowTable(row, segmentData);
        SegRowItem segRowItem = new SegRowItem(row);
        int sectionRowsSize = sectionRows.size();
        // An index past the end appends.
        if (rowIndex < sectionRowsSize) {
            sectionRows.add(rowIndex, segRowItem);
        } else {
            sectionRows.add(segRowItem);
        }
        // When requested, a selection at or after the insert point in the same section moves down
        // by one.
        if (updateSelRow && state.selectedSection == sectionIndex) {
            if (state.selectedRow >= rowIndex) {
                state.selectedRow = state.selectedRow + 1;
            }
        }
    }


    /**
     * Appends one header row per template; null or empty input does nothing, and the adapter is
     * refreshed only when rendered.
     */
    public final void setHeaderWidgets(Vector<com.solvavo.api.ui.ContainerWidget> headerWidgets) {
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
            com.solvavo.api.ui.ContainerWidget template = headerWidgets.get(i);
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

    /**
     * Appends one footer row per template after the existing footers, keyed by the template.
     */
    public final void addRowWidgets(Vector<com.solvavo.api.ui.ContainerWidget> vector) {
        if (vector == null) {
            return;
        }
        int n;
        if ((n = vector.size()) <= 0) {
            return;
        }
        if (footerHolders == null) {
            footerHolders = new Vector<Row>(n);
        }
        for (int i = 0; i < n; i++) {
            Row row;
            row = new Row();
            row.isFooter = true;
            com.solvavo.api.ui.ContainerWidget w = vector.get(i);
            row.key = registerRowKey(w, row);
            row.template = w;
            footerHolders.add(row);
        }
        if (state != null) {
            state.setFooters(footerHolders);
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    @Override
    public final void addAll2(LuaTable data, Object dataMap) {
        bindMode = 0;
        KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter addAll()");
        // A widgetdatamap is required; without it a LuaError is raised.
        if (dataTable == null || dataTable.map.size() == 0) {
            throw new LuaError(dataMapKey + " is not set for the Segment widget " + toString(), 9999);
        } else if (dataMode != 0  || sections.size() != 0) {
            Vector<Object> items;
            if ((items = data.list).size() > 0) {
                collectAllWidgetIds();
                boolean hasMoreThanOneEntries = hasNonEmptyEntry(items, 0);
                if (dataMap != null && !(dataMap instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
                LuaTable tmp = dataMap == null ? null : (LuaTable)dataMap;
                // New and existing data must both be sectioned or both flat; an empty segment
                // adopts the format of the new data.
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
            if ((tobeAddedSize = tobeAdded.size()) == 0) {
                return;
            }
            // Pending data has the same format check, based on the first non-empty entry of each
            // list.
            if (originalData.size() != 0 &&
                    hasNonEmptyEntry(originalData, 0) !=
                            hasNonEmptyEntry(tobeAdded, 0))
                throw new LuaError("The format of data set for SegmentedUI2 having id '"
                        + super.getTable(ATTR_WIDGET_ID)
                        + "' through addAll() is not in sync with the format of existing data", 9999);
            for (int i = 0; i < tobeAddedSize; i++) {
                originalData.addElement(tobeAdded.elementAt(i));
            }
            super.setTable(dataKey, segmentData);
        }
    }

    @Override
    public final void insertRow(LuaTable row, int rowIndex, int sectionIndex, Object widgetsMap) {
        bindMode = 0;
        int row2;
        if ((row2 = LuaValues.toIndex(rowIndex, 0)) < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + row2
                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
        } else {
            int section;
            if ((section = LuaValues.toIndex(sectionIndex, 0)) < 0) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + section
                        + " in segment " + super.getTable(ATTR_WIDGET_ID));
            } else {
                // Rendered path: a flat section is created if none exists, and an index past the
                // end is clamped so the row is appended.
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
                    if (sections.size() == 0) {
                        DataSection sec = new DataSection();
                        sec.rows = new Vector<>();
                        sections.add(sec);
                        state.hasSections = false;
                    }
                    if (section < sections.size()) {
                        int sectionSize = sections.elementAt(section).rows.size();
                        if (row2 >= sectionSize) {
                            row2 = sectionSize;
                        }
                        insertRow(row, row2, section, map, true);
                        if (widgetState == KONY_WIDGET_RESTORE) {
                            if (!state.hasSections
                                    && ((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                                ((LinearLayoutManager) mLayoutManager)
                                        .scrollToPositionWithOffset(0, dividerDecoration.getDividerHeight());
                            }
                            // Announced to the adapter by section and row.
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
                    // Pending path with no stored data: a new table holding just this row is
                    // stored.
                    if ((obj = super.getTable(dataKey)) == LuaNil.nil) {
                        (tmp = new LuaTable()).add(row);
                        super.setTable(dataKey, tmp);
                    } else {
                        tmp = (LuaTable)obj;
                        Vector<Object> localVector = tmp.list;
                        if (hasNonEmptyEntry(localVector, 0)) {
                            if (localVector.size() <= section) {
                                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                                return;
                            }
                            // A section entry holds its rows table at list index 1
                            Vector<Object> vector2;
                            // A stored section entry keeps its rows at list slot 1; an index past
                            // the end appends.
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
                // Before rendering, the row is removed from the stored data table, using the same
                // sectioned or flat layout.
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
                    // The removal returns the adapter position, or -1 when nothing was removed, in
                    // which case no notification is sent.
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
        // A widgetdatamap is required even to set data.
        if (dataTable == null || dataTable.map.size() == 0)
            throw new LuaError(dataMapKey + " is not set for the Segment widget " + toString(), 9999);
        // Before rendering with no rows, the data is only stored; getWidget binds it later.
        if (dataMode == 0 && sections.size() == 0) {
            super.setTable(dataKey, data);
        } else {
            // Existing rows are cleared first; an empty list returns here and leaves the segment
            // empty.
            clearSegmentData(null);
            if (data != null) {
                Vector<Object> vector;
                if ((vector = data.list).size() <= 0) {
                    return;
                }
                // The data format, sectioned or flat, is decided from the first non-empty entry.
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
            // The bound rows are now the source, so the stored copy is set to nil.
            super.setTable(dataKey, LuaNil.nil);
        }
    }

    @Override
    public final void addSection(LuaTable sectionData, int sectionIndex, Object widgetsMap) {
        bindMode = 0;
        addSectionAt(sectionData, sectionIndex, widgetsMap, true);
    }

    @Override
    public final void addData(Object widgetsMap) {
        bindMode = 1;
        // Clears every section, notifying the removal, and then rebinds when rendered.
        clearSegmentData(widgetsMap);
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
                // Before rendering, the row is replaced inside the stored data table.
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
            // sectionIndex is used as given, without LuaValues.toIndex, and must name an existing
            // section.
            if (sectionIndex < 0 || sectionIndex >= sections.size()) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionIndex + " to set section at");
            } else {
                // Flat data cannot take sections.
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
                // The section must be {header, {rows...}} with at least one row; anything else
                // raises a LuaError.
                if (section.size() == 2) {
                    Object obj;
                    if ((obj = section.list.get(1)) instanceof LuaTable && ((LuaTable) obj).list.size() > 0) {
                        // Replace the section: remove the old one, then add the new one at the same index
                        LuaTable data = new LuaTable(1, 0);
                        data.list.add(section);
                        // The old section is removed without touching the last-accessed indices
                        // and the new one is inserted at the same index.
                        removeSection(sectionIndex, null, false);
                        bindMode = 2;
                        addSectionAt(data, sectionIndex, tmpMap, false);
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
                // Pending flat data, or an index past the stored sections, is ignored.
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
        // Arguments: slot 1 the start row, slot 2 the end row (nil means through the last row),
        // slot 3 the section, slot 4 a widgets map table.
        if ((obj = objArr[1]) != null && obj != LuaNil.nil) {
            if ((obj = CommonUtil.convertValue(objArr[1], 1)) == null) {
                return 0;
            }
            startIndex = ((Double)obj).intValue();
        }
        if (length >= 3) {
            if (objArr[2] == null || objArr[2] == LuaNil.nil
                    || (obj = CommonUtil.convertValue(objArr[2], 1)) == null) {
                endIndex = -1;
            } else {
                endIndex = ((Double)obj).intValue();
            }
            if (length >= 4) {
                if ((obj = objArr[3]) != null && obj != LuaNil.nil &&
                        (obj = CommonUtil.convertValue(objArr[3], 1)) != null) {
                    sectionIndex = ((Double)obj).intValue();
                }
                if (length == 5) {
                    if (objArr[4] == null || !(objArr[4] instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                    dataMap = (LuaTable)objArr[4];
                }
            }
        }
        if (sections != null) {
            // A section index out of range falls back to section 0.
            if (sectionIndex > sections.size() - 1 || sectionIndex < 0) {
                sectionIndex = 0;
            }
            DataSection currentSection;
            Vector<SegRowItem> rows;
            int rowCount = (rows = (currentSection = sections.elementAt(sectionIndex)).rows).size();
            if (length < 3 || endIndex < 0) {
                endIndex = rowCount;
            }
            if (startIndex >= 0 && startIndex < rowCount && startIndex <= endIndex) {
                // An end at or past the last row becomes the row count. Example: 5 rows, start 1,
                // end 4 gives end 5; removeRows clamps its exclusive end to 5, so rows 1 to 4 go
                // and 4 is returned.
                if (endIndex > rowCount || endIndex == rowCount - 1) {
                    endIndex = rowCount;
                }
                bindMode = 1;
                remainingCount = removeRows(rows, startIndex, endIndex, sectionIndex, dataMap);
            }
        }
        return remainingCount;
    }

	private SegAdapterBase.RowHolder findViewHolder(int section, int row) {
		int rowIndex = 0;
		SegAdapterBase.RowHolder holder = null;
		Row rowItem;
		// A pair that maps to no position yields null.
		if( (rowIndex = state.toAdapterPosition(section, row)) < 0)
			return null;
		// a holder bound to another position is stale
		if ((rowItem = state.getRow(rowIndex)) != null &&
			rowItem.itemView != null &&
			(holder = (SegAdapterBase.RowHolder)rowItem.itemView.getTag()).getAdapterPosition() != rowIndex) {
			return null;
		}
		return holder;
	}

	private void collectHoldersByIndex(LuaTable rowsArrayIndices,
			Vector<Object> rowWidgets) {
		SegAdapterBase.RowHolder holder = null;
		// Each entry is {sectionIndex, rowIndex}; an entry without a section is skipped. A holder
		// is added once, and only when its template is a FlexContainer with a view.
		for (int i=0; i < rowsArrayIndices.list.size(); i++) {
			Object row;
			if ((row = rowsArrayIndices.list.get(i)) instanceof LuaTable) {
				LuaTable rowTable = (LuaTable)row;
				int section = -1;
				int index = -1;
				Object sIndex;
				if ((sIndex = CommonUtil.convertValue(rowTable.getTable(sectionIndexKey), 1)) != null) {
					section = ((Double)sIndex).intValue();
				}
				if ((sIndex = CommonUtil.convertValue(rowTable.getTable(rowIndexKey), 1)) != null) {
					index = ((Double)sIndex).intValue();
				}
				if (section == -1) {
					continue;
				}
				if ((holder = findViewHolder(section, index)) == null)
					continue;
				if (!rowWidgets.contains(holder) && holder.templateWidget instanceof FlexContainer) {
					if(holder.itemView != null)
						rowWidgets.add(holder);
				}
			}
		}
	}

	private void collectWidgetsById(LuaTable rowsArrayIndices,
			LuaTable widgetIds, Vector<Object> rowWidgets) {
		SegAdapterBase.RowHolder holder = null;
		for (int i=0; i < rowsArrayIndices.list.size(); i++) {
			Object row;
			if ((row = rowsArrayIndices.list.get(i)) instanceof LuaTable) {
				LuaTable rowTable = (LuaTable)row;
				int section = -1;
				int index = -1;
				Object sIndex;
				if ((sIndex = CommonUtil.convertValue(rowTable.getTable(sectionIndexKey), 1)) != null) {
					section = ((Double)sIndex).intValue();
				}
				if ((sIndex = CommonUtil.convertValue(rowTable.getTable(rowIndexKey), 1)) != null) {
					index = ((Double)sIndex).intValue();
				}
				// Both indices are required here; each requested id matches either the row
				// template itself or a child that is a FlexContainer or sits in a flex parent.
				if ((section == -1) || (index == -1)) {
					continue;
				}
				if ((holder = findViewHolder(section, index)) == null)
					continue;
				
				for (int j=0; j < widgetIds.list.size(); j++) {
					Object widgetIdObj;
					if ((widgetIdObj = CommonUtil.convertValue(widgetIds.list.get(j), 2)) != null) {
						LuaWidget widget;
						if (holder.templateWidget.getTable("id").toString().equalsIgnoreCase((String)widgetIdObj)) {
							// the row template itself
							rowWidgets.add(holder.templateWidget); 
							continue;
						}
						if ( (widget = holder.templateWidget.getChildWidget((String)widgetIdObj)) != null && holder.itemView != null) {
							if (widget.isParentTypeFlex() || widget instanceof FlexContainer) {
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
		// Slot 1 must be a table naming the rows under the context key or, failing that, the rows
		// key.
		if (inputParams[1] == null || !(inputParams[1] instanceof LuaTable)) {
			throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
		}
		Vector<Object> rowWidgets = null;
		LuaTable dataAndAnim = (LuaTable)inputParams[1];
		// rowContextKey is read first, and fallbackDataKey is used only when it is nil.
		Object dataOfRows = dataAndAnim.getTable(rowContextKey);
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
			// A non-empty widgets list animates those widgets; an empty list, or no id at all,
			// animates whole rows; widgetID names a single widget.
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
				if ((widgetIds = CommonUtil.convertValue(widgetIds, 2)) == null) {
					throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
				}
				LuaTable arr = new LuaTable();
				arr.add((String)widgetIds);
				collectWidgetsById(rowsArrayIndices, arr, rowWidgets);
			} else {
				collectHoldersByIndex(rowsArrayIndices, rowWidgets);					
			}
			
			if (rowWidgets.size() > 0) {
				// The animator is created on demand; the rows animate only if it exists
				// afterwards.
				updateRowAnimator(null, null);
				if (rowAnimator != null)
					LuaRowAnimator.animateRows(rowWidgets, dataAndAnim);
			}
		}
	}	

	@Override
	public final void addDataAt(LuaTable rowData, int absoluteIndex) {
		KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter addAt()");
		int[] pos;
		int insertAt = -1;
		
		// Takes a single row: a table with list entries means section data and raises an error.
		if (rowData.list.size() > 0) {
			throw new LuaError("While calling addDataAt() on segmentedUI2 having id '"
					+ super.getTable(ATTR_WIDGET_ID)
					+ "', the data parameter should contain only rows & no section information",
					9999);
		}
		
		if (dataTable == null || dataTable.map.size() == 0) {
			 throw new LuaError(dataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
		}
		if ((absoluteIndex = LuaValues.toIndex(absoluteIndex, 0)) < 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to add data at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		collectAllWidgetIds();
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
		// The absolute index is mapped to a section and row; an index past the end appends to the
		// last section.
		if ((pos = state.fromAdapterPosition(absoluteIndex)) != null) 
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
		if ((absoluteIndex = LuaValues.toIndex(absoluteIndex, 0)) < 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}		
		collectAllWidgetIds();		
		// Maps the absolute index to a section and row and replaces the row through setRow.
		if ((pos = state.fromAdapterPosition(absoluteIndex)) != null) {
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
		if ((absoluteIndex = LuaValues.toIndex(absoluteIndex, 0)) < 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		// Maps the absolute index to a section and row and removes it through removeRow.
		if ((pos = state.fromAdapterPosition(absoluteIndex)) != null) 
		{
			int section = pos[0];
			removeRow(pos[1], section, null);
		} else {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
		}	
	}
	
	private void setRowTable(Row row, LuaTable data) {
		SegAdapterBase.RowHolder holder = null;
		
		// Only FlexContainer templates carry a widgets map, and a null map leaves the row
		// unchanged.
		if(! (row.template instanceof FlexContainer)) return;	
		if(data == null) return;
		
		if(row.itemView != null)
			holder = (SegAdapterBase.RowHolder)row.itemView.getTag();
		
		// bindMode chooses the field: 0 stores the map as rowData, 1 as contextData, 2 as
		// fullData, each mirrored on the bound holder if there is one.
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
				// During a remove, the holder also gets its {sectionIndex, rowIndex} once, from
				// its current adapter position.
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
				// With a bound holder, the animator is updated for that row.
				updateRowAnimator(holder, row);
			} else {
				updateRowAnimator(null, null);
			}
		}
		
	}
	
	private void releaseFocus() {
		android.view.View currentFocus = null;

		// Descendant focus is blocked while focus is cleared so it does not jump to another row,
		// then restored; the soft keyboard is hidden.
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
		// The widgets map must be a table when given.
		if (data != null) {
			if (!(data instanceof LuaTable)) {
				throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
			}
			rowTemplates = (LuaTable)data;
		}
		releaseFocus();

		widgetIds.clear();
		
		deltaCount = 0;			
		if (sections != null && !sections.isEmpty()) {
			// The item count is taken before the rows are cleared; selectedItem, last-accessed
			// indices, focused index and saved scroll position are reset with them.
			deltaCount = state.getItemCount();
			for (int i = 0, size = sections.size(); i < size; i++) {
				refreshSection(sections.get(i), rowTemplates);
			}
			sections.clear();
			state.selectedItem = null;		
			state.lastSectionIndex = -1;
			state.lastRowIndex = -1;		
			super.setTable(focusedIndexKey, LuaNil.nil);		
			super.setTable(prevScrollPositionKey, null);							
		}				
		else {							
			// With no bound rows, only the stored pending data is dropped.
			super.setTable(dataKey, LuaNil.nil);
		}

		state.hasSections = false;		
		layoutContainersCountR =  ((rows != null) ? rows.size() : 0);

		int footerSize = ((footerHolders != null) ? footerHolders.size() : 0);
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
		com.solvavo.api.ui.ContainerWidget rowTem;
		if (rowIndex < rowsData.size()){
			Row row = ((SegRowItem) rowsData.get(rowIndex)).row;
			// A row-specific template is released and dropped from childWidgets.
			if ((rowTem = row.template) != null && rowTem != defaultWidget) {
				CommonUtil.releaseWidget(this, rowTem);
				if (childWidgets != null) {
					childWidgets.remove(rowTem);
				}
			}
			setRowTable(((SegRowItem) rowsData.get(rowIndex)).row, rowData);
			globalIndex = state.toAdapterPosition(sectionIndex, rowIndex);
			
			if(widgetState == KONY_WIDGET_RESTORE){
				LinearLayoutManager  layoutManager = ((LinearLayoutManager)mLayoutManager);
				
				int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
				int lastVisIndex = layoutManager.findLastVisibleItemPosition();
				
				// If the row is on screen, focus inside it is cleared; an input view has its focus
				// listener detached meanwhile so clearing raises no focus event.
				if(globalIndex >= firstVisibleIndex && globalIndex <= lastVisIndex){
					ViewGroup segItemView;
					View focusedView;
							
					// itemView must be a FlexNativeView or a RowContainerView. Any other type fails
					// the cast.
					if(row.itemView instanceof FlexNativeView){
						segItemView =(FlexNativeView) row.itemView;					
					}else{
						segItemView =(ViewGroup) row.itemView;
					}
					focusedView = segItemView.findFocus();	
					
					if (focusedView instanceof InputWidget.InputView) {
						// detach the focus listener so that clearing the focus raises no event
						InputWidget.InputView fwv = (InputWidget.InputView) focusedView;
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
		// When requested, the last-accessed row is cleared if it was removed, or moved up if it
		// came after.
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
		// A widgetdatamap is required to add sections.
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
		// Flat data cannot take sections.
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
		// Templates added by addSections are the entries past oldSize, and only those are
		// retained.
		int oldSize = (childWidgets != null) ? childWidgets.size() : 0;
		addSections(sectionData.list, section, rowTemplates);
		int newSize = (childWidgets != null) ? childWidgets.size() : 0;
		if (oldSize != newSize) {
			ArrayList<LuaWidget> newElements;
			if (childWidgets != null && !childWidgets.isEmpty()) {
				newElements = new ArrayList<LuaWidget>(childWidgets.subList(oldSize, childWidgets.size()));
				CommonUtil.retainWidgets(this, newElements);
			}
		}
		// A last-accessed section at or after the insert point moves down by the number of
		// sections inserted.
		if (updateLastAccessed && state.lastSectionIndex >= section) {			
				state.lastSectionIndex += sectionData.list.size();		
		}
	}
	
	private void removeSection(int section, Object widgetData, boolean updateLastAccessed) {
			// When requested, the last-accessed position is cleared if its section goes, or
			// shifted if it came after.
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
				// Before rendering, a stored section is removed only when the data is sectioned
				// and the index exists.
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
			releaseFocus();			
			ArrayList removedWidgets = null;
			// The section's start position is taken before the removal so the notification covers
			// its header and rows.
			int idx = state.toAdapterPosition(section, -1);
			DataSection sect = sections.get(section);
			refreshSection(sect, rowTemplates);
			com.solvavo.api.ui.ContainerWidget rowTemplate; 
			// A header-specific template is released and dropped from childWidgets.
			if (sect.header != null && (rowTemplate = sect.header.template) != null && rowTemplate != defaultTemplate) {
				removedWidgets = new ArrayList();
				removedWidgets.add(rowTemplate);
				if (childWidgets != null) {
					childWidgets.remove(rowTemplate);
				}
			}
			if (removedWidgets != null) {
				CommonUtil.releaseWidgets(this, removedWidgets);
			} 
			if ((state.selectionBehavior == 1) && SegData.indexOfItem(sect.rows, state.selectedItem) != -1) {
				state.selectedItem = null;
			}
			sections.remove(section);
			// the header row, if present, plus the rows of the section
			if (widgetState == KONY_WIDGET_RESTORE)
				adapter.notifyRowsRemoved(idx, (sect.header != null ? 1 : 0) + sect.rows.size());
	}
	
	@Override
	public final LuaTable getFirstVisibleIndex() {
		  
		// Returns {sectionIndex, rowIndex} for the first visible item; rowIndex is left out when
		// the item is a section header, and null comes back before rendering or when nothing maps.
		if(widgetState == KONY_WIDGET_BACKUP)
			return null;
		
		if(mLayoutManager != null){
			LuaTable result = null;		
			int[] secData = null;		
			int index = ((LinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
			
			// When pullToRefreshEnabled is set, position 0 is stepped over and position 1 is reported
			// instead.
			if(pullToRefreshEnabled && (index == 0))
				index++;
			
			if(index != -1){
				secData = state.fromAdapterPosition(index);
			}
			
			if(secData != null){
				result = new LuaTable(2,0);			
				result.setTable(sectionIndexKey, CommonUtil.getCachedDouble(secData[0]));
				if(secData[1] != -1){
					result.setTable(rowIndexKey, CommonUtil.getCachedDouble(secData[1]));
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
				
			// The last visible item, reported in the same shape as getFirstVisibleIndex.
			int index = ((LinearLayoutManager)mLayoutManager).findLastVisibleItemPosition();
			
			// When pushToRefreshEnabled is set, the final adapter position is stepped over.
			if(pushToRefreshEnabled && (index == ((LinearLayoutManager)mLayoutManager).getItemCount() - 1))
				index--;
			
			if(index != -1){
				secData = state.fromAdapterPosition(index);
			}
			
			if(secData != null){
				result = new LuaTable(2,0);
				result.setTable(sectionIndexKey, CommonUtil.getCachedDouble(secData[0]));
				if(secData[1] != -1){
					result.setTable(rowIndexKey, CommonUtil.getCachedDouble(secData[1]));
				}
			}
			return result;
		}else{
			return null;
		}
			
	}

    public final void setAnimations(Object[] args) {
        // Needs exactly one table argument with map entries; its visible and invisible entries
        // become the model's row animations.
        if(args.length == 2) {
            if(args[1] instanceof LuaTable) {
                LuaTable animations;
                if((animations = (LuaTable)args[1]).hashSize() <= 0) {
                    throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
                }

                Object value;
                if((value = animations.getTable(animationsInKey)) != LuaNil.nil) {
                    this.state.animationsIn = (LuaTable)value;
                }

                if((value = animations.getTable(animationsOutKey)) != LuaNil.nil) {
                    this.state.animationsOut = (LuaTable)value;
                }

            } else {
                throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
            }
        } else {
            throw new LuaError("Invalid number of arguments to Segment setAnimations method", 101);
        }
    }

    @Override
    public final void setVisibility(boolean visible) {
        // Applied to the view only when rendered, and always stored so getWidget applies it later.
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.recyclerView.applyVisibility(this.toVisibility(visible));
        }

        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visible));
    }

    @Override
    public final void setEnabled(boolean enabled) {
    }

    @Override
    public final void setFontColor(Object[] args) {
    }

    @Override
    public final void setFocus() {
    }

    @Override
    public final View getWidget() {
        // The view is built once; later calls return the cached widgetView.
        if(this.widgetView != null) {
            return this.widgetView;
        } else {
            // In backup state the list, adapter, divider and layout manager are created and every
            // stored property is applied in order.
            if(this.widgetState == KONY_WIDGET_BACKUP) {
                this.recyclerView = new SegmentCollectionView(KonyMain.getActContext());
                this.adapter = this.new SegAdapter(this.state, this);
                KonyMain context = KonyMain.getActContext();
                this.recyclerView.setAdapter(this.adapter);
                this.dividerDecoration = new DividerDecoration(1);
                this.recyclerView.addItemDecoration(this.dividerDecoration);
                this.mLayoutManager = new LinearLayoutManager(context);
                this.mLayoutManager.setAutoMeasureEnabled(false);
                this.recyclerView.setLayoutManager(this.mLayoutManager);
                this.recyclerView.setItemAnimator(null);
                // Widget ids must be collected before any data is bound.
                this.collectAllWidgetIds();
                Object skinValue;
                Skin skinObject;
                if((skinValue = super.getTable(skin)) != LuaNil.nil && (skinObject = ThemeManager.resolveThemeProperties(skinValue)) != null) {
                    this.recyclerView.applyBackground(skinObject);
                }

                Object value;
                if((value = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
                    this.recyclerView.applyVisibility(this.toVisibility(((Boolean)value).booleanValue()));
                }

                if((value = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                    this.recyclerView.setLayoutMargins(this.convertMarginsToPixels(value, this.parentWidget));
                }

                if((value = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                    this.recyclerView.setPaddings(this.convertPaddingToPixels(value, this.parentWidget));
                }

                Object number;
                if((value = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE)) != LuaNil.nil && (number = CommonUtil.convertValue(value, 1)) != null) {
                    this.containerHeightReference = ((Double)number).intValue();
                }

                if((value = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil && (number = CommonUtil.convertValue(value, 1)) != null) {
                    this.containerHeight = ((Double)number).floatValue();
                    this.applyHeight();
                }

                this.applySkinProperty(skinKey);
                this.applySkinProperty(focusSkinKey);
                this.applySkinProperty(borderSkin);
                this.applySkinProperty(alternateRowSkinKey);
                this.applySkinProperty(dividerSkinKey);
                // Dividers are drawn only when separatorRequired is true and the thickness is at
                // least 0; otherwise the divider height is 0.
                if((value = super.getTable(dividerEnabledKey)) != LuaNil.nil && ((Boolean)value).booleanValue()) {
                    int height;
                    if((value = super.getTable(dividerHeight)) != LuaNil.nil && (height = ((Double)value).intValue()) >= 0) {
                        Object colorValue;
                        int color = (colorValue = super.getTable(dividerColor)) != LuaNil.nil?parseSkinValue((String)colorValue):parseSkinValue((String)null);
                        if(this.dividerDecoration != null) {
                            this.dividerDecoration.setDividerColor(color);
                            this.dividerDecoration.setDividerHeight(Skin.dpToPx(height));
                        }
                    }
                } else if(this.dividerDecoration != null) {
                    this.dividerDecoration.setDividerHeight(0);
                }

                if((value = super.getTable(dockSectionHeadersKey)) != LuaNil.nil) {
                    this.allowSelection = ((Boolean)value).booleanValue();
                }

                // Refresh flags come from the stored scrollingEvents table, as in applyProperty
                // but without the position adjustment.
                if((value = super.getTable(scrollingEventsKey)) != LuaNil.nil) {
                    this.trimEdgeRows();
                    this.readFlags((LuaTable)value);
                    if(this.onReachingBeginningSet || this.onReachingEndSet || this.pullToRefreshEnabled || this.pushToRefreshEnabled) {
                        this.recyclerView.setRefreshHandler(this.scrollEventHandler);
                    }
                }

                if((value = super.getTable(pullToRefreshI18nKey)) != LuaNil.nil) {
                    String text;
                    if(value instanceof String) {
                        text = (String)value;
                    } else {
                        text = null;
                    }

                    this.recyclerView.setPullToRefreshI18nKey(text);
                }

                if((value = super.getTable(releaseToPullRefreshI18nKey)) != LuaNil.nil) {
                    String text;
                    if(value instanceof String) {
                        text = (String)value;
                    } else {
                        text = null;
                    }

                    this.recyclerView.setReleaseToPullRefreshI18nKey(text);
                }

                if((value = super.getTable(pushToRefreshI18nKey)) != LuaNil.nil) {
                    String text;
                    if(value instanceof String) {
                        text = (String)value;
                    } else {
                        text = null;
                    }

                    this.recyclerView.setPushToRefreshI18nKey(text);
                }

                if((value = super.getTable(releaseToPushRefreshI18nKey)) != LuaNil.nil) {
                    String text;
                    if(value instanceof String) {
                        text = (String)value;
                    } else {
                        text = null;
                    }

                    this.recyclerView.setReleaseToPushRefreshI18nKey(text);
                }

                if((value = super.getTable(pullToRefreshSkinKey)) != LuaNil.nil && (skinObject = ThemeManager.resolveThemeProperties(value)) != null) {
                    this.recyclerView.setPullToRefreshSkin(skinObject);
                }

                if((value = super.getTable(pushToRefreshSkinKey)) != LuaNil.nil && (skinObject = ThemeManager.resolveThemeProperties(value)) != null) {
                    this.recyclerView.setPushToRefreshSkin(skinObject);
                }

                if(super.getTable(onScrollStartKey) != LuaNil.nil || super.getTable(onScrollingKey) != LuaNil.nil || super.getTable(onScrollTouchReleasedKey) != LuaNil.nil || super.getTable(onScrollEndKey) != LuaNil.nil) {
                    this.recyclerView.setGestureListener(this);
                }

                Object flag;
                if((value = super.getTable(enableReorderingKey)) != LuaNil.nil) {
                    if((flag = CommonUtil.parseBooleanOrNull(value)) != null) {
                        this.setSwipeEnabled(((Boolean)flag).booleanValue());
                    } else {
                        this.setSwipeEnabled(false);
                    }
                }

                if((value = super.getTable(callbackKey)) != LuaNil.nil) {
                    if(value instanceof Function) {
                        this.callback = value;
                    } else {
                        this.callback = null;
                    }
                }

                if((value = super.getTable(dynamicImageLoadingKey)) != LuaNil.nil) {
                    if((flag = CommonUtil.parseBooleanOrNull(value)) != null) {
                        this.recyclerView.dynamicImageLoading = ((Boolean)flag).booleanValue();
                    } else {
                        this.recyclerView.dynamicImageLoading = false;
                    }
                }

                // The restore state is set before data is bound, so the mutations below notify the
                // adapter, and dataMode takes the rendered path in setData.
                this.widgetState = KONY_WIDGET_RESTORE;
                this.dataMode = defaultAnimation;
                KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter populateData()");
                if(this.scrollEventHandler != null && this.scrollEventHandler.isPullToRefreshEnabled()) {
                    this.addHeaderView();
                }

                if(this.scrollEventHandler != null && this.scrollEventHandler.isPushToRefreshEnabled()) {
                    this.addFooterView();
                }

                // With sticky headers on, the list is told how many header rows exist.
                if(this.allowSelection && this.rows != null && this.rows.size() > 0) {
                    this.recyclerView.setItemCount(this.rows.size());
                }

                int sectionCount = this.sections != null?this.sections.size():0;
                Object data;
                // Pending data is bound now; otherwise the adapter is refreshed and the list
                // scrolls to any existing selection.
                if(sectionCount == 0 && (data = super.getTable(dataKey)) != LuaNil.nil) {
                    this.setData((LuaTable)data, (Object)null);
                } else {
                    this.refreshAdapter();
                    int position;
                    if(this.state.selectedSection != -1 && this.state.selectedSection != -1
                            && (position = this.state.toAdapterPosition(this.state.selectedSection, this.state.selectedRow)) != -1
                            && this.mLayoutManager != null) {
                        ((LinearLayoutManager)this.mLayoutManager).scrollToPositionWithOffset(position, this.dividerDecoration.getDividerHeight());
                    }
                }

                if(this.state.hasSections && this.allowSelection) {
                    this.setupRowViewProvider();
                }

                // Selections are applied only after the rows exist so they can be mapped to
                // positions.
                if((value = super.getTable(selectedRowIndexKey)) != LuaNil.nil) {
                    this.restoreScrollPosition(value, selectedRowIndexKey);
                }

                if((value = super.getTable(contentOffsetKey)) != LuaNil.nil) {
                    this.setScrollPosition((LuaTable)value);
                }

                if((value = super.getTable(selectedRowIndicesKey)) != LuaNil.nil) {
                    this.setSelectedRows(value != LuaNil.nil?(LuaTable)value:null, selectedRowIndicesKey);
                }

                // A retain mode that does not convert counts as 0, which restores nothing.
                if((value = super.getTable(retainScrollPositionModeKey)) != LuaNil.nil) {
                    if((number = CommonUtil.convertValue(value, 1)) != null) {
                        this.restoreScrollPosition(((Double)number).intValue());
                    } else {
                        this.restoreScrollPosition(0);
                    }
                }

                if((value = super.getTable("enableHapticFeedback")) != LuaNil.nil) {
                    this.setEnableHapticFeedback(value);
                }

                if((value = super.getTable(focusedIndexKey)) != LuaNil.nil) {
                    this.restoreScrollPosition(value, focusedIndexKey);
                }

                if((value = super.getTable(selectedIndexKey)) != LuaNil.nil) {
                    this.setSelectedItem(value != LuaNil.nil?(LuaTable)value:null, selectedIndexKey);
                }

                if((value = super.getTable(selectedIndicesKey)) != LuaNil.nil) {
                    if(this.state.selectionBehavior != 0 && this.state.selectionBehavior != 1) {
                        this.setSelectedRows(value != LuaNil.nil?(LuaTable)value:null, selectedIndicesKey);
                    } else {
                        this.setSelectedItem(value != LuaNil.nil?(LuaTable)value:null, selectedIndicesKey);
                    }
                }

                this.refreshAdapter();
                this.setWidgetEvents();
                // Grid mode is considered only when there is no height or the height does not
                // parse; a parsed height turns grid mode off.
                if((value = super.getTable(ATTR_WIDGET_HEIGHT)) != LuaNil.nil) {
                    long height;
                    // 9221120237041090560L is the bit pattern of Double.NaN.
                    if((height = FlexNativeView.FlexUnits.parse(value)) == 9221120237041090560L) {
                        this.checkGridLayout();
                    } else {
                        this.setGridLayout(false);
                    }
                } else {
                    this.checkGridLayout();
                }

                if(KonyMain.widgetIdsEnabled) {
                    this.setWidgetID(this.recyclerView);
                }
            }

            // The view is refreshed and cached, so the next call returns it directly.
            this.recyclerView.refreshView();
            this.widgetView = this.recyclerView;
            return this.widgetView;
        }
    }

    @Override
    public final void setWeight() {
    }

    @Override
    public final LuaWidget getParent() {
        return this.parentWidget;
    }

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final Object getProperty(String key) {
        Object value;
        value = super.getTable(key);
        return value;
    }

    @Override
    public final Hashtable getProperties() {
        // Maps each exposed property key to the type name of its value.
        Hashtable properties;
        (properties = new Hashtable<>()).put(selectedItemsKey, "table");
        properties.put(selectedIndexKey, "number");
        properties.put(selectedIndicesKey, "table");
        properties.put(ATTR_WIDGET_SKIN, "table");
        properties.put(alternateRowSkinKey, "table");
        properties.put(focusSkinKey, "table");
        properties.put(dividerSkinKey, "table");
        properties.put(contextMenuKey, "table");
        return properties;
    }

    @Override
    public final LuaWidget getChildWidget(String id) {
        return null;
    }

    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public final String getType() {
        return "SegmentUI2";
    }

    @Override
    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public final void setWidth(int width) {
    }

    @Override
    public final void setHeight(int height) {
    }

    @Override
    public final void handleOrientationChange(int orientation) {
        // After rotation, padding, margins, height and flex layout are recomputed, and a refresh
        // is posted to run after the new layout.
        if(this.widgetState != KONY_WIDGET_BACKUP) {
            Object value;
            if((value = super.getTable(ATTR_WIDGET_PADDING)) != null && value != LuaNil.nil) {
                this.recyclerView.setPaddings(this.convertPaddingToPixels(value, this.parentWidget));
            }

            if((value = super.getTable(ATTR_WIDGET_MARGIN)) != null && value != LuaNil.nil) {
                this.recyclerView.setLayoutMargins(this.convertMarginsToPixels(value, this.parentWidget));
            }

            this.applyHeight();
            this.applyFlexLayout();
            this.recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    if(RecyclerSegUI.this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                        RecyclerSegUI.this.refreshAdapter();
                    }

                }
            });
        }
    }

    private WidgetEventContext createRowProvider() {
        return new RecyclerSegUI.RowDataSource();
    }

    private WidgetEventListener createEventListener() {
        return new BindListener();
    }

    // Both visibility keys are copied last, under ATTR_WIDGET_ISVISIBLE.
    private static void copyProperties(LuaTable target, LuaTable source) {
        Enumeration keys = source.map.keys();
        String visibilityKey = null;

        while(keys.hasMoreElements()) {
            String key;
            // Entries whose value is the JS null placeholder are written as null.
            if((key = ((String)keys.nextElement()).intern()) != ATTR_WIDGET_VISIBLE && key != ATTR_WIDGET_ISVISIBLE) {
                if(key == ATTR_WIDGET_ENABLE) {
                    // The enable key is copied as it is (set-enabled and enable are one key).
                    target.setTable(ATTR_WIDGET_ENABLE, source.getTable(key));
                    continue;
                }

                // A label i18n key is stored as the localized text on the label key.
                if(key == ATTR_WIDGET_Label_I18NKEY) {
                    target.setTable(ATTR_WIDGET_LABEL,
                            I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{source.getTable(key)}));
                    continue;
                }

                Object value;
                if((value = source.getTable(key)) == JSNull.jsNull) {
                    target.setTable(key, (Object)null);
                } else {
                    target.setTable(key, value);
                }
                continue;
            }

            visibilityKey = key;
        }

        if(visibilityKey != null) {
            target.setTable(ATTR_WIDGET_ISVISIBLE, source.getTable(visibilityKey));
        }
    }

    protected final View createRowView(Row row) {
        TextView view;
        (view = new TextView(this.recyclerView.getContext())).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(" ");
        if(this.state.dividerSkin != null) {
            this.state.dividerSkin.applyTo(view);
        } else {
            view.setTextSize((float)Skin.dpToPx(10));
            view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            view.setTextColor(Color.WHITE);
        }

        if(row != null) {
            String text = (String)row.data;
            view.setText(text);
            // The content description comes from the header's accessibility config, falling back
            // to the text.
            view.setContentDescription(this.adapter.resolveText(row.accessibilityConfig, text));
        }

        GradientBackground background;
        if(this.state.dividerSkin != null) {
            Drawable drawable;
            // A header skin whose background is not a gradient leaves no background; with no
            // header skin a fixed two-colour gradient is used.
            background = (drawable = this.state.dividerSkin.createBackground(true)) instanceof GradientBackground?(GradientBackground)drawable:null;
        } else {
            background = new GradientBackground(180, new int[]{-16776961, -1}, new float[]{0.0F, 1.0F});
        }

        view.setBackgroundDrawable(background);
        return view;
    }

    protected final void applyRowData(SegAdapterBase.RowHolder holder, Hashtable dataForWidget, com.solvavo.api.ui.ContainerWidget mWidget) {
        com.solvavo.api.ui.ContainerWidget cParent;
        // The holder's clone is filled when there is one; otherwise the widget passed in, such as
        // a sticky header clone, is filled.
        if (holder != null) {
            cParent = holder.templateWidget;
        } else {
            cParent = mWidget;
        }
        cParent.eventContext = eventListener; cParent.eventContextData = cParent;
        // Needs the widgetdatamap; callers check that it is set.
        Hashtable resetDataTable = dataTable.map;

        for (String segID : widgetIds) {
            LuaTable table;
            Object o = cParent.getTable(segID);
            if (o != null && o != LuaNil.nil) {
                table = (LuaTable) o;
                LuaWidget widget = (LuaWidget) table;
                Object ob;
                // Each widget is first reset from the same-id widget of the template, restoring
                // every property recorded for its type, so values from the previously bound row do
                // not carry over.
                if ((attributeMap != null) && (ob = mWidget.getTable(segID)) != null && ob != LuaNil.nil) {
                    LuaWidget.WidgetKey widgetType = widget.getSegUIWidgetType();
                    if (widget.flexParams == null) {
                        widget.setFlexLayoutParams();
                    }
                    ViewUtil.prepareForReset(widget.getWidget());
                    widget.resetWidget((LuaWidget) ob, attributeMap.get(widgetType));
                }
                widget.eventContext = eventListener; widget.eventContextData = cParent;
                Object mapStringKey = resetDataTable.get(segID);
                if (mapStringKey != null) {
                    WidgetEvent segUIWidgetDataChangeHolder = widget.mSegUIWidgetDataChangeHolder;
                    // The data-change listener is installed once per widget and only when bound
                    // through a holder.
                    if (segUIWidgetDataChangeHolder == null && holder != null) {
                        segUIWidgetDataChangeHolder = new WidgetEvent(holder.itemView, mapStringKey);
                        segUIWidgetDataChangeHolder.rowTemplate = cParent;
                        widget.setWidgetInSegUIDataChageListener(sectionLayout, segUIWidgetDataChangeHolder);
                    }

                    // Without a holder, an Image2 widget has its data-change listener cleared.
                    if (table instanceof Image2Widget && holder == null) {
                        widget.setWidgetInSegUIDataChageListener(sectionLayout, null);
                    }

                    Object rowItem = dataForWidget.get(mapStringKey);

                    if (rowItem != null && rowItem != LuaNil.nil) {
                        if (rowItem instanceof LuaTable) {

                            LuaTable rowTable = (LuaTable) rowItem;
                            // A table value is copied property by property; a plain value goes to
                            // the widget's default property.
                            copyProperties(table, rowTable);

                            // An empty data table on an Image2 widget is stored as the widget's
                            // default property value instead of being ignored.
                            if (rowTable.map.size() == 0 && table instanceof Image2Widget) {
                                table.setTable(widget.getWidgetDefaultProperty(), rowItem);
                            }
                        } else {
                            table.setTable(widget.getWidgetDefaultProperty(), rowItem);
                        }
                        // For the configured image widget in selection modes 1 and 2, the normal
                        // image is shown, replaced by the selected image when the row is selected.
                        if (holder != null && table instanceof Image2Widget
                                && table.getTable(LuaWidget.ATTR_WIDGET_ID).equals(contextString)
                                && (state.selectionBehavior == 2 || state.selectionBehavior == 1)) {
                            // Show the row's normal or selected value on the contextual widget
                            int adapterPosition;
                            Row row;
                            RowMetaInfo context;
                            if ((adapterPosition = holder.getAdapterPosition()) != -1
                                    && (context = (row = state.getRow(adapterPosition)).metaInfo) != null) {
                                if (context.originalValue == null) {
                                    if (table instanceof Image2Widget) {
                                        context.originalValue = widget.getWidgetDefaultPropertyValue(widget.getWidgetDefaultProperty());
                                    } else {
                                        context.originalValue = widget.getWidgetDefaultPropertyValue(widget.getWidgetDefaultProperty());
                                    }
                                }
                                if (context.normalValue == null) {
                                    context.normalValue = cachedSectionData != null ? (String) cachedSectionData : null;
                                }
                                if (context.selectedValue == null) {
                                    context.selectedValue = cachedRowData != null ? (String) cachedRowData : null;
                                }
                                table.setTable(widget.getWidgetDefaultProperty(), context.normalValue);
                                if (row.selected) {
                                    table.setTable(widget.getWidgetDefaultProperty(), context.selectedValue);
                                }
                            }
                        }
                        // isVisible must hold a Boolean; visible widgets whose data is the empty
                        // string are hidden unless they accept input.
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
                        if (!isLineWidget(table) && !(table instanceof com.solvavo.api.ui.ContainerWidget)
                                && (Boolean) table.getTable(ATTR_WIDGET_ISVISIBLE) && !widget.isInputWidget()) {
                            widget.setVisibility(false);
                            // Skipping here also skips the reset-property update and the FlexContainer
                            // child-visibility pass below for this widget.
                            continue;
                        }
                    }
                    // The keys this row set are recorded so the next row resets them.
                    if (rowItem instanceof LuaTable) {
                        updateResetPropsToSegmentWidgets(widget, (LuaTable) rowItem);
                    }

                }
                // A FlexContainer is shown only when its own visible flag is true and at least one
                // child is visible. A flag that does not coerce counts as visible.
                if (table instanceof FlexContainer) {
                    boolean vis = false;
                    com.solvavo.api.ui.ContainerWidget lViewWidget = (com.solvavo.api.ui.ContainerWidget) table;
                    for (LuaWidget w : lViewWidget.children) {
                        LuaTable child = (LuaTable) w;
                        Object changed = child.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
                        boolean childVisibility = true;
                        Object defaultValue = CommonUtil.convertValue(changed, 0);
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
                    Object defaultValue = CommonUtil.convertValue(currVisbility, 0);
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
        // The row template itself may get data under its own id; the same reset and copy then
        // apply to it.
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
            cParent.setWidgetInSegUIDataChageListener(sectionLayout, segUIWidgetDataChangeHolder);
        }
    }

    // Scroll offset and first visible row, saved so the position can be restored
    private LuaTable getScrollPosition() {
        // Before rendering, or without a list or layout manager, there is no position to report.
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
                    // y is the summed heights of rows above the first visible one plus the hidden
                    // part of the first child. Example: three rows of 100 px with 2 px dividers
                    // above it and 40 px hidden give 346.
                    y = getTotalRowHeight(firstItem) + top;
                } else {
                    y = top;
                }
                position = new LuaTable(2, 0);
                position.setTable("x", CommonUtil.getCachedDouble(x));
                position.setTable("y", CommonUtil.getCachedDouble(y));
                // rowPosition uses the same shape as getFirstVisibleIndex.
                position.setTable("rowPosition", getFirstVisibleIndex());
            }
            return position;
        }
        return null;
    }

    private void setScrollPosition(LuaTable position) {
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        if (recyclerView == null) return;

        long mSpecBase = FlexNativeView.FlexUnits.parse(position.getTable("y"));

        // The y value is resolved against the list's measured height before it is compared.
        int yVal = (int) (FlexNativeView.FlexUnits.resolve(mSpecBase, FlexNativeView.FlexUnits.UNIT_DP, recyclerView.getMeasuredHeight()));

        int[] finalPos = null;
        if (sections == null || sections.isEmpty() || yVal < 0) return;
        int totalRowHeight = 0;
        final int rowCount = adapter.getItemCount();
        // Walks the rows adding heights until y falls inside one; rows without a template add
        // nothing. Example: rows of 100 px with 2 px dividers and y 250 end on row 2, which starts
        // at 204, so the offset is -46.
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
            // Posted so the scroll runs after layout, and only if the widget is still rendered.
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
        // Only mode 1 restores, and only when cleanup has saved a position.
        if (value == pendingOne && ((position = super.getTable(prevScrollPositionKey)) != LuaNil.nil)) {
            setScrollPosition((LuaTable) position);
        }
    }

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

        // Sums heights plus dividers for every position before firstItem; rows without a template
        // count 0.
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
        com.solvavo.api.ui.ContainerWidget rowWidget = row.template;
        // A template with autogrowMode 1 is measured; otherwise its height comes from the row data
        // or the template.
        Object autoGrow = rowWidget.getTable(autogrowModeKey);
        boolean autogrow = false;
        if (autoGrow != LuaNil.nil) {
            Object a = CommonUtil.convertValue(autoGrow, 1);
            if (a != null && 1 == ((Double) a).intValue()) {
                autogrow = true;
            }
        }
        if (!autogrow) {
            LuaTable widgetData = (LuaTable) row.data;
            // A height given in the row data for the template's id wins over the template's own
            // height; it is resolved in pixels against the list height.
            Object cehck = widgetData.map.get(row.template.getTable("id"));
            Object height = null;
            if (cehck != null) {
                height = ((LuaTable) cehck).getTable(ATTR_WIDGET_HEIGHT);
            }
            if (height == LuaNil.nil || height == null) {
                height = row.template.getTable(ATTR_WIDGET_HEIGHT);
            }

            long mSpecBase = FlexNativeView.FlexUnits.parse(height);

            rowHeight = (int) (FlexNativeView.FlexUnits.resolve(mSpecBase, FlexNativeView.FlexUnits.UNIT_PX, recyclerView.getMeasuredHeight()));
        } else {
            // An auto-growing row is cloned, bound to its data and measured by the list.
            rowWidget = (com.solvavo.api.ui.ContainerWidget) rowWidget.cloneForTemplate(this);
            applyRowData(null, ((LuaTable) row.data).map, rowWidget);

            View segItemView = rowWidget.getWidget();
            if (segItemView instanceof FlexNativeView) {
                ((FlexNativeView) segItemView).setMeasuring(true);
                ((FlexNativeView) segItemView).setAvailableHeight(recyclerView.getMeasuredHeight());
            }
            rowHeight = recyclerView.measureHeight(segItemView);
        }
        return rowHeight;
    }

    /**
     * Sets up the row animator when there is pending animation data or a row that carries
     * an animation, and hands it the pending animation data.
     */
    private void updateRowAnimator(SegAdapterBase.RowHolder holderObj, Row rowObject) {
        // Returns early when there is no onRowDisplay data and the row concerned carries no row or
        // section animation or has a pending animation queued; otherwise, once rendered, the
        // animator is created if needed and given the current animation data.
        if (animationData == null && (holderObj != null || rowObject != null)
                && (rowObject == null || holderObj == null || !(holderObj.templateWidget instanceof FlexContainer)
                        || (rowObject.rowAnimation == null && rowObject.sectionAnimation == null))
                && (holderObj == null || (state.pendingAnimation == null))
                ) {
            return;
        }
        if (widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && rowAnimator == null) {
                rowAnimator = new LuaRowAnimator(this, recyclerView, state);
                recyclerView.setItemAnimator(rowAnimator);
            }
            rowAnimator.setCallback(animationData);
        }
    }

    // Re-lays out the rows and keeps the first visible row in place.
    @Override
    public final void onWidgetAnimationEnd() {
        // After an animation, rows are rebound and the first visible row is restored to keep the
        // list from jumping.
        super.onWidgetAnimationEnd();
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        if (mLayoutManager == null) return;

        int rowPosition = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        refreshAdapter();

        ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(rowPosition, dividerDecoration
                .getDividerHeight());
    }

    @Override
    public final void setTouchListener() {
        RecyclerSegUI touchOwner = this;

        // Both listeners are created once and forward touch and drag events to handleDragEvent;
        // returning false lets the view handle the touch as well.
        if (touchOwner.touchListener == null) {
            touchOwner.touchListener = new View.OnTouchListener() {
                public final boolean onTouch(View v, MotionEvent event) {
                    touchOwner.handleDragEvent(event);
                    return false;
                }
            };
            touchOwner.getWidget().setOnTouchListener(touchOwner.touchListener);

        }
        RecyclerSegUI dragOwner = this;

        if (dragListener == null) {
            dragOwner.dragListener = new DragEventHandler() {
                @Override
                public final void handleTouchEvent(MotionEvent ev) {
                    dragOwner.handleDragEvent(ev);
                }
            };
            SegmentCollectionView listView = recyclerView;
            DragEventHandler handler = dragListener;
            listView.gestureListener = handler;
        }
    }

    @Override
    public final void cleanup() {
        // Nothing to release before rendering.
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP)
            return;
        LuaTable position = null;
        // The scroll position is saved first so that retainScrollPositionMode 1 can restore it
        // later.
        if ((position = getScrollPosition()) != null)
            super.setTable(prevScrollPositionKey, position);
        super.cleanup();

        // Drops the list and everything bound to it.
        if (recyclerView != null) {
            recyclerView.cleanup();
            dragListener = null; // Remove the drag listener
            recyclerView = null;
            rowAnimator = null;
            dragCallback = null;
            itemTouchHelper = null;
        }

        // Header and footer templates are cleaned and the lists discarded, so they are rebuilt
        // when the widget is shown again.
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

        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            if (adapter != null) {
                adapter.release();
            }
        }
        // Back in backup state, so the next getWidget builds the view again.
        widgetState = LuaWidget.KONY_WIDGET_BACKUP;
    }

    @Override
    public final String toString() {
        return "SegmentedUI2: " + super.getTable(ATTR_WIDGET_ID);
    }

    @Override
    protected final void applyHeight() {
        // Inside a flex parent the flex layout sizes the list, so these rules are skipped.
        if (isParentTypeFlex()) {
            return;
        }
        switch (containerHeightReference) {

            case 1:
                if (containerHeight >= 0.0f) {
                    int height;
                    if (containerParentHeight != -1) {
                        // With containerParentHeight 800 and containerHeight 25, the height is 800 * 25 / 100 = 200.
                        height = (int) (containerParentHeight * containerHeight / 100.0f);
                    } else {
                        height = (int) ((KonyMain.getActContext().getDisplayHeight() * containerHeight) / 100);
                    }
                    recyclerView.setHeight(height);
                } else if (containerHeight < 0.0f && screenLevelWidget && (containerHeight == -1f)) {
                    recyclerView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    recyclerView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;

            case 2:
                // Reference 2 takes a percentage of the activity's content height. Example:
                // content height 1000 and containerHeight 30 give 300.
                if (containerHeight >= 0.0f) {

                    int height;
                    height = KonyMain.getActContext().getContentHeight();
                    height = (int) ((height * containerHeight) / 100);
                    recyclerView.setHeight(height);
                } else if (containerHeight < 0.0f && screenLevelWidget) {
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
    public final void raiseEvent(String eventKey) {
        Object o;
        if ((o = super.getTable(eventKey)) == LuaNil.nil) {
            return;
        }
        // Failures while building or sending the message are logged rather than thrown.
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
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", Log.getStackTraceString(e));
            return;
        }

    }

    public final boolean canPropagateChildrenToParent() {
        return false;
    }

    @Override
    public final void setGradientBackground(Object gradientArray, int gradientSize, Object gradientArrPosition) {
        // The skin setters act only when rendered, replacing the row skin and redrawing every row.
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        state.skin = getSkin((int[]) gradientArray, gradientSize, (float[]) gradientArrPosition);
        if (adapter != null) adapter.resetRowSkins();
        refreshAdapter();
    }

    @Override
    public final void setBackgroundColor(Object arg) {
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        state.skin = getSkin(arg);
        if (adapter != null) adapter.resetRowSkins();
        refreshAdapter();
    }

    @Override
    public final void setBorderColor(Object borderColor) {
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        state.skin = getGradientBorderSkin(borderColor);
        if (adapter != null) adapter.resetRowSkins();
        refreshAdapter();
    }

    @Override
    public final void setGradientBorder(Object gradientBorderArray, int gradientBorderSize, Object gradientBorderPosArray) {
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        state.skin = getGradientBorderSkin((int[]) gradientBorderArray, gradientBorderSize, (float[]) gradientBorderPosArray);
        if (adapter != null) adapter.resetRowSkins();
        refreshAdapter();
    }

    @Override
    public final void setBorderWidth(Object borderWidth) {
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        state.skin = getUpdatedSkinWithBorderWidth(borderWidth);
        if (adapter != null) adapter.resetRowSkins();
        refreshAdapter();
    }

    @Override
    public final void setCornerRadius(Object cornerRadius) {
        if (widgetState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        state.skin = getUpdatedSkinWithCornerRadius(cornerRadius);
        if (adapter != null) adapter.resetRowSkins();
        refreshAdapter();
    }

    public final Skin getDefaultSkin() {
        // Resolved from the stored row skin key each time it is called.
        return ThemeManager.resolveThemeProperties(super.getTable(skinKey));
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

    private Object getCachedValue(Object key) {
        // Parsed values are kept per key; a null result looks the same as a miss, so it is parsed
        // again next time.
        Object value = extraAttributes.get(key);
        if (value == null) {
            value = ValueParser.parse(key);
            extraAttributes.put((String) key, value);
        }
        return value;
    }

	// a key changed listener to store the key changed parameters
	final class BindListener implements WidgetEventListener {
		/**
		 * Receives data changes from widgets inside rows and writes them back into the row's data
		 * table.
		 */
		private RecyclerSegUI owner;

		BindListener() {
			super();
			this.owner = RecyclerSegUI.this;
		}

		@Override
		public final void onWidgetEvent(final LuaWidget sender,
				WidgetEvent event, LuaTable changes) {
			// A null event from an Image2 sender only posts a pending list refresh; every other call
			// reads the row data through event.view.
			if (null == event && sender instanceof Image2Widget) {
				SegmentCollectionView listView = this.owner.recyclerView;
				if (listView.refreshPending) {
					listView.post(new LayoutRunnable(listView));
				}
			}
			else {
				// The row is found through the holder's adapter position; a row index of -1 means
				// the section header.
				RowHolder holder = (RowHolder) event.view.getTag();

				if (null != holder) {
					int position = holder.getAdapterPosition();
					int[] segIndex = this.owner.state.fromAdapterPosition(position);

					if (segIndex == null) {
						return;
					}

					DataSection section = this.owner.sections
							.get(segIndex[0]);
					Vector list = section.rows;

					if (segIndex[1] >= -1 && segIndex[1] < list.size()) {
						Row row;

						if (segIndex[1] == -1) {
							row = section.header;
						} else {
							row = ((SegRowItem) list.get(segIndex[1])).row;
						}

						// Row data is keyed by the widgetdatamap value in event.key.
						LuaTable rowData = (LuaTable) row.data;

						// 1. If changed key is set
						Object value = rowData.getTable(event.key);

						// An existing table value has the changes merged in and applied, stores
						// event.value under the key, and has the row's widget attributes recorded
						// again.
						if (value instanceof LuaTable) {
							// An empty table from an Image2 sender is wrapped under the sender's
							// default property key, e.g. {} becomes { defaultProp = {} }, before
							// the changes are merged into it.
							if (((LuaTable) value).map.size() == 0
									&& sender instanceof Image2Widget) {
								LuaTable wrapper = new LuaTable();
								wrapper.setTable(sender.getWidgetDefaultProperty(), value);
								value = wrapper;
							}
							copyProperties((LuaTable) value, changes);
							event.apply(sender, value);
							rowData.setTable(event.key, event.value);
							this.owner.mapWidgetAttributes(event.rowTemplate, rowData.map);
							return;
						}

						// 2. Else if defaultproperty is set:
						if (sender.isInputWidget()) {
							String defaultKey = sender.getWidgetDefaultProperty();
							Object defaultValue = changes.getTable(defaultKey);

							if (defaultValue != LuaNil.nil) {
								Object propertyVal = sender.getWidgetDefaultPropertyValue(defaultKey);
								rowData.setTable(event.key, propertyVal);
							}
						}

						// 3. modify on map itself
						if (changes instanceof LuaTable) {
							// Every changed key is recorded for the sender's type so the next row
							// resets it.
							for (Enumeration enu = changes.map.keys(); enu.hasMoreElements();) {
								String key = (String) enu.nextElement();
								key = key.intern();
								this.owner.addWidgetAttribute(sender.getSegUIWidgetType(), key);
							}
						}
					}
				}
			}
		}

		@Override
		public final void onPropertyChanged(LuaWidget.WidgetKey widgetType, String key) {
			// A property change reported by a widget is recorded the same way.
			this.owner.addWidgetAttribute(widgetType, key);
		}
	}

	// data source of SegmentedUI.
	final class RowDataSource implements WidgetEventContext {
		private RecyclerSegUI owner;

		RowDataSource() {
			super();
			this.owner = RecyclerSegUI.this;
		}

		@Override
		public final LuaTable buildEventResult(Object eventContextData, boolean setSelection) { com.solvavo.api.ui.ContainerWidget widget = (com.solvavo.api.ui.ContainerWidget) eventContextData;
			LuaTable rowDataMap = null;
			// Only running-state widgets honour setSelection; active-state ones never change the stored selection.
			if (widget.isRunningState()) {
				rowDataMap = this.buildRowTable(widget.getWidget(), setSelection);
			}
			else if (widget.isActiveState()) {
				rowDataMap = this.buildRowTable(widget.getWidget(), false);
			}

			if (rowDataMap == null) {
				return new LuaTable();
			}

			// The widget is registered as a JS clone of this segment the first time it is
			// reported.
			if (!widget.isJsObjectCloneCreated()) {
				CloneUtil.registerClone(widget, this.owner, true);
			}

			return rowDataMap;
		}

		private LuaTable buildRowTable(View widget, boolean setSelection) {
			// get the position of row
			Object obj = widget.getTag();
			if (obj == null)
				return null;

			int[] idx;
			// An Integer tag comes from a sticky header view; its position maps to section indices
			// without changing the selection.
			if (obj instanceof Integer) {
				int pos = (Integer) obj;
				idx = this.owner.state.fromAdapterPosition(pos);
				if (idx == null) {
					return null;
				}

				LuaTable returnVal = new LuaTable();
				returnVal.setTable("sectionIndex", new Double(idx[0]));
				if (idx[1] != -1) {
					returnVal.setTable("rowIndex", new Double(idx[1]));
				}
				returnVal.setTable("widgetInfo", this.owner);

				return returnVal;
			}

			// Any other tag must be a RowHolder; its current adapter position gives the indices.
			RowHolder holder = (RowHolder) obj;
			int pos = holder.getAdapterPosition();
			idx = this.owner.state.fromAdapterPosition(pos);

			if (idx != null) {
				if (setSelection) {
					this.owner.state.selectedSection = idx[0];
					this.owner.state.selectedRow = idx[1];
				}

				LuaTable returnVal = new LuaTable();
				// rowIndex is left out for section headers; widgetInfo carries this segment.
				returnVal.setTable("sectionIndex", new Double(idx[0]));

				if (idx[1] != -1) {
					returnVal.setTable("rowIndex", new Double(idx[1]));
				}

				returnVal.setTable("widgetInfo", this.owner);

				return returnVal;
			}

			return null;
		}
	}

	// Our Drag Listener
	final class DragHandler implements DragListener {
		private RecyclerSegUI owner;
		private int dragFromPosition;
		private int dragToPosition;
		private int[] startPosition;
		private int[] currentPosition;

		DragHandler() {
			this.owner = RecyclerSegUI.this;
			this.dragFromPosition = -1;
			this.dragToPosition = -1;
			this.startPosition = null;
			this.currentPosition = null;
		}

		@Override
		public final boolean canDragRow(int pos) {
			// Only rows can be dragged; section headers and unmapped positions cannot.
			int[] listVal = this.owner.state.fromAdapterPosition(pos);
			return listVal != null && listVal[1] != -1;
		}

		@Override
		public final int getDragState() {
			return this.dragFromPosition;
		}

		@Override
		public final void setDragState(final int dragState, final int position,
				final int targetPosition) {
			this.dragFromPosition = dragState;
			this.dragToPosition = targetPosition;
		}

		@Override
		public final void onDragEvent(final int pos, final int pos1,
				final int pos2) {
			// Event 0 records the start position, 1 moves the row in the adapter, and 2 ends the
			// drag.
			switch (pos) {
			case 0:
				// start of the drag
				this.startPosition = this.owner.state.fromAdapterPosition(pos1);
				return;

			case 1:
				// dragging
				this.owner.adapter.moveRow(pos1, pos2);
				return;

			case 2:
				// end of the drag
				this.dragFromPosition = -1;
				this.currentPosition = this.owner.state
						.fromAdapterPosition(this.dragToPosition);

				if (this.startPosition != null && this.currentPosition != null) {
					// store the drop position as the selected section and row
					this.owner.state.selectedSection = this.currentPosition[0];
					this.owner.state.selectedRow = this.currentPosition[1];

					if (this.owner.callback == null) {
						return;
					}

					// The callback gets this widget, the start indices and the end indices as keys
					// 0 to 2; rowIndex is left out for headers.
					LuaTable oParam = new LuaTable(2, 0);
					oParam.setTable(RecyclerSegUI.sectionIndexKey, CommonUtil.getCachedDouble(this.startPosition[0]));

					if (this.startPosition[1] != -1) {
						oParam.setTable(RecyclerSegUI.rowIndexKey, CommonUtil.getCachedDouble(this.startPosition[1]));
					}

					LuaTable endParam = new LuaTable(2, 0);
					endParam.setTable(RecyclerSegUI.sectionIndexKey, CommonUtil.getCachedDouble(this.currentPosition[0]));

					if (this.currentPosition[1] != -1) {
						endParam.setTable(RecyclerSegUI.rowIndexKey, CommonUtil.getCachedDouble(this.currentPosition[1]));
					}

					Message message = Message.obtain();
					message.what = 1;
					message.obj = (Function) this.owner.callback;
					Bundle bundle = new Bundle(3);
					bundle.putSerializable("key0", this.owner);
					bundle.putSerializable("key1", oParam);
					bundle.putSerializable("key2", endParam);
					message.setData(bundle);
					KonyMain.getActContext();
					KonyMain.getHandler().sendMessage(message);
				}
			}
		}
	}

	// adapter is for the RecyclerView
	final class SegAdapter extends SegAdapterBase {
		private RecyclerSegUI owner;

		public SegAdapter(final SegData data, final LuaWidget obj) {
			super(data, obj);
			this.owner = RecyclerSegUI.this;
		}

		@Override
		public final RowHolder createHolder(final ViewGroup parent, final int viewType) {
			return super.createHolder(parent, viewType);
		}

		private void resetHolder(final RowHolder holder) {
			// Clears running animations and drops everything the holder bound, so a recycled
			// holder starts clean.
			if (null != holder && null != holder.templateWidget && holder.templateWidget.hasAnimation()) {
				holder.templateWidget.cleanAnimations(true);
			}

			holder.itemData = null;
			holder.boundView = null;
			holder.headerData = null;
			holder.boundData = null;
			holder.templateType = -1;
		}

		// bind the holder to the data. RV calls this method to show the data;
		@Override
		public final void bindHolder(final RowHolder holder, final int position) {
			// After the base bind, flex views are marked as inside a list and, unless
			// ignoreParentHeight is set, given the list's height.
			super.bindHolder(holder, position);

			if (holder.itemView instanceof FlexNativeView) {
				( (FlexNativeView) holder.itemView ).setInRecyclerView(true);

				if (!this.owner.state.ignoreParentHeight) {
					( (FlexNativeView) holder.itemView ).setAvailableHeight(this.owner.recyclerView.getMeasuredHeight());
				}
			}

			Row row = this.owner.state.getRow(position);

			// On a first bind the row's data is stored on the holder, as header data with template
			// type 0 or item data with type 2.
			if (holder.getOldPosition() == -1) {
				if (row.isHeader) {
					holder.headerData = row.data;
					holder.templateType = 0;
				}
				else {
					holder.itemData = row.data;
					holder.templateType = 2;
				}
			}

			int state = this.owner.recyclerView.getScrollState();
			// While scrolling, rows animate in from the model's animation table when no
			// onRowDisplay data is set.
			if(state != RecyclerView.SCROLL_STATE_IDLE) {
				this.owner.updateRowAnimator(holder, row);

				if((this.owner.rowAnimator != null) && (holder.templateWidget != null) &&
						(this.owner.animationData == null)) {
					this.owner.rowAnimator.animateRow(this.owner.state.animationTable, holder);
				}
			}
		}

		@Override
		protected final void fillRowData(RowHolder row, Hashtable rowData, com.solvavo.api.ui.ContainerWidget context) {
			this.owner.applyRowData(row, rowData, context);
		}

		@Override
		protected final void postRowEvent(int section, int row, boolean selected) {
			RecyclerSegUI owner = this.owner;
			// Posts the row click as message 1 to run rowClickFunction, with this widget, the
			// indices and the selected flag in keys 0 to 3, and DropMultipleTaps set.
			Message msg = Message.obtain();
			msg.what = 1; // Callback
			msg.obj = owner.rowClickFunction;
			Bundle b = new Bundle(4);
			b.putSerializable("key0", owner);
			b.putSerializable("key1", section);
			b.putSerializable("key2", row);
			b.putSerializable("key3", selected);
			b.putSerializable("DropMultipleTaps", true);
			msg.setData(b);
			KonyMain.getHandler().sendMessage(msg);
		}

		@Override
		protected final View createRowView(Row row) {
			return this.owner.createRowView(row);
		}

		@Override
		protected final View getHeaderView() {
			View view = this.owner.recyclerView.getHeaderView();
			return view != null ? view : null;
		}

		@Override
		protected final View getFooterView() {
			View view = this.owner.recyclerView.getFooterView();
			return view != null ? view : null;
		}

		@Override
		protected final String resolveText(Object tag, String i) {
			LuaTable obj = null;
			if (tag != null && tag != LuaNil.nil) {
				obj = (LuaTable) tag;
			}
			return this.owner.getAccessibilityText(obj, i);
		}

		@Override
		public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
			RowHolder holder1 = (RowHolder) holder;
			super.onViewDetachedFromWindow(holder1);
			this.resetHolder(holder1);

			// If the detached row held focus while the soft keyboard was active, the keyboard is
			// hidden.
			if (KonyMain.getActContext() != null) {
				if (this.owner.inputMethodManager == null) {
					this.owner.inputMethodManager = (InputMethodManager) KonyMain.getActContext().getSystemService("input_method");
				}
				if (this.owner.inputMethodManager.isActive() && holder1.itemView.findFocus() != null) {
					this.owner.inputMethodManager.hideSoftInputFromWindow(com.solvavo.api.ui.LuaForm.getCurrentForm().getWidget().getWindowToken(), 0);
				}
			}
		}

		@Override
		public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
			RowHolder tempHolder = (RowHolder) holder;
			super.onViewAttachedToWindow(tempHolder);
			// An attaching row may start an animation while the list is scrolling.
			this.owner.updateRowAnimator(tempHolder, null);
			if(this.owner.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE &&
					this.owner.rowAnimator != null &&
					tempHolder.templateWidget != null &&
					!tempHolder.templateWidget.hasAnimation()) {

				KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Animating in onViewAttachedToWindow is:" + 
							"holder clonebox is :" + tempHolder.itemView);
				LuaRowAnimator rowAnimator = this.owner.rowAnimator;
				rowAnimator.animateRow(this.owner.state.animationTable, tempHolder);
			}
		}

		@Override
		public final void onViewRecycled(final RecyclerView.ViewHolder holder) {
			RowHolder tempHolder = (RowHolder) holder;
			super.onViewRecycled(tempHolder);
			this.resetHolder(tempHolder);
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			// Both RecyclerView entry points delegate to the holder methods above.
			this.bindHolder((RowHolder) holder, position);
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return super.createHolder(parent, viewType);
		}
	}
}
