/*
 * Shows one picker wheel as five TextView rows whose texts are rebound around baseIndex and
 * shifted together by a pixel offset. A drag moves the rows through scrollContent, a fling hands a
 * Scroller to ScrollHandler's fling loop, and a tap selects the row found in
 * FlingGestureListener.onDown. When motion stops off a whole row, settle runs a second loop back
 * to offset zero, and onScrollEnd then makes baseIndex current. The view, the gesture listener and
 * the handler share flags such as flinging, scrollingDown, scrollingUp and stopRequested, all on
 * the main thread, to decide whether a loop continues, bounces or stops.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One wheel of a picker: five rows, the middle one (child 2) holds the current item. Dragging and flinging move
 * the rows; a scroll always ends on a whole row. The gesture listener (FlingGestureListener) and the scroll loop
 * (ScrollHandler, a Handler that reposts itself) drive the fields below.
 */
public class PickerView2 extends LinearLayout {
    /** layout mode: the first and last items can reach the middle row (two empty rows above and below) */
    static final int LAYOUT_CENTERED = 1985;
    /** direction of a settle scroll that moves the rows up */
    static final int DIRECTION_UP = 1037;
    /**
     * Five rows are always created, whatever the item count; rows past either end of the list show
     * empty text.
     */
    static final int VISIBLE_ROWS = 5;
    /**
     * Index of the highlighted child row, and in centred mode also the number of empty rows before
     * the first item.
     */
    static final int MIDDLE_ROW = 2;

    public interface OnItemSelectedListener {
        void onItemSelected(PickerView2 wheel, ItemData item);
    }

    public interface WheelAdapter {
        ItemData getItemAt(int index);

        int getCount();
    }

    public static class ItemData {
        /** the text shown on the wheel */
        public String value;
        /** the row's accessibility description (a picker row's accessibility label) */
        public String trimmedText;
    }

    public static final class TextStyle {
        final int color;
        final float size;
        final int style;
        final Typeface typeface;

        public TextStyle(int color, float size, int style, Typeface typeface) {
            this.color = color;
            this.size = size;
            this.style = style;
            this.typeface = typeface;
        }
    }

    /** The wheel's items; rows are inflated from layoutId (a TextView) when it is set. */
    public final class ItemAdapter implements WheelAdapter {
        private final Context context;
        private final int layoutId;
        private final ArrayList<? extends ItemData> items;

