/*
 * Forwards each focus change on the calendar to the calendar dialog's handleFocusChange, first
 * logging the call when the debug flag is set.
 */
package com.solvavo.api.ui;

import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.solvavo.android.KonyMain;

final class CalendarFocusListener implements OnFocusChangeListener {

    private CalendarDialog calendarDialog;

    /**
     * Constructor
     *
     * @param calendarDialog - The calendar dialog object
     */
    CalendarFocusListener(CalendarDialog calendarDialog) {

        this.calendarDialog = calendarDialog;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    public void onFocusChange(View v, boolean hasFocus) {

        if (KonyMain.DEBUG) {
            Log.d("KonyCalendar", "OnFOcusChange called for calendar");
        }

        // Only the focus flag is passed on; the view argument is not used.
        this.calendarDialog.handleFocusChange(hasFocus);
    }

}
