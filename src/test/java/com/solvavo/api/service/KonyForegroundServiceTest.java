/*
 * Runs a script from app.js that starts a foreground service with a title and a body. It then
 * checks the service's foreground notification, and that the script's stop function stops the same
 * service. Building the activity runs the script, and idling the paused main looper lets the
 * queued start request complete before the test reads it.
 */
package com.solvavo.api.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KonyForegroundServiceTest {
    @Test
    public void serviceStartedByTheScriptShowsItsNotificationAndStops() throws Exception {
        // A new process: a service an earlier app left running hears this activity no more, or its hide command comes first.
        KonyMain.removeActivityLifeCycleListener(KonyForegroundServiceConnectionManager.getInstance());
        // The script has to exist in the files directory before the activity is built, since that
        // build is what runs it.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.js").toPath(), (
                "voltmx.application.startForegroundService(1001, {title: 'Syncing', body: '3 files left',"
                + "  autoHideNotificationInForeground: false});"
                + "function stop() { voltmx.application.stopForegroundService(1001); }").getBytes("UTF-8"));
        Robolectric.buildActivity(KonyMain.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        Intent started = host.getNextStartedService();
        // The manifest declares it, so a device would run it.
        RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(started.getComponent(), 0);
        // Robolectric records the start but does not run the service, so the test builds it from
        // the intent and calls startCommand with flags 0 and start ID 1.
        KonyForegroundService service = Robolectric.buildService(KonyForegroundService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Syncing", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("3 files left", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The stop function runs through the script VM; the next stopped service Robolectric
        // recorded must name KonyForegroundService.
        KonyMain.getVM().getFunction("stop").execute(new Object[0]);
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), KonyForegroundService.class), host.getNextStoppedService().getComponent());
    }
}
