/*
 * Tests create a RecyclerSegUI through SegmentedUI2Lib.createInstance, using a row template made
 * of a FlexContainer holding one LuaLabel. They call the library's script functions through
 * execute and then force a 480x800 measure and layout, so the RecyclerView binds view holders that
 * can be inspected. A KonyMain activity is set up before each test so the widgets have an activity
 * to build views in. Assertions read the adapter's item count, the bound template widgets in
 * RowHolder, the row background drawables, and the selection state the segment writes back into
 * its own table.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import app.animation.FlexContainer;
import app.segment.RecyclerSegUI;
import app.segment.SegAdapterBase;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.LuaLabel;
import com.solvavo.api.ui.ThemeReference;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.RoundedDrawable;
import com.solvavo.vm.Function;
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

    /**
     * Arguments are read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * on the missing value.
     */
    private static LuaTable props(Object... kv) {
        LuaTable t = new LuaTable();
        for (int i = 0; i < kv.length; i += 2) {
            t.setTable(kv[i], kv[i + 1]);
        }
        return t;
    }

    private RecyclerSegUI segment(Object dataMap, Object... more) {
        FlexContainer row = new FlexContainer(props("id", "flxRow"), null, null);
        // The array holds the container itself first and then its child label, the same shape
        // SegmentedUILibTest uses.
        row.addWidgets(new Object[]{row, new LuaLabel(props("id", "lblName"), null, null)});
        LuaTable basic = props("id", "seg", "rowtemplate", row);
        for (int i = 0; i < more.length; i += 2) {
            basic.setTable(more[i], more[i + 1]);
        }
        // A null dataMap leaves widgetdatamap unset, which is the case
        // setDataWithoutWidgetDataMapIsAnError needs.
        if (dataMap != null) {
            basic.setTable("widgetdatamap", dataMap);
        }
        return (RecyclerSegUI) lib.createInstance(new Object[]{basic, new LuaTable(), null}, 0L);
    }

    private static RecyclerView layout(View view) {
        // RecyclerView creates and binds view holders only during layout, so
        // findViewHolderForAdapterPosition returns null until a sized measure and layout have run;
        // 800 px leaves room for the four rows the tests use at most.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return (RecyclerView) view;
    }

    // setData with the rows' names; the list laid out
    private RecyclerView showRows(RecyclerSegUI seg, String... names) {
        LuaTable data = new LuaTable();
        for (String name : names) {
            data.add(props("name", name));
        }
        lib.execute("setData", new Object[]{seg, data});
        return layout(seg.getWidget());
    }

    @Test
    public void rowsAreBoundAddedAndRemoved() {
        RecyclerSegUI seg = segment(props("lblName", "name"));
        RecyclerView list = showRows(seg, "A", "B");
        assertEquals(2, list.getAdapter().getItemCount());
        SegAdapterBase.RowHolder first = (SegAdapterBase.RowHolder) list.findViewHolderForAdapterPosition(0);
        // widgetdatamap maps lblName to the row's name key, so row 0's label text becomes "A".
        assertEquals("A", ((LuaTable) first.templateWidget.getTable("lblName")).getTable("text")); // bound through widgetDataMap

        // The count goes from 2 to 3 after addDataAt and back to 2 after removeAt.
        lib.execute("addDataAt", new Object[]{seg, props("name", "C"), 1.0}); // Lua scripts count from 1
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        lib.execute("removeAt", new Object[]{seg, 1.0});
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingARowCallsOnRowClickWithItsSectionAndRow() {
        // A one-element array lets the anonymous Function store its arguments, since captured
        // locals must be effectively final.
        final Object[][] got = new Object[1][];
        RecyclerSegUI seg = segment(props("lblName", "name"));
        seg.setTable("onrowclick", new Function() {
            @Override
            public Object[] execute(Object[] args) {
                got[0] = args.clone();
                return null;
            }
        });
        RecyclerView list = showRows(seg, "A", "B");
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The arguments are checked only after the main looper idles, so a callback posted there
        // has run by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(seg, got[0][0]);
        // The callback receives the segment, section 0.0 and row 1.0, so these indices count from
        // 0, unlike the position given to addDataAt.
        assertEquals(0.0, got[0][1]);
        assertEquals(1.0, got[0][2]);
    }

    @Test
    public void tapsToggleRowsOfAMultipleSelectionSegment() {
        RecyclerSegUI seg = segment(props("lblName", "name"));
        // Tapping rows 0, 1 and then 0 again turns row 0 on, row 1 on and row 0 off, which leaves
        // only 1.0 selected.
        seg.setTable("selectionbehavior", 2.0);
        RecyclerView list = showRows(seg, "A", "B");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // As read here, selectedrowindices holds one entry per section, and each entry keeps the
        // table of selected rows at list index 1.
        LuaTable section = (LuaTable) ((LuaTable) seg.getTable("selectedrowindices")).list.get(0);
        assertEquals(1, ((LuaTable) section.list.get(1)).list.size()); // row 0 off again, row 1 on
        assertEquals(1.0, ((LuaTable) section.list.get(1)).list.get(0));
    }

    @Test
    public void animateRowsPlaysTheAnimationOnTheAddressedRowOnly() {
        final Object[][] ended = new Object[1][];
        RecyclerSegUI seg = segment(props("lblName", "name"));
        RecyclerView list = showRows(seg, "A", "B");
        LuaTable rows = new LuaTable();
        rows.add(props("sectionIndex", 0.0, "rowIndex", 1.0));
        // One keyframe at 100 sets opacity to 0.4 with a duration of 0.2; idling one second of
        // looper time lets it finish and the animationEnded callback run.
        LuaTable animation = props("definition", props(100.0, props("opacity", 0.4)), "config", props("duration", 0.2, "fillMode", 0.0),
                "callbacks", props("animationEnded", new Function() {
                    @Override
                    public Object[] execute(Object[] args) {
                        ended[0] = args.clone();
                        return null;
                    }
                }));
        lib.execute("animateRows", new Object[]{seg, props("rows", rows, "animation", animation)});
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        SegAdapterBase.RowHolder second = (SegAdapterBase.RowHolder) list.findViewHolderForAdapterPosition(1);
        SegAdapterBase.RowHolder first = (SegAdapterBase.RowHolder) list.findViewHolderForAdapterPosition(0);
        // The finished row's templateWidget arrives as the callback's first argument and keeps
        // opacity 0.4, while row 0 stays at 1.0.
        assertSame(second.templateWidget, ended[0][0]);
        assertEquals(0.4, second.templateWidget.getOpacity(), 0.001);
        assertEquals(1.0, first.templateWidget.getOpacity(), 0.001);
    }

    private static ThemeReference skin(int colour) {
        Skin skin = new Skin();
        skin.setBackgroundColor(colour);
        return new ThemeReference(skin);
    }

    // the colour of a row's background as it shows now (the current one of its state list), 0 for none
    private static int colour(RecyclerView list, int position) {
        // getCurrent picks the state list's drawable for the present state, and a PaddedDrawable
        // is unwrapped to its content. Anything other than a RoundedDrawable counts as 0.
        Drawable background = list.findViewHolderForAdapterPosition(position).itemView.getBackground().getCurrent();
        background = background instanceof PaddedDrawable ? ((PaddedDrawable) background).getContent() : background;
        return background instanceof RoundedDrawable ? ((RoundedDrawable) background).getColor() : 0;
    }

    @Test
    public void rowsAlternateTheirSkinsAndATappedRowKeepsTheFocusSkin() {
        // Positions 0 and 2 take rowskin and 1 and 3 take alternaterowskin, as the four assertions
        // below trace.
        RecyclerSegUI seg = segment(props("lblName", "name"), "rowskin", skin(0xFFDDDDDD), "alternaterowskin", skin(0xFFCCCCFF),
                "rowfocusskin", skin(0xFFFFCC00), "retainselection", true);
        RecyclerView list = showRows(seg, "A", "B", "C", "D");
        assertEquals(0xFFDDDDDD, colour(list, 0));
        assertEquals(0xFFCCCCFF, colour(list, 1));
        assertEquals(0xFFDDDDDD, colour(list, 2));
        assertEquals(0xFFCCCCFF, colour(list, 3));
        list.findViewHolderForAdapterPosition(3).itemView.setPressed(true);
        // After the press is released, clicking row 2 with retainselection true leaves row 2 on
        // the focus colour while row 1 keeps its alternate colour.
        assertEquals(0xFFFFCC00, colour(list, 3)); // while pressed
        list.findViewHolderForAdapterPosition(3).itemView.setPressed(false);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFFFCC00, colour(list, 2));
        assertEquals(0xFFCCCCFF, colour(list, 1));
    }

    @Test
    public void aRowSkinThatIsNoSkinLeavesTheRowsWithoutOne() {
        // The string "sknNone" gives even rows no RoundedDrawable, so they read 0, while odd rows
        // still get the alternate colour.
        RecyclerSegUI seg = segment(props("lblName", "name"), "rowskin", "sknNone", "alternaterowskin", skin(0xFFCCCCFF));
        RecyclerView list = showRows(seg, "A", "B");
        assertEquals(0, colour(list, 0));
        assertEquals(0xFFCCCCFF, colour(list, 1));
    }

    @Test
    public void aSectionHeaderTemplateSetOverRowsWithoutSectionsIsTaken() {
        RecyclerSegUI seg = segment(props("lblName", "name"));
        RecyclerView list = showRows(seg, "A");
        FlexContainer header = new FlexContainer(props("id", "flxHdr"), null, null);
        // The template is stored and read back even though the data has no sections, and the
        // adapter still shows the one row.
        seg.setTable("sectionheadertemplate", header);
        assertSame(header, seg.getTable("sectionheadertemplate"));
        assertEquals(1, layout(list).getAdapter().getItemCount());
    }

    @Test
    public void aSelectionConfigWithoutImageIdentifierIsTaken() {
        // The config has the two state images but no imageIdentifier key, and setData still yields
        // both rows without raising.
        RecyclerSegUI seg = segment(props("lblName", "name"), "selectionbehavior", 2.0,
                "selectionbehaviorconfig", props("selectedstateimage", "on.png", "unselectedstateimage", "off.png"));
        RecyclerView list = showRows(seg, "A", "B");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test(expected = LuaError.class)
    public void setDataWithoutWidgetDataMapIsAnError() {
        LuaTable data = new LuaTable();
        data.add(props("name", "A"));
        // segment(null) leaves widgetdatamap unset, and setData must raise LuaError.
        lib.execute("setData", new Object[]{segment(null), data});
    }
}
