/*
 * Carries out scripted UI actions against a running app: each public action turns a path of widget
 * names into a LuaWidget, scrolls it into view, then taps, types, scrolls, selects, fires gesture
 * handlers or reads properties on the main thread. The calling thread blocks throughout, and the
 * two sides hand off through the volatile actionDone flag: resolveAndScroll leaves it false, each
 * inline Runnable sets it true as its last step, and waitUntilIdle polls it every 500 ms. Results
 * cross back in one-element arrays written by the Runnable and copied out after the wait. Lookup
 * goes through findWidgetByPath, which waits for forms, popups and each path level to appear,
 * unless legacyMode routes it to TouchInjector.findWidget. Screen size and status bar height live
 * in static fields filled by the constructor.
 */
package app.segment;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ct;
import com.solvavo.api.ui.ed;
import com.solvavo.api.ui.eu;
import com.solvavo.api.ui.fi;
import com.solvavo.api.ui.fv;
import com.solvavo.api.ui.gv;
import com.solvavo.api.ui.hb;
import com.solvavo.api.ui.hi;
import com.solvavo.api.ui.hy;
import com.solvavo.api.ui.jh;
import com.solvavo.api.ui.jt;
import com.solvavo.api.ui.ku;
import com.solvavo.api.ui.mj;
import com.solvavo.api.ui.nh;
import com.solvavo.api.ui.nn;
import com.solvavo.api.ui.np;
import com.solvavo.api.ui.ny;
import com.solvavo.api.ui.ol;
import com.solvavo.api.ui.rh;
import com.solvavo.api.ui.ro;
import com.solvavo.api.ui.rs;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Actions on one instance must run one at a time, since they all share actionDone: a second caller
 * would see or reset the first caller's flag and could return before its own work has run.
 */
public final class AutomationHelper {
    /**
     * Handshake between the calling thread and main-thread work. Because it is volatile, the main
     * thread's write of true is seen by the polling thread, and any value a Runnable stored in a
     * result array before that write is visible to the caller once the poll reads true.
     */
    volatile boolean actionDone;
    /**
     * When true, resolveAndScroll looks widgets up through touchInjector.findWidget, and
     * findWidgetByPath returns null without resolving anything; when false, findWidgetByPath
     * resolves the path and waits for each level to appear.
     */
    public boolean legacyMode;
    public TouchInjector touchInjector;
    /**
     * Shared by all instances and overwritten by each construction; isOffScreen compares against
     * the width and height, and the top-level scroll in resolveAndScroll subtracts the status bar
     * height.
     */
    public static int screenHeight;
    public static int screenWidth;
    public static int statusBarHeight;
    /**
     * Set to 500 by the constructor and reachable only through setTimeout and getTimeout; the
     * polling loops here use their own fixed 500 ms sleep.
     */
    private int timeout;

    public final void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    public final int getTimeout() {
        return this.timeout;
    }

