/*
 * Checks Pager, the view behind a tab pane whose pages lie side by side. The first test builds the
 * pane from a script and swipes it with synthesized touch events. It then checks the current page,
 * the scroll offset and the pane's selectedIndex. The second test measures a pager alone to see
 * how it sizes itself around one page and its margins. Touch input goes through swipe, which sends
 * a down, four moves and an up.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LayoutParamsHolder;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.TabPane;
import com.solvavo.js.api.AppScript;
import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.TabPaneLib;
import com.solvavo.js.api.WidgetLib;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class PagerTest {
    @Test
    public void aScriptsPagedTabPaneShowsTheNextPageOnASwipeAndReportsItsTab() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        // AppScript runs the script against the libraries given under these names; its status and
        // message tell whether the script ran without error.
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("FlexContainer", new FlexContainerLib());
        libraries.put("Widget", new WidgetLib());
        libraries.put("TabPane", new TabPaneLib());
        AppScript app = new AppScript();
        app.run(libraries, "var form = new voltmx.ui.Form({id: 'frm'});"
                + "var pages = new voltmx.ui.TabPane({id: 'pages', viewType: 3, width: '100%', height: '200dp'});"
                + "['One', 'Two'].forEach(function (name) {"
                + " var page = new voltmx.ui.FlexContainer({id: 'p' + name, layoutType: 3, width: '100%'});"
                + " page.add(new voltmx.ui.Label({id: 'l' + name, text: name})); pages.addTab('t' + name, name, null, page); });"
                + "form.add(pages); form.show();");
        // Showing the form and laying it out are posted to the paused main looper, so it is idled
        // before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.message, 0, app.status);

        TabPane pane = (TabPane) LuaForm.getCurrentForm().getChildWidgets().get(0);
        Pager pager = (Pager) pane.getWidget();
        int width = pager.getWidth();
        // Pages are laid side by side, each one pager wide, so the second page starts at x =
        // width.
        assertEquals(width, pager.getContentView().getChildAt(1).getLeft());

        // A drag from 80% to 20% of the width, 60% leftward, moves to the next page, which scrolls
        // the pager by one width.
        swipe(pager, width * 0.8f, width * 0.2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentPage());
        assertEquals(width, pager.getScrollX());
        // selectedIndex is read back as a double, 1.0 for the second tab.
        assertEquals(1.0, pane.getTable("selectedIndex"));

        // past the last page without looping: the pager stays; a short swipe back stays too
        swipe(pager, width * 0.8f, width * 0.2f);
        // This drag goes right by only 10% of the width, too short to turn back to page 0.
        swipe(pager, width * 0.4f, width * 0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentPage());
        assertEquals(width, pager.getScrollX());
    }

    @Test
    public void aPagerOfFreeHeightIsAsHighAsItsPageAtTheWidthLeftBetweenTheMargins() {
        Pager pager = new Pager(RuntimeEnvironment.getApplication());
        // Margins of 20 px on each side across and 5 px on each side down, as 260 = 300 - 40 and
        // 110 = 100 + 10 below bear out.
        pager.setPageLayoutParams(new LayoutParamsHolder(20, 5, 20, 5));
        // a page as high as text that wraps: 26000 px² of it
        View page = new View(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                // Height is 26000 / width, so at 260 px wide the page asks for 100 px.
                setMeasuredDimension(width, width > 0 ? 26000 / width : 0);
            }
        };
        pager.addPageView(page);
        // An exact width and an AT_MOST height leave the pager to pick its own height, up to 1000.
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        pager.layout(0, 0, 300, pager.getMeasuredHeight());
        // 260 px wide between the margins, the page needs 100 px: the pager holds it and the margins
        assertEquals(260, page.getWidth());
        assertEquals(110, pager.getHeight());
    }

    private static void swipe(Pager pager, float fromX, float toX) {
        // Events share one down time t and are 10 ms apart. y stays at 20, so every move is purely
        // horizontal, and the fourth move ends at toX, the point of the up.
        long t = SystemClock.uptimeMillis();
        float y = 20;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
