package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;

import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The video camera view's record timer: the elapsed time text and what it speaks.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCameraViewTest {
    private VideoCameraView view() {
        return new VideoCameraView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat));
    }

    @Test
    public void timerShowsElapsedTimeAndSpeaksOnlyNonZeroUnits() {
        VideoCameraView view = view();
        LuaTable a11y = new LuaTable();
        a11y.setTable("a11yLabel", "Elapsed ");
        // The a11yLabel is put before the spoken elapsed time.
        view.setTimerAccessibility(a11y, null, 1);
        RecordTimerTask task = new RecordTimerTask(view);
        // Each run counts one second: 61 runs make 1 minute 1 second. The spoken text leaves out
        // the zero hours.
        for (int i = 0; i < 61; i++) {
            task.run();
        }
        assertEquals("00:01:01", view.timerLabel.getText().toString());
        assertEquals("Elapsed 1minutes1seconds", view.timerLabel.getContentDescription().toString());
    }
}
