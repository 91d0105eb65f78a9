/*
 * A multi-finger form of the platform gesture detector that reports taps, double taps, long
 * presses, flings and scrolls to a GestureCallback only when the pointer count equals fingerCount,
 * while onDown fires for every extra pointer. Tap tracking starts at ACTION_POINTER_DOWN and ends
 * at ACTION_POINTER_UP; the focus point, the average of the pointers still down, drives scroll
 * distances. An inner handler delivers delayed show-press, long-press and single-tap-confirmed
 * messages that onTouchEvent posts and removes, reading the detector's fields when they fire.
 * Thresholds come from the application's ViewConfiguration in init.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.GestureCallback;

public final class KonyGestureDetector extends GestureDetector {

    private int doubleTapSlopSquare;
    private int touchSlopSquare;
    private int tapSlopSquare;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Number of pointers that must be down for callbacks to fire; GestureWrapper sets it to its
     * gesture type.
     */
    private int fingerCount = 2;
    /**
     * Read once when the class loads, so all instances share the same timeouts.
     */
    private final static int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private final static int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private final static int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    /**
     * Runs the delayed messages on the constructing thread's Looper, or on the Looper of a passed
     * handler.
     */
    private final Handler handler;
    private final GestureCallback gestureCallback;
    private OnDoubleTapListener doubleTapListener;

    private boolean stillDown;
    private boolean inLongPress;
    private boolean alwaysInTapRegion;
    private boolean alwaysInBiggerTapRegion;

    /**
     * Copy of the latest pointer-down event, owned here and recycled when replaced; the delayed
     * messages report it.
     */
    private MotionEvent currentDownEvent;
    /**
     * Copy of the last pointer up, owned here; the next pointer down is compared against it in
     * isConsideredDoubleTap.
     */
    private MotionEvent previousUpEvent;

    private boolean inDoubleTap;

    /**
     * Focus at the latest down, the origin for the tap-region test.
     */
    private float downFocusX;
    private float downFocusY;
    /**
     * Focus when the last scroll was reported; scroll distances are measured from here.
     */
    private float lastFocusX;
    private float lastFocusY;

    private boolean longpressEnabled;

    private VelocityTracker velocityTracker;

    /**
     * With no context and no handler, the message handler binds to the calling thread's Looper, so
     * that thread must have one.
     */
    public KonyGestureDetector(GestureCallback listener) {
        this(null, listener, null);
    }

    private KonyGestureDetector(Context context, GestureCallback listener, Handler handler) {
        super(context, listener, handler);
        if (handler != null) {
            this.handler = new GestureMessageHandler(handler);
        } else {
            this.handler = new GestureMessageHandler();
        }
        gestureCallback = listener;
        // A callback that also handles double taps becomes the double-tap listener.
        if (gestureCallback instanceof OnDoubleTapListener) {
            setOnDoubleTapListener(listener);
        }
        // init runs last because it reads gestureCallback.
        init(context);
    }

    public final void setFingerCount(int i) {
        this.fingerCount = i;
    }

    private final class GestureMessageHandler extends Handler {

        private KonyGestureDetector outerDetector;

        /**
         * creates a GestureMessageHandler on the current thread's Looper.
         */
        GestureMessageHandler() {
            super();
            outerDetector = KonyGestureDetector.this;
        }

        GestureMessageHandler(Handler handler) {
            super(handler.getLooper());
            outerDetector = KonyGestureDetector.this;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // show press
                    outerDetector.gestureCallback.onShowPress(outerDetector.currentDownEvent);
                    break;

                case 2:
                    // long press
                    outerDetector.handler.removeMessages(3);
                    outerDetector.inLongPress = true;
                    outerDetector.gestureCallback.onLongPress(outerDetector.currentDownEvent);
                    break;

                case 3:
                    // single tap confirmed
                    if (outerDetector.doubleTapListener != null) {
                        // If the confirmation fires while a pointer is still down the single tap
                        // is dropped.
                        if (!outerDetector.stillDown) {
                            outerDetector.doubleTapListener.onSingleTapConfirmed(outerDetector.currentDownEvent);
                        }
                    }
                    break;

                default:
                    // Only codes 1, 2 and 3 are ever posted by this detector.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    public final void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        doubleTapListener = onDoubleTapListener;
    }

    public final void setIsLongpressEnabled(boolean isLongpressEnabled) {
        longpressEnabled = isLongpressEnabled;
    }

    public final boolean isLongpressEnabled() {
        return longpressEnabled;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Obtained lazily for each gesture and recycled at the pointer up or a cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // A pointer going up is left out of the focus. Example: pointers at x 100 and 200 with the
        // second lifting give div 1 and focusX 100. A pointer up always leaves one pointer down,
        // so div is never 0.
        final boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        final int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) {
                continue;
            }
            sumX += ev.getX(i);
            sumY += ev.getY(i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        boolean handled = false;

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // A first pointer only sets the focus; tap and press tracking start with a further
                // pointer.
                lastFocusX = focusX;
                downFocusX = focusX;
                lastFocusY = focusY;
                downFocusY = focusY;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (doubleTapListener != null) {
                    // A pending confirmation means the previous tap is still inside the double-tap
                    // timeout; it is removed either way, since this down either completes a double
                    // tap or starts a new tap.
                    boolean hadTapMessage = handler.hasMessages(3);
                    if (hadTapMessage) {
                        handler.removeMessages(3);
                    }
                    // This check runs before alwaysInBiggerTapRegion is reset below, so it still
                    // tells whether the previous tap drifted.
                    if (currentDownEvent != null && previousUpEvent != null && hadTapMessage
                            && isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev) && count == fingerCount) {
                        // The second tap of a double tap.
                        inDoubleTap = true;
                        handled |= doubleTapListener.onDoubleTap(currentDownEvent);
                        handled |= doubleTapListener.onDoubleTapEvent(ev);
                    } else if (count == fingerCount) {
                        // A first tap is confirmed later unless a second tap follows.
                        handler.sendEmptyMessageDelayed(3, DOUBLE_TAP_TIMEOUT);
                    }
                }

                lastFocusX = focusX;
                downFocusX = focusX;
                lastFocusY = focusY;
                downFocusY = focusY;
                if (currentDownEvent != null) {
                    currentDownEvent.recycle();
                }
                // The old copy is recycled and a fresh copy kept, since ev may be reused by the
                // caller after dispatch.
                currentDownEvent = MotionEvent.obtain(ev);
                alwaysInTapRegion = true;
                alwaysInBiggerTapRegion = true;
                stillDown = true;
                inLongPress = false;

                // Example timing: with a tap timeout of 100 ms and a long-press timeout of 500 ms,
                // a down at time T shows press at T+100 and long-presses at T+600 unless the
                // pointer lifts or scrolls first.
                if (longpressEnabled && count == fingerCount) {
                    handler.removeMessages(2);
                    handler.sendEmptyMessageAtTime(2, currentDownEvent.getEventTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
                }
                handler.sendEmptyMessageAtTime(1, currentDownEvent.getEventTime() + TAP_TIMEOUT);
                // onDown fires for every pointer down, whatever the count.
                handled |= gestureCallback.onDown(ev);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Clearing stillDown lets a pending single-tap confirmation fire.
                stillDown = false;
                MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                if (inDoubleTap) {
                    if (count == fingerCount) {
                        handled |= doubleTapListener.onDoubleTapEvent(ev);
                    }
                } else if (inLongPress) {
                    handler.removeMessages(3);
                    inLongPress = false;
                } else if (alwaysInTapRegion) {
                    if (count == fingerCount) {
                        handled = gestureCallback.onSingleTapUp(ev);
                    }
                    
                } else {

                    // A fling must travel the minimum tap distance
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    final int pointerId = ev.getPointerId(0);
                    // Velocities are in pixels per second, capped at maxFlingVelocity, and read
                    // for the first pointer in the event.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity(pointerId);
                    final float velocityX = velocityTracker.getXVelocity(pointerId);

                    if ((Math.abs(velocityY) > minFlingVelocity
                            || Math.abs(velocityX) > minFlingVelocity)) {
                        if (count == fingerCount) {

                            handled = gestureCallback.onFling(currentDownEvent,
                                    ev, velocityX, velocityY);
                            KonyApplication.getKonyLoggerInstance().log(0, "KonyGestureDetector",
                                    "The number of fingers are " + ev.getPointerCount());
                        }
                    }
                }

                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }

                // Hold the event we obtained above – listeners may have changed the original.
                previousUpEvent = currentUpEvent;
                if (velocityTracker != null) {
                    // This may have been cleared when we called out to the
                    // application above.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // Show press and long press are dropped, but a pending single-tap confirmation
                // stays queued until the double-tap timeout.
                inDoubleTap = false;
                handler.removeMessages(1);
                handler.removeMessages(2);
                break;

            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are ignored during a long press.
                if (inLongPress) {
                    break;
                }
                // Distances are last focus minus current, so they are positive when the fingers
                // move left or up.
                final float scrollX = lastFocusX - focusX;
                final float scrollY = lastFocusY - focusY;

                if (inDoubleTap) {
                    // Give the move events of the double-tap
                    handled |= doubleTapListener.onDoubleTapEvent(ev);
                } else if (alwaysInTapRegion) {
                    // Deltas are truncated to ints before squaring. Example: with a touch slop of
                    // 8, touchSlopSquare is 64; a focus move of 6 by 6 gives 72 and starts
                    // scrolling.
                    final int deltaX = (int) (focusX - downFocusX);
                    final int deltaY = (int) (focusY - downFocusY);
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    if (distance > touchSlopSquare) {
                        // With another number of fingers down, the gesture stays in the tap region
                        // even past the slop.
                        if (count == fingerCount) {
                            handled = gestureCallback.onScroll(currentDownEvent, ev,
                                    scrollX, scrollY);
                            lastFocusX = focusX;
                            lastFocusY = focusY;
                            // Leaving the tap region cancels show press, long press and single-tap
                            // confirmation.
                            alwaysInTapRegion = false;
                            handler.removeMessages(3);
                            handler.removeMessages(1);
                            handler.removeMessages(2);
                        }
                    }
                    // tapSlopSquare equals touchSlopSquare as set in init, so this flag drops at
                    // the same distance, and then the next down cannot count as a double tap.
                    if (distance > tapSlopSquare) {
                        alwaysInBiggerTapRegion = false;

                    }
                } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
                    if (count == fingerCount) {
                        handled = gestureCallback.onScroll(currentDownEvent, ev, scrollX, scrollY);
                        lastFocusX = focusX;
                        lastFocusY = focusY;
                    }
                }
                break;
        }
        return handled;
    }

    private void cancel() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        // The tracker is non-null here because onTouchEvent obtains it before reaching the cancel
        // case.
        velocityTracker.recycle();
        velocityTracker = null;
        inDoubleTap = false;
        stillDown = false;
        alwaysInTapRegion = false;
        alwaysInBiggerTapRegion = false;
        if (inLongPress) {
            inLongPress = false;
        }
    }

    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        // Only a first tap that stayed inside the bigger tap region, followed by a second down at
        // most DOUBLE_TAP_TIMEOUT after the first up, can count.
        if (!alwaysInBiggerTapRegion || secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
            return false;
        }
        // First-pointer coordinates are truncated to ints. Example: with a double-tap slop of 100
        // (square 10000), downs at (50,50) and (110,120) give 3600 + 4900 = 8500, inside the slop.
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare;
    }

    private void init(Context context) {
        if (gestureCallback == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }

        Context sContext;
        // Thresholds come from the application context, not the passed one, which is null from the
        // public constructor.
        sContext = KonyMain.getAppContext();
        // Long press is on by default until setIsLongpressEnabled turns it off.
        longpressEnabled = true;
        ViewConfiguration configuration = ViewConfiguration.get(sContext);
        int touchSlop = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // Thresholds are squared so distance tests need no square root.
        touchSlopSquare = touchSlop * touchSlop;
        tapSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }


}
