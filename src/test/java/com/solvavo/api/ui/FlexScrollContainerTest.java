package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.layout.ViewGroupWrapper;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.AppScript;
import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.WidgetLib;

import java.time.Duration;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** A FlexScrollContainer's content scrolls in a ViewGroupWrapper, which tells the script where it is and when it moves. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class FlexScrollContainerTest {
    /**
     * Set by show() so each test can read what the script's probe recorded in app.seen.
     */
    private AppScript app;

    /** A 200px container of ten 100px rows; each event but onScrolling tells the probe the offset the script sees. */
    private ViewGroupWrapper show() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("FlexContainer", new FlexContainerLib());
        libraries.put("Widget", new WidgetLib());
        app = new AppScript();
        // on(name) makes a handler that passes only contentOffset.y to probe[name]; it is recorded
        // as "name:value", with the value a decimal such as "0.0". onScrolling has no handler, so
        // every move during a drag adds nothing.
        app.run(libraries, "var form = new voltmx.ui.Form({id: 'frm'});"
                + "function on(name) { return function (w) { probe[name](w.contentOffset.y); }; }"
                + "var box = new voltmx.ui.FlexContainer({id: 'box', isScrollContainer: true, layoutType: 3, width: '100%',"
                + " height: '200px', onScrollStart: on('start'), onScrollTouchReleased: on('released'), onScrollEnd: on('end')});"
                + "for (var i = 0; i < 10; i++) box.add(new voltmx.ui.Label({text: 'row ' + i, width: '100%', height: '100px'}));"
                + "form.add(box); form.show();");
        // form.show() posts its work to the main looper, which is paused; idling runs it before
        // the status is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.message, 0, app.status);
        // Row 0's grandparent is taken as the scrolling wrapper, so a change to how the content
        // view is nested breaks this cast.
        return (ViewGroupWrapper) ViewSearch.findText(LuaForm.getCurrentForm().rootView, "row 0").getParent().getParent();
    }

    @Test
    public void aDragReportsItsStartTheFingerLiftingAndItsEndAtTheNewOffset() throws Exception {
        ViewGroupWrapper wrapper = show();
        long down = SystemClock.uptimeMillis();
        // Twelve events 10ms apart: a down at y=160, ten moves of 12px each up to y=40, and an up
        // at y=40, since min(i, 10) holds the last position. The finger travels 120px upward.
        for (int i = 0; i <= 11; i++) {
            wrapper.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 160 - Math.min(i, 10) * 12, 0));
        }
        // A second of looper time lets any fling settle and the end report post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The resting offset is read back rather than fixed, and the lift and end reports must
        // both carry it.
        int y = wrapper.getScrollY();
        assertEquals(Arrays.asList("start:0.0", "released:" + y + ".0", "end:" + y + ".0"), app.seen);
    }

    @Test
    public void aScrollWithNoFingerDownEndsOnItsOwn() throws Exception {
        ViewGroupWrapper wrapper = show();
        // A scroll with no touch yields a start and an end but no released report.
        wrapper.scrollTo(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("start:0.0", "end:300.0"), app.seen);
    }
}
