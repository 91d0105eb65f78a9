/*
 * Holds the calendar in a linear layout that scales the calendar dialog's stored padding by a
 * percentage and watches touches. setPaddingPercent keeps the percentage so reapplyPadding can
 * recompute from the unscaled padding later. onInterceptTouchEvent hands each touch to the
 * calendar's tap listener before normal interception.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

final class CalendarPaddingLayout extends LinearLayout implements PaddingScalable {

    private int padPercent;
    private boolean scaleDisabled = false;
    private CalendarDialog calendarDialog;

    /**
     * Constructor for the Calendar Padding layout
     *
     * @param calendarDialog - Calendar dialog object
     * @param context  - Activity context
     */
    public CalendarPaddingLayout(CalendarDialog calendarDialog, Context context) {

        super(context);
        this.calendarDialog = calendarDialog;
    }

    /* (non-Javadoc)
     * @see com.solvavo.api.ui.PaddingScalable#reapplyPadding()
     */
    public final void reapplyPadding() {
        setPaddingPercent(this.padPercent);
    }

    /* (non-Javadoc)
     * @see com.solvavo.api.ui.PaddingScalable#setPaddingPercent(int)
     */
    public final void setPaddingPercent(int i) {
        // The percentage is kept even when no padding exists yet, so a later reapplyPadding can
        // still use it.
        this.padPercent = i;

        if (calendarDialog.padding != null) {
            int l_left = calendarDialog.padding.left;
            int l_top = calendarDialog.padding.top;
            int l_right = calendarDialog.padding.right;
            int l_bottom = calendarDialog.padding.bottom;

            // Integer math truncates: a left of 15 at 50 percent gives 15 * 50 / 100 = 7. The base
            // padding is read fresh on each call, so repeated calls don't compound.
            int l_finalLeft = l_left * i / 100;
            int l_finalTop = l_top * i / 100;
            int l_finalRight = l_right * i / 100;
            int l_finalBottom = l_bottom * i / 100;
            // The scaled values go to the calendar dialog, not to this layout's own padding.
            calendarDialog.setPadding(l_finalLeft, l_finalTop,
                    l_finalRight, l_finalBottom);
        }
    }

    /* (non-Javadoc)
     * @see com.solvavo.api.ui.PaddingScalable#setScaleDisabled(boolean)
     */
    public final void setScaleDisabled(boolean scaleDisabled) {
        this.scaleDisabled = scaleDisabled;
    }

    /* (non-Javadoc)
     * @see com.solvavo.api.ui.PaddingScalable#isScaleDisabled()
     */
    public final boolean isScaleDisabled() {
        return scaleDisabled;
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {

        if (this.calendarDialog.m_tapListener != null) {
            this.calendarDialog.m_tapListener.handleTouchEvent(ev);
        }
        // The tap listener only observes; whether to intercept is left to the default behaviour.
        return super.onInterceptTouchEvent(ev);
    }
}
