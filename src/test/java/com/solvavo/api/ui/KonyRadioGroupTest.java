/*
 * Tests KonyRadioGroup. Buttons are selected by their value, a null value clears the selection,
 * and an unknown value keeps the old one. With only a focus skin set, the button left unchecked
 * must drop that skin's text colour and share no background with the checked one. Margins land on
 * the wrapper's LinearLayout parameters. onInterceptTouchEvent passes each touch to the
 * raised-event listener and returns false, so the buttons still get the touch.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The RadioButtonGroup view: selection by value, margins on its wrapper, touch forwarding. */
@RunWith(RobolectricTestRunner.class)
public class KonyRadioGroupTest {

    @Test
    public void selectsByValueAndClearsWithNull() {
        KonyRadioGroup group = new KonyRadioGroup(RuntimeEnvironment.getApplication());
        // RadioItem is an inner class, created on this group, holding a value and the shown text.
        group.addRadioButton(group.new RadioItem("k1", "One"));
        group.addRadioButton(group.new RadioItem("k2", "Two"));
        group.setSelectedItem("k2");
        assertEquals("k2", group.getSelectedObject().value);
        // An unknown value leaves k2 selected; only null clears the selection.
        group.setSelectedItem("none");
        assertEquals("k2", group.getSelectedObject().value);
        group.setSelectedItem(null);
        assertNull(group.getSelectedObject());
    }

    @Test
    public void withOnlyAFocusSkinTheUncheckedButtonLosesTheCheckedLook() {
        KonyRadioGroup group = new KonyRadioGroup(RuntimeEnvironment.getApplication());
        // The focus skin alone sets red text and a 2-pixel border. After k1 then k2, the first
        // button must lose the red text and must not share the second button's background
        // drawable.
        Skin focus = new Skin();
        focus.setTextColor(Color.RED);
        focus.setBorderWidth(2);
        group.setOnFocusSkin(focus);
        group.addRadioButton(group.new RadioItem("k1", "One"));
        group.addRadioButton(group.new RadioItem("k2", "Two"));
        group.setSelectedItem("k1");
        group.setSelectedItem("k2");
        RadioButton first = group.entries.get(0).button;
        assertNotEquals(Color.RED, first.getCurrentTextColor());
        assertNotSame(group.entries.get(1).button.getBackground(), first.getBackground());
    }

    @Test
    public void marginsGoOnTheWrapperAndTouchesReachTheListener() {
        KonyRadioGroup group = new KonyRadioGroup(RuntimeEnvironment.getApplication());
        // The array is left, top, right, bottom. applyLayout puts these margins on the wrapper
        // from getViewObject, so left is 5 and bottom is 8.
        group.setMargins(new int[] {5, 6, 7, 8});
        group.applyLayout();
        LinearLayout wrapper = (LinearLayout) group.getViewObject();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
        assertEquals(5, params.leftMargin);
        assertEquals(8, params.bottomMargin);
        final int[] seen = new int[1];
        group.setRaiseMotionEventListener(event -> seen[0]++);
        // A single ACTION_DOWN at (1, 1) must reach the listener once. Interception returns false,
        // so the children keep the touch.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertFalse(group.onInterceptTouchEvent(down));
        assertEquals(1, seen[0]);
    }
}
