/*
 * Replays recorded gestures on a located widget by building gesture parameter tables and queuing
 * the widget's registered Lua callbacks. Each public method finds the widget from a path, posts a
 * Runnable to the main thread and waits on the shared LOCK. That Runnable walks the widget's
 * handler array and sends one handler Message per matching callback, then notifies. Long press,
 * swipe and tap send one message per handler; scroll and scale send a begin message, one message
 * per recorded move and an end message. Every message has what 1, the callback Function as obj,
 * and a Bundle holding the widget under key0 and the parameter table under key1.
 */
package automation;

import android.util.SparseArray;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureConfig;
import com.solvavo.api.ui.GestureHandler;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ScaleGestureHandler;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Has only static methods; LOCK is the single monitor that pairs each calling thread with the
 * Runnable it posts to the main thread.
 */
public final class GestureDispatcher {
    /**
     * Monitor for the caller/main-thread handshake. The caller holds it while posting and gives it
     * up only inside wait(). The Runnable must acquire it before it can run its body and notify.
     * As a result, the notify cannot fire before the caller is already waiting.
     */
    private static final Object LOCK = new Object();

    /**
     * Replays a long press at point on the widget found from widgetPath, with x at index 0 and y
     * at index 1, passed on as given. It queues each long-press callback in handler slot 1 whose
     * setup table has pressDuration. If the located widget is not a GestureConfig, null included,
     * nothing is dispatched, but the handshake still completes and the method returns.
     */
    public static void performLongPress(final Object[] widgetPath, final Double[] point) {
        // The lookup runs on the calling thread, outside the try, so any failure here propagates
        // as-is instead of being turned into a LuaError.
        final LuaWidget widget = WidgetLocator.findWidget(widgetPath);
        try {
            // Holding LOCK while posting keeps the Runnable out of its synchronized block until
            // wait() below releases the monitor.
            synchronized (LOCK) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (GestureDispatcher.LOCK) {
                            // The finally notifies even when the body throws, for example from a
                            // failed cast or a missing slot. Without it the caller would stay
                            // blocked in wait().
                            try {
                            if (widget instanceof GestureConfig) {
                                View view = widget.getWidget();
                                // Handler array for slot 1. If the slot holds nothing, size()
                                // throws inside the try, and the finally still wakes the caller.
                                SparseArray handlers = (SparseArray) ((GestureConfig) widget).getGestureHandlers().get(1);
                                int count = handlers.size();
                                // SparseArray.get looks up by key, not by position. This loop
                                // therefore visits keys 0 through size()-1, so handlers must be
                                // stored under consecutive keys starting at 0.
                                for (int index = 0; index < count; index++) {
                                    GestureTarget target = ((GestureHandler) handlers.get(index)).target;
                                    // setupParams and callbacks are both keyed by the gesture id.
                                    // A handler takes part only if it has both entries for
                                    // LONG_PRESS.
                                    LuaTable longPressParams = (LuaTable) target.setupParams.get(GestureTarget.LONG_PRESS);

                                    Function function = (Function) target.callbacks.get(GestureTarget.LONG_PRESS);
                                    if (longPressParams != null && function != null) {
                                        Object obj = longPressParams.getTable("pressDuration");
                                        // pressDuration must hold something other than Java null
                                        // or LuaNil.nil. Handlers configured without it are
                                        // skipped even when a long-press callback exists.
                                        if (!(obj == null || obj == LuaNil.nil)) {
                                            LuaTable nativeGesturePararms = new LuaTable();
                                            // gestureType is set to 3. The table also carries the
                                            // handler's setup table, the given point and the
                                            // view's size at dispatch time.
                                            nativeGesturePararms.setTable("gestureType", new Double((double) 3));
                                            nativeGesturePararms.setTable("gesturesetUpParams", longPressParams);
                                            nativeGesturePararms.setTable("gestureX", point[0]);
                                            nativeGesturePararms.setTable("gestureY", point[1]);
                                            // Width and height are read from the View on the main
                                            // thread when the message is built, in pixels. They
                                            // therefore reflect the layout at that moment.
                                            nativeGesturePararms.setTable("widgetWidth", Double.valueOf(view.getWidth()));
                                            nativeGesturePararms.setTable("widgetHeight", Double.valueOf(view.getHeight()));
                                            // Message.obtain() takes a Message from the platform
                                            // pool. The message shape, with what 1, the callback
                                            // in obj, and the widget, parameters and a null key2
                                            // in the Bundle, is the same for every gesture in this
                                            // class.
                                            android.os.Message message = android.os.Message.obtain();
                                            LuaWidget genericWidget = widget;
                                            message.what = 1;
                                            // This is the same Function that was null-checked
                                            // above, fetched again from the callbacks map.
                                            message.obj = (Object) target.callbacks.get(GestureTarget.LONG_PRESS);
                                            android.os.Bundle bundle = new android.os.Bundle(1);
                                            bundle.putSerializable("key0", genericWidget);
                                            bundle.putSerializable("key1", nativeGesturePararms);
                                            bundle.putSerializable("key2", null);
                                            message.setData(bundle);
                                            // Here the UI event is reported before the message is
                                            // queued; the other methods report after sending.
                                            // Because the slot is fixed at 1, the event name is
                                            // always LONGPRESS_1.
                                            widget.reportUIEvent("Gesture", "LONGPRESS_" + 1);
                                            // sendMessage only enqueues the message. The callback
                                            // runs when the handler processes it, not inside this
                                            // loop.
                                            KonyMain.getHandler().sendMessage(message);
                                        }
                                    }
                                }
                            }
                            } finally {
                            GestureDispatcher.LOCK.notify();
                            }
                        }
                    }
                });
                // Block until the UI thread has dispatched the gesture callbacks.
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is only printed. The method then returns normally,
            // whether or not the Runnable has run.
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            // Any other exception raised while posting or waiting reaches the script as a LuaError
            // with code 200 and the exception's text.
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }

    /**
     * Replays a swipe on handler slot type, with direction 1 to 4 meaning LEFT, RIGHT, TOP and
     * BOTTOM. Each handler that has both swipe setup params and a swipe callback gets one message.
     * For example, type 1 with direction 2 stores swipeDirection 2.0 and reports SWIPE_1_RIGHT.
     */
    public static void performSwipe(final Object[] widgetPath, final Double[] point, final int type, final int direction) {
        final LuaWidget widget = WidgetLocator.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (GestureDispatcher.LOCK) {
                            try {
                            if (widget instanceof GestureConfig) {
                                // The caller chooses the slot. A slot with no handler array makes
                                // size() throw inside the try, which still notifies the waiting
                                // caller.
                                SparseArray handlers = (SparseArray) ((GestureConfig) widget).getGestureHandlers().get(type);
                                int count = handlers.size();
                                for (int index = 0; index < count; index++) {
                                    GestureTarget target = ((GestureHandler) handlers.get(index)).target;
                                    LuaTable swipeParams = (LuaTable) target.setupParams.get(GestureTarget.SWIPE);
                                    Function function = (Function) target.callbacks.get(GestureTarget.SWIPE);
                                    if (swipeParams != null && function != null) {
                                        // A direction outside 1 to 4 keeps the empty string, so
                                        // the reported event ends in an underscore. For example,
                                        // direction 0 on slot 1 reports SWIPE_1_, while the table
                                        // still receives the raw number.
                                        String swipeDirection = "";
                                        if (direction == 1) {
                                            swipeDirection = "LEFT";
                                        } else if (direction == 2) {
                                            swipeDirection = "RIGHT";
                                        } else if (direction == 3) {
                                            swipeDirection = "TOP";
                                        } else if (direction == 4) {
                                            swipeDirection = "BOTTOM";
                                        }

                                        // The table carries the numeric direction, not its name;
                                        // direction 3 is stored as 3.0.
                                        int tapFinger = direction;
                                        LuaTable nativeGesturePararms = new LuaTable();
                                        // Swipes are marked with gestureType 2, and the point and
                                        // view size follow as in the other gestures.
                                        nativeGesturePararms.setTable("gestureType", new Double((double) 2));
                                        nativeGesturePararms.setTable("gesturesetUpParams", swipeParams);
                                        nativeGesturePararms.setTable("swipeDirection", new Double((double) tapFinger));
                                        nativeGesturePararms.setTable("gestureX", point[0]);
                                        nativeGesturePararms.setTable("gestureY", point[1]);
                                        // The View is used here only for its size; unlike a single
                                        // tap, no click is performed on it.
                                        View v = widget.getWidget();
                                        nativeGesturePararms.setTable("widgetWidth", Double.valueOf((double) v.getWidth()));
                                        nativeGesturePararms.setTable("widgetHeight", Double.valueOf((double) v.getHeight()));
                                        android.os.Message message = android.os.Message.obtain();
                                        LuaWidget genericWidget = widget;
                                        message.what = 1;
                                        message.obj = (Object) function;
                                        android.os.Bundle bundle = new android.os.Bundle(1);
                                        bundle.putSerializable("key0", genericWidget);
                                        bundle.putSerializable("key1", nativeGesturePararms);
                                        bundle.putSerializable("key2", null);
                                        message.setData(bundle);
                                        // The message is queued before the event is reported, the
                                        // reverse of the long-press order.
                                        KonyMain.getHandler().sendMessage(message);
                                        widget.reportUIEvent("Gesture", "SWIPE_" + type + "_" + swipeDirection);
                                    }
                                }
                            }
                            } finally {
                            GestureDispatcher.LOCK.notify();
                            }
                        }
                    }
                });
                // Block until the UI thread has dispatched the gesture callbacks.
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            // Same error mapping as performLongPress: interrupts are printed, and other exceptions
            // become LuaError 200.
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }

    /**
     * Replays a single tap when tapType is 1 and a double tap for any other value, on handler slot
     * type. A single tap also calls the View's performClick. The widget's own click handling
     * therefore runs at once on the main thread, while the registered Lua callback is only queued.
     */
    public static void performTap(final Object[] widgetPath, final Double[] point, final int type, final int tapType) {
        final LuaWidget widget = WidgetLocator.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (GestureDispatcher.LOCK) {
                            try {
                            if (widget instanceof GestureConfig) {
                                View view = widget.getWidget();
                                SparseArray handlers = (SparseArray) ((GestureConfig) widget).getGestureHandlers().get(type);
                                int count = handlers.size();
                                for (int index = 0; index < count; index++) {
                                    GestureTarget target = ((GestureHandler) handlers.get(index)).target;
                                    // tapType 1 selects TAP, while 0, 2 or any other value selects
                                    // DOUBLE_TAP. The chosen id is unboxed to an int and used as
                                    // the key into both maps.
                                    int tap = tapType == 1 ? GestureTarget.TAP : GestureTarget.DOUBLE_TAP;
                                    LuaTable tapParams = (LuaTable) target.setupParams.get(tap);
                                    Function function = (Function) target.callbacks.get(tap);
                                    if (tapParams != null && function != null) {
                                        LuaTable nativeGesturePararms = new LuaTable();
                                        // gestureType holds the tap id itself, so the callback
                                        // tells single and double taps apart by this value.
                                        nativeGesturePararms.setTable("gestureType", new Double((double) tap));
                                        nativeGesturePararms.setTable("gesturesetUpParams", tapParams);
                                        nativeGesturePararms.setTable("gestureX", point[0]);
                                        nativeGesturePararms.setTable("gestureY", point[1]);
                                        // performClick runs synchronously, before the message is
                                        // queued. It runs once for every handler that has a tap
                                        // callback, so two such handlers produce two clicks.
                                        if (tap == GestureTarget.TAP.intValue()) {
                                            view.performClick();
                                        }
                                        nativeGesturePararms.setTable("widgetWidth", Double.valueOf((double) view.getWidth()));
                                        nativeGesturePararms.setTable("widgetHeight", Double.valueOf((double) view.getHeight()));
                                        android.os.Message message = android.os.Message.obtain();
                                        LuaWidget genericWidget = widget;
                                        message.what = 1;
                                        message.obj = (Object) function;
                                        android.os.Bundle bundle = new android.os.Bundle(1);
                                        bundle.putSerializable("key0", genericWidget);
                                        bundle.putSerializable("key1", nativeGesturePararms);
                                        bundle.putSerializable("key2", null);
                                        message.setData(bundle);
                                        KonyMain.getHandler().sendMessage(message);
                                        // tap is always one of the two ids, so exactly one branch
                                        // reports. On slot 1, tapType 1 gives TAP_1 and any other
                                        // tapType gives DOUBLETAP_1.
                                        if (tap == GestureTarget.TAP.intValue()) {
                                            widget.reportUIEvent("Gesture", "TAP_" + type);
                                        } else if (tap == GestureTarget.DOUBLE_TAP.intValue()) {
                                            widget.reportUIEvent("Gesture", "DOUBLETAP_" + type);
                                        }
                                    }
                                }
                            }
                            } finally {
                            GestureDispatcher.LOCK.notify();
                            }
                        }
                    }
                });
                // Block until the UI thread has dispatched the gesture callbacks.
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            // Failures outside the Runnable again become LuaError 200; interrupts are only
            // printed.
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }

    /**
     * Replays a scroll on slot index as a sequence of messages. It sends one with gestureState 1
     * built from startParams, one with state 2 for each LuaTable in moveParams in order, and one
     * with state 3 from endParams. With two move entries, each matching handler gets four
     * messages, all queued before the caller is woken.
     */
    public static void performScroll(final Object[] widgetPath, final LuaTable startParams, final Vector moveParams, final LuaTable endParams, final int index) {
        final LuaWidget widget = WidgetLocator.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (GestureDispatcher.LOCK) {
                            try {
                            if (widget instanceof GestureConfig) {
                                SparseArray handlers = (SparseArray) ((GestureConfig) widget).getGestureHandlers().get(index);
                                int count = handlers.size();
                                for (int i = 0; i < count; i++) {
                                    GestureTarget target = ((GestureHandler) handlers.get(i)).target;
                                    // Handlers lacking scroll setup or a scroll callback are
                                    // skipped. For each other handler, the whole start, move and
                                    // end sequence is queued before the next handler is visited,
                                    // so sequences for different handlers never interleave.
                                    LuaTable scrollParams = (LuaTable) target.setupParams.get(GestureTarget.SCROLL);
                                    Function function = (Function) target.callbacks.get(GestureTarget.SCROLL);

                                    if (scrollParams != null && function != null) {
                                        Double[] point = new Double[2];
                                        Double[] velocity = new Double[2];
                                        Double[] translation = new Double[2];
                                        // Values are cast straight to Double. A value of any other
                                        // type makes the cast throw ClassCastException. A null
                                        // velocity fails later at floatValue().
                                        point[0] = (Double) startParams.getTable("gestureX");
                                        point[1] = (Double) startParams.getTable("gestureY");
                                        velocity[0] = (Double) startParams.getTable("velocityX");
                                        velocity[1] = (Double) startParams.getTable("velocityY");
                                        translation[0] = (Double) startParams.getTable("translationX");
                                        translation[1] = (Double) startParams.getTable("translationY");

                                        {
                                            LuaTable nativeGesturePararms = new LuaTable();
                                            int state = 1;
                                            // gestureState and gestureType are stored as Integer
                                            // here. performScale stores gestureState as a Double,
                                            // so callbacks see whichever boxed type each site
                                            // chose.
                                            nativeGesturePararms.setTable("gestureState", new Integer(state));
                                            int type = GestureTarget.SCROLL;
                                            nativeGesturePararms.setTable("gestureType", new Integer(type));
                                            if (scrollParams != null || (Object) scrollParams != LuaNil.nil) {
                                                nativeGesturePararms.setTable("gesturesetUpParams", scrollParams);
                                            }
                                            nativeGesturePararms.setTable("gestureX", point[0]);
                                            nativeGesturePararms.setTable("gestureY", point[1]);
                                            // Velocity passes through float before being stored as
                                            // Double, which loses precision. For example, 0.1
                                            // becomes 0.10000000149011612, while 2.5 stays exact.
                                            float vx = velocity[0].floatValue();
                                            float vy = velocity[1].floatValue();
                                            nativeGesturePararms.setTable("velocityX", new Double((double) vx));
                                            nativeGesturePararms.setTable("velocityY", new Double((double) vy));
                                            View v = widget.getWidget();
                                            nativeGesturePararms.setTable("widgetWidth", Double.valueOf((double) v.getWidth()));
                                            nativeGesturePararms.setTable("widgetHeight", Double.valueOf((double) v.getHeight()));
                                            // Translation values are stored as read from the input
                                            // table, without the float conversion that velocity
                                            // goes through.
                                            nativeGesturePararms.setTable("translationX", translation[0]);
                                            nativeGesturePararms.setTable("translationY", translation[1]);
                                            android.os.Message message = android.os.Message.obtain();
                                            LuaWidget genericWidget = widget;
                                            message.what = 1;
                                            message.obj = function;
                                            android.os.Bundle bundle = new android.os.Bundle(1);
                                            bundle.putSerializable("key0", genericWidget);
                                            bundle.putSerializable("key1", nativeGesturePararms);
                                            bundle.putSerializable("key2", null);
                                            message.setData(bundle);
                                            KonyMain.getHandler().sendMessage(message);
                                            // Every phase reports SCROLL_ plus the slot, so the
                                            // event name alone does not distinguish begin, move
                                            // and end.
                                            widget.reportUIEvent("Gesture", "SCROLL_" + index);
                                        }
                                        // The move phase uses fresh arrays; each step overwrites
                                        // all six entries before they are read.
                                        point = new Double[2];
                                        velocity = new Double[2];
                                        translation = new Double[2];
                                        // An empty moveParams sends no move messages, so each
                                        // callback receives only the begin and end messages.
                                        for (int step = 0; step < moveParams.size(); step++) {
                                            // Entries must be LuaTables. Any other element makes
                                            // the cast throw, which abandons the remaining
                                            // messages for this handler and all later ones, while
                                            // messages already sent stay queued.
                                            LuaTable temp = (LuaTable) moveParams.get(step);
                                            point[0] = (Double) temp.getTable("gestureX");
                                            point[1] = (Double) temp.getTable("gestureY");
                                            velocity[0] = (Double) temp.getTable("velocityX");
                                            velocity[1] = (Double) temp.getTable("velocityY");
                                            translation[0] = (Double) temp.getTable("translationX");
                                            translation[1] = (Double) temp.getTable("translationY");

                                            {
                                                LuaTable nativeGesturePararms = new LuaTable();
                                                // Every move step carries state 2 and the same setup
                                                // table; only the point, velocity and translation
                                                // change.
                                                int state = 2;
                                                nativeGesturePararms.setTable("gestureState", new Integer(state));
                                                int type = GestureTarget.SCROLL;
                                                nativeGesturePararms.setTable("gestureType", new Integer(type));
                                                if (scrollParams != null || (Object) scrollParams != LuaNil.nil) {
                                                    nativeGesturePararms.setTable("gesturesetUpParams", scrollParams);
                                                }
                                                nativeGesturePararms.setTable("gestureX", point[0]);
                                                nativeGesturePararms.setTable("gestureY", point[1]);
                                                float vx = velocity[0].floatValue();
                                                float vy = velocity[1].floatValue();
                                                nativeGesturePararms.setTable("velocityX", new Double((double) vx));
                                                nativeGesturePararms.setTable("velocityY", new Double((double) vy));
                                                View v = widget.getWidget();
                                                nativeGesturePararms.setTable("widgetWidth", Double.valueOf((double) v.getWidth()));
                                                nativeGesturePararms.setTable("widgetHeight", Double.valueOf((double) v.getHeight()));
                                                nativeGesturePararms.setTable("translationX", translation[0]);
                                                nativeGesturePararms.setTable("translationY", translation[1]);
                                                android.os.Message message = android.os.Message.obtain();
                                                LuaWidget genericWidget = widget;
                                                message.what = 1;
                                                message.obj = function;
                                                android.os.Bundle bundle = new android.os.Bundle(1);
                                                bundle.putSerializable("key0", genericWidget);
                                                bundle.putSerializable("key1", nativeGesturePararms);
                                                bundle.putSerializable("key2", null);
                                                message.setData(bundle);
                                                KonyMain.getHandler().sendMessage(message);
                                                widget.reportUIEvent("Gesture", "SCROLL_" + index);
                                            }
                                        }

                                        point = new Double[2];
                                        velocity = new Double[2];
                                        translation = new Double[2];
                                        // endParams is read even when moveParams is empty, so it
                                        // must always be supplied with all six values.
                                        point[0] = (Double) endParams.getTable("gestureX");
                                        point[1] = (Double) endParams.getTable("gestureY");
                                        velocity[0] = (Double) endParams.getTable("velocityX");
                                        velocity[1] = (Double) endParams.getTable("velocityY");
                                        translation[0] = (Double) endParams.getTable("translationX");
                                        translation[1] = (Double) endParams.getTable("translationY");

                                        {
                                            LuaTable nativeGesturePararms = new LuaTable();
                                            // State 3 closes the sequence for this handler.
                                            int state = 3;
                                            nativeGesturePararms.setTable("gestureState", new Integer(state));
                                            int type = GestureTarget.SCROLL;
                                            nativeGesturePararms.setTable("gestureType", new Integer(type));
                                            if (scrollParams != null || (Object) scrollParams != LuaNil.nil) {
                                                nativeGesturePararms.setTable("gesturesetUpParams", scrollParams);
                                            }
                                            nativeGesturePararms.setTable("gestureX", point[0]);
                                            nativeGesturePararms.setTable("gestureY", point[1]);
                                            float vx = velocity[0].floatValue();
                                            float vy = velocity[1].floatValue();
                                            nativeGesturePararms.setTable("velocityX", new Double((double) vx));
                                            nativeGesturePararms.setTable("velocityY", new Double((double) vy));
                                            View v = widget.getWidget();
                                            nativeGesturePararms.setTable("widgetWidth", Double.valueOf((double) v.getWidth()));
                                            nativeGesturePararms.setTable("widgetHeight", Double.valueOf((double) v.getHeight()));
                                            nativeGesturePararms.setTable("translationX", translation[0]);
                                            nativeGesturePararms.setTable("translationY", translation[1]);
                                            android.os.Message message = android.os.Message.obtain();
                                            LuaWidget genericWidget = widget;
                                            message.what = 1;
                                            message.obj = function;
                                            android.os.Bundle bundle = new android.os.Bundle(1);
                                            bundle.putSerializable("key0", genericWidget);
                                            bundle.putSerializable("key1", nativeGesturePararms);
                                            bundle.putSerializable("key2", null);
                                            message.setData(bundle);
                                            KonyMain.getHandler().sendMessage(message);
                                            widget.reportUIEvent("Gesture", "SCROLL_" + index);
                                        }
                                    }
                                }
                            }
                            } finally {
                            GestureDispatcher.LOCK.notify();
                            }
                        }
                    }
                });
                // Block until the UI thread has dispatched the gesture callbacks.
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            // Same error mapping as the other methods: interrupts are printed, and other
            // exceptions become LuaError 200.
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }

    /**
     * Replays a pinch using the separate scale handler array, slot 1, read through
     * ScaleGestureBinding instead of GestureTarget. Like performScroll, it sends a begin message
     * (state 1), one move message (state 2) per moveParams entry and an end message (state 3).
     * Each input table needs only gestureX, gestureY and scale; no velocity or translation is
     * sent.
     */
    public static void performScale(final Object[] widgetPath, final LuaTable startParams, final Vector moveParams, final LuaTable endParams) {
        final LuaWidget widget = WidgetLocator.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (GestureDispatcher.LOCK) {
                            try {
                            if (widget instanceof GestureConfig) {
                                // Scale handlers come from getScaleGestureHandlers(), not
                                // getGestureHandlers(). The slot is fixed at 1, and keys 0 through
                                // size()-1 are looked up as in the other methods.
                                SparseArray handlers = (SparseArray) ((GestureConfig) widget).getScaleGestureHandlers().get(1);
                                int count = handlers.size();
                                for (int i = 0; i < count; i++) {
                                    // Each ScaleGestureHandler exposes its setup table and
                                    // callbacks through its binding field.
                                    ScaleGestureBinding target = ((ScaleGestureHandler) handlers.get(i)).binding;
                                    LuaTable scaleParams = (LuaTable) target.setupParams.get(ScaleGestureBinding.SCALE);
                                    Function function = (Function) target.callbacks.get(ScaleGestureBinding.SCALE);

                                    if (scaleParams != null && function != null) {
                                        Double[] point = new Double[2];
                                        point[0] = (Double) startParams.getTable("gestureX");
                                        point[1] = (Double) startParams.getTable("gestureY");
                                        // scale is narrowed to float as well. For example, 1.5
                                        // stays exact, while 1.1 becomes 1.100000023841858 when
                                        // stored back as a Double.
                                        float scale = ((Double) startParams.getTable("scale")).floatValue();

                                        {
                                            LuaTable nativeGesturePararms = new LuaTable();
                                            int gestureType = ScaleGestureBinding.SCALE;
                                            nativeGesturePararms.setTable("gestureType", new Integer(gestureType));
                                            nativeGesturePararms.setTable("gesturesetUpParams", scaleParams);
                                            nativeGesturePararms.setTable("gestureX", point[0]);
                                            nativeGesturePararms.setTable("gestureY", point[1]);
                                            nativeGesturePararms.setTable("widgetWidth", Double.valueOf((double) widget.getWidget().getWidth()));
                                            nativeGesturePararms.setTable("widgetHeight", Double.valueOf((double) widget.getWidget().getHeight()));
                                            int state = 1;
                                            // gestureState is stored as a Double here (1.0, 2.0 or
                                            // 3.0), while gestureType remains an Integer.
                                            nativeGesturePararms.setTable("gestureState", new Double((double) state));
                                            nativeGesturePararms.setTable("scale", new Double((double) scale));
                                            android.os.Message message = android.os.Message.obtain();
                                            LuaWidget genericWidget = widget;
                                            message.what = 1;
                                            message.obj = function;
                                            android.os.Bundle bundle = new android.os.Bundle(1);
                                            bundle.putSerializable("key0", genericWidget);
                                            bundle.putSerializable("key1", nativeGesturePararms);
                                            bundle.putSerializable("key2", null);
                                            message.setData(bundle);
                                            KonyMain.getHandler().sendMessage(message);
                                            // state is fixed within each block, so exactly one
                                            // branch runs. The begin block reports SCALEBEGIN_2,
                                            // each move reports SCALE_2 and the end block reports
                                            // SCALEEND_2. The suffix is the constant 2, not the
                                            // slot 1 used for the lookup.
                                            if (state == 1) {
                                                widget.reportUIEvent("Gesture", "SCALEBEGIN_" + 2);
                                            } else if (state == 2) {
                                                widget.reportUIEvent("Gesture", "SCALE_" + 2);
                                            } else if (state == 3) {
                                                widget.reportUIEvent("Gesture", "SCALEEND_" + 2);
                                            }
                                        }
                                        point = new Double[2];
                                        // Move tables are read in Vector order. An empty Vector
                                        // goes straight from the begin message to the end message.
                                        for (int index = 0; index < moveParams.size(); index++) {
                                            LuaTable temp = (LuaTable) moveParams.get(index);
                                            point[0] = (Double) temp.getTable("gestureX");
                                            point[1] = (Double) temp.getTable("gestureY");
                                            // Each entry must hold a Double scale; a null or
                                            // non-Double value stops the sequence at this step.
                                            scale = ((Double) temp.getTable("scale")).floatValue();

                                            {
                                                LuaTable nativeGesturePararms = new LuaTable();
                                                int gestureType = ScaleGestureBinding.SCALE;
                                                nativeGesturePararms.setTable("gestureType", new Integer(gestureType));
                                                nativeGesturePararms.setTable("gesturesetUpParams", scaleParams);
                                                nativeGesturePararms.setTable("gestureX", point[0]);
                                                nativeGesturePararms.setTable("gestureY", point[1]);
                                                nativeGesturePararms.setTable("widgetWidth", Double.valueOf((double) widget.getWidget().getWidth()));
                                                nativeGesturePararms.setTable("widgetHeight", Double.valueOf((double) widget.getWidget().getHeight()));
                                                // Every move carries state 2; only the point and
                                                // scale change between steps.
                                                int state = 2;
                                                nativeGesturePararms.setTable("gestureState", new Double((double) state));
                                                nativeGesturePararms.setTable("scale", new Double((double) scale));
                                                android.os.Message message = android.os.Message.obtain();
                                                LuaWidget genericWidget = widget;
                                                message.what = 1;
                                                message.obj = function;
                                                android.os.Bundle bundle = new android.os.Bundle(1);
                                                bundle.putSerializable("key0", genericWidget);
                                                bundle.putSerializable("key1", nativeGesturePararms);
                                                bundle.putSerializable("key2", null);
                                                message.setData(bundle);
                                                KonyMain.getHandler().sendMessage(message);
                                                if (state == 1) {
                                                    widget.reportUIEvent("Gesture", "SCALEBEGIN_" + 2);
                                                } else if (state == 2) {
                                                    widget.reportUIEvent("Gesture", "SCALE_" + 2);
                                                } else if (state == 3) {
                                                    widget.reportUIEvent("Gesture", "SCALEEND_" + 2);
                                                }
                                            }
                                        }
                                        point = new Double[2];
                                        // endParams is read even when moveParams is empty, so it
                                        // must carry Double gestureX, gestureY and scale values.
                                        point[0] = (Double) endParams.getTable("gestureX");
                                        point[1] = (Double) endParams.getTable("gestureY");
                                        scale = ((Double) endParams.getTable("scale")).floatValue();

                                        {
                                            LuaTable nativeGesturePararms = new LuaTable();
                                            int gestureType = ScaleGestureBinding.SCALE;
                                            nativeGesturePararms.setTable("gestureType", new Integer(gestureType));
                                            nativeGesturePararms.setTable("gesturesetUpParams", scaleParams);
                                            nativeGesturePararms.setTable("gestureX", point[0]);
                                            nativeGesturePararms.setTable("gestureY", point[1]);
                                            nativeGesturePararms.setTable("widgetWidth", Double.valueOf((double) widget.getWidget().getWidth()));
                                            nativeGesturePararms.setTable("widgetHeight", Double.valueOf((double) widget.getWidget().getHeight()));
                                            int state = 3;
                                            nativeGesturePararms.setTable("gestureState", new Double((double) state));
                                            nativeGesturePararms.setTable("scale", new Double((double) scale));
                                            android.os.Message message = android.os.Message.obtain();
                                            LuaWidget genericWidget = widget;
                                            message.what = 1;
                                            message.obj = function;
                                            android.os.Bundle bundle = new android.os.Bundle(1);
                                            bundle.putSerializable("key0", genericWidget);
                                            bundle.putSerializable("key1", nativeGesturePararms);
                                            bundle.putSerializable("key2", null);
                                            message.setData(bundle);
                                            KonyMain.getHandler().sendMessage(message);
                                            if (state == 1) {
                                                widget.reportUIEvent("Gesture", "SCALEBEGIN_" + 2);
                                            } else if (state == 2) {
                                                widget.reportUIEvent("Gesture", "SCALE_" + 2);
                                            } else if (state == 3) {
                                                widget.reportUIEvent("Gesture", "SCALEEND_" + 2);
                                            }
                                        }
                                    }
                                }
                            }
                            } finally {
                            GestureDispatcher.LOCK.notify();
                            }
                        }
                    }
                });
                // Block until the UI thread has dispatched the gesture callbacks.
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            // As in the other methods, only failures while posting or waiting reach this mapping
            // to LuaError 200.
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }
}
