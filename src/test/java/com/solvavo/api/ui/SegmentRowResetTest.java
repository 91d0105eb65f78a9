/*
 * Checks two things that reused segment rows depend on. First, resetWidget copies template values
 * back only for the property keys recorded as changed. Second, a cloned row template resolves
 * child ids to its own cloned children, not to the template's children. Each test builds widgets
 * directly from property tables made by props, with a started KonyMain activity.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.Arrays;
import java.util.HashSet;

import app.animation.FlexContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A reused segment row puts back the template's values of the properties row data changed. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SegmentRowResetTest {
    @Before
    public void startActivity() {
        // Every test runs after a KonyMain activity has been built and set up, so each widget is
        // constructed with it already started.
        Robolectric.buildActivity(KonyMain.class).setup();
    }

    /**
     * Builds a LuaTable from alternating key and value arguments, so callers must pass pairs: with
     * an odd count the last key has no value and keyValues[i + 1] is out of bounds.
     */
    private static LuaTable props(String... keyValues) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < keyValues.length; i += 2) {
            table.setTable(keyValues[i], keyValues[i + 1]);
        }
        return table;
    }

    @Test
    public void resetPutsBackTemplateValuesOfRecordedKeysOnly() {
        LuaLabel template = new LuaLabel(props("id", "lbl", "text", "Title", "skin", "sknA"), null, null);
        LuaLabel row = new LuaLabel(props("id", "lbl", "text", "Row 7", "skin", "sknB"), null, null);
        row.setTable("toolTip", "tip");

        // Only text and toolTip count as changed, so skin is never examined even though the row's
        // skin differs from the template's.
        row.resetWidget(template, new HashSet<String>(Arrays.asList("text", "toolTip")));

        assertEquals("Title", row.getTable("text"));
        assertEquals("sknB", row.getTable("skin"));   // not recorded: stays
        assertEquals("tip", row.getTable("toolTip")); // the template has none: left as it is
        row.resetWidget(template, null);              // no recorded keys: nothing happens
        assertEquals("Title", row.getTable("text"));
    }

    @Test
    public void aRowTemplateAndItsCloneFindTheirOwnChildrenById() {
        FlexContainer template = new FlexContainer(props("id", "row"), null, null);
        LuaLabel label = new LuaLabel(props("id", "lblName", "text", "x"), null, null);
        template.addWidgets(new Object[]{null, label});
        assertSame(label, template.getTable("lblName"));

        // cloneForTemplate(null) yields a new container whose first child is the label's clone,
        // and that clone's parent must be the new container. Looking up lblName on the new
        // container must give the clone rather than the template's label, and the clone must carry
        // the copied text.
        LuaWidget clone = ((FlexContainer) template.cloneForTemplate(null)).getChildWidgets().get(0);
        FlexContainer row = (FlexContainer) clone.getParent();
        assertSame(clone, row.getTable("lblName"));
        assertEquals("x", clone.getTable("text"));
    }
}
