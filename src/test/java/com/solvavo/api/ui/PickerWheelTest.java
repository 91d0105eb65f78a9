package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PickerWheelTest {
    private PickerView2 wheel;
    private final ArrayList<PickerView2.ItemData> items = new ArrayList<>();
    private final List<PickerView2.ItemData> selections = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        for (String text : new String[] {"jan", "feb", "mar", "apr"}) {
            PickerView2.ItemData item = new PickerView2.ItemData();
            item.value = text;
            item.trimmedText = text.toUpperCase(); // the row's accessibility label
            items.add(item);
        }
        // The wheel is laid out once in setUp, so the rows already exist when each test starts.
        wheel = new PickerView2(context, PickerView2.LAYOUT_CENTERED, 2000);
        wheel.setItemAdapter(wheel.new ItemAdapter(context, 0, items));
        wheel.setOnItemSelectedListener((w, item) -> selections.add(item));
        // The height is unspecified, so the wheel sizes itself from its rows.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
    }

    private String row(int index) {
        return ((TextView) wheel.getChildAt(index)).getText().toString();
    }

    @Test
    public void selectedItemSitsInTheMiddleRow() {
        // The selected item sits in child 2; for item 0 the two rows above it are blank.
        wheel.selectItem(0);
        assertEquals("", row(0));
        assertEquals("", row(1));
        assertEquals("jan", row(2));
        assertEquals("JAN", wheel.getChildAt(2).getContentDescription());
        assertEquals("feb", row(3));
        // Index 9 is clamped to the last item, 3, which leaves the rows below it blank.
        wheel.selectItem(9);
        assertEquals(3, wheel.getCurrentItem());
        assertEquals("apr", row(2));
        assertEquals("", row(4));
    }

    @Test
    public void draggingUpOneRowSelectsTheNextItem() {
        // A drag of exactly one row height over two seconds is slow, so it moves one item and
        // fires the listener once.
        int rowHeight = wheel.getChildAt(0).getHeight();
        touch(MotionEvent.ACTION_DOWN, 200, 0);
        touch(MotionEvent.ACTION_MOVE, 200 - rowHeight, 1000);
        touch(MotionEvent.ACTION_UP, 200 - rowHeight, 2000);
        assertEquals(1, wheel.getCurrentItem());
        assertEquals("feb", row(2));
        assertEquals(1, selections.size());
        assertSame(items.get(1), selections.get(0));
    }

    @Test
    public void draggingPastTheFirstItemStopsThere() {
        int rowHeight = wheel.getChildAt(0).getHeight();
        touch(MotionEvent.ACTION_DOWN, 10, 0);
        // A drag three rows down from item 0 cannot go past it.
        touch(MotionEvent.ACTION_MOVE, 10 + 3 * rowHeight, 1000);
        touch(MotionEvent.ACTION_UP, 10 + 3 * rowHeight, 2000);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("jan", row(2));
    }

    private void touch(int action, float y, long time) {
        // Each event is recycled right after dispatch, so nothing may keep a reference to it.
        MotionEvent event = MotionEvent.obtain(0, time, action, 150, y, 0);
        wheel.dispatchTouchEvent(event);
        event.recycle();
    }
}
