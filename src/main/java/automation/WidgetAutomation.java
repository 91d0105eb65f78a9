/*
 * Drives the app's widgets from an automation thread. Each public entry point resolves a widget
 * path with AutomationUtil.findWidget on the calling thread, posts a runnable to the main thread,
 * and blocks on the shared uiLock monitor until that runnable calls notify. The runnable checks
 * the widget's type, then performs the action: text entry, injected touches, selections, property
 * writes, event dispatch, menu, dialog, map or camera work. Refusals, such as a wrong widget type,
 * raise LuaError 208 inside the runnable. Exceptions on the calling thread within the try become
 * LuaError 200, while an interrupt is only printed. The map clicks use runMapTask, whose posted
 * tasks notify uiLock themselves.
 */
package automation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.CheckGroup;
import com.solvavo.api.ui.CheckItem;
import app.ar.MapCalloutTask;
import app.ar.MapPinFocusTask;
import app.ar.MapTapTask;

import com.solvavo.api.ui.KonyMap;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.MenuEntry;
import com.solvavo.api.ui.MenuHandler;
import com.solvavo.api.ui.PickerView;
import com.solvavo.api.ui.KonyRadioGroup;
import com.solvavo.api.ui.ListBoxWidget;
import com.solvavo.api.ui.LuaCamera;
import com.solvavo.api.ui.LuaLabel;
import com.solvavo.api.ui.WidgetStates;
import com.solvavo.api.ui.DataGrid;
import com.solvavo.api.ui.CalendarWidget;
import com.solvavo.api.ui.Image2Widget;
import com.solvavo.api.io.RawBytes;
import app.animation.FlexNativeView.FlexUnits;
import com.solvavo.api.ui.SliderWidget;
import com.solvavo.api.ui.SwitchView;
import com.solvavo.api.ui.TextAreaView;
import com.solvavo.api.ui.TextFieldView;
import com.solvavo.api.ui.AlertDialogWrapper;
import com.solvavo.api.ui.CheckBoxGroupWidget;
import com.solvavo.api.ui.SliderWidget2;
import com.solvavo.api.ui.TextAreaWidget;
import com.solvavo.api.ui.TextBox2;
import com.solvavo.api.ui.PickerView2;
import com.solvavo.api.ui.TypeNamed;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * All members are static and the only state is uiLock, so every method is a self-contained
 * blocking round trip from the calling thread to the main thread and back.
 */
public final class WidgetAutomation {
    // Monitor that blocks the calling thread until the runnable posted to the UI thread has finished.
    public static final Object uiLock;

    static {
        // The monitor is created once when the class loads and is shared by every method here,
        // including the map tasks posted through runMapTask, which notify it themselves.
        uiLock = new Object();
    }

