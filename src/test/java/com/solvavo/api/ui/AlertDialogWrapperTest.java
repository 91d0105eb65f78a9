/*
 * Checks how AlertDialogWrapper reports a result to its ResultListener. A yes/no alert reports the
 * pressed button, a cancel counts as false only for that alert, and a single-button alert reports
 * true. No second result may come when dismiss follows a button close.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogWrapperTest {

    /**
     * Each result the listener got, in order; a size above one means a duplicate report.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();
    private AlertDialogWrapper alert;

    /**
     * Shows a titled alert of the given icon type on a new activity and returns the dialog
     * Robolectric saw last; alert keeps the wrapper so tests can call dismiss on it.
     */
    private AlertDialog show(int iconType) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        alert = new AlertDialogWrapper(activity);
        alert.setTitle("Title");
        alert.setMessage("Message");
        alert.setIconType(iconType);
        alert.setResultListener(new ResultListener() {
            public void onResult(boolean result) {
                results.add(result);
            }
        });
        alert.show();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void yesNoAlertReportsTheButtonPressed() {
        AlertDialog dialog = show(2);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the click posted to the main looper, so a result sent later on that
        // looper is counted too.
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        assertEquals(Boolean.FALSE, results.get(0));
    }

    @Test
    public void cancelCountsAsNoOnlyForYesNoAlert() {
        // The two cancels must give false for icon type 2 and then true for icon type 0.
        show(2).cancel();
        ShadowLooper.idleMainLooper();
        show(0).cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(2, results.size());
        assertEquals(Boolean.FALSE, results.get(0));
        assertEquals(Boolean.TRUE, results.get(1));
    }

    @Test
    public void singleButtonAlertReportsTrue() {
        AlertDialog dialog = show(1);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        assertEquals(Boolean.TRUE, results.get(0));
    }

    @Test
    public void dismissAfterAButtonCloseReportsNoSecondResult() {
        show(2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The button already closed the dialog, so this dismiss must add nothing to results.
        alert.dismiss(false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        assertEquals(Boolean.TRUE, results.get(0));
    }
}
