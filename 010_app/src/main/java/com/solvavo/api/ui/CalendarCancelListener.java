package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

/**
 * Cancel Listener
 * This is called when the user decides to close the calendar
 *
 */
final class CalendarCancelListener implements OnCancelListener {

    private CalendarDialog calendarDialog;

    /**
     * Constuctor
     *
     * @param calendarDialog - actual dialog object
     */
    CalendarCancelListener(CalendarDialog calendarDialog) {

        // One listener serves one calendar; all state it touches lives on that dialog.
        this.calendarDialog = calendarDialog;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    public final void onCancel(DialogInterface dialog) {

        // The dialog's own cancel listener is optional, so a cancel with none registered does
        // nothing.
        if (this.calendarDialog.m_cancelListener != null) {
            this.calendarDialog.m_cancelListener.onCancel();
        }
    }
}
