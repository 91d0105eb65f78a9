/*
 * Runs when the calendar's picker dialog is dismissed: it reports lost focus for the calendar,
 * drops the stored picker dialog and, below API 21, reports a cancel unless a date was picked.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

final class CalendarDismissListener implements OnDismissListener {

	private CalendarDialog calendarDialog;
	
	CalendarDismissListener (CalendarDialog calendarDialog) {
		
		this.calendarDialog = calendarDialog;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	public final void onDismiss(DialogInterface arg0) {

		// Goes through the same focus-loss path as a real focus change, passing the calendar as
		// the view.
		this.calendarDialog.m_focusListener.onFocusChange(this.calendarDialog, false);
		this.calendarDialog.setPickerDialog(null);

		/* Below API 21 a dismiss without a picked date is reported as a cancel. */
		if (android.os.Build.VERSION.SDK_INT < 21 && (!this.calendarDialog.calendarFinishedByUser) && (this.calendarDialog.m_cancelListener != null)) {
			this.calendarDialog.m_cancelListener.onCancel();
		}
	}

}
