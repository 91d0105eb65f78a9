package com.solvavo.js.api;

import app.segment.LuaValues;
import app.segment.RecyclerSegUI;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import ui.flex.SegmentModel;

/**
 * The script's segment class: new voltmx.ui.SegmentedUI2(basic, layout, psp) makes a RecyclerSegUI;
 * seg.setData(data), addAll(data), addDataAt(row, rowIndex[, sectionIndex]), setDataAt(row, rowIndex[, sectionIndex]),
 * removeAt(rowIndex[, sectionIndex]), addSectionAt(section, sectionIndex), setSectionAt(section, sectionIndex),
 * removeSectionAt(sectionIndex), removeAll(), removeRowsInRange(start, end[, sectionIndex]), animateRows(config),
 * getFirstVisibleRow(), getLastVisibleRow(); a trailing argument of the data calls is passed on as the animation.
 * A viewType of SegmentModel.VIEW_TYPE_PAGE or VIEW_TYPE_TABLE makes 004's older segment instead (setData(data)).
 */
public final class SegmentedUI2Lib extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "voltmx.ui";
    }

    @Override
    public Object createInstance(Object[] args, long jsObject) {
        // The basic properties table is required. The layout and psp tables are optional and are
        // null when absent.
        if (args == null || args.length == 0 || !(args[0] instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid parameters for voltmx.ui.SegmentedUI2: a table of properties is needed");
        }
        // The view type is decided from all three tables before either model is built.
        int viewType = SegmentModel.viewTypeOf((LuaTable) args[0], table(args, 1, false), table(args, 2, false));
        if (viewType == SegmentModel.VIEW_TYPE_PAGE || viewType == SegmentModel.VIEW_TYPE_TABLE) {
            return new SegmentModel((LuaTable) args[0], table(args, 1, false), table(args, 2, false));
        }
        return new RecyclerSegUI((LuaTable) args[0], table(args, 1, false), table(args, 2, false), jsObject);
    }

    @Override
    public Object createInstance(Object[] args) {
        // Without a script handle, 0 is passed.
        return createInstance(args, 0L);
    }

    @Override
    public Object[] execute(String name, Object[] args) {
        // The older segment answers only setData with a data argument. Every other call on it
        // fails the RecyclerSegUI check below with error 101.
        if (args != null && args.length > 1 && args[0] instanceof SegmentModel && name.equals("setData")) {
            ((SegmentModel) args[0]).setData(args[1]);
            return null;
        }
        if (args == null || args.length == 0 || !(args[0] instanceof RecyclerSegUI)) {
            throw new LuaError(101, "Error", "SegmentedUI2." + name + " needs a SegmentedUI2");
        }
        RecyclerSegUI seg = (RecyclerSegUI) args[0];
        // intern() makes == against the literals an equality test, since literals are interned.
        String method = name.intern();
        if (method == "setData") {
            seg.setData(table(args, 1, true), arg(args, 2));
        } else if (method == "addAll") {
            seg.addAll2(table(args, 1, true), arg(args, 2));
        } else if (method == "addDataAt") {
            seg.insertRow(table(args, 1, true), index(args, 2), optIndex(args, 3), arg(args, 4));
        } else if (method == "setDataAt") {
            seg.setRow(table(args, 1, true), index(args, 2), optIndex(args, 3), arg(args, 4));
        } else if (method == "removeAt") {
            seg.removeRow(index(args, 1), optIndex(args, 2), arg(args, 3));
        } else if (method == "addSectionAt") {
            seg.addSection(table(args, 1, true), index(args, 2), arg(args, 3));
        } else if (method == "setSectionAt") {
            seg.setSectionAt2(table(args, 1, true), index(args, 2), arg(args, 3));
        } else if (method == "removeSectionAt") {
            seg.removeSection(index(args, 1), arg(args, 2));
        } else if (method == "removeAll") {
            seg.addData(arg(args, 1));
        } else if (method == "removeRowsInRange") {
            // The whole argument array goes through, the segment at index 0 included. The count
            // comes back as a double.
            return new Object[]{(double) seg.removeRowsInRange2(args)};
        } else if (method == "animateRows") {
            seg.animateRows(args);
        } else if (method == "getFirstVisibleRow") {
            return new Object[]{seg.getFirstVisibleIndex()};
        } else if (method == "getLastVisibleRow") {
            return new Object[]{seg.getLastVisibleIndex()};
        } else {
            throw new LuaError(108, "Error", "No such method: SegmentedUI2." + name);
        }
        return null;
    }

    /**
     * A missing trailing argument gives null, which means no animation.
     */
    private static Object arg(Object[] args, int i) {
        return args.length > i ? args[i] : null;
    }

    /**
     * When the argument is not a table, a required one fails with error 101 and an optional one
     * gives null.
     */
    private static LuaTable table(Object[] args, int i, boolean required) {
        if (args.length > i && args[i] instanceof LuaTable) {
            return (LuaTable) args[i];
        }
        if (required) {
            throw new LuaError(101, "Error", "A table is needed as argument " + i);
        }
        return null;
    }

    private static int index(Object[] args, int i) {
        if (args.length > i && args[i] instanceof Number) {
            return ((Number) args[i]).intValue();
        }
        throw new LuaError(101, "Error", "An index is needed as argument " + i);
    }

    // a section index left out is the first section (index 0 for JS, 1 for Lua scripts)
    private static int optIndex(Object[] args, int i) {
        return args.length > i && args[i] instanceof Number ? ((Number) args[i]).intValue() : LuaValues.toIndex(0, 1);
    }
}
