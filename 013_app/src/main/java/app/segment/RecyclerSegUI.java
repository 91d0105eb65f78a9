package app.segment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.inputmethod.InputMethodManager;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RowProvider;
import com.solvavo.api.ui.WidgetConfig;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

// Segment widget backed by a RecyclerView: property keys, constructors and the row click handler.
public final class RecyclerSegUI extends LuaWidget implements EventHub.DataChangeListener, SegDataSource {
    /**
     * These three codes are the values pendingEvent takes: top edge, bottom edge, or none once
     * resetPendingEvent has run. Their values must stay distinct.
     */
    protected static int eventTopEdge = 1000;
    protected static int eventBottomEdge = 1001;
    protected static int NONE = 1002;
    private SegAdapter adapter = null;
    private RecyclerView.LayoutManager mLayoutManager = null;
    private SegListView recyclerView = null;
    private DividerDecoration dividerDecoration;
    private ItemTouchHelper itemTouchHelper = null;
    private DragListener dragCallback;
    private SegData state;
    private Object callback = null;
    private Vector<Row> rows;
    private Vector<Row> footerHolders;
    private RowProvider eventListener;
    private SectionLayout sectionLayout;
    private String contextString;
    private Object cachedRowData = null;
    private Object cachedSectionData = null;
    private LinkedHashSet<String> widgetIds = new LinkedHashSet<>();
    private Vector<DataSection> sections = new Vector<>(1);
    private ArrayList<Object> pendingRows = new ArrayList<>();
    private ArrayList<LuaWidget> childWidgets;
    private Map<LuaWidget.WidgetKey, HashSet<String>> attributeMap = null;
    private RowAnimator rowAnimator = null;
    private Object animationData = null;
    private int bindMode;
    private int dataMode;
    private LuaTable dataTable;
    private HashMap<String, Object> extraAttributes = new HashMap<>();
    private static int modeNone = 0;
    private static int defaultAnimation = 1;
    private boolean screenLevelWidget;
    private boolean allowSelection = false;
    private static int pendingNone = 0;
    private static int pendingOne = 1;
    private boolean atBeginning = false;
    private boolean atEnd = false;
    protected int pendingEvent;
    private boolean headersChanged = false;
    private boolean dragFlag = false;
    private com.solvavo.api.ui.TemplateWidget defaultTemplate = null;
    private com.solvavo.api.ui.TemplateWidget defaultWidget = null;
    private InputMethodManager inputMethodManager = null;
    Function rowClickFunction = new RowClickFunction();
    private EventHub.DataChangeNotifier dataChangeNotifier;
    private ScrollEventHandler scrollEventHandler = new ScrollEventHandler() {
        @Override
        public final void onReachingBeginning() {
            Object data;
            LuaTable luaTable;
            Object obj;
            // Every scrolling callback follows the same pattern. The Lua table under the
            // scrolling-events key must contain the named handler, or nothing happens.
            // pendingEvent is set before posting, so it already holds the edge when the
            // main-thread handler processes the message.
            if ((data = RecyclerSegUI.this.getTable(RecyclerSegUI.dataKeyAlt)) != LuaNil.nil) {
                luaTable = (LuaTable) data;
                if ((obj = luaTable.getTable(RecyclerSegUI.hasHeaders)) != LuaNil.nil) {
                    RecyclerSegUI.this.pendingEvent = RecyclerSegUI.eventTopEdge;
                    // The handler is not called here. It is posted as message 1, with the Lua
                    // function in obj and this widget in the bundle under "key0", and it runs
                    // later on the main looper.
                    Message obtain = Message.obtain();
                    obtain.what = 1;
                    obtain.obj = obj;
                    Bundle bundle = new Bundle(1);
                    // putSerializable accepts only Serializable values, so this widget must stay
                    // Serializable for the message to be built.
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
            if ((data = RecyclerSegUI.this.getTable(RecyclerSegUI.dataKeyAlt)) != LuaNil.nil) {
                luaTable = (LuaTable) data;
                if ((obj = luaTable.getTable(RecyclerSegUI.hasFooters)) != LuaNil.nil) {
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

        @Override
        public final void onPull() {
            Object data;
            LuaTable luaTable;
            Object obj;
            if ((data = RecyclerSegUI.this.getTable(RecyclerSegUI.dataKeyAlt)) != LuaNil.nil) {
                luaTable = (LuaTable) data;
                if ((obj = luaTable.getTable(RecyclerSegUI.onPullKey)) != LuaNil.nil) {
                    // A pull is reported as the top edge, the same edge as reaching the beginning.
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
        public final void onPush() {
            Object data;
            LuaTable luaTable;
            Object obj;
            if ((data = RecyclerSegUI.this.getTable(RecyclerSegUI.dataKeyAlt)) != LuaNil.nil) {
                luaTable = (LuaTable) data;
                if ((obj = luaTable.getTable(RecyclerSegUI.dragEnabled)) != LuaNil.nil) {
                    // A push is reported as the bottom edge, the same edge as reaching the end.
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

        @Override
        public final boolean isHeadersChanged() {
            return headersChanged;
        }

        @Override
        public final boolean isDragFlag() {
            return dragFlag;
        }

        @Override
        public final boolean isAtBeginning() {
            return atBeginning;
        }

        @Override
        public final boolean isAtEnd() {
            return atEnd;
        }

        // Puts pendingEvent back to NONE after an edge event has been handled, so that a stale
        // edge is not reported again.
        @Override
        public final void resetPendingEvent() {
            RecyclerSegUI.this.pendingEvent = RecyclerSegUI.NONE;
        }
    };
    private GestureHandler dragListener = null;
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
    private static String leftTextKey = "selectedstateimage";
    private static String rightTextKey = "unselectedstateimage";
    private static String contextKey = "imageidentifier";
    private static String contentOffsetKey = "contentOffset";
    private static String contentOffsetMeasuredKey = "contentOffsetMeasured";
    private static String selectedItemsKey = "selecteditems";
    private static String selectedRowItemsKey = "selectedrowitems";
    private static String contextData = "selectedindex";
    private static String focusedIndexKey = "focusedindex";
    private static String dataMapKey = "widgetdatamap";
    private static String viewTypeKey = "viewtype";
    private static String selectedIndicesKey = "selectedindices";
    private static String onScrollKey = "selectedrowindex";
    private static String onLoadKey = "selectedrowindices";
    public static String dataKeyAlt = "scrollingevents";
    public static String hasHeaders = "onreachingbegining";
    public static String hasFooters = "onreachingend";
    public static String onPullKey = "onpull";
    public static String dragEnabled = "onpush";
    private static String pullToRefreshI18nKey = "pulltorefreshi18nkey";
    private static String fontName = "releasetopullrefreshi18nkey";
    private static String fontKey = "pushtorefreshi18nkey";
    private static String fontSizeKey = "releasetopushrefreshi18nkey";
    private static String backgroundKey = "pulltorefreshskin";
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
    private static String context = "onRowDisplay";
    public static String onScrollStartKey = "onScrollStart";
    public static String onScrollingKey = "onScrolling";
    public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
    public static String dragEnabledKey = "onScrollEnd";
    private static String enableReorderingKey = "enableReordering";
    private static String callbackKey = "onDragCompleted";
    private static String animationEnabled = "dynamicImageLoading";
    private static String retainScrollPositionModeKey = "retainScrollPositionMode";
    private static String prevScrollPositionKey = "prevScrollPosition";

    // Property names switch to their camelCase form when KonyMain asks for it.
    static {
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
            leftTextKey = "selectedStateImage";
            rightTextKey = "unselectedStateImage";
            contextKey = "imageIdentifier";
            selectedItemsKey = "selectedItems";
            contextData = "selectedIndex";
            focusedIndexKey = "focusedIndex";
            dataMapKey = "widgetDataMap";
            viewTypeKey = "viewType";
            selectedIndicesKey = "selectedIndices";
            onScrollKey = "selectedRowIndex";
            onLoadKey = "selectedRowIndices";
            selectedRowItemsKey = "selectedRowItems";
            dataKeyAlt = "scrollingEvents";
            hasHeaders = "onReachingBegining";
            hasFooters = "onReachingEnd";
            onPullKey = "onPull";
            dragEnabled = "onPush";
            pullToRefreshI18nKey = "pullToRefreshI18NKey";
            fontName = "releaseToPullRefreshI18NKey";
            fontKey = "pushToRefreshI18NKey";
            fontSizeKey = "releaseToPushRefreshI18NKey";
            backgroundKey = "pullToRefreshSkin";
            pushToRefreshSkinKey = "pushToRefreshSkin";
        }
    }

    // Reports the clicked section and row to the onRowClick handler.
    final class RowClickFunction extends Function {
        private RecyclerSegUI owner;

        RowClickFunction() {
            owner = RecyclerSegUI.this;
        }

        @Override
        public final Object[] execute(Object[] objArr) throws Exception {
            // Element 1 is the section index and element 2 is the row index. Both must be
            // Integers. A null or any other type fails the unboxing or the cast before any state
            // changes.
            int i = (Integer) objArr[1];
            int i2 = (Integer) objArr[2];
            ((Boolean) objArr[3]).booleanValue();
            // The selection is recorded even when no onRowClick handler is set.
            owner.state.selectedSection = i;
            owner.state.selectedRow = i2;
            Object data;
            // Looked up through LuaWidget's getTable, not this class's override.
            if ((data = RecyclerSegUI.super.getTable(onRowClickKey)) != LuaNil.nil) {
                // Haptic feedback is given only when it is enabled and a native view already
                // exists.
                if (this.owner.enableHapticFeedback && this.owner.nativeView != null) {
                    this.owner.nativeView.performHapticFeedback(0);
                }
                // The caller's array is changed in place. The two indices are replaced by Lua
                // numbers before the array is passed to the Lua handler.
                objArr[1] = LuaValues.toLuaNumber(i);
                objArr[2] = LuaValues.toLuaNumber(i2);
                // The touch event is reported only when a handler exists. The return value is
                // always null.
                owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((com.solvavo.vm.Function) data).execute(objArr);
            }
            return null;
        }
    }

    /**
     * Builds the widget from one property table. The row provider and section layout are created
     * first, and initState runs before any state field is set, because the retainSelection and
     * selectionBehavior assignments below write into the state object and would fail while it is
     * still null.
     */
    public RecyclerSegUI(LuaTable luaTable, long j) {
        super(luaTable, WidgetConfig.forSegment());
        this.handle = j;
        this.eventListener = createRowProvider();
        this.sectionLayout = createEventListener();
        initState();
        Object data;
        // A widget data map that is present is kept as a LuaTable. Any other type fails the cast.
        if ((data = super.getTable(dataMapKey)) != LuaNil.nil) {
            this.dataTable = (LuaTable) data;
        }
        Object data2;
        if ((data2 = super.getTable(rowTemplateKey)) != LuaNil.nil) {
            // A template given by name is first resolved through getCachedValue. Whatever results
            // must be a TemplateWidget.
            if (data2 instanceof String) {
                data2 = getCachedValue(data2);
            }
            setPrimaryWidget((com.solvavo.api.ui.TemplateWidget) data2, (com.solvavo.api.ui.TemplateWidget) null);
        }
        Object data3;
        if ((data3 = super.getTable(footerWidgetId)) != LuaNil.nil) {
            if (data3 instanceof String) {
                data3 = getCachedValue(data3);
            }
            setFooterWidget((com.solvavo.api.ui.TemplateWidget) data3, null);
        }
        Object data4;
        if ((data4 = super.getTable(screenLevelWidgetKey)) != LuaNil.nil) {
            this.screenLevelWidget = data4 != LuaNil.nil ? ((Boolean) data4).booleanValue() : false;
        }
        Object data5;
        if ((data5 = super.getTable(retainSelectionKey)) != LuaNil.nil) {
            this.state.retainSelection = (Boolean) data5;
        }
        if ((data5 = super.getTable(selectionBehaviorKey)) != LuaNil.nil) {
            // Lua numbers arrive as Double, and intValue truncates them, so 2.7 becomes 2.
            this.state.selectionBehavior = ((Double) data5).intValue();
        }
        if ((data5 = super.getTable(selectionBehaviorConfigKey)) != LuaNil.nil) {
            readStoredProperties((LuaTable) data5);
        }
        // Only the presence of the container height matters here. Its value is not read in this
        // constructor.
        if (super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil) {
            this.bRegisterForHeightChange = true;
        }
    }

    /**
     * Builds the widget from up to three tables: general properties, layout properties and
     * platform properties. The second and third may be null and are skipped. The first is read
     * directly and must not be null.
     */
    public RecyclerSegUI(LuaTable luaTable, LuaTable luaTable2, LuaTable luaTable3, long j) {
        // The initial capacity is the total entry count of the three tables, with a null table
        // counting as 0. For example, tables of 12, 3 and 2 entries give 17.
        super(0, (luaTable != null ? luaTable.map.size() : 0) + (luaTable2 != null ? luaTable2.map.size() : 0) + (luaTable3 != null ? luaTable3.map.size() : 0), 1.0f, true);
        Object data;
        this.handle = j;
        this.eventListener = createRowProvider();
        this.sectionLayout = createEventListener();
        initState();
        // The widget id is copied before super.init, so it is already in place while the tables
        // are processed.
        super.setTable(ATTR_WIDGET_ID, luaTable.getTable(ATTR_WIDGET_ID));
        super.init(luaTable, luaTable2, luaTable3);
        Object data2;
        // Each key is copied only when the source table has it. An absent key leaves whatever
        // super.init stored for it.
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
            this.dataTable = (LuaTable) data2;
        }
        if ((data2 = luaTable.getTable(rowTemplateKey)) != LuaNil.nil) {
            if (data2 instanceof String) {
                data2 = getCachedValue(data2);
            }
            setPrimaryWidget((com.solvavo.api.ui.TemplateWidget) data2, (com.solvavo.api.ui.TemplateWidget) null);
        }
        if ((data2 = luaTable.getTable(footerWidgetId)) != LuaNil.nil) {
            if (data2 instanceof String) {
                data2 = getCachedValue(data2);
            }
            setFooterWidget((com.solvavo.api.ui.TemplateWidget) data2, null);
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
        // This reads from super rather than from luaTable, so it sees the value after super.init
        // has run. A value that is present must be a Boolean.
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
        if ((data2 = luaTable.getTable(contextData)) != LuaNil.nil) {
            super.setTable(contextData, data2);
        }
        if ((data2 = luaTable.getTable(selectedIndicesKey)) != LuaNil.nil) {
            super.setTable(selectedIndicesKey, data2);
        }
        if ((data2 = luaTable.getTable(autogrowModeKey)) != LuaNil.nil) {
            super.setTable(autogrowModeKey, data2);
        }
        if ((data2 = luaTable.getTable(dataKeyAlt)) != LuaNil.nil) {
            super.setTable(dataKeyAlt, data2);
        }
        if ((data2 = luaTable.getTable(pullToRefreshI18nKey)) != LuaNil.nil) {
            super.setTable(pullToRefreshI18nKey, data2);
        }
        if ((data2 = luaTable.getTable(fontName)) != LuaNil.nil) {
            super.setTable(fontName, data2);
        }
        if ((data2 = luaTable.getTable(fontKey)) != LuaNil.nil) {
            super.setTable(fontKey, data2);
        }
        if ((data2 = luaTable.getTable(fontSizeKey)) != LuaNil.nil) {
            super.setTable(fontSizeKey, data2);
        }
        if ((data2 = luaTable.getTable(backgroundKey)) != LuaNil.nil) {
            super.setTable(backgroundKey, data2);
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
        if ((data2 = luaTable.getTable(dragEnabledKey)) != LuaNil.nil) {
            super.setTable(dragEnabledKey, data2);
        }
        if ((data2 = luaTable.getTable(enableReorderingKey)) != LuaNil.nil) {
            super.setTable(enableReorderingKey, data2);
        }
        if ((data2 = luaTable.getTable(callbackKey)) != LuaNil.nil) {
            super.setTable(callbackKey, data2);
        }
        if ((data2 = luaTable.getTable(animationEnabled)) != LuaNil.nil) {
            super.setTable(animationEnabled, data2);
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
                // If the height cannot be parsed, parseNumber returns null and
                // containerHeightValue keeps its old value. The widget still registers for height
                // changes either way.
                Object height = LuaValues.parseNumber(data, 1);
                if (height != null) {
                    this.containerHeightValue = ((Double) height).floatValue();
                }
                this.bRegisterForHeightChange = true;
            }
            if ((data = luaTable2.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, data);
            }
        }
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

    /**
     * Creates the state object over this widget's sections vector, starts an empty attribute map
     * and resets dataMode to 0. Both constructors call this before touching state.
     */
    private void initState() {
        this.state = new SegData(this.sections);
        this.attributeMap = new HashMap<>();
        this.dataMode = 0;
    }

    // Drops the first row and the last footer holder when the matching edge flag is set.
    private void trimEdgeRows() {
        if (this.atBeginning && this.rows != null && this.rows.size() > 0) {
            this.rows.remove(0);
        }
        if (this.atEnd && this.footerHolders != null && this.footerHolders.size() > 0) {
            this.footerHolders.remove(this.footerHolders.size() - 1);
        }
    }
}
