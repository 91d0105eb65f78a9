package com.solvavo.api.ui;

import static com.solvavo.api.ui.ViewSearch.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import automation.AutomationThread;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** examples/segment-controller.js: the component in a controller-named row template gets its controller from the app's MVC functions when the rows are made. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SegmentTemplateControllerTest {
    @Test
    public void aControllerNamedTemplatesComponentIsBoundToItsOwnController() throws Exception {
        AutomationThread.startApp(new String(Files.readAllBytes(Paths.get("examples/segment-controller.js")), "UTF-8"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View content = KonyMain.getActContext().findViewById(android.R.id.content);
        assertNotNull(findText(content, "cardController bound to card"));
        assertNotNull(findText(content, "Second"));
        assertNull(findText(content, "no controller"));
    }
}
