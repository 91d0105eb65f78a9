package com.solvavo.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HybridUtilTest {
    @Test
    public void arrayGivesOneArgumentPerElement() {
        LuaTable args = HybridUtil.parseTable("[\"a\", 2, true, null, {\"k\": [1]}]", 0);
        assertEquals(5, args.size());
        assertEquals("a", args.getTable(1.0));
        assertEquals(2.0, args.getTable(2.0));
        assertEquals(Boolean.TRUE, args.getTable(3.0));
        assertSame(JSNull.jsNull, args.getTable(4.0));
        LuaTable inner = (LuaTable) ((LuaTable) args.getTable(5.0)).getTable("k");
        assertEquals(1.0, inner.getTable(1.0));
    }

    @Test
    public void otherValuesAreOneArgumentAndBadTextNone() {
        LuaTable args = HybridUtil.parseTable("x{\"name\": \"n\"}", 1);
        assertEquals(1, args.size());
        assertEquals("n", ((LuaTable) args.getTable(1.0)).getTable("name"));
        assertNull(HybridUtil.parseTable("{broken", 0));
    }
}
