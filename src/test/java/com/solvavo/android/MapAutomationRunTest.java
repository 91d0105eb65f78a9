package com.solvavo.android;

import static org.junit.Assert.assertEquals;

import com.solvavo.api.ui.LuaForm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import automation.AutomationThread;

/**
 * kony.automation.map from a test plan: the camera moves to the point or pin, then the map is clicked
 * there (its onClick runs) or the pin's point is tapped, which Play services (here the host's stand-in)
 * turn into the pin's click (its onPinClick runs). waitFor on a map waits for the map to have loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class, shadows = PlayServicesMaps.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MapAutomationRunTest {
    @Test
    public void clickAndClickOnPinMoveTheCameraAndReachTheMapsHandlers() throws Exception {
        // The example files are read relative to the working directory, so the test runs from the
        // project root.
        AutomationThread.startApp(new String(Files.readAllBytes(Paths.get("examples/automation-map-app.js")), "UTF-8"));
        Start.runTestPlan(new File("examples/automation-map-test.js"));
        // Each handler writes to lblStatus, so the text shows both handlers ran and with which
        // point and pin.
        assertEquals("onClick 17.5,78.5; onPinClick work", LuaForm.getCurrentForm().getChildWidget("lblStatus").getTable("text"));
    }

    @Test
    public void waitForOnAMapIsTrueOnceTheMapHasLoadedAndFalseForAWidgetNotThere() throws Exception {
        AutomationThread.startApp(new String(Files.readAllBytes(Paths.get("examples/automation-map-app.js")), "UTF-8"));
        Start.runTestPlan(new File("examples/automation-map-wait-test.js"));
        assertEquals("mapA true; mapB true; mapNone false", LuaForm.getCurrentForm().getChildWidget("lblMore").getTable("text"));
    }

    @Test
    public void aMapOnAFormShownByTheTestPlanGetsItsMapAndTakesTheClicks() throws Exception {
        // The run finds widgets through _getWidgetInstance, here by the last id in the path; an
        // unknown id gives null.
        AutomationThread.startApp("var label = new voltmx.ui.Label({id: 'lblStatus', text: 'waiting'});"
                + "var map = new voltmx.ui.Map({id: 'mapB', width: '100%', height: '300dp',"
                + "  locationData: [{id: 'pin1', lat: 10.5, lon: 20.5, name: 'Pin one'}],"
                + "  onClick: function (m, location) { label.text = 'onClick ' + location.lat + ',' + location.lon; },"
                + "  onPinClick: function (m, pin) { label.text += '; onPinClick ' + pin.id; }});"
                + "var second = new voltmx.ui.Form({id: 'frmTwo'}); second.add(label, map);"
                + "var go = new voltmx.ui.Button({id: 'btnGo', text: 'Open map', onClick: function () { second.show(); }});"
                + "var first = new voltmx.ui.Form({id: 'frmOne'}); first.add(go); first.show();"
                + "var widgets = {frmOne: first, btnGo: go, frmTwo: second, lblStatus: label, mapB: map};"
                + "function _getWidgetInstance(path) { return widgets[path[path.length - 1]] || null; }");
        File plan = File.createTempFile("plan", ".js");
        plan.deleteOnExit();
        // The plan taps btnGo first, so frmTwo and its map are shown before the map clicks reach
        // it.
        Files.write(plan.toPath(), ("kony.automation.button.click(['frmOne', 'btnGo']);"
                + "kony.automation.map.click(['frmTwo', 'mapB'], {lat: 10.25, lon: 20.25});"
                + "kony.automation.map.clickOnPin(['frmTwo', 'mapB'], {lat: 10.5, lon: 20.5});"
                + "voltmx.automation.endAutomationContext();").getBytes("UTF-8"));
        Start.runTestPlan(plan);
        // 10.25,20.25 is the point the map was clicked at. pin1 is reached because clickOnPin taps
        // that pin's own point.
        assertEquals("onClick 10.25,20.25; onPinClick pin1", LuaForm.getCurrentForm().getChildWidget("lblStatus").getTable("text"));
    }
}
