/*
 * Reimplements gesture detection on the platform GestureDetector so that scroll, tap, fling,
 * long-press and double-tap callbacks fire mainly when the number of pointers down equals
 * pointerCountRequired. onTouchEvent tracks a focal point, the average position of the pointers
 * still down, and drives a small state machine kept in the tap-region, long-press and double-tap
 * flags. A pointer landing (ACTION_POINTER_DOWN) starts a gesture: it copies the event, resets the
 * focal baseline and schedules show-press, long-press and tap-confirm messages on GestureHandler.
 * Moves then report scrolls, a pointer lifting reports a tap, fling or double-tap, and cancel
 * clears all state.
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
import com.solvavo.api.util.GestureListener;

public final class KonyGestureDetector extends GestureDetector {

	private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
	private static final int tapTimeout = ViewConfiguration.getTapTimeout();
	private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
	
    /**
     * These three values are filled from the app's ViewConfiguration in init.
     */
    private int doubleTapSlopSquare;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    
	/**
	 * Gesture state shared between onTouchEvent and GestureHandler; a new gesture resets it on
	 * ACTION_POINTER_DOWN.
	 */
	private boolean longpressEnabled;
	private boolean inLongPress;
	private boolean inDoubleTap;
	private boolean alwaysInTapRegion;
	private boolean isDoubleTapCandidate;
	private boolean mStillDown;
    
    /**
     * Focal point at the start of the gesture (down) and at the last reported scroll (last);
     * scroll distances are measured from these.
     */
    private float lastFocusX;
    private float lastFocusY;
    private float downFocusX;
    private float downFocusY;
	    
    /**
     * Obtained lazily at the top of onTouchEvent and recycled on pointer up or cancel, so each
     * gesture starts with fresh velocity data.
     */
    private VelocityTracker mVelocityTracker;
    
    private final GestureListener listener;
    private OnDoubleTapListener mDoubleTapListener;
    
    /**
     * Copies made with MotionEvent.obtain that this detector owns; each is recycled before it is
     * replaced.
     */
    private MotionEvent mCurrentDownEvent;
    private MotionEvent previousUpEvent;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the detector and its delayed messages run there.
     */
    private final android.os.Handler mHandler = new GestureHandler();
    
    /**
     * Both thresholds are the same squared touch slop, so leaving the scroll threshold and losing
     * double-tap candidacy happen at the same distance.
     */
    private int scrollSlopSquare;
    private int moveSlopSquare;
    private int pointerCountRequired = 2; //Default pointer count is 2
    
    public final void setPointerCount(int pointerCount) {
    	pointerCountRequired = pointerCount;
    }
	/**
	 * Passes no context to the superclass; init takes its configuration from the application
	 * context instead.
	 */
	public KonyGestureDetector(GestureListener listener) {
		this(null, listener, null);
	}
	
	private KonyGestureDetector(Context context, GestureListener listener, Handler handler) {
		super(context, listener, null);
		
		this.listener = listener;
		// A listener that also implements OnDoubleTapListener is registered as the double-tap
		// listener too, which enables the double-tap branch in onTouchEvent.
		if( listener instanceof OnDoubleTapListener ) {
			setOnDoubleTapListener((OnDoubleTapListener)listener);
		}
		init(KonyMain.getAppContext());
	}
	
	public final void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
	    mDoubleTapListener = onDoubleTapListener;
	}
	
	public final void setIsLongpressEnabled(boolean isLongpressEnabled) {
		longpressEnabled = isLongpressEnabled;
	}
	
	public final boolean isLongpressEnabled() {
		return longpressEnabled;
	}
	
	private void init(Context context) {
		if( listener == null ) {
			throw new NullPointerException("OnGestureListener must not be null");
		}
		longpressEnabled = true;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Thresholds are stored squared so distances can be compared without a square root; a
        // touch slop of 8 gives 64.
        scrollSlopSquare = touchSlop * touchSlop;
        moveSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }
	
	public final boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;

		final int action = ev.getAction();		
		if( mVelocityTracker == null ) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);		
		// On ACTION_POINTER_UP the lifting pointer is left out of the focal point, because it is
		// still reported in this event.
		final boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0, sumY = 0;
		int count = ev.getPointerCount();
		
		for (int i = 0; i < count; i++) {
			if (skipIndex == i) continue;
			sumX += ev.getX(i);
			sumY += ev.getY(i);
		}
		
		// Divides only by the pointers included in the sum; with pointers at x 0, 30 and 60 and
		// index 2 lifting, sumX is 30, div is 2 and focusX is 15. ACTION_POINTER_UP comes only
		// while more than one pointer is down, so div stays at least 1.
		int div = pointerUp ? count - 1 : count;
        float focusX = sumX / div;
        float focusY = sumY / div;
        // ACTION_DOWN only records the focal point, and ACTION_UP has no case, so gestures start
        // and end with the second and later pointers.
        switch( ev.getAction() & MotionEvent.ACTION_MASK ) {
        	case MotionEvent.ACTION_DOWN:
        		lastFocusX = focusX;
        		downFocusX = focusX;
        		lastFocusY = focusY;
        		downFocusY = focusY;
        		break;
        	case MotionEvent.ACTION_MOVE:
        		// While a long press is in progress, moves report nothing.
        		if( inLongPress ) {
        			break;
        		}
        		else if( inDoubleTap ) {
        			handled |= mDoubleTapListener.onDoubleTapEvent(ev);
        		}
        		else if( alwaysInTapRegion ) {
        			// Deltas are cut to whole pixels before squaring; a focal move of 6 and 9
        			// gives 36 + 81 = 117, which beats a squared slop of 64.
        			final int deltaX = (int) (focusX - downFocusX);
        			final int deltaY = (int) (focusY - downFocusY);
        			int distance = (deltaX * deltaX) + (deltaY * deltaY);
        			if( distance > scrollSlopSquare ) {
        				// With the wrong pointer count the gesture stays in the tap region and its
        				// timers keep running.
        				if( count == pointerCountRequired ) {
        					// Distances are last minus current, so moving the focus right or down
        					// passes negative values.
        					handled |= listener.onScroll(mCurrentDownEvent, ev, lastFocusX - focusX, lastFocusY - focusY);
                        	lastFocusX = focusX;
                        	lastFocusY = focusY;
                        	alwaysInTapRegion = false;
                        	mHandler.removeMessages(MESSAGE_TAP);
                        	mHandler.removeMessages(MESSAGE_SHOW_PRESS);
                        	mHandler.removeMessages(MESSAGE_LONG_PRESS);
        				}
        			}
        			if( distance > moveSlopSquare ) {
        				isDoubleTapCandidate = false;
        			}
        		}
        		else if( Math.abs(lastFocusX - focusX) >= 1 || Math.abs(lastFocusY - focusY) >= 1) {	        			
        			if( count == pointerCountRequired ) {
        				handled |= listener.onScroll(mCurrentDownEvent, ev, lastFocusX - focusX, lastFocusY - focusY);
        				lastFocusX = focusX;
            			lastFocusY = focusY;
        			}
        		}
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            	if( mDoubleTapListener != null ) {
                    // A pending tap message means an earlier tap is still unconfirmed; removing it
                    // stops onSingleTapConfirmed, whether or not a double tap follows.
                    boolean hadTapMessage = mHandler.hasMessages(MESSAGE_TAP);
	            	if( hadTapMessage) {
		            	mHandler.removeMessages(MESSAGE_TAP);
	            	}
	            	boolean doubleTapDetected = false;
            		if( mCurrentDownEvent != null && previousUpEvent != null && hadTapMessage){
	            		boolean validDoubleTap = false;
	            		if( isDoubleTapCandidate ) {
		            		// Despite its name this local holds the earlier recorded down event,
		            		// so the distance runs from pointer 0 of that down to pointer 0 of the
		            		// new one.
		            		final MotionEvent currentUpEvent = mCurrentDownEvent;
		            		final MotionEvent previousUpEvent = this.previousUpEvent;
		        			// The time window runs from the last pointer up to this new pointer
		        			// down.
		        			if( ev.getEventTime() - previousUpEvent.getEventTime() > doubleTapTimeout ) {
		        				validDoubleTap = false;
		        			}
		        			else {
		        				int deltaX = ((int) currentUpEvent.getX()) - ((int) ev.getX());
		        				int deltaY = ((int) currentUpEvent.getY()) - ((int) ev.getY());
		        				// Offsets of 10 and 20 give 500, which counts as a double tap if
		        				// the squared double-tap slop is larger.
		        				validDoubleTap = ( deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare );
		        			}
	        	    	}
	        			if( validDoubleTap && count == pointerCountRequired) {
	        				inDoubleTap = true;
	        				handled |= mDoubleTapListener.onDoubleTap(mCurrentDownEvent);
	        				handled |= mDoubleTapListener.onDoubleTapEvent(ev);
	        				doubleTapDetected = true;
	        			}
	            	}
            		// Without a double tap, tap confirmation is scheduled for doubleTapTimeout
            		// later; the handler delivers it only if no pointer is still down.
            		if( !doubleTapDetected && count == pointerCountRequired ) {
            			mHandler.sendEmptyMessageDelayed(MESSAGE_TAP, doubleTapTimeout);
            		}
            	}
            	// The baseline resets on each new pointer so later move deltas are measured from
            	// the new pointer arrangement, not from the old focal point.
            	lastFocusX = focusX;
            	downFocusX = focusX;
            	lastFocusY = focusY;
            	downFocusY = focusY;
            	if( mCurrentDownEvent != null ) {
            		mCurrentDownEvent.recycle();
            	}
        		mCurrentDownEvent = MotionEvent.obtain(ev);
        		alwaysInTapRegion = true;
        		isDoubleTapCandidate = true;
        		mStillDown = true;
        		inLongPress = false;
        		if( longpressEnabled ) {
		            if( count == pointerCountRequired ) {
		            	mHandler.removeMessages(MESSAGE_LONG_PRESS);
		            	// Event times share the uptime clock used by sendEmptyMessageAtTime, so
		            	// the long press fires tapTimeout plus longPressTimeout after this down.
		            	long longPressTime = mCurrentDownEvent.getEventTime() + tapTimeout + longPressTimeout;
		                mHandler.sendEmptyMessageAtTime(MESSAGE_LONG_PRESS, longPressTime);
		            }
        		}
            	// Show-press and onDown below run whatever the pointer count is.
            	long showTime = mCurrentDownEvent.getEventTime() + tapTimeout;
            	mHandler.sendEmptyMessageAtTime(MESSAGE_SHOW_PRESS, showTime);
            	
                handled |= listener.onDown(ev);
	            
                break;
            case MotionEvent.ACTION_POINTER_UP:
            	// Clearing this lets a pending tap message deliver onSingleTapConfirmed.
            	mStillDown = false;
            	// This copy becomes previousUpEvent, the reference time for the next double-tap
            	// check.
            	final MotionEvent currentUpEvent = MotionEvent.obtain(ev);
            	if( inDoubleTap ) {
        			if( count == pointerCountRequired ) {
        				handled |= mDoubleTapListener.onDoubleTapEvent(ev);
        			}
        		}
                else if( inLongPress ) {
                	// Ending a long press reports neither tap nor fling.
                	mHandler.removeMessages(MESSAGE_TAP);
                	inLongPress = false;
                }                
                else if( alwaysInTapRegion ) {
                	if( count == pointerCountRequired ) {
                		handled = listener.onSingleTapUp(ev);
                	}
                }
                else {
                    // The fling velocity comes from the pointer at index 0 only.
                    int pointerId = ev.getPointerId(0);
                    VelocityTracker velocityTracker = mVelocityTracker;
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity(pointerId);
                    final float velocityX = velocityTracker.getXVelocity(pointerId);
                    	                    	                    
                    // A fling needs only one axis above the minimum velocity.
                    if( (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) ) {
                    	if( count == pointerCountRequired ) {
                    		handled = listener.onFling(mCurrentDownEvent, ev, velocityX, velocityY);
                    		KonyApplication.getKonyLoggerInstance().log(0, "KonyGestureDetector", "The number of fingers are "+ ev.getPointerCount());
                    	}
                    }
                }
                
            	if( previousUpEvent != null ) {
            		previousUpEvent.recycle();
            	}
                previousUpEvent = currentUpEvent;               
                // Dropped here so a new tracker is obtained on the next event; the gesture's
                // velocity history does not carry over.
                if( mVelocityTracker != null ) {
                	mVelocityTracker.recycle();
                	mVelocityTracker = null;
                } 
                inDoubleTap = false;
                mHandler.removeMessages(MESSAGE_SHOW_PRESS);
                mHandler.removeMessages(MESSAGE_LONG_PRESS);
                break;
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeMessages(MESSAGE_TAP);
                mHandler.removeMessages(MESSAGE_SHOW_PRESS);
                mHandler.removeMessages(MESSAGE_LONG_PRESS);
            	// The tracker is never null here, because the top of this call obtains one.
            	mVelocityTracker.recycle();
                mVelocityTracker = null;
                inDoubleTap = false;
                mStillDown = false;
                alwaysInTapRegion = false;
                isDoubleTapCandidate = false;
                if( inLongPress ) {
                	inLongPress = false;
                }
                break;
        }
		
		return handled;
	}
		
	/**
	 * Message codes handled by GestureHandler; any other code throws.
	 */
	private static final int MESSAGE_SHOW_PRESS = 1;
	private static final int MESSAGE_LONG_PRESS = 2;
	private static final int MESSAGE_TAP = 3;
	
	/**
	 * Runs the delayed gesture messages and reads mCurrentDownEvent when each message is
	 * delivered, not when it was scheduled.
	 */
	private final class GestureHandler extends android.os.Handler {
		public GestureHandler() {
		}
	
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_SHOW_PRESS:
					listener.onShowPress(mCurrentDownEvent);
					break;
				case MESSAGE_LONG_PRESS:
    				// A long press cancels the pending tap confirmation and sets inLongPress, so
    				// later moves are ignored and the next pointer up reports neither tap nor
    				// fling.
    				mHandler.removeMessages(MESSAGE_TAP);
					inLongPress = true;
					listener.onLongPress(mCurrentDownEvent);
					break;
				case MESSAGE_TAP:
					if( mDoubleTapListener != null && !mStillDown ) {
						mDoubleTapListener.onSingleTapConfirmed(mCurrentDownEvent);
					}
					break;
				default:
					throw new RuntimeException("Unknown message "+ msg);
			}
		}
	}
}