        public ItemAdapter(Context context, int layoutId, ArrayList<? extends ItemData> items) {
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public ItemData getItemAt(int index) {
            // Out-of-range indexes, including the negative ones the centred layout asks for above
            // the first item, give null instead of throwing.
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        String getText(int index) {
            ItemData item = getItemAt(index);
            if (item == null) return "";
            // Missing items and items without a value show an empty string, so rows past the ends
            // stay blank.
            return item.value != null ? item.value : "";
        }

        TextView createRow() {
            if (layoutId != 0) {
                // The row is inflated without being attached, because the wheel adds it itself; a
                // layout whose root is not a TextView falls back to a plain row.
                View row = LayoutInflater.from(context).inflate(layoutId, PickerView2.this, false);
                if (row instanceof TextView) return (TextView) row;
            }
            TextView row = new TextView(context);
            row.setGravity(Gravity.CENTER);
            row.setSingleLine(true);
            return row;
        }
    }

    final int layoutMode;
    private int styleMode;
    final Scroller scroller;
    final Handler handler;
    private final GestureDetector gestureDetector;
    OnItemSelectedListener listener;
    ItemAdapter adapter;
    /** index of the item in the middle row */
    int baseIndex;
    /** the selected item (set when a scroll ends) */
    int currentIndex;
    /** item count including the two empty rows above and below */
    int itemCount;
    /**
     * -1 means no highlight colour, so the middle row keeps the text style's colour.
     */
    int highlightColor = -1;
    boolean flingable = true;
    /**
     * Set by onFling and cleared when a scroll loop ends or is stopped; while it is true, drags
     * are ignored and a release does not settle.
     */
    boolean flinging;
    /** set while a bounce at the first (down) or last (up) item runs */
    boolean scrollingDown;
    boolean scrollingUp;
    /**
     * Set by a touch during a running scroll; the fling loop stops at its next step once it sees
     * it.
     */
    boolean stopRequested;
    /**
     * The distance of each bounce phase, a quarter of a row.
     */
    int scrollDistance;
    /**
     * DIRECTION_UP makes the settle loop negate its steps; -1 leaves them as they are.
     */
    int direction = -1;
    /**
     * The sum of the absolute step sizes of all scroll loops; it only grows.
     */
    int totalScrolled;
    private boolean dragging;
    private boolean scrollInProgress;
    private float lastTouchY;
    /** offset of the rows from their resting place, in pixels (positive: moved down) */
    private int rowOffset;
    private int rowHeight;
    private TextStyle textStyle;
    private Drawable highlightDrawable;

    public PickerView2(Context context, int layoutMode, int styleMode) {
        super(context);
        this.layoutMode = layoutMode;
        this.styleMode = styleMode;
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        // The handler runs on the main looper, so its scroll steps never run at the same time as
        // touch callbacks.
        handler = new ScrollHandler(this, Looper.getMainLooper());
        gestureDetector = new GestureDetector(context, new FlingGestureListener(this));
    }

    public void setItemAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
        // Centred mode adds two empty rows at each end, so 10 items give itemCount 14; otherwise
        // itemCount equals the item count.
        itemCount = adapter.getCount() + (layoutMode == LAYOUT_CENTERED ? 2 * MIDDLE_ROW : 0);
        // Rows are rebuilt from the new adapter's layout each time an adapter is set, then styled
        // before they are bound.
        removeAllViews();
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            TextView row = adapter.createRow();
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        applyTextStyle();
        // The previous current index is kept if it still fits, else the last item is chosen:
        // current 7 with a new list of 5 items selects 4. With an empty adapter, selectItem does
        // nothing.
        selectItem(Math.min(currentIndex, Math.max(adapter.getCount() - 1, 0)));
    }

    public WheelAdapter getWheelAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setTextStyle(TextStyle style) {
        textStyle = style;
        applyTextStyle();
    }

    public void setSelectedTextColor(int color) {
        highlightColor = color;
        applyTextStyle();
    }

    /** background of the wheel, and the band behind the middle row */
    public void setDrawables(Drawable background, Drawable highlight) {
        setBackgroundDrawable(background);
        highlightDrawable = highlight;
        applyTextStyle();
    }

    public void setStyleMode(int mode) {
        styleMode = mode;
        applyTextStyle();
    }

    /** Shows item index in the middle row and makes it the current item. */
    public void selectItem(int index) {
        if (adapter == null || adapter.getCount() == 0) return;
        // With 10 items, 15 is clamped to 9 and -3 to 0; the offset is reset so the rows rest on
        // whole rows.
        index = Math.max(0, Math.min(index, adapter.getCount() - 1));
        baseIndex = index;
        currentIndex = index;
        rowOffset = 0;
        bindRows();
    }

