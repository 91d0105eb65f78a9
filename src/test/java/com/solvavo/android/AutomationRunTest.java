package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import automation.AutomationThread;

/**
 * An automation run as the start command makes it: the example app, and a test plan that
 * AutomationManager.initialize loads and runs on the automation thread through LibraryProxy's
 * automation libraries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AutomationRunTest {
    /** Runs the plan's lines against the example app; the text of its status Label afterwards. */
    private static String run(String plan) throws Exception {
        // RecyclerSegUI picks its property names' casing once, when its class loads (lower case when
        // an earlier test made a segment without a script VM): the segment gets both.
        return runOn(new String(Files.readAllBytes(Paths.get("examples/automation-app.js")), "UTF-8")
                .replace("onRowClick:", "onrowclick: rowClick, rowtemplate: row, widgetdatamap: {lblName: 'name'}, onRowClick:")
                .replace("var row = ", "function rowClick(w, section, rowIndex) { label.text = 'row ' + rowIndex; }\nvar row = "), plan);
    }

    /** Runs the plan's lines against the page view and table app; the text of its status Label afterwards. */
    private static String runPages(String plan) throws Exception {
        return runOn(new String(Files.readAllBytes(Paths.get("examples/automation-pages-app.js")), "UTF-8"), plan);
    }

    /** Starts the app, runs the plan's lines against it; the text of its status Label afterwards. */
    private static String runOn(String app, String plan) throws Exception {
        AutomationThread.startApp(app);
        File test = new File(RuntimeEnvironment.getApplication().getCacheDir(), "test.js");
        Files.write(test.toPath(), (plan + "\nvoltmx.automation.endAutomationContext();").getBytes("UTF-8"));
        Start.runTestPlan(test);
        return (String) widget("lblStatus").getTable("text");
    }

    /** Runs the call against the automation app; "error " and the error code it raises. */
    private static String errorCodeOf(String call) throws Exception {
        return run("try { " + call + " } catch (e) { label.text = 'error ' + e.errorCode; }");
    }

    /** Runs the call against the page view and table app; "error " and the error code it raises. */
    private static String pagesErrorCodeOf(String call) throws Exception {
        return runPages("try { " + call + " } catch (e) { label.text = 'error ' + e.errorCode; }");
    }

    private static LuaWidget widget(String id) {
        return LuaForm.getCurrentForm().getChildWidget(id);
    }

    @Test
    public void buttonClickRunsItsOnClick() throws Exception {
        assertEquals("clicked btnGo", run("kony.automation.button.click(['frmHome', 'btnGo']);"));
    }

    @Test
    public void enterTextTypesIntoTheTextBox() throws Exception {
        run("kony.automation.textbox.enterText(['frmHome', 'txtName'], 'Ann');");
        assertEquals("Ann", widget("txtName").getTable("text"));
    }

    @Test
    public void selectItemSelectsTheListBoxItem() throws Exception {
        assertEquals("picked b", run("voltmx.automation.listbox.selectItem(['frmHome', 'lstColor'], 'b');"));
    }

    @Test
    public void segmentClickRunsOnRowClick() throws Exception {
        assertEquals("row 2", run("kony.automation.segmentedui.click(['frmHome', 'segList[2]']);"));
    }

    @Test
    public void segmentClickAndGetItemTakeARowOfAPageViewAndATable() throws Exception {
        AutomationThread.startApp(new String(Files.readAllBytes(Paths.get("examples/automation-pages-app.js")), "UTF-8"));
        Start.runTestPlan(new File("examples/automation-pages-test.js"));
        assertEquals("segPages row clicked: 2, getItem: Page two; segTable row clicked: 2, getItem: Page two",
                widget("lblStatus").getTable("text"));
    }

    @Test
    public void getItemOfARowOfAHiddenSegmentReturnsWithNoRow() throws Exception {
        // The hidden list lays out no row, so it can't scroll to row 1 (the keys in both casings, as in run).
        assertEquals("no row", runOn(new String(Files.readAllBytes(Paths.get("examples/automation-app.js")), "UTF-8")
                .replace("onRowClick:", "rowtemplate: row, widgetdatamap: {lblName: 'name'}, isVisible: false, onRowClick:"),
                "label.text = kony.automation.segmentedui.getItem(['frmHome', 'segList[1]']) ? 'row' : 'no row';"));
    }

    @Test
    public void getItemOfAPageViewRowPastTheEndGivesError204() throws Exception {
        assertEquals("error 204", pagesErrorCodeOf("kony.automation.segmentedui.getItem(['frmP', 'segPages[7]']);"));
    }

    @Test
    public void clickOfAPageViewRowPastTheEndGivesError204() throws Exception {
        assertEquals("error 204", pagesErrorCodeOf("kony.automation.segmentedui.click(['frmP', 'segPages[7]']);"));
    }

    @Test
    public void clickOfATableRowPastTheEndGivesError204() throws Exception {
        assertEquals("error 204", pagesErrorCodeOf("kony.automation.segmentedui.click(['frmP', 'segTable[7]']);"));
    }

    @Test
    public void scrollToATableRowPastTheEndGivesError204() throws Exception {
        assertEquals("error 204", pagesErrorCodeOf("kony.automation.segmentedui.scrollToRow(['frmP', 'segTable[7]']);"));
    }

    @Test
    public void scrollToWidgetScrollsItsContainer() throws Exception {
        run("voltmx.automation.scrollToWidget(['frmHome', 'flxScroll', 'lblFar']);");
        View scroll = widget("flxScroll").getWidget();
        // The Label, 600dp down in a 100dp container, comes into its window.
        assertTrue(widget("flxScroll").getChildWidget("lblFar").getWidget().getTop() - scroll.getScrollY() < scroll.getHeight());
    }

    @Test
    public void waitForReturnsOnceTheWidgetIsShown() throws Exception {
        assertEquals("found", run("kony.automation.playback.waitFor(['frmHome', 'btnGo']); label.text = 'found';"));
    }

    @Test
    public void deviceBackGoesBackToTheFirstForm() throws Exception {
        assertEquals("frmTwo then frmHome", run("kony.automation.button.click(['frmHome', 'btnNext']);"
                + "kony.automation.playback.waitFor(['frmTwo', 'lblTwo']);"
                + "var shown = voltmx.automation.getCurrentForm(); kony.automation.device.deviceBack();"
                + "kony.automation.playback.waitFor(['frmHome', 'lblStatus']);"
                + "label.text = shown + ' then ' + voltmx.automation.getCurrentForm();"));
    }

    @Test
    public void getWidgetPropertyReadsTheProperty() throws Exception {
        assertEquals("read waiting", run("label.text = 'read ' + kony.automation.widget.getWidgetProperty(['frmHome', 'lblStatus'], 'text');"));
    }

    @Test
    public void getPropertyOfAWidgetWithNoViewYetGivesError100() throws Exception {
        // frmTwo has not been shown, so its Label has no view yet.
        assertEquals("error 100", errorCodeOf("kony.automation.widget.getProperty(['frmTwo', 'lblTwo'], 'isVisible');"));
    }

    @Test
    public void aSegmentActionOnAnotherWidgetGivesError208() throws Exception {
        assertEquals("error 208", errorCodeOf("kony.automation.segmentedui.click(['frmHome', 'btnGo[0]']);"));
    }

    @Test
    public void aWidgetTypeTheActionDoesNotTakeGivesError208FromTheMainThread() throws Exception {
        assertEquals("error 208", errorCodeOf("voltmx.automation.listbox.selectItem(['frmHome', 'btnGo'], 0);"));
    }

    @Test
    public void aTabpaneClickOnAPageViewSegmentGivesError208() throws Exception {
        // The page view is a LinearLayout round a pager of rows, not of tabs.
        assertEquals("error 208", pagesErrorCodeOf("kony.automation.tabpane.click(['frmP', 'segPages'], 'tabOne');"));
    }

    @Test
    public void aCameraCallWithNoPathGivesError202() throws Exception {
        assertEquals("error 202", errorCodeOf("kony.automation.camera.launch();"));
    }

    @Test
    public void aWidgetCallWithNoPathGivesError100() throws Exception {
        assertEquals("error 100", errorCodeOf("kony.automation.widget.getProperty();"));
    }

    @Test
    public void aPathTheAppDoesNotResolveGivesError201() throws Exception {
        assertEquals("error 201", errorCodeOf("kony.automation.button.click(['frmHome', 'btnNone']);"));
    }

    @Test
    public void aGestureLeftAfterTheFirstIsRemovedIsStillFound() throws Exception {
        AutomationThread.startApp(new String(Files.readAllBytes(Paths.get("examples/automation-gestures-app.js")), "UTF-8"));
        Start.runTestPlan(new File("examples/automation-gestures-test.js"));
        assertEquals("swiped 2", widget("lblStatus").getTable("text"));
    }

    @Test
    public void aPanLeftAfterTheFirstGestureIsRemovedIsStillFound() throws Exception {
        assertEquals("panned flxPan", runOn(new String(Files.readAllBytes(Paths.get("examples/automation-gestures-app.js")), "UTF-8")
                .replace("form.add(label, box, press, plain);", "var pan = new voltmx.ui.FlexContainer({id: 'flxPan', layoutType: 3, width: '100%', height: '80dp'});"
                        + " var panTapId = pan.setGestureRecognizer(1, {fingers: 1, taps: 1}, function (w, g) { label.text = 'tapped'; });"
                        + " pan.addGestureRecognizer(4, {fingers: 1}, function (w, g) { label.text = 'panned ' + w.id; });"
                        + " pan.removeGestureRecognizer(panTapId); form.add(label, box, press, plain, pan);")
                .replace("flxPlain: plain}", "flxPlain: plain, flxPan: pan}"),
                "kony.automation.gesture.pan(['frmGest', 'flxPan'], {fingers: 1, start: {x: 1, y: 1}});"));
    }

    @Test
    public void aLongPressNoGestureTakesGivesError200AndThePlanGoesOn() throws Exception {
        AutomationThread.startApp(new String(Files.readAllBytes(Paths.get("examples/automation-gestures-app.js")), "UTF-8"));
        File test = new File(RuntimeEnvironment.getApplication().getCacheDir(), "test.js");
        Files.write(test.toPath(), ("try { kony.automation.gesture.longPress(['frmGest', 'flxBox'], {point: [30, 30], fingers: 1}); }"
                + " catch (e) { label.text = 'error ' + e.errorCode; }\nvoltmx.automation.endAutomationContext();").getBytes("UTF-8"));
        Start.runTestPlan(test);
        assertEquals("error 200", widget("lblStatus").getTable("text"));
    }
}
