/*
 * Scrolls its own view over a single content child that holds every page in a row or column, so
 * page i sits at scroll offset i × page size. onMeasure fixes shownWidth and shownHeight, and the
 * content child's measure and layout and all scroll arithmetic then read them, so pages are placed
 * correctly only after a measure pass. Every move ends in settleAt and pageSettled, which jump or
 * animate the scroll and then record currentPage. Touches track a down point and a dragging flag
 * and end in the same path. A queued page waits for the next onLayout.
 */
package app.network;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.api.ui.LayoutParamsHolder;
import com.solvavo.api.ui.PagedContainer;

/**
 * The pager of a paged container: its pages stand side by side (one above the other when
 * vertical) in the content view, each as large as the pager (or setSize's page size), and the
 * pager shows one of them. A swipe of a quarter page or more moves to the next or the previous
 * page (past either end to the other when looping); scrollToPage, setCurrentPage and a queued page
 * move there in code. OnPageChangeListener hears each scroll step, OnPageSelectedListener the page
 * that settles.
 */
public class Pager extends ViewGroup implements PagedContainer {
    public interface OnPageSelectedListener {
        /**
         * Called only when the settled page differs from currentPage before the move.
         */
        void onPageSelected(int page);
    }

    public interface OnPageChangeListener {
        /** The page at the left (top) edge and how far (0 to 1) the next one has come in. */
        void onPageScrolled(int page, float offset);
    }

    /**
     * The pager's only child; the pages are its children.
     */
    private final Pages content;
    /**
     * The distance a finger must move along the axis before a drag can start.
     */
    private final int touchSlop;
    /**
     * Everything is on by default except looping.
     */
    private boolean horizontal = true, bounceEnabled = true, pagingEnabled = true, swipeEnabled = true,
            touchEnabled = true, smoothScroll = true, looping;
    /**
     * queuedPage -1 means no page is queued. pageWidth and pageHeight of 0 mean the pager's own
     * size. shownWidth and shownHeight hold the page size in use and are set in onMeasure.
     */
    private int currentPage, queuedPage = -1, pageWidth, pageHeight, shownWidth, shownHeight;
    /**
     * null is treated as zero margins everywhere.
     */
    private LayoutParamsHolder pageMargins;
    private OnPageSelectedListener selectedListener;
    private OnPageChangeListener changeListener;
    /**
     * The running settle animation, cancelled whenever a new move or drag begins.
     */
    private ValueAnimator settle;
    private float downX, downY;
    /**
     * The scroll offset at the down event; drag positions are computed from it.
     */
    private int downScroll;
    private boolean dragging;

    public Pager(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        content = new Pages(context);
        addView(content);
    }

