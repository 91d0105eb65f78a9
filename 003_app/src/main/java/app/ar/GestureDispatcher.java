/*
 * Drives a widget's registered gesture callbacks from input the caller supplies, for tap, double
 * tap, long press, swipe, scroll and scale. Each public method resolves the widget from
 * inputTable, posts a runnable to the main thread while holding the shared lock, and then waits on
 * that lock until the runnable notifies it. On the main thread the runnable walks the widget's
 * gesture bindings for the given tap key and builds a LuaTable describing each synthetic event. It
 * wraps the callback and that table in a Message with what=1, sends it through the handler from
 * getHandler(), and reports a UI event label. Any RuntimeException raised on the main thread is
 * parked in a one-slot array, rethrown on the calling thread after the wait, and wrapped there in
 * a new LuaError. Scroll and scale send a begin, change and end sequence with gestureState 1, 2
 * and 3.
 */
package app.ar;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.bq;
import com.solvavo.api.ui.dx;
import com.solvavo.api.ui.gq;
import com.solvavo.api.util.ah;
import com.solvavo.api.util.u;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Dispatches gesture events (tap, longPress, scroll, scale, swipe) to a
 * widget on the UI thread.
 *
 * <p>Every method runs its work on the UI thread and blocks on
 * {@code lock.wait()} until the posted runnable calls {@code lock.notify()}.
 */
public final class GestureDispatcher {

    /**
     * One monitor shared by all five dispatch methods and every runnable they post. The calling
     * thread holds it while posting and then waits on it. The runnable takes it, does its work and
     * notifies it in a finally block, so the caller wakes whether the work succeeded or threw.
     */
    private static final Object lock = new Object();

    // -------------------------------------------------------------------------
    // Tap
    // -------------------------------------------------------------------------

