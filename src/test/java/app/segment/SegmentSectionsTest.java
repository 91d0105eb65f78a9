/*
 * Checks how the segment widget lays out data given in sections, in one flat adapter list. Each
 * section is a pair of a header table and a list of row tables; the header is bound to the section
 * header template and the rows to the row template. Helpers build property tables, templates and
 * sections, set data through SegmentedUI2Lib, lay the RecyclerView out so its holders are bound,
 * and read a label's text from a holder's template. Clicks are checked through an onrowclick
 * callback that records its arguments. The last test works on the SegData model directly.
 */
package app.segment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import app.animation.FlexContainer;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaLabel;
import com.solvavo.js.api.SegmentedUI2Lib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import java.util.Vector;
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
     * Arguments alternate key and value; an odd count would read past the end of kv.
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
        // addWidgets gets the container itself first, then the children to add.
        box.addWidgets(new Object[]{box, new LuaLabel(props("id", labelId), null, null)});
        return box;
    }

    /**
     * A section is a two-entry table: header first, then the list of its rows.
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
        // A holder exists only for a laid-out position; its template's table holds each child by
        // id, whose text the bound data set.
        return (String) ((LuaTable) h.templateWidget.getTable(labelId)).getTable("text");
    }

    private static RecyclerView showSections(SegmentedUI2Lib lib, RecyclerSegUI seg, LuaTable... sections) {
        LuaTable data = new LuaTable();
        for (LuaTable s : sections) {
            data.add(s);
        }
        lib.execute("setData", new Object[]{seg, data});
        return layout((RecyclerView) seg.getWidget());
    }

    private static RecyclerView layout(RecyclerView list) {
        // Measuring and laying out at a fixed 480 x 800 binds the holders that text() and the
        // clicks look up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** An onrowclick callback that keeps the arguments of its last call in got[0]. */
    private static Function recordingInto(final Object[][] got) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                // The array is cloned, so later changes to args don't touch the record.
                got[0] = args.clone();
                return null;
            }
        };
    }

    private static RecyclerSegUI segment(SegmentedUI2Lib lib) {
        // widgetdatamap binds lblName to each row's 'name' and lblHdr to each header's 'title'.
        LuaTable basic = props("id", "seg", "rowtemplate", template("flxRow", "lblName"),
                "sectionheadertemplate", template("flxHdr", "lblHdr"),
                "widgetdatamap", props("lblName", "name", "lblHdr", "title"));
        return (RecyclerSegUI) lib.createInstance(new Object[]{basic, new LuaTable(), null}, 0L);
    }

    @Test
    public void anEmptySectionEntryIsSkippedAndTheSectionsAfterItFollow() {
        Robolectric.buildActivity(KonyMain.class).setup();
        SegmentedUI2Lib lib = new SegmentedUI2Lib();
        RecyclerSegUI seg = segment(lib);
        // The first entry is an empty table rather than a section. It is skipped, leaving the Veg
        // header and Leek: 2 items.
        RecyclerView list = showSections(lib, seg, new LuaTable(), section(props("title", "Veg"), props("name", "Leek")));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Veg", text(list, 0, "lblHdr"));
        assertEquals("Leek", text(list, 1, "lblName"));
    }

    @Test
    public void aSectionWithoutHeaderIsRemoved() {
        Robolectric.buildActivity(KonyMain.class).setup();
        SegmentedUI2Lib lib = new SegmentedUI2Lib();
        RecyclerSegUI seg = segment(lib);
        RecyclerView list = showSections(lib, seg, section(new LuaTable(), props("name", "Apple")),
                section(props("title", "Veg"), props("name", "Leek")));
        // The first section's header is an empty table, so it adds no header item: Apple, the Veg
        // header and Leek make 3.
        assertEquals(3, list.getAdapter().getItemCount());
        lib.execute("removeSectionAt", new Object[]{seg, 0.0});
        // Laid out again so the holders match the data after the removal.
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Veg", text(list, 0, "lblHdr"));
    }

    @Test
    public void headersAndRowsFollowTheSectionsAndClicksReportTheirSection() {
        Robolectric.buildActivity(KonyMain.class).setup();
        SegmentedUI2Lib lib = new SegmentedUI2Lib();
        final Object[][] got = new Object[1][];
        LuaTable basic = props("id", "seg", "rowtemplate", template("flxRow", "lblName"),
                "sectionheadertemplate", template("flxHdr", "lblHdr"),
                "widgetdatamap", props("lblName", "name", "lblHdr", "title"),
                "onrowclick", recordingInto(got));
        RecyclerSegUI seg = (RecyclerSegUI) lib.createInstance(new Object[]{basic, new LuaTable(), null}, 0L);
        LuaTable data = new LuaTable();
        data.add(section(props("title", "Fruits"), props("name", "Apple"), props("name", "Pear")));
        data.add(section(props("title", "Veg"), props("name", "Leek")));
        lib.execute("setData", new Object[]{seg, data});

        RecyclerView list = layout((RecyclerView) seg.getWidget());
        assertEquals(5, list.getAdapter().getItemCount()); // 2 headers + 3 rows
        assertEquals("Fruits", text(list, 0, "lblHdr"));
        assertEquals("Pear", text(list, 2, "lblName"));
        assertEquals("Veg", text(list, 3, "lblHdr"));
        assertEquals("Leek", text(list, 4, "lblName"));

        // Leek is at position 4 (Fruits 0, Apple 1, Pear 2, Veg 3). The looper is idled so that
        // anything the click posted has run before got is read.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0, got[0][1]); // section of Leek
        assertEquals(0.0, got[0][2]); // its row inside that section
    }

    @Test
    public void aClickWithAccessibilityOnSelectsTheRowInMultipleSelection() {
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        // Accessibility is turned on in the shadow service before the segment is made.
        shadowOf((AccessibilityManager) main.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        SegmentedUI2Lib lib = new SegmentedUI2Lib();
        final Object[][] got = new Object[1][];
        // No section header template here; the data below is a plain list of rows.
        LuaTable basic = props("id", "seg", "rowtemplate", template("flxRow", "lblName"),
                "widgetdatamap", props("lblName", "name"), "selectionbehavior", 2.0,
                "onrowclick", recordingInto(got));
        RecyclerSegUI seg = (RecyclerSegUI) lib.createInstance(new Object[]{basic, new LuaTable(), null}, 0L);
        LuaTable data = new LuaTable();
        data.add(props("name", "Apple"));
        data.add(props("name", "Pear"));
        lib.execute("setData", new Object[]{seg, data});

        RecyclerView list = (RecyclerView) seg.getWidget();
        main.setContentView(list); // shown, so the click's accessibility event is sent
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without sections the section argument is 0.0, Pear is row 1.0, and the fourth argument
        // tells its selection.
        assertEquals(0.0, got[0][1]);
        assertEquals(1.0, got[0][2]);
        assertEquals(true, got[0][3]); // Pear is selected now
    }

    @Test
    public void aRowsIndexAfterTheHeaderItemsGivesThatRowBack() {
        // A SegData built by hand: one header item ahead of one section holding Apple, with
        // hasSections switched to see how indexOfRow counts.
        Row top = new Row();
        Vector<Row> headers = new Vector<Row>();
        headers.add(top);
        Row apple = new Row();
        DataSection fruits = new DataSection(new Row());
        fruits.rows = new Vector<SegRowItem>();
        fruits.rows.add(new SegRowItem(apple));
        Vector<DataSection> sections = new Vector<DataSection>();
        sections.add(fruits);
        SegData model = new SegData(sections);
        model.setHeaders(headers);
        model.hasSections = true;
        // header item 0, section header 1, Apple 2
        assertEquals(2, model.indexOfRow(apple));
        assertEquals(apple, model.getRow(model.indexOfRow(apple)));
        // Switching hasSections off stops the section header from taking a position, so Apple
        // moves up by one.
        model.hasSections = false;
        // without sections: header item 0, Apple 1
        assertEquals(1, model.indexOfRow(apple));
        assertEquals(apple, model.getRow(model.indexOfRow(apple)));
    }
}
