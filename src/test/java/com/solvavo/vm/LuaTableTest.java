package com.solvavo.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.libintf.JSLibrary;

import org.junit.Test;

public class LuaTableTest {

	@Test
	public void integralKeysGoToListOthersToMap() {
		LuaTable t = new LuaTable();
		// An absent key reads as LuaNil.nil, not Java null.
		assertSame(LuaNil.nil, t.getTable("absent"));
		t.setTable(1.0, "a");
		// Integer and Double keys share the list slots, and an int value is stored as a Double.
		t.setTable(2, 7);
		t.setTable(1.5, "half");
		t.setTable("k", "v");
		assertEquals(2, t.size());
		assertEquals(Double.valueOf(7), t.list.get(1));
		assertEquals("a", t.getTable(Integer.valueOf(1)));
		assertEquals(2, t.hashSize());
		assertEquals("half", t.map.get(1.5));
	}

	@Test
	public void keyAfterTheEndPullsFollowingKeysIntoList() {
		LuaTable t = new LuaTable();
		t.setTable(2.0, "b");
		t.setTable(3.0, "c");
		// Keys 2 and 3 wait in the map until 1 arrives, then all three move into the list.
		assertEquals(0, t.size());
		t.setTable(1.0, "a");
		assertEquals(3, t.size());
		assertEquals(0, t.hashSize());
		assertEquals("c", t.getTable(3.0));
	}

	@Test
	public void settingNilRemoves() {
		LuaTable t = new LuaTable();
		t.add("a");
		t.add("b");
		t.add("c");
		t.setTable("k", "v");
		t.setTable("k", LuaNil.nil);
		assertSame(LuaNil.nil, t.getTable("k"));
		// Java null clears like LuaNil.nil. A hole in the middle keeps size 3, but clearing the
		// last slot trims that hole too, leaving 1.
		t.setTable(2.0, null);
		assertEquals(3, t.size());
		assertSame(LuaNil.nil, t.getTable(2.0));
		t.setTable(3.0, LuaNil.nil);
		assertEquals(1, t.size());
		assertEquals(0, t.hashSize());
	}

	@Test
	public void libraryExecutesReachEachOther() {
		JSLibrary byName = new JSLibrary() {
			public String getNameSpace() {
				return "test.names";
			}

			public String[] getMethods() {
				return new String[] {"first", "second"};
			}

			public Object[] execute(String name, Object[] args) {
				return new Object[] {name + args[0]};
			}
		};
		// Index 1 picks "second" from getMethods, counting from 0.
		assertEquals("second!", byName.execute(1, new Object[] {"!"})[0]);

		JSLibrary byIndex = new JSLibrary() {
			public String getNameSpace() {
				return "test.index";
			}

			public String[] getMethods() {
				return new String[] {"first", "second"};
			}

			public Object[] execute(int index, Object[] args) {
				return new Object[] {Double.valueOf(index)};
			}
		};
		assertEquals(Double.valueOf(1), byIndex.execute("second", null)[0]);
		try {
			byIndex.execute("third", null);
			fail();
		} catch (LuaError e) {
			// A name missing from getMethods gives code 108, and the message names namespace and
			// method.
			assertEquals(108, e.getErrorCode());
			assertTrue(e.getErrorMessage().contains("test.index.third"));
		}
	}
}
