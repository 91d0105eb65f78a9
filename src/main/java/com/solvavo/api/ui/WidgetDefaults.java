/*
 * Builds, caches and hands out one table of default attribute values for each kind of widget, from
 * labels and buttons to forms and flex containers. Each getter checks its own static field and
 * fills a new Hashtable on the first call only; every later call returns that same instance. Keys
 * come from constants on the widget classes, or from a few literal strings. Values are Strings,
 * Booleans, Doubles, or LuaTables built by the two private helpers. No call order is needed,
 * because any getter can be the first one called.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

import app.animation.FlexContainer;
import app.animation.PageControlKeys;

/**
 * Holds no instance state; every default table lives in a static field, so all callers in the
 * process share the same maps.
 */
public final class WidgetDefaults
{

    /**
     * Sets up nothing, because all data and behaviour here are static; callers reach the defaults
     * through the class, and an instance adds nothing.
     */
    public WidgetDefaults()
    {
    }

    /**
     * Returns a new four-entry LuaTable holding top, right, bottom and left in that call order,
     * each widened from int to double. For example, createMarginTable(6, 6, 6, 6) from the button
     * getter yields 6.0, 6.0, 6.0, 6.0. Each call makes a separate table, so no two widget kinds
     * share a margin table.
     */
    private static LuaTable createMarginTable(int top, int right, int bottom, int left)
    {
        LuaTable middle = new LuaTable();
        // The cast keeps each side as a double, the same numeric form the getters use for their
        // other numbers, such as 100D and 5D.
        middle.add((double)top);
        middle.add((double)right);
        middle.add((double)bottom);
        middle.add((double)left);
        return middle;
    }

    /**
     * Has the same body as createMarginTable, so the result depends only on the four arguments and
     * not on which helper is called. For example, the text box's createPaddingTable(3, 6, 1, 6)
     * gives top 3.0, right 6.0, bottom 1.0 and left 6.0.
     */
    private static LuaTable createPaddingTable(int top, int right, int bottom, int left)
    {
        LuaTable middle = new LuaTable();
        middle.add((double)top);
        middle.add((double)right);
        middle.add((double)bottom);
        middle.add((double)left);
        return middle;
    }

