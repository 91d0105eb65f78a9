package com.solvavo.android;

import static org.junit.Assert.assertEquals;

import android.view.View;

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
 * turn into the pin's click (its onPinClick runs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MapAutomationRunTest {
    @Test
    public void clickAndClickOnPinMoveTheCameraAndReachTheMapsHandlers() throws Exception {
        AutomationThread.startApp(new String(Files.readAllBytes(Paths.get("examples/automation-map-app.js")), "UTF-8"));
        PlayServicesMaps.serve((View) LuaForm.getCurrentForm().getChildWidget("mapA").getViewForAutomation());
        Start.runTestPlan(new File("examples/automation-map-test.js"));
        assertEquals("onClick 17.5,78.5; onPinClick work", LuaForm.getCurrentForm().getChildWidget("lblStatus").getTable("text"));
    }
}
