package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.AppScript;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.WidgetLib;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChartWidgetTest {
    @Test
    public void aScriptsChartCallsReachItsValuesThroughTheChartLibraryAndABadCallRaises() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("Widget", new WidgetLib());
        AppScript app = new AppScript();
        // Worked data: [3, 5] plus addData([8]) gives [3, 5, 8]. updateData({1: 4}) replaces the
        // first value (keys count from 1), giving [4, 5, 8]. setData([1]) then replaces
        // everything. setEvents with no arguments raises an error that the script catches.
        app.run(libraries, "var form = new voltmx.ui.Form({id: 'frm'});"
                + "var chart = new voltmx.ui.Chart2d3d({id: 'cht', data: [3, 5]}); form.add(chart); form.show();"
                + "chart.addData([8]); chart.updateData({1: 4}); chart.setProperties({title: 'Sales'});"
                + "probe.data(JSON.stringify(chart.data)); probe.title(chart.title);"
                + "chart.setData([1]); probe.data(JSON.stringify(chart.data));"
                + "try { chart.setEvents(); } catch (e) { probe.error(e.message); }");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.message, 0, app.status);
        assertEquals("[data:[4,5,8], title:Sales, data:[1], error:Invalid parameters to Chart2d3d.setEvents: a chart and a table are needed]",
                app.seen.toString());
    }
}
