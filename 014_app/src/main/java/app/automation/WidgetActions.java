/*
 * Drives app widgets from automation calls: each public method resolves its target widget from an
 * argument path with ArgumentParser.resolveWidgetPath, then taps it, types into it, selects an
 * entry, reads or writes properties, scrolls it or acts on a dialog. Widget work is handed to
 * KonyMain.runOnMainThread as a Runnable. The calling thread holds the shared lock while it posts
 * and then waits on the lock until the Runnable notifies it, so each call blocks until its action
 * has run. Many actions first check the widget's concrete type and do nothing when it does not
 * match. Exceptions inside the try are printed and rethrown as LuaError, an interrupt is printed
 * and the method simply returns, and a few methods carry a RuntimeException from the Runnable back
 * to the calling thread.
 */
package app.automation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.aa;
import com.solvavo.api.ui.ap;
import com.solvavo.api.ui.bf;
import com.solvavo.api.ui.bo;
import com.solvavo.api.ui.by;
import com.solvavo.api.ui.ci;
import com.solvavo.api.ui.cs;
import com.solvavo.api.ui.dq;
import com.solvavo.api.ui.dw;
import com.solvavo.api.ui.ea;
import com.solvavo.api.ui.ef;
import com.solvavo.api.ui.MenuEntry;
import com.solvavo.api.ui.MenuHandler;
import com.solvavo.api.ui.ew;
import com.solvavo.api.ui.fk;
import com.solvavo.api.ui.SliderWidget;
import com.solvavo.api.ui.SwitchView;
import com.solvavo.api.ui.gz;
import com.solvavo.api.ui.hf;
import com.solvavo.api.ui.ie;
import com.solvavo.api.ui.ji;
import com.solvavo.api.ui.jn;
import com.solvavo.api.ui.jz;
import com.solvavo.api.ui.kc;
import com.solvavo.api.ui.kt;
import com.solvavo.api.ui.ms;
import com.solvavo.api.ui.ns;
import com.solvavo.api.ui.ny;
import com.solvavo.api.ui.oa;
import com.solvavo.api.ui.oj;
import com.solvavo.api.ui.ow;
import com.solvavo.api.ui.SliderWidget2;
import com.solvavo.api.ui.qb;
import com.solvavo.api.ui.qk;
import com.solvavo.api.ui.qq;
import com.solvavo.api.ui.rw;
import com.solvavo.api.ui.SwitchWidgetModel;
import com.solvavo.api.ui.sh;
import com.solvavo.api.ui.t;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds only static methods. Every method that waits uses the one shared lock, so the post, wait
 * and notify hand-off works the same way throughout.
 */
public final class WidgetActions {
    // Callers wait on this lock until the runnable posted to the UI thread notifies it.
    static final Object lock = new Object();

