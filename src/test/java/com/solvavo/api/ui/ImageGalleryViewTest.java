/*
 * Tests ImageGalleryView item handling. Items are added and inserted, the adapter counts them, and
 * a click reports the selected index to a WidgetState listener as a Double. A laid-out gallery
 * must also still scroll once all its items are removed.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;

import com.solvavo.android.KonyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
public class ImageGalleryViewTest {

    /**
     * Hold the last key and value the gallery passed to its state listener.
     */
    private String lastKey;
    private Object lastValue;

    @Test
    public void clickSelectsItemAndReportsIndex() {
        ImageGalleryView gallery = new ImageGalleryView(RuntimeEnvironment.getApplication());
        gallery.addItem("one.png");
        gallery.addItem("two.png");
        // Index 9 is past the end of a two-item list, yet the insert still counts, giving three
        // items.
        gallery.insertItem("three.png", 9);
        ListAdapter adapter = gallery.getAdapter();
        assertEquals(3, adapter.getCount());
        gallery.setStateListener(new WidgetState() {
            public void updateState(String key, Object value) {
                lastKey = key;
                lastValue = value;
            }

            public Object getState(String key) {
                return null;
            }
        });
        // A click at position 1 is reported under "selectedIndex" as 1.0, a Double and not an
        // Integer.
        gallery.performItemClick(adapter.getView(1, null, gallery), 1, 1);
        assertEquals("selectedIndex", lastKey);
        assertEquals(1.0, lastValue);
    }

    @Test
    public void aShownGalleryScrollsOnAfterAllItsItemsAreRemoved() {
        ImageGalleryView gallery = new ImageGalleryView(RuntimeEnvironment.getApplication());
        // Sixty items overflow the 800-pixel height, so the list has content to scroll. After
        // removeAll, scrollListBy(400) must run without throwing on the empty list.
        for (int i = 0; i < 60; i++) {
            gallery.insertItem("image" + i + ".png", i);
        }
        gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 480, 800);
        gallery.removeAll();
        gallery.scrollListBy(400);
        assertEquals(0, gallery.getAdapter().getCount());
    }
}
