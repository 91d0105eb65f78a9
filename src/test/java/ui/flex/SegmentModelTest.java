/*
 * Builds SegmentedUI2 widgets through the library's createInstance and setData calls, puts them
 * under a KonyMain activity in Robolectric, and drives them with synthetic touches and clicks.
 * Every segment shares one onRowClick function that copies its arguments into got. A test then
 * reads the segment and two indices from got[0]: the first index is 1 in every test, and the
 * second is the tapped row's position counted from 1. View type 2 is checked as a pager with a
 * page indicator, as a gallery of template clones, and inside a scroll view. View type 3 is
 * checked as sections of rows.
 */
package ui.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.SegmentedUI2Lib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** voltmx.ui.SegmentedUI2 with 004's view types: one page per row (a swipe turns the page) or a table; a tap reports the row. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SegmentModelTest {

    private static LuaTable row(String text) {
        LuaTable row = new LuaTable();
        row.setTable("text", text);
        return row;
    }

    /**
     * This single slot stays null until a tap is reported. A missing report therefore fails with a
     * NullPointerException at the asserts.
     */
    private final Object[][] got = new Object[1][];
    private final SegmentedUI2Lib lib = new SegmentedUI2Lib();

    /** A segment of the view type with three text rows, whose onRowClick keeps its arguments in got. */
    private SegmentModel segment(double viewType) {
        return segment(viewType, null, null);
    }

    /** With a template, the rows are its clones (in a gallery for the page view type). */
    private SegmentModel segment(double viewType, Object template, LuaTable dataMap) {
        LuaTable basic = new LuaTable();
        basic.setTable("id", "seg");
        basic.setTable("viewType", viewType);
        // Only template-less segments ask for the page indicator, and the tests cast getWidget to
        // SegPageIndicator in that case and to PageView when a template is given.
        basic.setTable("needPageIndicator", template == null);
        if (template != null) {
            basic.setTable("rowTemplate", template);
            basic.setTable("widgetDataMap", dataMap);
        }
        basic.setTable("onRowClick", new Function() {
            @Override
            public Object[] execute(Object[] args) {
                // Cloning keeps the arguments as they were at the call, whatever the caller later
                // does with its array.
                got[0] = args.clone();
                return null;
            }
        });
        SegmentModel seg = (SegmentModel) lib.createInstance(new Object[]{basic, new LuaTable(), null}, 0L);
        LuaTable data = new LuaTable();
        data.add(row("one"));
        data.add(row("two"));
        data.add(row("three"));
        // Three rows give three pages or three table rows, so reported row positions run from 1 to
        // 3.
        lib.execute("setData", new Object[]{seg, data});
        return seg;
    }

    @Test
    public void pagesAreSwipedAndATapReportsTheRow() {
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        SegmentModel seg = segment(2);

        View view = seg.getWidget();
        main.setContentView(view);
        // Idles so the widget is laid out and its pages are built before the adapter count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = ((SegPageIndicator) view).pager;
        assertEquals(3, pager.getAdapter().getCount());

        // The drag goes left from x=400 to x=100 over 110 ms. Each of ten moves shifts 30 px, 300
        // px in all, which is enough to turn from page 0 to page 1.
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, 300, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 400 - i * 30, 300, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(1, seg.getCurrentPage());

        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is a container whose first child is a row's TextView, and only the
            // page showing "two" is clicked.
            View page = ((android.view.ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if ("two".contentEquals(((TextView) page).getText())) {
                page.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The first argument is the segment model itself.
        assertSame(seg, got[0][0]);
        assertEquals(1.0, got[0][1]); // without a JS engine the indices count from 1, as for Lua scripts
        assertEquals(2.0, got[0][2]);
    }

    @Test
    public void aVerticalDragOnThePagesScrollsTheScrollViewAroundThem() {
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        SegmentModel seg = segment(2);
        ScrollView scroll = new ScrollView(main);
        LinearLayout column = new LinearLayout(main);
        column.setOrientation(LinearLayout.VERTICAL);
        // The pages get a fixed 300 px height, and a 3000 px filler below them makes the column
        // taller than the screen, so the scroll view has room to move.
        column.addView(seg.getWidget(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        column.addView(new View(main), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3000));
        scroll.addView(column);
        main.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();

        long down = SystemClock.uptimeMillis();
        // The drag starts at y=30, inside the pages, and rises 20 px per step to y=-170. That is
        // 200 px upward with no sideways motion, so the pages should let the scroll view take it.
        scroll.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 30, 0));
        for (int i = 1; i <= 10; i++) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 10, 30 - i * 20, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 10, -170, 0));
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    public void aTappedGalleryItemOfTemplateRowsReportsItsRow() {
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        LuaTable id = new LuaTable();
        id.setTable("id", "flxRow");
        // The template is a flex container holding a label with id lblTitle, and the data map
        // binds lblTitle to each row's text key.
        app.animation.FlexContainer template = new app.animation.FlexContainer(id, null, null);
        LuaTable label = new LuaTable();
        label.setTable("id", "lblTitle");
        template.addWidgets(new Object[]{template, new com.solvavo.api.ui.LuaLabel(label, null, null)});
        LuaTable dataMap = new LuaTable();
        dataMap.setTable("lblTitle", "text");
        SegmentModel seg = segment(2, template, dataMap);
        main.setContentView(seg.getWidget());
        shadowOf(Looper.getMainLooper()).idle(); // the rows' template events are bound by now
        PageView gallery = (PageView) seg.getWidget();
        // Clicks the second gallery child at position 1 with id 1, which reports row 2 counted
        // from 1.
        gallery.performItemClick(gallery.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0, got[0][1]);
        assertEquals(2.0, got[0][2]);
    }

    @Test
    public void theTableViewReportsATappedRow() {
        // The activity is set up but the widget is never attached, so the rows are reached through
        // the widget's own children.
        Robolectric.buildActivity(KonyMain.class).setup();
        SegmentModel seg = segment(3);
        // The widget's first child is a SegmentLayout, and its first child is the one section
        // holding all three rows.
        SegmentSection section = (SegmentSection) ((SegmentLayout) ((android.view.ViewGroup) seg.getWidget()).getChildAt(0)).getChildAt(0);
        assertEquals(3, section.rows.size());
        ((View) section.rows.get(2)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0, got[0][1]);
        assertEquals(3.0, got[0][2]);
    }

    @Test
    public void aSelectionModeRowKeepsItsOwnIndicator() {
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        LuaTable id = new LuaTable();
        id.setTable("id", "flxRow");
        app.animation.FlexContainer template = new app.animation.FlexContainer(id, null, null);
        LuaTable dataMap = new LuaTable();
        SegmentModel seg = segment(2, template, dataMap);
        main.setContentView(seg.getWidget());
        shadowOf(Looper.getMainLooper()).idle();
        // Sets mode and placeholderImage directly. It then gives the row found by findItem(0, 1)
        // its own ItemTag and indicator view, and pairs that row with adapter position 1.
        seg.mode = 1;
        seg.placeholderImage = new com.solvavo.api.ui.SelectionImageView(main);
        WidgetItem item = (WidgetItem) seg.findItem(0, 1).content;
        item.itemTag = new ItemTag();
        View indicator = new com.solvavo.api.ui.SelectionImageView(main);
        item.itemTag.indicator = indicator;
        PageView gallery = (PageView) seg.getWidget();
        ((android.widget.BaseAdapter) gallery.getAdapter()).getView(1, null, gallery);
        assertSame(indicator, item.itemTag.indicator);
    }
}
