/*
 * Checks that AlertHelper reports the negative button of a type 2 alert as false exactly once,
 * even when dismiss is called after the button closed it.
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
public class AlertHelperTest {

    @Test
    public void dismissAfterAButtonCloseReportsNoSecondResult() {
        final List<Boolean> results = new ArrayList<Boolean>();
        AlertHelper alert = new AlertHelper(Robolectric.buildActivity(Activity.class).setup().get());
        alert.setTitle("Title");
        alert.setIconType(2);
        alert.setListener(results::add);
        alert.show();
        // The dialog field is read directly to press the button; the looper is idled after the
        // click and again after dismiss so any posted result is counted.
        alert.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        alert.dismiss(false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        assertEquals(Boolean.FALSE, results.get(0));
    }
}
