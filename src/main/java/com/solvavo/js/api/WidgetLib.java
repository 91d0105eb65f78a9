/*
 * Exposes the voltmx.ui widget classes to scripts in two roles chosen by widgetType. The root
 * instance (null type) names the voltmx.ui namespace and lists one typed instance per class. Each
 * typed instance builds its widget in createInstance and answers method calls in execute.
 * Constructors take a properties table, then optional layout and platform tables. execute handles
 * the methods all widgets share plus the popup and box methods, and passes remaining calls on
 * charts, browsers and maps to their own libraries; anything else fails with error 108.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.BottomSheetWidget;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.api.ui.ChartWidget;
import com.solvavo.api.ui.CheckBoxGroupWidget;
import com.solvavo.api.ui.DataGridWidget;
import com.solvavo.api.ui.Image2Widget;
import com.solvavo.api.ui.ListBoxWidget;
import com.solvavo.api.ui.LuaBox;
import com.solvavo.api.ui.LuaCamera;
import com.solvavo.api.ui.LuaPopUp;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.api.ui.PickerView3;
import com.solvavo.api.ui.RadioButtonGroupWidget;
import com.solvavo.api.ui.SliderWidget2;
import com.solvavo.api.ui.LuaLabel;
import com.solvavo.api.ui.SwitchWidgetModel;
import com.solvavo.api.ui.TextAreaWidget;
import com.solvavo.api.ui.TextBox2;
import com.solvavo.api.ui.ToastWidget;
import com.solvavo.api.ui.WidgetStates;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Arrays;

/**
 * The script's widget classes. The registry's "Widget" entry (no type) lists the widget classes
 * it makes (getClasses): new voltmx.ui.Label / Button / Slider / TextArea2 / TextBox2 / Switch / Image2 / RadioButtonGroup / CheckBoxGroup / ListBox / Map / Browser / PickerView(basic, layout, psp),
 * Calendar(basic, layout, psp), DataGrid(basic, layout, psp), Toast(basic), Camera(basic, layout, psp), Box / ScrollBox(basic, layout, psp) (box.add(widgets...)), BottomSheet(contentWidget), Popup(basic, layout, psp)
 * (popup.add(w...), show(), dismiss()) and Chart2d3d(basic, layout, psp) (chart.setData(values),
 * addData, updateData, setProperties, setEvents: 008 Chart2d3dLibrary; a Map's map.addPin(pin) ... are
 * kony.ui.Map's, MapViewLibrary); their libraries' own methods
 * (toast.show()) reach the instances through the binder. Every widget answers
 * setVisibility(bool[, duration or animation]), setEnabled(bool), setFocus(); its properties are
 * read and written as the widget's table (label.text = "...").
 */
public final class WidgetLib extends JSLibrary {
    private static final String LABEL = "Label";
    private static final String BUTTON = "Button";
    private static final String SLIDER = "Slider";
    private static final String TEXT_AREA = "TextArea2";
    private static final String TEXT_BOX = "TextBox2";
    private static final String SWITCH = "Switch";
    private static final String IMAGE = "Image2";
    private static final String RADIO_GROUP = "RadioButtonGroup";
    private static final String LIST_BOX = "ListBox";
    private static final String CHECK_GROUP = "CheckBoxGroup";
    private static final String MAP = "Map";
    private static final String BROWSER = "Browser";
    private static final String PICKER_VIEW = "PickerView";
    private static final String TOAST = "Toast";
    private static final String BOTTOM_SHEET = "BottomSheet";
    private static final String CALENDAR = "Calendar";
    private static final String DATA_GRID = "DataGrid";
    private static final String POPUP = "Popup";
    private static final String BOX = "Box";
    private static final String SCROLL_BOX = "ScrollBox";
    private static final String CAMERA = "Camera";
    private static final String CHART = "Chart2d3d";

    /**
     * Null for the root instance; otherwise always one of the constants above, since only
     * getClasses passes a type. This lets createInstance compare it by reference.
     */
    private final String widgetType;

    public WidgetLib() {
        this(null);
    }

    private WidgetLib(String widgetType) {
        this.widgetType = widgetType;
    }

    @Override
    public String getNameSpace() {
        // For example, the Button class answers "Button" and the root answers "voltmx.ui".
        return widgetType == null ? "voltmx.ui" : widgetType;
    }

    @Override
    public Library[] getClasses() {
        // Only the root lists classes; a typed instance has no nested classes.
        return widgetType == null ? new Library[]{new WidgetLib(LABEL), new WidgetLib(BUTTON), new WidgetLib(SLIDER), new WidgetLib(TEXT_AREA), new WidgetLib(TEXT_BOX),
                new WidgetLib(SWITCH), new WidgetLib(IMAGE), new WidgetLib(RADIO_GROUP),
                new WidgetLib(LIST_BOX), new WidgetLib(CHECK_GROUP),
                new WidgetLib(MAP), new WidgetLib(BROWSER), new WidgetLib(PICKER_VIEW),
                new WidgetLib(TOAST), new WidgetLib(BOTTOM_SHEET), new WidgetLib(CALENDAR), new WidgetLib(POPUP),
                new WidgetLib(BOX), new WidgetLib(SCROLL_BOX), new WidgetLib(CAMERA), new WidgetLib(CHART), new WidgetLib(DATA_GRID)} : new Library[0];
    }

