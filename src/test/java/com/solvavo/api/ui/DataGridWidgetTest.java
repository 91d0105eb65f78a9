package com.solvavo.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** new voltmx.ui.DataGrid(...): a tap on a column's header calls that column's columnOnClick(grid, columnID). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DataGridWidgetTest {

    /**
     * columnOnClick is set only when a handler is given, so a column can have no click handler.
     */
    private static LuaTable column(String id, String text, Object onClick) {
        LuaTable column = new LuaTable();
        column.setTable("columnID", id);
        column.setTable("columnHeaderText", text);
        if (onClick != null) {
            column.setTable("columnOnClick", onClick);
        }
        return column;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text. Returns null if
     * there is none.
     */
    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches by its
        // characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aHeaderTapCallsItsColumnsOnClick() {
        Robolectric.buildActivity(KonyMain.class).setup();
        // One-element holder so that the anonymous Function can record its arguments.
        final Object[][] got = new Object[1][];
        LuaTable columns = new LuaTable();
        columns.add(column("name", "Name", new Function() {
            @Override
            public Object[] execute(Object[] args) {
                got[0] = args.clone();
                return null;
            }
        }));
        columns.add(column("age", "Age", null));
        LuaTable basic = new LuaTable();
        basic.setTable("id", "grid");
        basic.setTable("columnHeadersConfig", columns);
        Library dataGrid = null;
        // The DataGrid type is looked up by its namespace among the widget classes.
        for (Library type : new WidgetLib().getClasses()) {
            if (type.getNameSpace().equals("DataGrid")) dataGrid = type;
        }
        DataGridWidget grid = (DataGridWidget) ((WidgetLib) dataGrid).createInstance(new Object[]{basic});
        View view = grid.getWidget();
        // A tap on a header without a handler must neither fail nor call another column's handler,
        // so got ends up holding only the Name call.
        find(view, "Age").performClick();
        find(view, "Name").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The handler gets the grid widget and the tapped column's columnID.
        assertArrayEquals(new Object[]{grid, "name"}, got[0]);
    }
}
