/*
 * Builds a button on an AppCompat-themed context and checks four behaviours: padding recomputed
 * from a stored base on every scale change, a text style's colour winning over the normal skin
 * after a background refresh, menu clicks mapped back to entries by key hash, and height derived
 * from the image's aspect ratio when the width is fixed.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import android.graphics.Color;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;

/** The Button view: padding scaling, context-menu dispatch and its image's aspect. */
@RunWith(RobolectricTestRunner.class)
public class StyledButtonTest {

    /**
     * Each test gets a new button, built on an AppCompat-themed wrapper around the Robolectric
     * application.
     */
    private StyledButton button() {
        return new StyledButton(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat));
    }

    @Test
    public void scalingDerivesPaddingFromTheBaseEachTime() {
        StyledButton button = button();
        button.setBasePadding(new int[] {10, 20, 7, 0});
        button.setScalePercent(150);
        // A second call must not compound. From the base, 150% turns 10 into 15, 20 into 30, 7
        // into 10.5 (expected as 10) and 0 into 0; compounding would give about 22 on the left.
        button.setScalePercent(150);
        assertEquals(15, button.getPaddingLeft());
        assertEquals(30, button.getPaddingTop());
        assertEquals(10, button.getPaddingRight());
        assertEquals(0, button.getPaddingBottom());
    }

    @Test
    public void aWhiteTextStyleOverridesTheSkinColourOnARefresh() {
        StyledButton button = button();
        button.setNormalStyle(new Skin());
        Skin white = new Skin();
        white.setTextColor(Color.WHITE);
        button.setTextStyle(white);
        // updateBackground reapplies the styles, and the white from the text style is expected to
        // remain over the default skin's colour.
        button.updateBackground();
        assertEquals(Color.WHITE, button.getCurrentTextColor());
    }

    @Test
    public void menuClickReachesTheHandlerWithTheEntryOfThatKey() {
        StyledButton button = button();
        MenuEntry copy = new MenuEntry();
        copy.key = "copy";
        copy.title = "Copy";
        Vector<MenuEntry> entries = new Vector<MenuEntry>();
        entries.add(copy);
        final MenuEntry[] picked = new MenuEntry[1];
        button.setMenuItems(entries);
        // A menu item's id is the hashCode of the entry key. With no callback set, the click is
        // reported as unhandled.
        assertFalse(button.onMenuItemClick(new RoboMenuItem("copy".hashCode())));
        button.setMenuCallback(entry -> picked[0] = entry);
        // Once a callback is set, the matching entry instance is passed to it and the click
        // reports handled.
        assertTrue(button.onMenuItemClick(new RoboMenuItem("copy".hashCode())));
        assertSame(copy, picked[0]);
        // A key with no entry gives false even though a callback is set.
        assertFalse(button.onMenuItemClick(new RoboMenuItem("paste".hashCode())));
    }

    @Test
    public void anImageButtonMeasuresItsHeightFromTheImageRatio() {
        StyledButton button = button();
        button.setImageBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAYAAAB/qH1jAAAAEklEQVR4nGP4z8DwHxkzoAsAAA8hD/EEN8afAAAAAElFTkSuQmCC", 0));
        // The width is fixed at 300 and the height is left unspecified, so the height comes from
        // the image's width-to-height ratio; this image is expected to give 150.
        button.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, button.getMeasuredWidth());
        assertEquals(150, button.getMeasuredHeight());
    }
}