    @Override
    public Object createInstance(Object[] args) {
        if (widgetType == null) {
            // The root itself cannot be constructed and yields null.
            return null;
        }
        // new voltmx.ui.Button({text: "OK"}) gives args of length 1, so basic is that table and
        // layout and psp are null. A non-table first argument throws error 100 before any widget
        // is made.
        LuaTable basic = properties(args, widgetType);
        LuaTable layout = table(args, 1);
        LuaTable psp = table(args, 2);
        switch (widgetType) {
            case BUTTON:
                return new ButtonWidget(basic, layout, psp);
            case SLIDER:
                return new SliderWidget2(basic, layout, psp);
            case TEXT_AREA:
                return new TextAreaWidget(basic, layout, psp);
            case TEXT_BOX:
                return new TextBox2(basic, layout, psp);
            case SWITCH:
                return new SwitchWidgetModel(basic, layout, psp);
            case IMAGE:
                return new Image2Widget(basic, layout, psp);
            case RADIO_GROUP:
                return new RadioButtonGroupWidget(basic, layout, psp);
            case LIST_BOX:
                return new ListBoxWidget(basic, layout, psp);
            case CHECK_GROUP:
                return new CheckBoxGroupWidget(basic, layout, psp);
            case MAP:
                return new MapWidget(basic, layout, psp);
            case BROWSER:
                return new BrowserWidget(basic, layout, psp);
            case PICKER_VIEW:
                return new PickerView3(basic, layout, psp);
            case CALENDAR:
                return new WidgetStates(basic, layout, psp);
            case DATA_GRID:
                return new DataGridWidget(basic, layout, psp);
            case BOX:
            case SCROLL_BOX:
                // The switch has already matched by equals, and the reference test agrees because
                // widgetType is always the constant object itself; it passes true for ScrollBox
                // and false for Box.
                return new LuaBox(basic, layout, psp, widgetType == SCROLL_BOX);
            case TOAST:
                // A toast takes only the properties table; any layout and platform tables are
                // ignored.
                return new ToastWidget(basic);
            case CAMERA:
                return new LuaCamera(basic, layout, psp);
            case POPUP:
                return new LuaPopUp(basic, layout, psp);
            case CHART:
                return new ChartWidget(basic, layout, psp);
            case BOTTOM_SHEET:
                // Here the first argument must itself be a widget, and the sheet wraps that
                // widget's getWidget() instead of reading it as properties.
                if (!(basic instanceof LuaWidget)) {
                    throw new LuaError(100, "Error", "Invalid parameters for voltmx.ui.BottomSheet: a widget is needed");
                }
                return new BottomSheetWidget(((LuaWidget) basic).getWidget());
            default:
                // Label has no case of its own and arrives here, as would any type without a case.
                return new LuaLabel(basic, layout, psp);
        }
    }

    @Override
    public Object[] execute(String name, Object[] args) {
        // Every call passes the widget as args[0]; a null or empty array, or a non-widget first
        // argument, throws error 101.
        if (args == null || args.length == 0 || !(args[0] instanceof LuaWidget)) {
            throw new LuaError(101, "Error", "Widget." + name + " needs a widget");
        }
        LuaWidget widget = (LuaWidget) args[0];
        // Interning makes the == comparisons with the string literals below valid, since literals
        // are interned too.
        String method = name.intern();
        // The three-argument form is tested first so that the duration or animation argument is
        // kept. A setVisibility or setEnabled call whose flag is not a Boolean matches neither
        // branch and falls through to the later ones.
        if (method == "setVisibility" && args.length > 2 && args[1] instanceof Boolean) {
            widget.setVisibility((Boolean) args[1], args[2]);
        } else if (method == "setVisibility" && args.length > 1 && args[1] instanceof Boolean) {
            widget.setVisibility((Boolean) args[1]);
        } else if (method == "setEnabled" && args.length > 1 && args[1] instanceof Boolean) {
            widget.setEnabled((Boolean) args[1]);
        } else if (method == "setFocus") {
            widget.setFocus();
        } else if (method == "animate") {
            // Absent arguments are passed as null, so widget.animate() calls setAnimation(null,
            // null, null).
            widget.setAnimation(args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
        } else if (widget instanceof LuaPopUp && (method == "show" || method == "dismiss" || method == "add")) {
            // show and dismiss take no arguments; add receives the whole argument array, with the
            // popup itself at index 0.
            if (method == "show") {
                ((LuaPopUp) widget).show();
            } else if (method == "dismiss") {
                ((LuaPopUp) widget).dismiss();
            } else {
                ((LuaPopUp) widget).add(args);
            }
        } else if (method == "add" && widget instanceof LuaBox) {
            ((LuaBox) widget).add(Arrays.copyOfRange(args, 1, args.length));
        } else if (widget instanceof ChartWidget) {
            // A fresh library instance gets the unchanged name and arguments, and its results are
            // returned as they are.
            return new Chart2d3dLibrary().execute(name, args);
        } else if (widget instanceof BrowserWidget) {
            return new WebWidgetLibrary().execute(name, args);
        } else if (widget instanceof MapWidget) {
            return new MapViewLibrary().execute(name, args);
        } else {
            // For example, an unknown method on a label throws error 108 naming widget.getType()
            // and the method.
            throw new LuaError(108, "Error", "No such method: " + widget.getType() + "." + name);
        }
        // The methods handled in this class produce no results.
        return null;
    }

    /** The first constructor argument of a voltmx.ui widget class: its table of properties. */
    static LuaTable properties(Object[] args, String className) {
        // The error 100 message names the class, for example "voltmx.ui.Slider".
        if (args == null || args.length == 0 || !(args[0] instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid parameters for voltmx.ui." + className + ": a table of properties is needed");
        }
        return (LuaTable) args[0];
    }

    /** Argument i when it is a table (a constructor's layout and platform tables may be left out), else null. */
    static LuaTable table(Object[] args, int i) {
        // Expects args to be non-null, which properties has already checked on every path through
        // createInstance.
        return args.length > i && args[i] instanceof LuaTable ? (LuaTable) args[i] : null;
    }
}
