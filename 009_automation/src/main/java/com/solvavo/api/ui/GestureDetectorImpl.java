/*
 * Turns raw touch events into tap, show-press, long-press, scroll, fling and double-tap callbacks
 * on a GestureTarget, but only for gestures made with a set number of fingers (two by default).
 * Gestures start at a secondary pointer going down and end at one going up. onTouchEvent updates
 * shared flags, the saved down and up events and a velocity tracker, and posts delayed messages.
 * The inner handler later turns those messages into callbacks unless a later event removes them
 * first.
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

import automation.GestureTarget;

public final class GestureDetectorImpl
        extends GestureDetector {

    /**
     * Message 1 fires show press, 2 fires long press and 3 confirms a single tap; each passes the
     * down event saved at the last pointer-down.
     */
    private final class GestureMessageHandler
            extends Handler {
        private GestureDetectorImpl outer;

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    outer.gestureListener.onShowPress(outer.mCurrentDownEvent);
                    return;
                }
                case 2: {
                    // A long press cancels the pending tap confirmation and sets longPressing,
                    // which makes moves be ignored until the next pointer goes down or up.
                    outer.mHandler.removeMessages(3);
                    outer.longPressing = true;
                    outer.gestureListener.onLongPress(outer.mCurrentDownEvent);
                    return;
                }
                case 3: {
                    // The tap is confirmed only if a double-tap listener is set and the finger has
                    // since been lifted.
                    if (outer.mDoubleTapListener == null) return;
                    if (outer.mStillDown) return;
                    outer.mDoubleTapListener.onSingleTapConfirmed(outer.mCurrentDownEvent);
                    return;
                }
            }
            throw new RuntimeException(new StringBuilder().append("Unknown message ").append(msg).toString());
        }

        GestureMessageHandler() {
            super();
            outer = GestureDetectorImpl.this;
        }
    }

    /**
     * Platform timeouts in milliseconds, read once in the static block and shared by every
     * instance.
     */
    private static final int longPressTimeout;
    private static final int tapTimeout;
    private static final int doubleTapTimeout;
    private final Handler mHandler;
    private final GestureTarget gestureListener;

    private GestureDetector.OnDoubleTapListener mDoubleTapListener;
    private boolean mStillDown;
    private boolean longPressing;
    /**
     * True from a pointer-down until the focus drifts past the scroll slop; while true, a
     * pointer-up counts as a tap.
     */
    private boolean inTapRegion;
    /**
     * Cleared once the focus drifts past the tap slop; a later pointer-down can be a double tap
     * only while it holds.
     */
    private boolean inBiggerTapRegion;
    private MotionEvent mCurrentDownEvent;
    private MotionEvent previousUpEvent;
    private boolean doubleTapping;
    private float lastFocusX;
    private float lastFocusY;
    private float downFocusX;
    private float downFocusY;
    private boolean longpressEnabled;

    private VelocityTracker mVelocityTracker;
    /**
     * Compared by equality with the event's full pointer count, so a gesture with more or fewer
     * fingers gets none of the gated callbacks.
     */
    private int requiredPointerCount;
    /**
     * Squared distances, so slop checks compare squared lengths without a square root.
     */
    private int scrollSlopSquare;
    private int tapSlopSquare;
    private int doubleTapSlopSquare;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    @Deprecated
    public GestureDetectorImpl(GestureTarget listener) {
        this(null, listener, null);
    }

    /**
     * Hands null to the superclass and reads slop and fling limits through the application
     * context. A listener that also implements OnDoubleTapListener is registered automatically.
     */
    private GestureDetectorImpl(Context context, GestureTarget listener, Handler handler) {
        super(null, listener, null);
        requiredPointerCount = 2;
        mHandler = new GestureMessageHandler();
        gestureListener = listener;
        if (listener instanceof GestureDetector.OnDoubleTapListener) {
            setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) listener);
        }
        if (gestureListener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        Context appContext = KonyMain.getAppContext();
        longpressEnabled = true;
        ViewConfiguration configuration = ViewConfiguration.get(appContext);
        int touchSlop = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // With a touch slop of 8 px both squares are 64, so a drift of (6, 6) px, 36 + 36 = 72,
        // leaves the tap region.
        scrollSlopSquare = touchSlop * touchSlop;
        tapSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    public final void setRequiredPointerCount(int pointerCount) {
        requiredPointerCount = pointerCount;
    }

    public final void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    /**
     * Only decides whether a long press is posted at the next pointer-down; a message already
     * posted stays.
     */
    public final void setIsLongpressEnabled(boolean longpressEnabled) {
        this.longpressEnabled = longpressEnabled;
    }

    public final boolean isLongpressEnabled() {
        return longpressEnabled;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        int action = ev.getAction();
        // The tracker is recycled at each pointer-up and cancel, so a fresh one is obtained on the
        // next event.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        // Masked action 6 is ACTION_POINTER_UP; the lifting pointer is left out of the focus
        // average.
        boolean pointerUp = (action & 0xFF) == 6;
        int skipIndex = -1;
        if (pointerUp) {
            skipIndex = ev.getActionIndex();
        }
        // Focus point is the average of the pointers that stay down
        float x = 0.0f;
        float y = 0.0f;
        int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex != i) {
                x += ev.getX(i);
                y += ev.getY(i);
            }
        }
        // With pointers at (100, 200) and (300, 400) the focus is (200, 300); at the second one's
        // pointer-up it is (100, 200).
        int num_pointers = pointerUp ? count - 1 : count;
        float focusX = x / (float) num_pointers;
        float focusY = y / (float) num_pointers;
        // Masked actions handled: 0 down, 2 move, 3 cancel, 5 pointer down, 6 pointer up; plain
        // ACTION_UP falls to default.
        switch (action & 0xFF) {
            // A first finger only sets the focus anchors; gesture logic starts when another finger
            // goes down.
            case 0: {
                downFocusX = focusX;
                lastFocusX = focusX;
                downFocusY = focusY;
                lastFocusY = focusY;
                break;
            }
            case 2: {
                if (longPressing) break;
                // Distance is anchor minus current focus, so moving right or down gives negative
                // values.
                float scrollX = downFocusX - focusX;
                float scrollY = downFocusY - focusY;
                if (doubleTapping) {
                    handled |= mDoubleTapListener.onDoubleTapEvent(ev);
                    break;
                }
                if (inTapRegion) {
                    // lastFocus stays at the pointer-down focus, so this is the whole drift since
                    // the gesture began.
                    int deltaX = (int) (focusX - lastFocusX);
                    int deltaY = (int) (focusY - lastFocusY);
                    int distance = deltaX * deltaX + deltaY * deltaY;
                    if (distance > scrollSlopSquare && count == requiredPointerCount) {
                        handled = gestureListener.onScroll(mCurrentDownEvent, ev, scrollX, scrollY);
                        // Moving the anchor makes later scroll distances incremental.
                        downFocusX = focusX;
                        downFocusY = focusY;
                        inTapRegion = false;
                        mHandler.removeMessages(3);
                        mHandler.removeMessages(1);
                        mHandler.removeMessages(2);
                    }
                    // Drifting past the tap slop rules out a following double tap even when no
                    // scroll was reported.
                    if (distance <= tapSlopSquare) break;
                    inBiggerTapRegion = false;
                    break;
                }
                // Outside the tap region a scroll fires for any change of at least one pixel on
                // either axis.
                if (!(Math.abs(scrollX) >= 1.0f) && !(Math.abs(scrollY) >= 1.0f) || count != requiredPointerCount)
                    break;
                handled = gestureListener.onScroll(mCurrentDownEvent, ev, scrollX, scrollY);
                downFocusX = focusX;
                downFocusY = focusY;
                break;
            }
            case 3: {
                // Drops every pending message and clears all gesture flags; the saved down and up
                // events are kept.
                mHandler.removeMessages(1);
                mHandler.removeMessages(2);
                mHandler.removeMessages(3);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                doubleTapping = false;
                mStillDown = false;
                inTapRegion = false;
                inBiggerTapRegion = false;
                if (longPressing) {
                    longPressing = false;
                }
                break;
            }
            case 5: {
                if (mDoubleTapListener != null) {
                    // A pending message 3 means the last gesture was a tap awaiting confirmation;
                    // removing it stops that confirmation if this turns into a double tap.
                    boolean hadTapMessage = mHandler.hasMessages(3);
                    if (hadTapMessage) {
                        mHandler.removeMessages(3);
                    }
                    boolean isConsideredDoubleTap = false;
                    if (mCurrentDownEvent != null && previousUpEvent != null && hadTapMessage) {
                        MotionEvent e1 = mCurrentDownEvent;
                        MotionEvent e2 = previousUpEvent;
                        // Needs the first tap to have stayed within the tap slop, and this down to
                        // come within doubleTapTimeout of the previous up.
                        if (inBiggerTapRegion && ev.getEventTime() - e2.getEventTime() <= doubleTapTimeout) {
                            int deltaX = (int) e1.getX() - (int) ev.getX();
                            int deltaY = (int) e1.getY() - (int) ev.getY();
                            // Compares index-0 pointers; with a 100 px slop, downs 60 px and 80 px
                            // apart give 3600 + 6400 = 10000, not below 10000, so no double tap.
                            isConsideredDoubleTap = deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare;
                        }
                    }
                    if (isConsideredDoubleTap && count == requiredPointerCount) {
                        doubleTapping = true;
                        handled = (handled |= mDoubleTapListener.onDoubleTap(mCurrentDownEvent)) | mDoubleTapListener.onDoubleTapEvent(ev);
                    } else if (count == requiredPointerCount) {
                        // It fires only if no double tap removes it within doubleTapTimeout.
                        mHandler.sendEmptyMessageDelayed(3, doubleTapTimeout);
                    }
                }
                downFocusX = focusX;
                lastFocusX = focusX;
                downFocusY = focusY;
                lastFocusY = focusY;
                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent.recycle();
                }
                // A copy is kept because the passed event may be reused by the caller; the
                // previous copy is recycled first.
                mCurrentDownEvent = MotionEvent.obtain(ev);
                inTapRegion = true;
                inBiggerTapRegion = true;
                mStillDown = true;
                longPressing = false;
                if (longpressEnabled && count == requiredPointerCount) {
                    mHandler.removeMessages(2);
                    // Times use the event's uptime base; with a 100 ms tap timeout and 500 ms
                    // long-press timeout the long press fires 600 ms after the down.
                    mHandler.sendEmptyMessageAtTime(2, mCurrentDownEvent.getEventTime() + tapTimeout + longPressTimeout);
                }
                mHandler.sendEmptyMessageAtTime(1, mCurrentDownEvent.getEventTime() + tapTimeout);
                handled |= gestureListener.onDown(ev);
                break;
            }
            case 6: {
                MotionEvent currentUpEvent;
                mStillDown = false;
                // Copied before the branches so it becomes previousUpEvent for the next double-tap
                // check.
                currentUpEvent = MotionEvent.obtain(ev);
                if (doubleTapping) {
                    if (count == requiredPointerCount) {
                        handled |= mDoubleTapListener.onDoubleTapEvent(ev);
                    }
                } else if (longPressing) {
                    mHandler.removeMessages(3);
                    longPressing = false;
                } else if (inTapRegion) {
                    if (count == requiredPointerCount) {
                        handled = gestureListener.onSingleTapUp(ev);
                    }
                } else {
                    // Velocity of the index-0 pointer in pixels per second, capped at
                    // maxFlingVelocity; either axis above minFlingVelocity makes a fling.
                    VelocityTracker velocityTracker = mVelocityTracker;
                    int pointerId = ev.getPointerId(0);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityY = velocityTracker.getYVelocity(pointerId);
                    float velocityX = velocityTracker.getXVelocity(pointerId);
                    if ((Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) && count == requiredPointerCount) {
                        handled = gestureListener.onFling(mCurrentDownEvent, ev, velocityX, velocityY);
                        KonyApplication.getKonyLoggerInstance().log(0, "KonyGestureDetector", new StringBuilder().append("The number of fingers are ").append(ev.getPointerCount()).toString());
                    }
                }
                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }
                previousUpEvent = currentUpEvent;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                doubleTapping = false;
                // Message 3 is left pending so a single tap can still be confirmed after the
                // finger lifts.
                mHandler.removeMessages(1);
                mHandler.removeMessages(2);
                break;
            }
            default: {
                break;
            }
        }
        return handled;
    }

    static {
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        tapTimeout = ViewConfiguration.getTapTimeout();
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    }
}
