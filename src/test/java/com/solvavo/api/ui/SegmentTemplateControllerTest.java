package com.solvavo.api.ui;

import static com.solvavo.api.ui.ViewSearch.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** examples/segment-controller.js: the component in a controller-named row template gets its controller from the app's MVC functions when the rows are made. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SegmentTemplateControllerTest {
    @Test
    public void aControllerNamedTemplatesComponentIsBoundToItsOwnController() throws Exception {
        // RecyclerSegUI picks its property names' casing once, when its class loads (lower case before a
        // script VM exists, as in the other segment tests): the segment gets both.
        Class.forName("app.segment.RecyclerSegUI");
        // The replace must match the example's text exactly; if it doesn't, the script runs
        // without the lower-case keys and the lblTitle to title mapping.
        String js = new String(Files.readAllBytes(Paths.get("examples/segment-controller.js")), "UTF-8")
                .replace("rowTemplate: row,", "rowtemplate: row, widgetdatamap: {lblTitle: 'title'}, rowTemplate: row,");
        // Written before the activity is built, so its setup finds this app.js.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.js").toPath(), js.getBytes("UTF-8"));
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        // The looper is paused, so the rows are made only while idling; two seconds of idling also
        // runs delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View content = main.findViewById(android.R.id.content);
        assertNotNull(findText(content, "cardController bound to card"));
        assertNotNull(findText(content, "Second"));
        assertNull(findText(content, "no controller"));
    }
}
