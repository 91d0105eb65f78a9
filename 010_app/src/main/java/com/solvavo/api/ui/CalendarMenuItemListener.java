package com.solvavo.api.ui;

import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;

final class CalendarMenuItemListener implements OnMenuItemClickListener {

	private CalendarDialog calendarDialog;
	
	/**
	 * Constructur.
	 * @param calendarDialog - The calendar dialog object
	 */
	CalendarMenuItemListener(CalendarDialog calendarDialog) {
	
		this.calendarDialog = calendarDialog;
	}
	
	/* (non-Javadoc)
	 * @see android.view.MenuItem.OnMenuItemClickListener#onMenuItemClick(android.view.MenuItem)
	 * 
	 * On menu item click, we need to clear the dates at which the calendar left it.
	 * We also need to restore the previous format.
	 * 
	 */
	public boolean onMenuItemClick(MenuItem item) {

		// Minus one in all three fields marks the date as cleared rather than a real day.
		this.calendarDialog.mYear = -1;
		this.calendarDialog.mMonth = -1;
		this.calendarDialog.mDay = -1;
		// Restores the format that was active before the calendar changed it.
		this.calendarDialog.setFormat(this.calendarDialog.previousFormat);
		// Returning true marks the menu click as consumed.
		return true;
	}

}