    /**
     * Taps the widget's automation view at offset (0, 0) through TouchInjector. A path that
     * resolves to no widget is not an error: the round trip completes with nothing done.
     */
    public static void tapWidget(Object[] widgetpath) {
        final LuaWidget workingWidget;
        // findWidget runs on the calling thread, outside the try, so anything it throws reaches
        // the caller unchanged instead of being rewrapped as error 200; every method here resolves
        // its path the same way.
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            // The caller takes uiLock before posting. The runnable's own synchronized block cannot
            // start until the wait below releases the monitor, so its notify can never fire before
            // the caller is waiting and be lost.
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null) {
                                View _widget = workingWidget.getViewForAutomation();
                                TouchInjector.tapAt(_widget, 0.0F, 0.0F);
                            }
                            // notify only marks the caller as ready to wake. The caller actually
                            // resumes after this synchronized block exits and frees the monitor,
                            // so anything placed after notify inside the block still runs first.
                            uiLock.notify();
                        }
                    }
                });
                // wait has no timeout, so the calling thread stays blocked until the runnable
                // notifies. When wait returns, the caller holds the monitor again and then leaves
                // the synchronized block.
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            // An interrupt ends the wait early. The trace is printed and the method returns
            // normally, whether or not the runnable has run yet.
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            // Only exceptions thrown on the calling thread inside the try arrive here, such as one
            // from posting the runnable. They are rewrapped as error 200, with the original's
            // toString as the detail text.
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Types text into a TextBox2 or TextArea2 by growing the field's content one character at a
     * time. Other widget types are refused with 208, and a path that finds no widget does nothing.
     */
    public static void enterText(Object[] widgetpath, final String text) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);

        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null) {
                                // intern() returns the canonical copy of the type string. Because
                                // string literals are interned as well, the == tests against
                                // literals below compare contents, not just identity.
                                String _widgetType = workingWidget.getType().intern();
                                if (_widgetType == "TextBox2" || _widgetType == "TextArea2") {
                                    View _textWidget = workingWidget.getViewForAutomation();
                                    // A TextFieldView exposes its EditText through getInputView;
                                    // any other view is treated as a TextAreaView and unwrapped
                                    // with getInnerView.
                                    EditText _editText = (EditText) (_textWidget instanceof TextFieldView ? ((TextFieldView) _textWidget).getInputView() : ((TextAreaView) _textWidget).getInnerView());
                                    char[] testChars = text.toCharArray();
                                    String final_string = "";
                                    // Empty input still replaces the field's content with an empty
                                    // string, so enterText with "" leaves the field as clearText
                                    // would.
                                    if (testChars.length == 0) {
                                        _editText.setText(final_string);
                                    } else {
                                        // Each pass sets the whole prefix typed so far: for "abc"
                                        // the field receives "a", then "ab", then "abc". setText
                                        // therefore runs once per character, and listeners on the
                                        // field see every step. Text already in the field is
                                        // replaced at the first step, not appended to.
                                        for (int i = 0; i < testChars.length; ++i) {
                                            final_string = final_string + testChars[i];
                                            _editText.setText(final_string);
                                        }
                                    }
                                    uiLock.notify();
                                } else {
                                    // Notify comes before throwing, and every refusal in this
                                    // class keeps that order. Throwing first would leave the
                                    // caller waiting with nobody to wake it. The LuaError is
                                    // raised inside run(), not on the waiting thread.
                                    uiLock.notify();
                                    throw new LuaError(208, "jasmineException",
                                            "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }
                            } else {
                                // A path that resolves to no widget is not reported; the caller is
                                // simply released.
                                uiLock.notify();
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Empties a TextBox2 or TextArea2 with a single setText(""), so listeners see one change
     * instead of enterText's per-character sequence. Other types give 208, and a missing widget
     * passes silently.
     */
    public static void clearText(Object[] widgetpath) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null) {
                                String _widgetType = workingWidget.getType().intern();
                                if (_widgetType == "TextBox2" || _widgetType == "TextArea2") {
                                    View _textWidget = workingWidget.getViewForAutomation();
                                    EditText _editText = (EditText) (_textWidget instanceof TextFieldView ? ((TextFieldView) _textWidget).getInputView() : ((TextAreaView) _textWidget).getInnerView());
                                    _editText.setText("");
                                    uiLock.notify();
                                } else {
                                    uiLock.notify();
                                    throw new LuaError(208, "jasmineException",
                                            "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }
                            } else {
                                uiLock.notify();
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }


    }

    /**
     * Simulates finishing input. A TextBox2's done-action listener is called as if the keyboard's
     * Done action fired, and a TextArea2's focus-change listener is told the field lost focus. The
     * listeners are called directly, so no real key or focus event passes through the view.
     */
    public static void submitInput(Object[] widgetpath) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            // The synthetic ENTER key-down uses the current uptime as both down
                            // time and event time, and it carries FLAG_EDITOR_ACTION. It is built
                            // before the null check and is handed only to the TextBox2 listener.
                            long _time = SystemClock.uptimeMillis();
                            KeyEvent _event = new KeyEvent(_time, _time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_EDITOR_ACTION);
                            if (workingWidget != null) {
                                String _widgetType = workingWidget.getType().intern();
                                if (_widgetType == "TextBox2") {
                                    // The view comes from getWidget and is cast straight to
                                    // TextFieldView, so a TextBox2 is expected to render through
                                    // that view class; its inner EditText is the view the listener
                                    // receives.
                                    EditText _text = (EditText) ((TextFieldView) workingWidget.getWidget()).getInputView();
                                    ((TextBox2) workingWidget).doneActionListener.onEditorAction(_text, EditorInfo.IME_ACTION_DONE, _event);

                                } else if (_widgetType == "TextArea2") {
                                    // false is passed as the new focus state, the same arguments a
                                    // real loss of focus on this EditText would produce.
                                    EditText _text = (EditText) ((TextAreaView) workingWidget.getWidget()).getInnerView();
                                    ((TextAreaWidget) workingWidget).doneFocusChangeListener.onFocusChange(_text, false);
                                } else {
                                    uiLock.notify();
                                    throw new LuaError(208, "jasmineException",
                                            "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }
                                // Reached after either accepted branch; the refusal branch has
                                // already notified and thrown.
                                uiLock.notify();
                            } else {
                                uiLock.notify();
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Dispatches the function named by the table's "function" entry against the widget. Both names
     * handled, isInViewPort and getSize, end in error 208. Any other name, or a missing widget,
     * only notifies. The method returns res[0] wrapped in a new one-element array; the runnable
     * sets no element, so that element is null.
     */
    public static Object[] callWidgetFunction(String[] widgetpath, final LuaTable _params) {
        final LuaWidget workingWidget;
        final Object[] res = new Object[1];
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null) {
                                String _functionString = (String) _params.getTable("function");
                                // A string switch written as a hashCode match followed by equals.
                                // A name whose hash equals one of the constants but whose text
                                // differs fails its equals, falls through into the next case,
                                // fails again, and leaves the switch for the final notify.
                                switch (_functionString.hashCode()) {
                                    case -1105856614:
                                        if (_functionString.equals("isInViewPort")) {
                                            // No widget of the tree answers isInViewPort (its widget type is held by
                                            // no part), so the widget at the path does not comply with this API.
                                            uiLock.notify();
                                            throw new LuaError(208, "jasmineException",
                                                    "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                        }
                                    case -1047310903:
                                        if (_functionString.equals("getSize")) {
                                            // As isInViewPort: no widget of the tree has a size radius to report.
                                            uiLock.notify();
                                            throw new LuaError(208, "jasmineException",
                                                    "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                        }


                                }
                            }
                            uiLock.notify();
                        }
                    }
                });


                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
        return new Object[]{res[0]};
    }

    /**
     * Writes each table entry to the widget, key by key, re-running applyFlexLayout after most
     * writes so layout follows every step. Keys are applied in the key set's iteration order, so
     * if a later key is refused with 208, earlier keys stay applied. With no widget, the loop
     * still walks the keys but changes nothing.
     */
    public static void setWidgetProperties(String[] widgetpath, final LuaTable _params) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            Set _keyset = _params.keySet();
                            Iterator _it = _keyset.iterator();
                            while (_it.hasNext()) {
                                String _key = (String) _it.next();
                                if (workingWidget != null) {

                                    switch (_key) {
                                        // Script numbers arrive as Double and are truncated toward
                                        // zero by intValue: a left of 12.9 becomes 12 and -3.7
                                        // becomes -3. left and top always pass FlexUnits.UNIT_PX
                                        // as their unit.
                                        case "left":
                                            workingWidget.setFlexLeft(((Double) _params.getTable(_key)).intValue(), FlexUnits.UNIT_PX);
                                            workingWidget.applyFlexLayout();
                                            break;
                                        case "top":
                                            workingWidget.setFlexTop(((Double) _params.getTable(_key)).intValue(), FlexUnits.UNIT_PX);
                                            workingWidget.applyFlexLayout();
                                            break;
                                        // height and width take the same truncated integer but
                                        // pass no unit, so the unit is whatever setHeight and
                                        // setWidth apply.
                                        case "height":
                                            workingWidget.setHeight(((Double) _params.getTable(_key)).intValue());
                                            workingWidget.applyFlexLayout();
                                            break;
                                        case "width":
                                            workingWidget.setWidth(((Double) _params.getTable(_key)).intValue());
                                            workingWidget.applyFlexLayout();
                                            break;
                                        // The value must be a Boolean; it is handed to
                                        // setVisibility as is before layout is reapplied.
                                        case "visible":
                                            workingWidget.setVisibility((Boolean) _params.getTable(_key));
                                            workingWidget.applyFlexLayout();
                                            break;
                                        // enabled is written, then read back with
                                        // getBoolPropertyVal. Layout is reapplied only when the
                                        // widget reports the requested state; otherwise the widget
                                        // is treated as not supporting the API and 208 is raised.
                                        // The == unboxes the Boolean, so it compares values.
                                        case "enabled":
                                            workingWidget.setEnabled((Boolean) _params.getTable(_key));
                                            boolean _status = workingWidget
                                                    .getBoolPropertyVal(_key);
                                            if (((Boolean) _params.getTable(_key)) == _status) {
                                                workingWidget.applyFlexLayout();
                                            } else {
                                                uiLock.notify();
                                                throw new LuaError(208, "jasmineException",
                                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                            }
                                            break;
                                        case "text":
                                            // "text" is applied only to Labels. The value is
                                            // converted with String.valueOf, so a number 5.0 is
                                            // passed as "5.0".
                                            if (workingWidget instanceof LuaLabel) {
                                                workingWidget.setTable("text", String.valueOf(_params.getTable(_key)));
                                            } else {
                                                uiLock.notify();
                                                throw new LuaError(208, "jasmineException",
                                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                            }
                                            break;
                                        case "selectedKeyValue":
                                            if (workingWidget instanceof ListBoxWidget) {
                                                // The key is the first element of the value table's
                                                // list part, so a value of {"k2"} looks up "k2". A
                                                // result of -1 from indexOfKey is taken as not
                                                // found, and nothing is selected then.
                                                int rowIndex = ((ListBoxWidget) workingWidget).indexOfKey(((LuaTable) _params.getTable(_key)).list.get(0));
                                                // The row is applied only when the key is one of the list's and the
                                                // index is below the item count of the list's view; the view reports
                                                // the new selection as a user's choice would.
                                                Spinner listView = (Spinner) workingWidget.getViewForAutomation();
                                                if (rowIndex != -1 && rowIndex < listView.getCount()) {
                                                    listView.setSelection(rowIndex);
                                                }
                                            } else {
                                                uiLock.notify();
                                                throw new LuaError(208, "jasmineException",
                                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                            }
                                            break;
                                        case "rawBytes":
                                            // "rawBytes" requires an Image2 widget and the script's RawBytes; the
                                            // default below hands them to the widget's rawBytes.
                                            if (workingWidget instanceof Image2Widget && _params.getTable(_key) instanceof RawBytes) {
                                            } else {
                                                uiLock.notify();
                                                throw new LuaError(208, "jasmineException",
                                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                            }
                                        // Any key not named above, and rawBytes once checked, is
                                        // written as a generic property through setTable with the
                                        // script value unchanged, then layout is reapplied.
                                        default:
                                            workingWidget.setTable(_key, _params.getTable(_key));
                                            workingWidget.applyFlexLayout();
                                    }
                                }
                            }
                            // One notify after the whole loop; each refusal inside the loop
                            // notifies on its own before throwing.
                            uiLock.notify();
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Fires widget events chosen by the "eventTypes" entry, which may be a single string or a
     * table of strings. For CheckBoxGroup, Button and CheckBox, an event fires only when its
     * property, read with getBoolPropertyVal and turned into a string by AutomationUtil.getString,
     * equals a requested type. Any other widget type performs the action named by eventTypes
     * directly.
     */
    public static void applyWidgetEvents(String[] widgetpath, final LuaTable _params) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null) {

                                switch (workingWidget.getType().intern()) {
                                    case ("CheckBoxGroup"):

                                        if (_params.getTable("eventTypes") instanceof LuaTable) {
                                            LuaTable _eventsTable = (LuaTable) _params.getTable("eventTypes");
                                            Set _keyset = _eventsTable.keySet();
                                            Iterator _it = _keyset.iterator();
                                            // Each value of the events table is checked in turn,
                                            // so a table that lists the same matching type twice
                                            // fires onSelection twice.
                                            while (_it.hasNext()) {
                                                String _type = (String) _eventsTable.getTable(_it.next());


                                                if (AutomationUtil.getString(workingWidget.getBoolPropertyVal("onSelection")).equals(_type)) {
                                                    workingWidget.performAction("onSelection");
                                                }
                                            }
                                        } else if (_params.getTable("eventTypes") instanceof String) {


                                            if (AutomationUtil.getString(workingWidget.getBoolPropertyVal("onSelection")).equals(_params.getTable("eventTypes"))) {
                                                workingWidget.performAction("onSelection");

                                            }
                                        }
                                        break;
                                    case ("Button"):
                                        if (_params.getTable("eventTypes") instanceof LuaTable) {
                                            LuaTable _eventsTable = (LuaTable) _params.getTable("eventTypes");
                                            Set _keyset = _eventsTable.keySet();
                                            Iterator _it = _keyset.iterator();
                                            while (_it.hasNext()) {
                                                String _type = (String) _eventsTable.getTable(_it.next());

                                                // Same matching as for CheckBoxGroup, against the
                                                // onClick property; each matching value of the table
                                                // fires onClick once.
                                                if (AutomationUtil.getString(workingWidget.getBoolPropertyVal("onClick")).equals(_type)) {
                                                    workingWidget.performAction("onClick");
                                                }
                                            }
                                        } else if (_params.getTable("eventTypes") instanceof String) {

                                            if (AutomationUtil.getString(workingWidget.getBoolPropertyVal("onClick")).equals(_params.getTable("eventTypes"))) {
                                                workingWidget.performAction("onClick");
                                            }
                                        }
                                        break;
                                    case ("CheckBox"):
                                        if (_params.getTable("eventTypes") instanceof LuaTable) {
                                            LuaTable _eventsTable = (LuaTable) _params.getTable("eventTypes");
                                            Set _keyset = _eventsTable.keySet();
                                            Iterator _it = _keyset.iterator();
                                            while (_it.hasNext()) {
                                                String _type = (String) _eventsTable.getTable(_it.next());

                                                // The three touch events are tested in order, and at
                                                // most one fires per requested type. If
                                                // onTouchStart's string matches, onTouchMove and
                                                // onTouchEnd are not checked for that value.
                                                if (AutomationUtil.getString(workingWidget.getBoolPropertyVal("onTouchStart")).equals(_type)) {
                                                    workingWidget.performAction("onTouchStart");

                                                } else if (AutomationUtil.getString(workingWidget.getBoolPropertyVal("onTouchMove")).equals(_type)) {
                                                    workingWidget.performAction("onTouchMove");

                                                } else if (AutomationUtil.getString(workingWidget.getBoolPropertyVal("onTouchEnd")).equals(_type)) {
                                                    workingWidget.performAction("onTouchEnd");

                                                }
                                            }
                                        } else if (_params.getTable("eventTypes") instanceof String) {
                                            if (AutomationUtil.getString(workingWidget.getBoolPropertyVal("onTouchStart")).equals(_params.getTable("eventTypes"))) {
                                                workingWidget.performAction("onTouchStart");

                                            } else if (AutomationUtil.getString(workingWidget.getBoolPropertyVal("onTouchMove")).equals(_params.getTable("eventTypes"))) {
                                                workingWidget.performAction("onTouchMove");

                                            } else if (AutomationUtil.getString(workingWidget.getBoolPropertyVal("onTouchEnd")).equals(_params.getTable("eventTypes"))) {
                                                workingWidget.performAction("onTouchEnd");

                                            }
                                        }
                                        break;
                                    default:
                                        // For other widget types, eventTypes is cast to String, so
                                        // here it must be a single string, not a table. That
                                        // string is passed to performAction as the action name.
                                        workingWidget.performAction((String) _params.getTable("eventTypes"));
                                }
                            }
                            uiLock.notify();
                        }
                    }
                });
                uiLock.wait();
            }


        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Performs the action whose name is the widget's own type string: a widget of type "Button"
     * gets performAction("Button"). A missing widget means nothing is done.
     */
    public static void invokeWidgetAction(String[] widgetpath) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null) {
                                workingWidget.performAction(workingWidget.getType());
                            }
                            uiLock.notify();
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Every widget the path resolves to is refused with 208; only a path that finds nothing
     * completes without an error.
     */
    public static void readWidgetState(String[] widgetpath) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null) {
                                // No widget of the tree captures its state for this API (its widget
                                // type is held by no part).
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            uiLock.notify();
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Asks the widget for its FORCE_ONFOCUS action through performAction; no view focus method is
     * called here. A missing widget is skipped.
     */
    public static void focusWidget(String[] widgetpath) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null) {
                                workingWidget.performAction("FORCE_ONFOCUS");
                            }
                            uiLock.notify();
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }


    }

    /**
     * Asks the widget for FORCE_ONBLUR through performAction, the counterpart of focusWidget's
     * action. A missing widget is skipped here as well.
     */
    public static void resetWidget(String[] widgetpath) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null) {
                                workingWidget.performAction("FORCE_ONBLUR");
                            }
                            uiLock.notify();
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Opens the current activity's options menu on the main thread. Level-1 log lines tag how the
     * call ended. The plain exit line is written after the catches, so it also follows an
     * interrupt; the exception path logs its own line and then throws.
     */
    public static void openMenu() {
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            KonyMain.getActContext().openOptionsMenu();
                            uiLock.notify();
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT menu.open Via interuptException");
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT menu.open Via Exception");
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
        KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT menu.open");

    }

    /**
     * Opens the options menu, then, if the activity has a menu handler, selects every entry from
     * KonyMain.getMenuItems whose key equals key. Duplicate keys select each matching entry in
     * list order, and an unknown key selects nothing.
     */
    public static void selectMenuItem(final String key) {

        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            // The menu is opened before the handler is fetched, in the same
                            // main-thread pass, so selection happens with the menu open; with no
                            // handler, only the opening takes effect.
                            KonyMain.getActContext().openOptionsMenu();
                            MenuHandler _menu = KonyMain.getActContext().getMenuHandler();
                            if (_menu != null) {
                                Vector _menuItems = KonyMain.getMenuItems();
                                for (int i = 0; i < _menuItems.size(); i++) {
                                    MenuEntry menuItem = (MenuEntry) _menuItems.elementAt(i);
                                    if (menuItem.key.equals(key)) {
                                        _menu.onMenuEntrySelected(menuItem);
                                    }
                                }
                            }
                            uiLock.notify();

                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * _params is either a number or a string. A number is a zero-based item index after
     * truncation, so 2.0 or 2.9 picks the third item. A string is matched against each item's key.
     * A match is toggled, not set, so selecting a checked item unchecks it. An index at or past
     * the item count, an unmatched key, or any other parameter type changes nothing.
     */
    public static void selectCheckBox(String[] widgetpath, final Object _params) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);

        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            // A missing widget and a non-CheckBoxGroup share the same 208 refusal
                            // here, unlike tapWidget, where a missing widget passes silently.
                            if (workingWidget != null && workingWidget.getType().intern() == "CheckBoxGroup") {
                                CheckBoxGroupWidget checkboxGroupWidget = (CheckBoxGroupWidget) workingWidget;
                                CheckGroup checkboxGroup = (CheckGroup) checkboxGroupWidget.getViewForAutomation();
                                ArrayList _checkBoxItems = checkboxGroup.getItems();
                                if (_params instanceof Double) {
                                    int _index = ((Double) _params).intValue();
                                    // The bound check compares against the item count, so with
                                    // three items, index 3 or more toggles nothing.
                                    if (_checkBoxItems.size() > _index) {
                                        ((CompoundButton) ((CheckItem) _checkBoxItems.get(_index)).checkBox).toggle();
                                    }
                                } else if (_params instanceof String) {
                                    String _value = (String) _params;
                                    for (int k = 0; k < _checkBoxItems.size(); k++) {
                                        // Every item whose key equals the string is toggled, so
                                        // duplicate keys flip all of them.
                                        if (((CheckItem) _checkBoxItems.get(k)).key.equals(_value)) {
                                            ((CompoundButton) ((CheckItem) _checkBoxItems.get(k)).checkBox).toggle();
                                        }
                                    }
                                }
                                uiLock.notify();
                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Checks one button of a RadioButtonGroup by truncated zero-based index or by item value.
     * setChecked(true) leaves an already checked button checked, so repeating the call changes
     * nothing. Unlike selectCheckBox, strings are matched against RadioItem.value rather than a
     * key.
     */
    public static void selectRadioButton(Object[] widgetpath, final Object _params) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null && workingWidget.getType().intern() == "RadioButtonGroup") {
                                KonyRadioGroup radioButtonGroup = (KonyRadioGroup) workingWidget.getViewForAutomation();
                                ArrayList radioButtonsItems = radioButtonGroup.getDataAdapter();
                                if (_params instanceof Double) {
                                    int _index = ((Double) _params).intValue();
                                    // With a radio list of size 2, indices 0 and 1 are applied and
                                    // 2 or more are ignored.
                                    if (radioButtonsItems.size() > _index) {
                                        ((CompoundButton) ((KonyRadioGroup.RadioItem) radioButtonsItems.get(_index)).getButton()).setChecked(true);
                                    }
                                } else if (_params instanceof String) {
                                    String _value = (String) _params;
                                    for (int k = 0; k < radioButtonsItems.size(); k++) {
                                        if (((KonyRadioGroup.RadioItem) radioButtonsItems.get(k)).value.equals(_value)) {
                                            ((CompoundButton) ((KonyRadioGroup.RadioItem) radioButtonsItems.get(k)).getButton()).setChecked(true);

                                        }
                                    }
                                }

                                uiLock.notify();
                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }

    }

    /**
     * Chooses a ListBox row by truncated index or by key and reports it as a tap on that row.
     * Index choice is bounded by the adapter's count. Key choice walks the adapter rows and asks
     * ListBoxWidget.keyAt for each row's key, so every matching row is selected and clicked in
     * turn, and the last one stays selected.
     */
    public static void selectListItem(String[] widgetpath, final Object _params) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);

        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null && workingWidget.getType().intern() == "ListBox") {
                                // The automation view is taken to be a Spinner backed by an
                                // ArrayAdapter; both the bound check and the clicked row view come
                                // from that adapter.
                                Spinner listBox = (Spinner) workingWidget.getViewForAutomation();
                                ArrayAdapter adp = (ArrayAdapter) listBox.getAdapter();
                                if (_params instanceof Double) {
                                    int _index = ((Double) _params).intValue();
                                    if (adp.getCount() > _index) {
                                        // As a tap on the row of the list's popup: the row is
                                        // selected, then performItemClick is passed a freshly
                                        // built view for it, with both position and id set to the
                                        // index.
                                        listBox.setSelection(_index);
                                        listBox.performItemClick(adp.getView(_index, null, null), _index, _index);
                                    }
                                } else if (_params instanceof String) {
                                    String _value = (String) _params;
                                    for (int k = 0; k < adp.getCount(); k++) {
                                        if (((ListBoxWidget) workingWidget).keyAt(k).equals(_value)) {
                                            listBox.setSelection(k);
                                            listBox.performItemClick(adp.getView(k, null, null), k, k);
                                        }

                                    }
                                }

                                uiLock.notify();
                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }

    }

    /** A ComboBox shows its item (by index, or by key: the drop-down's keys, as ListBoxWidget's), unclicked. */
    public static void selectComboItem(String[] widgetpath, final Object _params) {
        // Passes click false, so the combo only changes its shown selection and no item click is
        // performed; the two image methods pass true.
        selectAdapterItem(widgetpath, "ComboBox", _params, false);
    }

    /**
     * The int index is boxed to an Integer, which selectAdapterItem treats as a Number index. Only
     * ImageGallery2 widgets are accepted, and the chosen image is both selected and clicked.
     */
    public static void selectGalleryImage(String[] widgetpath, final int index) {
        selectAdapterItem(widgetpath, "ImageGallery2", index, true);
    }

    /**
     * Same as selectGalleryImage, but for HorizontalImageStrip2 widgets: the image at the index is
     * selected, then clicked.
     */
    public static void selectStripImage(String[] widgetpath, final int index) {
        selectAdapterItem(widgetpath, "HorizontalImageStrip2", index, true);
    }

    /** Selects, and with click taps, the item of the adapter view that a widget of the given type shows. */
    private static void selectAdapterItem(String[] widgetpath, final String type, final Object _params, final boolean click) {
        final LuaWidget workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            // type is compared by reference with the interned widget type. This
                            // holds because each caller passes a string literal, which is
                            // interned; a type string built at run time would be refused even with
                            // equal text.
                            if (workingWidget == null || workingWidget.getType().intern() != type) {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            AdapterView<?> view = (AdapterView<?>) workingWidget.getViewForAutomation();
                            Adapter items = view.getAdapter();
                            // Every position is tested. A Number matches only the k equal to its
                            // truncated value, so 2.7 selects position 2, and one outside 0 to
                            // count-1 matches nothing. Any other value is compared with each row's
                            // key from ListBoxWidget.keyAt, so key lookup expects the widget to be
                            // a ListBoxWidget.
                            for (int k = 0; k < items.getCount(); k++) {
                                if (_params instanceof Number ? k == ((Number) _params).intValue()
                                        : ((ListBoxWidget) workingWidget).keyAt(k).equals(_params)) {
                                    view.setSelection(k);
                                    if (click) {
                                        // The clicked view is built afresh by the adapter, with
                                        // null for convertView and parent, and both position and
                                        // id are k.
                                        view.performItemClick(items.getView(k, null, null), k, k);
                                    }
                                }
                            }
                            uiLock.notify();
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Sets each picker wheel to the item whose value equals the matching element of _params,
     * comparing wheel i with _params.get(i). For each match, the picker's selectItem moves the
     * wheel and onItemSelected reports the choice. Wheels with no match keep their current item,
     * and extra elements in _params are ignored.
     */
    public static void selectPickerValues(Object[] widgetpath, final Vector _params) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);

        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null && workingWidget.getType().intern() == "PickerView") {
                                PickerView selectedPickerView = (PickerView) workingWidget.getViewForAutomation();
                                // The i-th wheel is matched against the i-th element of _params.
                                // A _params shorter than the wheels gives error 200.
                                for (int i = 0; i < selectedPickerView.getChildCount(); i++) {
                                    // Null children are skipped, and the wheel index i still
                                    // counts them, so values stay aligned with child positions
                                    // rather than with non-null wheels.
                                    PickerView2 wheelView = (PickerView2) selectedPickerView.getChildAt(i);
                                    if (wheelView != null) {
                                        PickerView2.ItemAdapter wheelAdapter = (PickerView2.ItemAdapter) wheelView.getWheelAdapter();
                                        // Every item of a wheel is compared, so if two items share
                                        // the value, both are selected in turn and the later one
                                        // stays.
                                        for (int k = 0; k < wheelAdapter.getCount(); k++) {
                                            PickerView.WheelItem pickerItem = (PickerView.WheelItem) wheelView.getWheelAdapter().getItemAt(k);
                                            try {
                                            if (pickerItem.value.equals(_params.get(i)))
                                            {
                                                selectedPickerView.selectItem(i, k);
                                                selectedPickerView.onItemSelected(wheelView, pickerItem);
                                                }
                                            } catch (RuntimeException e) {
                                                uiLock.notify();
                                                throw new LuaError(200, "Jasmine Exception", e.toString());
                                            }
                                        }
                                    }
                                }
                                uiLock.notify();
                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }


                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }


    }

    /**
     * Moves a Slider to the given progress as a finished drag would. The progress is set on the
     * SliderWidget view, then the change listener's onStopTrackingTouch is called if a listener is
     * set. No onStartTrackingTouch call is made.
     */
    public static void setSliderProgress(Object[] widgetpath, final int _params) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);

        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null && workingWidget.getType().intern() == "Slider") {
                                SliderWidget2 slider = (SliderWidget2) workingWidget;
                                // userSeeking is raised before the progress changes and is left
                                // true afterwards; nothing in this method lowers it again.
                                slider.userSeeking = true;
                                SliderWidget seekBar = (SliderWidget) slider.getViewForAutomation();
                                seekBar.setProgress(_params);
                                if (slider.getSeekBarChangeListener() != null) {
                                    slider.getSeekBarChangeListener().onStopTrackingTouch(seekBar);
                                }
                                uiLock.notify();
                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                uiLock.wait();
            }


        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }

    }

    /**
     * Flips a Switch widget's view with toggle, so two calls restore the original state. Other
     * types and a missing widget give 208.
     */
    public static void toggleSwitch(Object[] widgetpath) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null && workingWidget.getType().intern() == "Switch") {
                                SwitchView switchWidget = (SwitchView) workingWidget.getViewForAutomation();
                                switchWidget.toggle();

                                uiLock.notify();

                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }

                        }

                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }

    }

    /**
     * Taps one cell of a DataGrid by injecting a touch into the grid widget's view at the cell's
     * offset within it. Row and column are zero-based. The row comes from getRows, the column key
     * from that row header's column list, and the cell view is looked up by that key in the row's
     * cell-view map.
     */
    public static void tapDataGridCell(String[] widgetpath, final int indexRow, final int indexCol) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            // _widget is the view that receives the injected touch. The grid model
                            // used to find the cell is fetched separately, from
                            // getViewForAutomation.
                            View _widget = workingWidget != null ? workingWidget.getWidget() : null;
                            if (workingWidget != null && workingWidget.getType().intern() == "DataGrid") {
                                DataGrid _grid = (DataGrid) workingWidget.getViewForAutomation();
                                ArrayList list = _grid.getRows();
                                // Rows at or above the row count are ignored. A column index out
                                // of range gives error 200.
                                if (list.size() > indexRow) {
                                    try {
                                    DataGrid.Row _gridrowModel = (DataGrid.Row) list.get(indexRow);
                                    DataGrid.Header _rowModel = _gridrowModel.getHeader();
                                    DataGrid.Column _colWidgetModel = _rowModel.getColumns().get(indexCol);
                                    String id = _colWidgetModel.getKey();
                                    View widget = _gridrowModel.getCellViews().get(id);
                                    // Both screen positions are read so the tap point is relative
                                    // to the grid view. A cell at screen (340, 820) inside a grid
                                    // at (40, 600) is tapped at (300, 220), which is the cell's
                                    // top-left corner.
                                    int[] widgetLocation = {0, 0};
                                    int[] gridwidgetLocation = {0, 0};
                                    widget.getLocationOnScreen(widgetLocation);
                                    _widget.getLocationOnScreen(gridwidgetLocation);
                                    TouchInjector.tapAt(_widget, (float) (widgetLocation[0] - gridwidgetLocation[0]), (float) (widgetLocation[1] - gridwidgetLocation[1]));
                                    } catch (RuntimeException e) {
                                        uiLock.notify();
                                        throw new LuaError(200, "Jasmine Exception", e.toString());
                                    }
                                }
                                uiLock.notify();
                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }

                        }

                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Switches a tab container to the tab whose tag equals indexOrTabKey. The comparison is equals
     * against each tag, so a number only matches when a tag holds that same string. Nothing
     * changes when no tag matches.
     */
    public static void selectTab(String[] widgetpath, String indexOrTabKey) {
        final String _indexOrTabKey = indexOrTabKey;
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            View _widget = workingWidget != null ? workingWidget.getWidget() : null;
                            // Two container kinds are handled in turn: a tab widget identified
                            // by its "KonyTabWidget" name, and a LinearLayout wrapping a ViewPager
                            // (a tab bar with a pager of its own is held by no part). Any other
                            // view, another LinearLayout too (a radio group's), gives code 208.
                            if (_widget instanceof TypeNamed && ((TypeNamed) _widget).getTypeName().intern() == "KonyTabWidget") {
                                com.solvavo.api.ui.TabWidget tabWidget = (com.solvavo.api.ui.TabWidget) _widget;
                                // The i-th TabInfo is taken to sit at child i of the host's
                                // TabWidget. A real touch is injected at that tab's offset (0, 0),
                                // and only the first matching tag is tapped.
                                for (int i = 0; i < tabWidget.getTabInfos().size(); i++) {
                                    com.solvavo.api.ui.TabWidget.TabInfo tab = tabWidget.getTabInfos().get(i);
                                    if (tab.getTabTag().equals(_indexOrTabKey)) {
                                        TabWidget _tabWidget = ((com.solvavo.api.ui.TabWidget) workingWidget.getWidget()).getTabHost().getTabWidget();
                                        TouchInjector.tapAt(_tabWidget.getChildAt(i), 0.0F, 0.0F);
                                        break;
                                    }
                                }
                                uiLock.notify();
                            } else if (_widget instanceof LinearLayout && ((LinearLayout) _widget).getChildAt(0) instanceof ViewPager) {
                                ViewPager selectedPager = (ViewPager) ((LinearLayout) _widget).getChildAt(0);
                                // The current item is read first, so a match on the page already
                                // shown makes no setCurrentItem call; otherwise the pager moves to
                                // it with smooth scrolling. Each pager child is expected to be a
                                // ViewGroup whose first child carries the page's tag.
                                int oldIndex = selectedPager.getCurrentItem();
                                for (int j = 0; j < selectedPager.getChildCount(); j++) {
                                    ViewGroup view = (ViewGroup) selectedPager.getChildAt(j);
                                    View pageComponentView = view.getChildAt(0);
                                    Object tagVal = pageComponentView.getTag();
                                    if (tagVal.equals(_indexOrTabKey)) {
                                        if (oldIndex != j) {
                                            selectedPager.setCurrentItem(j, true);
                                        }
                                        break;
                                    }
                                }
                                uiLock.notify();
                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Selects a date on a Calendar widget through its CalendarWidget. setDate takes day, then
     * month, then year, with a zero-based month. A script call with month 3 and date 14 therefore
     * passes 14, 2 and the year.
     */
    public static void selectCalendarDate(Object[] widgetpath, final int year, final int month, final int date) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null && workingWidget.getType().intern() == "Calendar") {
                                WidgetStates calendarWidget = (WidgetStates) workingWidget;
                                CalendarWidget calendar = calendarWidget.getCalendar();
                                calendar.setDate(date, month - 1, year);
                                // setDate shows the new date (the grid calendars, whose day or condensed
                                // week view would be refreshed here, are held by no part).

                                uiLock.notify();

                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Hands the integer zoom level unchanged to the Map widget's KonyMapV2 view. Any other widget
     * type, and a missing widget, is refused with 208.
     */
    public static void setMapZoomLevel(String[] widgetpath, final int _params) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null && workingWidget.getType().intern() == "Map") {
                                KonyMapV2 map = (KonyMapV2) workingWidget.getViewForAutomation();
                                map.setZoomLevel(_params);
                                uiLock.notify();
                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Injects a tap at offset (x, y) of the widget's view, except for map views. A KonyMap gets
     * the widget's onClick action instead, and the coordinates are not used. A path with no widget
     * completes silently.
     */
    public static void tapAt(String[] widgetPath, final float x, final float y) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null) {
                                View _widget = workingWidget.getWidget();
                                if (!(_widget instanceof KonyMap)) {
                                    TouchInjector.tapAt(_widget, x, y);
                                } else {
                                    workingWidget.performAction("onClick");
                                }

                                uiLock.notify();
                            } else {
                                uiLock.notify();
                            }

                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Long-presses at offset (x, y) of the widget's view through TouchInjector. Unlike tapAt, a
     * map view has no substitute action here: it and a missing widget are both refused with 208.
     */
    public static void longPressAt(String[] widgetPath, final float x, final float y) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            View _widget = workingWidget != null ? workingWidget.getWidget() : null;
                            if (workingWidget != null && !(_widget instanceof KonyMap)) {
                                TouchInjector.longPressAt(workingWidget.getWidget(), x, y);
                                uiLock.notify();
                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }

    }

    /**
     * Closes the callout of the pin at latitude x and longitude y. A shown info window on the
     * pin's marker is hidden first; otherwise a showing pin dialog of the map is dismissed. A
     * matching pin with neither shown gives 208, and so does no matching pin, each with its own
     * message.
     */
    public static void dismissMapCallout(String[] widgetpath, final float x, final float y) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetpath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null && workingWidget.getType().intern() == "Map") {
                                KonyMapV2 map = (KonyMapV2) workingWidget.getViewForAutomation();
                                ArrayList _list = map.getPinLocations();
                                // i is declared outside the loop so its final value survives. It
                                // equals the list size only when no pin matched, because a match
                                // breaks out earlier.
                                int i = 0;
                                for (; i < _list.size(); i++) {
                                    KonyMap.LocationPin _polylineViewPin = (KonyMap.LocationPin) _list.get(i);
                                    // Coordinates match only by exact equality after
                                    // float-to-double widening. A pin stored with latitude 12.97
                                    // does not match x = 12.97f, which widens to 12.970000267...,
                                    // so callers must pass values that survive the float round
                                    // trip. Only the first matching pin is handled.
                                    if (_polylineViewPin.latitude == (double) x && _polylineViewPin.longitude == (double) y) {
                                        Marker _mapViewMarker = ((Marker) _polylineViewPin.getMarker());
                                        // The marker is a Google Maps Marker; its own info window
                                        // takes priority over the map's pin dialog when both could
                                        // apply.
                                        if (_mapViewMarker.isInfoWindowShown()) {
                                            _mapViewMarker.hideInfoWindow();
                                        } else if (KonyMapV2.getPinDialog(map) != null && ((Dialog) KonyMapV2.getPinDialog(map)).isShowing()) {
                                            ((Dialog) KonyMapV2.getPinDialog(map)).dismiss();
                                        } else {
                                            uiLock.notify();
                                            throw new LuaError(208, "jasmineException",
                                                    "No callout is shown for the specified co-ordinates");
                                        }
                                        break;
                                    }
                                }
                                if (i == _list.size())
                                {
                                    uiLock.notify();
                                    throw new LuaError(208, "jasmineException",
                                            "No pin is present for the specified co-ordinates");
                                }
                                uiLock.notify();


                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }


                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /** map.click: the camera moves to the point, then the map is clicked there (003's MapTapTask). */
    public static void clickMap(String[] widgetPath, float latitude, float longitude) {
        // findWidget runs on the calling thread before the task is built, and its result, null
        // included, goes to the task constructor.
        runMapTask(new MapTapTask(AutomationUtil.findWidget(widgetPath), latitude, longitude));
    }

    /** map.clickOnPin: the camera moves to the pin, then the pin's point is tapped (003's MapPinFocusTask). */
    public static void clickMapPin(String[] widgetPath, float latitude, float longitude) {
        runMapTask(new MapPinFocusTask(AutomationUtil.findWidget(widgetPath), latitude, longitude));
    }

    /** map.clickOnPinCallout: the camera moves to the pin, then its shown callout is clicked (003's MapCalloutTask). */
    public static void clickMapPinCallout(String[] widgetPath, float latitude, float longitude) {
        runMapTask(new MapCalloutTask(AutomationUtil.findWidget(widgetPath), latitude, longitude));
    }

    /** Posts the map task and waits until it, or its camera callback, notifies uiLock. */
    private static void runMapTask(Runnable task) {
        try {
            synchronized (uiLock) {
                // The task is posted while uiLock is held, so any notify it makes under the
                // monitor can only come after the wait below releases it. A task that never
                // notifies leaves the caller blocked.
                KonyMain.runOnMainThread(task);
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();
        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }

    /**
     * Hands the two velocities, x then y, to TouchInjector.flingWidget for the widget's view. A
     * missing widget is skipped silently.
     */
    public static void flingWidget(String[] widgetPath, final float velocityX, final float velocityY) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null) {
                                TouchInjector.flingWidget(workingWidget.getWidget(), velocityX, velocityY);
                                uiLock.notify();
                            } else {
                                uiLock.notify();
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }

    }

    /**
     * Presses a button on the first entry of AlertDialogWrapper.showing. Index 0 picks the
     * positive button when the wrapper's icon type is 2 and the neutral one otherwise; index 1
     * picks the negative button; any other index picks the neutral one. With no dialog listed,
     * nothing is pressed and the call still completes.
     */
    public static void pressDialogButton(final int index) {
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            ArrayList dialogarr = AlertDialogWrapper.showing;
                            if (dialogarr.size() > 0) {
                                // Only the first listed dialog is ever pressed; any others in the
                                // list are left as they are.
                                AlertDialogWrapper konyDialog = AlertDialogWrapper.showing.get(0);
                                switch (index) {

                                    case 0:
                                        if (konyDialog.getIconType() == 2) {
                                            konyDialog.getDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                                        } else {
                                            konyDialog.getDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                                        }
                                        break;
                                    case 1:
                                        konyDialog.getDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                                        break;
                                    default:
                                        konyDialog.getDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                                        break;
                                }
                            }
                            uiLock.notify();
                        }

                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }

    }

    /**
     * Taps a Browser widget's KonyWeb view at offset (touchArray[0], touchArray[1]); further
     * elements of the array are not read. Other types and a missing widget give 208.
     */
    public static void touchBrowserAt(String[] widgetPath, final float[] touchArray) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null && workingWidget.getType().intern() == "Browser") {
                                KonyWeb _browserView = (KonyWeb) workingWidget.getViewForAutomation();
                                TouchInjector.tapAt(_browserView, touchArray[0], touchArray[1]);
                                uiLock.notify();
                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }

    }

    /**
     * Calls launch on a Camera widget and returns once launch itself has returned on the main
     * thread. Other types and a missing widget give 208.
     */
    public static void startCamera(String[] widgetPath) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null && workingWidget.getType().intern() == "Camera") {
                                LuaCamera _cameraWidget = (LuaCamera) workingWidget;
                                _cameraWidget.launch();
                                uiLock.notify();
                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }

    }

    /**
     * Calls capture on a Camera widget. The exit log line follows notify but still runs before the
     * caller resumes, because the caller must reacquire uiLock, which this block holds until it
     * ends.
     */
    public static void captureCamera(String[] widgetPath) {
        final LuaWidget workingWidget;
        workingWidget = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            if (workingWidget != null && workingWidget.getType().intern() == "Camera") {
                                LuaCamera _cameraWidget = (LuaCamera) workingWidget;
                                _cameraWidget.capture();
                                uiLock.notify();
                                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT camera.capture ");
                            } else {
                                uiLock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }

                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {

            // The interrupt and exception exits each log their own level-1 line before printing
            // the trace; only the exception path goes on to raise error 200.
            KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT camera.capture via InterruptedException ");
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT camera.capture via Exception ");
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }

    }

    /**
     * Makes a round trip to the main thread with a runnable that only notifies, so the call
     * returns once the main thread has reached and run it. The widget path is resolved first, on
     * the calling thread.
     */
    public static void syncWithUi(String[] widgetPath) {
        AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            uiLock.notify();
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException _interruptedException) {
            _interruptedException.printStackTrace();

        } catch (Exception _exception) {
            _exception.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", _exception.toString());
        }
    }
}
