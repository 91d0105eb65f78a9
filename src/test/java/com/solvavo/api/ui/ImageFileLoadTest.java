package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** An app's Image2 whose src is a file path: decoded off the UI thread, then read again fitted to the view's size. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ImageFileLoadTest {
    /**
     * Written out as photo.png; the fit sizes asserted below follow from its 200x100 pixels.
     */
    private static final String PNG_200X100 = "iVBORw0KGgoAAAANSUhEUgAAAMgAAABkCAIAAABM5OhcAAAAzElEQVR42u3SMQ0AAAgEsVeCTiQiCxMMDE2q4HKpHjgXCTAWxsJYYCyMhbHAWBgLY4GxMBbGAmNhLIwFxsJYGAuMhbEwFhgLY2EsMBbGwlhgLIyFscBYGAtjgbEwFsYCY2EsjAXGwlgYC4yFsTAWGAtjYSwwFsbCWGAsjIWxwFgYC2OBsTAWxgJjYSyMBcbCWBgLjIWxMBYYC2NhLDAWxsJYYCyMhbHAWBgLY4GxMBbGAmNhLIyFsVTAWBgLY4GxMBbGAmNhLIwFxuK3BRyi1fdAdyiHAAAAAElFTkSuQmCC";
    /**
     * Holds background loads until runAll, so the decode runs only when the test says.
     */
    private final PausedExecutorService loads = new PausedExecutorService();

    /**
     * A finished load can queue another through the main looper, such as the refitted read, so
     * this repeats until no load is queued.
     */
    private void finishLoads() {
        do {
            loads.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } while (loads.hasQueuedTasks());
    }

    @Test
    public void aFileImageIsFittedToTheViewAndAStreamThatGivesNoImageLeavesIt() throws Exception {
        // Must come before the activity is built, or the app's loads would not reach this
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File photo = new File(dir, "photo.png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(PNG_200X100));
        // Written before the activity is built, which runs it.
        Files.write(new File(dir, "app.js").toPath(), ("var form = new voltmx.ui.Form({id: 'frm'});"
                + "form.add(new voltmx.ui.Image2({id: 'img', src: '" + photo + "', width: '50dp', height: '50dp'}));"
                + "form.show();").getBytes("UTF-8"));
        Robolectric.buildActivity(KonyMain.class).setup();
        finishLoads();

        WidgetBridge view = ((Image2Widget) LuaForm.getCurrentForm().getChildWidgets().get(0)).getImageView();
        Drawable shown = view.getDrawable();
        // 50x50 px at mdpi: the 200x100 image is read again at the smallest size that still covers the view.
        assertEquals(100, shown.getIntrinsicWidth());
        assertEquals(50, shown.getIntrinsicHeight());

        view.setImageStream(null); // Image2Widget hands on a raw bytes' stream that failed to open
        finishLoads();
        // A null stream gives no image, and the current drawable stays.
        assertSame(shown, view.getDrawable());
    }
}