    /**
     * Taps the widget's automation view at offset (0, 0) through TouchControl. A null widget skips
     * the tap but still reaches notify, so the caller wakes either way.
     */
    public static void tap(Object[] args) {
        // Resolved before the try block, so an exception from ArgumentParser reaches the caller
        // exactly as thrown and is not wrapped in LuaError. The same holds in every method here.
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            // The Runnable is posted while this thread holds the lock, and it must take the same
            // lock before it can notify. The lock only becomes free when lock.wait() below
            // releases it, so the notify cannot fire before this thread is waiting.
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if(widget != null) {
                                View widgetView = (View) widget.getViewForAutomation();
                                TouchControl.tap(widgetView, 0, 0);
                            }

                            lock.notify();
                        }

                    }
                });

                // wait() releases the lock and blocks until the Runnable's notify. The Runnable's
                // synchronized block must then exit before this thread can take the lock back and
                // return.
                lock.wait();
            }

        } catch (InterruptedException e) {
            // An interrupt is only printed, and the method then returns normally as if the action
            // had completed.
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            // Any other exception from the try block is printed and turned into a LuaError with
            // code 100, whose message is the exception's toString().
            throw new LuaError(100, "Error", exp
                    .toString());

        }
    }

    /**
     * Replaces the text of a qb or qk widget's EditText by setting longer and longer prefixes of
     * text, so anything watching the field sees each intermediate value. A null widget or any
     * other widget type is left untouched.
     */
    public static void typeText(Object[] args, final String text) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if(widget != null && (widget instanceof qb || widget instanceof qk)) {
                                hf widgetView = (hf) widget.getViewForAutomation();
                                EditText target = widgetView.lL();
                                char[] result = text.toCharArray();
                                String str = "";

                                // For "abc" the loop calls setText("a"), setText("ab") and then
                                // setText("abc"). The first call overwrites the existing content
                                // rather than appending to it. An empty text runs no iterations
                                // and leaves the field as it was.
                                for(int i=0; i< result.length; i++) {
                                    str += result[i] + "";
                                    target.setText(str);
                                }

                            }

                            lock.notify();
                        }

                    }
                });

                lock.wait();
            }


        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());

        }

    }

    /**
     * Empties the EditText returned by lL() with a single setText(""), so watchers see one change
     * rather than one per character.
     */
    public static void clearText(Object[] args) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if(widget != null && widget instanceof qb || widget instanceof qk) {
                                hf widgetView = (hf) widget.getViewForAutomation();
                                widgetView.lL().setText("");
                            }

                            lock.notify();
                        }

                    }
                });

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Delivers an Enter or editor action to a text widget by calling the widget's stored listener
     * directly. The key event is not dispatched through the view hierarchy.
     */
    public static void pressEnter(Object[] args) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            // Down time and event time share one uptime reading. The event is
                            // ACTION_DOWN with KEYCODE_ENTER from the virtual keyboard and carries
                            // FLAG_EDITOR_ACTION, so it reads as an editor-action key press from
                            // the soft keyboard.
                            long eventTime = android.os.SystemClock.uptimeMillis();
                            KeyEvent keyEvent = new KeyEvent(eventTime, eventTime,
                                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, 0,
                                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                                    KeyEvent.FLAG_EDITOR_ACTION);

                            // qk is checked before qb. For qk the key event goes to
                            // alw.onEditorAction with action id 6. For qb no key event is used at
                            // all; akP.onFocusChange is called with false as its second argument.
                            // In both branches the EditText comes from getWidget(), not from
                            // getViewForAutomation() as in typeText.
                            if(widget != null && widget instanceof qk) {
                                EditText editTextView = (EditText) widget.getWidget();
                                ((qk) widget).alw.onEditorAction(editTextView, 6, keyEvent);
                            } else if(widget != null && widget instanceof qb) {
                                EditText editTextView = (EditText) widget.getWidget();
                                ((qb) widget).akP.onFocusChange(editTextView, false);
                            }

                            lock.notify();
                        }

                    }
                });

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Calls accessProperty once per table entry and returns the result of the last call, wrapped
     * in a one-element array.
     */
    public static Object[] invokeWithTable(Object[] args, LuaTable luaTable) {
        // Single-element arrays let the Runnable pass a value or an exception back to the waiting
        // thread, because locals captured by an anonymous class must be final.
        final Object[] result = new Object[1];
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);
        final LuaTable table = luaTable;
        final RuntimeException[] failure = new RuntimeException[1];

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            try {
                                // Each entry builds {widget, key value, value} for accessProperty.
                                // result[0] is overwritten on every pass, so with two entries only
                                // the second call's result is returned, and an empty table returns
                                // {null}.
                                for(int i=0; i<table.size(); i++) {
                                    Object[] arg = new Object[3];
                                    arg[0] = widget;
                                    arg[1] = table.getKeyValue(table.keyAt(i));
                                    arg[2] = table.getValue(table.keyAt(i));
                                    result[0] = widget.accessProperty(arg);
                                }
                            } catch (RuntimeException e) {
                                failure[0] = e;
                            }

                            lock.notify();
                        }
                    }});

                lock.wait();
                // Rethrown inside the try, so the stored RuntimeException is caught below and
                // reaches the caller as a LuaError.
                if (failure[0] != null) {
                    throw failure[0];
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }

        return new Object[]{result[0]};
    }

    /**
     * Sends each table entry to accessProperty as {widget, "set", key value}. For each key only
     * getKeyValue is passed, never getValue. Entries before a failing one stay applied.
     */
    public static void setProperties(Object[] args, LuaTable luaTable) {
        final LuaTable table = luaTable;
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);
        final RuntimeException[] failure = new RuntimeException[1];

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            try {
                                for(int i=0; i<table.size(); i++) {
                                    Object[] arg = new Object[3];
                                    arg[0] = widget;
                                    arg[1] = "set";
                                    arg[2] = table.getKeyValue(table.keyAt(i));
                                    widget.accessProperty(arg);
                                }
                            } catch (RuntimeException e) {
                                failure[0] = e;
                            }

                            lock.notify();
                        }
                    }});

                lock.wait();
                if (failure[0] != null) {
                    throw failure[0];
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }


    /**
     * Works like setProperties, but each call uses the verb "apply" and a four-element argument
     * array whose last slot is the literal string "{}".
     */
    public static void applyProperties(Object[] args, LuaTable luaTable) {
        final LuaTable table = luaTable;
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);
        final RuntimeException[] failure = new RuntimeException[1];

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            try {
                                for(int i=0; i<table.size(); i++) {
                                    Object[] arg = new Object[4];
                                    arg[0] = widget;
                                    arg[1] = "apply";
                                    arg[2] = table.getKeyValue(table.keyAt(i));
                                    arg[3] = "{}";
                                    widget.accessProperty(arg);
                                }
                            } catch (RuntimeException e) {
                                failure[0] = e;
                            }

                            lock.notify();
                        }
                    }});

                lock.wait();
                if (failure[0] != null) {
                    throw failure[0];
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Forces the widget visible through its automation hook. A null widget throws inside run(),
     * and that exception reaches the caller as a LuaError.
     */
    public static void show(Object[] args) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);
        final RuntimeException[] failure = new RuntimeException[1];

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            // Unlike hide, this call is wrapped, so its failure travels back to
                            // the caller through failure[0].
                            try {
                                widget.setVisibilityForAutomation(true);
                            } catch (RuntimeException e) {
                                failure[0] = e;
                            }
                            lock.notify();
                        }

                    }});

                lock.wait();
                if (failure[0] != null) {
                    throw failure[0];
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Forces the widget hidden. A null widget throws inside run(), before notify is
     * reached.
     */
    public static void hide(Object[] args) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            // No try/catch surrounds this call, so an exception here stays on the
                            // UI thread and is never handed to the waiting caller.
                            widget.setVisibilityForAutomation(false);
                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Asks the widget to take focus through its automation hook, with no type check. As in hide,
     * an exception thrown inside run() is not passed back to the caller.
     */
    public static void requestFocus(Object[] args) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            widget.requestFocusForAutomation();
                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Calls resetProperties on the resolved widget on the UI thread, with no type check.
     */
    public static void resetWidget(Object[] args) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            widget.resetProperties();
                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Takes no widget path. It calls openOptionsMenu on the context returned by
     * KonyMain.getActContext() and waits until that call has run.
     */
    public static void openMenu() {
        try {
            synchronized(lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            KonyMain.getActContext().openOptionsMenu();
                            lock.notify();
                        }
                    }
                });

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }

    }

    /**
     * Opens the options menu, then selects every entry whose title equals itemText exactly, case
     * included. Duplicate titles are each selected, in list order. Nothing is selected when aA()
     * returns null or no title matches.
     */
    public static void selectMenuItem(final String itemText) {
        try {
            synchronized(lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            KonyMain.getActContext().openOptionsMenu();

                            MenuHandler curMenu = null;
                            Vector<MenuEntry> itemList = null;

                            KonyMain.getActContext();
                            curMenu = KonyMain.aA();

                            if (curMenu != null) {
                                KonyMain.getActContext();
                                itemList = KonyMain.aB();
                                for (int i = 0; i < itemList.size(); i++) {
                                    MenuEntry item = itemList.elementAt(i);

                                    if(item.title.equals(itemText)) {
                                        curMenu.onMenuEntrySelected(item);
                                    }
                                }
                            }

                            lock.notify();
                        }
                    }
                });

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }


    }

    /**
     * Toggles radio buttons of a jz widget, chosen by zero-based index or by value. A Double is
     * truncated by intValue, so 2.7 toggles button 2, and an index equal to or above the button
     * count is ignored. A String toggles every button whose value equals it. Any other value type,
     * or a widget that is not jz, does nothing.
     */
    public static void toggleItem(Object[] args, final Object value) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof jz) {
                                bf radGroup = ((jz) widget).mT();
                                ArrayList<bf.b> radButtons = radGroup.hc();
                                if (value instanceof Double) {
                                    final int index = ((Double) value).intValue();
                                    if (radButtons.size() > index) {
                                        ((CompoundButton) radButtons.get(index).hd()).toggle();
                                    }
                                } else if (value instanceof String){
                                    String stringValue = (String) value;
                                    for (int i = 0; i < radButtons.size(); i++) {
                                        if(radButtons.get(i).value.equals(stringValue)){
                                            ((CompoundButton) radButtons.get(i).hd()).toggle();
                                        }
                                    }

                                }
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Uses the same index and value rules as toggleItem, but for an ow widget's check boxes, and
     * it calls setChecked(true) instead of toggling. A box that is already checked stays checked,
     * and nothing is ever unchecked here.
     */
    public static void checkItem(Object[] args, final Object value) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof ow) {
                                // The check boxes come from the fk view returned by
                                // getViewForAutomation(), whereas toggleItem reaches its buttons
                                // through mT().
                                fk checkGroup = (fk) widget.getViewForAutomation();
                                ArrayList<fk.a> checkBoxes = checkGroup.hc();
                                if (value instanceof Double) {
                                    final int index = ((Double) value).intValue();
                                    if (checkBoxes.size() > index) {
                                        ((CompoundButton) checkBoxes.get(index).ks()).setChecked(true);
                                    }
                                } else if (value instanceof String){
                                    String stringValue = (String) value;
                                    for (int i = 0; i < checkBoxes.size(); i++) {
                                        if(checkBoxes.get(i).value.equals(stringValue)){
                                            ((CompoundButton) checkBoxes.get(i).ks()).setChecked(true);
                                        }
                                    }

                                }
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Chooses items of an ny widget by index or by value and fires performItemClick on the dw
     * view, so item-click listeners run. The row view is built fresh by getView(index, null, null)
     * with no convertView or parent, and both position and id are the index.
     */
    public static void selectSpinnerItem(final Object[] args, final Object value) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof ny) {
                                dw list = (dw) widget.getViewForAutomation();
                                ArrayAdapter<dw.b> listItems = list.ht();
                                if (value instanceof Double) {
                                    final int index = ((Double) value).intValue();
                                    if (listItems.getCount() > index) {
                                        list.performItemClick(listItems.getView(index, null, null),
                                                index, index);
                                    }
                                } else if (value instanceof String){
                                    String stringValue = (String) value;
                                    for (int i = 0; i < listItems.getCount(); i++) {
                                        // Every item whose value matches is clicked in order. With
                                        // two matches, both clicks run and the later one is the
                                        // last that listeners see.
                                        if(listItems.getItem(i).value.equals(stringValue)){
                                            list.performItemClick(
                                                    listItems.getView(i, null, null), i, i);
                                        }
                                    }

                                }
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Uses the same matching rules for a kc widget but only calls setSelection, so no item-click
     * callback fires. With several String matches the last matching index ends up selected.
     */
    public static void selectListItem(final Object[] args, final Object value) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof kc) {
                                bo list = (bo) widget.getViewForAutomation();
                                ArrayAdapter<bo.b> listItems = list.ht();
                                if (value instanceof Double) {
                                    final int index = ((Double) value).intValue();
                                    if (listItems.getCount() > index) {
                                        list.setSelection(index);
                                    }
                                } else if (value instanceof String){
                                    String stringValue = (String) value;
                                    for (int i = 0; i < listItems.getCount(); i++) {
                                        if(listItems.getItem(i).value.equals(stringValue)){
                                            list.setSelection(i);
                                        }
                                    }

                                }
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Selects one value in each child column of an oj widget, matching child i against
     * values.get(i). For every item j in child i whose aoP equals that value, l(i, j) and then
     * a(child, item) are called. values must hold an entry for each child that has items, or
     * Vector.get throws. Null children are skipped.
     */
    public static void selectChildValues(Object[] args, final Vector values) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof oj) {
                                ew list = (ew) widget.getViewForAutomation();
                                for (int i = 0; i < list.getChildCount(); i++) {
                                    sh child = (sh) list.getChildAt(i);
                                    if(child != null) {
                                        sh.b sAdapter = (sh.b) child.getAdapter();
                                        for (int j = 0; j < sAdapter.pr(); j++) {
                                            ew.b item = (ew.b) child.getAdapter().getItem(j);
                                            if(item.aoP.equals(values.get(i))) {
                                                list.l(i, j);
                                                list.a(child, item);
                                            }
                                        }
                                    }
                                }
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Moves a SliderWidget2 to progress and then calls the change listener's onStopTrackingTouch,
     * as the end of a user drag would. userSeeking is set to true before setProgress runs and is
     * not reset here. The listener call is skipped when getSeekBarChangeListener() returns null.
     */
    public static void setSliderProgress(Object[] args, final int progress) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof SliderWidget2) {
                                SliderWidget2 phWidget = (SliderWidget2) widget;
                                phWidget.userSeeking = true;
                                SliderWidget seekBar = (SliderWidget) phWidget.getViewForAutomation();
                                seekBar.setProgress(progress);
                                if(phWidget.getSeekBarChangeListener() != null) {
                                    phWidget.getSeekBarChangeListener().onStopTrackingTouch(seekBar);
                                }
                            }
                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }

    }

    /**
     * Flips the SwitchView of a SwitchWidgetModel. toggle() inverts the current state, so two
     * calls bring it back to where it started.
     */
    public static void toggleSwitch(Object[] args) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof SwitchWidgetModel) {
                                SwitchView switchWidget = (SwitchView) widget.getViewForAutomation();
                                switchWidget.toggle();

                            }
                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }

    }

    /**
     * For an ns widget, selects rowNumber in the dq list and then fires performItemClick with a
     * freshly built row view, so both selection and click listeners see the row. A row equal to or
     * above the adapter count is ignored.
     */
    public static void selectListRow(Object[] args, final int rowNumber) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof ns) {
                                dq nsListBox = (dq) widget.getViewForAutomation();
                                dq.a adapter = (dq.a) nsListBox.jB();

                                // The count comes from the adapter returned by jB(), so rows are
                                // bounded by that adapter rather than by the visible children.
                                if(adapter.getCount() > rowNumber) {
                                    nsListBox.setSelection(rowNumber);
                                    nsListBox.performItemClick(adapter.getView(rowNumber, null, null),
                                            rowNumber, rowNumber);
                                }

                            }
                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Works the same way as selectListRow, but for an ms widget: its cs picker is reached through
     * oe() and its adapter through iX().
     */
    public static void selectPickerRow(Object[] args, final int rowNumber) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof ms) {
                                cs nsPicker = (cs) ((ms)widget).oe();
                                cs.a adapter = nsPicker.iX();

                                if(adapter.getCount() > rowNumber) {
                                    nsPicker.setSelection(rowNumber);
                                    nsPicker.performItemClick(adapter.getView(rowNumber, null, null),
                                            rowNumber, rowNumber);
                                }

                            }
                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }


    /**
     * Taps a cell of a kt widget by sending a touch to the widget's main view at the cell's
     * position relative to that view. Only the section index is bounds-checked. The row index and
     * the key lookup are not, so a bad row throws inside the Runnable, is kept in failure and
     * reaches the caller as a LuaError.
     */
    public static void tapCellItem(Object[] args, final int section, int rowNumber) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);
        final int row = rowNumber;
        final RuntimeException[] failure = new RuntimeException[1];

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            try {
                                // mainWidget comes from getWidget() and receives the tap, while
                                // the section data comes from getViewForAutomation(). It is read
                                // before the type check, so a null widget fails here and is
                                // captured in failure.
                                View mainWidget = (View) widget.getWidget();
                                if (widget instanceof kt) {
                                    by list = (by) widget.getViewForAutomation();
                                    ArrayList<by.d> listSections = list.hE();
                                    if (listSections.size() > section) {
                                        by.a adapter = (by.a) listSections.get(section).hO();
                                        by.d subList = listSections.get(section);
                                        String key = ((by.b) adapter.hG().get(row)).hH();
                                        View clickableView = (View) subList.hN().get(key);
                                        // Both screen positions come from getLocationOnScreen, and
                                        // subtracting them gives the cell's offset inside
                                        // mainWidget. A cell at screen (340, 900) in a list at
                                        // (40, 300) is tapped at (300, 600).
                                        int[] locationOfViewOnScreen = new int[2];
                                        int[] locationOfListViewOnScreen = new int[2];
                                        clickableView.getLocationOnScreen(locationOfViewOnScreen);
                                        mainWidget.getLocationOnScreen(locationOfListViewOnScreen);

                                        TouchControl.tap(mainWidget, locationOfViewOnScreen[0] -
                                                locationOfListViewOnScreen[0], locationOfViewOnScreen[1] -
                                                locationOfListViewOnScreen[1]);
                                    }
                                }
                            } catch (RuntimeException e) {
                                failure[0] = e;
                            }
                            lock.notify();
                        }

                    }});

                lock.wait();
                if (failure[0] != null) {
                    throw failure[0];
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }

    }

    /**
     * Taps, at (0, 0), the TabHost tab-widget child whose index matches an lA() entry whose lB()
     * equals tabName. Every matching entry is tapped, and no match taps nothing. The type check is
     * made on the view from getWidget(), not on the widget object itself.
     */
    public static void selectTab(Object[] args, final String tabName) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);
        final String tab = tabName;

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            View mainView = (View) widget.getWidget();
                            if (mainView instanceof gz) {
                                gz list = (gz) mainView;
                                for (int i = 0; i < list.lA().size(); i++) {
                                    if (((gz.a) list.lA().get(i)).lB().equals(tab)) {
                                        TouchControl.tap(((gz) widget.getWidget()).getTabHost().getTabWidget()
                                                .getChildAt(i), 0, 0);
                                    }
                                }
                            }

                            lock.notify();
                        }

                    }

                });

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
            throw new LuaError(100, "Error", exp.toString());
        }
    }

    /**
     * Passes a one-based month to the ji widget's date picker as zero-based: month 12 becomes 11
     * and month 1 becomes 0. After the date is set, the picker's gC() callback, if present, gets
     * bd(true). ap and ci take separate branches because each needs its own cast to reach gC().
     * Other picker types get no callback.
     */
    public static void setDate(Object[] args, final int year, final int month, final int day) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof ji) {
                                t datePicker = ((ji) widget).mG();
                                datePicker.b(year, month-1, day);
                                if(datePicker instanceof ap) {
                                    rw callback = ((ap) datePicker).gC();
                                    if(callback != null) {
                                        callback.bd(true);
                                    }
                                } else if(datePicker instanceof ci) {
                                    rw callback = ((ci)datePicker).gC();
                                    if(callback != null) {
                                        callback.bd(true);
                                    }
                                }
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }

    }

    /**
     * For an oa widget, passes pageNumber unchanged to f() on its ef view. Other widget types are
     * ignored.
     */
    public static void setSelectedPage(Object[] args, final int pageNumber) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof oa) {
                                ef map = (com.solvavo.api.ui.ef) widget.getViewForAutomation();
                                map.f(pageNumber);
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Calls dragToLocation with toX and toY exactly as given, with no type check.
     */
    public static void dragTo(Object[] args, final float toX, final float toY) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            widget.dragToLocation(toX, toY);
                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }

    }

    /**
     * Passes byX and byY unchanged to the widget's dragByLocation, with no type check.
     */
    public static void dragBy(Object[] args, final float byX, final float byY) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            widget.dragByLocation(byX, byY);
                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }

    }

    /**
     * Finds markers of an oa map whose Iy and Iz equal latitude and longitude under ==, so the
     * arguments must match the stored values exactly. For a match whose Marker info window is
     * shown, the window is hidden. Otherwise the only action is to dismiss the Dialog from kd()
     * when it is non-null and showing. Every matching marker is handled.
     */
    public static void toggleMarkerInfo(Object[] args, final float latitude, final float longitude) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof oa) {
                                ef map = (com.solvavo.api.ui.ef) widget.getViewForAutomation();
                                ArrayList<ea.i> markers = map.jS();
                                for (int j=0; j<markers.size(); j++) {
                                    ea.i mapMarker = markers.get(j);
                                    if(mapMarker.Iy == latitude && mapMarker.Iz == longitude) {

                                        Marker marker = mapMarker.jV();

                                        if (marker.isInfoWindowShown()) {
                                            marker.hideInfoWindow();
                                        } else {
                                            if(map.kd() != null &&
                                                    ((Dialog) map.kd()).isShowing()) {
                                                ((Dialog) map.kd()).dismiss();
                                            }
                                        }
                                    }
                                }
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }

    }

    /**
     * Taps an oa widget's ef view at (0, 0). Other widget types are ignored.
     */
    public static void tapMap(Object[] args) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof oa) {
                                ef map = (com.solvavo.api.ui.ef) widget.getViewForAutomation();
                                TouchControl.tap(map, 0, 0);
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();

            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }

    }

    /**
     * Presses a button on the first dialog in the list from ie.mc(). Later dialogs are not
     * touched, and an empty list does nothing. performClick runs the button's click handling the
     * way a tap would.
     */
    public static void pressDialogButton(final int buttonNumber) {
        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            ArrayList<aa> alertDialogs = ie.mc();
                            if(alertDialogs.size() > 0) {
                                aa alertDialog = (aa) ie.mc().get(0);

                                // buttonNumber 0 presses the positive button when gj() returns 2
                                // and the neutral button otherwise. 1 presses the negative button.
                                // Any other number, such as 5 or -1, presses the neutral button.
                                switch (buttonNumber) {
                                    case 0:
                                        if (alertDialog.gj() == 2) {
                                            alertDialog.tL.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                                        } else {
                                            alertDialog.tL.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                                        }
                                        break;
                                    case 1:
                                        alertDialog.tL.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                                        break;
                                    default:
                                        alertDialog.tL.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                                        break;
                                }
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Passes percent[0] and percent[1] to TouchControl.tap as the tap position on a qq widget's
     * KonyWeb view. percent must have at least two elements. Other widget types are ignored.
     */
    public static void tapWebAt(Object[] args, final float[] percent) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof qq) {
                                KonyWeb kWeb = (KonyWeb) widget.getViewForAutomation();
                                TouchControl.tap(kWeb, percent[0], percent[1]);
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Calls mJ() on a jn widget. Any other widget type is ignored.
     */
    public static void expandGroup(Object[] args) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof jn) {
                                jn list = (jn) widget;
                                list.mJ();
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }

    }

    /**
     * Counterpart of expandGroup: calls mI() on a jn widget and ignores other types.
     */
    public static void collapseGroup(Object[] args) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            if (widget instanceof jn) {
                                jn list = (jn) widget;
                                list.mI();
                            }

                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }
    }

    /**
     * Posts a Runnable that only notifies, so the call returns once the UI thread has reached and
     * run it. The widget path is still resolved and its result discarded, so resolution errors
     * show up here before anything is posted.
     */
    public static void waitIdle(Object[] args) {
        ArgumentParser.resolveWidgetPath(args);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (lock) {
                            lock.notify();
                        }

                    }});

                lock.wait();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();

            throw new LuaError(100, "Error", exp
                    .toString());
        }

    }

    /**
     * Reads the row given by the table's {row} or {section, row} from a list widget; the result
     * holds the row's template widget (null when the row is not found).
     */
    public static Object[] getItem(Object[] args, LuaTable luaTable) {
        // The array is handed to ResolveItemTask. Whatever slot 0 holds when runTask returns is
        // what the caller receives, and it stays null if the task never sets it.
        Object[] result = new Object[1];
        runTask(new ResolveItemTask(luaTable, ArgumentParser.resolveWidgetPath(args), result));
        return result;
    }

    /**
     * This and the wrappers below build a task around the resolved widget and block in runTask
     * until that task notifies the lock.
     */
    public static void clickRow(Object[] args, LuaTable luaTable) {
        runTask(new ClickItemTask(luaTable, ArgumentParser.resolveWidgetPath(args)));
    }

    public static void scrollToRow(Object[] args, LuaTable luaTable) {
        runTask(new ScrollIntoViewTask(luaTable, ArgumentParser.resolveWidgetPath(args)));
    }

    public static void scrollToTop(Object[] args) {
        runTask(new ScrollToTopTask(ArgumentParser.resolveWidgetPath(args)));
    }

    public static void scrollToEnd(Object[] args) {
        runTask(new ScrollToBottomTask(ArgumentParser.resolveWidgetPath(args)));
    }

    /**
     * pull runs ScrollToFirstTask and push runs ScrollToLastTask. Neither takes a row table; only
     * the widget is passed.
     */
    public static void pull(Object[] args) {
        runTask(new ScrollToFirstTask(ArgumentParser.resolveWidgetPath(args)));
    }

    public static void push(Object[] args) {
        runTask(new ScrollToLastTask(ArgumentParser.resolveWidgetPath(args)));
    }

    // Posts the task to the UI thread and waits until it notifies the lock.
    private static void runTask(Runnable task) {
        try {
            // Nothing here calls notify, so the task itself must take the lock and call
            // lock.notify(), or lock.wait() never returns. Posting while holding the lock keeps
            // that notify from arriving before the wait begins.
            synchronized (lock) {
                KonyMain.runOnMainThread(task);
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
            throw new LuaError(100, "Error", exp.toString());
        }
    }
}
