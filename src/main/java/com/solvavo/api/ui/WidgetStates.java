package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

/**
 * The Calendar widget model (type "Calendar"; 035's CalendarWidget view reports its date to it
 * under these keys; WidgetDefaults gives their defaults). dateComponents is {day, month (1-12),
 * year, ...}; a date the user picks is stored back by the view and calls onSelection(widget).
 */
public class WidgetStates extends LuaWidget {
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
    public static final String ON_SELECTION = "onSelection";

    /**
     * These keys are copied from layoutConfig into the widget's own table in the constructor.
     */
    private static final String[] LAYOUT_KEYS = {ATTR_WIDGET_PADDING, ATTR_WIDGET_PADDING_IN_PIXEL, ATTR_WIDGET_MARGIN,
            ATTR_WIDGET_MARGIN_IN_PIXEL, ATTR_WIDGET_CONTAINER_WEIGHT};
    /** Applied in this order when the view is built: the normal skin first, the view's text needs it. */
    private static final String[] VIEW_KEYS = {ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN, CALENDAR_ICON, DATE_FORMAT,
            PLACEHOLDER, DATE_TABLE, ATTR_WIDGET_PADDING, ATTR_WIDGET_ENABLE};

    private transient CalendarWidget calendar;

    public WidgetStates(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(basicConfig, WidgetDefaults.getCalendarDefaults());
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        init(basicConfig, layoutConfig, pspConfig);
        copyKeys(layoutConfig, LAYOUT_KEYS);
        // A given date is checked at construction, and a bad one throws; the converted value is
        // not kept.
        Object date = super.getTable(DATE_TABLE);
        if (date != LuaNil.nil) {
            toDate(date);
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        // The date is checked before it is stored, so a bad one throws and the old value stays.
        if (DATE_TABLE.equals(key) && value != LuaNil.nil && value != null) {
            toDate(value);
        }
        super.setTable(key, value);
        // The view gets changes only after getWidget has set the RESTORE state.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    /**
     * dateComponents {day, month (1-12), year}: the month made zero-based as the view keeps it;
     * a date that does not exist (31 April) is refused.
     */
    static int[] toDate(Object value) {
        // At least three list entries are needed and all three must be Numbers; extra entries are
        // ignored, and intValue truncates 3.7 to 3.
        if (value instanceof LuaTable && ((LuaTable) value).list.size() >= 3) {
            int[] date = new int[3];
            for (int i = 0; i < 3; i++) {
                Object part = ((LuaTable) value).list.get(i);
                if (!(part instanceof Number)) {
                    date = null;
                    break;
                }
                date[i] = ((Number) part).intValue();
            }
            // The check uses a zero-based month, and the returned month stays zero-based: day 15,
            // month 4 gives month index 3.
            if (date != null && CalendarWidget.isValidDate(date[0], date[1] - 1, date[2])) {
                date[1] -= 1;
                return date;
            }
        }
        // This is also thrown when the value is not a table.
        throw new LuaError(101, "Error", "Invalid date for Calendar." + DATE_TABLE + ": {day, month, year} is needed");
    }

    /** The date view (null before getWidget). */
    public CalendarWidget getCalendar() {
        return calendar;
    }

    @Override
    public View getWidget() {
        // The view is built only once; later calls return the same view.
        if (widgetView != null) {
            return widgetView;
        }
        calendar = new CalendarWidget(KonyMain.getActContext());
        calendar.setStateListener(this);
        calendar.setDateChangeListener(new Toggleable() {
            public void onToggled(boolean isChecked) {
                // The handler is read at selection time, so a later change to onSelection is used;
                // it runs asynchronously with this widget as its argument.
                Object handler = WidgetStates.super.getTable(ON_SELECTION);
                if (handler instanceof Function) {
                    ((Function) handler).executeAsync(new Object[]{WidgetStates.this});
                }
            }
        });
        // From here on, setTable passes changes on to the view.
        widgetState = KONY_WIDGET_RESTORE;
        for (String key : VIEW_KEYS) {
            Object value = super.getTable(key);
            // The skin is applied even when nil, so the view always gets at least a plain Skin.
            if (value != LuaNil.nil || key == ATTR_WIDGET_SKIN) {
                applyProperty(key, value);
            }
        }
        // The view is built after its properties are set.
        calendar.build();
        widgetView = calendar.getContainerView();
        // Flex parents place the view by flex params, while box parents use the margins converted
        // to pixels.
        if (isParentTypeFlex()) {
            applyFlexLayout();
        } else {
            Object margin = super.getTable(ATTR_WIDGET_MARGIN);
            if (margin != LuaNil.nil) {
                calendar.applyLayoutBounds(convertMarginsToPixels(margin, parentWidget));
            }
        }
        // Visibility is applied last, once the outer view exists.
        applyProperty(ATTR_WIDGET_ISVISIBLE, super.getTable(ATTR_WIDGET_ISVISIBLE));
        if (KonyMain.widgetIdsEnabled) {
            setWidgetID(calendar);
        }
        return widgetView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        // Before the view exists, values are only stored in the table.
        if (calendar == null || !(key instanceof String)) {
            return;
        }
        // The key is interned so the == tests against the constants match by content.
        String k = ((String) key).intern();
        boolean set = value != null && value != LuaNil.nil;
        if (k == ATTR_WIDGET_SKIN) {
            Skin skin = set ? ThemeManager.resolveThemeProperties(value) : null;
            // A nil skin, or one that does not resolve, becomes a default Skin.
            calendar.setNormalSkin(skin != null ? skin : new Skin());
        } else if (k == ATTR_WIDGET_FOCUS_SKIN) {
            Skin skin = set ? ThemeManager.resolveThemeProperties(value) : null;
            // A focus skin that does not resolve leaves the previous one in place.
            if (skin != null) {
                calendar.setFocusedSkin(skin);
            }
        } else if (k == CALENDAR_ICON) {
            calendar.setIcon(value);
        } else if (k == DATE_FORMAT) {
            // The view reports its SimpleDateFormat back under this key.
            String pattern = value instanceof SimpleDateFormat ? ((SimpleDateFormat) value).toPattern() : String.valueOf(value);
            // An invalid pattern is ignored and the previous one is kept.
            if (CalendarWidget.isValidPattern(pattern)) {
                calendar.setPattern(pattern);
            }
        } else if (k == PLACEHOLDER) {
            // An empty placeholder counts as none.
            calendar.setDisplayPattern(set && value.toString().length() > 0 ? value.toString() : null);
        } else if (k == DATE_TABLE) {
            if (set) {
                // toDate throws for a bad date, and the month it returns is already zero-based.
                int[] date = toDate(value);
                calendar.setDate(date[0], date[1], date[2]);
            } else {
                // nil clears the date shown.
                calendar.clear();
            }
        } else if (k == ATTR_WIDGET_PADDING) {
            if (set) {
                calendar.setPaddingValues(convertPaddingToPixels(value, parentWidget));
            }
        } else if (k == ATTR_WIDGET_ENABLE) {
            // Only Boolean.FALSE disables the view; nil or any other value enables it.
            calendar.setInteractive(!Boolean.FALSE.equals(value));
        } else if (k == ATTR_WIDGET_ISVISIBLE) {
            calendar.setVisibilities(visibilityMode, toVisibility(!Boolean.FALSE.equals(value)));
        } else {
            super.applyProperty(key, value);
        }
    }

    @Override
    public void cleanup() {
        if (calendar != null) {
            // The date picker is closed before cleanup, and calendar is set to null so later
            // applyProperty calls do nothing.
            calendar.closeDatePicker();
            calendar.cleanup();
            calendar = null;
        }
        super.cleanup();
    }

    @Override
    public String getType() {
        return "Calendar";
    }

    @Override
    public Hashtable getProperties() {
        Hashtable properties = new Hashtable();
        properties.put(DATE_TABLE, "table");
        properties.put(DATE_FORMAT, "string");
        properties.put(DISPLAYED_DATE, "string");
        return properties;
    }

    @Override
    public String getWidgetDefaultProperty() {
        return DATE_TABLE;
    }

    @Override
    public boolean isInputWidget() {
        return true;
    }

    @Override
    public void setFocus() {
        if (calendar != null) {
            calendar.setFocus();
        }
    }

    @Override
    public void setWeight() {
        // weightEnabled is set even before the view exists.
        weightEnabled = true;
        Object weight = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
        if (calendar != null && weight instanceof Number) {
            // The weight is a percentage: 50 becomes 0.5.
            calendar.setWeight(((Number) weight).floatValue() / 100f);
        }
    }

    @Override
    public void setFontColor(Object[] args) {
        // Only the first argument is used.
        if (calendar != null && args != null && args.length > 0 && args[0] != null) {
            calendar.setTextColor(ThemeReference.resolveColor(args[0]));
        }
    }

    @Override
    public void setHeight(int height) {
        if (calendar != null) {
            calendar.setHeight(height);
        }
    }

    @Override
    public String toString() {
        return "LuaCalendar: " + super.getTable(ATTR_WIDGET_ID);
    }
}