    /**
     * Starts with actionDone true so nothing is pending and legacy lookup off, and refreshes the
     * shared screen values from the current display and KonyMain.
     */
    public AutomationHelper() {
        this.touchInjector = new TouchInjector();
        // Writes the static field through this, copying KonyMain's status bar height as it is at
        // construction time.
        this.statusBarHeight = KonyMain.statusBarHeight;
        this.actionDone = true;
        this.legacyMode = false;
        this.timeout = 500;
        // Read only here; setOrientation does not refresh these, so after a rotation isOffScreen
        // still compares against the dimensions captured at construction.
        AutomationHelper.screenHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
        AutomationHelper.screenWidth = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Common first step of nearly every action: finds the widget for the path, scrolls it into
     * view on the main thread while the caller blocks, and leaves actionDone false on every path
     * before returning. Outside legacy mode a null path resolves to null and skips the scroll, so
     * resolveAndScroll(null) there does nothing but clear the flag before the caller posts its own
     * Runnable.
     */
    private LuaWidget resolveAndScroll(final Object[] array) {
        LuaWidget found;
        if (!this.legacyMode) {
            found = this.findWidgetByPath(array);
        } else {
            found = this.touchInjector.findWidget(array);
        }
        final LuaWidget luaWidget = found;
        if (luaWidget != null) {
            // Cleared before posting so the waitUntilIdle below waits for the scroll Runnable
            // instead of returning at once.
            this.actionDone = false;
            // Scrolls every enclosing container so that the widget ends up on screen
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    // location and parentLocation are reused on every iteration;
                    // getLocationOnScreen overwrites both entries each time.
                    LuaWidget current = luaWidget;
                    final int[] location = new int[2];
                    final int[] parentLocation = new int[2];
                    int headerHeight = 0;
                    // The ku from ku.ng() is cast to ca; headerHeight stays 0 when that is null or
                    // has no header view, and otherwise takes the header's height from its last
                    // measure pass.
                    final com.solvavo.api.ui.ca form = ku.ng().mZ();
                    View headerView;
                    if (form != null && (headerView = form.getHeaderView()) != null) {
                        headerHeight = headerView.getMeasuredHeight();
                    }
                    // Nothing is scrolled when the widget is itself a ku. Otherwise the loop
                    // climbs one parent per step and stops at the first widget whose parent is a
                    // ku or an ob; that last level is handled after the loop with different scroll
                    // targets.
                    if (current != null && !(current instanceof ku)) {
                        while (!(current.getParent() instanceof ku) && !(current.getParent() instanceof com.solvavo.api.ui.ob)) {
                            final View widget = current.getWidget();
                            final LuaWidget parentWidget = current.getParent();
                            View parentView = parentWidget.getWidget();
                            // Both positions are in screen coordinates, so location minus
                            // parentLocation is the widget's offset inside its parent; a widget at
                            // y 900 in a parent at y 400 gives a vertical offset of 500.
                            widget.getLocationOnScreen(location);
                            parentView.getLocationOnScreen(parentLocation);
                            // The position was taken from the wrapper, but the offset is handed to
                            // the view it wraps.
                            if (parentView instanceof ViewWrapper) {
                                parentView = ((ViewWrapper)parentView).getWrappedView();
                            }
                            // Only an aa parent receives the offset, with ta set first; other
                            // parent types are passed over and the climb continues.
                            if (parentView instanceof com.solvavo.api.ui.aa) {
                                ((com.solvavo.api.ui.aa)parentView).ta = true;
                                ((com.solvavo.api.ui.aa)parentView).i(location[0] - parentLocation[0], location[1] - parentLocation[1]);
                            }
                            // Moving up makes the next iteration measure the parent against its
                            // own parent.
                            current = parentWidget;
                        }
                        // After the loop, current's parent is a ku or an ob.
                        final View widget = current.getWidget();
                        final LuaWidget parentWidget = current.getParent();
                        View scrollView = parentWidget.getWidget();
                        widget.getLocationOnScreen(location);
                        scrollView.getLocationOnScreen(parentLocation);
                        // At the top level the offset goes to a view derived from the parent
                        // rather than the parent's own widget: hN() of its ca for a ku, on().IV
                        // for an ob.
                        if (parentWidget instanceof ku) {
                            scrollView = ((com.solvavo.api.ui.ca)parentWidget.getViewForAutomation()).hN();
                        }
                        else if (parentWidget instanceof com.solvavo.api.ui.ob) {
                            scrollView = ((com.solvavo.api.ui.ob)parentWidget).on().IV;
                        }
                        // The vertical offset here also drops the status bar and header heights.
                        // Example: widget at y 900, scroll view at y 100, status bar 60 and header
                        // 120 give 900 - 100 - 180 = 620; the x offset is passed unchanged.
                        if (scrollView instanceof com.solvavo.api.ui.aa) {
                            ((com.solvavo.api.ui.aa)scrollView).ta = true;
                            ((com.solvavo.api.ui.aa)scrollView).i(location[0] - parentLocation[0], location[1] - parentLocation[1] - (AutomationHelper.statusBarHeight + headerHeight));
                        }
                        else if (scrollView instanceof hi) {
                            ((hi)scrollView).smoothScrollBy(location[0] - parentLocation[0], location[1] - parentLocation[1] - (AutomationHelper.statusBarHeight + headerHeight));
                        }
                    }
                    // Releases waitUntilIdle on the calling thread; this runs even when the widget
                    // was a ku and no offset was applied.
                    AutomationHelper.this.actionDone = true;
                }
            });
            // Blocks until the scroll Runnable has run, so the action that follows works on the
            // widget after that step.
            this.waitUntilIdle();
        }
        // Cleared on every path, found or not, so the caller's following waitUntilIdle blocks
        // until its own Runnable sets the flag true.
        this.actionDone = false;
        return luaWidget;
    }

    /**
     * Blocks the calling thread in three 500 ms polling stages: until ku.ng() is non-null, until
     * its hx() equals the given name, and until its view is attached to a window. There is no
     * timeout; the catch sits outside all three loops, so an interrupt logs the stack trace and
     * ends the wait early with the later stages unchecked.
     */
    private static void waitForForm(final String anObject) {
        try {
            while (ku.ng() == null) {
                Thread.sleep(500L);
            }
            // ku.ng() is called afresh on each check, so the name is compared against whatever ku
            // it returns at that moment.
            while (!ku.ng().hx().equals(anObject)) {
                Thread.sleep(500L);
            }
            while (!ku.ng().getViewForAutomation().isAttachedToWindow()) {
                Thread.sleep(500L);
            }
        }
        catch (InterruptedException ex) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomation", Log.getStackTraceString(ex));
        }
    }

    /**
     * Sleeps 500 ms only while ob.afc is empty; when entries exist but none has a matching ID it
     * rescans at once without sleeping. An interrupt is logged and the loop carries on, so only a
     * matching getID ends the wait.
     */
    private void waitForPopup(final String s) {
        while (true) {
            if (com.solvavo.api.ui.ob.afc.size() == 0) {
                try {
                    Thread.sleep(500L);
                }
                catch (InterruptedException ex) {
                    KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomation", Log.getStackTraceString(ex));
                }
                continue;
            }
            final Vector afc = com.solvavo.api.ui.ob.afc;
            for (int n = 0; n < afc.size(); ++n) {
                final com.solvavo.api.ui.ob popup = (com.solvavo.api.ui.ob)afc.get(n);
                if (popup.getID().equals(s)) {
                    return;
                }
            }
        }
    }

    /**
     * Resolves a path of names by growing a prefix list one name at a time and asking
     * touchInjector.resolveWidget for each prefix. For {"frmA", "box", "btn"} it resolves
     * ["frmA"], then ["frmA", "box"], then all three, and returns the widget for the full path.
     * Returns null in legacy mode, for a null path, or when the first name resolves to nothing;
     * array[0] is read unconditionally, so a non-null path needs at least one entry.
     */
    public final LuaWidget findWidgetByPath(final Object[] array) {
        final ArrayList<Object> list = new ArrayList<>();
        LuaWidget luaWidget = null;
        if (!this.legacyMode && array != null) {
            list.add(array[0]);
            luaWidget = (LuaWidget)this.touchInjector.resolveWidget(list);
            // A first-level ku is waited on by name until it is current and attached; a
            // first-level ob until its ID is listed in ob.afc. Other widget types go straight to
            // the deeper levels.
            if (luaWidget instanceof ku) {
                waitForForm((String)array[0]);
            }
            else if (luaWidget instanceof com.solvavo.api.ui.ob) {
                this.waitForPopup((String)array[0]);
            }
            // Deeper levels are resolved only when the first name matched something.
            if (luaWidget != null) {
                try {
                    for (int i = 1; i < array.length; ++i) {
                        list.add(array[i]);
                        luaWidget = (LuaWidget)this.touchInjector.resolveWidget(list);
                        // Polls every 500 ms until this level has a view that is shown and
                        // attached to a window, so the next, deeper lookup and any later tap
                        // target something on screen. There is no timeout.
                        while (luaWidget.getWidget() == null || !luaWidget.getWidget().isShown() || !luaWidget.getWidget().isAttachedToWindow()) {
                            Thread.sleep(500L);
                        }
                        // For an np, the descent also waits for the Ia flag of its ed view to
                        // become true before moving on.
                        if (luaWidget instanceof np) {
                            final ed mapView = (ed)luaWidget.getViewForAutomation();
                            while (!mapView.Ia) {
                                Thread.sleep(500L);
                            }
                        }
                    }
                }
                catch (InterruptedException ex) {
                    // An interrupt stops the descent and returns the widget resolved for the
                    // prefix reached so far, not for the full path.
                    KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomation", Log.getStackTraceString(ex));
                }
            }
        }
        return luaWidget;
    }

    /**
     * Checks actionDone every 500 ms, so a caller may wait up to about 500 ms after the Runnable
     * finishes. It has no timeout, and interrupts are logged and ignored, so it returns only once
     * actionDone is true.
     */
    private void waitUntilIdle() {
        while (!this.actionDone) {
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException ex) {
                KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomation", Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Taps the resolved widget's automation view through TouchInjector.tap with offsets 0, 0. When
     * the path resolves to nothing, the Runnable only sets actionDone, so the call still returns.
     */
    public final void clickWidget(final Object[] array) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget != null) {
                    TouchInjector.tap(luaWidget.getViewForAutomation(), 0.0f, 0.0f);
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Enters text into a pp or py widget by setting the EditText from lp() of its hb view to each
     * growing prefix: for "abc" the field is set to "a", then "ab", then "abc", so text listeners
     * run once per character. Any earlier content is replaced by the first setText; other widget
     * types are left untouched.
     */
    public final void typeText(final Object[] array, final String text) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget != null && (luaWidget instanceof com.solvavo.api.ui.pp || luaWidget instanceof com.solvavo.api.ui.py)) {
                    final EditText editText = ((hb)luaWidget.getViewForAutomation()).lp();
                    final char[] charArray = text.toCharArray();
                    String s = "";
                    for (int i = 0; i < charArray.length; ++i) {
                        s = s + charArray[i];
                        editText.setText((CharSequence)s);
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Sets the EditText from lp() of the hb automation view to an empty string for pp and py
     * widgets, on the main thread.
     */
    public final void clearText(final Object[] array) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget != null && luaWidget instanceof com.solvavo.api.ui.pp || luaWidget instanceof com.solvavo.api.ui.py) {
                    ((hb)luaWidget.getViewForAutomation()).lp().setText((CharSequence)"");
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Builds an Enter key-down event timed at the current uptime and hands it to the widget's
     * listener instead of dispatching it to the view. A py gets onEditorAction on its ajX with
     * action id 6, EditorInfo.IME_ACTION_DONE; a pp instead gets onFocusChange on its ajq with
     * false, and the key event is not used for it.
     */
    public final void pressEnterKey(final Object[] array) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                final long uptimeMillis = SystemClock.uptimeMillis();
                // Arguments in order: down and event time both now, action 0 (ACTION_DOWN), key
                // code 66 (KEYCODE_ENTER), no repeat or meta state, device -1
                // (KeyCharacterMap.VIRTUAL_KEYBOARD), scan code 0 and flags 16
                // (FLAG_EDITOR_ACTION).
                final KeyEvent keyEvent = new KeyEvent(uptimeMillis, uptimeMillis, 0, 66, 0, 0, -1, 0, 16);
                if (luaWidget != null && luaWidget instanceof com.solvavo.api.ui.py) {
                    // getWidget is cast to EditText directly here, unlike typeText and clearText,
                    // which go through lp() of the hb view.
                    final EditText editText = (EditText)luaWidget.getWidget();
                    ((com.solvavo.api.ui.py)luaWidget).ajX.onEditorAction(editText, 6, keyEvent);
                }
                else if (luaWidget != null && luaWidget instanceof com.solvavo.api.ui.pp) {
                    final EditText editText = (EditText)luaWidget.getWidget();
                    ((com.solvavo.api.ui.pp)luaWidget).ajq.onFocusChange(editText, false);
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Reads one named property of the widget's automation view on the main thread. In non-legacy
     * mode the resolveAndScroll(null) call only clears actionDone; the widget itself comes from
     * touchInjector.findWidget, so this path neither waits for the widget nor scrolls it. Names
     * other than isVisible, isEnabled, isOffScreen, actualHeight, actualWidth, padding,
     * automationId and opacity leave the returned element null.
     */
    public final Object[] getWidgetProperty(final Object[] array, final String s) {
        // The Runnable can only write through a final reference, so the value crosses threads in
        // this one-element array and is copied into a new array once waitUntilIdle has returned.
        final Object[] result = new Object[1];
        this.resolveAndScroll(null);
        final LuaWidget luaWidget = this.touchInjector.findWidget(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                final View viewForAutomation = luaWidget.getViewForAutomation();
                if (s.equals("isVisible")) {
                    result[0] = viewForAutomation.isShown();
                }
                else if (s.equals("isEnabled")) {
                    result[0] = viewForAutomation.isEnabled();
                }
                else if (s.equals("isOffScreen")) {
                    // True only when the view lies entirely outside the screen rectangle stored at
                    // construction; a view partly on screen counts as on screen. Example: left
                    // -300 and width 200 give right -100, below 0, so true; left 1080 with
                    // screenWidth 1080 is not greater, so false.
                    final int[] location = new int[2];
                    viewForAutomation.getLocationOnScreen(location);
                    final int left = location[0];
                    final int top = location[1];
                    final int right = left + viewForAutomation.getMeasuredWidth();
                    final int bottom = top + viewForAutomation.getMeasuredHeight();
                    if (right < 0 || bottom < 0 || left > AutomationHelper.screenWidth || top > AutomationHelper.screenHeight) {
                        result[0] = true;
                    }
                    else {
                        result[0] = false;
                    }
                }
                else if (s.equals("actualHeight")) {
                    result[0] = viewForAutomation.getMeasuredHeight();
                }
                else if (s.equals("actualWidth")) {
                    result[0] = viewForAutomation.getMeasuredWidth();
                }
                else if (s.equals("padding")) {
                    // Padding is returned as a LuaTable list in the order left, top, right,
                    // bottom.
                    final LuaTable luaTable = new LuaTable();
                    luaTable.add(viewForAutomation.getPaddingLeft());
                    luaTable.add(viewForAutomation.getPaddingTop());
                    luaTable.add(viewForAutomation.getPaddingRight());
                    luaTable.add(viewForAutomation.getPaddingBottom());
                    result[0] = luaTable;
                }
                else if (s.equals("automationId")) {
                    // automationId reports the Android view id from getId, an int.
                    result[0] = viewForAutomation.getId();
                }
                else if (s.equals("opacity")) {
                    // opacity is the view's alpha, a float from 0 to 1.
                    result[0] = viewForAutomation.getAlpha();
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
        return new Object[] { result[0] };
    }

    /**
     * Returns, as a one-element array, what the resolved widget's getTable gives for key s, read
     * on the main thread after the widget has been located and scrolled into view.
     */
    public final Object[] getWidgetData(final Object[] array, final String s) {
        final Object[] result = new Object[1];
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                result[0] = luaWidget.getTable(s);
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
        return new Object[] { result[0] };
    }

    /**
     * Sends a full back press to the current activity: KeyEvent(0, 4) is ACTION_DOWN of
     * KEYCODE_BACK and KeyEvent(1, 4) the matching ACTION_UP. Both are dispatched because Activity
     * back handling runs on the up event after a tracked down.
     */
    public final void pressBack() {
        // In non-legacy mode this resolves nothing and serves only to clear actionDone before the
        // Runnable is posted; openOptionsMenu, selectMenuItem, dismissDialog and setOrientation
        // use it the same way.
        this.resolveAndScroll(null);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(0, 4));
                KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(1, 4));
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Replays a scroll path on the view behind the widget: hN() of its ca for a ku, on().IV for an
     * ob, otherwise the automation view. vector holds LuaTables whose list has Doubles for x and y
     * at indexes 0 and 1. Every offset is measured from start, not from the previous point: start
     * (100, 500), points (100, 400) and (100, 300), and end (100, 200) send (0, -100), (0, -200),
     * then (0, -300).
     */
    public final void scrollPath(final Object[] array, final float[] start, final Vector vector, final float[] end) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                View viewForAutomation = luaWidget.getViewForAutomation();
                if (luaWidget instanceof ku) {
                    viewForAutomation = ((com.solvavo.api.ui.ca)luaWidget.getViewForAutomation()).hN();
                }
                else if (luaWidget instanceof com.solvavo.api.ui.ob) {
                    viewForAutomation = ((com.solvavo.api.ui.ob)luaWidget).on().IV;
                }
                final float startX = start[0];
                final float startY = start[1];
                for (int i = 0; i < vector.size(); ++i) {
                    final Vector list = ((LuaTable)vector.get(i)).list;
                    final float floatValue = ((Double)list.get(0)).floatValue();
                    final float floatValue2 = ((Double)list.get(1)).floatValue();
                    // Offsets are truncated to int, so 12.7 becomes 12 and -12.7 becomes -12. Each
                    // aa receives ta = true before its i call, as in resolveAndScroll.
                    if (viewForAutomation instanceof com.solvavo.api.ui.aa) {
                        ((com.solvavo.api.ui.aa)viewForAutomation).ta = true;
                        ((com.solvavo.api.ui.aa)viewForAutomation).i((int)(floatValue - startX), (int)(floatValue2 - startY));
                    }
                    else if (viewForAutomation instanceof hi) {
                        ((hi)viewForAutomation).smoothScrollBy((int)(floatValue - startX), (int)(floatValue2 - startY));
                    }
                    else if (viewForAutomation instanceof ViewWrapper) {
                        // A ViewWrapper is unwrapped for the intermediate points, and the wrapped
                        // view gets the same aa or hi treatment.
                        final View wrappedView = ((ViewWrapper)viewForAutomation).getWrappedView();
                        if (wrappedView instanceof com.solvavo.api.ui.aa) {
                            ((com.solvavo.api.ui.aa)wrappedView).ta = true;
                            ((com.solvavo.api.ui.aa)wrappedView).i((int)(floatValue - startX), (int)(floatValue2 - startY));
                        }
                        else if (wrappedView instanceof hi) {
                            ((hi)wrappedView).smoothScrollBy((int)(floatValue - startX), (int)(floatValue2 - startY));
                        }
                    }
                }
                // The end offset is also taken from start; for this last step only a view that is
                // itself aa or hi is acted on.
                final float endX = end[0];
                final float endY = end[1];
                if (viewForAutomation instanceof com.solvavo.api.ui.aa) {
                    ((com.solvavo.api.ui.aa)viewForAutomation).ta = true;
                    ((com.solvavo.api.ui.aa)viewForAutomation).i((int)(endX - startX), (int)(endY - startY));
                }
                else if (viewForAutomation instanceof hi) {
                    ((hi)viewForAutomation).smoothScrollBy((int)(endX - startX), (int)(endY - startY));
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Sends a fixed step of 100 to the widget's view: direction 1 gives dy -100, 2 gives dy 100, 3
     * gives dx -100, 4 gives dx 100, and any other value sends (0, 0). The widget's getWidget is
     * used, replaced by hN() of its automation view when it is a ca.
     */
    public final void scrollDirection(final Object[] array, final int direction) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                View view = luaWidget.getWidget();
                if (view instanceof com.solvavo.api.ui.ca) {
                    view = ((com.solvavo.api.ui.ca)luaWidget.getViewForAutomation()).hN();
                }
                int dx = 0;
                int dy = 0;
                if (direction == 2) {
                    dy = 100;
                }
                else if (direction == 1) {
                    dy = -100;
                }
                else if (direction == 3) {
                    dx = -100;
                }
                else if (direction == 4) {
                    dx = 100;
                }
                if (view instanceof com.solvavo.api.ui.aa) {
                    ((com.solvavo.api.ui.aa)view).ta = true;
                    ((com.solvavo.api.ui.aa)view).i(dx, dy);
                }
                else if (view instanceof hi) {
                    ((hi)view).smoothScrollBy(dx, dy);
                }
                else if (view instanceof ViewWrapper) {
                    // Through a ViewWrapper only a wrapped aa is acted on; a wrapped hi receives
                    // nothing.
                    final View wrappedView = ((ViewWrapper)view).getWrappedView();
                    if (wrappedView instanceof com.solvavo.api.ui.aa) {
                        ((com.solvavo.api.ui.aa)wrappedView).ta = true;
                        ((com.solvavo.api.ui.aa)wrappedView).i(dx, dy);
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Reports whether the widget's aa or hi view has room to scroll, using the same 1 to 4 codes
     * as scrollDirection. Room is judged from the current scroll offset against the size of child
     * 0: direction 2 needs measuredHeight + scrollY below the content height, 1 needs scrollY > 0,
     * 3 needs scrollX > 0, 4 needs measuredWidth + scrollX below the content width. Any other view
     * type or direction gives false.
     */
    public final Object[] canScroll(final Object[] array, final int direction) {
        final Object[] result = new Object[1];
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                View view = luaWidget.getWidget();
                if (view instanceof com.solvavo.api.ui.ca) {
                    view = ((com.solvavo.api.ui.ca)luaWidget.getViewForAutomation()).hN();
                }
                else if (view instanceof ViewWrapper) {
                    view = ((ViewWrapper)view).getWrappedView();
                }
                result[0] = false;
                ViewGroup group = null;
                if (view instanceof com.solvavo.api.ui.aa) {
                    group = (com.solvavo.api.ui.aa)view;
                }
                else if (view instanceof hi) {
                    group = (hi)view;
                }
                if (group != null) {
                    final int scrollX = group.getScrollX();
                    final int scrollY = group.getScrollY();
                    final int contentHeight = group.getChildAt(0).getMeasuredHeight();
                    final int measuredHeight = group.getMeasuredHeight();
                    final int contentWidth = group.getChildAt(0).getMeasuredWidth();
                    final int measuredWidth = group.getMeasuredWidth();
                    // Example for direction 2: an 800 px view scrolled to 300 over 1500 px of
                    // content gives 1100 < 1500, so true; at scrollY 700 the sum is 1500, not
                    // less, so false.
                    if (direction == 2) {
                        if (measuredHeight + scrollY < contentHeight) {
                            result[0] = true;
                        }
                    }
                    else if (direction == 1) {
                        if (scrollY > 0) {
                            result[0] = true;
                        }
                    }
                    else if (direction == 3) {
                        if (scrollX > 0) {
                            result[0] = true;
                        }
                    }
                    else if (direction == 4 && measuredWidth + scrollX < contentWidth) {
                        result[0] = true;
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
        return new Object[] { result[0] };
    }

    /**
     * Sleeps the calling thread for n milliseconds; an interrupt is logged and cuts the pause
     * short. A negative n makes Thread.sleep throw IllegalArgumentException, which is not caught
     * here.
     */
    public static void pause(final int n) {
        try {
            Thread.sleep(n);
        }
        catch (InterruptedException ex) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomation", Log.getStackTraceString(ex));
        }
    }

    /**
     * Sends a synthetic drag straight to the widget's view inside one main-thread Runnable:
     * ACTION_DOWN (0) at start, TouchInjector.moveTouch from each point to the next, a final move
     * to end, then ACTION_UP (1) at end. Unlike scrollPath, each move starts at the previous
     * point: start (10, 10), points (10, 50) and (10, 90), end (10, 130) give moves 10,10 to
     * 10,50, then to 10,90, then to 10,130.
     */
    public final void dragPath(final Object[] array, final float[] start, final Vector vector, final float[] end) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                final View widget = luaWidget.getWidget();
                float n = start[0];
                float n2 = start[1];
                // Every event shares this down time, which MotionEvent uses to tie the events into
                // one gesture; only the event time advances.
                final long uptimeMillis = SystemClock.uptimeMillis();
                // The events go to the view's dispatchTouchEvent directly, so their coordinates
                // are read in that view's own coordinate space rather than the screen's.
                widget.dispatchTouchEvent(MotionEvent.obtain(uptimeMillis, SystemClock.uptimeMillis(), 0, n, n2, 0));
                for (int i = 0; i < vector.size(); ++i) {
                    final Vector list = ((LuaTable)vector.get(i)).list;
                    final float floatValue = ((Double)list.get(0)).floatValue();
                    final float floatValue2 = ((Double)list.get(1)).floatValue();
                    TouchInjector.moveTouch(widget, n, n2, floatValue, floatValue2, 1, uptimeMillis);
                    n = floatValue;
                    n2 = floatValue2;
                }
                final float n3 = end[0];
                final float n4 = end[1];
                TouchInjector.moveTouch(widget, n, n2, n3, n4, 1, uptimeMillis);
                widget.dispatchTouchEvent(MotionEvent.obtain(uptimeMillis, SystemClock.uptimeMillis(), 1, n3, n4, 0));
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Hands this helper, the table, the widget and a one-element result array to a ValueLookupTask
     * on the main thread and returns whatever ends up in that array. waitUntilIdle returns only
     * once actionDone is true again, which nothing in this method sets, so completion rests on the
     * posted task.
     */
    public final Object[] runWithTableResult(final Object[] array, final LuaTable luaTable) {
        final Object[] result = new Object[1];
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new ValueLookupTask(this, luaTable, luaWidget, result));
        this.waitUntilIdle();
        return new Object[] { result[0] };
    }

    /**
     * Same shape as runWithTableResult with a ClickItemTask and no result; the caller still blocks
     * until actionDone becomes true.
     */
    public final void runWithTable(final Object[] array, final LuaTable luaTable) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new ClickItemTask(this, luaTable, luaWidget));
        this.waitUntilIdle();
    }

    /**
     * Posts a ClickViewTask with this helper, the table and the widget and, like the other
     * actions, blocks in waitUntilIdle until actionDone is true.
     */
    public final void runWithTableAsync(final Object[] array, final LuaTable luaTable) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new ClickViewTask(this, luaTable, luaWidget));
        this.waitUntilIdle();
    }

    /**
     * scrollToFirst, scrollToSelected, scrollToTop and scrollToBottom share one shape: resolve and
     * scroll the widget into view, post the matching task with this helper and the widget, then
     * block until actionDone is true, which none of these methods sets themselves.
     */
    public final void scrollToFirst(final Object[] array) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new ScrollToFirstTask(this, luaWidget));
        this.waitUntilIdle();
    }

    public final void scrollToSelected(final Object[] array) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new ScrollToSelectedTask(this, luaWidget));
        this.waitUntilIdle();
    }

    public final void scrollToTop(final Object[] array) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new ScrollToTopTask(this, luaWidget));
        this.waitUntilIdle();
    }

    public final void scrollToBottom(final Object[] array) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new ScrollToBottomTask(this, luaWidget));
        this.waitUntilIdle();
    }

    /**
     * Fires long-press handlers registered on a jy widget without producing real touches.
     * mD().get(1) is read as a SparseArray of ch entries, each carrying GestureSlots in BB; a slot
     * is used only when it has both LONG_PRESS setup parameters and a handler, and those
     * parameters hold a pressDuration. Non-jy widgets are skipped.
     */
    public final void longPress(final Object[] array, final Double[] position) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof com.solvavo.api.ui.jy) {
                    final View widget = luaWidget.getWidget();
                    final SparseArray sparseArray = (SparseArray)((com.solvavo.api.ui.jy)luaWidget).mD().get(1);
                    for (int i = 0; i < sparseArray.size(); ++i) {
                        final GestureSlots slots = ((com.solvavo.api.ui.ch)sparseArray.get(i)).BB;
                        final LuaTable luaTable = (LuaTable)slots.setupParams.get(GestureSlots.LONG_PRESS);
                        final Function function = (Function)slots.handlers.get(GestureSlots.LONG_PRESS);
                        if (null != luaTable && null != function) {
                            final Object table = luaTable.getTable("pressDuration");
                            // pressDuration must be present and not LuaNil.nil; a slot without it
                            // sends nothing, while the rest of the parameters are not checked.
                            if (null != table && table != LuaNil.nil) {
                                // gestureInfo carries gestureType 3.0, the setup parameters, the
                                // requested x and y, and the view's current width and height as
                                // doubles.
                                final LuaTable gestureInfo = new LuaTable();
                                gestureInfo.setTable("gestureType", 3.0);
                                gestureInfo.setTable("gesturesetUpParams", luaTable);
                                gestureInfo.setTable("gestureX", position[0]);
                                gestureInfo.setTable("gestureY", position[1]);
                                gestureInfo.setTable("widgetWidth", (double)widget.getWidth());
                                gestureInfo.setTable("widgetHeight", (double)widget.getHeight());
                                // The handler travels in msg.obj with what = 1, and the widget,
                                // gesture table and a null third value go in the Bundle under key0
                                // to key2. sendMessage only queues the message, so the handler
                                // runs when KonyMain's Handler reaches it, which can be after this
                                // Runnable has set actionDone.
                                final Message obtain = Message.obtain();
                                obtain.what = 1;
                                obtain.obj = slots.handlers.get(GestureSlots.LONG_PRESS);
                                // new Bundle(1) only sets the initial capacity; the three entries
                                // still fit.
                                final Bundle data = new Bundle(1);
                                data.putSerializable("key0", luaWidget);
                                data.putSerializable("key1", gestureInfo);
                                data.putSerializable("key2", null);
                                obtain.setData(data);
                                // The UI event is reported before the message is sent, with the
                                // label LONGPRESS_1.
                                luaWidget.reportUIEvent("Gesture", "LONGPRESS_" + 1);
                                KonyMain.getHandler().sendMessage(obtain);
                            }
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Like longPress, but takes the slots registered under the given finger count for SWIPE and
     * adds swipeDirection as the raw direction number. Directions 1 to 4 map to LEFT, RIGHT, TOP
     * and BOTTOM only for the reported label: fingers 2 and direction 3 report SWIPE_2_TOP, and an
     * unlisted direction reports SWIPE_2_.
     */
    public final void swipe(final Object[] array, final Double[] position, final int fingers, final int direction) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof com.solvavo.api.ui.jy) {
                    luaWidget.getWidget();
                    final SparseArray sparseArray = (SparseArray)((com.solvavo.api.ui.jy)luaWidget).mD().get(fingers);
                    for (int i = 0; i < sparseArray.size(); ++i) {
                        final GestureSlots slots = ((com.solvavo.api.ui.ch)sparseArray.get(i)).BB;
                        final LuaTable luaTable = (LuaTable)slots.setupParams.get(GestureSlots.SWIPE);
                        final Function function = (Function)slots.handlers.get(GestureSlots.SWIPE);
                        if (null != luaTable && null != function) {
                            String s = "";
                            if (direction == 1) {
                                s = "LEFT";
                            }
                            else if (direction == 2) {
                                s = "RIGHT";
                            }
                            else if (direction == 3) {
                                s = "TOP";
                            }
                            else if (direction == 4) {
                                s = "BOTTOM";
                            }
                            final LuaTable gestureInfo = new LuaTable();
                            gestureInfo.setTable("gestureType", 2.0);
                            gestureInfo.setTable("gesturesetUpParams", luaTable);
                            gestureInfo.setTable("swipeDirection", (double)direction);
                            gestureInfo.setTable("gestureX", position[0]);
                            gestureInfo.setTable("gestureY", position[1]);
                            final View widget = luaWidget.getWidget();
                            gestureInfo.setTable("widgetWidth", (double)widget.getWidth());
                            gestureInfo.setTable("widgetHeight", (double)widget.getHeight());
                            final Message obtain = Message.obtain();
                            obtain.what = 1;
                            obtain.obj = function;
                            final Bundle data = new Bundle(1);
                            data.putSerializable("key0", luaWidget);
                            data.putSerializable("key1", gestureInfo);
                            data.putSerializable("key2", null);
                            obtain.setData(data);
                            // Here the message is sent before the UI event is reported, the
                            // reverse of longPress.
                            KonyMain.getHandler().sendMessage(obtain);
                            luaWidget.reportUIEvent("Gesture", "SWIPE_" + fingers + "_" + s);
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Fires TAP handlers when tapCount is 1 and DOUBLE_TAP handlers for any other count, so 2 and
     * 3 both pick DOUBLE_TAP. The chosen number goes into gestureType, and reports read TAP_n or
     * DOUBLETAP_n with n the finger count.
     */
    public final void tap(final Object[] array, final Double[] position, final int fingers, final int tapCount) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof com.solvavo.api.ui.jy) {
                    final View widget = luaWidget.getWidget();
                    final SparseArray sparseArray = (SparseArray)((com.solvavo.api.ui.jy)luaWidget).mD().get(fingers);
                    for (int i = 0; i < sparseArray.size(); ++i) {
                        final GestureSlots slots = ((com.solvavo.api.ui.ch)sparseArray.get(i)).BB;
                        final int gestureType = tapCount == 1 ? GestureSlots.TAP : GestureSlots.DOUBLE_TAP;
                        final LuaTable luaTable = (LuaTable)slots.setupParams.get(gestureType);
                        final Function function = (Function)slots.handlers.get(gestureType);
                        if (null != luaTable && null != function) {
                            final LuaTable gestureInfo = new LuaTable();
                            gestureInfo.setTable("gestureType", (double)gestureType);
                            gestureInfo.setTable("gesturesetUpParams", luaTable);
                            gestureInfo.setTable("gestureX", position[0]);
                            gestureInfo.setTable("gestureY", position[1]);
                            // Only a single tap also calls performClick on the widget's view, so
                            // its click listener runs right away on the main thread, before the
                            // gesture message is queued.
                            if (gestureType == GestureSlots.TAP.intValue()) {
                                widget.performClick();
                            }
                            gestureInfo.setTable("widgetWidth", (double)widget.getWidth());
                            gestureInfo.setTable("widgetHeight", (double)widget.getHeight());
                            final Message obtain = Message.obtain();
                            obtain.what = 1;
                            obtain.obj = function;
                            final Bundle data = new Bundle(1);
                            data.putSerializable("key0", luaWidget);
                            data.putSerializable("key1", gestureInfo);
                            data.putSerializable("key2", null);
                            obtain.setData(data);
                            KonyMain.getHandler().sendMessage(obtain);
                            if (gestureType == GestureSlots.TAP.intValue()) {
                                luaWidget.reportUIEvent("Gesture", "TAP_" + fingers);
                            }
                            else if (gestureType == GestureSlots.DOUBLE_TAP.intValue()) {
                                luaWidget.reportUIEvent("Gesture", "DOUBLETAP_" + fingers);
                            }
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Replays a pan as sendPanEvent calls to every slot, under the given finger count, that has
     * PAN setup parameters and a handler: phase 1 for start, 2 for each table in vector, 3 for
     * end. Each table supplies gestureX, gestureY, velocityX, velocityY, translationX and
     * translationY as Doubles.
     */
    public final void panGesture(final Object[] array, final LuaTable start, final Vector vector, final LuaTable end, final int fingers) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof com.solvavo.api.ui.jy) {
                    final SparseArray sparseArray = (SparseArray)((com.solvavo.api.ui.jy)luaWidget).mD().get(fingers);
                    for (int i = 0; i < sparseArray.size(); ++i) {
                        final GestureSlots slots = ((com.solvavo.api.ui.ch)sparseArray.get(i)).BB;
                        final LuaTable setupParams = (LuaTable)slots.setupParams.get(GestureSlots.PAN);
                        final Function function = (Function)slots.handlers.get(GestureSlots.PAN);
                        if (null != setupParams && null != function) {
                            // The three arrays are allocated once per slot and refilled in place
                            // before every call, so sendPanEvent receives the same array objects
                            // each time with new contents.
                            final Double[] position = new Double[2];
                            final Double[] velocity = new Double[2];
                            final Double[] translation = new Double[2];
                            position[0] = (Double)start.getTable("gestureX");
                            position[1] = (Double)start.getTable("gestureY");
                            velocity[0] = (Double)start.getTable("velocityX");
                            velocity[1] = (Double)start.getTable("velocityY");
                            translation[0] = (Double)start.getTable("translationX");
                            translation[1] = (Double)start.getTable("translationY");
                            TouchInjector.sendPanEvent(luaWidget, function, setupParams, position, translation, velocity, 1, fingers);
                            for (int j = 0; j < vector.size(); ++j) {
                                final LuaTable step = (LuaTable)vector.get(j);
                                position[0] = (Double)step.getTable("gestureX");
                                position[1] = (Double)step.getTable("gestureY");
                                velocity[0] = (Double)step.getTable("velocityX");
                                velocity[1] = (Double)step.getTable("velocityY");
                                translation[0] = (Double)step.getTable("translationX");
                                translation[1] = (Double)step.getTable("translationY");
                                TouchInjector.sendPanEvent(luaWidget, function, setupParams, position, translation, velocity, 2, fingers);
                            }
                            position[0] = (Double)end.getTable("gestureX");
                            position[1] = (Double)end.getTable("gestureY");
                            velocity[0] = (Double)end.getTable("velocityX");
                            velocity[1] = (Double)end.getTable("velocityY");
                            translation[0] = (Double)end.getTable("translationX");
                            translation[1] = (Double)end.getTable("translationY");
                            TouchInjector.sendPanEvent(luaWidget, function, setupParams, position, translation, velocity, 3, fingers);
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Replays a pinch through sendPinchEvent with phase 1, then 2 per step, then 3, reading
     * gestureX, gestureY and scale from each table. Slots come from mE().get(1) and the Kc of each
     * fm rather than the finger-count map from mD(), and scale is narrowed from Double to float.
     */
    public final void pinchGesture(final Object[] array, final LuaTable start, final Vector vector, final LuaTable end) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof com.solvavo.api.ui.jy) {
                    final SparseArray sparseArray = (SparseArray)((com.solvavo.api.ui.jy)luaWidget).mE().get(1);
                    for (int i = 0; i < sparseArray.size(); ++i) {
                        final ScaleGestureSlots slots = ((com.solvavo.api.ui.fm)sparseArray.get(i)).Kc;
                        final LuaTable setupParams = (LuaTable)slots.setupParams.get(ScaleGestureSlots.PINCH);
                        final Function function = (Function)slots.handlers.get(ScaleGestureSlots.PINCH);
                        if (null != setupParams && null != function) {
                            final Double[] position = new Double[2];
                            position[0] = (Double)start.getTable("gestureX");
                            position[1] = (Double)start.getTable("gestureY");
                            TouchInjector.sendPinchEvent(luaWidget, function, setupParams, position, ((Double)start.getTable("scale")).floatValue(), 1);
                            for (int j = 0; j < vector.size(); ++j) {
                                final LuaTable step = (LuaTable)vector.get(j);
                                position[0] = (Double)step.getTable("gestureX");
                                position[1] = (Double)step.getTable("gestureY");
                                TouchInjector.sendPinchEvent(luaWidget, function, setupParams, position, ((Double)step.getTable("scale")).floatValue(), 2);
                            }
                            position[0] = (Double)end.getTable("gestureX");
                            position[1] = (Double)end.getTable("gestureY");
                            TouchInjector.sendPinchEvent(luaWidget, function, setupParams, position, ((Double)end.getTable("scale")).floatValue(), 3);
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Asks the current activity to show its options menu on the main thread.
     */
    public final void openOptionsMenu() {
        this.resolveAndScroll(null);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                KonyMain.getActContext().openOptionsMenu();
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Opens the options menu, then, if KonyMain.av() is non-null, calls its b with every item from
     * KonyMain.aw() whose gS equals the title, so items sharing a title are each passed to b. When
     * av() is null only the menu opening happens.
     */
    public final void selectMenuItem(final String s) {
        this.resolveAndScroll(null);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                KonyMain.getActContext().openOptionsMenu();
                KonyMain.getActContext();
                final com.solvavo.api.ui.es menu = KonyMain.av();
                if (menu != null) {
                    KonyMain.getActContext();
                    final Vector items = KonyMain.aw();
                    for (int i = 0; i < items.size(); ++i) {
                        final com.solvavo.api.ui.er item = (com.solvavo.api.ui.er)items.elementAt(i);
                        if (item.gS.equals(s)) {
                            menu.b(item);
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Flips checkbox entries of a jt widget. A Double selects by index, truncated so 1.9 means 1,
     * and is ignored when not below the item count; a String toggles every entry whose value
     * equals it, so two entries with the same value are both flipped. toggle inverts the state, so
     * calling twice restores it.
     */
    public final void toggleCheckBox(final Object[] array, final Object o) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof jt) {
                    final ArrayList items = ((jt)luaWidget).mw().gJ();
                    if (o instanceof Double) {
                        final int intValue = ((Double)o).intValue();
                        if (items.size() > intValue) {
                            ((CompoundButton)((com.solvavo.api.ui.bg.b)items.get(intValue)).gL()).toggle();
                        }
                    }
                    else if (o instanceof String) {
                        final String s = (String)o;
                        for (int i = 0; i < items.size(); ++i) {
                            if (((com.solvavo.api.ui.bg.b)items.get(i)).value.equals(s)) {
                                ((CompoundButton)((com.solvavo.api.ui.bg.b)items.get(i)).gL()).toggle();
                            }
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Same selection rules as toggleCheckBox for an ol widget, but setChecked(true) is used, so
     * repeating the call leaves the item checked instead of flipping it.
     */
    public final void checkRadioItem(final Object[] array, final Object o) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof ol) {
                    final ArrayList items = ((fi)luaWidget.getViewForAutomation()).gJ();
                    if (o instanceof Double) {
                        final int intValue = ((Double)o).intValue();
                        if (items.size() > intValue) {
                            ((CompoundButton)((fi.a)items.get(intValue)).jX()).setChecked(true);
                        }
                    }
                    else if (o instanceof String) {
                        final String s = (String)o;
                        for (int i = 0; i < items.size(); ++i) {
                            if (((fi.a)items.get(i)).value.equals(s)) {
                                ((CompoundButton)((fi.a)items.get(i)).jX()).setChecked(true);
                            }
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Clicks an entry of an nn widget's list by index or by value through performItemClick,
     * passing a fresh view from adapter.getView with no convert view or parent and the position as
     * both position and id. By value, every matching entry is clicked in order.
     */
    public final void selectListItem(final Object[] array, final Object o) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof nn) {
                    final com.solvavo.api.ui.du listView = (com.solvavo.api.ui.du)luaWidget.getViewForAutomation();
                    final ArrayAdapter adapter = listView.hb();
                    if (o instanceof Double) {
                        final int intValue = ((Double)o).intValue();
                        if (adapter.getCount() > intValue) {
                            listView.performItemClick(adapter.getView(intValue, null, null), intValue, intValue);
                        }
                    }
                    else if (o instanceof String) {
                        final String s = (String)o;
                        for (int i = 0; i < adapter.getCount(); ++i) {
                            if (((com.solvavo.api.ui.du.b)adapter.getItem(i)).value.equals(s)) {
                                listView.performItemClick(adapter.getView(i, null, null), i, i);
                            }
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Moves the jw widget's picker selection with setSelection by index or by value; with several
     * matching values the last match wins, since each one is applied in turn.
     */
    public final void selectPickerItem(final Object[] array, final Object o) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof com.solvavo.api.ui.jw) {
                    final com.solvavo.api.ui.bp picker = (com.solvavo.api.ui.bp)luaWidget.getViewForAutomation();
                    final ArrayAdapter adapter = picker.hb();
                    if (o instanceof Double) {
                        final int intValue = ((Double)o).intValue();
                        if (adapter.getCount() > intValue) {
                            picker.setSelection(intValue);
                        }
                    }
                    else if (o instanceof String) {
                        final String s = (String)o;
                        for (int i = 0; i < adapter.getCount(); ++i) {
                            if (((com.solvavo.api.ui.bp.b)adapter.getItem(i)).value.equals(s)) {
                                picker.setSelection(i);
                            }
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * For an ny widget, walks each rs column i of the eu view and, for every row n whose ann
     * equals vector.get(i), calls l(i, n) and then a(column, item). The vector is indexed by
     * column, so entry 0 is matched against column 0, entry 1 against column 1, and so on.
     */
    public final void selectSegmentRows(final Object[] array, final Vector vector) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof ny) {
                    final eu picker = (eu)luaWidget.getViewForAutomation();
                    for (int i = 0; i < picker.getChildCount(); ++i) {
                        final rs column = (rs)picker.getChildAt(i);
                        if (column != null) {
                            final rs.b adapter = (rs.b)column.getAdapter();
                            // Rows 0 up to, but not including, adapter.oS() are scanned in each
                            // column.
                            for (int n = 0; n < adapter.oS(); ++n) {
                                final eu.b item = (eu.b)column.getAdapter().getItem(n);
                                if (item.ann.equals(vector.get(i))) {
                                    picker.l(i, n);
                                    picker.a(column, item);
                                }
                            }
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * For an ov widget, sets agM, then the fv view's progress, then calls onStopTrackingTouch on
     * os() when os() is non-null. agM is set before setProgress, so it is already true during any
     * change callback that setProgress triggers.
     */
    public final void setSliderValue(final Object[] array, final int n) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof com.solvavo.api.ui.ov) {
                    final com.solvavo.api.ui.ov slider = (com.solvavo.api.ui.ov)luaWidget;
                    slider.agM = true;
                    ((fv)slider.getViewForAutomation()).setProgress(n);
                    if (slider.os() != null) {
                        slider.os().onStopTrackingTouch((fv)slider.getViewForAutomation());
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Calls toggle() on the go view of an ro widget; other widget types only release the wait.
     */
    public final void toggleSwitch(final Object[] array) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof ro) {
                    ((com.solvavo.api.ui.go)luaWidget.getViewForAutomation()).toggle();
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * For an nh widget, sets the selection on its do_ list and then clicks the same position with
     * performItemClick; an index at or past getCount is ignored.
     */
    public final void selectOptionByIndex(final Object[] array, final int n) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof nh) {
                    final com.solvavo.api.ui.do_ listView = (com.solvavo.api.ui.do_)luaWidget.getViewForAutomation();
                    final com.solvavo.api.ui.do_.a adapter = listView.jg();
                    if (adapter.getCount() > n) {
                        listView.setSelection(n);
                        listView.performItemClick(adapter.getView(n, null, null), n, n);
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Same as selectOptionByIndex for the ct list from nG() of an mj widget, with the index
     * checked against the ct.a adapter's count.
     */
    public final void selectPopupItem(final Object[] array, final int n) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof mj) {
                    final ct listView = (ct)((mj)luaWidget).nG();
                    final ct.a adapter = listView.iF();
                    if (adapter.getCount() > n) {
                        listView.setSelection(n);
                        listView.performItemClick(adapter.getView(n, null, null), n, n);
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * For a km widget, finds row n2 of section n in its bz view, looks the row's view up in hv()
     * by the key from hp(), and taps the widget at the row's offset within it. Example: row at
     * screen (0, 1200) and widget at (0, 300) give a tap at (0, 900) inside the widget. Only the
     * section index is range-checked.
     */
    public final void scrollToSectionRow(final Object[] array, final int n, final int n2) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                final View widget = luaWidget.getWidget();
                if (luaWidget instanceof com.solvavo.api.ui.km) {
                    final com.solvavo.api.ui.bz sectionView = (com.solvavo.api.ui.bz)luaWidget.getViewForAutomation();
                    final ArrayList sections = sectionView.hm();
                    if (sections.size() > n) {
                        final com.solvavo.api.ui.bz.d section = (com.solvavo.api.ui.bz.d)sections.get(n);
                        final String rowKey = ((com.solvavo.api.ui.bz.b)section.hw().ho().get(n2)).hp();
                        final View view = (View)section.hv().get(rowKey);
                        final int[] location = new int[2];
                        final int[] widgetLocation = new int[2];
                        view.getLocationOnScreen(location);
                        widget.getLocationOnScreen(widgetLocation);
                        TouchInjector.tap(widget, location[0] - widgetLocation[0], location[1] - widgetLocation[1]);
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * For a gv widget view, taps child i of its TabHost's TabWidget at offset 0, 0 for every tab
     * whose lf() equals the title; matching is exact and case-sensitive, as String.equals is.
     */
    public final void selectTabByTitle(final Object[] array, final String s) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                final View widget = luaWidget.getWidget();
                if (widget instanceof gv) {
                    final gv tabView = (gv)widget;
                    for (int i = 0; i < tabView.le().size(); ++i) {
                        if (((gv.a)tabView.le().get(i)).lf().equals(s)) {
                            TouchInjector.tap(((gv)luaWidget.getWidget()).getTabHost().getTabWidget().getChildAt(i), 0.0f, 0.0f);
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * For a jc widget, passes n, n2 - 1 and n3 to b on the view from mj(), so the second value is
     * shifted down by one: 5 is passed as 4. Afterwards, for an aq or cj view with a non-null gj()
     * listener, bb(true) is called; other view types get only the b call.
     */
    public final void selectPageItem(final Object[] array, final int n, final int n2, final int n3) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof com.solvavo.api.ui.jc) {
                    final com.solvavo.api.ui.u dateView = ((com.solvavo.api.ui.jc)luaWidget).mj();
                    dateView.b(n, n2 - 1, n3);
                    if (dateView instanceof com.solvavo.api.ui.aq) {
                        final rh listener = ((com.solvavo.api.ui.aq)dateView).gj();
                        if (listener != null) {
                            listener.bb(true);
                        }
                    }
                    else if (dateView instanceof com.solvavo.api.ui.cj) {
                        final rh listener = ((com.solvavo.api.ui.cj)dateView).gj();
                        if (listener != null) {
                            listener.bb(true);
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Passes n to i on the ed view of an np widget; other widget types are left alone.
     */
    public final void setZoomLevel(final Object[] array, final int n) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof np) {
                    ((ed)luaWidget.getViewForAutomation()).i(n);
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Posts a MarkerFocusTask with this helper, the resolved widget and the two offsets, then
     * blocks until actionDone is true again; nothing in this method sets the flag.
     */
    public final void dragByOffset(final Object[] array, final float n, final float n2) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new MarkerFocusTask(this, luaWidget, n, n2));
        this.waitUntilIdle();
    }

    /**
     * Same shape as dragByOffset with a MarkerSelectTask.
     */
    public final void flickByOffset(final Object[] array, final float n, final float n2) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new MarkerSelectTask(this, luaWidget, n, n2));
        this.waitUntilIdle();
    }

    /**
     * For an np widget, looks for pins in jx() whose Hz and HA equal n and n2 exactly, by float
     * ==, so 10.0 does not match a stored 10.000001. For each match a shown info window is hidden
     * through the Google Maps Marker API; otherwise a dialog from jI() that is showing is
     * dismissed.
     */
    public final void closeMapMarker(final Object[] array, final float n, final float n2) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof np) {
                    final ed mapView = (ed)luaWidget.getViewForAutomation();
                    final ArrayList pins = mapView.jx();
                    for (int i = 0; i < pins.size(); ++i) {
                        final com.solvavo.api.ui.dy.i pin = (com.solvavo.api.ui.dy.i)pins.get(i);
                        if (pin.Hz == n && pin.HA == n2) {
                            final Marker marker = pin.jA();
                            if (marker.isInfoWindowShown()) {
                                marker.hideInfoWindow();
                            }
                            else if (mapView.jI() != null && ((Dialog)mapView.jI()).isShowing()) {
                                ((Dialog)mapView.jI()).dismiss();
                            }
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Taps the ed view of an np widget at offset 0, 0 through TouchInjector.tap.
     */
    public final void clickMap(final Object[] array) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof np) {
                    TouchInjector.tap((ed)luaWidget.getViewForAutomation(), 0.0f, 0.0f);
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Clears actionDone, blocks in waitForDialog until hy.QQ has an entry, and only then clicks a
     * button of the first entry of hy.lF(). Choice 0 clicks button -1 when fQ() returns 2 and
     * button -3 otherwise; 1 clicks button -2; any other value clicks button -3. If hy.lF() is
     * empty when the Runnable runs, nothing is clicked.
     */
    public final void dismissDialog(final int n) {
        this.resolveAndScroll(null);
        waitForDialog();
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (hy.lF().size() > 0) {
                    final com.solvavo.api.ui.ab dialog = (com.solvavo.api.ui.ab)hy.lF().get(0);
                    switch (n) {
                        case 0: {
                            if (dialog.fQ() == 2) {
                                dialog.tn.getButton(-1).performClick();
                                break;
                            }
                            dialog.tn.getButton(-3).performClick();
                            break;
                        }
                        case 1: {
                            dialog.tn.getButton(-2).performClick();
                            break;
                        }
                        default: {
                            dialog.tn.getButton(-3).performClick();
                            break;
                        }
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    // Busy-waits until at least one alert is registered
    public static void waitForDialog() {
        // There is no sleep or timeout in the loop, so the calling thread stays busy until hy.QQ
        // has an entry; dismissDialog calls it before posting its Runnable.
        while (hy.QQ.size() == 0) {}
    }

    /**
     * For a qe widget, taps its KonyWeb view at the given x and y offsets through
     * TouchInjector.tap.
     */
    public final void clickWebAt(final Object[] array, final float[] position) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof com.solvavo.api.ui.qe) {
                    TouchInjector.tap((KonyWeb)luaWidget.getViewForAutomation(), position[0], position[1]);
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Calls mm() on a jh widget; other widget types only release the wait.
     */
    public final void openDrawer(final Object[] array) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof jh) {
                    ((jh)luaWidget).mm();
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Counterpart of openDrawer, calling ml() on a jh widget instead of mm().
     */
    public final void closeDrawer(final Object[] array) {
        final LuaWidget luaWidget = this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (luaWidget instanceof jh) {
                    ((jh)luaWidget).ml();
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Performs no action of its own: outside legacy mode resolveAndScroll already waits until
     * every level of the path is shown and attached, and the empty Runnable only sets actionDone
     * so the usual handshake completes.
     */
    public final void waitForWidget(final Object[] array) {
        this.resolveAndScroll(array);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Requests landscape, setRequestedOrientation(0) or ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
     * for 1, and portrait, 1 or SCREEN_ORIENTATION_PORTRAIT, for 0 and any other value; the
     * default branch written first still applies only to unmatched values.
     */
    public final void setOrientation(final int n) {
        this.resolveAndScroll(null);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                switch (n) {
                    default: {
                        KonyMain.getActContext().setRequestedOrientation(1);
                        break;
                    }
                    case 1: {
                        KonyMain.getActContext().setRequestedOrientation(0);
                        break;
                    }
                    case 0: {
                        KonyMain.getActContext().setRequestedOrientation(1);
                        break;
                    }
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }

    /**
     * Saves a JPEG of a widget, or of ku.ng() when the path is null, under
     * /sdcard/Automation/Screenshots/ in a folder named after the app label. The path is first
     * resolved and scrolled into view, then looked up again through touchInjector.findWidget
     * whatever legacyMode is.
     */
    public final void takeScreenshot(final Object[] array) {
        this.resolveAndScroll(array);
        LuaWidget target;
        if (array == null) {
            target = ku.ng();
        }
        else {
            target = this.touchInjector.findWidget(array);
        }
        final LuaWidget luaWidget = target;
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                final Date date = new Date();
                // Android's DateFormat reads hh as a 12-hour hour, so a capture at 21:05:09 gets
                // 09-05-09 as its time part after the date.
                final String stamp = DateFormat.format("yyyy-MM-dd_hh-mm-ss", date).toString();
                try {
                    final Context appContext = KonyMain.getAppContext();
                    final ApplicationInfo applicationInfo = appContext.getApplicationInfo();
                    String s;
                    // labelRes 0 means the label is not a string resource, so nonLocalizedLabel is
                    // used; otherwise the label is loaded from resources in the current locale.
                    if (applicationInfo.labelRes == 0) {
                        s = applicationInfo.nonLocalizedLabel.toString();
                    }
                    else {
                        s = appContext.getString(applicationInfo.labelRes);
                    }
                    final String directory = "/sdcard/Automation/Screenshots/" + s + "/";
                    // The file is named from the formatted date and time.
                    final String path = directory + stamp + ".jpg";
                    final File file = new File(directory);
                    // mkdirs also creates missing parent folders; its boolean result is not
                    // checked.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The widget is wrapped in a kony.image.Image object created through KonyJSVM
                    // and converted with toImageData(-1); the writer is used only when canWrite
                    // reports true.
                    final ImageData imageData = ((ImageObject)KonyJSVM.createJSObject("kony.image.Image", new Object[] { luaWidget })).toImageData(-1);
                    final ImageWriter writer = ImageFiles.createWriter(path);
                    if (writer.canWrite()) {
                        writer.write(imageData, true);
                    }
                }
                catch (Throwable t) {
                    // Any Throwable from the label, folder, image or writer calls is logged here,
                    // so the following line still sets actionDone and the caller is released.
                    KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomation", Log.getStackTraceString(t));
                }
                AutomationHelper.this.actionDone = true;
            }
        });
        this.waitUntilIdle();
    }
}
