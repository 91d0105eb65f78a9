/*
 * A LinearLayout that puts a scrollable content view between a header strip and a footer strip,
 * hides both strips behind negative padding, and reveals them when the user drags past the
 * content's top or bottom edge. onInterceptTouchEvent decides when a drag starts: the content must
 * be at an edge, and the finger must move past the touch slop along the layout's axis.
 * onTouchEvent then scrolls this layout by a damped distance and moves the state between 0, 1
 * (header past its threshold) and 2 (footer past its threshold); on release it calls the listener
 * and scrolls back to 0. setHorizontal has to run before setContentView, and setContentView has to
 * run before the text, style and icon setters, because it builds the views those setters change.
 */
package app.animation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;

public final class PullToRefreshView2 extends LinearLayout {

    /**
     * Image names for the arrows in horizontal orientation; setHeaderIcon and setFooterIcon also
     * use them as fallbacks when given null.
     */
    private final String nextIconName;
    private final String prevIconName;

    /**
     * Default captions; the text setters fall back to the same strings when passed null.
     */
    private final String PULL_TEXT = "Pull to refresh";
    private final String PUSH_TEXT = "Push to refresh";
    private final String RELEASE_TEXT = "Release to refresh";

    private Context context;

    private ScrollStateListener listener;

    /**
     * Current header captions: pullText is shown while the header is below its reveal threshold,
     * and headerReleaseText once the drag passes it.
     */
    private String pullText = PULL_TEXT;
    private String headerReleaseText = RELEASE_TEXT;

    private String pushText = PUSH_TEXT;
    private String footerReleaseText = RELEASE_TEXT;

    /**
     * 1 means the header shows its text row, and 2 means it shows the arrow image instead (set by
     * setHeaderIcon). In mode 1 a drag rewrites the caption; in mode 2 it only rotates the arrow
     * when the state changes.
     */
    private int headerTextMode = 1;

    /**
     * Same meaning as headerTextMode, applied to the footer strip.
     */
    private int footerTextMode = 1;

    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private TextView headerText;
    private TextView footerText;
    private ImageView headerArrow;
    private ImageView footerArrow;

    private View contentView;
    /**
     * Allowed gestures: canPull is true for 0, 1 and 3, and canPush is true for 0, 2 and 3, so 0
     * and 3 behave the same.
     */
    private int mode;
    /**
     * Set when a drag starts: 1 for a pull that reveals the header, 2 for a push that reveals the
     * footer. animateArrow and clearArrowAnimation also read it to pick which arrow to change.
     */
    private int direction;
    /**
     * downX/downY hold the drag origin, and startX/startY hold the latest touch position, so
     * origin minus latest is the distance dragged.
     */
    private float downX;
    private float downY;
    private float startX;
    private float startY;
    /**
     * Arrow edge length in pixels, computed once in the constructor from 40 dp.
     */
    private int arrowSize;
    private float touchSlop;
    private boolean dragging;
    private boolean headerEnabled;
    private boolean footerEnabled;
    /**
     * Reveal thresholds compared against the damped scroll distance. In vertical text mode they
     * are reset on release from the text views' measured heights.
     */
    private int headerHeight, footerHeight, headerWidth, footerWidth;
    /**
     * Header and footer sizes from the last measurement, negated to build the padding that hides
     * the strips.
     */
    private int headerMeasuredHeight = 0, footerMeasuredHeight = 0, headerMeasuredWidth = 0, footerMeasuredWidth = 0;
    /**
     * 0 means below threshold or idle, 1 means the header is past its threshold, 2 means the
     * footer is past its threshold. It is reset to 0 on every release.
     */
    private int state;
    /**
     * 0 is vertical and 1 is horizontal. Only setHorizontal changes it, and the touch handling and
     * edge checks read it on every event.
     */
    private int orientation = 0;

    /**
     * Off by default, so animateArrow does nothing until setAnimationsEnabled(true) is called.
     */
    private boolean animationsEnabled = false;
    private RotateAnimation arrowAnimation;


    private Skin headerStyle;
    private Skin footerStyle;

    private Drawable headerBackground;
    private Drawable footerBackground;

    private String headerIconName;
    private String footerIconName;

