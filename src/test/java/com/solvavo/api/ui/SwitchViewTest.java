package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Switch widget's view: box layout wrapper and the hidden-switch rules. */
@RunWith(RobolectricTestRunner.class)
public class SwitchViewTest {

    @Test
    public void boxLayoutWrapsTheSwitchWithMarginsAndWeight() {
        SwitchView view = new SwitchView(RuntimeEnvironment.getApplication());
        view.setLeftSideText("On");
        view.setMargins(new int[] {1, 2, 3, 4});
        view.setWeight(0.25f);
        // Puts the switch into a LinearLayout box carrying the margins and weight; width 0 lets
        // the weight size it. Margins are left, top, right, bottom, so top is 2 and bottom 4.
        view.prepareLayout();
        LinearLayout box = (LinearLayout) view.getLayoutView();
        assertSame(box, view.getParent());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) box.getLayoutParams();
        assertEquals(2, params.topMargin);
        assertEquals(4, params.bottomMargin);
        assertEquals(0, params.width);
        assertEquals(0.25f, params.weight, 0f);
        assertEquals("On", view.getTextOn());
        // Release takes the switch back out of the box.
        view.release();
        assertEquals(0, box.getChildCount());
    }

    @Test
    public void hiddenSwitchKeepsItsSpaceOnlyForTheKeepModes() {
        SwitchView view = new SwitchView(RuntimeEnvironment.getApplication());
        // Mode -1 always keeps the space, 1 only once a weight is set, 0 never; VISIBLE passes
        // through unchanged.
        view.applyVisibility(-1, View.GONE);
        assertEquals(View.INVISIBLE, view.getVisibility());
        view.applyVisibility(1, View.GONE);
        assertEquals(View.GONE, view.getVisibility());
        view.setWeight(0.5f);
        view.applyVisibility(1, View.GONE);
        assertEquals(View.INVISIBLE, view.getVisibility());
        view.applyVisibility(0, View.GONE);
        assertEquals(View.GONE, view.getVisibility());
        view.applyVisibility(-1, View.VISIBLE);
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
