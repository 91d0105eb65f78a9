package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.FlexNativeView.LayoutRefreshCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The month grid of a grid calendar: a title row (previous month, "March 2024", next month), the
 * weekday names and six weeks of day cells. A tapped day becomes the selection (day, zero-based
 * month, year; -1 while nothing is selected) and onSelect tells the subclass. getGridView is the
 * grid itself; a subclass that shows the grid elsewhere (a popup) returns its own inline view.
 */
public abstract class GridCalendarBase extends LinearLayout implements PopupWidget {
    private static final int WEEKS = 6;
    /**
     * The background of the selected day's cell.
     */
    private static final int SELECTED_COLOR = 0xFF3F7FBF;

    protected WidgetState stateListener;
    private LayoutRefreshCallback layoutListener;

    /**
     * The selection is -1 while nothing is picked; clear, setDate and a tap always set all three
     * fields together.
     */
    private int selectedDay = -1;
    private int selectedMonth = -1;
    private int selectedYear = -1;
    /** The month the grid shows (first day of it). */
    private final Calendar shownMonth = Calendar.getInstance();

    private TextView titleView;
    private TextView[] dayCells;
    private boolean prepared;

    public GridCalendarBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Kept on day 1, so showMonth reads from it the weekday the month starts on, and adding
        // months never lands on a day the target month lacks.
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
    }

    /** Told after the user picked a day in the grid. */
    protected abstract void onSelect();

    /** Reports the selection to the state listener. */
    public abstract void updateState();

    public abstract void reapplyPadding();

    public abstract void setPaddingPercent(int paddingPercent);

    public abstract void setSkipPadding(boolean skipPadding);

    public abstract boolean isSkipPadding();

    /** Makes the title row, the weekday row and the day cells, once. */
    public void prepareLayout() {
        // prepareCalendar and attachViews both call this; running it a second time would add a
        // second set of rows.
        if (prepared) {
            return;
        }
        prepared = true;
        Context context = getContext();
        LinearLayout title = new LinearLayout(context);
        TextView previous = cell(context, "<");
        previous.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Calendar.add rolls the year, so January goes back to December of the year
                // before.
                shownMonth.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        titleView = cell(context, "");
        TextView next = cell(context, ">");
        next.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shownMonth.add(Calendar.MONTH, 1);
                showMonth();
            }
        });
        title.addView(previous, weighted());
        // The title takes weight 5 and each arrow weight 1, so the title gets 5/7 of the row.
        title.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5f));
        title.addView(next, weighted());
        addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout weekdays = new LinearLayout(context);
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            // Starts at the locale's first weekday. With Monday first (2): i=0 gives
            // (2-1+0)%7+1=2, Monday, and i=6 gives (1+6)%7+1=1, Sunday.
            day.set(Calendar.DAY_OF_WEEK, (day.getFirstDayOfWeek() - 1 + i) % 7 + 1);
            weekdays.addView(cell(context, dayName.format(day.getTime())), weighted());
        }
        addView(weekdays, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 42 cells are enough for any month: the worst case, 31 days after 6 lead blanks, needs
        // 37.
        dayCells = new TextView[WEEKS * 7];
        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                final TextView dayCell = cell(context, "");
                dayCell.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Only cells inside the shown month carry an Integer tag; blank cells have
                        // no tag and are not clickable.
                        Object tag = dayCell.getTag();
                        if (tag instanceof Integer) {
                            selectedDay = (Integer) tag;
                            // The selection takes the month and year shown at the moment of the
                            // tap.
                            selectedMonth = shownMonth.get(Calendar.MONTH);
                            selectedYear = shownMonth.get(Calendar.YEAR);
                            // The grid is redrawn before onSelect, so the subclass sees the new
                            // highlight already in place.
                            showMonth();
                            onSelect();
                        }
                    }
                });
                dayCells[week * 7 + i] = dayCell;
                row.addView(dayCell, weighted());
            }
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private static TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Padding is in raw pixels.
        view.setPadding(4, 8, 4, 8);
        return view;
    }

    private static LayoutParams weighted() {
        return new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
    }

    /** Fills the cells with the shown month; the selected day is highlighted. */
    public void onLayoutReady() {
        showMonth();
    }

    private void showMonth() {
        // Before prepareLayout there are no cells to fill.
        if (dayCells == null) {
            return;
        }
        titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));
        // The number of blank cells before day 1. With Sunday first (1) and a month that starts on
        // a Wednesday (4), (4-1+7)%7=3. The +7 keeps the result from going negative: with Monday
        // first (2) and a Sunday start (1), (1-2+7)%7=6.
        int lead = (shownMonth.get(Calendar.DAY_OF_WEEK) - shownMonth.getFirstDayOfWeek() + 7) % 7;
        int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The highlight shows only when the shown month and year match the selection.
        boolean selectedShown = selectedYear == shownMonth.get(Calendar.YEAR) && selectedMonth == shownMonth.get(Calendar.MONTH);
        for (int i = 0; i < dayCells.length; i++) {
            int day = i - lead + 1;
            TextView dayCell = dayCells[i];
            boolean inMonth = day >= 1 && day <= days;
            dayCell.setText(inMonth ? String.valueOf(day) : "");
            dayCell.setTag(inMonth ? Integer.valueOf(day) : null);
            // Cells outside the month take no taps.
            dayCell.setClickable(inMonth);
            dayCell.setBackgroundColor(inMonth && selectedShown && day == selectedDay ? SELECTED_COLOR : Color.TRANSPARENT);
        }
    }

    /** Before the grid is shown: it opens on the month of the selection, else on today's. */
    public void prepareCalendar() {
        prepareLayout();
        resetState();
    }

    @Override
    public void attachViews() {
        prepareLayout();
        onLayoutReady();
    }

    @Override
    public View getGridView() {
        return this;
    }

    @Override
    public void setDate(int day, int month, int year) {
        selectedDay = day;
        selectedMonth = month;
        selectedYear = year;
        resetState();
    }

    /** year, zero-based month, day: the order the automation hands a date in. */
    @Override
    public void setDateTime(int year, int month, int day) {
        // Reorders the arguments into setDate's day, month, year order.
        setDate(day, month, year);
    }

    /** The grid picks dates only: the time of day is not kept (it is reported as 0:00:00). */
    @Override
    public void setTime(int selectedHour, int selectedMin, int selectedSec) {
    }

    @Override
    public void clear() {
        // The shown month stays where it is; only the highlight goes.
        selectedDay = selectedMonth = selectedYear = -1;
        showMonth();
    }

    @Override
    public int getSelectedDay() {
        return selectedDay;
    }

    @Override
    public int getSelectedMonth() {
        return selectedMonth;
    }

    @Override
    public int getSelectedYear() {
        return selectedYear;
    }

    @Override
    public void setStateListener(WidgetState listener) {
        stateListener = listener;
    }

    @Override
    public void setLayoutListener(LayoutRefreshCallback listener) {
        layoutListener = listener;
    }

    /** The inline view's layout changed: the listener lays out again. */
    public void notifyLayout() {
        if (layoutListener != null) {
            layoutListener.onLayoutRefresh();
        }
    }

    /** Shows the shown month again (after a skin or locale change). */
    @Override
    public void refreshState() {
        showMonth();
    }

    /** Back to the month of the selection, or today's when nothing is selected. */
    @Override
    public void resetState() {
        Calendar month = Calendar.getInstance();
        // Both the year and the month must be set; selectedDay is not checked here.
        if (selectedYear != -1 && selectedMonth != -1) {
            // Day 1, so a selection on the 31st does not roll into the next month.
            month.set(selectedYear, selectedMonth, 1);
        }
        shownMonth.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
        showMonth();
    }

    @Override
    public void setHeight(int height) {
        // A subclass may return another view from getGridView, and the height goes to that view. A
        // view with no layout params yet is left unchanged.
        View view = getGridView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    @Override
    public void cleanup() {
        layoutListener = null;
    }
}
