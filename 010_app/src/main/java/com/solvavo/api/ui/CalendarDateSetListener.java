package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Date picker listener.
 */
final class CalendarDateSetListener implements DatePickerDialog.OnDateSetListener {

    private CalendarDialog calendarDialog;

    /**
     * Constructor
     *
     * @param calendarDialog - The actual calendar dialog object.
     */
    CalendarDateSetListener(CalendarDialog calendarDialog) {

        this.calendarDialog = calendarDialog;
    }

    /* (non-Javadoc)
     * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker, int, int, int)
     */

    public final void onDateSet(DatePicker datePicker, int year, int month,
                                int day) {

        /* calendarFinishedByUser = Marks that the user picked a date, so that
        * 	dismissing the dialog afterwards is not reported as a cancel.
        */
        this.calendarDialog.calendarFinishedByUser = true;

        // A date the check rejects leaves the stored date, display and finished handler untouched,
        // but the user-picked flag stays set.
        if (CalendarDialog.isValidDate((day), month, year)) {
            this.calendarDialog.mYear = year;
            this.calendarDialog.mMonth = month;
            this.calendarDialog.mDay = day;
            this.calendarDialog.updateDisplay();

            // The finished handler is optional; it is only told of success once a valid date has
            // been stored.
            if (this.calendarDialog.calFinishedHandler != null) {
                this.calendarDialog.calFinishedHandler.onCalendarFinished(true);
            }
        }
        // Runs whether or not the date was valid, so the picker reference never outlives a
        // selection.
        this.calendarDialog.setPickerDialog(null);
    }
}