    /**
     * Lazily builds the label table on the first call and returns the cached one afterwards; every
     * other getter below follows this same check, build and return pattern.
     */
    public static Hashtable getLabelDefaults()
    {
        // A null field is the only sign that the table has not been built yet; nothing here ever
        // sets a field back to null.
        if (labelDefaults == null)
        {
            // The field is assigned before any entry is added, so if a put throws, later calls
            // return the partly filled table instead of building again.
            labelDefaults = new Hashtable<>();
            // Hashtable rejects null keys and values, so each key constant used here must be
            // non-null when this first runs.
            labelDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "Label");
            labelDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slLabel");
            labelDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            labelDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5D);
            labelDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 4D);
            labelDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            labelDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            // Margin is 1 on every side while padding is 0, so the two tables hold 1.0 and 0.0 in
            // each position.
            labelDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(1, 1, 1, 1));
            // Each margin or padding table is paired with an in-pixel flag; every getter here that
            // sets one of these flags sets it to FALSE.
            labelDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            labelDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            labelDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
            labelDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, Boolean.FALSE);
            // The last two keys come from LuaLabel rather than LuaWidget; they hold label-only
            // switches.
            labelDefaults.put(LuaLabel.textCopyableKey, Boolean.FALSE);
            labelDefaults.put(LuaLabel.wrappingKey, Boolean.TRUE);
        }
        // The cached map itself is returned, not a copy, so a caller that changes it changes the
        // defaults for every later caller.
        return labelDefaults;
    }

    /**
     * Lazily builds the button defaults; this is the only getter in the class that also sets
     * ATTR_WIDGET_FOCUS_SKIN.
     */
    public static Hashtable getButtonDefaults()
    {
        if (buttonDefaults == null)
        {
            buttonDefaults = new Hashtable<>();
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "Testthis");
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slButtonGlossBlue");
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_FOCUS_SKIN, "slButtonGlossRed");
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5D);
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 5D);
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            // Buttons get padding 4 and margin 6 on every side, the largest margin set by any
            // getter here.
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(4, 4, 4, 4));
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(6, 6, 6, 6));
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, Boolean.FALSE);
            // The enabled flag is keyed by a constant from ButtonWidget, not from LuaWidget.
            buttonDefaults.put(ButtonWidget.enabledKey, Boolean.TRUE);
        }
        return buttonDefaults;
    }

    /**
     * Lazily builds the image defaults; the order of the puts below has no effect, because a
     * Hashtable keeps no insertion order.
     */
    public static Hashtable getImageDefaults()
    {
        if (imageDefaults == null)
        {
            imageDefaults = new Hashtable<>();
            imageDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            imageDefaults.put(ImageWidget.placeholderImageKey, "imagedrag.png");
            imageDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            imageDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            imageDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            imageDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            // The scale mode is a numeric code written as 2.0D, which is the same Double value as
            // 2D.
            imageDefaults.put(ImageWidget.scaleModeKey, 2.0D);
            imageDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            imageDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5D);
        }
        return imageDefaults;
    }

    /**
     * Lazily builds the rich-text defaults, with zero padding and margin on every side.
     */
    public static Hashtable getRichTextDefaults()
    {
        if (richTextDefaults == null)
        {
            richTextDefaults = new Hashtable<>();
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slRichText");
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "RichText");
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5D);
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 4D);
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, Boolean.FALSE);
        }
        return richTextDefaults;
    }

    /**
     * Lazily builds the text-box defaults; the text-entry keys come from TextBoxWidget constants.
     */
    public static Hashtable getTextBoxDefaults()
    {
        if (textBoxDefaults == null)
        {
            textBoxDefaults = new Hashtable<>();
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slTextBox");
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            textBoxDefaults.put(TextBoxWidget.textKey, "to verify the text field");
            textBoxDefaults.put(TextBoxWidget.textInputModeKey, "A");
            // The maximum length and the keyboard type are both stored as the Double 0.0, the same
            // numeric form as the rest of the table.
            textBoxDefaults.put(TextBoxWidget.maxTextLengthKey, 0D);
            textBoxDefaults.put(TextBoxWidget.secureTextEntryKey, Boolean.FALSE);
            textBoxDefaults.put(TextBoxWidget.keyboardTypeKey, 0D);
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5D);
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 4D);
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            // The only uneven padding in the class, apart from the tab table: 3 on top, 6 on the
            // right, 1 on the bottom and 6 on the left.
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(3, 6, 1, 6));
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
            textBoxDefaults.put(TextBoxWidget.autoCapitalizeKey, 3D);
            textBoxDefaults.put(TextBoxWidget.autoCorrectKey, Boolean.FALSE);
            // The control type is a plain string value, not a number.
            textBoxDefaults.put(TextBoxWidget.controlTypeKey, "textbox");
        }
        return textBoxDefaults;
    }

    /**
     * Lazily builds the text-area defaults; these keys come from TextAreaWidget's PROP_ constants,
     * not from the key fields that the text box uses.
     */
    public static Hashtable getTextAreaDefaults()
    {
        if (textAreaDefaults == null)
        {
            textAreaDefaults = new Hashtable<>();
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slTextArea");
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            textAreaDefaults.put(TextAreaWidget.PROP_TEXT, "Textarea text ");
            textAreaDefaults.put(TextAreaWidget.PROP_TEXT_INPUT_MODE, "A");
            textAreaDefaults.put(TextAreaWidget.PROP_MAX_TEXT_LENGTH, 0D);
            textAreaDefaults.put(TextAreaWidget.PROP_SECURE_TEXT_ENTRY, Boolean.FALSE);
            textAreaDefaults.put(TextAreaWidget.PROP_KEYBOARD_STYLE, 0D);
            textAreaDefaults.put(TextAreaWidget.PROP_AUTO_CAPITALIZE, 3D);
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5D);
            // The content alignment code is 1D here, where the text box, label and rich text use
            // 4D.
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 1D);
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            // Padding and margin are both 2 on every side, so each table holds 2.0 four times.
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(2, 2, 2, 2));
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(2, 2, 2, 2));
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
        }
        return textAreaDefaults;
    }

    /**
     * Lazily builds the slider defaults, mixing literal string keys with constants from
     * SliderWidget2.
     */
    public static Hashtable getSliderDefaults()
    {
        if (sliderDefaults == null)
        {
            sliderDefaults = new Hashtable<>();
            // The range keys are literal strings, so renaming one means matching its exact text
            // wherever the key is read.
            sliderDefaults.put("min", 0D);
            sliderDefaults.put("max", 100D);
            sliderDefaults.put("step", 1D);
            // The starting value 40 lies within min 0 and max 100, and sits on a step boundary,
            // since 40 = 0 + 40 × 1.
            sliderDefaults.put(SliderWidget2.SELECTED_VALUE_KEY, 40D);
            sliderDefaults.put(SliderWidget2.LEFT_SKIN_KEY, "slSliderLeftBlue");
            sliderDefaults.put(SliderWidget2.RIGHT_SKIN_KEY, "slSliderRightBlue");
            sliderDefaults.put(SliderWidget2.THUMB_IMAGE_KEY, "slider_android.png");
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5D);
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, Boolean.FALSE);
            // Line defaults also use the literal key "thickness", set to 1D there; each is stored
            // in its own table, so the two values never clash.
            sliderDefaults.put("thickness", 15D);
        }
        return sliderDefaults;
    }

    /**
     * Lazily builds the calendar defaults; the date and time parts are keyed by WidgetStates
     * constants and stored as Doubles.
     */
    public static Hashtable getCalendarDefaults()
    {
        if (calendarDefaults == null)
        {
            calendarDefaults = new Hashtable<>();
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slCalendar");
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            calendarDefaults.put(WidgetStates.DAY, 0D);
            calendarDefaults.put(WidgetStates.MONTH, 8D);
            calendarDefaults.put(WidgetStates.YEAR, 2014D);
            calendarDefaults.put(WidgetStates.HOUR, 0D);
            calendarDefaults.put(WidgetStates.MINUTE, 0D);
            calendarDefaults.put(WidgetStates.SECOND, 0D);
            // The date format is kept as a plain pattern string.
            calendarDefaults.put(WidgetStates.DATE_FORMAT, "dd/MM/yyyy");
            calendarDefaults.put(WidgetStates.PLACEHOLDER, "");
            calendarDefaults.put(WidgetStates.CALENDAR_ICON, "calbtn.png");
            calendarDefaults.put(WidgetStates.CALENDAR_MODE, 1D);
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5D);
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 5D);
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            // Vertical expand is put before horizontal expand here, which changes nothing, because
            // a Hashtable has no order.
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, Boolean.FALSE);
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
        }
        return calendarDefaults;
    }

    /**
     * Lazily builds the data-grid defaults, with four row and header skins and a margin of 4 on
     * every side.
     */
    public static Hashtable getDataGridDefaults()
    {
        if (dataGridDefaults == null)
        {
            dataGridDefaults = new Hashtable<>();
            dataGridDefaults.put(DataGridWidget.headerSkinKey, "slDataGridHead");
            dataGridDefaults.put(DataGridWidget.rowSkinKey, "slDataGridRow");
            dataGridDefaults.put(DataGridWidget.rowFocusSkinKey, "slDataGridFocusedRow");
            dataGridDefaults.put(DataGridWidget.alternateRowSkinKey, "slDataGridAltRow");
            dataGridDefaults.put(DataGridWidget.showColumnHeadersKey, Boolean.TRUE);
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            dataGridDefaults.put(DataGridWidget.multiSelectKey, Boolean.FALSE);
            // The header and row alignment codes, 3D and 4D, are stored as separate keys from the
            // widget's own ATTR_WIDGET_ALIGN.
            dataGridDefaults.put(DataGridWidget.headerAlignKey, 3D);
            dataGridDefaults.put(DataGridWidget.rowAlignKey, 4D);
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5D);
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 5D);
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(4, 4, 4, 4));
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            // The grid line colour is stored as a hex text string and is not parsed here.
            dataGridDefaults.put(DataGridWidget.gridLineColorKey, "F4F4F4");
        }
        return dataGridDefaults;
    }

    /**
     * Lazily builds the check-box-group defaults, with zero padding and margin.
     */
    public static Hashtable getCheckBoxGroupDefaults()
    {
        if (checkBoxGroupDefaults == null)
        {
            checkBoxGroupDefaults = new Hashtable<>();
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slCheckBoxGroup");
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5D);
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            // The orientation value is read from CheckBoxGroupWidget once, on the first call, and
            // stored in the table.
            checkBoxGroupDefaults.put(CheckBoxGroupWidget.itemOrientationKey, CheckBoxGroupWidget.defaultOrientation);
        }
        return checkBoxGroupDefaults;
    }

    /**
     * Lazily builds the line defaults: a skin, visibility, zero margin and a thickness of 1.0.
     */
    public static Hashtable getLineDefaults()
    {
        if (lineDefaults == null)
        {
            lineDefaults = new Hashtable<>();
            lineDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slLine");
            lineDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            lineDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            lineDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            lineDefaults.put("thickness", 1D);
        }
        return lineDefaults;
    }

    /** The switch starts visible and off: selectedIndex 1 is "off", 0 is "on". */
    public static Hashtable getSwitchDefaults()
    {
        // Follows the same lazy pattern, building the switch table once with two entries.
        if (switchDefaults == null)
        {
            switchDefaults = new Hashtable<>();
            switchDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            // The index key is a literal string, so it has to match the text used wherever the
            // switch reads it.
            switchDefaults.put("selectedIndex", 1D);
        }
        return switchDefaults;
    }

    /**
     * Unlike most getters, this returns the typed Hashtable<String, Object>, and its keys are the
     * constants as declared on ListBoxWidget.
     */
    public static Hashtable<String, Object> getListBoxDefaults()
    {
        if (listBoxDefaults == null)
        {
            listBoxDefaults = new Hashtable<>();
            listBoxDefaults.put(ListBoxWidget.ATTR_WIDGET_SKIN, "slListBox");
            listBoxDefaults.put(ListBoxWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            listBoxDefaults.put(ListBoxWidget.ATTR_WIDGET_ALIGNMENT, 5D);
            listBoxDefaults.put(ListBoxWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            listBoxDefaults.put(ListBoxWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            listBoxDefaults.put(ListBoxWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            listBoxDefaults.put(ListBoxWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            listBoxDefaults.put(ListBoxWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            listBoxDefaults.put(ListBoxWidget.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
            listBoxDefaults.put(ListBoxWidget.ATTR_WIDGET_VEXPAND, Boolean.FALSE);
            // Drop-down mode is on by default, and the view type code is 0.0.
            listBoxDefaults.put(ListBoxWidget.dropDownKey, Boolean.TRUE);
            listBoxDefaults.put(ListBoxWidget.viewTypeKey, 0D);
        }
        return listBoxDefaults;
    }

    /**
     * Lazily builds the radio-button-group defaults, keyed by constants on RadioButtonGroupWidget.
     */
    public static Hashtable<String, Object> getRadioButtonGroupDefaults()
    {
        if (radioButtonGroupDefaults == null)
        {
            radioButtonGroupDefaults = new Hashtable<>();
            radioButtonGroupDefaults.put(RadioButtonGroupWidget.ATTR_WIDGET_SKIN, "slRadioButtonGroup");
            radioButtonGroupDefaults.put(RadioButtonGroupWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            radioButtonGroupDefaults.put(RadioButtonGroupWidget.ATTR_WIDGET_ALIGNMENT, 5D);
            radioButtonGroupDefaults.put(RadioButtonGroupWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            radioButtonGroupDefaults.put(RadioButtonGroupWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            radioButtonGroupDefaults.put(RadioButtonGroupWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            radioButtonGroupDefaults.put(RadioButtonGroupWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            radioButtonGroupDefaults.put(RadioButtonGroupWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            radioButtonGroupDefaults.put(RadioButtonGroupWidget.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
            radioButtonGroupDefaults.put(RadioButtonGroupWidget.ATTR_WIDGET_VEXPAND, Boolean.FALSE);
            // The orientation is copied from RadioButtonGroupWidget once, on the first call, in
            // the same way as for the check-box group.
            radioButtonGroupDefaults.put(RadioButtonGroupWidget.itemOrientationKey, RadioButtonGroupWidget.defaultOrientation);
        }
        return radioButtonGroupDefaults;
    }

    /**
     * Lazily builds the picker-view defaults: a skin, visibility, weight, zero margin and
     * horizontal expand.
     */
    public static Hashtable<String, Object> getPickerViewDefaults()
    {
        if (pickerViewDefaults == null)
        {
            pickerViewDefaults = new Hashtable<>();
            pickerViewDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slPickerView");
            pickerViewDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            pickerViewDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            pickerViewDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            pickerViewDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            pickerViewDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
        }
        return pickerViewDefaults;
    }

    /**
     * Lazily builds the page-control defaults, keyed by constants from PageControlKeys.
     */
    public static Hashtable<String, Object> getPageControlDefaults()
    {
        if (pageControlDefaults == null)
        {
            pageControlDefaults = new Hashtable<>();
            pageControlDefaults.put(PageControlKeys.normalSkinKey, "seg2Normal");
            pageControlDefaults.put(PageControlKeys.focusSkinKey, "seg2Focus");
            pageControlDefaults.put(PageControlKeys.headerSkinKey, "sliPhoneSegmentHeader");
            pageControlDefaults.put(PageControlKeys.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            pageControlDefaults.put(PageControlKeys.separatorRequiredKey, Boolean.TRUE);
            pageControlDefaults.put(PageControlKeys.separatorThicknessKey, 1D);
            // The separator colour is a hex text string that is stored as is.
            pageControlDefaults.put(PageControlKeys.separatorColorKey, "E9E9E900");
            pageControlDefaults.put(PageControlKeys.viewTypeKey, 0D);
            pageControlDefaults.put(PageControlKeys.editModeKey, Boolean.FALSE);
            pageControlDefaults.put(PageControlKeys.showHeaderKey, Boolean.FALSE);
            pageControlDefaults.put(PageControlKeys.retainSelectionKey, Boolean.FALSE);
            // The page indicator is on, and the next two entries name its on and off dot images.
            pageControlDefaults.put(PageControlKeys.needPageIndicatorKey, Boolean.TRUE);
            pageControlDefaults.put(PageControlKeys.pageOnDotImageKey, "pageOnDot.png");
            pageControlDefaults.put(PageControlKeys.pageOffDotImageKey, "pageOffDot.png");
            pageControlDefaults.put(PageControlKeys.selectionBehaviorKey, 0D);
            pageControlDefaults.put(PageControlKeys.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            pageControlDefaults.put(PageControlKeys.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            pageControlDefaults.put(PageControlKeys.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            pageControlDefaults.put(PageControlKeys.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
        }
        return pageControlDefaults;
    }

    /**
     * Lazily builds the camera defaults; the last three keys come from CameraWidget.
     */
    public static Hashtable getCameraDefaults()
    {
        if (cameraDefaults == null)
        {
            cameraDefaults = new Hashtable<>();
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slCamera");
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "Camera");
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5D);
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 4D);
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, Boolean.FALSE);
            cameraDefaults.put(CameraWidget.scaleToFitKey, Boolean.FALSE);
            // The compression level is stored as the Double 1.0.
            cameraDefaults.put(CameraWidget.compressionLevelKey, 1D);
            cameraDefaults.put(CameraWidget.enableOverlayKey, Boolean.FALSE);
        }
        return cameraDefaults;
    }

    /**
     * Lazily builds the browser defaults; the five browser-specific keys come from BrowserWidget.
     */
    public static Hashtable getBrowserDefaults()
    {
        if (browserDefaults == null)
        {
            browserDefaults = new Hashtable<>();
            // The HTML content starts as the plain word shown here.
            browserDefaults.put(BrowserWidget.htmlContentKey, "Browser");
            browserDefaults.put(BrowserWidget.detectTelephoneKey, Boolean.FALSE);
            browserDefaults.put(BrowserWidget.screenLevelWidgetKey, Boolean.FALSE);
            browserDefaults.put(BrowserWidget.enableZoomKey, Boolean.TRUE);
            browserDefaults.put(BrowserWidget.enableCacheKey, Boolean.TRUE);
            browserDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            browserDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            browserDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            browserDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
        }
        return browserDefaults;
    }

    /**
     * Lazily builds the map defaults; the map-specific keys come from MapWidget.
     */
    public static Hashtable getMapDefaults()
    {
        if (mapDefaults == null)
        {
            mapDefaults = new Hashtable<>();
            mapDefaults.put(MapWidget.mapProviderKey, 0D);
            mapDefaults.put(MapWidget.defaultPinImageKey, "pinb.png");
            mapDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            mapDefaults.put(MapWidget.showCurrentLocationKey, Boolean.FALSE);
            // The map height, zoom level, provider and map type are all numeric codes stored as
            // Doubles.
            mapDefaults.put(MapWidget.mapHeightKey, 80D);
            mapDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            mapDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            mapDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            mapDefaults.put(MapWidget.showZoomControlKey, Boolean.TRUE);
            mapDefaults.put(MapWidget.zoomLevelKey, 15D);
            mapDefaults.put(MapWidget.mapTypeKey, 1D);
        }
        return mapDefaults;
    }

    /**
     * Lazily builds the tab defaults, using skin, view-type and header-height keys from TabPane.
     */
    public static Hashtable getTabDefaults()
    {
        if (tabDefaults == null)
        {
            tabDefaults = new Hashtable<>();
            tabDefaults.put(TabPane.activeSkinKey, "tabCanvas");
            tabDefaults.put(TabPane.inactiveSkinKey, "tabCanvasInactive");
            tabDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            tabDefaults.put(TabPane.viewTypeKey, 2D);
            tabDefaults.put(TabPane.slidingKey, Boolean.FALSE);
            tabDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0, 0, 0, 0));
            tabDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, Boolean.FALSE);
            // Padding is 5 at the top and bottom and 0 on the right and left, so the table holds
            // 5.0, 0.0, 5.0 and 0.0.
            tabDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(5, 0, 5, 0));
            tabDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            tabDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5D);
            tabDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            // The tab header height is stored as the Double 64.0.
            tabDefaults.put(TabPane.tabHeaderHeightKey, 64D);
        }
        return tabDefaults;
    }

    /**
     * Lazily builds the form defaults, most of them keyed by constants from LuaForm.
     */
    public static Hashtable getFormDefaults()
    {
        if (formDefaults == null)
        {
            formDefaults = new Hashtable<>();
            formDefaults.put(LuaForm.formTypeKey, 0D);
            formDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slForm");
            formDefaults.put(LuaForm.scrollableKey, Boolean.TRUE);
            formDefaults.put(LuaForm.fullScreenKey, Boolean.FALSE);
            formDefaults.put(LuaForm.layoutKey, 0D);
            formDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            formDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, Boolean.FALSE);
            formDefaults.put(LuaForm.showTitleBarKey, Boolean.TRUE);
            formDefaults.put(LuaForm.titleBarSkinKey, "slTitleBar");
            formDefaults.put(LuaForm.titleBarAlignKey, 0D);
            formDefaults.put(LuaForm.titleBarTypeKey, 1D);
            formDefaults.put(LuaForm.needsAppMenuKey, Boolean.FALSE);
            formDefaults.put(LuaForm.retainScrollPositionKey, Boolean.FALSE);
            formDefaults.put(LuaForm.preventBackKey, Boolean.FALSE);
            // The same transition table serves both transition attributes
            LuaTable newTable = new LuaTable();
            // This table stores its value under a string key, unlike the margin and padding
            // tables, whose four values are added in order.
            newTable.setTable("formTransition", "None");
            formDefaults.put(LuaForm.inTransitionKey, newTable);
            // Because both keys hold the same LuaTable instance, a change made through either key
            // shows up through the other.
            formDefaults.put(LuaForm.outTransitionKey, newTable);
        }
        return formDefaults;
    }

    /**
     * Lazily builds the flex-box defaults, keyed by FlexContainer constants; its alignment code is
     * 1D, where most other widgets use 5D.
     */
    public static Hashtable getFlexBoxDefaults()
    {
        if (flexBoxDefaults == null)
        {
            flexBoxDefaults = new Hashtable<>();
            flexBoxDefaults.put(FlexContainer.ATTR_WIDGET_SKIN, "slFbox");
            flexBoxDefaults.put(FlexContainer.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            flexBoxDefaults.put(FlexContainer.layoutTypeKey, 1D);
            // Clip bounds is on by default.
            flexBoxDefaults.put(FlexContainer.clipBoundsKey, Boolean.TRUE);
            flexBoxDefaults.put(FlexContainer.ATTR_WIDGET_ALIGN, 1D);
            flexBoxDefaults.put(FlexContainer.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            flexBoxDefaults.put(FlexContainer.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            flexBoxDefaults.put(FlexContainer.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
            flexBoxDefaults.put(FlexContainer.ATTR_WIDGET_VEXPAND, Boolean.FALSE);
        }
        return flexBoxDefaults;
    }

    /**
     * Lazily builds the flex-scroll-box defaults, adding scrolling, scroll direction, scroll
     * indicator and z-index keys to the flex-box set.
     */
    public static Hashtable getFlexScrollBoxDefaults()
    {
        if (flexScrollBoxDefaults == null)
        {
            flexScrollBoxDefaults = new Hashtable<>();
            flexScrollBoxDefaults.put(FlexContainer.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
            flexScrollBoxDefaults.put(FlexContainer.ATTR_WIDGET_SKIN, "slFSbox");
            flexScrollBoxDefaults.put(FlexContainer.enableScrollingKey, Boolean.TRUE);
            flexScrollBoxDefaults.put(FlexContainer.scrollDirectionKey, 1D);
            flexScrollBoxDefaults.put(FlexContainer.horizontalScrollIndicatorKey, Boolean.TRUE);
            flexScrollBoxDefaults.put(FlexContainer.verticalScrollIndicatorKey, Boolean.TRUE);
            // This is the only getter here that sets ATTR_WIDGET_ZINDEX.
            flexScrollBoxDefaults.put(FlexContainer.ATTR_WIDGET_ZINDEX, 1D);
            // This entry stores an Integer; the later put for the same key replaces it.
            flexScrollBoxDefaults.put(FlexContainer.layoutTypeKey, 1);
            flexScrollBoxDefaults.put(FlexContainer.clipBoundsKey, Boolean.TRUE);
            flexScrollBoxDefaults.put(FlexContainer.ATTR_WIDGET_ALIGN, 1D);
            flexScrollBoxDefaults.put(FlexContainer.ATTR_WIDGET_CONTAINER_WEIGHT, 100D);
            flexScrollBoxDefaults.put(FlexContainer.ATTR_WIDGET_PADDING, createPaddingTable(0, 0, 0, 0));
            flexScrollBoxDefaults.put(FlexContainer.ATTR_WIDGET_HEXPAND, Boolean.TRUE);
            flexScrollBoxDefaults.put(FlexContainer.ATTR_WIDGET_VEXPAND, Boolean.FALSE);
            // Hashtable.put replaces the earlier value under layoutTypeKey, so the stored layout
            // type is the Double 1.0, the same as in the flex-box table.
            flexScrollBoxDefaults.put(FlexContainer.layoutTypeKey, 1D);
        }
        return flexScrollBoxDefaults;
    }

    /**
     * There is one cache field per getter, and each stays null until its getter first runs. The
     * null initializers run during class initialization, before any getter can be called, so they
     * never discard a built table.
     */
    private static Hashtable<String, Object> labelDefaults = null;
    private static Hashtable<String, Object> buttonDefaults = null;
    private static Hashtable<String, Object> imageDefaults = null;
    private static Hashtable<String, Object> richTextDefaults = null;
    private static Hashtable<String, Object> textBoxDefaults = null;
    private static Hashtable<String, Object> textAreaDefaults = null;
    private static Hashtable<String, Object> sliderDefaults = null;
    private static Hashtable<String, Object> calendarDefaults = null;
    private static Hashtable<String, Object> dataGridDefaults = null;
    private static Hashtable<String, Object> checkBoxGroupDefaults = null;
    private static Hashtable<String, Object> lineDefaults = null;
    private static Hashtable<String, Object> switchDefaults = null;
    private static Hashtable<String, Object> listBoxDefaults = null;
    private static Hashtable<String, Object> radioButtonGroupDefaults = null;
    private static Hashtable<String, Object> pickerViewDefaults = null;
    private static Hashtable<String, Object> cameraDefaults = null;
    private static Hashtable<String, Object> browserDefaults = null;
    private static Hashtable<String, Object> mapDefaults = null;
    private static Hashtable<String, Object> tabDefaults = null;
    private static Hashtable<String, Object> pageControlDefaults = null;
    private static Hashtable<String, Object> formDefaults = null;
    private static Hashtable<String, Object> flexBoxDefaults = null;
    private static Hashtable<String, Object> flexScrollBoxDefaults = null;
}
