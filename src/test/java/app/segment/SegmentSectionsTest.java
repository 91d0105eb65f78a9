package app.segment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import app.animation.FlexContainer;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.StateKeys;
import com.solvavo.js.api.SegmentedUI2Lib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A segment whose data comes in sections: each header gets the header template, rows follow their header. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SegmentSectionsTest {
    /**
     * Keys and values alternate, so kv must hold an even number of items; an odd count reads past
     * the end at kv[i + 1].
     */
    private static LuaTable props(Object... kv) {
        LuaTable t = new LuaTable();
        for (int i = 0; i < kv.length; i += 2) {
            t.setTable(kv[i], kv[i + 1]);
        }
        return t;
    }

    private static FlexContainer template(String id, String labelId) {
        FlexContainer box = new FlexContainer(props("id", id), null, null);
        // The array starts with the container itself, then its child; the label's id is the key
        // widgetdatamap maps to a data field.
        box.addWidgets(new Object[]{box, new StateKeys(props("id", labelId), null, null)});
        return box;
    }

    /**
     * A section is a two-item table: the header's data first, then the table of its rows.
     */
    private static LuaTable section(LuaTable header, LuaTable... rows) {
        LuaTable list = new LuaTable();
        for (LuaTable r : rows) {
            list.add(r);
        }
        LuaTable s = new LuaTable();
        s.add(header);
        s.add(list);
        return s;
    }

    private static String text(RecyclerView list, int position, String labelId) {
        SegAdapterBase.RowHolder h = (SegAdapterBase.RowHolder) list.findViewHolderForAdapterPosition(position);
        // The text is read from the holder's template widget table for that label, not from an
        // Android view.
        return (String) ((LuaTable) h.templateWidget.getTable(labelId)).getTable("text");
    }

    @Test
    public void headersAndRowsFollowTheSectionsAndClicksReportTheirSection() {
        Robolectric.buildActivity(KonyMain.class).setup();
        SegmentedUI2Lib lib = new SegmentedUI2Lib();
        // A one-element array lets the anonymous Function store its arguments, since a captured
        // local must be effectively final.
        final Object[][] got = new Object[1][];
        LuaTable basic = props("id", "seg", "rowtemplate", template("flxRow", "lblName"),
                "sectionheadertemplate", template("flxHdr", "lblHdr"),
                "widgetdatamap", props("lblName", "name", "lblHdr", "title"),
                "onrowclick", new Function() {
                    @Override
                    public Object[] execute(Object[] args) {
                        got[0] = args.clone();
                        return null;
                    }
                });
        RecyclerSegUI seg = (RecyclerSegUI) lib.createInstance(new Object[]{basic, new LuaTable(), null}, 0L);
        LuaTable data = new LuaTable();
        data.add(section(props("title", "Fruits"), props("name", "Apple"), props("name", "Pear")));
        data.add(section(props("title", "Veg"), props("name", "Leek")));
        lib.execute("setData", new Object[]{seg, data});

        RecyclerView list = (RecyclerView) seg.getWidget();
        // Without a measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(5, list.getAdapter().getItemCount()); // 2 headers + 3 rows
        assertEquals("Fruits", text(list, 0, "lblHdr"));
        // Flattened positions: 0 Fruits, 1 Apple, 2 Pear, 3 Veg, 4 Leek.
        assertEquals("Pear", text(list, 2, "lblName"));
        assertEquals("Veg", text(list, 3, "lblHdr"));
        assertEquals("Leek", text(list, 4, "lblName"));

        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Runs what the click posted to the main looper before got is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Indices arrive as doubles and count from zero: Leek is row 0 of section 1.
        assertEquals(1.0, got[0][1]); // section of Leek
        assertEquals(0.0, got[0][2]); // its row inside that section
    }
}
