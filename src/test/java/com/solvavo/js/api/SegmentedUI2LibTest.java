package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import app.animation.FlexContainer;
import app.segment.RecyclerSegUI;
import app.segment.SegAdapterBase;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.StateKeys;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** new SegmentedUI2(...) from a script: rows are bound to clones of the row template through widgetDataMap. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SegmentedUI2LibTest {
    private final SegmentedUI2Lib lib = new SegmentedUI2Lib();

    @Before
    public void startActivity() {
        Robolectric.buildActivity(KonyMain.class).setup();
    }

    private static LuaTable props(Object... kv) {
        LuaTable t = new LuaTable();
        for (int i = 0; i < kv.length; i += 2) {
            t.setTable(kv[i], kv[i + 1]);
        }
        return t;
    }

    private RecyclerSegUI segment(Object dataMap) {
        FlexContainer row = new FlexContainer(props("id", "flxRow"), null, null);
        row.addWidgets(new Object[]{row, new StateKeys(props("id", "lblName"), null, null)});
        LuaTable basic = props("id", "seg", "rowtemplate", row);
        if (dataMap != null) {
            basic.setTable("widgetdatamap", dataMap);
        }
        return (RecyclerSegUI) lib.createInstance(new Object[]{basic, new LuaTable(), null}, 0L);
    }

    private static RecyclerView layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return (RecyclerView) view;
    }

    @Test
    public void rowsAreBoundAddedAndRemoved() {
        RecyclerSegUI seg = segment(props("lblName", "name"));
        LuaTable data = new LuaTable();
        data.add(props("name", "A"));
        data.add(props("name", "B"));
        lib.execute("setData", new Object[]{seg, data});
        RecyclerView list = layout(seg.getWidget());
        assertEquals(2, list.getAdapter().getItemCount());
        SegAdapterBase.RowHolder first = (SegAdapterBase.RowHolder) list.findViewHolderForAdapterPosition(0);
        assertNotSame(seg.getTable("rowtemplate"), first.templateWidget); // each row shows a clone of the template

        lib.execute("addDataAt", new Object[]{seg, props("name", "C"), 1.0}); // Lua scripts count from 1
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        lib.execute("removeAt", new Object[]{seg, 1.0});
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test(expected = LuaError.class)
    public void setDataWithoutWidgetDataMapIsAnError() {
        LuaTable data = new LuaTable();
        data.add(props("name", "A"));
        lib.execute("setData", new Object[]{segment(null), data});
    }
}
