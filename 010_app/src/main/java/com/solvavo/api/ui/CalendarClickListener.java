package com.solvavo.api.ui;

import android.view.View;
import android.view.View.OnClickListener;

final class CalendarClickListener implements OnClickListener {
    private CalendarDialog calendarDialog;

    /**
     * On Click Listener for the calendar
     *
     * @param calendarDialog - The actual alert dialog
     */
    CalendarClickListener(CalendarDialog calendarDialog) {

        // Holds the dialog only to forward clicks to it.
        this.calendarDialog = calendarDialog;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     *
     * Shows the calendar when the edit box is clicked.
     */

    public void onClick(View v) {
        // Every click on the edit box asks the dialog to show the picker; no guard here against
        // one already open.
        this.calendarDialog.showAlert();
    }
}