    /** The content view: it lays each page out at its place in the row (or column) of pages. */
    private final class Pages extends ViewGroup {
        Pages(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Margins shrink each page inside its slot. Example: a 300 wide slot with left and
            // right margins of 10 measures the page exactly 280 wide.
            LayoutParamsHolder m = pageMargins != null ? pageMargins : new LayoutParamsHolder(0, 0, 0, 0);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(0, shownWidth - m.left - m.right), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, shownHeight - m.top - m.bottom), MeasureSpec.EXACTLY));
            }
            // The content's size comes from the pager's spec, which is the page size times the
            // page count along the axis.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutParamsHolder m = pageMargins != null ? pageMargins : new LayoutParamsHolder(0, 0, 0, 0);
            for (int i = 0; i < getChildCount(); i++) {
                View page = getChildAt(i);
                // Example: horizontal, shownWidth 300 and left margin 10 put page 2 at x 610.
                int x = (horizontal ? i * shownWidth : 0) + m.left;
                int y = (horizontal ? 0 : i * shownHeight) + m.top;
                page.layout(x, y, x + page.getMeasuredWidth(), y + page.getMeasuredHeight());
            }
        }
    }

    /**
     * The pager's size is the spec's when exact, else the page size (setSize), else that of its
     * largest page, within the spec's bound.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact spec, sized returns the spec size whatever pageWidth is. Otherwise a set
        // pageWidth is used within an AT_MOST bound, and failing that the widest page is.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY || pageWidth > 0
                ? sized(widthMeasureSpec, pageWidth) : sized(widthMeasureSpec, largestPage(true, 0));
        // The height is measured at the page width minus the side margins, so wrapping content is
        // measured at the width it will get.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || pageHeight > 0
                ? sized(heightMeasureSpec, pageHeight) : sized(heightMeasureSpec, largestPage(false, Math.max(0, (pageWidth > 0 ? pageWidth : width)
                        - (pageMargins == null ? 0 : pageMargins.left + pageMargins.right))));
        // Pages take the set page size when there is one, so a page can be smaller or larger than
        // the pager itself.
        shownWidth = pageWidth > 0 ? pageWidth : width;
        shownHeight = pageHeight > 0 ? pageHeight : height;
        // One slot is kept even with no pages, so the content size is never zero from the count.
        int count = Math.max(1, content.getChildCount());
        content.measure(MeasureSpec.makeMeasureSpec(horizontal ? shownWidth * count : shownWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(horizontal ? shownHeight : shownHeight * count, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    /**
     * Example: AT_MOST 500 with 320 wanted gives 320; UNSPECIFIED gives 320; EXACTLY 500 gives
     * 500.
     */
    private static int sized(int spec, int wanted) {
        int size = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(size, wanted);
            default:
                return wanted;
        }
    }

    /** The widest page (wide), or the tallest one when as wide as across. */
    private int largestPage(boolean wide, int across) {
        int largest = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            View page = content.getChildAt(i);
            // These measurements are replaced when the content child measures its pages at the
            // exact page size.
            page.measure(wide ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(across, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            largest = Math.max(largest, wide ? page.getMeasuredWidth() : page.getMeasuredHeight());
        }
        LayoutParamsHolder m = pageMargins;
        return largest + (m == null ? 0 : wide ? m.left + m.right : m.top + m.bottom);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content always sits at the origin; the pager's scroll offset decides which page is
        // visible.
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        if (queuedPage >= 0 && content.getChildCount() > 0) {
            int page = queuedPage;
            // The queue is cleared before moving, so a later layout does not replay it. The queued
            // page is shown without animation.
            queuedPage = -1;
            moveTo(page, false);
        } else if (!dragging && (settle == null || !settle.isRunning())) {
            // Without a drag or animation in progress, the scroll is realigned to currentPage, so
            // a size change keeps the same page in view.
            scrollAlong(currentPage * pageSize());
        }
    }

    private int pageSize() {
        return horizontal ? shownWidth : shownHeight;
    }

    private int scrollPosition() {
        return horizontal ? getScrollX() : getScrollY();
    }

    private void scrollAlong(int position) {
        scrollTo(horizontal ? position : 0, horizontal ? 0 : position);
        int size = pageSize();
        if (changeListener != null && size > 0) {
            // Example: size 300 and position 450 report page 1 at offset 0.5. A negative bounce
            // position reports page 0 with a negative offset.
            int page = Math.max(0, position / size);
            changeListener.onPageScrolled(page, (position - page * size) / (float) size);
        }
    }

    /** Shows the page (wrapped round when looping, else kept in range), sliding there when animate. */
    private void moveTo(int page, boolean animate) {
        int count = content.getChildCount();
        if (count == 0) {
            currentPage = 0;
            return;
        }
        // Example with 3 pages: looping turns -1 into 2 and 3 into 0; without looping, 5 becomes 2
        // and -1 becomes 0.
        page = looping ? ((page % count) + count) % count : Math.max(0, Math.min(page, count - 1));
        settleAt(page * pageSize(), page, animate);
    }

    private void settleAt(int position, final int page, boolean animate) {
        if (settle != null) {
            // Cancelling makes the old animation's listener skip pageSettled, so only the newest
            // move reports a page.
            settle.cancel();
        }
        // A jump, or a move to the current offset, settles at once, and currentPage changes before
        // this method returns.
        if (!animate || position == scrollPosition()) {
            scrollAlong(position);
            pageSettled(page);
            return;
        }
        settle = ValueAnimator.ofInt(scrollPosition(), position);
        settle.setDuration(250);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through scrollAlong, so the change listener sees every step.
                scrollAlong((Integer) animation.getAnimatedValue());
            }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // onAnimationEnd also runs after a cancel; this flag keeps a cancelled move from
                // reporting its page.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    pageSettled(page);
                }
            }
        });
        settle.start();
    }

    private void pageSettled(int page) {
        int old = currentPage;
        // currentPage is updated even when no listener is set.
        currentPage = page;
        if (old != page && selectedListener != null) {
            selectedListener.onPageSelected(page);
        }
    }

    /** The page nearest the position, in range. */
    private int pageAt(int position) {
        int size = pageSize();
        int last = Math.max(0, content.getChildCount() - 1);
        // Example: size 300 and position 420 give round(1.4) = 1, and 460 gives 2, both kept
        // within the last page.
        return size > 0 ? Math.max(0, Math.min(last, Math.round(position / (float) size))) : 0;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    // ---------------------------------------------------------------- touches

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // With touch disabled, every event is taken from the children, and onTouchEvent then
            // swallows it.
            return true;
        }
        if (!swipeEnabled) {
            // With swipes disabled, the children get all touches.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startDrag(event);
            // The down event is recorded but not taken, so a child can still handle a tap.
            return false;
        }
        // A move is taken once beginsDrag accepts it. From then on, the events up to the up or
        // cancel come to onTouchEvent.
        return action == MotionEvent.ACTION_MOVE ? dragging || beginsDrag(event) : dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !swipeEnabled) {
            // Returns true, swallowing the event, when touch is disabled, and false when only
            // swipes are disabled.
            return !touchEnabled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event.
                startDrag(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || beginsDrag(event)) {
                    // A finger moving left raises the scroll. Example: downScroll 300 with the
                    // finger 100 to the left gives 400.
                    dragTo(downScroll - (int) along(event));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // A positive distance means the finger moved right or down since the down
                    // event.
                    endDrag((int) along(event));
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag returns to the page it started from.
                    moveTo(currentPage, smoothScroll);
                }
                dragging = false;
                break;
        }
        return true;
    }

    private void startDrag(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        // If an animation is still running, this captures its current offset; beginsDrag then
        // cancels the animation, so the drag continues from where it was.
        downScroll = scrollPosition();
        dragging = false;
    }

    private float along(MotionEvent event) {
        return horizontal ? event.getX() - downX : event.getY() - downY;
    }

    /** A move past the touch slop along the pager's axis (more than across it) starts a drag. */
    private boolean beginsDrag(MotionEvent event) {
        float across = horizontal ? event.getY() - downY : event.getX() - downX;
        // Example with slop 8: moving 10 along and 4 across starts a drag, but 10 along and 12
        // across does not.
        if (Math.abs(along(event)) > touchSlop && Math.abs(along(event)) > Math.abs(across)) {
            dragging = true;
            if (settle != null) {
                settle.cancel();
            }
            if (getParent() != null) {
                // Keeps parent views, such as a scroller on the other axis, from taking the rest
                // of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    /** Follows the finger; past either end only with bounce, and then at half the pace. */
    private void dragTo(int position) {
        int end = Math.max(0, content.getChildCount() - 1) * pageSize();
        if (position < 0 || position > end) {
            int over = position < 0 ? position : position - end;
            // Example with end 600: position 700 gives 650 with bounce and 600 without, and
            // position -40 gives -20 or 0.
            position = bounceEnabled ? (position < 0 ? 0 : end) + over / 2 : (position < 0 ? 0 : end);
        }
        scrollAlong(position);
    }

    /** With paging a swipe of a quarter page moves one page, else the pager stays on its page; without it the content stays where it was let go. */
    private void endDrag(int distance) {
        if (!pagingEnabled) {
            int end = Math.max(0, content.getChildCount() - 1) * pageSize();
            // Clamping springs back any bounce overscroll, and the page nearest the release point
            // becomes current.
            int position = Math.max(0, Math.min(end, scrollPosition()));
            settleAt(position, pageAt(position), smoothScroll);
            return;
        }
        int target = currentPage;
        // Example with a 300 page: a quarter is 75, so a swipe of -80 moves to the next page,
        // while +60 keeps the page. moveTo then wraps or clamps the target.
        if (distance <= -pageSize() / 4) {
            target++;
        } else if (distance >= pageSize() / 4) {
            target--;
        }
        moveTo(target, smoothScroll);
    }

    // ---------------------------------------------------------------- PagedContainer

    public void addPageView(View view) {
        addPageView(view, -1, null);
    }

    public void addPageView(View view, int index) {
        addPageView(view, index, null);
    }

    public void addPageView(View view, ViewGroup.LayoutParams layoutParams) {
        addPageView(view, -1, layoutParams);
    }

    /** The page takes the page size whatever its layout params say. */
    public void addPageView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        // The default params fill the parent, but the content child measures every page at the
        // exact page size anyway.
        content.addView(view, index, layoutParams != null ? layoutParams : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestLayout();
    }

    public void removePageView(View view) {
        content.removeView(view);
        // Keeps currentPage a valid index; with no pages left it becomes 0.
        currentPage = Math.min(currentPage, Math.max(0, content.getChildCount() - 1));
        requestLayout();
    }

    /** No pages: the container starts again from its first page. */
    public void prepareLayout() {
        // Unlike other changes, this neither requests a layout nor touches queuedPage.
        content.removeAllViews();
        currentPage = 0;
        scrollTo(0, 0);
    }

    public void refreshLayout() {
        requestLayout();
    }

    /** x, y in pixels of the content; the page that comes nearest is then the current one. */
    public void scrollToPosition(long x, long y, boolean useCurve) {
        // The other axis is ignored, and the position is not clamped; only the page taken from it
        // is kept in range.
        int position = (int) (horizontal ? x : y);
        settleAt(position, pageAt(position), useCurve);
    }

    public void scrollToPage(long pageNo) {
        // The long page number is narrowed to int.
        moveTo((int) pageNo, smoothScroll);
    }

    /** Shown at the next layout, when the pages are in place. */
    public void setQueuePageNo(int queuedPageno) {
        // A negative value means no page is queued. The move happens in onLayout once pages exist.
        queuedPage = queuedPageno;
        requestLayout();
    }

    public void setCurrentPage(int currentPage) {
        // Always jumps, whatever smoothScroll says.
        moveTo(currentPage, false);
    }

    public void setOrientation(int orientation) {
        // Any value other than HORIZONTAL means vertical. The scroll resets, but currentPage is
        // kept, and the next layout scrolls back to it on the new axis.
        horizontal = orientation == LinearLayout.HORIZONTAL;
        scrollTo(0, 0);
        requestLayout();
    }

    public void setBounceEnabled(boolean bounceEnabled) {
        this.bounceEnabled = bounceEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /** Without touch neither the pager nor its pages take touches. */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    public void setLooping(boolean looping) {
        // Takes effect on the next move.
        this.looping = looping;
    }

    public void setPageLayoutParams(LayoutParamsHolder layoutParamsHolder) {
        pageMargins = layoutParamsHolder;
        requestLayout();
    }

    /** A page size in pixels; 0 is the pager's own size. */
    public void setSize(int height, int width) {
        // The height comes first in this signature.
        pageHeight = height;
        pageWidth = width;
        requestLayout();
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        selectedListener = onPageSelectedListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        changeListener = onPageChangeListener;
    }

    public ViewGroup getPagerView() {
        return this;
    }

    public ViewGroup getContentView() {
        return content;
    }
}
