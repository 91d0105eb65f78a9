package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckGroupTest {
    private int notified;

    private static CheckItem item(String key, String text) {
        CheckItem item = new CheckItem();
        item.key = key;
        item.value = text;
        return item;
    }

    @Test
    public void onlyUserTicksNotifyAndCheckedItemsKeepGroupOrder() {
        CheckGroup group = new CheckGroup(RuntimeEnvironment.getApplication());
        group.setListener(() -> notified++);
        CheckItem a = item("a", "A"), b = item("b", "B"), c = item("c", "C");
        group.addItem(a);
        group.addItem(b);
        group.addItem(c);
        // Checking from code notifies no one, and an unknown key is ignored without an error.
        group.checkByKey("c");
        group.checkByKey("missing");
        assertEquals(0, notified);
        // Only a user's tap on a box notifies.
        b.checkBox.performClick();
        assertEquals(1, notified);
        // c was checked first, but the checked items come back in the order they were added to the
        // group: b, then c.
        Object[] checked = group.getCheckedItems();
        assertEquals(2, checked.length);
        assertEquals("b", ((CheckItem) checked[0]).key);
        assertEquals("c", ((CheckItem) checked[1]).key);
        // Clearing from code also does not notify, so the count stays at 1.
        group.clearChecked();
        assertEquals(1, notified);
        assertEquals(0, group.getCheckedItems().length);
    }
}
