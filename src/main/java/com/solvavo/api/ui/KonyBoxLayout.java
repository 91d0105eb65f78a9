/*
 * A LinearLayout container that feeds touch events to registered gesture and scale detectors,
 * builds its background from ripple, focused or normal drawables, and fills a context menu from
 * its menu entries. Touches first pass onInterceptTouchEvent, which hands downs and ends to the
 * detectors and takes the stream once a move passes the touch slop. They then pass onTouchEvent,
 * which lets the detectors consume events before the layout's own handling. Horizontal boxes push
 * their inner height to flex children through an idle handler after each size change.
 * applyBackground runs once, and releaseDrawables detaches the drawables and children.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;

import com.solvavo.api.util.ImageDownloadTask;
import com.solvavo.api.util.PaddedDrawable;

import java.util.Vector;

import app.animation.FlexNativeView;
import app.animation.RippleSkin;

public final class KonyBoxLayout extends LinearLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, TypeNamed {

    /**
     * These match LinearLayout's HORIZONTAL (0) and VERTICAL (1); setOrientation maps anything
     * other than 0 to vertical.
     */
    private static int HORIZONTAL_ORIENTATION = 0;
    private static int VERTICAL_ORIENTATION = 1;
    private static int DEFAULT_GRAVITY = Gravity.LEFT;

    private Skin normalBackgroundHelper = null;
    private Skin focusedBackgroundHelper = null;
    private Drawable backgroundDrawable;
    private Drawable focusedDrawable;
    private int layoutFlags = 0;
    /**
     * Set in the constructor to MATCH_PARENT width and WRAP_CONTENT height, and applied to the
     * view only by applyBackground.
     */
    private LinearLayout.LayoutParams layoutParams = null;
    /**
     * Applied by applyBackground, either pushed into PaddedDrawable backgrounds or set on the
     * view; on the plain-background path null leaves the view padding as it is.
     */
    private Rect padding = null;
    private ImageDownloadTask backgroundLoader;
    
    /**
     * Detectors are grouped in two levels of SparseArray, and every dispatch walks all values of
     * every inner array, so keys only group detectors and never filter them.
     */
    private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<SparseArray<GestureDetector>>();
    private SparseArray<SparseArray<ScaleGestureDetector>> scaleDetectors = new SparseArray<SparseArray<ScaleGestureDetector>>();
    /**
     * Position of the last down or pointer down seen in onInterceptTouchEvent; later moves are
     * measured from it for the slop check.
     */
    private float lastTouchY;
    private float lastTouchX;
    /**
     * Scaled touch slop in pixels; a move must exceed it along x or y to be intercepted.
     */
    private int touchSlop;

    private RippleSkin backgroundProvider;

    public KonyBoxLayout(Context context) {
        super(context);
        // Baseline alignment is off, and gravity starts at LEFT until setOrientation picks
        // vertical.
        super.setBaselineAligned(false);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setGravity(DEFAULT_GRAVITY);
        setDrawingCacheEnabled(false);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    //Called when a touch-event is dispatched to a view. 
    //This allows a parent to intercept the touch event before it is dispatched to the child.
    //Down and up events are passed to the registered detectors; a move beyond the touch slop is intercepted.
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int left;
        int right;
        
        int diffY, diffX;
        int action = event.getActionMasked();
        float y = event.getY();
        float x = event.getX();
        
        // Counts of outer detector groups. The switch below runs only when a gesture-detector
        // group exists, so scale detectors alone get nothing here and depend on onTouchEvent.
        left = gestureDetectors.size();
        right = scaleDetectors.size();
        // The LinearLayout's own decision is the default result; only a move past the slop
        // overrides it.
        boolean isIntercept = super.onInterceptTouchEvent(event);
        if(left > 0) {  
        	 KonyApplication.getKonyLoggerInstance().log(0,
					"KonyBoxLayout","onInterceptTouchEvent Action is--------"
							+ event.getAction() + "x " + event.getX() + "y "
							+ event.getY() );
             switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Each move of the gesture is measured from this position.
                    lastTouchY = y;
                    lastTouchX = x;
                    if (left > 0 || right > 0) { 
                        SparseArray<GestureDetector> myTempArray;
                        SparseArray<ScaleGestureDetector> myTempScaleArray;
                        for (int i = 0; i < left; i++) {
                            myTempArray = gestureDetectors.valueAt(i);
                            for (int j = 0; j < myTempArray.size(); j++) {
                                myTempArray.valueAt(j).onTouchEvent(event);
                            }
                        }
                        for (int i = 0; i < right; i++) {
                            myTempScaleArray = scaleDetectors.valueAt(i);
                            for (int j = 0; j < myTempScaleArray.size(); j++) {
                                myTempScaleArray.valueAt(j).onTouchEvent(event);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Distances are truncated and measured from the down. With a slop of 8, two
                    // moves of 5 px each are intercepted at the second.
                    diffY = (int) Math.abs(y - lastTouchY);
                    diffX = (int) Math.abs(x - lastTouchX);
                    if (diffY > touchSlop || diffX > touchSlop) {
                        // Stops every ancestor from taking the rest of this gesture; returning
                        // true then routes the remaining events to this layout's onTouchEvent
                        // instead of the child.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        isIntercept = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Detectors receive a copy of the ending event rewritten as ACTION_CANCEL, so
                    // on this path they reset rather than handle an up, while the original event
                    // goes on to the child unchanged.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    if (left > 0 || right > 0) {

                        SparseArray<GestureDetector> myTempArray;
                        SparseArray<ScaleGestureDetector> myTempScaleArray;
                        for (int i = 0; i < left; i++) {
                            myTempArray = gestureDetectors.valueAt(i);
                            for (int j = 0; j < myTempArray.size(); j++) {
                                myTempArray.valueAt(j).onTouchEvent(cancelEvent);
                            }
                        }
                        for (int i = 0; i < right; i++) {
                            myTempScaleArray = scaleDetectors.valueAt(i);
                            for (int j = 0; j < myTempScaleArray.size(); j++) {
                                myTempScaleArray.valueAt(j).onTouchEvent(cancelEvent);
                            }
                        }
                    }
                    break;
             }
            
        }
       
        return isIntercept;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent m) {
        int left;
        int right;
        boolean returnVal = false;
        left = gestureDetectors.size();
        right = scaleDetectors.size();

        // Every detector sees the event even after another has consumed it; returnVal records
        // whether any did.
        if (left > 0 || right > 0) {

            SparseArray<GestureDetector> myTempArray;
            SparseArray<ScaleGestureDetector> myTempScaleArray;

            for (int i = 0; i < left; i++) {
                myTempArray = gestureDetectors.valueAt(i);
                for (int j = 0; j < myTempArray.size(); j++) {
                    boolean temp = myTempArray.valueAt(j).onTouchEvent(m);
                    if (temp) {
                        returnVal = true;
                    }
                }
            }
            for (int i = 0; i < right; i++) {
                myTempScaleArray = scaleDetectors.valueAt(i);
                for (int j = 0; j < myTempScaleArray.size(); j++) {
                    boolean temp = myTempScaleArray.valueAt(j).onTouchEvent(m);
                    if (temp) {

                        returnVal = true;
                    }
                }
            }
            // An up event consumed by a detector reaches the layout itself as a cancel.
            if (returnVal && (m.getActionMasked() == MotionEvent.ACTION_UP || m.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
            	// The caller's event is changed in place. Example: a detector consumes ACTION_UP,
            	// the action becomes ACTION_CANCEL, returnVal drops to false and
            	// super.onTouchEvent receives the cancel, so the layout's own press state clears
            	// without a click.
            	m.setAction(MotionEvent.ACTION_CANCEL);
                returnVal = false;
            }
            // Any other event a detector consumed never reaches the LinearLayout's own handling.
            if (!returnVal) {
                super.onTouchEvent(m);
            }
            // With any detector registered the layout always claims the event, so it keeps
            // receiving the rest of the stream.
            returnVal = true;
        } else {
            // Without detectors the plain LinearLayout behaviour decides.
            returnVal = super.onTouchEvent(m);
        }
        return returnVal;
    }

    @Override
    public final void setOrientation(int orientation) {
        // Only 0 stays horizontal and keeps the current gravity; any other value, such as 5, gives
        // a vertical box with TOP gravity.
        if (orientation == HORIZONTAL_ORIENTATION) {
            super.setOrientation(orientation);
        } else {
            super.setOrientation(VERTICAL_ORIENTATION);
            super.setGravity(Gravity.TOP);
        }
    }

    public final void addCustomView(View view) {
        ViewGroup v = null;
        // ViewGroup.addView rejects a child that already has a parent, so the view is first
        // detached from its current parent.
        if ((v = (ViewGroup) view.getParent()) != null) {
        	 KonyApplication.getKonyLoggerInstance().log(0,
					"KonyBoxLayout","The child being added already has a parent so removing it");
            v.removeView(view);
        }
        super.addView(view);
        ViewGroup.OnHierarchyChangeListener childHandler = this.childHandler;
        if (childHandler != null) {
            throw null;
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only horizontal boxes forward their height to flex children.
        if (getOrientation() == 0) {
            MessageQueue queue = null;
            // A thread without a Looper has no queue, and then no handler is registered.
            if (Looper.myLooper() != null) {
                queue = Looper.myQueue();
            }
            if (queue != null) { 
                // Removing before adding keeps at most one copy queued, however many size changes
                // arrive before the queue goes idle.
                queue.removeIdleHandler(layoutIdleHandler);
                queue.addIdleHandler(layoutIdleHandler);
            }
        }
    }

    // Passes the inner height of a horizontal box to its flex children once the queue is idle.
    private MessageQueue.IdleHandler layoutIdleHandler = new MessageQueue.IdleHandler() {
        @Override
        public final boolean queueIdle() {
            int height = getMeasuredHeight();
            // A height of 0 means the box is not measured yet and children are left alone.
            // Example: measured 200 with top and bottom padding of 10 each gives children 180.
            if (height > 0) {
                height -= (getPaddingTop() + getPaddingBottom());
                int count = getChildCount();
                View v;
                for (int i = 0; i < count; ++i) {
                    v = getChildAt(i);
                    if (v instanceof FlexNativeView) {
                        ((FlexNativeView) v).setAvailableHeight(height);
                    }
                }
            }
            // Returning false unregisters the handler after this run; onSizeChanged adds it again
            // on the next change.
            return false;
        }
    };

    private Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public final void run() {
            requestLayout();
        }
    };

    public final void applyBackground() {
        // layoutApplied is set at the end, so every call after the first does nothing.
        if (layoutApplied) {
            return;
        }
        Drawable d = null;
        // A ripple drawable, when backgroundProvider yields one, takes the place of both the
        // normal and focused drawables.
        if (backgroundProvider != null) {
            d = backgroundProvider.createRippleDrawable();
        }
        if (d != null) {
            this.setBackgroundDrawable(d);
            this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        } else {
            // Padding goes into PaddedDrawable instances before they are installed.
            if (padding != null && focusedDrawable instanceof PaddedDrawable) {
                ((PaddedDrawable) focusedDrawable).applyPadding(padding);
            }
            if (padding != null && backgroundDrawable instanceof PaddedDrawable) {
                ((PaddedDrawable) backgroundDrawable).applyPadding(padding);
            }
            if (focusedDrawable != null) {
                // StateListDrawable picks the first state set that matches, so focused and
                // pressed-enabled show the focused drawable ahead of the plain enabled state; this
                // branch leaves the view padding untouched.
                StateListDrawable sd = new StateListDrawable();
                sd.addState(FOCUSED_STATE_SET, focusedDrawable);
                sd.addState(PRESSED_ENABLED_STATE_SET, focusedDrawable);
                sd.addState(ENABLED_STATE_SET, backgroundDrawable);
                this.setBackgroundDrawable(sd);
            } else {
                this.setBackgroundDrawable(backgroundDrawable);
                if (padding != null) {
                    // A PaddedDrawable reports the padding the view takes on; any other drawable
                    // uses the padding rect directly.
                    if (backgroundDrawable instanceof PaddedDrawable) {
                        Rect rect = new Rect();
                        ((PaddedDrawable) backgroundDrawable).getPadding(rect);
                        this.setPadding(rect.left, rect.top, rect.right, rect.bottom);
                    } else {
                        this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                    }
                }
            }
        }
        // The params built in the constructor reach the view only at this point.
        super.setLayoutParams(layoutParams);
        layoutApplied = true;
    }
    
    public final void releaseDrawables() {
        if (backgroundLoader != null) {
            backgroundLoader.cancel(true);
        }
        if (backgroundDrawable != null) {
            // Clearing the callback stops the drawable from calling back into this view to
            // invalidate it.
            backgroundDrawable.setCallback(null);
            Skin.releaseDrawable(backgroundDrawable);
        }
        if (focusedDrawable != null) {
            focusedDrawable.setCallback(null);
        }
        // After this the layout has no background and no children; layoutApplied stays set, so a
        // later applyBackground call does nothing.
        this.setBackgroundDrawable(null);
        backgroundDrawable = null;
        focusedDrawable = null;
        boolean interactive = this.interactive;
        removeAllViews();
    }


    /**
     * Guards applyBackground so its work happens once.
     */
    private boolean layoutApplied = false;

    private boolean menuEnabled = false;
    private boolean contextMenuEnabled = false;
    /**
     * Entries for the context menu; each item id is the hashCode of the entry's id, which ties
     * onCreateContextMenu to onMenuItemClick.
     */
    private Vector<MenuEntry> menuItems = null;
    private MenuHandler menuItemHandler = null;
    private boolean interactive;
    private ViewGroup.OnHierarchyChangeListener childHandler;

    public final void enableMenu(boolean detect) {
        menuEnabled = true;
    }

    public final void enableContextMenu(boolean detect) {
        contextMenuEnabled = true;
    }

    public final boolean isMenuEnabled() {
        return menuEnabled;
    }

    public final boolean isContextMenuEnabled() {
        return contextMenuEnabled;
    }

    public final boolean onMenuItemClick(MenuItem item) {
        if (menuItemHandler != null && menuItems != null) {
            // Entries are matched by id hashCode in vector order, so if two ids share a hash the
            // first entry wins; returning false when nothing matches leaves the item to other
            // handlers.
            for (MenuEntry me : menuItems) {
                if (item.getItemId() == me.id.hashCode()) {
                    menuItemHandler.onMenuEntrySelected(me);
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }


    //Android Native handler for creating context menu
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        // Menu items are created only the first time the contextMenu is created

        if (menuItems != null && menu.size() == 0) {

            MenuItem item;
            for (MenuEntry me : menuItems) { //loop through the menu elements
                // Hidden entries get no item, so they can never be selected.
                if (me.visible) {
                    item = menu.add(Menu.NONE, me.id.hashCode(), Menu.NONE, me.title);
                    item.setOnMenuItemClickListener(this);
                }
            }
        } else {

            return;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled layout claims every touch without dispatching it, so neither it nor its
        // children react and the event does not go back to the parent as unhandled.
        if (!isEnabled()) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are swallowed the same way while disabled.
        if (!isEnabled()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final boolean isInteractive() {
        return interactive;
    }

    @Override
    public final String getTypeName() {
        // Fixed name reported through TypeNamed.
        return "KonyBoxLayout";
    }
}
