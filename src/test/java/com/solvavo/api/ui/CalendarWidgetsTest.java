/*
 * Tests the calendar widget from script value to screen and back. One test compiles a script in a
 * KonyJavaScriptVM, finds the calendar's text view and picks a date in its DatePickerDialog. The
 * picked date comes back to the text and to the script's onSelection. Other tests drive the
 * CalendarWidget picker bounds, WidgetStates.toDate checks and a PopupGridCalendar that reports
 * into a Hashtable through a WidgetState listener. Java and the picker count months from zero,
 * while script tables and reported months count from one. The looper is paused, so each action is
 * followed by idling the main looper before its results are read.
 */
package com.solvavo.api.ui;

import static com.solvavo.api.ui.ViewSearch.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.CalendarLib;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** voltmx.ui.Calendar (model WidgetStates, view 035 CalendarWidget) and 035's PopupGridCalendar. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class CalendarWidgetsTest {
    /**
     * Starts at -1 so that a compile callback that never runs fails the later check against 0;
     * message is set by the same callback and used as the failure text.
     */
    private int status = -1;
    private String message;

    @Test
    public void aScriptCalendarShowsItsDateAndAPickedDateRunsOnSelection() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        File script = new File(RuntimeEnvironment.getApplication().getFilesDir(), "calendar.js");
        // The script goes into the app's files directory because compileFile reads it from that
        // folder by name; it is deleted at the end. dateComponents lists day, month from one, and
        // year, and onSelection stores a note on the widget that the test reads back with
        // getTable.
        Files.write(script.toPath(), ("var form = new voltmx.ui.Form({id: 'frmC'});"
                + "var cal = new voltmx.ui.Calendar({id: 'cal', dateComponents: [15, 3, 2024],"
                + "  onSelection: function (c) { c.note = 'picked ' + c.formattedDate + ' ' + c.month; }});"
                + "form.add(cal); form.show();").getBytes("UTF-8"));
        KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("Calendar", new CalendarLib());
        libraries.put("Widget", new WidgetLib());
        // The VM takes its library table here, before anything is compiled.
        vm.initContext(libraries, null);
        // The callback gets the message, the status code and an exception; the assertion below
        // treats status 0 as a script that ran.
        vm.compileFile(script.getParent(), "calendar.js", (msg, code, ex) -> {
            status = code;
            message = msg;
        });
        // With the looper paused, the work the script posted, such as showing the form, runs only
        // now.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, 0, status);

        // The calendar is the form's only child, so index 0 is it, and its model class is
        // WidgetStates.
        LuaWidget cal = LuaForm.getCurrentForm().getChildWidgets().get(0);
        assertTrue(cal instanceof WidgetStates);
        TextView text = findText(cal.getWidget(), CalendarWidget.class, null);
        // dateComponents [15, 3, 2024] is shown as day/month/year with two-digit day and month.
        assertEquals("15/03/2024", text.getText().toString());
        text.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from zero, so March from the script's table arrives as 2.
        assertEquals(2, picker.getDatePicker().getMonth());
        // 2024, 4, 20 is 20 May; after the positive button and an idle, the text reads 20/05/2024
        // and onSelection sees month 5, counted from one again.
        picker.updateDate(2024, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20/05/2024", text.getText().toString());
        assertEquals("picked 20/05/2024 5", cal.getTable("note"));
        script.delete();
    }

    @Test
    public void boundsBefore1970ReachThePicker() {
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        CalendarWidget birthDate = new CalendarWidget(main);
        birthDate.setNormalSkin(new Skin());
        // Day, zero-based month and year: 1 January 1950. Its time in milliseconds is negative,
        // and the test checks that the picker still gets a minimum in 1950.
        birthDate.setMinDate(1, 0, 1950);
        birthDate.openDatePicker();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(1950, yearOf(picker.getMinDate()));
        CalendarWidget before1960 = new CalendarWidget(main);
        before1960.setNormalSkin(new Skin());
        // 31 December 1959 as a maximum, also before 1970, must reach the picker as a 1959 bound.
        before1960.setMaxDate(31, 11, 1959);
        before1960.openDatePicker();
        picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(1959, yearOf(picker.getMaxDate()));
    }

    /**
     * Reads the year in the default time zone, so a negative millisecond value gives a year before
     * 1970.
     */
    private static int yearOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }

    @Test
    public void aDateThatDoesNotExistIsRefused() {
        // toDate takes day, month from one and year, and returns an array whose second entry is
        // the zero-based month: 29 February 2024 exists in a leap year and gives 1.
        int[] leap = WidgetStates.toDate(table(29.0, 2.0, 2024.0));
        assertEquals(1, leap[1]);
        // Each table must raise a LuaError: 29 February in 2023, which is not a leap year, 31
        // April, month 13, and a table with only day and month. Any table that is accepted fails
        // the test and shows its list.
        for (LuaTable bad : new LuaTable[]{table(29.0, 2.0, 2023.0), table(31.0, 4.0, 2024.0), table(1.0, 13.0, 2024.0), table(1.0, 2.0)}) {
            try {
                WidgetStates.toDate(bad);
                fail("accepted " + bad.list);
            } catch (LuaError expected) {
            }
        }
    }

    /**
     * Puts the values into the table's list part in the given order, where toDate and the reported
     * date tables keep day, month and year.
     */
    private static LuaTable table(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            table.list.add(value);
        }
        return table;
    }

    @Test
    public void aDateSetOnTheGridWithoutANormalSkinIsReportedWithItsMonthFromOne() {
        Hashtable<String, Object> reported = new Hashtable<String, Object>();
        // With no normal skin set, this grid checks that a date is still reported.
        PopupGridCalendar grid = gridReportingTo(reported, null);
        // setDate takes a zero-based month, so 2 is March. The grid reports the text 15/03/2024
        // and a date table whose second entry is 3.0.
        grid.setDate(15, 2, 2024);
        assertEquals("15/03/2024", reported.get(WidgetStates.DISPLAYED_DATE));
        assertEquals(3.0, ((LuaTable) reported.get(WidgetStates.DATE_TABLE)).list.get(1));
    }

    @Test
    public void aDayTappedInThePopupGridIsReported() {
        Hashtable<String, Object> reported = new Hashtable<String, Object>();
        PopupGridCalendar grid = gridReportingTo(reported, new Skin());
        grid.setDate(15, 2, 2024);
        assertEquals("15/03/2024", reported.get(WidgetStates.DISPLAYED_DATE));
        // showPopup opens a dialog of day cells. Tapping the cell "20" and idling selects day 20
        // and reports month 3.0 and 20/03/2024. It also closes the dialog.
        grid.showPopup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        findText(grid, TextView.class, "20").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, grid.getSelectedDay());
        assertEquals(3.0, reported.get(WidgetStates.MONTH));
        assertEquals("20/03/2024", reported.get(WidgetStates.DISPLAYED_DATE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A popup grid calendar with the given normal skin (or none), its views attached, whose state goes to the given table. */
    private static PopupGridCalendar gridReportingTo(final Hashtable<String, Object> reported, Skin normalSkin) {
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        PopupGridCalendar grid = new PopupGridCalendar(main);
        if (normalSkin != null) {
            grid.setNormalSkin(normalSkin);
        }
        // Every updateState goes into the given table, and getState reads from the same table, so
        // the grid reads back exactly what it last reported.
        grid.setStateListener(new WidgetState() {
            public void updateState(String key, Object value) {
                reported.put(key, value);
            }

            public Object getState(String key) {
                return reported.get(key);
            }
        });
        grid.attachViews();
        return grid;
    }
}
