/*
 * Checks that DialogHelper's custom dialog with icon style 2 reports its positive button as true
 * exactly once, even when dismissDialog is called afterwards.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void dismissAfterAButtonCloseReportsNoSecondResult() {
        final List<Boolean> results = new ArrayList<Boolean>();
        DialogHelper helper = new DialogHelper(Robolectric.buildActivity(Activity.class).setup().get());
        helper.setTitle("Title");
        helper.setIconStyle(2);
        helper.setResultListener(results::add);
        helper.showCustomDialog();
        // Idling after the click and after dismissDialog runs posted work, so a second, posted
        // result would show in the count.
        helper.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        helper.dismissDialog(false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        assertEquals(Boolean.TRUE, results.get(0));
    }
}