    public static void dispatchTap(Object[] inputTable, Double[] params,
                                    final int tap, final int tapCount) {
        // Resolved on the calling thread and outside the try, so any exception from findWidget
        // reaches the caller unwrapped. The runnable captures the result, and a null or non-gq
        // widget makes it skip all work, so the call returns silently with nothing dispatched.
        final LuaWidget luaWidget = AutomationUtil.findWidget(inputTable);

        // Index 0 becomes gestureX and index 1 becomes gestureY, so params must hold at least two
        // elements. A shorter array makes the runnable throw ArrayIndexOutOfBoundsException, which
        // is caught, rethrown on this thread and wrapped as a LuaError.
        final Double doubleTapParams[] = params;
        // One-slot holder that carries a RuntimeException from the main thread back to this
        // thread. An anonymous Runnable cannot throw to the code that posted it, but it can write
        // into an element of this effectively final array.
        final RuntimeException[] failure = new RuntimeException[1];

        try {
            // Holding the lock while posting means a runnable running on another thread cannot
            // enter its own synchronized block until lock.wait() below releases the monitor. Its
            // notify therefore cannot arrive before this thread is waiting.
            synchronized (lock) {
                // Posts the work to the main thread, where the widget's view and gesture bindings
                // are read and the click is performed.
                KonyMain.runOnMainThread(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            Function function;
                            LuaTable gestureTable;
                            try {
                            // Only gq widgets are handled. For any other type, including null, the
                            // try body is skipped, failure stays null and the caller returns
                            // without error.
                            if (luaWidget instanceof gq) {
                                View containerWidget = luaWidget.getWidget();
                                gq konyCustomView = (gq) luaWidget;

                                SparseArray gestureSparseArray;
                                // The value stored under tap in the mz() result must be a
                                // SparseArray of bindings. A null lookup means nothing is
                                // registered under that key, and the call ends with a LuaError.
                                if ((gestureSparseArray = (SparseArray) konyCustomView.mz().get(tap)) == null) {
                                    throw new LuaError(200, "jasmineException",
                                            "No gesture found matching the input gesture parameters");
                                }
                                // SparseArray.get(i) looks up by key, so this visits keys 0
                                // through size()-1. Every binding found is dispatched in turn. A
                                // throw on one binding stops the loop, while messages already sent
                                // for earlier bindings stay queued.
                                for (int i = 0; i < gestureSparseArray.size(); i++) {
                                    bq gestureBinding = (bq) gestureSparseArray.get(i);
                                    u gesture = gestureBinding.EZ;

                                    int actualTapType;
                                    // Only a tapCount of exactly 1 selects aBm. Every other count,
                                    // for example 2 but also 0 or 3, selects aBn. The chosen key
                                    // is then used for the setup table, the callback, gestureType
                                    // and the reported label.
                                    if (tapCount == 1) {
                                        actualTapType = u.aBm;
                                    } else {
                                        actualTapType = u.aBn;
                                    }
                                    // The setup table in aBl and the callback in aBk must both
                                    // exist under the chosen key. If either is missing, the
                                    // matching else branch throws, so a binding registered only
                                    // for single tap fails a double-tap dispatch rather than being
                                    // skipped.
                                    if ((gestureTable = (LuaTable) gesture.aBl.get(actualTapType)) != null) {
                                        if ((function = (Function) gesture.aBk.get(actualTapType)) != null) {
                                            LuaTable gestureDataTable = new LuaTable();
                                            // gestureType holds the selected key as a Double, so
                                            // the callback sees the same number that picked the
                                            // setup table and function.
                                            gestureDataTable.setTable(
                                                    "gestureType", Double.valueOf(actualTapType));
                                            gestureDataTable.setTable("gesturesetUpParams", gestureTable);
                                            // The caller's coordinates are passed through as
                                            // given, with no check against the widget's width or
                                            // height.
                                            gestureDataTable.setTable("gestureX", doubleTapParams[0]);
                                            gestureDataTable.setTable("gestureY", doubleTapParams[1]);

                                            // Only the single-tap path triggers the view's own
                                            // click handling. It does so before the event table is
                                            // sent, so any click listener runs synchronously on
                                            // this thread ahead of the queued callback.
                                            if (actualTapType == u.aBm) {
                                                containerWidget.performClick();
                                            }
                                            // Width and height are read from the live view at
                                            // dispatch time, so a view that has not been laid out
                                            // yet reports 0.0 for both.
                                            gestureDataTable.setTable("widgetWidth",
                                                    Double.valueOf((double) containerWidget.getWidth()));
                                            gestureDataTable.setTable("widgetHeight",
                                                    Double.valueOf((double) containerWidget.getHeight()));
                                            // The message layout is the same for every dispatch in
                                            // this class: what=1, obj set to the callback, and a
                                            // Bundle with key0 the widget, key1 the event table
                                            // and key2 null.
                                            Message eventMessage = Message.obtain();
                                            eventMessage.what = 1;
                                            eventMessage.obj = function;

                                            Bundle bundle = new Bundle(1);
                                            bundle.putSerializable("key0", luaWidget);
                                            bundle.putSerializable("key1", gestureDataTable);
                                            bundle.putSerializable("key2", null);

                                            eventMessage.setData(bundle);
                                            // sendMessage only enqueues the message, so the
                                            // callback runs later on the handler's thread. When
                                            // this method returns, the events are queued, not
                                            // necessarily handled.
                                            KonyMain.getHandler().sendMessage(eventMessage);

                                            // The label follows the same key as the dispatch. With
                                            // tap 1, a single tap reports TAP_1 and any other
                                            // tapCount reports DOUBLETAP_1. It is sent after the
                                            // message has been queued.
                                            if (actualTapType == u.aBm) {
                                                luaWidget.reportUIEvent("Gesture", "TAP_" + tap);

                                            } else if (actualTapType == u.aBn) {
                                                luaWidget.reportUIEvent("Gesture", "DOUBLETAP_" + tap);
                                            }
                                        } else {
                                            throw new LuaError(200, "jasmineException",
                                                    "No gesture found matching the input gesture parameters");
                                        }
                                    } else {
                                        throw new LuaError(200, "jasmineException",
                                                "No gesture found matching the input gesture parameters");
                                    }
                                }
                            }
                            } catch (RuntimeException e) {
                                // Stored rather than rethrown, because a throw here would escape
                                // the main-thread runnable instead of reaching the waiting caller.
                                failure[0] = e;
                            } finally {
                            // This runs whether or not the block threw. It wakes the caller waiting below.
                            lock.notify();
                            }
                        }
                    }
                });
                // wait() releases the monitor so the posted runnable can enter its synchronized
                // block. It reacquires the monitor before returning, once notify has been called.
                lock.wait();
                // The stored exception is rethrown while still inside the try, so the catch below
                // wraps it. A LuaError raised on the main thread therefore reaches the caller as a
                // new LuaError with code 200 whose message is the original's toString().
                if (failure[0] != null) throw failure[0];
            }
        } catch (InterruptedException ex2) {
            // An interrupt while waiting is only printed. The method returns normally, and any
            // failure recorded by the runnable is not reported.
            ex2.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            // Every other exception, including the rethrown runtime failure, is logged and
            // converted into a LuaError with code 200, so callers see a single error type.
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }

    // -------------------------------------------------------------------------
    // Long press
    // -------------------------------------------------------------------------

    public static void dispatchLongPress(Object[] inputTable, Double[] params, final int tap) {
        // Resolved as in dispatchTap: before the try, and a widget that is null or not a gq leads
        // to a silent return.
        final LuaWidget luaWidget = AutomationUtil.findWidget(inputTable);

        // Indices 0 and 1 supply gestureX and gestureY. Fewer than two elements throws on the main
        // thread and comes back wrapped as a LuaError.
        final Double longPressParams[] = params;
        final RuntimeException[] failure = new RuntimeException[1];
        try {
            // Same handshake as dispatchTap: posting under the lock keeps a runnable on another
            // thread from notifying before this thread reaches lock.wait().
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            Function function;
                            LuaTable gestureTable;
                            try {
                            if (luaWidget instanceof gq) {
                                View containerWidget = luaWidget.getWidget();
                                gq konyCustomView = (gq) luaWidget;

                                SparseArray gestureSparseArray;
                                // Long press uses the same mz() lookup keyed by tap as tap and
                                // swipe. No entry under tap ends the call with a LuaError.
                                if ((gestureSparseArray = (SparseArray) konyCustomView.mz().get(tap)) == null) {
                                    throw new LuaError(200, "jasmineException",
                                            "No gesture found matching the input gesture parameters");
                                }
                                for (int i = 0; i < gestureSparseArray.size(); i++) {
                                    bq gestureBinding = (bq) gestureSparseArray.get(i);
                                    u gesture = gestureBinding.EZ;

                                    // Long press keys both the setup table and the callback by VD.
                                    // A binding missing either entry throws and aborts the
                                    // remaining bindings.
                                    if ((gestureTable = (LuaTable) gesture.aBl.get(u.VD)) != null) {
                                        if ((function = (Function) gesture.aBk.get(u.VD)) != null) {

                                            LuaTable gestureDataTable = new LuaTable();
                                            // gestureType is the fixed number 3 here rather than a
                                            // value taken from the key, so the callback always
                                            // sees 3.0 for a long press.
                                            gestureDataTable.setTable(
                                                    "gestureType", Double.valueOf(3));
                                            gestureDataTable.setTable("gesturesetUpParams", gestureTable);
                                            gestureDataTable.setTable("gestureX", longPressParams[0]);
                                            gestureDataTable.setTable("gestureY", longPressParams[1]);
                                            gestureDataTable.setTable("widgetWidth",
                                                    Double.valueOf((double) containerWidget.getWidth()));
                                            gestureDataTable.setTable("widgetHeight",
                                                    Double.valueOf((double) containerWidget.getHeight()));
                                            Message eventMessage = Message.obtain();
                                            eventMessage.what = 1;
                                            // Reads the same aBk entry under VD that function was
                                            // checked against, so obj is the callback confirmed
                                            // non-null just above.
                                            eventMessage.obj = gesture.aBk.get(u.VD);

                                            Bundle bundle = new Bundle(1);
                                            bundle.putSerializable("key0", luaWidget);
                                            bundle.putSerializable("key1", gestureDataTable);
                                            bundle.putSerializable("key2", null);

                                            eventMessage.setData(bundle);
                                            // Unlike tap and swipe, the label is reported before
                                            // the message is queued. With tap 2 it is LONGPRESS_2.
                                            luaWidget.reportUIEvent("Gesture", "LONGPRESS_" + tap);

                                            KonyMain.getHandler().sendMessage(eventMessage);
                                        } else {
                                            throw new LuaError(200, "Jasmine Exception",
                                                    "No gesture found matching the input gesture parameters");
                                        }
                                    } else {
                                        throw new LuaError(200, "jasmineException",
                                                "No gesture found matching the input gesture parameters");
                                    }
                                }
                            }
                            } catch (RuntimeException e) {
                                // Kept for the waiting caller, which rethrows it once wait()
                                // returns.
                                failure[0] = e;
                            } finally {
                            lock.notify();
                            }
                        }
                    }
                });
                // Blocks until the runnable notifies, then rethrows any stored failure so the
                // catch below turns it into a LuaError.
                lock.wait();
                if (failure[0] != null) throw failure[0];
            }
        } catch (InterruptedException ex2) {
            // Interruption is printed and swallowed, so the caller cannot tell an interrupted
            // dispatch from a completed one.
            ex2.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            // Wraps any failure, including a LuaError from the main thread, into a new LuaError
            // whose message is the caught exception's toString().
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }

    // -------------------------------------------------------------------------
    // Swipe
    // -------------------------------------------------------------------------

    public static void dispatchSwipe(Object[] inputTable, Double[] params,
                                      final int tap, final int direction) {
        // Resolved before the try. A null or non-gq widget makes the posted runnable do nothing.
        final LuaWidget luaWidget = AutomationUtil.findWidget(inputTable);

        // params is read here for gestureX at index 0 and gestureY at index 1, so it needs at
        // least two elements.
        final Double longPressParams[] = params;
        final RuntimeException[] failure = new RuntimeException[1];
        try {
            // Same lock handshake as the other dispatchers.
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            Function function;
                            LuaTable table;
                            try {
                            if (luaWidget instanceof gq) {
                                gq konyCustomView = (gq) luaWidget;

                                SparseArray gestureSparseArray;
                                // Swipe bindings come from the same mz() lookup keyed by tap. A
                                // missing entry throws a LuaError.
                                if ((gestureSparseArray = (SparseArray) konyCustomView.mz().get(tap)) == null) {
                                    throw new LuaError(200, "jasmineException",
                                            "No gesture found matching the input gesture parameters");
                                }
                                for (int i = 0; i < gestureSparseArray.size(); i++) {
                                    bq gestureBinding = (bq) gestureSparseArray.get(i);
                                    u gesture = gestureBinding.EZ;

                                    // Swipe keys its setup table and callback by VC. Both must
                                    // exist for every binding, or the loop stops with a LuaError.
                                    if ((table = (LuaTable) gesture.aBl.get(u.VC)) != null) {
                                        if ((function = (Function) gesture.aBk.get(u.VC)) != null) {
                                            LuaTable gestureDataTable = new LuaTable();
                                            // gestureType is the fixed number 2 for swipe.
                                            gestureDataTable.setTable(
                                                    "gestureType", Double.valueOf(2));
                                            gestureDataTable.setTable("gesturesetUpParams", table);
                                            String swipeDir = "";
                                            // direction 1 to 4 maps to LEFT, RIGHT, TOP and
                                            // BOTTOM, and this text is used for the reported label
                                            // only. Any other value keeps the empty suffix, so tap
                                            // 1 with direction 7 reports SWIPE_1_.
                                            if (direction == 1)
                                                swipeDir = "LEFT";
                                            else if (direction == 2)
                                                swipeDir = "RIGHT";
                                            else if (direction == 3)
                                                swipeDir = "TOP";
                                            else if (direction == 4)
                                                swipeDir = "BOTTOM";
                                            // The callback receives the numeric direction, not the
                                            // text label. For example, direction 2 gives
                                            // swipeDirection 2.0 in the table while the label ends
                                            // in RIGHT.
                                            int actualDirection = direction;
                                            gestureDataTable.setTable("swipeDirection",
                                                    Double.valueOf((double) actualDirection));
                                            gestureDataTable.setTable("gestureX", longPressParams[0]);
                                            gestureDataTable.setTable("gestureY", longPressParams[1]);
                                            // The view is fetched per binding, only after the
                                            // setup table and callback are found, so its width and
                                            // height are the values at dispatch time.
                                            View containerWidget = luaWidget.getWidget();
                                            gestureDataTable.setTable("widgetWidth",
                                                    Double.valueOf((double) containerWidget.getWidth()));
                                            gestureDataTable.setTable("widgetHeight",
                                                    Double.valueOf((double) containerWidget.getHeight()));

                                            Message eventMessage = Message.obtain();
                                            eventMessage.what = 1;
                                            eventMessage.obj = function;

                                            Bundle bundle = new Bundle(1);
                                            bundle.putSerializable("key0", luaWidget);
                                            bundle.putSerializable("key1", gestureDataTable);
                                            bundle.putSerializable("key2", null);

                                            eventMessage.setData(bundle);
                                            KonyMain.getHandler().sendMessage(eventMessage);

                                            // Reported after queuing. For example, tap 1 with
                                            // direction 2 reports SWIPE_1_RIGHT.
                                            luaWidget.reportUIEvent("Gesture", "SWIPE_" + tap + "_" + swipeDir);
                                        } else {
                                            throw new LuaError(200, "jasmineException",
                                                    "No gesture found matching the input gesture parameters");
                                        }
                                    } else {
                                        throw new LuaError(200, "jasmineException",
                                                "No gesture found matching the input gesture parameters");
                                    }
                                }
                            }
                            } catch (RuntimeException e) {
                                // Stored for the waiting caller, which rethrows it after wait()
                                // returns.
                                failure[0] = e;
                            } finally {
                            lock.notify();
                            }
                        }
                    }
                });
                lock.wait();
                // Rethrown inside the try so the catch below wraps it in a LuaError with code 200.
                if (failure[0] != null) throw failure[0];
            }
        } catch (InterruptedException ex2) {
            // Printed and otherwise ignored. The method returns as if the swipe had been
            // dispatched.
            ex2.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            // Converts any failure into a LuaError whose message is the original's toString().
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }

    // -------------------------------------------------------------------------
    // Scroll
    // -------------------------------------------------------------------------

    public static void dispatchScroll(Object[] inputTable, LuaTable beginParams,
                                       LuaTable changeParams, LuaTable endParams, final int tap) {

        // Resolved before the try. beginParams, changeParams and endParams are read later on the
        // main thread, and any of them may be null to skip that phase.
        final LuaWidget luaWidget = AutomationUtil.findWidget(inputTable);
        final RuntimeException[] failure = new RuntimeException[1];
        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            Function function;
                            LuaTable table;
                            try {
                            // A null or non-gq widget skips all phases without error.
                            if (luaWidget instanceof gq) {
                                gq konyCustomView = (gq) luaWidget;

                                SparseArray gestureSparseArray;
                                // Scroll bindings share the mz() lookup keyed by tap with tap,
                                // long press and swipe; scale uses mA() instead.
                                if ((gestureSparseArray = (SparseArray) konyCustomView.mz().get(tap)) == null) {
                                    throw new LuaError(200, "jasmineException",
                                            "No Gesture identified with given parameter");
                                }

                                // For each binding the whole sequence is sent in order: one begin
                                // event, one event per entry in changeParams, then one end event.
                                // With begin and end present, two bindings and three change
                                // entries produce ten messages.
                                for (int i = 0; i < gestureSparseArray.size(); i++) {
                                    bq gestureBinding = (bq) gestureSparseArray.get(i);
                                    u gesture = gestureBinding.EZ;

                                    // Scroll keys both its setup table and callback by VE. A
                                    // binding missing either one throws, after earlier bindings'
                                    // events were already queued.
                                    if ((table = (LuaTable) gesture.aBl.get(u.VE)) != null) {

                                        if ((function = (Function) gesture.aBk.get(u.VE)) != null) {
                                            // These scratch arrays are shared by the three phases
                                            // and reset to 0.0 at the start of each phase. A field
                                            // missing from one phase therefore never inherits a
                                            // value from the previous one.
                                            Double xVelocity;
                                            Double yVelocity;
                                            Double coords[] = new Double[2];
                                            Double velocity[] = new Double[2];
                                            Double translation[] = new Double[2];
                                            LuaTable table2;
                                            // A null beginParams skips the begin event, and the
                                            // change and end phases still run.
                                            if (beginParams != null) {
                                                table2 = beginParams;
                                                LuaTable luaTable = null;
                                                LuaTable luaTable2 = null;
                                                LuaTable luaTable3 = null;
                                                // Defaults used when the phase table lacks point,
                                                // velocity or translation: each coordinate starts at
                                                // 0.0.
                                                coords[0] = 0.0D;
                                                coords[1] = 0.0D;
                                                velocity[0] = 0.0D;
                                                velocity[1] = 0.0D;
                                                translation[0] = 0.0D;
                                                translation[1] = 0.0D;
                                                Object scrollParam = null;
                                                // getTable returns LuaNil.nil for an absent key, so
                                                // only a present value is cast to LuaTable. A
                                                // present value that is not a LuaTable throws
                                                // ClassCastException.
                                                if ((scrollParam = table2.getTable("point")) != LuaNil.nil) {
                                                    luaTable = (LuaTable) scrollParam;
                                                }
                                                if (luaTable != null) {
                                                    // The point table's list must hold at least two
                                                    // Double values. For example, point {120.0, 45.5}
                                                    // gives gestureX 120.0 and gestureY 45.5. A shorter
                                                    // list or a non-Double element throws, and the
                                                    // caller gets it wrapped as a LuaError.
                                                    coords[0] = (Double) luaTable.list.get(0);
                                                    coords[1] = (Double) luaTable.list.get(1);
                                                }
                                                if ((scrollParam = table2.getTable("velocity")) != LuaNil.nil) {
                                                    luaTable2 = (LuaTable) scrollParam;
                                                }
                                                if (luaTable2 != null) {
                                                    // velocity is read the same way, with index 0 as x
                                                    // and index 1 as y.
                                                    velocity[0] = (Double) luaTable2.list.get(0);
                                                    velocity[1] = (Double) luaTable2.list.get(1);
                                                }
                                                if ((scrollParam = table2.getTable("translation")) != LuaNil.nil) {
                                                    luaTable3 = (LuaTable) scrollParam;
                                                }
                                                if (luaTable3 != null) {
                                                    // translation is read the same way and passed
                                                    // through unchanged as translationX and
                                                    // translationY.
                                                    translation[0] = (Double) luaTable3.list.get(0);
                                                    translation[1] = (Double) luaTable3.list.get(1);
                                                }
                                                LuaTable scrollParams = new LuaTable();

                                                // State 1 marks the begin event; change events use 2
                                                // and the end event uses 3.
                                                int actualGestureState = 1;
                                                // In scroll events gestureState and gestureType are
                                                // stored as Integer. Tap, long press and swipe store
                                                // gestureType as Double, and scale stores
                                                // gestureState as Double.
                                                scrollParams.setTable("gestureState", Integer.valueOf(actualGestureState));
                                                scrollParams.setTable("gestureType", Integer.valueOf(u.VE));
                                                if (table != null || (Object) table != LuaNil.nil) {
                                                    scrollParams.setTable("gesturesetUpParams", table);
                                                }
                                                scrollParams.setTable("gestureX", coords[0]);
                                                scrollParams.setTable("gestureY", coords[1]);
                                                xVelocity = velocity[0];
                                                yVelocity = velocity[1];
                                                // Velocity is narrowed to float and widened back. A
                                                // velocity of 0.1 therefore arrives as about
                                                // 0.10000000149011612, while gestureX, gestureY and
                                                // translation keep their full double values.
                                                scrollParams.setTable("velocityX", Double.valueOf((double) xVelocity.floatValue()));
                                                scrollParams.setTable("velocityY", Double.valueOf((double) yVelocity.floatValue()));
                                                // The view is fetched for each event, so every phase
                                                // carries the size at the moment it is built.
                                                View containerWidget = luaWidget.getWidget();
                                                scrollParams.setTable("widgetWidth",
                                                        Double.valueOf((double) containerWidget.getWidth()));
                                                scrollParams.setTable("widgetHeight",
                                                        Double.valueOf((double) containerWidget.getHeight()));
                                                scrollParams.setTable("translationX", translation[0]);
                                                scrollParams.setTable("translationY", translation[1]);
                                                Message eventMessage = Message.obtain();
                                                eventMessage.what = 1;
                                                eventMessage.obj = function;

                                                Bundle bundle = new Bundle(1);
                                                bundle.putSerializable("key0", luaWidget);
                                                bundle.putSerializable("key1", scrollParams);
                                                bundle.putSerializable("key2", null);

                                                eventMessage.setData(bundle);
                                                KonyMain.getHandler().sendMessage(eventMessage);

                                                // Every scroll phase reports the same label. Tap 1
                                                // with begin, two change entries and end reports
                                                // SCROLL_1 four times.
                                                luaWidget.reportUIEvent("Gesture", "SCROLL_" + tap);
                                            }
                                            // changeParams is read only through its list part, so
                                            // named keys in that table are ignored. An empty list
                                            // sends no change events.
                                            if (changeParams != null) {
                                                Vector scrollList = changeParams.list;
                                                int iterator = 0;
                                                while (iterator < scrollList.size()) {
                                                    // Each list entry must itself be a LuaTable with the
                                                    // same point, velocity and translation keys as the
                                                    // begin table. Any other element type throws
                                                    // ClassCastException.
                                                    table2 = (LuaTable) scrollList.get(iterator);
                                                    LuaTable luaTable = null;
                                                    LuaTable luaTable2 = null;
                                                    LuaTable luaTable3 = null;
                                                    // Reset per entry so one change step never reuses
                                                    // values from the previous step.
                                                    coords[0] = 0.0D;
                                                    coords[1] = 0.0D;
                                                    velocity[0] = 0.0D;
                                                    velocity[1] = 0.0D;
                                                    translation[0] = 0.0D;
                                                    translation[1] = 0.0D;
                                                    Object scrollParam = null;
                                                    if ((scrollParam = table2.getTable("point")) != LuaNil.nil) {
                                                        luaTable = (LuaTable) scrollParam;
                                                    }
                                                    if (luaTable != null) {
                                                        coords[0] = (Double) luaTable.list.get(0);
                                                        coords[1] = (Double) luaTable.list.get(1);
                                                    }
                                                    if ((scrollParam = table2.getTable("velocity")) != LuaNil.nil) {
                                                        luaTable2 = (LuaTable) scrollParam;
                                                    }
                                                    if (luaTable2 != null) {
                                                        velocity[0] = (Double) luaTable2.list.get(0);
                                                        velocity[1] = (Double) luaTable2.list.get(1);
                                                    }
                                                    if ((scrollParam = table2.getTable("translation")) != LuaNil.nil) {
                                                        luaTable3 = (LuaTable) scrollParam;
                                                    }
                                                    if (luaTable3 != null) {
                                                        translation[0] = (Double) luaTable3.list.get(0);
                                                        translation[1] = (Double) luaTable3.list.get(1);
                                                    }
                                                    LuaTable scrollParams = new LuaTable();

                                                    // Every entry in the list is sent with state 2, and
                                                    // the loop never stops early, unlike the change loop
                                                    // in dispatchScale.
                                                    int actualGestureState = 2;
                                                    scrollParams.setTable("gestureState", Integer.valueOf(actualGestureState));
                                                    scrollParams.setTable("gestureType", Integer.valueOf(u.VE));
                                                    if (table != null || (Object) table != LuaNil.nil) {
                                                        scrollParams.setTable("gesturesetUpParams", table);
                                                    }
                                                    scrollParams.setTable("gestureX", coords[0]);
                                                    scrollParams.setTable("gestureY", coords[1]);
                                                    xVelocity = velocity[0];
                                                    yVelocity = velocity[1];
                                                    scrollParams.setTable(
                                                            "velocityX", Double.valueOf((double) xVelocity.floatValue()));
                                                    scrollParams.setTable(
                                                            "velocityY", Double.valueOf((double) yVelocity.floatValue()));
                                                    View containerWidget = luaWidget.getWidget();
                                                    scrollParams.setTable("widgetWidth",
                                                            Double.valueOf((double) containerWidget.getWidth()));
                                                    scrollParams.setTable("widgetHeight",
                                                            Double.valueOf((double) containerWidget.getHeight()));
                                                    scrollParams.setTable("translationX", translation[0]);
                                                    scrollParams.setTable("translationY", translation[1]);
                                                    Message eventMessage = Message.obtain();
                                                    eventMessage.what = 1;
                                                    eventMessage.obj = function;

                                                    Bundle bundle = new Bundle(1);
                                                    bundle.putSerializable("key0", luaWidget);
                                                    bundle.putSerializable("key1", scrollParams);
                                                    bundle.putSerializable("key2", null);

                                                    eventMessage.setData(bundle);
                                                    KonyMain.getHandler().sendMessage(eventMessage);

                                                    luaWidget.reportUIEvent("Gesture", "SCROLL_" + tap);

                                                    // Advanced only after the message is queued and
                                                    // reported. A throw inside a step leaves the
                                                    // remaining entries unsent.
                                                    iterator++;
                                                }
                                            }
                                            // A null endParams skips the end event, so a caller
                                            // can send begin and change steps without one.
                                            if (endParams != null) {
                                                table2 = endParams;
                                                LuaTable luaTable = null;
                                                LuaTable luaTable2 = null;
                                                LuaTable luaTable3 = null;
                                                coords[0] = 0.0D;
                                                coords[1] = 0.0D;
                                                velocity[0] = 0.0D;
                                                velocity[1] = 0.0D;
                                                translation[0] = 0.0D;
                                                translation[1] = 0.0D;
                                                Object scrollParam = null;
                                                if ((scrollParam = table2.getTable("point")) != LuaNil.nil) {
                                                    luaTable = (LuaTable) scrollParam;
                                                }
                                                if (luaTable != null) {
                                                    coords[0] = (Double) luaTable.list.get(0);
                                                    coords[1] = (Double) luaTable.list.get(1);
                                                }
                                                if ((scrollParam = table2.getTable("velocity")) != LuaNil.nil) {
                                                    luaTable2 = (LuaTable) scrollParam;
                                                }
                                                if (luaTable2 != null) {
                                                    velocity[0] = (Double) luaTable2.list.get(0);
                                                    velocity[1] = (Double) luaTable2.list.get(1);
                                                }
                                                if ((scrollParam = table2.getTable("translation")) != LuaNil.nil) {
                                                    luaTable3 = (LuaTable) scrollParam;
                                                }
                                                if (luaTable3 != null) {
                                                    translation[0] = (Double) luaTable3.list.get(0);
                                                    translation[1] = (Double) luaTable3.list.get(1);
                                                }
                                                LuaTable scrollParams = new LuaTable();
                                                // State 3 marks the end event.
                                                int actualGestureState = 3;
                                                scrollParams.setTable("gestureState", Integer.valueOf(actualGestureState));
                                                scrollParams.setTable("gestureType", Integer.valueOf(u.VE));
                                                if (table != null || (Object) table != LuaNil.nil) {
                                                    scrollParams.setTable("gesturesetUpParams", table);
                                                }
                                                scrollParams.setTable("gestureX", coords[0]);
                                                scrollParams.setTable("gestureY", coords[1]);
                                                xVelocity = velocity[0];
                                                yVelocity = velocity[1];
                                                scrollParams.setTable("velocityX", Double.valueOf((double) xVelocity.floatValue()));
                                                scrollParams.setTable("velocityY", Double.valueOf((double) yVelocity.floatValue()));
                                                View containerWidget = luaWidget.getWidget();
                                                scrollParams.setTable("widgetWidth",
                                                        Double.valueOf((double) containerWidget.getWidth()));
                                                scrollParams.setTable("widgetHeight",
                                                        Double.valueOf((double) containerWidget.getHeight()));
                                                scrollParams.setTable("translationX", translation[0]);
                                                scrollParams.setTable("translationY", translation[1]);
                                                Message eventMessage = Message.obtain();
                                                eventMessage.what = 1;
                                                eventMessage.obj = function;

                                                Bundle bundle = new Bundle(1);
                                                bundle.putSerializable("key0", luaWidget);
                                                bundle.putSerializable("key1", scrollParams);
                                                bundle.putSerializable("key2", null);

                                                eventMessage.setData(bundle);
                                                KonyMain.getHandler().sendMessage(eventMessage);

                                                // The end event reports SCROLL_ just like the begin
                                                // and change events.
                                                luaWidget.reportUIEvent("Gesture", "SCROLL_" + tap);
                                            }
                                        } else {
                                            // Thrown when the setup table exists but no callback
                                            // is registered under VE.
                                            throw new LuaError(200, "jasmineException",
                                                    "No Gesture identified with given parameter");
                                        }
                                    } else {
                                        // Thrown when a binding has no setup table under VE.
                                        throw new LuaError(200, "jasmineException",
                                                "No Gesture identified with given parameter");
                                    }
                                }
                            }
                            } catch (RuntimeException e) {
                                // Any failure inside a phase, including a bad cast in an input
                                // table, is kept for the caller.
                                failure[0] = e;
                            } finally {
                            lock.notify();
                            }
                        }
                    }
                });
                lock.wait();
                // Rethrown inside the try and wrapped by the catch below.
                if (failure[0] != null) throw failure[0];
            }
        } catch (InterruptedException ex2) {
            // An interrupt is printed and the call returns normally.
            ex2.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            // Turns any failure into a LuaError with code 200 and the original's toString() as its
            // message.
            throw new LuaError(200, "jasmineException", e2.toString());
        }
    }

    // -------------------------------------------------------------------------
    // Scale (pinch)
    // -------------------------------------------------------------------------

    public static void dispatchScale(Object[] inputTable, LuaTable beginParams,
                                      LuaTable changeParams, LuaTable endParams, final int tap) {
        // Resolved before the try. A null or non-gq widget leads to a silent return.
        final LuaWidget luaWidget = AutomationUtil.findWidget(inputTable);
        final RuntimeException[] failure = new RuntimeException[1];

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            Function function;
                            LuaTable table;
                            try {
                            if (luaWidget instanceof gq) {
                                gq konyCustomView = (gq) luaWidget;

                                SparseArray gestureSparseArray;
                                // Scale bindings come from mA() rather than the mz() lookup used
                                // by every other dispatcher, still keyed by tap. A missing entry
                                // throws.
                                if ((gestureSparseArray = (SparseArray) konyCustomView.mA().get(tap)) == null) {
                                    throw new LuaError(200, "jasmineException",
                                            "No Gesture identified with given parameter");
                                }

                                for (int i = 0; i < gestureSparseArray.size(); i++) {
                                    // Elements are cast to dx and their MY field is read into an
                                    // ah variable, where the other methods use bq and EZ.
                                    ah gesture = ((dx) gestureSparseArray.get(i)).MY;
                                    // The setup table is required before the callback here. It is
                                    // read first because it also carries the continuousEvents
                                    // flag.
                                    if ((table = (LuaTable) gesture.aBl.get(ah.VF)) == null) {
                                        throw new LuaError(200, "jasmineException",
                                                "No Gesture identified with given parameter");
                                    }
                                    // An absent continuousEvents key yields null. A present value
                                    // must be a Boolean or the cast throws, so a numeric flag
                                    // fails the whole call.
                                    Object continuousEvents = table.getTable("continuousEvents");
                                    Boolean multiTouch = continuousEvents == LuaNil.nil ? null : (Boolean) continuousEvents;

                                    // A missing callback under VF throws after the setup table has
                                    // been found.
                                    if ((function = (Function) gesture.aBk
                                            .get(ah.VF)) == null) {
                                        throw new LuaError(200, "jasmineException",
                                                "No Gesture identified with given parameter");
                                    }
                                    // Only a point and a scale are read for scale events; the
                                    // point is reset to 0.0 at the start of each phase.
                                    Double coords[] = new Double[2];
                                    LuaTable table2;
                                    if (beginParams != null) {
                                        table2 = beginParams;
                                        LuaTable luaTable = null;
                                        // Scale defaults to 0 when the phase table has no scale
                                        // key.
                                        float scale = 0f;

                                        coords[0] = 0.0D;
                                        coords[1] = 0.0D;
                                        Object scrollParam = null;
                                        if ((scrollParam = table2.getTable("point")) != LuaNil.nil) {
                                            luaTable = (LuaTable) scrollParam;
                                        }
                                        if (luaTable != null) {
                                            coords[0] = (Double) luaTable.list.get(0);
                                            coords[1] = (Double) luaTable.list.get(1);
                                        }
                                        if ((scrollParam = table2.getTable("scale")) != LuaNil.nil) {
                                            // The scale value must be a Double and is narrowed to
                                            // float, so 1.1 reaches the callback as about
                                            // 1.100000023841858.
                                            scale = ((Double) scrollParam).floatValue();
                                        }
                                        int actualGestureState = 1;
                                        LuaTable scaleParams = new LuaTable();
                                        // gestureType takes VF directly, without the Integer or
                                        // Double wrapping the other dispatchers apply.
                                        scaleParams.setTable("gestureType", ah.VF);
                                        scaleParams.setTable("gesturesetUpParams", table);
                                        scaleParams.setTable("gestureX", coords[0]);
                                        scaleParams.setTable("gestureY", coords[1]);
                                        scaleParams.setTable("widgetWidth",
                                                Double.valueOf((double) luaWidget.getWidget().getWidth()));
                                        scaleParams.setTable("widgetHeight",
                                                Double.valueOf((double) luaWidget.getWidget().getHeight()));
                                        // gestureState is stored as Double here: 1.0 for begin,
                                        // 2.0 for change and 3.0 for end.
                                        scaleParams.setTable("gestureState", Double.valueOf((double) actualGestureState));
                                        scaleParams.setTable("scale", Double.valueOf((double) scale));

                                        Message eventMessage = Message.obtain();
                                        eventMessage.what = 1;
                                        eventMessage.obj = function;

                                        Bundle bundle = new Bundle(1);
                                        bundle.putSerializable("key0", luaWidget);
                                        bundle.putSerializable("key1", scaleParams);
                                        bundle.putSerializable("key2", null);

                                        eventMessage.setData(bundle);
                                        KonyMain.getHandler().sendMessage(eventMessage);

                                        // actualGestureState is fixed at 1 in this block, so only
                                        // SCALEBEGIN_ is reported. The change and end blocks
                                        // likewise report only SCALE_ and SCALEEND_.
                                        if (actualGestureState == 1)
                                            luaWidget.reportUIEvent("Gesture", "SCALEBEGIN_" + tap);
                                        if (actualGestureState == 2)
                                            luaWidget.reportUIEvent("Gesture", "SCALE_" + tap);
                                        if (actualGestureState == 3)
                                            luaWidget.reportUIEvent("Gesture", "SCALEEND_" + tap);
                                    }
                                    // changeParams contributes only through its list part. With an
                                    // empty list no change event is sent.
                                    if (changeParams != null) {
                                        Vector scaleList = changeParams.list;
                                        int iterator = 0;
                                        while (iterator < scaleList.size()) {
                                            // Each element must be a LuaTable holding point and,
                                            // optionally, scale, read the same way as the begin
                                            // table.
                                            table2 = (LuaTable) scaleList.get(iterator);

                                            LuaTable luaTable = null;
                                            float scale = 0f;
                                            coords[0] = 0.0D;
                                            coords[1] = 0.0D;
                                            Object scrollParam = null;
                                            if ((scrollParam = table2.getTable("point")) != LuaNil.nil) {
                                                luaTable = (LuaTable) scrollParam;
                                            }
                                            if (luaTable != null) {
                                                coords[0] = (Double) luaTable.list.get(0);
                                                coords[1] = (Double) luaTable.list.get(1);
                                            }
                                            if ((scrollParam = table2.getTable("scale")) != LuaNil.nil) {
                                                scale = ((Double) scrollParam).floatValue();
                                            }
                                            int actualGestureState = 2;
                                            LuaTable scaleParams = new LuaTable();
                                            scaleParams.setTable("gestureType", ah.VF);
                                            scaleParams.setTable("gesturesetUpParams", table);
                                            scaleParams.setTable("gestureX", coords[0]);
                                            scaleParams.setTable("gestureY", coords[1]);
                                            scaleParams.setTable("widgetWidth",
                                                    Double.valueOf((double) luaWidget.getWidget().getWidth()));
                                            scaleParams.setTable("widgetHeight",
                                                    Double.valueOf((double) luaWidget.getWidget().getHeight()));
                                            scaleParams.setTable("gestureState", Double.valueOf((double) actualGestureState));
                                            scaleParams.setTable("scale", Double.valueOf((double) scale));

                                            Message eventMessage = Message.obtain();
                                            eventMessage.what = 1;
                                            eventMessage.obj = function;

                                            Bundle bundle = new Bundle(1);
                                            bundle.putSerializable("key0", luaWidget);
                                            bundle.putSerializable("key1", scaleParams);
                                            bundle.putSerializable("key2", null);

                                            eventMessage.setData(bundle);
                                            KonyMain.getHandler().sendMessage(eventMessage);

                                            if (actualGestureState == 1)
                                                luaWidget.reportUIEvent("Gesture", "SCALEBEGIN_" + tap);
                                            if (actualGestureState == 2)
                                                luaWidget.reportUIEvent("Gesture", "SCALE_" + tap);
                                            if (actualGestureState == 3)
                                                luaWidget.reportUIEvent("Gesture", "SCALEEND_" + tap);

                                            // Unless the setup table's continuousEvents is true,
                                            // only the first change entry is sent. With three
                                            // entries, true sends three state-2 events, while
                                            // false or absent sends one.
                                            if (multiTouch == null || !multiTouch.booleanValue())
                                                break;
                                            // Reached only when continuousEvents is true, so every
                                            // entry is then dispatched.
                                            iterator++;
                                        }
                                    }
                                    // A null endParams skips the end event.
                                    if (endParams != null) {
                                        table2 = endParams;
                                        LuaTable luaTable = null;
                                        float scale = 0f;

                                        coords[0] = 0.0D;
                                        coords[1] = 0.0D;
                                        Object scrollParam = null;
                                        if ((scrollParam = table2.getTable("point")) != LuaNil.nil) {
                                            luaTable = (LuaTable) scrollParam;
                                        }
                                        if (luaTable != null) {
                                            coords[0] = (Double) luaTable.list.get(0);
                                            coords[1] = (Double) luaTable.list.get(1);
                                        }
                                        if ((scrollParam = table2.getTable("scale")) != LuaNil.nil) {
                                            scale = ((Double) scrollParam).floatValue();
                                        }
                                        // State 3 marks the end event, which reports SCALEEND_
                                        // with the tap value, for example SCALEEND_1.
                                        int actualGestureState = 3;
                                        LuaTable scaleParams = new LuaTable();
                                        scaleParams.setTable("gestureType", ah.VF);
                                        scaleParams.setTable("gesturesetUpParams", table);
                                        scaleParams.setTable("gestureX", coords[0]);
                                        scaleParams.setTable("gestureY", coords[1]);
                                        scaleParams.setTable("widgetWidth",
                                                Double.valueOf((double) luaWidget.getWidget().getWidth()));
                                        scaleParams.setTable("widgetHeight",
                                                Double.valueOf((double) luaWidget.getWidget().getHeight()));
                                        scaleParams.setTable("gestureState", Double.valueOf((double) actualGestureState));
                                        scaleParams.setTable("scale", Double.valueOf((double) scale));

                                        Message eventMessage = Message.obtain();
                                        eventMessage.what = 1;
                                        eventMessage.obj = function;

                                        Bundle bundle = new Bundle(1);
                                        bundle.putSerializable("key0", luaWidget);
                                        bundle.putSerializable("key1", scaleParams);
                                        bundle.putSerializable("key2", null);

                                        eventMessage.setData(bundle);
                                        KonyMain.getHandler().sendMessage(eventMessage);

                                        if (actualGestureState == 1)
                                            luaWidget.reportUIEvent("Gesture", "SCALEBEGIN_" + tap);
                                        if (actualGestureState == 2)
                                            luaWidget.reportUIEvent("Gesture", "SCALE_" + tap);
                                        if (actualGestureState == 3)
                                            luaWidget.reportUIEvent("Gesture", "SCALEEND_" + tap);
                                    }
                                }
                            }
                            } catch (RuntimeException e) {
                                // Captures any failure in the scale phases, such as a bad cast of
                                // continuousEvents or scale, for the waiting caller.
                                failure[0] = e;
                            } finally {
                            // This runs whether or not the bindings were processed without
                            // throwing.
                            lock.notify();
                            }
                        }
                    }
                });
                // Waits for the runnable's notify. The monitor is released meanwhile so the
                // runnable can take it.
                lock.wait();
                // Rethrown inside the try so the catch below wraps it.
                if (failure[0] != null) throw failure[0];
            }
        } catch (InterruptedException ex2) {
            // An interrupt is printed and swallowed, and the caller sees a normal return.
            ex2.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            // Wraps any failure into a LuaError with code 200 carrying the original's toString().
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }
}
