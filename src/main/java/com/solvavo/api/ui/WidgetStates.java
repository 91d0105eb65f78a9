package com.solvavo.api.ui;

/**
 * Base of the Calendar widget model (035's CalendarWidget view reports its date to it under these
 * keys; WidgetDefaults gives their defaults). Only the script property names so far.
 */
public abstract class WidgetStates extends LuaWidget {
    public static final String DAY = "day";
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String HOUR = "hour";
    public static final String MINUTE = "minute";
    public static final String SECOND = "second";
    public static final String DATE_FORMAT = "dateFormat";
    public static final String CALENDAR_ICON = "calendarIcon";
    public static final String CALENDAR_MODE = "calendarMode";
    public static final String PLACEHOLDER = "placeholder";
    /** The date as the calendar shows it (in its dateFormat). */
    public static final String DISPLAYED_DATE = "formattedDate";
    /** The date as a table {day, month (1-12), year, hour, minute, second}. */
    public static final String DATE_TABLE = "dateComponents";
}
