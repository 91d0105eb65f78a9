/*
 * Hands out the Library objects that route script calls on widgets to Java. The form, flex
 * container, DataGrid, PickerView and textbox2 libraries are each built once, on first request,
 * and cached in static fields under the class lock, while the chart library is built fresh on
 * every call. DataGrid and PickerView get a JSLibrary that has only a namespace, so they expose no
 * methods. The chart library dispatches by method index on a chart and a table. The textbox2
 * library dispatches by method name and reaches the text box's EditText through findEditor, which
 * searches the widget's view tree depth first.
 */
package com.solvavo.api;

import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormLib;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solvavo.api.ui.ChartWidget;
import com.solvavo.api.ui.TextBox2;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * The shared widget-method libraries that the kony.ui.* pass-through namespaces forward their
 * calls to: one form library and one flex container library for the whole app.
 */
public final class LibraryFactory {

    /**
     * Each cached library stays null until its getter first runs, and is then shared by every
     * caller. Every getter that touches these fields is synchronized on the class, so two threads
     * never build two copies.
     */
    private static Library formLibrary;
    private static Library flexContainerLibrary;
    private static Library pickerViewLibrary;
    private static Library textBox2Library;
    private static Library dataGridLibrary;

    private LibraryFactory() {
    }

    public static synchronized Library getFormLibrary() {
        if (formLibrary == null) {
            formLibrary = new FormLib();
        }
        return formLibrary;
    }

    public static synchronized Library getFlexContainerLibrary() {
        if (flexContainerLibrary == null) {
            flexContainerLibrary = new FlexContainerLib();
        }
        return flexContainerLibrary;
    }

    /**
     * voltmx.ui.DataGrid's instance methods. No script method of it is in the tree yet, so it lists
     * none: a call answers "No such method".
     */
    public static synchronized Library getDataGridLibrary() {
        if (dataGridLibrary == null) {
            dataGridLibrary = namespaceOnly("voltmx.ui.DataGrid");
        }
        return dataGridLibrary;
    }

    /**
     * voltmx.ui.PickerView's instance methods. No script method of it is in the tree yet, so it
     * lists none: a call answers "No such method".
     */
    public static synchronized Library createPickerViewLibrary() {
        if (pickerViewLibrary == null) {
            pickerViewLibrary = namespaceOnly("voltmx.ui.PickerView");
        }
        return pickerViewLibrary;
    }

    /**
     * The chart widget's methods, which 008 Chart2d3dLibrary forwards its calls to by these names:
     * updatedata, setdata, adddata, setProperties, setEvents (chart, table).
     */
    public static Library createLibrary() {
        // Not cached: every call returns a new anonymous Library. Its method indexes follow
        // getMethods, so reordering that array changes which chart call an index reaches.
        return new Library() {
            public String getNameSpace() {
                return "kony.ui.Chart2d3d";
            }

            public String[] getMethods() {
                return new String[] {"updatedata", "setdata", "adddata", "setProperties", "setEvents"};
            }

            public Object[] execute(int index, Object[] args) {
                // Both arguments are checked before any cast. The message names the method through
                // the same index; for example, index 2 gives Chart2d3d.adddata.
                if (args == null || args.length < 2 || !(args[0] instanceof ChartWidget) || !(args[1] instanceof LuaTable)) {
                    throw new LuaError(101, "Error", "Invalid parameters to Chart2d3d." + getMethods()[index] + ": a chart and a table are needed");
                }
                ChartWidget chart = (ChartWidget) args[0];
                LuaTable table = (LuaTable) args[1];
                if (index == 0) {
                    chart.updateData(table);
                } else if (index == 1) {
                    chart.setData(table);
                } else if (index == 2) {
                    chart.addData(table);
                } else {
                    // Indexes 3 and 4, setProperties and setEvents, both end here in setEntries.
                    chart.setEntries(table);
                }
                return null;
            }
        };
    }

    /** A library with a namespace and no methods: every call answers "No such method". */
    private static Library namespaceOnly(final String nameSpace) {
        return new JSLibrary() {
            public String getNameSpace() {
                return nameSpace;
            }
        };
    }

    /**
     * voltmx.ui.textbox2's instance methods on the text box's editor: setSelection(textbox, start,
     * end) selects characters start..end-1 (clamped to the text), getSelection(textbox) returns
     * {start, end} (both the cursor position when nothing is selected).
     */
    public static synchronized Library createTextBox2Library() {
        if (textBox2Library == null) {
            textBox2Library = new JSLibrary() {
                public Object[] execute(String name, Object[] args) {
                    // The editor is looked up afresh on each call. A first argument that is not a
                    // TextBox2 gives null.
                    EditText editor = args != null && args.length > 0 && args[0] instanceof TextBox2
                            ? findEditor(((TextBox2) args[0]).getWidget()) : null;
                    if ("setSelection".equals(name) && args.length >= 3 && args[1] instanceof Double && args[2] instanceof Double) {
                        if (editor != null) {
                            int length = editor.getText().length();
                            // Positions arrive as script numbers (Double) and intValue truncates
                            // them. Start is then clamped to 0..length and end to start..length.
                            // With text of length 5, (4, 2) selects nothing at 4, and (-2, 9)
                            // selects 0..5.
                            int start = Math.max(0, Math.min(length, ((Double) args[1]).intValue()));
                            int end = Math.max(start, Math.min(length, ((Double) args[2]).intValue()));
                            editor.setSelection(start, end);
                        }
                        // Without an editor the call is still accepted and does nothing.
                        return null;
                    }
                    if ("getSelection".equals(name) && args.length >= 1) {
                        LuaTable selection = new LuaTable();
                        // Without an editor both fields are 0.
                        selection.setTable("start", Double.valueOf(editor != null ? editor.getSelectionStart() : 0));
                        selection.setTable("end", Double.valueOf(editor != null ? editor.getSelectionEnd() : 0));
                        return new Object[] {selection};
                    }
                    // Any other name, or arguments of the wrong types, ends here.
                    throw new LuaError(101, "Error", "Invalid type of arguments to textbox2." + name + "()");
                }
            };
        }
        return textBox2Library;
    }

    /** The text box's editor: the view itself or the first EditText inside it; null before the view exists. */
    private static EditText findEditor(View view) {
        // The search is depth first, in child order, so the first EditText met wins. A null view
        // fails both instanceof tests and gives null.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText editor = findEditor(group.getChildAt(i));
                if (editor != null) {
                    return editor;
                }
            }
        }
        return null;
    }
}
