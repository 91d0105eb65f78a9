/*
 * Drives TabPane through scripts run by AppScript, then inspects the Android TabHost it builds,
 * with framework shadows standing in for TabHost and its tab specs. The looper is paused, so after
 * each script or click the main looper is idled to run posted UI work before any assertion. Most
 * tests go through showOneTab, which builds a one-tab pane on a shown form and returns the pane
 * model. One test calls TabPaneLib directly with no activity or form.
 */
package com.solvavo.api.ui;

import static com.solvavo.api.ui.ViewSearch.findShownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabHost;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.AppScript;
import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.TabPaneLib;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {FrameworkTabHost.class, FrameworkTabHost.FrameworkTabSpec.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class TabPaneTest {
    @Test
    public void aScriptShowsATabPaneWhosePagesSwitchAndReportTheSelectedTab() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("FlexContainer", new FlexContainerLib());
        libraries.put("Widget", new WidgetLib());
        libraries.put("TabPane", new TabPaneLib());
        AppScript app = new AppScript();
        // Tab t1 is added before the form is shown and t2 only after form.show(), so the second
        // tab must reach a TabHost that already exists.
        app.run(libraries, "var form = new voltmx.ui.Form({id: 'frm'});"
                + "var tabs = new voltmx.ui.TabPane({id: 'tabs', width: '100%'});"
                + "var p1 = new voltmx.ui.FlexContainer({id: 'p1', layoutType: 3, width: '100%'});"
                + "p1.add(new voltmx.ui.Label({id: 'l1', text: 'First page'}));"
                + "var p2 = new voltmx.ui.FlexContainer({id: 'p2', layoutType: 3, width: '100%'});"
                + "p2.add(new voltmx.ui.Label({id: 'l2', text: 'Second page'}));"
                + "tabs.addTab('t1', 'One', null, p1); form.add(tabs); form.show();"
                + "tabs.addTab('t2', 'Two', null, p2);");
        shadowOf(Looper.getMainLooper()).idle();
        // A non-zero status fails the test, with the script's error message as the failure text.
        assertEquals(app.message, 0, app.status);

        LuaForm form = LuaForm.getCurrentForm();
        TabPane pane = (TabPane) form.getChildWidgets().get(0);
        TabHost host = ((TabWidget) pane.getWidget()).getTabHost();
        assertEquals(2, host.getTabWidget().getTabCount());
        assertNotNull(findShownText(form.rootView, "One"));
        assertNotNull(findShownText(form.rootView, "First page"));
        // At first only the first page's content is shown; the second page's label exists but must
        // not be found as shown text.
        assertNull(findShownText(form.rootView, "Second page"));

        // Clicking the second tab indicator switches pages. The selection is then reported both by
        // getActiveTab as 1 and by the SELECTED_INDEX property as the Double 1.0.
        host.getTabWidget().getChildTabViewAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findShownText(form.rootView, "Second page"));
        assertNull(findShownText(form.rootView, "First page"));
        assertEquals(1, pane.getActiveTab());
        assertEquals(1.0, pane.getTable(GalleryStateKeys.SELECTED_INDEX));
    }

    @Test
    public void skinsSetAfterPlainTabsAreKeptWhenTheOrientationChanges() throws Exception {
        TabPane pane = showOneTab("", "");
        TabWidget view = (TabWidget) pane.getWidget();
        // Skins are applied to a pane whose tab was created without any. The orientation change
        // must keep them, which is checked as a non-null background on the first tab view.
        view.setConstraints(new Skin(), new Skin(), new Skin());

        pane.handleOrientationChange(2);
        assertNotNull(view.getTabHost().getTabWidget().getChildAt(0).getBackground());
    }

    @Test
    public void addTabWithoutAWidgetIsAnErrorAndAddsNoTab() {
        LuaTable config = new LuaTable();
        config.setTable("id", "tabs");
        TabPaneLib lib = new TabPaneLib();
        // The pane is made straight from TabPaneLib with only an id. addTab then receives the
        // pane, the tab id, the title, a null image and a string where a widget belongs.
        TabPane pane = (TabPane) lib.createInstance(new Object[]{config});
        try {
            lib.execute("addTab", new Object[]{pane, "t1", "One", null, "not a widget"});
            fail();
        } catch (LuaError expected) {
        }
        // The failed call must not leave a partly added tab behind.
        assertTrue(pane.getChildWidgets().isEmpty());
    }

    @Test
    public void aPagedTabPaneHidesWhenTheScriptSetsIsVisible() throws Exception {
        // viewType 3 selects the paged form of the pane; setting isVisible from the script must
        // hide the view that form produces.
        TabPane pane = showOneTab("viewType: 3, ", " tabs.isVisible = false;");
        assertEquals(android.view.View.GONE, pane.getWidget().getVisibility());
    }

    /** Shows a form holding a TabPane (with the given extra options) of one tab, then runs the given script lines. */
    private static TabPane showOneTab(String options, String then) throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("FlexContainer", new FlexContainerLib());
        libraries.put("TabPane", new TabPaneLib());
        AppScript app = new AppScript();
        // options is pasted before width inside the constructor's object literal, so it must be
        // empty or end with a comma and a space; then is appended after form.show() and runs last.
        app.run(libraries, "var form = new voltmx.ui.Form({id: 'frm'});"
                + "var tabs = new voltmx.ui.TabPane({id: 'tabs', " + options + "width: '100%'});"
                + "var p1 = new voltmx.ui.FlexContainer({id: 'p1', layoutType: 3, width: '100%'});"
                + "tabs.addTab('t1', 'One', null, p1); form.add(tabs); form.show();" + then);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.message, 0, app.status);
        return (TabPane) LuaForm.getCurrentForm().getChildWidgets().get(0);
    }
}
