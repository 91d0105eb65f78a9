package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * Stand-in for the chart widget (voltmx.ui.Chart2d3d, type "Chart2d3d"), whose charting engine no
 * part holds: it keeps the chart's values (one series of numbers, "data"), its properties and its
 * events (onClick), and draws the values as plain bars. Its methods are LibraryFactory's
 * createLibrary(), to which 008 Chart2d3dLibrary forwards the script's calls.
 */
public class ChartWidget extends LuaWidget {
    public static final String dataKey = "data";

    public ChartWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(basicConfig, null);
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        // Data that is not a table makes an empty chart.
        setData(basicConfig.getTable(dataKey) instanceof LuaTable ? (LuaTable) basicConfig.getTable(dataKey) : new LuaTable());
    }

    /** The chart's values, in order. */
    public LuaTable getData() {
        return (LuaTable) super.getTable(dataKey);
    }

    /** setdata: the values replace the chart's. */
    public void setData(LuaTable values) {
        // A new table, so the caller's table does not become the chart's own.
        LuaTable data = new LuaTable();
        data.addAll(values.list);
        super.setTable(dataKey, data);
        redraw();
    }

    /** adddata: the values follow the chart's. */
    public void addData(LuaTable values) {
        // Appends to the chart's own table; the values given are not kept as a table.
        getData().addAll(values.list);
        redraw();
    }

    /** updatedata: each value given at a position (1..n) replaces the chart's value there. */
    public void updateData(LuaTable values) {
        for (Object key : values.keySet()) {
            getData().setTable(key, values.getTable(key));
        }
        redraw();
    }

    /** setProperties and setEvents: the keys join the chart's table (an onClick is bound to the view). */
    public void setEntries(LuaTable entries) {
        for (Object key : entries.keySet()) {
            super.setTable(key, entries.getTable(key));
            // Only after getWidget has built the view; before that, the keys are just kept.
            if (widgetState == KONY_WIDGET_RESTORE) {
                onPropertyChanged(key, entries.getTable(key));
            }
        }
        redraw();
    }

    private void redraw() {
        // Before getWidget there is no view, and the values are only stored.
        if (widgetView != null) {
            widgetView.postInvalidate();
        }
    }

    @Override
    public View getWidget() {
        if (widgetView == null) {
            widgetView = new BarsView(KonyMain.getActContext());
            widgetState = KONY_WIDGET_RESTORE;
            if (isParentTypeFlex()) {
                applyFlexLayout();
            }
            setWidgetEvents();
        }
        return widgetView;
    }

    /** One bar a value, as high as the value against the largest one. */
    private final class BarsView extends View {
        private final Paint paint = new Paint();

        BarsView(Context context) {
            super(context);
            paint.setColor(Color.rgb(33, 150, 243));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            LuaTable data = getData();
            double largest = 0;
            for (Object value : data.list) {
                // Values that are not numbers are left out of the largest value and get no bar.
                largest = value instanceof Number ? Math.max(largest, ((Number) value).doubleValue()) : largest;
            }
            int count = data.size();
            // If no value is above 0, largest stays 0 and nothing is drawn.
            for (int i = 0; i < count && largest > 0; i++) {
                Object value = data.list.elementAt(i);
                if (value == LuaNil.nil || !(value instanceof Number)) {
                    continue;
                }
                // For example, width 400 with 4 values gives 100 per slot. The first bar spans 25
                // to 75, the middle half of its slot.
                float width = getWidth() / (float) count;
                // A value half the largest puts the top of its bar at mid height; the largest
                // reaches the top.
                float top = getHeight() * (1f - (float) (((Number) value).doubleValue() / largest));
                canvas.drawRect(i * width + width / 4, top, (i + 1) * width - width / 4, getHeight(), paint);
            }
        }
    }

    @Override
    public String getType() {
        return "Chart2d3d";
    }

    @Override
    public Hashtable getProperties() {
        return null;
    }

    @Override
    public void setFocus() {
    }
}
