package com.solvavo.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KonyFCMServiceTest {
    private NotificationManager manager;

    @Before
    public void setUp() {
        KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
        // This is reset before every test so each message sees the same app state. The tests
        // expect messages received in this state to be posted as notifications.
        KonyMain.appState = 0;
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A message as Firebase hands it to the service. */
    private void receive(String... keyValues) {
        Bundle data = new Bundle();
        // The arguments alternate between key and value. An odd count would throw at keyValues[i +
        // 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        // Each message gets a fresh service taken through create() before onMessageReceived, as
        // the platform does.
        Robolectric.buildService(KonyFCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void backgroundMessageIsShownWithPayloadTitleAndText() {
        receive("title", "Sale", "message", "Half price today", "google.sent_time", "1");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Sale", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price today", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void idsCycleSoOnlyTheConfiguredCountStaysVisible() {
        // Five messages go to a notification manager that keeps one notification per id.
        for (int i = 0; i < 5; i++) {
            receive("title", "t" + i);
        }
        // notify_push_msg_notifications_count is 3: the 4th and 5th reuse ids 1 and 2.
        assertEquals(3, shadowOf(manager).size());
    }

    @Test
    public void silentMessageIsNotShown() {
        // With "content-available" set, no notification is posted even though the message has a
        // title.
        receive("content-available", "1", "title", "quiet");
        assertEquals(0, shadowOf(manager).size());
    }
}
