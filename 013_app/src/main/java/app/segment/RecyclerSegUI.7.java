package app.segment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RowProvider;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RecyclerSegUI extends LuaWidget implements EventHub.DataChangeListener, SegDataSource {
    private SegListView recyclerView;
    private SegAdapter adapter = null;
    private RecyclerView.LayoutManager mLayoutManager = null;
    private DividerDecoration dividerDecoration = null;
    private SegData state;
    private static String skin;
    private static String skinKey;
    private static String focusSkinKey;
    private static String alternateRowSkinKey;
    private static String dividerSkinKey;
    private static String dividerEnabledKey;
    private static String dividerColor;
    private static String dividerHeight;
    private static String borderSkin;
    private static String dataKey;
    public static String dataKeyAlt;
    private static String contextData;
    private static String pullToRefreshI18nKey;
    private static String fontName;
    private static String fontKey;
    private static String fontSizeKey;
    private static String backgroundKey;
    private static String pushToRefreshSkinKey;
    private static String animationsInKey;
    private static String animationsOutKey;
    public static String gestureA;
    public static String gestureB;
    public static String gestureC;
    public static String dragEnabledKey;
    private static String enableReorderingKey;
    private static String callbackKey;
    private static String animationEnabled;
    private static String focusedIndexKey;
    private static String contentOffsetKey;
    private static String selectedItemsKey;
    private static String selectedIndicesKey;
    private static String onScrollKey;
    private static String retainScrollPositionModeKey;
    private static String onLoadKey;
    private static String contextMenuKey;
    private static String dockSectionHeadersKey;
    private Object callback = null;
    private boolean allowSelection = false;
    private boolean atBeginning = false;
    private boolean atEnd = false;
    private boolean headersChanged = false;
    private boolean dragFlag = false;
    private Vector<Row> rows;
    private Vector<DataSection> sections = new Vector<>(1);
    private static int defaultAnimation;
    private int dataMode;

    // Stores the tapped section and row, then passes them on to the onRowClick handler as Lua numbers.
    final class RowClickFunction extends Function {
        RowClickFunction() {
        }

        @Override
        public final Object[] execute(Object[] args) throws Exception {
            // The indices arrive as Integer and are written back into the same args array as Lua
            // numbers, so the handler receives this array with args[1] and args[2] converted.
            int sectionIndex = ((Integer)args[1]).intValue();
            int rowIndex = ((Integer)args[2]).intValue();
            ((Boolean)args[3]).booleanValue();
            // The selection is recorded even when no onRowClick handler is set.
            RecyclerSegUI.this.state.selectedSectionIndex = sectionIndex;
            RecyclerSegUI.this.state.selectedRowIndex = rowIndex;
            Object handler;
            if((handler = RecyclerSegUI.this.superGetTable(RecyclerSegUI.onRowClickKey)) != LuaNil.nil) {
                // Haptic feedback fires only when a handler exists and the view has been built.
                if(RecyclerSegUI.this.enableHapticFeedback && RecyclerSegUI.this.widgetView != null) {
                    RecyclerSegUI.this.widgetView.performHapticFeedback(0);
                }

                args[1] = LuaValues.toLuaNumber(sectionIndex);
                args[2] = LuaValues.toLuaNumber(rowIndex);
                RecyclerSegUI.this.reportUIEvent("Touch", "Segment_onRowClick");
                Function function = (Function)handler;
                function.execute(args);
            }

            return null;
        }
    }

    @Override
    public final void setAnimations(Object[] args) {
        // args[1] must be a non-empty LuaTable. The error codes are 101 for the argument count,
        // 100 for the type and 102 for an empty table. Only the keys present are replaced, and an
        // absent key keeps the earlier animation.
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
        // Before the view is built, only the Lua table is updated. getWidget applies the stored
        // value when it builds the view.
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
        // Once built, the view is cached and returned as is. It is built only from BACKUP state.
        // In any other state, the recyclerView made by an earlier build is reused.
        if(this.widgetView != null) {
            return this.widgetView;
        } else {
            if(this.widgetState == KONY_WIDGET_BACKUP) {
                this.recyclerView = new SegListView(KonyMain.getActContext());
                this.adapter = this.new SegAdapter(this.state, this);
                KonyMain context = KonyMain.getActContext();
                this.recyclerView.setAdapter(this.adapter);
                this.dividerDecoration = new DividerDecoration(1);
                this.recyclerView.addItemDecoration(this.dividerDecoration);
                this.mLayoutManager = new LinearLayoutManager(context);
                this.mLayoutManager.setAutoMeasureEnabled(false);
                this.recyclerView.setLayoutManager(this.mLayoutManager);
                // A null item animator turns off change animations for the list.
                this.recyclerView.setItemAnimator(null);
                this.collectAllWidgetIds();
                Object skinValue;
                Skin skinObject;
                if((skinValue = this.superGetTable(skin)) != LuaNil.nil && (skinObject = ResourceLookup.getSkin(skinValue)) != null) {
                    this.recyclerView.setSkin(skinObject);
                }

                Object value;
                if((value = this.superGetTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
                    this.recyclerView.applyVisibility(this.toVisibility(((Boolean)value).booleanValue()));
                }

                if((value = this.superGetTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                    this.recyclerView.setMargins(this.convertMarginsToPixels(value, this.parentWidget));
                }

                if((value = this.superGetTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                    this.recyclerView.setPaddings(this.convertPaddingToPixels(value, this.parentWidget));
                }

                Object number;
                // The height reference is read before the container height, so it is already set
                // when applyHeight runs just below.
                if((value = this.superGetTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE)) != LuaNil.nil && (number = LuaValues.toDouble(value, 1)) != null) {
                    this.containerHeightReference = ((Double)number).intValue();
                }

                if((value = this.superGetTable(ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil && (number = LuaValues.toDouble(value, 1)) != null) {
                    this.containerHeight = ((Double)number).floatValue();
                    this.applyHeight();
                }

                this.applySkinProperty(skinKey);
                this.applySkinProperty(focusSkinKey);
                this.applySkinProperty(borderSkin);
                this.applySkinProperty(alternateRowSkinKey);
                this.applySkinProperty(dividerSkinKey);
                // When dividers are enabled, the color and height change only if dividerHeight is
                // present and 0 or more. Otherwise the decoration keeps the height it was built
                // with. When dividers are off or unset, the height is forced to 0. dividerHeight
                // must hold a Double, and the color falls back to parseSkinValue(null).
                if((value = this.superGetTable(dividerEnabledKey)) != LuaNil.nil && ((Boolean)value).booleanValue()) {
                    int height;
                    if((value = this.superGetTable(dividerHeight)) != LuaNil.nil && (height = ((Double)value).intValue()) >= 0) {
                        Object colorValue;
                        int color = (colorValue = this.superGetTable(dividerColor)) != LuaNil.nil?parseSkinValue((String)colorValue):parseSkinValue((String)null);
                        if(this.dividerDecoration != null) {
                            this.dividerDecoration.setDividerColor(color);
                            this.dividerDecoration.setDividerHeight(Skin.dpToPx(height));
                        }
                    }
                } else if(this.dividerDecoration != null) {
                    this.dividerDecoration.setDividerHeight(0);
                }

                if((value = this.superGetTable(dockSectionHeadersKey)) != LuaNil.nil) {
                    this.allowSelection = ((Boolean)value).booleanValue();
                }

                if((value = this.superGetTable(dataKeyAlt)) != LuaNil.nil) {
                    this.trimEdgeRows();
                    this.readFlags((LuaTable)value);
                    // The scroll handler is attached only if trimEdgeRows and readFlags left at
                    // least one of the four flags set.
                    if(this.headersChanged || this.dragFlag || this.atBeginning || this.atEnd) {
                        this.recyclerView.setScrollEventHandler(this.scrollEventHandler);
                    }
                }

                if((value = this.superGetTable(pullToRefreshI18nKey)) != LuaNil.nil) {
                    String text;
                    // A value that is not a String is passed on as null, and the same holds for
                    // the three font settings below.
                    if(value instanceof String) {
                        text = (String)value;
                    } else {
                        text = null;
                    }

                    this.recyclerView.setPullToRefreshI18nKey(text);
                }

                if((value = this.superGetTable(fontName)) != LuaNil.nil) {
                    String text;
                    if(value instanceof String) {
                        text = (String)value;
                    } else {
                        text = null;
                    }

                    this.recyclerView.setFontName(text);
                }

                if((value = this.superGetTable(fontKey)) != LuaNil.nil) {
                    String text;
                    if(value instanceof String) {
                        text = (String)value;
                    } else {
                        text = null;
                    }

                    this.recyclerView.setFontKey(text);
                }

                if((value = this.superGetTable(fontSizeKey)) != LuaNil.nil) {
                    String text;
                    if(value instanceof String) {
                        text = (String)value;
                    } else {
                        text = null;
                    }

                    this.recyclerView.setFontSize(text);
                }

                if((value = this.superGetTable(backgroundKey)) != LuaNil.nil && (skinObject = ResourceLookup.getSkin(value)) != null) {
                    this.recyclerView.setBackgroundSkin(skinObject);
                }

                if((value = this.superGetTable(pushToRefreshSkinKey)) != LuaNil.nil && (skinObject = ResourceLookup.getSkin(value)) != null) {
                    this.recyclerView.setPushToRefreshSkin(skinObject);
                }

                // Presence alone counts: the listener is registered if any of the four keys is
                // set, whatever its value.
                if(this.superGetTable(gestureA) != LuaNil.nil || this.superGetTable(gestureB) != LuaNil.nil || this.superGetTable(gestureC) != LuaNil.nil || this.superGetTable(dragEnabledKey) != LuaNil.nil) {
                    this.recyclerView.setGestureListener(this);
                }

                Object flag;
                if((value = this.superGetTable(enableReorderingKey)) != LuaNil.nil) {
                    // A value that does not convert to a boolean turns the feature off rather than
                    // leaving it unchanged.
                    if((flag = LuaValues.toBoolean(value)) != null) {
                        this.setSwipeEnabled(((Boolean)flag).booleanValue());
                    } else {
                        this.setSwipeEnabled(false);
                    }
                }

                if((value = this.superGetTable(callbackKey)) != LuaNil.nil) {
                    // A value that is not a Function clears any earlier callback.
                    if(value instanceof Function) {
                        this.callback = value;
                    } else {
                        this.callback = null;
                    }
                }

                if((value = this.superGetTable(animationEnabled)) != LuaNil.nil) {
                    if((flag = LuaValues.toBoolean(value)) != null) {
                        this.recyclerView.animationEnabled = ((Boolean)flag).booleanValue();
                    } else {
                        this.recyclerView.animationEnabled = false;
                    }
                }

                // The state flips to RESTORE before the data is populated, so every call from here
                // on that checks for RESTORE, such as setVisibility, acts on the built view
                // directly.
                this.widgetState = KONY_WIDGET_RESTORE;
                this.dataMode = defaultAnimation;
                KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter populateData()");
                if(this.scrollEventHandler != null && this.scrollEventHandler.hasHeader()) {
                    this.addHeaderRow();
                }

                if(this.scrollEventHandler != null && this.scrollEventHandler.hasFooter()) {
                    this.addFooterRow();
                }

                // allowSelection is taken from dockSectionHeadersKey. The item count is set only
                // when it is on and rows is non-empty.
                if(this.allowSelection && this.rows != null && this.rows.size() > 0) {
                    this.recyclerView.setItemCount(this.rows.size());
                }

                int sectionCount = this.sections != null?this.sections.size():0;
                Object data;
                // Data is loaded from dataKey only while no sections exist yet. Otherwise the
                // existing sections are kept, the adapter is refreshed and the list scrolls back
                // to the selected row, if its adapter position is not -1, offset by the divider
                // height.
                if(sectionCount == 0 && (data = this.superGetTable(dataKey)) != LuaNil.nil) {
                    this.setData((LuaTable)data, (Object)null);
                } else {
                    this.refreshAdapter();
                    int position;
                    if(this.state.selectedSectionIndex != -1 && this.state.selectedSectionIndex != -1
                            && (position = this.state.getAdapterPosition(this.state.selectedSectionIndex, this.state.selectedRowIndex)) != -1
                            && this.mLayoutManager != null) {
                        ((LinearLayoutManager)this.mLayoutManager).scrollToPositionWithOffset(position, this.dividerDecoration.getDividerHeight());
                    }
                }

                // The row view provider is set up only when there are section headers and
                // allowSelection is on.
                if(this.state.hasSectionHeaders && this.allowSelection) {
                    this.setupRowViewProvider();
                }

                if((value = this.superGetTable(onScrollKey)) != LuaNil.nil) {
                    this.restoreScrollPosition(value, onScrollKey);
                }

                if((value = this.superGetTable(contentOffsetKey)) != LuaNil.nil) {
                    this.setScrollPosition((LuaTable)value);
                }

                if((value = this.superGetTable(onLoadKey)) != LuaNil.nil) {
                    this.setSelectedRows(value != LuaNil.nil?(LuaTable)value:null, onLoadKey);
                }

                if((value = this.superGetTable(retainScrollPositionModeKey)) != LuaNil.nil) {
                    // A non-numeric value falls back to mode 0.
                    if((number = LuaValues.toDouble(value, 1)) != null) {
                        this.setRetainScrollPositionMode(((Double)number).intValue());
                    } else {
                        this.setRetainScrollPositionMode(0);
                    }
                }

                if((value = this.superGetTable("enableHapticFeedback")) != LuaNil.nil) {
                    this.setEnableHapticFeedback(value);
                }

                if((value = this.superGetTable(focusedIndexKey)) != LuaNil.nil) {
                    this.restoreScrollPosition(value, focusedIndexKey);
                }

                if((value = this.superGetTable(contextData)) != LuaNil.nil) {
                    this.setSelectedItem(value != LuaNil.nil?(LuaTable)value:null, contextData);
                }

                if((value = this.superGetTable(selectedIndicesKey)) != LuaNil.nil) {
                    // A selectionBehavior of 0 or 1 takes a single selected item. Any other value
                    // takes a set of selected rows.
                    if(this.state.selectionBehavior != 0 && this.state.selectionBehavior != 1) {
                        this.setSelectedRows(value != LuaNil.nil?(LuaTable)value:null, selectedIndicesKey);
                    } else {
                        this.setSelectedItem(value != LuaNil.nil?(LuaTable)value:null, selectedIndicesKey);
                    }
                }

                // This runs again after the selection, scroll and retain-mode settings above, so
                // that the adapter shows all of them.
                this.refreshAdapter();
                this.setWidgetEvents();
                if((value = this.superGetTable(ATTR_WIDGET_HEIGHT)) != LuaNil.nil) {
                    long height;
                    // 9221120237041090560L is the bit pattern of Double.NaN.
                    if((height = MeasureUtil.Parser.parseDimension(value)) == 9221120237041090560L) {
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

            // This runs on every call that reaches this point, whether the view was just built or
            // reused.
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
        // The width is always reported as 0.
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
        Hashtable properties;
        (properties = new Hashtable<>()).put(selectedItemsKey, "table");
        properties.put(contextData, "number");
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
        // Nothing is done before the view is built. Padding and margins are converted to pixels
        // against the parent again, because both can change with orientation.
        if(this.widgetState != KONY_WIDGET_BACKUP) {
            Object value;
            // Both null and LuaNil count as unset here.
            if((value = super.getTable(ATTR_WIDGET_PADDING)) != null && value != LuaNil.nil) {
                this.recyclerView.setPaddings(this.convertPaddingToPixels(value, this.parentWidget));
            }

            if((value = super.getTable(ATTR_WIDGET_MARGIN)) != null && value != LuaNil.nil) {
                this.recyclerView.setMargins(this.convertMarginsToPixels(value, this.parentWidget));
            }

            this.applyHeight();
            this.setHeight();
            // The refresh is posted so that it runs after the current layout pass. The state is
            // checked again because it can change before the runnable runs.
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

    private RowProvider createRowProvider() {
        return new RecyclerSegUI.RowDataSource();
    }

    private SectionLayout createEventListener() {
        return new BindListener();
    }

    // Both visibility keys are copied last, under ATTR_WIDGET_ISVISIBLE.
    private static void copyProperties(LuaTable target, LuaTable source) {
        Enumeration keys = source.map.keys();
        String visibilityKey = null;

        while(keys.hasMoreElements()) {
            String key;
            // Keys are interned so that the == comparisons against the attribute constants below
            // match by identity. Hashtable order is unspecified, so if both visibility keys are
            // present, whichever comes out of the enumeration last wins.
            if((key = ((String)keys.nextElement()).intern()) != ATTR_WIDGET_VISIBLE && key != ATTR_WIDGET_ISVISIBLE) {
                if(key == ATTR_WIDGET_ENABLE) {
                    // The enable key is copied under the set-enabled key.
                    target.setTable(ATTR_WIDGET_SET_ENABLED, source.getTable(key));
                    continue;
                }

                // The i18n key is resolved to its localized text now and stored as the label.
                if(key == ATTR_WIDGET_Label_I18NKEY) {
                    target.setTable(ATTR_WIDGET_LABEL,
                            I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{source.getTable(key)}));
                    continue;
                }

                Object value;
                // JSNull is stored as a Java null so that the target table holds no JSNull marker.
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
        (view = new TextView(this.recyclerView.getContext())).setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        view.setText(" ");
        if(this.state.sectionHeaderTemplate != null) {
            this.state.sectionHeaderTemplate.applyTo(view);
        } else {
            // Defaults used without a header template are 10 units of text, bold style (1) and
            // white text (-1).
            view.setTextSize((float)Skin.dpToPx(10));
            view.setTypeface(Typeface.SANS_SERIF, 1);
            view.setTextColor(-1);
        }

        if(row != null) {
            String text = (String)row.text;
            view.setText(text);
            view.setContentDescription(this.resolveText(row.description, text));
        }

        GradientBackground background;
        if(this.state.sectionHeaderTemplate != null) {
            Drawable drawable;
            // If the template background is not a GradientBackground, the view gets no background.
            background = (drawable = this.state.sectionHeaderTemplate.getBackground(true)) instanceof GradientBackground?(GradientBackground)drawable:null;
        } else {
            // The default gradient runs from opaque blue (-16776961) to white (-1).
            background = new GradientBackground(180, new int[]{-16776961, -1}, new float[]{0.0F, 1.0F});
        }

        view.setBackgroundDrawable(background);
        return view;
    }
}