    private void applyTextStyle() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView row = (TextView) getChildAt(i);
            // Without a text style the rows keep their own colour, size and typeface; the size is
            // in scaled pixels.
            if (textStyle != null) {
                row.setTextColor(textStyle.color);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.size);
                row.setTypeface(textStyle.typeface, textStyle.style);
            }
            // The middle row is styled after the base colour, so a colour set with
            // setSelectedTextColor overrides the style's colour there.
            if (i == MIDDLE_ROW) {
                if (highlightColor != -1) row.setTextColor(highlightColor);
                row.setBackgroundDrawable(highlightDrawable);
            }
        }
    }

    private void bindRows() {
        // In centred mode the top row shows baseIndex - 2, so baseIndex lands in the middle row
        // and baseIndex 0 shows two blank rows above item 0. Otherwise the top row shows
        // baseIndex.
        int first = layoutMode == LAYOUT_CENTERED ? baseIndex - MIDDLE_ROW : baseIndex;
        for (int i = 0; i < getChildCount(); i++) {
            TextView row = (TextView) getChildAt(i);
            row.setText(adapter.getText(first + i));
            // as 004's list adapter: an item's row is focusable and described, an empty row hidden from accessibility
            ItemData item = adapter.getItemAt(first + i);
            row.setContentDescription(item != null ? item.trimmedText : null);
            row.setFocusable(item != null);
            row.setImportantForAccessibility(item != null ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Every row gets the same translation, so the five rows move as one strip.
            row.setTranslationY(rowOffset);
        }
    }

    private int rowHeight() {
        // The first child's height is cached once layout has given it one. Until then 1 is
        // returned, which makes half a row 0 pixels, so each pixel of movement steps one item.
        if (rowHeight == 0 && getChildCount() > 0) rowHeight = getChildAt(0).getHeight();
        return rowHeight > 0 ? rowHeight : 1;
    }

    /**
     * Moves the rows by dy pixels (positive: down, towards earlier items), stepping the middle item whenever a
     * whole row has passed. At the first or last item the rows stop and a bounce is started.
     */
    void scrollContent(int dy) {
        if (adapter == null || adapter.getCount() == 0) return;
        int height = rowHeight();
        // Whole rows are traded for item steps to keep the offset within half a row of rest: with
        // 60-pixel rows, an offset of 0 plus dy 100 steps back two items and leaves -20.
        rowOffset += dy;
        while (rowOffset > height / 2) {
            // At the first item, and below at the last, the rows snap back to rest instead of
            // showing space past the end, and a bounce is requested.
            if (baseIndex == 0) {
                rowOffset = 0;
                startBounce(true);
                break;
            }
            baseIndex--;
            rowOffset -= height;
        }
        while (rowOffset < -height / 2) {
            if (baseIndex == adapter.getCount() - 1) {
                rowOffset = 0;
                startBounce(false);
                break;
            }
            baseIndex++;
            rowOffset += height;
        }
        bindRows();
    }

    /** Only a fling bounces; its loop (ScrollHandler) runs the bounce. */
    private void startBounce(boolean down) {
        // A drag that hits an end only snaps back, because a bounce needs a running fling; no
        // second bounce starts while one is pending or running.
        if (!flinging || scrollingDown || scrollingUp) return;
        setScrollingDown(down);
        setScrollingUp(!down);
        // 60-pixel rows give a 15-pixel bounce each way.
        scrollDistance = rowHeight() / 4;
    }

    /** Nudges the rows by dy pixels without changing the item (the bounce at either end). */
    void scrollBy(int dy) {
        // Unlike scrollContent, this never changes baseIndex, so a bounce only shifts the rows and
        // brings them back.
        rowOffset += dy;
        bindRows();
    }

    /** A fling came to rest: settle on the nearest whole row. */
    void onFlingEnd() {
        settle();
    }

    private void settle() {
        // Already on a whole row: the scroll finishes at once and the listener is told about the
        // item.
        if (rowOffset == 0) {
            flinging = false;
            setScrollInProgress(false);
            onScrollEnd();
            if (listener != null && adapter != null) listener.onItemSelected(this, adapter.getItemAt(currentIndex));
            return;
        }
        setScrollInProgress(true);
        // A positive offset is reversed: an offset of 20 runs the scroller from 0 to 20 with each
        // step negated, taking the offset from 20 to 0. An offset of -20 runs the steps unchanged,
        // from -20 to 0.
        setDirection(rowOffset > 0 ? DIRECTION_UP : -1);
        int distance = Math.abs(rowOffset);
        scroller.startScroll(0, 0, 0, distance);
        // The settle loop starts at scroller Y 0 in arg1, matching startScroll's start, and arg2
        // carries the distance at which it ends.
        android.os.Message message = android.os.Message.obtain();
        message.what = 1730;
        message.arg1 = 0;
        message.arg2 = distance;
        handler.sendMessage(message);
    }

    /** The rows rest on a whole row again: its item becomes the current one. */
    void onScrollEnd() {
        setScrollInProgress(false);
        // Zeroing the offset and rebinding puts the rows on whole rows even if a loop left a small
        // remainder.
        rowOffset = 0;
        currentIndex = baseIndex;
        bindRows();
        applyTextStyle();
    }

    void setDirection(int direction) {
        this.direction = direction;
    }

    void setScrollingDown(boolean scrollingDown) {
        this.scrollingDown = scrollingDown;
    }

    void setScrollingUp(boolean scrollingUp) {
        this.scrollingUp = scrollingUp;
    }

    /** A scroll loop runs (or ended); ending one also clears a pending stop request. */
    void setScrollInProgress(boolean inProgress) {
        scrollInProgress = inProgress;
        // Clearing stopRequested here keeps an old stop request from ending the next fling.
        if (!inProgress) stopRequested = false;
    }

    /** A tap ended the touch without a drag, so lifting the finger settles nothing. */
    void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch goes to the wheel itself, so the rows never receive touches of their own.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a fling or a settle asks the running loop to stop.
                if (flinging || scrollInProgress) stopRequested = true;
                lastTouchY = event.getY();
                setDragging(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // While a fling runs, the finger does not move the rows, because the fling loop is
                // moving them.
                if (!flinging) {
                    scrollContent((int) (event.getY() - lastTouchY));
                    lastTouchY = event.getY();
                }
                break;
            default:
                break;
        }
        // The detector sees the event after the drag handling, so on release onFling and
        // onSingleTapUp have already run when the check below reads flinging and dragging.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A released drag settles here only when no fling has started and no bounce is running; a
        // fling settles from its own loop, and a tap has already cleared dragging in
        // onSingleTapUp.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging && !flinging
                && !scrollingDown && !scrollingUp) {
            setDragging(false);
            settle();
        }
        return true;
    }

    /**
     * Gesture callbacks for the picker: a tap selects the row under the finger, a fling starts a
     * message-driven scroll.
     */
    static final class FlingGestureListener
        extends GestureDetector.SimpleOnGestureListener
    {
        private Rect hitRect;
        private int touchedIndex;
        private final PickerView2 picker;

        FlingGestureListener(PickerView2 picker)
        {
            this.picker = picker;
        }

        public final boolean onDown(MotionEvent event)
        {
            int x = (int)event.getX();
            int y = (int)event.getY();
            // The rect is created once and reused for every touch.
            if (this.hitRect == null) {
                this.hitRect = new Rect();
            }
            // Children are tested from last to first so that, where hit rects overlap, the view drawn on
            // top wins; only visible children count.
            int index = this.picker.getChildCount() - 1;
            // walk the visible children from the top-most one to find the one under the touch point
            for (;;)
            {
                if (index < 0)
                {
                    // No child under the touch point: -1 tells the tap handler to skip selection and the
                    // listener callback.
                    this.touchedIndex = -1;
                    return true;
                }
                View child = this.picker.getChildAt(index);
                if (child.getVisibility() == View.VISIBLE)
                {
                    child.getHitRect(this.hitRect);
                    if (this.hitRect.contains(x, y)) {
                        break;
                    }
                }
                index -= 1;
            }
            // In layout mode 1985 the child position is shifted down by 2 before baseIndex is added, e.g.
            // child 3 with baseIndex 10 gives item 11.
            if (this.picker.layoutMode == LAYOUT_CENTERED) {
                index = this.picker.baseIndex + (index - MIDDLE_ROW);
            } else {
                // Outside centred mode child 0 shows baseIndex, so child n gives item baseIndex +
                // n.
                index = this.picker.baseIndex + index;
            }
            // The index is not clamped here: selectItem clamps it later, and a negative one, such
            // as child 0 with baseIndex 0 in centred mode (-2), skips the selection.
            this.touchedIndex = index;
            return true;
        }

        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // A new fling is refused while a scrollingDown or scrollingUp animation is running, so two
            // scroll loops never drive the scroller at once.
            if ((!this.picker.flingable) || (this.picker.scrollingDown) || (this.picker.scrollingUp)) {
                return false;
            }
            this.picker.flinging = true;
            // Fling velocity is damped to 75%, and the unbounded Y range leaves stopping to the scroller's
            // own deceleration.
            this.picker.scroller.fling(0, 0, 0, (int)(0.75D * velocityY), 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            // With no arg1, the first step reads a previous Y of 0, the fling's start position.
            this.picker.handler.sendEmptyMessage(1729);
            return true;
        }

        public final boolean onSingleTapConfirmed(MotionEvent event)
        {
            if (this.touchedIndex >= 0) {
                // selectItem clamps an index past the last item: a tap on child 4 with baseIndex 9
                // of 10 centred items gives 11 and selects 9.
                this.picker.selectItem(this.touchedIndex);
            } else if (this.picker.highlightColor != -1) {
                ((TextView)this.picker.getChildAt(MIDDLE_ROW)).setTextColor(this.picker.highlightColor);
            }
            // The listener only fires after a tap on a row, and only while currentIndex stays within
            // itemCount - 4.
            if ((this.picker.listener != null) && (this.picker.currentIndex <= -1 + this.picker.itemCount - 4) && (this.touchedIndex != -1)) {
                // With 10 items in centred mode itemCount is 14 and the bound is 9, the last item.
                // Outside centred mode itemCount is 10 and the bound is 5, so a tap on items 6 to
                // 9 gives no callback.
                this.picker.listener.onItemSelected(this.picker, this.picker.adapter.getItemAt(this.picker.currentIndex));
            }
            return true;
        }

        public final boolean onSingleTapUp(MotionEvent event)
        {
            // Clearing dragging stops onTouchEvent from settling on a tap's release; the tap's
            // selection runs later, in onSingleTapConfirmed.
            this.picker.setDragging(false);
            return true;
        }
    }

    /**
     * Drives every scroll animation by reposting a message to itself each step; arg1 carries the
     * previous Y so each step moves by the difference only.
     */
    static final class ScrollHandler
        extends Handler
    {
        private final PickerView2 picker;

        ScrollHandler(PickerView2 picker, Looper looper)
        {
            super(looper);
            this.picker = picker;
        }

        public final void handleMessage(Message message)
        {
            // The scroller is advanced once per message, before any branch reads its current Y.
            this.picker.scroller.computeScrollOffset();
            if (message.what == 1729)
            {
                // arg1 holds the previous Y, which is 0 for the first step.
                int lastY = message.arg1;
                int currY = this.picker.scroller.getCurrY();
                int dy = currY - lastY;
                // totalScrolled adds the absolute step size, so moving up and down both increase it.
                this.picker.totalScrolled += Math.abs(dy);
                // scrollContent may request a bounce at either end, and the checks below then pick
                // it up.
                this.picker.scrollContent(dy);
                int finalY = this.picker.scroller.getFinalY();
                // A stop request ends the fling at once, ahead of the check for the final Y.
                if (this.picker.stopRequested)
                {
                    this.picker.setScrollInProgress(false);
                    // The loop stops here without settling; clearing flinging lets the touch that
                    // stopped it drag the rows and settle them on release.
                    this.picker.flinging = false;
                }
                else if (finalY == currY)
                {
                    // The fling has run its course: settle starts the settle loop, or finishes at
                    // once if the rows rest on a whole row.
                    this.picker.onFlingEnd();
                }
                else
                {
                    // If scrollingDown or scrollingUp got set during the fling, the fling loop hands over to
                    // the 1731 phase over scrollDistance.
                    if ((this.picker.scrollingDown) || (this.picker.scrollingUp))
                    {
                        // The scroller restarts from 0 over scrollDistance, and the empty message
                        // gives the first bounce step a previous Y of 0.
                        this.picker.scroller.startScroll(0, 0, 0, this.picker.scrollDistance);
                        this.picker.handler.sendEmptyMessage(1731);
                        return;
                    }
                    Message nextMessage = Message.obtain();
                    nextMessage.what = 1729;
                    nextMessage.arg1 = currY;
                    // Otherwise the next step is posted with this Y as its previous one.
                    this.picker.handler.sendMessage(nextMessage);
                }
                return;
            }
            if (message.what == 1730)
            {
                int lastY = message.arg1;
                int targetY = message.arg2;
                int currY = this.picker.scroller.getCurrY();
                int dy = currY - lastY;
                this.picker.totalScrolled += Math.abs(dy);
                // Direction 1037 flips the sign of each step, so the same rising scroller Y can move content
                // either way.
                if (this.picker.direction == DIRECTION_UP) {
                    dy = -dy;
                }
                this.picker.scrollContent(dy);
                // arg2 holds the target Y; the loop finishes once the scroller reaches or passes it.
                if (currY >= targetY)
                {
                    this.picker.setDirection(-1);
                    this.picker.flinging = false;
                    this.picker.onScrollEnd();
                    if (this.picker.listener != null) {
                    this.picker.listener.onItemSelected(this.picker, this.picker.adapter.getItemAt(this.picker.currentIndex));
                    }
                    return;
                }
                Message nextMessage = Message.obtain();
                nextMessage.what = 1730;
                nextMessage.arg1 = currY;
                nextMessage.arg2 = targetY;
                this.picker.handler.sendMessage(nextMessage);
                return;
            }
            if (message.what == 1731)
            {
                int lastY = message.arg1;
                int currY = this.picker.scroller.getCurrY();
                int dy = currY - lastY;
                // Phase 1731 carries the rows on past the end in the direction they were moving:
                // down at the first item, up at the last.
                if (this.picker.scrollingDown) {
                    this.picker.scrollBy(dy);
                } else if (this.picker.scrollingUp) {
                    this.picker.scrollBy(-dy);
                }
                // Phase 1731 moves scrollDistance one way; phase 1732 then moves the same distance back with
                // the signs swapped.
                if (currY >= this.picker.scroller.getFinalY())
                {
                    // Restarting from 0 over the same distance makes the return phase mirror the
                    // first: with 60-pixel rows, 15 pixels out and 15 back.
                    this.picker.scroller.startScroll(0, 0, 0, this.picker.scrollDistance);
                    this.picker.handler.sendEmptyMessage(1732);
                    return;
                }
                Message nextMessage = Message.obtain();
                nextMessage.what = 1731;
                nextMessage.arg1 = currY;
                this.picker.handler.sendMessage(nextMessage);
                return;
            }
            if (message.what == 1732)
            {
                int lastY = message.arg1;
                int currY = this.picker.scroller.getCurrY();
                int dy = currY - lastY;
                if (this.picker.scrollingDown) {
                    this.picker.scrollBy(-dy);
                } else if (this.picker.scrollingUp) {
                    this.picker.scrollBy(dy);
                }
                // The return phase continues until the scroller reaches its final Y.
                if (currY < this.picker.scroller.getFinalY())
                {
                    Message nextMessage = Message.obtain();
                    nextMessage.what = 1732;
                    nextMessage.arg1 = currY;
                    this.picker.handler.sendMessage(nextMessage);
                    return;
                }
                // Both bounce flags are cleared so a new fling is accepted again; onScrollEnd then
                // zeroes the offset and makes baseIndex current before the listener is told.
                this.picker.setScrollingDown(false);
                this.picker.setScrollingUp(false);
                this.picker.flinging = false;
                this.picker.setScrollInProgress(false);
                this.picker.onScrollEnd();
                if (this.picker.listener != null)
                {
                    this.picker.listener.onItemSelected(this.picker, this.picker.adapter.getItemAt(this.picker.currentIndex));
                    return;
                }
            }
        }
    }
}
