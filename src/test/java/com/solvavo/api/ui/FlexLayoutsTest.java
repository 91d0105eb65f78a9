package com.solvavo.api.ui;

import static com.solvavo.api.ui.ViewSearch.findText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.AppScript;
import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.WidgetLib;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Containers laid out from a script: FlexLayoutEngine's rule for each layout type places the widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class FlexLayoutsTest {
    /**
     * widgets must define a container named box, which is added to the form and shown.
     */
    private static View show(String widgets) throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("FlexContainer", new FlexContainerLib());
        libraries.put("Widget", new WidgetLib());
        AppScript app = new AppScript();
        app.run(libraries, "var form = new voltmx.ui.Form({id: 'frm'});" + widgets + "form.add(box); form.show();");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.message, 0, app.status);
        return LuaForm.getCurrentForm().rootView;
    }

    /** Where the view showing the text is in its container; up levels up, where that container is. */
    private static String place(View root, String text, int up) {
        View view = findText(root, text);
        for (int i = 0; i < up; i++) {
            view = (View) view.getParent();
        }
        return view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight();
    }

    private static String place(View root, String text) {
        return place(root, text, 0);
    }

    private static String label(String text, String flex) {
        return "box.add(new voltmx.ui.Label({text: '" + text + "', " + flex + "}));";
    }

    /** A responsive grid's cell: a FlexContainer (the only child type it takes) that shows the text. */
    private static String cell(String text, String flex) {
        return "var c = new voltmx.ui.FlexContainer({" + flex + "}); c.add(new voltmx.ui.Label({text: '" + text
                + "'})); grid.add(c);";
    }

    /** A text wider than 60px (Robolectric gives each character one pixel). */
    private static final String WIDE = new String(new char[80]).replace('\0', 'm');

    @Test
    public void aFreeFormContainerPlacesEachWidgetByItsAnchors() throws Exception {
        // layoutType 1 places each label by its anchors in a 300x200 box. center: 150 - 100/2 =
        // 100 and 100 - 40/2 = 80. corner: 300 - 10 - 120 = 170 and 200 - 10 - 20 = 170.
        // stretched: 300 - 20 - 20 = 260 wide. "at least" is widened to its minWidth, and WIDE is
        // capped at 60.
        View root = show("var box = new voltmx.ui.FlexContainer({id: 'box', layoutType: 1, width: '300px', height: '200px'});"
                + label("center", "centerX: '50%', centerY: '50%', width: '100px', height: '40px'")
                + label("corner", "right: '10px', bottom: '10px', width: '120px', height: '20px'")
                + label("stretched", "left: '20px', right: '20px', top: '150px', height: '20px'")
                + label("at least", "left: '0px', top: '100px', minWidth: '150px', height: '20px'")
                + label(WIDE, "left: '0px', top: '120px', maxWidth: '60px', height: '20px'"));
        assertEquals("100,80 100x40", place(root, "center"));
        assertEquals("170,170 120x20", place(root, "corner"));
        assertEquals("20,150 260x20", place(root, "stretched"));
        assertEquals("0,100 150x20", place(root, "at least"));
        assertEquals("0,120 60x20", place(root, WIDE));
    }

    @Test
    public void flowingContainersPutEachWidgetAfterThePreviousOneOrOnTheGrid() throws Exception {
        // Layout types: 3 stacks widgets down, 2 runs them along a row, 4 is a responsive grid. B:
        // A ends at 5 + 50 = 55, plus A's right 10 and B's left 5, gives 70. one: below the 40px
        // row plus top 5 gives 45. two: 45 + 20 + one's bottom 10 + top 5 = 80, and 150 - 50 = 100
        // across.
        View root = show("var box = new voltmx.ui.FlexContainer({id: 'box', layoutType: 3, width: '300px', height: '400px'});"
                + "var row = new voltmx.ui.FlexContainer({id: 'row', layoutType: 2, width: '100%', height: '40px'});"
                + "row.add(new voltmx.ui.Label({text: 'A', left: '5px', right: '10px', width: '50px', height: '30px'}),"
                + " new voltmx.ui.Label({text: 'B', left: '5px', width: '60px', height: '30px'})); box.add(row);"
                + label("one", "top: '5px', bottom: '10px', width: '100px', height: '20px'")
                + label("two", "top: '5px', centerX: '50%', width: '100px', height: '20px'")
                + "var grid = new voltmx.ui.FlexContainer({id: 'grid', layoutType: 4, width: '100%', height: '100px'});"
                + cell("half", "height: '30px', responsiveConfig: {span: 6}")
                + cell("quarter", "height: '40px', responsiveConfig: {span: 3, offset: 3}")
                + cell("next row", "height: '20px', responsiveConfig: {span: 8, offset: 2}") + "box.add(grid);");
        // In the grid, span 6 is 150px, so a column is 25px and the 300px row holds 12 columns.
        // quarter starts after 6 + 3 columns at 225. next row needs 2 + 8 columns where only 0 are
        // left, so it wraps to top 40 (the tallest cell so far) and sits at 2 * 25 = 50 with a
        // width of 8 * 25 = 200.
        assertEquals("5,0 50x30", place(root, "A"));
        assertEquals("70,0 60x30", place(root, "B"));
        assertEquals("0,45 100x20", place(root, "one"));
        assertEquals("100,80 100x20", place(root, "two"));
        // Going up one level gives the cell container, which is what the grid places.
        assertEquals("0,0 150x30", place(root, "half", 1));
        assertEquals("225,0 75x40", place(root, "quarter", 1));
        assertEquals("50,40 200x20", place(root, "next row", 1));
    }

    @Test
    public void reversedFlowsStackUpFromTheBottomAndRowsRunFromTheRight() throws Exception {
        // Reversed, the 200px column fills from its bottom: first is at 200 - 10 - 20 = 170, and
        // second is at 170 - first's top 5 - second's bottom 4 - 30 = 131. The row fills from its
        // right: A is at 300 - 10 - 50 = 240, and B is at 240 - 5 - 5 - 60 = 170.
        View root = show("var box = new voltmx.ui.FlexContainer({id: 'box', layoutType: 3, width: '300px', height: '400px'});"
                + "var column = new voltmx.ui.FlexContainer({id: 'column', layoutType: 3, reverseLayoutDirection: true,"
                + " width: '100%', height: '200px'});"
                + "column.add(new voltmx.ui.Label({text: 'first', top: '5px', bottom: '10px', width: '100px', height: '20px'}),"
                + " new voltmx.ui.Label({text: 'second', bottom: '4px', width: '100px', height: '30px'})); box.add(column);"
                + "var row = new voltmx.ui.FlexContainer({id: 'row', layoutType: 2, reverseLayoutDirection: true,"
                + " width: '100%', height: '40px'});"
                + "row.add(new voltmx.ui.Label({text: 'A', left: '5px', right: '10px', width: '50px', height: '30px'}),"
                + " new voltmx.ui.Label({text: 'B', right: '5px', width: '60px', height: '30px'})); box.add(row);");
        assertEquals("0,170 100x20", place(root, "first"));
        assertEquals("0,131 100x30", place(root, "second"));
        assertEquals("240,0 50x30", place(root, "A"));
        assertEquals("170,0 60x30", place(root, "B"));
    }

    @Test
    public void aScrollContainerShowsTheOffsetItWasGivenBeforeItsFirstLayout() throws Exception {
        // Ten 40px rows make 400px of content in a 100px view, so the scroll can reach 300. The
        // offset of 150 is given before the first layout and must still apply after it.
        View root = show("var box = new voltmx.ui.FlexContainer({id: 'box', isScrollContainer: true, layoutType: 3,"
                + " width: '100%', height: '100px', contentOffset: {x: '0px', y: '150px'}});"
                + "for (var i = 0; i < 10; i++) box.add(new voltmx.ui.Label({text: 'row ' + i, width: '100%', height: '40px'}));");
        // The label's parent is the content view, and that view's parent is the one that scrolls.
        View content = (View) findText(root, "row 0").getParent();
        assertEquals(150, ((View) content.getParent()).getScrollY());
    }
}