    private final String pullIconName;
    private final String pushIconName;

    /**
     * Stores the context for building the header and footer views later in setContentView. Both
     * strips are enabled, both gestures are allowed, and the layout params default to filling the
     * parent when none are given.
     */
    public PullToRefreshView2(KonyMain context, boolean isFooter, boolean hasSettings, LayoutParams params) {
        super(context);
        this.nextIconName = "ic_cal_next.png";
        this.prevIconName = "ic_cal_prev.png";
        this.pullIconName = "ic_flexscroll_pull.png";
        this.pushIconName = "ic_flexscroll_push.png";
        this.context = context;
        // Get touch slop value
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        headerEnabled = true; // Create the header
        footerEnabled = true; // Create the footer

        mode = 3; /** Default mode is pull/push both*/

        if(params != null) {
            setLayoutParams(params);
        } else {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // Worked example: with a density of 2.0, 40 * 2.0 + 0.5 = 80.5, which truncates to an 80
        // px arrow. The 0.5 rounds to the nearest pixel before the int cast.
        float scale = getContext().getResources().getDisplayMetrics().density;
        arrowSize = (int) (40 * scale + 0.5f); // Default dimensions for arrow
    }

    /**
     * Claims the gesture from the parent on every event, and hands it back when the movement runs
     * along the cross axis or no edge drag can start. Returning true (once dragging) sends the
     * rest of the gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Get the parent to lock scroll while pulling
        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);

        // Up or cancel ends any drag. Without a listener no drag starts at all, because
        // onTouchEvent calls the listener while dragging.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP
                || listener == null) {
            dragging = false;
            return false;
        }
        int action = event.getAction();
        // Keep intercepting a drag that is already in progress
        if (action == MotionEvent.ACTION_MOVE && dragging)
            return true;

        switch (action) {
        // Records the origin only when the content already sits at an edge the mode allows. The
        // drag itself starts later, on a qualifying move.
        case MotionEvent.ACTION_DOWN: {
            if (canStartDrag()) { // If we can pull or push
                downY = event.getY();
                startY = downY;
                downX = event.getX();
                startX = downX;
                dragging = false;
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            if (canStartDrag()) { // If we can pull or push
                float y = event.getY();
                float diffY = y - startY;
                float absy = Math.abs(diffY);
                float x = event.getX();
                float diffX = x - startX;
                float absx = Math.abs(diffX);
                // Vertical case: the movement must exceed the slop and be mostly vertical. Example
                // with slop 16: diffY 20 and diffX 5 qualify; a positive diffY (finger moving
                // down) at the top starts a pull, and a negative one at the bottom starts a push.
                if (this.orientation == 0 && absy > touchSlop && absy > absx) {
                    if (canPull() && diffY >= 1 && isAtTop()) {
                        startY = y;
                        dragging = true;
                        direction = 1;
                    } else if (canPush() && diffY <= -1 && isAtBottom()) {
                        startY = y;
                        dragging = true;
                        direction = 2;
                    }
                } else if (this.orientation == 1 && absx > touchSlop && absx > absy) {
                    if (canPull() && diffX >= 1 && isAtTop()) {
                        startX = x;
                        dragging = true;
                        direction = 1;
                    } else if (canPush() && diffX <= -1 && isAtBottom()) {
                        startX = x;
                        dragging = true;
                        direction = 2;
                    }
                } else {
                    // Movement mainly along the cross axis gives the gesture back to the parent,
                    // for example a horizontal swipe inside a vertical view.
                    if ((this.orientation == 1 && absy > absx) || (this.orientation == 0 && absx > absy))
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                }
            } else {
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
            }
        }
        }

        // True only after a drag has started, so plain taps and short moves still reach the
        // content view.
        return dragging;
    }

    /**
     * Only values 0 to 3 are handled; any other mode value returns false, which blocks every drag.
     */
    private boolean canStartDrag() {
        boolean flag = false;
        switch (mode) {

        case 0:
            if (isAtBottom() || isAtTop())
                flag = true;
            break;

        case 1:
            if (isAtTop())
                flag = true;
            break;

        case 2:
            if (isAtBottom())
                flag = true;
            break;

        case 3:
            if (isAtBottom() || isAtTop())
                flag = true;
            break;
        }

        return flag;
    }

    /**
     * For an AdapterView in vertical mode, only the first visible position is checked, not its
     * pixel offset. Horizontal AdapterViews always count as at the start. Other views count as at
     * the start when their scroll offset on the axis is zero.
     */
    private boolean isAtTop() {
        boolean flag = false;
        if (contentView instanceof AdapterView<?>) {
            AdapterView<?> adapterView = (AdapterView<?>) contentView;
            if (this.orientation == 0) {
                if (adapterView.getFirstVisiblePosition() == 0)
                    flag = true;
            } else if (this.orientation == 1) {
                flag = true;
            }
        } else {
            if (this.orientation == 0) {
                if (contentView.getScrollY() == 0)
                    flag = true;
            } else if (this.orientation == 1) {
                if (contentView.getScrollX() == 0)
                    flag = true;
            }
        }

        return flag;
    }

    /**
     * For a vertical AdapterView, either the last item or the second-to-last item must be visible,
     * and the child for the last visible position must end within the content's bottom. Horizontal
     * AdapterViews always count as at the end.
     */
    private boolean isAtBottom() {
        boolean flag = false;
        if (contentView instanceof AdapterView<?>) {
            AdapterView<?> adapterView = (AdapterView<?>) contentView;
            if (this.orientation == 0) {
                if (adapterView.getCount() - 1 <= adapterView.getLastVisiblePosition()) {
                    // The child index is relative to the first visible row. Example: count 20,
                    // first visible 12, last visible 19 gives child 7.
                    View v = ((ViewGroup) contentView).getChildAt(adapterView.getLastVisiblePosition()
                            - adapterView.getFirstVisiblePosition());
                    if (v != null)
                        if (v.getBottom() <= contentView.getBottom())
                            flag = true;
                } else if (adapterView.getLastVisiblePosition() >= adapterView.getCount() - 2) {
                    View v = ((ViewGroup) contentView).getChildAt(adapterView.getLastVisiblePosition()
                            - adapterView.getFirstVisiblePosition());
                    if (v != null)
                        if (v.getBottom() <= contentView.getBottom())
                            flag = true;
                }
            } else if (this.orientation == 1) {
                flag = true;
            }
        } else {
            // Other content is treated as a ViewGroup whose first child is the scrolled body.
            // Example: a 1200 px child inside an 800 px layout counts as at the bottom once
            // scrollY reaches 400. Without a child the result is false.
            ViewGroup viewGroup = (ViewGroup) contentView;
            View v = viewGroup.getChildAt(0);
            if (v != null) {
                if (this.orientation == 0) {
                    if (contentView.getScrollY() >= (v.getHeight() - getHeight()))
                        flag = true;
                } else if (this.orientation == 1) {
                    if (contentView.getScrollX() >= (v.getWidth() - getWidth()))
                        flag = true;
                }
            }
        }

        return flag;
    }

    private boolean canPull() {
        if (mode == 1 || mode == 3 || mode == 0)
            return true;
        return false;
    }

    private boolean canPush() {
        if (mode == 2 || mode == 3 || mode == 0)
            return true;
        return false;
    }

    /**
     * Consuming ACTION_DOWN at an edge keeps later events of the gesture coming to this view even
     * when no child takes them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            if (canStartDrag()) {
                if (this.orientation == 0) {
                    downY = event.getY();
                    startY = downY;
                } else if (this.orientation == 1) {
                    downX = event.getX();
                    startX = downX;
                }
                return true;
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // Moves do nothing until onInterceptTouchEvent has set dragging. Each move first
            // records the current position as the latest point.
            if (dragging) {
                if (this.orientation == 0)
                    startY = event.getY();
                else if (this.orientation == 1)
                    startX = event.getX();
                if (this.orientation == 0) {
                    int scrollY = getScrollY();
                    int scrollDist = 0;
                    switch (direction) {
                    case 2:
                        // The footer is revealed only while the listener's isLoadingMore() returns
                        // true. Otherwise scrollDist stays 0, and the scrollTo below keeps the
                        // layout unscrolled.
                        if (listener.isLoadingMore()) {
                            // max(..., 0) keeps only upward travel, and dividing by 1.5 damps it.
                            // Example: downY 900 and current 600 give 300 / 1.5 = 200. Against a
                            // footerHeight of 120, that passes the threshold and sets state 2.
                            scrollDist = Math.round(Math.max(downY - startY, 0) / 1.5f);
                            if (footerHeight < Math.abs(scrollDist)) {
                                // In text mode the caption is rewritten on every move. In icon
                                // mode the arrow is animated only when the state actually changes,
                                // so the rotation does not restart on each event.
                                if (this.footerTextMode == 1) {
                                    footerText.setText(footerReleaseText);
                                    state = 2;
                                } else {
                                    if (state != 2) {
                                        state = 2;
                                        animateArrow();
                                    }
                                }
                            } else {
                                if (this.footerTextMode == 1) {
                                    footerText.setText(pushText);
                                    state = 0;
                                } else {
                                    if (state != 0) {
                                        state = 0;
                                        animateArrow();
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                    default:
                        // The header is revealed only while the listener's isRefreshing() returns
                        // true.
                        if (listener.isRefreshing()) {
                            // min(..., 0) keeps only downward travel as a negative scroll.
                            // Example: downY 100 and current 400 give -300 / 1.5 = -200. Its
                            // magnitude exceeds a headerHeight of 120, so the state becomes 1.
                            scrollDist = Math.round(Math.min(downY - startY, 0) / 1.5f);
                            if (headerHeight < Math.abs(scrollDist)) {
                                if (this.headerTextMode == 1) {
                                    headerText.setText(headerReleaseText);
                                   state = 1;
                                } else {
                                    if (state != 1) {
                                        state = 1;
                                        animateArrow();
                                    }
                                }
                            } else {
                                if (this.headerTextMode == 1) {
                                    state = 0;
                                    headerText.setText(pullText);
                                } else {
                                    if (state != 0) {
                                        state = 0;
                                        animateArrow();
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // A negative value scrolls the hidden top padding into view, and a positive
                    // one the bottom padding.
                    scrollTo(0, scrollDist);
                } else {
                    int scrollX = getScrollX();
                    int scrollDist = 0;
                    float old_scale = 0;
                    switch (direction) {
                    case 2:
                        if (listener.isLoadingMore()) {
                            // Horizontal push: leftward travel, damped by 1.5, becomes a positive
                            // x scroll that shows the footer arrow. This path only rotates arrows
                            // and never touches text.
                            scrollDist = Math.round(Math.max(downX - startX, 0) / 1.5f);
                            old_scale = Math.abs(scrollDist) / (float) footerWidth;
                            if (footerWidth < Math.abs(scrollDist)) {
                                if (state != 2) {
                                    state = 2;
                                    animateArrow();
                                }
                            } else {
                                if (state != 0) {
                                    state = 0;
                                    animateArrow();
                                }
                            }
                        }
                        break;
                    case 1:
                    default:
                        if (listener.isRefreshing()) {
                            scrollDist = Math.round(Math.min(downX - startX, 0) / 1.5f);
                            old_scale = Math.abs(scrollDist) / (float) headerWidth;
                            // The horizontal header test also fires at exactly the header width.
                            // Example: width 96 and scrollDist -96 give state 1.
                            if (headerWidth <= Math.abs(scrollDist)) {
                                if (state != 1) {
                                    state = 1;
                                    animateArrow();
                                }
                            }
                            else
                           {
                                if (state != 0) {
                                    state = 0;
                                    animateArrow();
                                }
                            }
                        }
                        break;
                    }
                    
                    scrollTo(scrollDist, 0);
                }
                return true;
            }
            break;
        }
        // On release, the hidden callbacks fire when the content sits at an edge and the
        // listener's canScrollUp or canScrollDown allows it. Short content can be at both edges,
        // so both callbacks may fire.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            if (dragging) {
                dragging = false;
                if (isAtTop()) {
                	KonyApplication.getKonyLoggerInstance().log(0,"KonyFlexPullPushView","KonyRefreshView RAISE REACHED TO TOP--------");
                    if(listener.canScrollUp())
                    listener.onHeaderHidden();
                }
                if (isAtBottom()) {
                	KonyApplication.getKonyLoggerInstance().log(0,"KonyFlexPullPushView","KonyRefreshView RAISE REACHED TO BOTTOM--------");
                    if(listener.canScrollDown())
                    listener.onFooterHidden();
                }
                // A release past the header threshold calls beginRefresh, and one past the footer
                // threshold calls endRefresh, each guarded by the same listener check that allowed
                // the reveal.
                if (this.state ==1) {
                	KonyApplication.getKonyLoggerInstance().log(0,"KonyFlexPullPushView","KonyRefreshView RAISE_PULL_TO_REFRESH--------");
                    if(listener.isRefreshing())
                    listener.beginRefresh();
                } else if (this.state == 2) {
                	KonyApplication.getKonyLoggerInstance().log(0,"KonyFlexPullPushView","KonyRefreshView RAISE_PUSH_TO_REFRESH--------");
                    if(listener.isLoadingMore())
                    listener.endRefresh();
                }
                dragging = false;
                // Reset so the next drag starts below threshold and its first crossing triggers
                // the arrow animation.
                this.state=0;
                
                // This if/else chain is the single statement of the orientation test. In vertical
                // mode with either strip in text mode, heights are re-read from the text views and
                // the padding is reapplied. When both strips show icons, or in horizontal mode,
                // the arrow of the last direction is un-rotated instead.
                if(orientation != 1)
	                if(headerTextMode == 1 && footerTextMode == 1){
	                    headerHeight = headerText != null ? headerText.getMeasuredHeight() : 0;
	                    footerHeight = footerText != null ? footerText.getMeasuredHeight() : 0;
	                    setPadding(0, -headerHeight, 0, -footerHeight);
	                } else if(headerTextMode == 1){
	                    headerHeight = headerText != null ? headerText.getMeasuredHeight() : 0;
	                    setPadding(0, -headerHeight, 0, -footerHeight);
	                } else if(footerTextMode == 1){
	                    footerHeight = footerText != null ? footerText.getMeasuredHeight() : 0;
	                    setPadding(0, -headerHeight, 0, -footerHeight);
	                } else {
	                    clearArrowAnimation();
	                }
                else
                    clearArrowAnimation();
                // Scrolling back to 0 tucks both strips behind the negative padding again.
                scrollTo(0, 0);
                return true;
            }
            break;
        }
        }
        return false;
    }

    /**
     * Set content view of Pull To Refresh View and initialize various params of the specific view.
     * 
     * @param view content view.
     */
    public void setContentView(FlexNativeView view) {
        // Builds the strips for the current orientation, so setHorizontal has to come first.
        // Vertical strips get a tinted text row plus an arrow that starts hidden. Horizontal
        // strips get only an arrow, so headerText and footerText stay null there.
        this.contentView = view;
        if (this.orientation == 1)
            super.setOrientation(LinearLayout.HORIZONTAL);
        else
            super.setOrientation(LinearLayout.VERTICAL);
        if (this.orientation == 0) {
            /* Create Header Views*/
            headerLayout = new LinearLayout(context);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            headerLayout.setLayoutParams(params);
            LinearLayout layout = null;
            layout = new LinearLayout(context);
            layout.setBackgroundColor(Color.argb(255, 234, 243, 248)); //Default color
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            headerText = new TextView(context);
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            headerText.setLayoutParams(params);
            headerText.setGravity(Gravity.CENTER_HORIZONTAL);
            headerText.setTextColor(getResources().getColor(android.R.color.black));
            headerText.setText(pullText);
            layout.addView(headerText);
            headerLayout.addView(layout);
            headerArrow = new ImageView(context);
            Drawable d =Skin.toDrawable(pullIconName);
            headerArrow.setImageDrawable(d);
            params = new LayoutParams(arrowSize, arrowSize);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            headerArrow.setLayoutParams(params);
            headerLayout.addView(headerArrow);
            headerArrow.setVisibility(View.GONE);
            this.headerTextMode = 1;
        } else if (this.orientation == 1) {
            /* Create Header Views*/
            headerLayout = new LinearLayout(context);
            headerLayout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            headerLayout.setLayoutParams(params);
            headerArrow = new ImageView(context);
            Drawable d =Skin.toDrawable(nextIconName);
            headerArrow.setImageDrawable(d);
            params = new LayoutParams(arrowSize, arrowSize);
            params.gravity = Gravity.CENTER_VERTICAL;
            headerArrow.setLayoutParams(params);
            headerLayout.addView(headerArrow);

        }
        if (this.orientation == 0) {
            footerLayout = new LinearLayout(context);
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            footerLayout.setLayoutParams(params);
            LinearLayout layout = null;
            layout = new LinearLayout(context);
            layout.setBackgroundColor(Color.argb(255, 234, 243, 248)); //Default color
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            footerText = new TextView(context);
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            footerText.setLayoutParams(params);
            footerText.setGravity(Gravity.CENTER_HORIZONTAL);
            footerText.setTextColor(getResources().getColor(android.R.color.black));
            footerText.setText(pushText);
            layout.addView(footerText);
            footerLayout.addView(layout);
            footerArrow = new ImageView(context);
            Drawable d =Skin.toDrawable(pushIconName);
            footerArrow.setImageDrawable(d);
            params = new LayoutParams(arrowSize, arrowSize);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            footerArrow.setLayoutParams(params);
            footerLayout.addView(footerArrow);
            footerArrow.setVisibility(View.GONE);
            this.footerTextMode = 1;
        } else if (this.orientation == 1){
            footerLayout = new LinearLayout(context);
            footerLayout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            footerLayout.setLayoutParams(params);
            footerArrow = new ImageView(context);
            Drawable d =Skin.toDrawable(prevIconName);
            footerArrow.setImageDrawable(d);
            params = new LayoutParams(arrowSize, arrowSize);
            params.gravity = Gravity.CENTER_VERTICAL;
            footerArrow.setLayoutParams(params);
            footerLayout.addView(footerArrow);
        }

        LayoutParams params;
        // Add Header and footer if enabled
        if (headerEnabled) {
            // Order inside this layout is header at index 0, then the content with weight 1 to
            // fill the remaining space, then the footer appended last.
            addView(headerLayout, 0); // Add to top
            // The strip is measured right away, before any layout pass, so its size is known for
            // the padding set at the end of this method.
            measureView(headerLayout); // Measure the header
            headerHeight = headerLayout.getMeasuredHeight();
            headerMeasuredHeight = headerHeight;
            headerWidth = headerLayout.getMeasuredWidth();
            headerMeasuredWidth = headerWidth;
        }
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        addView(this.contentView, params);

        if (footerEnabled) {
            addView(footerLayout, -1); // Add to bottom
            measureView(footerLayout); // Measure the footer
            footerHeight = footerLayout.getMeasuredHeight();
            footerMeasuredHeight = footerHeight;
            footerWidth = footerLayout.getMeasuredWidth();
            footerMeasuredWidth = footerWidth;
        }
        // Negative padding equal to each strip's size pushes the strips outside the visible
        // bounds. Example: a 120 px header gives a top padding of -120.
        if(orientation == 1)
            setPadding(-headerMeasuredWidth, 0, -footerMeasuredWidth, 0);
        else
            setPadding(0, -headerMeasuredHeight, 0, -footerMeasuredHeight);
    }

    /**
     * Helper method to measure specific views.
     * 
     * @param view to be measured.
     */
    private static void measureView(LinearLayout view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        final int lpHeight = p.height;
        final int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Switches the pull/push view to horizontal orientation; the argument is ignored.
     * 
     * @param widgetOrientation orientation of the widget.
     */
    public void setHorizontal(int widgetOrientation) {
        this.orientation = 1;
    }

    /**
     * Rotates the arrow of the current drag direction to reflect the refresh state.
     */
    private void animateArrow() {
        if(!this.animationsEnabled) {
            return;
        }
        switch (direction) {
        case 2:
            if (state == 2) {
                arrowAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else if (state == 0) {
                arrowAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            arrowAnimation.setInterpolator(new LinearInterpolator());
            arrowAnimation.setDuration(250);
            arrowAnimation.setFillAfter(true);
            footerArrow.startAnimation(arrowAnimation);
            break;
        case 1:
        default:
            if (state == 1) {
                arrowAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                arrowAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else if (state == 0) {
                arrowAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            arrowAnimation.setInterpolator(new LinearInterpolator());
            arrowAnimation.setDuration(250);
            arrowAnimation.setFillAfter(true);
            headerArrow.startAnimation(arrowAnimation);
            break;
        }
    }

    /**
     * Before any drag, direction is 0, so the header arrow is the one cleared.
     */
    private void clearArrowAnimation(){
        switch(direction){
            case 2:
                footerArrow.clearAnimation();
                break;
            default:
                headerArrow.clearAnimation();
                break;
        }
    }
    
    /**
     * Must be set before any drag can start, because onInterceptTouchEvent refuses to intercept
     * while it is null.
     */
    public void setListener(ScrollStateListener listener) {
        this.listener = listener;
    }

    /**
     * Null restores the default caption. If the header was in icon mode, it switches back to text
     * mode. The caption on screen changes the next time a drag updates the header text. remeasure
     * keeps the padding equal to the new header size.
     */
    public void setPullText(String release) {
        if(release != null) {
            this.pullText = release;
        } else {
            this.pullText = "Pull to refresh";
        }
        if(this.headerTextMode == 2){
            headerArrow.setVisibility(View.GONE);
            headerText.setVisibility(View.VISIBLE);
            this.headerTextMode = 1;
        }

        remeasure();
    }

    /**
     * Same switch back to text mode as setPullText. This caption appears once a drag passes the
     * header threshold.
     */
    public void setHeaderReleaseText(String release) {
        if(release != null) {
            this.headerReleaseText = release;
        } else {
            this.headerReleaseText = "Release to refresh";
        }
        if(this.headerTextMode == 2){
            headerArrow.setVisibility(View.GONE);
            headerText.setVisibility(View.VISIBLE);
            this.headerTextMode = 1;
        }

        remeasure();
    }

    /**
     * Footer counterpart of setPullText: null restores the default, icon mode switches back to
     * text mode, and the footer is remeasured.
     */
    public void setPushText(String release) {
        if(release != null) {
            this.pushText = release;
        } else {
            this.pushText = "Push to refresh";
        }
        if(this.footerTextMode == 2){
            footerArrow.setVisibility(View.GONE);
            footerText.setVisibility(View.VISIBLE);
            this.footerTextMode = 1;
        }

        remeasure();
    }

    /**
     * Footer counterpart of setHeaderReleaseText, shown once a push passes the footer threshold.
     */
    public void setFooterReleaseText(String release) {
        if(release != null) {
            this.footerReleaseText = release;
        } else {
            this.footerReleaseText = "Release to refresh";
        }
        if(this.footerTextMode == 2){
            footerArrow.setVisibility(View.GONE);
            footerText.setVisibility(View.VISIBLE);
            this.footerTextMode = 1;
        }

        remeasure();
    }

    /**
     * A style that yields a background applies that background, its text colour and its other
     * settings to the header text. A style with no background only restores the default tint. A
     * null style resets to the default styling. In horizontal mode headerText is null, so only the
     * padding is recomputed.
     */
    public void setHeaderStyle(Skin style) {
        this.headerStyle = style;
        if(headerStyle != null) {
            this.headerBackground = headerStyle.createBackground(false);
            if(this.headerText != null) {
                if (this.headerBackground != null){
                    this.headerText.setBackgroundDrawable(this.headerBackground);
                    if(this.headerStyle != null) {
                        this.headerText.setTextColor(this.headerStyle.getTextColor());
                        this.headerStyle.applyTo(this.headerText);
                    }
                }  else {
                    this.headerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
                }
            }
        } else {
            this.headerBackground = null;
            styleTextView(this.headerText);
        }
        remeasure();
    }

    /**
     * Footer counterpart of setHeaderStyle, with the same three outcomes.
     */
    public void setFooterStyle(Skin style) {
        this.footerStyle = style;
        if(footerStyle != null) {
            this.footerBackground = this.footerStyle.createBackground(false);
            if(this.footerText != null) {
                if (this.footerBackground != null){
                    this.footerText.setBackgroundDrawable(this.footerBackground);
                    if(this.footerStyle != null) {
                        this.footerText.setTextColor(this.footerStyle.getTextColor());
                        this.footerStyle.applyTo(this.footerText);
                    }
                }  else {
                    this.footerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
                }
            }
        } else {
            this.footerBackground = null;
            styleTextView(this.footerText);
        }
        remeasure();
    }

    /**
     * Repeats the measuring done in setContentView. Strip children set to GONE take no space in a
     * LinearLayout, so the size follows whichever of text or arrow is visible.
     */
    private void remeasure() {
        // Re-measure header and footer if enabled
        if (headerEnabled) {
            measureView(headerLayout); // Measure the header
            headerHeight = headerLayout.getMeasuredHeight();
            headerMeasuredHeight = headerHeight;
            headerWidth = headerLayout.getMeasuredWidth();
            headerMeasuredWidth = headerWidth;
        }

        if (footerEnabled) {
            measureView(footerLayout); // Measure the footer
            footerHeight = footerLayout.getMeasuredHeight();
            footerMeasuredHeight = footerHeight;
            footerWidth = footerLayout.getMeasuredWidth();
            footerMeasuredWidth = footerWidth;
        }
        if(orientation == 1)
            setPadding(-headerMeasuredWidth, 0, -footerMeasuredWidth, 0);
        else
            setPadding(0, -headerMeasuredHeight, 0, -footerMeasuredHeight);
    }

    /**
     * Restores the default text styling.
     */
    private void styleTextView(TextView view) {
        if(view == null) {
            return;
        }
        view.setTextColor(getResources().getColor(android.R.color.black));
        view.setTextSize(14);
        view.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        view.setBackgroundColor(Color.argb(255, 234, 243, 248)); //Default color
    }

    /**
     * Set the icon of PullToRefreshView header.
     */
    public void setHeaderIcon(String iconName) {

        if (iconName != null) {
            this.headerIconName = iconName;
            if (orientation == 0) {
                headerArrow.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.GONE);
                this.headerTextMode = 2;
            }
        } else {
            this.headerIconName = nextIconName;
            if (orientation == 0) {
                this.headerIconName = pullIconName;
                headerArrow.setVisibility(View.GONE);
                headerText.setVisibility(View.VISIBLE);
                this.headerTextMode = 1;
            }
        }
            Drawable d =Skin.toDrawable(this.headerIconName);
            headerArrow.setImageDrawable(d);
            measureView(headerLayout);
            headerHeight = headerLayout.getMeasuredHeight();
            headerMeasuredHeight = headerHeight;
            headerWidth = headerLayout.getMeasuredWidth();
            headerMeasuredWidth = headerWidth;
            if(orientation == 1)
                setPadding(-headerMeasuredWidth, 0, -footerMeasuredWidth, 0);
            else
                setPadding(0, -headerMeasuredHeight, 0, -footerMeasuredHeight);
    
    }
    
    /**
     * Set the icon of PullToRefreshView footer.
     */
    public void setFooterIcon(String iconName) {
            if (iconName != null) {
                this.footerIconName = iconName;
                if (this.orientation == 0) {
                    footerArrow.setVisibility(View.VISIBLE);
                    footerText.setVisibility(View.GONE);
                    this.footerTextMode = 2;
                }
            } else {
                this.footerIconName = prevIconName;
                if (orientation == 0) {
                    this.footerIconName = pushIconName;
                    footerArrow.setVisibility(View.GONE);
                    footerText.setVisibility(View.VISIBLE);
                    this.footerTextMode = 1;
                }
            }
            Drawable d =Skin.toDrawable(this.footerIconName);
            footerArrow.setImageDrawable(d);
            measureView(footerLayout);
            footerHeight = footerLayout.getMeasuredHeight();
            footerMeasuredHeight = footerHeight;
            footerWidth = footerLayout.getMeasuredWidth();
            footerMeasuredWidth = footerWidth;
            if(orientation == 1)
                setPadding(-headerMeasuredWidth, 0, -footerMeasuredWidth, 0);
            else
                setPadding(0, -headerMeasuredHeight, 0, -footerMeasuredHeight);
    }

    /**
    * Enable or disable the arrow rotation animations.
    * @param value to enable/disable animations.
    */
    public void setAnimationsEnabled(boolean value) {
       animationsEnabled = value;
    }
}
