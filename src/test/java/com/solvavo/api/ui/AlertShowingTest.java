package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The list of alerts on screen that automation waits on and presses buttons of. */
@RunWith(RobolectricTestRunner.class)
public class AlertShowingTest {
    private Activity activity;

    @Before
    public void setUp() {
        // The list is static, so alerts left over from an earlier test would shift the sizes and
        // indexes checked below.
        AlertDialogWrapper.showing.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AlertDialogWrapper show(int iconType) {
        AlertDialogWrapper alert = new AlertDialogWrapper(activity);
        alert.setMessage("Message");
        alert.setIconType(iconType);
        alert.show();
        return alert;
    }

    @Test
    public void alertIsListedWhileShownAndLeavesOnButtonOrDismiss() {
        // Icon type 2 shows a negative button, which the test presses below, and getIconType
        // returns the type that was set.
        AlertDialogWrapper confirm = show(2);
        AlertDialogWrapper info = show(0);
        assertEquals(2, AlertDialogWrapper.showing.size());
        // Alerts stay in the order they were shown, so the first one shown is at index 0.
        assertSame(confirm, AlertDialogWrapper.showing.get(0));
        assertEquals(2, confirm.getIconType());
        confirm.getDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The alert leaves the list only after the main looper runs, so the sizes are checked
        // after idling.
        ShadowLooper.idleMainLooper();
        assertEquals(1, AlertDialogWrapper.showing.size());
        assertSame(info, AlertDialogWrapper.showing.get(0));
        info.dismiss(true);
        ShadowLooper.idleMainLooper();
        assertEquals(0, AlertDialogWrapper.showing.size());
    }
}
