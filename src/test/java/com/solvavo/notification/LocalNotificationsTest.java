/*
 * Tests run the local-notification manager in a KonyApplication with the main looper paused, so
 * posted work runs only when a test idles the looper. The first test writes app.js into the files
 * directory before KonyMain is set up; its script records each callback into a label's text, and
 * Start.fireDueAlarms delivers the alarms that are due. The second test rewrites the private
 * static notificationCounter by reflection to act as a restart. The third reads rows back through
 * LocalNotificationDatabase.
 */
package com.solvavo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.Start;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LocalNotificationsTest {
    @Test
    public void notificationForNowFiresReachesTheCallbackAndIsShownWhenTheAppIsAway() throws Exception {
        // 'later' is dated 2099 and stays pending, while 'now' has no dateTime. Creating 'now' a
        // second time throws, and the catch puts the error message into the label while the script
        // is still running.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.js").toPath(), (
                "var form = new voltmx.ui.Form({id: 'frm'}); var got = new voltmx.ui.Label({id: 'lbl', text: 'waiting'});"
                + "form.add(got); form.show(); function shownText() { return got.text; }"
                + "function received(n) { got.text = n.notificationId + ' after ' + got.text + ', pending '"
                + "  + voltmx.localnotifications.getNotifications().map(function (o) { return o.id; }); }"
                + "voltmx.localnotifications.setCallbacks({onlinenotification: received, offlinenotification: received});"
                + "voltmx.localnotifications.create({id: 'later', title: 'Later', message: 'm',"
                + "  dateTime: {date: '01 01 2099 10:00:00', format: 'dd MM yyyy HH:mm:ss'}});"
                + "voltmx.localnotifications.create({id: 'now', title: 'Hi', message: 'first'});"
                + "try { voltmx.localnotifications.create({id: 'now', title: 'Hi', message: 'again'}); }"
                + "catch (e) { got.text = e.message; }").getBytes("UTF-8"));
        ActivityController<KonyMain> app = Robolectric.buildActivity(KonyMain.class).setup();
        // Only 'now' is due: received prepends "now after" to the error text, and the pending list
        // then contains only 'later'.
        Start.fireDueAlarms();
        assertEquals("now after notification id already exist, pending later",
                KonyMain.getVM().getFunction("shownText").execute(new Object[0])[0]);

        // Pausing the activity puts the app in the away state in which the next notification must
        // be posted to the system.
        app.pause();
        LuaTable away = new LuaTable();
        away.setTable("id", "away");
        away.setTable("title", "Back soon");
        away.setTable("message", "while away");
        LocalNotificationManager.create(new Object[] {away});
        Start.fireDueAlarms();
        // The assertion checks the title given to 'away' from Java.
        Notification shown = shadowOf((NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Back soon", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // A tap opens the app through the notification's LOCAL_MSG_VIEW intent: the offline callback gets it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(KonyMain.class.getName(), app.get().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // Delivering the tap's intent to the resumed activity and idling runs the offline
        // callback, which prepends "away after " and appends a second ", pending later".
        app.resume().newIntent(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("away after now after notification id already exist, pending later, pending later",
                KonyMain.getVM().getFunction("shownText").execute(new Object[0])[0]);
    }

    /** After the process restarts, a new notification takes the next request code, so the pending alarm stays. */
    @Test
    public void aNotificationCreatedAfterARestartKeepsTheEarlierAlarm() throws Exception {
        // The counter is private and static, so it is read and written by reflection; the finally
        // block puts the original value back for later tests.
        java.lang.reflect.Field counter = LocalNotificationManager.class.getDeclaredField("notificationCounter");
        counter.setAccessible(true);
        Object kept = counter.get(null);
        try {
            LocalNotificationManager.create(new Object[] {later("first")});
            // Resetting the counter to 0 acts as a fresh process. Two scheduled alarms show that
            // the second create did not take over the first alarm's request code.
            counter.set(null, 0);
            LocalNotificationManager.create(new Object[] {later("second")});
            AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
            assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        } finally {
            counter.set(null, kept);
        }
    }

    /**
     * The 2099 date keeps the alarm scheduled rather than firing it during the test.
     */
    private static LuaTable later(String id) {
        LuaTable notification = new LuaTable();
        notification.setTable("id", id);
        notification.setTable("title", "Later");
        notification.setTable("message", "m");
        LuaTable date = new LuaTable();
        date.setTable("date", "01 01 2099 10:00:00");
        date.setTable("format", "dd MM yyyy HH:mm:ss");
        notification.setTable("dateTime", date);
        return notification;
    }

    @Test
    public void aNotificationSavedAfterTheFirstListingReadsBackItsPriorityVisibilityColorAndVibrate() {
        // On a fresh install the listing makes the table first, with its own column after ALARMID.
        LocalNotificationDatabase store = new LocalNotificationDatabase();
        // An empty store lists nothing as null.
        assertNull(store.getAllNotifications());
        store.saveNotification("n1", "message", "title", "cat", 0L, "dd MM yyyy", 7, "high", "public", "#ff0000", "true");
        String[] saved = store.getNotification("n1");
        store.close();
        // Entries 6 to 9 of the read-back row are the last four values passed to saveNotification,
        // in the same order.
        assertEquals("[high, public, #ff0000, true]", Arrays.asList(saved).subList(6, 10).toString());
    }
}
