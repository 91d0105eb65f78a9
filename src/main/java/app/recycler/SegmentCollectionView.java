/*
 * A RecyclerView that shows a segment list. It sizes itself from a Lua config or from its first
 * child, keeps a sticky section header pinned over the rows, settles drag gestures with its
 * parent, and runs pull- and push-to-refresh rows. Each onMeasure clears currentHeaderPosition and
 * calls updateHeader, which rebuilds the pinned header. dispatchDraw draws that header last, and
 * dispatchTouchEvent offers touches on it to the header first. onInterceptTouchEvent records
 * downX/downY and prevX/prevY, and onTouchEvent compares later moves against them to decide when
 * the parent gets the gesture back. getHeaderView and getFooterView build the refresh rows only
 * after setRefreshHandler; the refresh methods that cast headerLayout or footerLayout need those
 * rows to exist.
 */
package app.recycler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import app.segment.DragListener;
import app.segment.ScrollEventHandler;
import com.solvavo.api.util.RoundedDrawable;
import app.animation.FlexNativeView;
import app.segment.SegAdapterBase;
import com.solvavo.vm.LuaTable;

public class SegmentCollectionView extends RecyclerView implements PullRefreshView, MarginLayoutView, BackgroundStyledView {
    /**
     * Set by setWrapHeight; when it is true, the shared params height is set to WRAP_CONTENT.
     */
    private boolean wrapHeight = false;
    private boolean headerVisible;
    /**
     * The last HeaderDecoration passed to addItemDecoration, or null until one is added;
     * getTopOffset asks it for the top section position.
     */
    private HeaderDecoration headerDecoration = null;
    /**
     * Pixel size resolved from luaConfig in onMeasure; dispatchDraw clips drawing to this
     * rectangle.
     */
    private int viewHeight;
    private int viewWidth;
    private HeaderAdapter headerAdapter;
    private View headerView;
    /**
     * Adapter position (itemOffset included) of the header now pinned, or -1 for none; a different
     * position makes updateHeader attach a new header view.
     */
    private int currentHeaderPosition = -1;
    /**
     * Parsed from luaConfig's width and height entries on every measure; if either is NOT_SET, the
     * config sizing in onMeasure and the clip in dispatchDraw are both skipped.
     */
    private long widthDim;
    private long heightDim;
    private LuaTable luaConfig;
    /**
     * The one params object this view reuses: the setters change its fields, and applyLayoutParams
     * or setHeight installs it.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Filled by storeMargins, which copies every entry of the array it is given, so that array may
     * hold at most four values.
     */
    private int[] margins = new int[4];
    /**
     * Lets applyLayoutParams install the params only the first time it is called.
     */
    private boolean layoutApplied = false;
    private boolean isRefreshing = false;
    boolean handled;
    /**
     * down* is the gesture origin, recorded on ACTION_DOWN; prev* is the last move sample. Total
     * travel is measured from down*, the latest step from prev*.
     */
    private float downY;
    private float downX;
    private float prevX;
    private float prevY;
    /**
     * Number of rows placed before the data rows. Header lookups add it to visible positions,
     * showHeader raises it by one, setItemCount replaces it and cleanup sets it back to 0.
     */
    int itemOffset = 0;
    private PullController pullController;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private String pullLabel = "Pull to refresh";
    private String releaseLabel = "Release to refresh";
    private String pushLabel = "Push to refresh";
    private String pushReleaseLabel = "Release to refresh";
    /**
     * Measured height of the pull row, stored by showHeader; a top margin of minus this value
     * keeps the row just out of view.
     */
    private int headerMargin = 0;
    private int footerMargin = 0;
    RefreshListener refreshListener;
    private RecyclerView.OnScrollListener refreshScrollListener;
    /**
     * Both getters read a default size from the flex unit table, by key.
     */
    public final long getSegUIWidth()
    {
        return FlexNativeView.FlexUnits.getDefaultSize("SegUIWidth");
        
    }
    public final long getSegUIHeight()
    {
        return FlexNativeView.FlexUnits.getDefaultSize("SegUIHeight");
        
    }

    public static final int[] SELECTED_STATE = { android.R.attr.state_selected };
    public static final int[] ENABLED_STATE = { android.R.attr.state_enabled };
    public static final int[] PRESSED_STATE = { android.R.attr.state_pressed };
    private static final int[] FOCUSED_STATE = { android.R.attr.state_focused };

    /**
     * A HeaderDecoration is kept as the one that knows the top section; any other decoration
     * (the segment's dividers) is only added.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        this.headerDecoration = decor instanceof HeaderDecoration ? (HeaderDecoration) decor : this.headerDecoration;
        super.addItemDecoration(decor);
    }

    public final void applyVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Turns off fading edges and overscroll effects, uses MATCH_PARENT params, and derives a touch
     * slop that is smaller than the platform's.
     */
    public SegmentCollectionView(Context context) {
        super(context); 
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setClipChildren(true);
        setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        // MATCH_PARENT in both directions, with a 2px margin on every side until
        // setLayoutMargins replaces it.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); 
        layoutParams.bottomMargin = layoutParams.rightMargin = layoutParams.topMargin = layoutParams.leftMargin = 2;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());

        // The slop is a fraction of the scaled system slop: half above xhigh density, 0.4 above
        // high up to xhigh, and 0.3 at high or below. Example: a scaled slop of 24px on an xxhigh
        // screen gives 12px, and on an hdpi screen 7px.
        int densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        touchSlop = configuration.getScaledTouchSlop();
        if (densityDpi > DisplayMetrics.DENSITY_XHIGH)
            touchSlop = ((int) (configuration.getScaledTouchSlop() * 0.5));
        else if ((densityDpi <= DisplayMetrics.DENSITY_XHIGH) && (densityDpi > DisplayMetrics.DENSITY_HIGH))
            touchSlop = ((int) (configuration.getScaledTouchSlop() * 0.4));
        else
            touchSlop = ((int) (configuration.getScaledTouchSlop() * 0.3));
    }

    /**
     * Calls after the first return at once, so later edits to the shared params show only through
     * setHeight or a layout pass.
     */
    public final void applyLayoutParams() {
        if (layoutApplied) {
            return;
        }

        setLayoutParams(layoutParams);
        layoutApplied = true;
    }

    /**
     * Clears the state tied to one binding: the offset, the pinned header and its scroll listener,
     * the refresh scroll listener, the focus listener, the refresh rows and the gesture handler.
     * Because the rows are dropped, getHeaderView and getFooterView build new ones the next time
     * they are called.
     */
    public final void cleanup() {
        this.itemOffset = 0;
        resetHeader();
        if (refreshScrollListener != null)
            removeOnScrollListener(refreshScrollListener);
        setOnFocusChangeListener(null);
        clearDisappearingChildren();
        headerLayout = null;
        footerLayout = null;
        gestureListener = null;
    }

    /**
     * Index order is left, top, right, bottom. Only the shared params change here; they take
     * effect once installed.
     */
    public final void setLayoutMargins(int[] margins) {
        layoutParams.leftMargin = margins[0];
        layoutParams.topMargin = margins[1];
        layoutParams.rightMargin = margins[2];
        layoutParams.bottomMargin = margins[3];
    }

    public final void storeMargins(int[] margins) {
        for (int i = 0; i < margins.length; i++) {
            this.margins[i] = margins[i];
        }
    }

    /**
     * Installs the params with the new height, then posts a LayoutRunnable so that requestLayout
     * runs again on a later turn of the UI thread.
     */
    public final void setHeight(int height) {
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        post(new LayoutRunnable(this));
    }

    public final boolean isWrapHeight() {
        return wrapHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Passes true to createBackground (applySkin passes false); a null skin removes the
     * background.
     */
    public final void applyBackground(Skin style) {         
    	if(style!=null){
    	    setBackgroundDrawable(style.createBackground(true));
    	}
    	else{
    	    setBackgroundDrawable(null);
    	}
    }

    /**
     * Makes the view the pinned header. A FlexNativeView is first marked sticky and given the
     * list's height; then the view is measured at the list's exact width with unbounded height and
     * laid out at the top-left. It is not added as a child here, so dispatchDraw and
     * dispatchTouchEvent handle it directly.
     */
    private void attachHeaderView(View headerView) {
        if (headerView == null)
            return;   
        this.headerView = headerView;
        if(this.headerView instanceof FlexNativeView){
            ((FlexNativeView)this.headerView).setStickyHeader(true);  
            ((FlexNativeView)this.headerView).setAvailableHeight(this.getMeasuredHeight());
        }
        
        measureChild(this.headerView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerView.layout(0, 0, this.headerView.getMeasuredWidth(), this.headerView.getMeasuredHeight());
    }

    /**
     * After this, the next updateHeader builds a header again from scratch; scrollListener is also
     * detached.
     */
    public final void resetHeader() {
        this.headerView = null;
        this.currentHeaderPosition = -1;
        removeOnScrollListener(this.scrollListener);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // When the config sets both width and height, they are resolved against the parent's
        // measured size and passed to the layout manager as its viewport. This casts the parent to
        // View and the layout manager to SpanLayoutManager.
        if (luaConfig != null){
    		this.widthDim = FlexNativeView.FlexUnits.parse(luaConfig.getTable("width"));
    		this.heightDim = FlexNativeView.FlexUnits.parse(luaConfig.getTable("height"));
    	    if(this.widthDim != FlexNativeView.FlexUnits.NOT_SET && this.heightDim != FlexNativeView.FlexUnits.NOT_SET){
    	        this.viewWidth = (int) FlexNativeView.FlexUnits.resolve(widthDim, FlexNativeView.FlexUnits.UNIT_DEFAULT, ((View)(this.getParent())).getMeasuredWidth() );
    	        this.viewHeight = (int) FlexNativeView.FlexUnits.resolve(heightDim, FlexNativeView.FlexUnits.UNIT_DEFAULT, ((View)(this.getParent())).getMeasuredHeight());
    	        ((SpanLayoutManager)this.getLayoutManager()).setViewportSize(this.viewWidth, this.viewHeight);	
    	    }
        }
        super.onMeasure(widthSpec, heightSpec);
        // Outside a FlexNativeView, an UNSPECIFIED axis is sized from the first child alone. With
        // no children that axis measures 0. A bounded axis uses the size from the spec.
        if (!(((Object) this.getParent()) instanceof FlexNativeView)){
            RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
            if (layoutManager != null) {
                int widthMode = MeasureSpec.getMode(widthSpec);
                int heightMode = MeasureSpec.getMode(heightSpec);
                int widthSize = MeasureSpec.getSize(widthSpec);
                int heightSize = MeasureSpec.getSize(heightSpec);
                int width = 0;
                int height = 0;
                int childCount = this.getChildCount();
                if (childCount > 0 && (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED)) {
                    final View child = this.getChildAt(0);
                    width = child.getMeasuredWidth();
                    height = child.getMeasuredHeight();
                }
                // Example: a width spec of EXACTLY 720 with an UNSPECIFIED height and a first row
                // measured at 720x96 gives 720x96; with no children the same specs give 720x0.
                width = widthMode == MeasureSpec.UNSPECIFIED ? width : widthSize;
                height = heightMode == MeasureSpec.UNSPECIFIED ? height : heightSize;
                this.setMeasuredDimension(width, height);
            }
        }
        
        // Clearing the position forces updateHeader to attach the header view again on every
        // measure. The cast needs a LinearLayoutManager, and subtracting itemOffset turns the
        // first visible adapter position into a data position.
        this.currentHeaderPosition = -1;
        if (this.headerAdapter != null)
            updateHeader(((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition() - this.itemOffset);
    }

    /**
     * Classifies a data position. It returns 0 when the position is negative, there is no header
     * adapter, there are no rows, or no header comes before it; 2 when the row is itself a header;
     * and 1 when it lies inside a section. itemOffset is added back because the adapter counts
     * adapter positions. Example: with itemOffset 1 and headers at 1 and 5, position 4 maps to 5
     * and gives 2, and position 2 maps to 3 (header 1) and gives 1.
     */
    int sectionHeaderAtTop(int position) {
        if ((position < 0) || (this.headerAdapter == null) || (this.getChildCount() == 0))
            return 0;
        int headerAt = this.headerAdapter.getHeaderPosition(position + this.itemOffset);
        if (headerAt == -1) {
            return 0;
        }

        return ((headerAt != -1) && (position + this.itemOffset == headerAt)) ? 2 : 1;
    }

    /**
     * The classification looks at the row just below the top one. If that next row is a header
     * (case 2), the pinned header moves up by however much the top row's bottom falls short of the
     * header's height, so the incoming header appears to push it off. Otherwise (case 1) the
     * current section's header sits at y 0, and case 0 hides it.
     */
    public final void updateHeader(int firstVisibleItemPosition) {
        if ((firstVisibleItemPosition < 0) || (this.headerAdapter == null)) {
            this.headerVisible = false;
            return;
        }
        switch (sectionHeaderAtTop(firstVisibleItemPosition + 1)) {
            case 1 :
                if (this.headerAdapter == null)
                    return;
                // A new header view is built only when the section changes; within the same
                // section, a view that a push had moved is put back at the top.
                int headerPos = this.headerAdapter.getHeaderPosition(firstVisibleItemPosition + this.itemOffset);
                View header;
                if (this.currentHeaderPosition != headerPos) {
                    header = this.headerAdapter.getHeaderView(firstVisibleItemPosition + this.itemOffset);
                    if (header != null)
                        attachHeaderView(header);
                } else if ((this.headerView != null) && (this.headerView.getTop() != 0)) {
                    this.headerView.layout(0, 0, this.headerView.getMeasuredWidth(), this.headerView.getMeasuredHeight());
                }
                this.currentHeaderPosition = headerPos;
                this.headerVisible = true;
                break;
            case 2 :
                if (this.headerAdapter == null)
                    return;
                // If nothing is pinned yet, a header is attached first so that headerHeight below
                // is not 0.
                if ((this.headerView == null) && ((header =this.headerAdapter.getHeaderView(firstVisibleItemPosition + this.itemOffset)) != null)) {
                    attachHeaderView(header);
                    this.headerVisible       = true;
                }
                // Child 0 is the top row on screen, and its bottom sets the push. Example: a
                // header 80px tall and a top row ending at 50 give y = -30, so the header is drawn
                // from -30 to 50, meeting the next header's top.
                View nextHeader = getChildAt(0);
                if (nextHeader == null)
                    break;
                int bottom = nextHeader.getBottom();
                int headerHeight = this.headerView != null ? this.headerView.getHeight() : 0;
                int y = 0;
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                }
                // A section change here attaches the new section's header before the offset is
                // applied.
                headerPos = this.headerAdapter.getHeaderPosition(firstVisibleItemPosition + this.itemOffset);
                if ((this.currentHeaderPosition != headerPos) && ((header = this.headerAdapter.getHeaderView(firstVisibleItemPosition + this.itemOffset)) != null)) {
                    attachHeaderView(header);
                }
                if ((this.headerView != null) && (this.headerView.getTop() != y)) {
                    this.headerView.layout(0, y, this.headerView.getMeasuredWidth(), y + this.headerView.getMeasuredHeight());
                }
                this.currentHeaderPosition = headerPos;
                this.headerVisible       = true;
                break;
            case 0 :
                this.headerVisible = false;
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * A ScrollListener bound to this list; resetHeader detaches it.
     */
    public RecyclerView.OnScrollListener scrollListener = new ScrollListener(this);

    /**
     * Clips to the config size when both dimensions are set and to a rounded background's path,
     * draws the rows, then draws the pinned header last so it lies on top. A StateListDrawable is
     * replaced by its current drawable first so that a rounded drawable inside it is found. An
     * exception from clipPath is caught, and drawing continues without that clip.
     */
    protected void dispatchDraw(Canvas canvas) {
        if ((this.luaConfig != null) && (this.widthDim != FlexNativeView.FlexUnits.NOT_SET) && (this.heightDim != FlexNativeView.FlexUnits.NOT_SET)) {
            Rect rect = new Rect(0, 0, this.viewWidth, this.viewHeight);
            canvas.clipRect(rect);
        }
        Drawable drawable = getBackground();
        if ((drawable != null) && ((drawable instanceof StateListDrawable)))
            drawable = ((StateListDrawable) drawable).getCurrent();
        if ((drawable != null) && ((drawable instanceof RoundedDrawable)))
            try {
                canvas.clipPath(((RoundedDrawable) drawable).getPath());
            } catch (Exception e) {
            }
        super.dispatchDraw(canvas);
        if ((this.headerVisible) && (this.headerView != null))
            drawChild(canvas, this.headerView, getDrawingTime());
    }
    /**
     * Set once in the constructor; it is the minimum travel, in pixels, before a move counts as a
     * drag along an axis.
     */
    private int touchSlop;
    /**
     * Decides, during a gesture, whether the list or its parent handles it. On down it records the
     * origin and asks the parent not to intercept. On a move that runs mainly across the list's
     * axis, it lets the parent intercept again and declines the event. listType picks the axis
     * check.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The widget's drag handler gets every event that reaches this method, before any decision
        // is made.
        if(gestureListener!=null)
            gestureListener.handleTouchEvent(ev);
        
        float curY = ev.getY();
        float curX = ev.getX();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            prevY = curY;
            downY = curY;
            prevX = curX;
            downX = curX;
            ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(true);
          break;

        case MotionEvent.ACTION_MOVE:
          // dx and dy are total travel from the down point; definite_dx and definite_dy are the
          // step since the last sample. A release needs the total and the step to favour the same
          // axis and the total to pass the slop. Example: slop 12, down at (0,0), previous (20,3),
          // now (30,5): dx 30 > dy 5, step 10 > 2, and 30 > 12.
          int dy = (int) Math.abs(curY - downY);
          int dx = (int) Math.abs(curX - downX);
          int definite_dy = (int) Math.abs(curY - prevY);
          int definite_dx = (int) Math.abs(curX - prevX);

          int layoutMgrIndex = listType();
          boolean forwardScroll = canScrollForwardList();
          boolean backScroll = canScrollBackwardList();
          
          // Type 2 gives sideways drags to the parent. It intercepts vertical drags beyond the
          // slop only while canScrollBackwardList is true.
          if(layoutMgrIndex == 2){
              if((dx > dy) && (definite_dx > definite_dy) && (dx > touchSlop)){
                  ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                  return false;
              }
              else{
                  if((dy > touchSlop) && backScroll){
                      return true;
                  }
              }
          }
          else if(layoutMgrIndex == 1){
              // Type 1 mirrors this: vertical drags go to the parent, and sideways drags are
              // intercepted while canScrollForwardList is true.
              if((dy > dx) && (definite_dy > definite_dx) && (dy > touchSlop)){
                  ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                  return false;
              }
              else{
                  if((dx > touchSlop) && forwardScroll){
                      return true;
                  }
              }
          }
          else if(layoutMgrIndex == 3){

              // Type 3 never intercepts here. It only releases horizontal drags when
              // scrollOrientation is 2, and vertical drags when it is 3.
              int orientation = ((SpanLayoutManager)getLayoutManager()).scrollOrientation;
              if((dx > dy) && (definite_dx > definite_dy) && (dx > touchSlop) && (orientation == 2)){
                  ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                  return false;
              }
              else if((dy > dx) && (definite_dy > definite_dx) && (dy > touchSlop) && (orientation == 3)){
                  ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                  return false;
              }
          }

          // prev* moves only on moves that reach this point, so a move that returned early leaves
          // the older sample in place.
          prevY = curY;
          prevX = curX;
          
          break;
        }

        // Down events, and moves that settled nothing, fall through to RecyclerView's own
        // intercept logic.
        return super.onInterceptTouchEvent(ev);
      }     
    /**
     * Lets the list scroll a drag it owns and hands the drag to the parent once the list cannot
     * move further that way. An ACTION_UP in pull-controller state 1 first sends onAction(2, -1,
     * -1). States 0 and 1 pass straight to RecyclerView.
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        if(pullController != null && pullController.getState() == 1 && event.getAction() == MotionEvent.ACTION_UP)
            pullController.onAction(2, -1, -1);
        // Without an adapter or rows, the event goes to RecyclerView unchanged; only moves are
        // considered for hand-back.
        if(this.getAdapter()!=null && this.getChildCount()>0)
        {
            if(pullController!= null && (pullController.getState() == 0 || pullController.getState() == 1))
                return super.onTouchEvent(event);
        
            if(event.getAction() == MotionEvent.ACTION_MOVE && this.getParent()!=null)
            {    
                float curY = event.getY();
                float curX = event.getX();
                int dy = (int) Math.abs(curY - downY);
                int dx = (int) Math.abs(curX - downX);
                
                int definite_dy = (int) Math.abs(event.getY() - prevY);
                int definite_dx = (int) Math.abs(event.getX() - prevX);
                
                int childCount = this.getChildCount();
                // An adapter that reports no items releases the parent and declines the move.
                if(childCount == 0 || this.getLayoutManager()==null || this.getAdapter()==null || this.getAdapter().getItemCount() == 0)
                {
                    if(this.getParent()!=null)
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                   return false;
                }
                int layoutMgrIndex = listType();

                // For type 2, a list that cannot scroll backward hands every move to the parent,
                // in either direction; a sideways drag past the slop does too.
                if(layoutMgrIndex == 2){
                    boolean backScroll = canScrollBackwardList();
                    if(((dx > dy) && (definite_dx > definite_dy) && (dx > touchSlop)) || !backScroll){
                        ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                else if(layoutMgrIndex == 1){
                    // For type 1, a vertical drag past the slop, or a list that cannot scroll
                    // forward, hands the move to the parent.
                    boolean forwardScroll = canScrollForwardList();
                    if(((dy > dx) && (definite_dy > definite_dx) && (dy > touchSlop)) || !forwardScroll){
                        ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                else if(layoutMgrIndex == 3){
                    int orientation = ((SpanLayoutManager)getLayoutManager()).scrollOrientation;
                    // With orientation 2, the gesture is released by a sideways drag past the
                    // slop, a downward finger step while at the top edge, or an upward step while
                    // at the bottom edge.
                    if(orientation == 2)
                    {    
                        int diff_dy = (int) (curY - prevY);
                        if(((dx > dy) && (definite_dx > definite_dy) && (dx > touchSlop)) || 
                                (diff_dy > 0 && ((SpanLayoutManager)getLayoutManager()).isAtTopEdge()) ||
                                (diff_dy < 0 && ((SpanLayoutManager)getLayoutManager()).isAtBottomEdge())){
                            ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }
                    else if(orientation == 3)
                    {
                        // With orientation 3, the same is done across the other axis: a vertical
                        // drag, a rightward step at the left edge, or a leftward step at the right
                        // edge.
                        int diff_dx = (int) (curX - prevX);
                        if(((dy > dx) && (definite_dy > definite_dx) && (dy > touchSlop)) || 
                                (diff_dx > 0 && ((SpanLayoutManager)getLayoutManager()).isAtLeftEdge()) ||
                                (diff_dx < 0 && ((SpanLayoutManager)getLayoutManager()).isAtRightEdge()))
                        {
                            ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else {
                        // Any other orientation scrolls both ways, so a drag is released only when
                        // it is clearly along one axis and the list is already at the edge it is
                        // moving toward.
                        int diff_dx = (int) (curX - prevX);
                        if ((dx > dy) && (definite_dx > definite_dy) && (dx > touchSlop)) {
                            if (((diff_dx > 0) && ((SpanLayoutManager) getLayoutManager()).isAtLeftEdge())
                                    || ((diff_dx < 0) && ((SpanLayoutManager) getLayoutManager()).isAtRightEdge())) {
                                ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                                return false;
                            }
                        }

                        int diff_dy = (int) (curY - prevY);

                        if((dy > dx) && (definite_dy > definite_dx) && (dy > touchSlop))
                        {
                            if (((diff_dy > 0) && ((SpanLayoutManager) getLayoutManager()).isAtTopEdge()) || ((diff_dy < 0) && ((SpanLayoutManager) getLayoutManager()).isAtBottomEdge())) {
                                ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                                return false;
                            }
                        }
                    }    
                    
                }

                prevX = event.getX();
                prevY = event.getY();
            
            }
        }
            // Everything not declined above scrolls the list as usual.
            return super.onTouchEvent(event);
    }
    /**
     * Set by setGestureListener and cleared by cleanup; while set, onInterceptTouchEvent passes it
     * every event.
     */
    public DragEventHandler gestureListener;

    /**
     * This and notifyReachEnd only write a log line while the debug flag is on.
     */
    public final void notifyReachBegin() {
        if (KonyMain.DEBUG) {
            Log.d("KonyCollectionView", " Reaching Begining callback");
        }
    }

    public final void notifyReachEnd() {
        if (KonyMain.DEBUG) {
            Log.d("KonyCollectionView", " Reaching End callback");
        }
    }

    public final void onPullUpdate() {
    }

    public final void onPullComplete() {
    }

    /**
     * Shows the pull row's text for a state: 1 shows the pull label, 2 the release label, and 3
     * the refreshing text, also calling onPullToRefresh(0). Any other value blanks the label.
     * headerLayout is cast and used without a null check.
     */
    public final void setPullState(int pullState) {
        String text = "";
        switch (pullState) {
            case 1 :
                text = this.pullLabel;
                break;
            
            case 2 :
                text = this.releaseLabel;
                break;
            
            case 3 :
                text = "Refresh .. ";

                if (KonyMain.DEBUG)
                    Log.d("KonyCollectionView", " Pull to Refresh callback");
                ((PullRefreshHandler)this.headerLayout).onPullToRefresh(0);
                break;
        }
        
        ((RefreshLayout) this.headerLayout).label.setText(text);

    }

    /**
     * The same for the push row with states 5, 6 and 7; 7 calls onPushToRefresh(4), and other
     * values blank the label.
     */
    public final void setPushState(int pushState) {
        String text = "";
        switch (pushState) {
            case 5 :
                text = this.pushLabel;
                break;
            
            case 6 :
                text = this.pushReleaseLabel;
                break;
            
            case 7 :
                text = "Refresh .. ";
                if (KonyMain.DEBUG)
                    Log.d("KonyCollectionView", " Push to Refresh callback");
                ((PullRefreshHandler)this.footerLayout).onPushToRefresh(4);
                break;
        }
        ((RefreshLayout) this.footerLayout).label.setText(text);

    }

    /**
     * Turns a drag distance into the pull row's top margin. The row rests at -headerMargin, and
     * newMargin = -diff - headerMargin. Example: headerMargin 120 and diff -40 give 40 - 120 =
     * -80, so 40px of the row shows. A zero diff, or pull to refresh being off, leaves the margin
     * unchanged.
     */
    public final void adjustHeaderMargin(int diff) {
        if ((((PullRefreshConfig)this.headerLayout).isPullToRefreshEnabled()) && (diff != 0)) {
            if (KonyMain.DEBUG)
                Log.d("KonyCollectionView", " -------- diff value --- " + diff);
            int margin = -diff;

            int newMargin = margin - this.headerMargin;
            if (KonyMain.DEBUG) {
                Log.d("KonyCollectionView", " -------- new margin value --- " + newMargin);
            }
            setHeaderMargin(newMargin);
        }
    }

    /**
     * Only the top margin is set. The row's params must be MarginLayoutParams, and requestLayout
     * moves it.
     */
    private void setHeaderMargin(int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.headerLayout.getLayoutParams();
        params.setMargins(0, margin, 0, 0);
        this.headerLayout.setLayoutParams(params);
        requestLayout();
    }

    /**
     * Applies the margin as given, and only while push to refresh is enabled.
     */
    public final void updateFooterMargin(int margin) {
        if (!((PullRefreshConfig)this.footerLayout).isPushToRefreshEnabled())
            return;
        setFooterMargin(margin);
    }

    /**
     * Sets only the bottom margin, then asks for a layout.
     */
    private void setFooterMargin(int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.footerLayout.getLayoutParams();
        params.setMargins(0, 0, 0, margin);
        this.footerLayout.setLayoutParams(params);
        requestLayout();
    }

    public static void noOp() {
    }

    /**
     * Measures a refresh row on its own, outside any parent. Missing params count as MATCH_PARENT
     * by WRAP_CONTENT. A zero unspecified parent spec leaves the width unbounded unless lp.width
     * is fixed. Height is exact only for a positive fixed height and unbounded otherwise.
     * showHeader and showFooter read the result.
     */
    private static void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int childHeightSpec;
        if (lp.height > 0)
            childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Calls release on the adapter, empties the recycled view pool and resets a span layout, so
     * rows are built again under the new configuration. Any adapter set on this list is cast to
     * SegAdapterBase.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getAdapter() != null) {
            SegAdapterBase adp = (SegAdapterBase) this.getAdapter();
            if (adp != null) {
                adp.release();
                this.getRecycledViewPool().clear();
                if (this.getLayoutManager() instanceof SpanLayoutManager) ((SpanLayoutManager)this.getLayoutManager()).resetLayout();
            }
        }
    }

    /**
     * With pull to refresh on, it returns 0 when a second child exists and -1 otherwise, without
     * looking at its position. With it off, it returns how far the first child's top sits below
     * the top padding, or 0 with no children.
     */
    private int getHeaderOffset()
    {
            if (((PullRefreshConfig)this.headerLayout).isPullToRefreshEnabled())
            {
                View child = getChildAt(1);
                if (child != null)
                {
                    
                    return 0;
                }
                return -1;
            }
            View child = getChildAt(0);
            if (child != null) {
                return child.getTop() - getPaddingTop();
            }
            return 0;
    }

    /**
     * With pull to refresh on, a fully visible position 0 counts as the top; otherwise the second
     * child is tested and the first skipped. With it off, the first child is tested. The tested
     * child's top must equal the top padding exactly.
     */
    public final boolean isAtTop()
    {
    	    View child=null;
            if (((PullRefreshConfig)this.headerLayout).isPullToRefreshEnabled())
            {
                LinearLayoutManager mgr = (LinearLayoutManager) this.getLayoutManager();
                int firstCompletelyVisibleItem = mgr.findFirstCompletelyVisibleItemPosition();
                if(firstCompletelyVisibleItem==0)
                	return true;
                child = getChildAt(1);
                
            }
            else
                child = getChildAt(0);
        
            if(child!= null)
        {
            int offset = child.getTop() - getPaddingTop();
                return offset == 0;
            }
        
            return false;
    }

    /**
     * count is one past the last attached position. Example: 10 items, first visible 4 and 6
     * children give 10 == total. With push to refresh on, that alone returns true and shows the
     * footer; otherwise the last child must fit. With push on, a count one short of total also
     * goes to the last-child check.
     */
    public final boolean isAtBottom()
    {
            LinearLayoutManager mgr = (LinearLayoutManager) this.getLayoutManager();
            int count = mgr.getChildCount() + mgr.findFirstVisibleItemPosition();
            int total = mgr.getItemCount();
            if (count == total)
            {
                if (((PullRefreshConfig)this.footerLayout).isPushToRefreshEnabled())
                {
                    footerLayout.setVisibility(View.VISIBLE);
                    return true;
                }
                else
                {
                    return isLastItemVisible();
                }
            }
        else if (((PullRefreshConfig)this.footerLayout).isPushToRefreshEnabled() && (count == (total - 1)))
        {
            return isLastItemVisible();
        }
            return false;
    }

    private boolean isLastItemVisible()
    {
            LinearLayoutManager mgr = (LinearLayoutManager) this.getLayoutManager();
            // With no attached child there is nothing to check, so the result is false.
            View child = mgr.getChildAt(mgr.getChildCount()-1);
            if(child==null)
            {
                return false;
            }
            // The last child counts as visible only when its bottom is at or above the
            // layout manager's height.
            if (child.getBottom() <= mgr.getHeight())
            {
                // When push to refresh is on, a passing check also makes the footer visible.
                if (((PullRefreshConfig)this.footerLayout).isPushToRefreshEnabled())
                {
                    footerLayout.setVisibility(View.VISIBLE);
                }
            return true;
            }
            return false;
    }

    /**
     * -1 stands for a list with no children.
     */
    public final int getFirstChildHeight()
    {
        View child = getChildAt(0);
        if (child != null) {
            return child.getHeight();
        }
        return -1;
    }

    /**
     * Pushes the pull row up by its own height plus headerMargin; with both at 120 the top margin
     * becomes -240. When pull to refresh is on, position 0 is first visible, and the first child
     * is taller than headerMargin, it then scrolls to position 0.
     */
    public final void collapseHeader()
    {
        setHeaderMargin(-(this.headerLayout.getHeight() + this.headerMargin));
        if ((((PullRefreshConfig)this.headerLayout).isPullToRefreshEnabled()) && (getFirstChildHeight() > this.headerMargin))
        {
            int firstItem = ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition();
            if (firstItem == 0)
            ((LinearLayoutManager)this.getLayoutManager()).scrollToPosition(0);
        }
    }

    /**
     * Measures the pull row and places it just above the list with a top margin of minus its
     * height, which headerMargin keeps for adjustHeaderMargin and collapseHeader. itemOffset grows
     * by one for the row, and each further call adds one more.
     */
    public final void showHeader()
    {
        measureView(this.headerLayout);
        this.headerMargin = this.headerLayout.getMeasuredHeight();
        setHeaderMargin(-this.headerMargin);
        ++itemOffset;
    }

    /**
     * Same for the push row, which stays INVISIBLE until isAtBottom or isLastItemVisible shows it.
     */
    public final void showFooter()
    {
        measureView(this.footerLayout);
        this.footerMargin = this.footerLayout.getMeasuredHeight();
        setFooterMargin(-this.footerMargin);
        this.footerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses the laid-out height plus footerMargin; with a height of 100 and footerMargin 100 the
     * bottom margin becomes -200.
     */
    public final void hideFooter()
    {
        setFooterMargin(-(this.footerLayout.getHeight() + this.footerMargin));
        this.footerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Turning it off leaves whatever height the params already hold.
     */
    public final void setWrapHeight(boolean initWrapHeight)
    {
        this.wrapHeight = initWrapHeight;
        if (initWrapHeight)
            this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * onMeasure reads the config each time; with null, measuring and drawing take the normal path.
     */
    public final void setConfig(LuaTable config)
    {
        this.luaConfig = config;
    }

    /**
     * At first position 0 it returns the header offset. At position 1 it returns the same when the
     * top section is 0 and the second child sits flush with the top padding; otherwise it
     * collapses the pull row and returns 1. Any other first position gives -1.
     */
    public final int getTopOffset()
    {
        int topOffset = -1;
            int firstPosition = ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition();
            if (firstPosition == 0)
            {
                return getHeaderOffset();
            }
            if (firstPosition == 1)
            {
                int topSectionPosition = -1;
                if (this.headerDecoration != null)
                    topSectionPosition = this.headerDecoration.getTopSectionPosition();
               View child = getChildAt(1);
                if ((topSectionPosition == 0) && (child != null) && (child.getTop() - getPaddingTop() == 0))
                {
                return getHeaderOffset();
                }
                collapseHeader();
            return 1;
            }
            return topOffset;
    }

    /**
     * Stores the listener and attaches a RefreshScrollListener bound to this list; cleanup
     * detaches the one stored last.
     */
    public final void setRefreshListener(RefreshListener listener)
    {
        this.refreshListener = listener;
        this.refreshScrollListener = new RefreshScrollListener(this);
        addOnScrollListener(this.refreshScrollListener);
    }

    boolean pushHandled = false;
    /**
     * Touches inside the pinned header, converted with the scroll offset, go to the header first.
     * If it consumes one, the list never sees it, and a consumed ACTION_UP redraws the list. Other
     * touches take the normal RecyclerView path; after that, when a refresh listener exists, down
     * events set pushHandled.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(this.headerView!=null){
            Rect headerRect = new Rect();
            int x = ((int) event.getX()) + getScrollX();
            int y = ((int) event.getY()) + getScrollY();
                this.headerView.getHitRect(headerRect);
            if (headerRect.contains(x,y)){
                boolean processed =this.headerView.dispatchTouchEvent(event);
                if(processed && event.getAction()==MotionEvent.ACTION_UP){
                    invalidate();   
                }
                if(processed)
                    return processed;
            }
        }
        boolean processed = super.dispatchTouchEvent(event);
        if (refreshListener == null)   
            return processed;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pushHandled = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if ((refreshListener != null) && (!pushHandled)) {
                    refreshListener.onScrollEvent(ScrollEvents.TOUCH_END);
                }

                break;
        }

        return processed;
    }

    /**
     * onTouchEvent reads its state; with null, that handling is skipped.
     */
    public final void setPullController(PullController controller) {
        this.pullController = controller;
    }

    // ---- Members the segment widget (RecyclerSegUI) drives ----

    // dynamicImageLoading: rows bound during a fling are bound again once the list comes to rest
    public boolean dynamicImageLoading;
    // set when a layout is asked for while the list is laying out or not attached; the widget posts one later
    public boolean refreshPending;
    private RecyclerView.OnItemTouchListener dragTouchListener;
    private ScrollEventHandler refreshHandler;
    private Skin pullToRefreshSkin;
    private Skin pushToRefreshSkin;

    /**
     * Still forwards the request in every case; onLayout clears the flag after a completed pass.
     */
    @Override
    public void requestLayout() {
        if (isComputingLayout() || !isAttachedToWindow()) {
            refreshPending = true;
        }
        super.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        refreshPending = false;
    }

    /**
     * When the list settles, every visible row from first to last is rebound. Example: rows 3 to 8
     * visible give notifyItemRangeChanged(3, 6). With no rows, first is NO_POSITION and nothing is
     * rebound.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (dynamicImageLoading && state == SCROLL_STATE_IDLE && getAdapter() != null
                && getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();
            if (first != NO_POSITION && last >= first) {
                getAdapter().notifyItemRangeChanged(first, last - first + 1);
            }
        }
    }

    // the layout's list type: a span layout's own; a linear one is 1 (horizontal) or 2 (vertical)
    private int listType() {
        // With no layout manager, or with any other kind, the type is 2.
        RecyclerView.LayoutManager manager = getLayoutManager();
        if (manager instanceof SpanLayoutManager) {
            return ((SpanLayoutManager) manager).getOrientationType();
        }
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL ? 1 : 2;
    }

    /**
     * For a span layout this reports its horizontal scrollability; for a linear one, whether the
     * list can move forward along its own axis.
     */
    private boolean canScrollForwardList() {
        RecyclerView.LayoutManager manager = getLayoutManager();
        if (manager instanceof SpanLayoutManager) {
            return ((SpanLayoutManager) manager).isHorizontalScrollable();
        }
        return listType() == 1 ? canScrollHorizontally(1) : canScrollVertically(1);
    }

    /**
     * For a span layout this reports its vertical scrollability; for a linear one, whether the
     * list can move back along its own axis.
     */
    private boolean canScrollBackwardList() {
        RecyclerView.LayoutManager manager = getLayoutManager();
        if (manager instanceof SpanLayoutManager) {
            return ((SpanLayoutManager) manager).isVerticalScrollable();
        }
        return listType() == 1 ? canScrollHorizontally(-1) : canScrollVertically(-1);
    }

    // A scroll that drives the list from outside: while it runs (state not idle) a span layout
    // anchors at mAnchorCoordinateX/Y, and while it is blocked the list does not scroll.
    public interface Scroller {
        int getState();

        boolean isBlocked();
    }

    public Scroller mScroller;
    public int mAnchorCoordinateX, mAnchorCoordinateY;

    // grid mode: rows are laid side by side; the sticky header is not used then
    public final void setGridMode(boolean grid) {
        if (grid) {
            resetHeader();
        }
    }

    // row reordering by drag: while a row is dragged the parent must not take the gesture away
    public final void setDragListener(final DragListener listener) {
        if (dragTouchListener != null) {
            removeOnItemTouchListener(dragTouchListener);
            dragTouchListener = null;
        }
        if (listener != null) {
            dragTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
                    if (listener.getDragState() != -1 && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            };
            addOnItemTouchListener(dragTouchListener);
        }
    }

    // touches on the list also reach the widget's drag handling (onTouchStart/Move/End, drag events)
    public final void setGestureListener(final LuaWidget widget) {
        this.gestureListener = widget == null ? null : new DragEventHandler() {
            @Override
            public void handleTouchEvent(MotionEvent event) {
                widget.handleDragEvent(event);
            }
        };
    }

    // the sticky section headers: a header row's view and the view type of each position
    public final void setViewProvider(final Listener provider) {
        if (provider == null) {
            this.headerAdapter = null;
            resetHeader();
            return;
        }
        this.headerAdapter = new HeaderAdapter() {
            @Override
            public int getHeaderPosition(int position) {
                for (int i = position; i >= 0; i--) {
                    if (isHeaderType(provider.getItemViewType(i), i)) {
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public View getHeaderView(int position) {
                int headerPosition = getHeaderPosition(position);
                return headerPosition == -1 ? null : provider.getView(headerPosition);
            }

            // a view type is a header type when the provider builds a view for it
            private final android.util.SparseBooleanArray headerTypes = new android.util.SparseBooleanArray();

            // The first position seen with a view type decides, and caches, whether that type is a
            // header. Later positions of the same type reuse the answer without calling the
            // provider, so a type counts as all headers or none.
            private boolean isHeaderType(int viewType, int position) {
                if (headerTypes.indexOfKey(viewType) < 0) {
                    headerTypes.put(viewType, provider.getView(position) != null);
                }
                return headerTypes.get(viewType);
            }
        };
    }

    // how many rows (refresh header, header widgets) come before the data rows
    public final void setItemCount(int count) {
        // Replaces the offset outright, unlike showHeader, which adds one.
        this.itemOffset = count;
    }

    // keeps this many rows' views around (the section-header views are built once)
    public final void preloadRows(int count) {
        setItemViewCacheSize(Math.max(2, count));
    }

    /**
     * Passes only the reached-beginning and reached-end scroll events to the handler, and drops
     * the rest, TOUCH_END among them. The handler also supplies the pull and push switches that
     * getHeaderView and getFooterView read.
     */
    public final void setRefreshHandler(final ScrollEventHandler handler) {
        this.refreshHandler = handler;
        setRefreshListener(new RefreshListener() {
            @Override
            public void onScrollEvent(int event) {
                if (event == ScrollEvents.REACHED_BEGINNING) {
                    handler.onReachingBeginning();
                } else if (event == ScrollEvents.REACHED_END) {
                    handler.onReachingEnd();
                }
            }
        });
    }

    /**
     * True once makeRefreshRows has run, until cleanup drops the rows.
     */
    boolean hasRefreshRows() {
        return headerLayout != null && footerLayout != null;
    }

    // the pull-to-refresh row shown above the data rows, made once pull to refresh is on
    public final View getHeaderView() {
        // Returns null until a handler with pull to refresh on is set; building this row also
        // builds the push row.
        if (refreshHandler == null || !refreshHandler.isPullToRefreshEnabled()) {
            return null;
        }
        makeRefreshRows();
        return headerLayout;
    }

    // the push-to-refresh row shown below the data rows, made once push to refresh is on
    public final View getFooterView() {
        if (refreshHandler == null || !refreshHandler.isPushToRefreshEnabled()) {
            return null;
        }
        makeRefreshRows();
        return footerLayout;
    }

    // both refresh rows are made together (the touch handling reads both), each with its label and skin
    private void makeRefreshRows() {
        // Each row is built only once. It starts with the current pull or push text, and a skin
        // stored earlier is applied when it is created.
        if (headerLayout == null) {
            headerLayout = new RefreshLayout(getContext(), true, refreshHandler);
            ((RefreshLayout) headerLayout).label.setText(pullLabel);
            applySkin(headerLayout, pullToRefreshSkin);
        }
        if (footerLayout == null) {
            footerLayout = new RefreshLayout(getContext(), false, refreshHandler);
            ((RefreshLayout) footerLayout).label.setText(pushLabel);
            applySkin(footerLayout, pushToRefreshSkin);
        }
    }

    /**
     * This and the other key setters change only the stored text; a row already built keeps its
     * label until setPullState or setPushState writes a new one.
     */
    public final void setPullToRefreshI18nKey(String key) {
        pullLabel = localize(key, "Pull to refresh");
    }

    public final void setReleaseToPullRefreshI18nKey(String key) {
        releaseLabel = localize(key, "Release to refresh");
    }

    public final void setPushToRefreshI18nKey(String key) {
        pushLabel = localize(key, "Push to refresh");
    }

    public final void setReleaseToPushRefreshI18nKey(String key) {
        pushReleaseLabel = localize(key, "Release to refresh");
    }

    /**
     * The skin is stored for a row not yet built and applied at once to a row that exists.
     */
    public final void setPullToRefreshSkin(Skin skin) {
        pullToRefreshSkin = skin;
        applySkin(headerLayout, skin);
    }

    public final void setPushToRefreshSkin(Skin skin) {
        pushToRefreshSkin = skin;
        applySkin(footerLayout, skin);
    }

    /**
     * A null skin clears the row's background but leaves its label styling as it was.
     */
    private static void applySkin(LinearLayout row, Skin skin) {
        if (row != null) {
            row.setBackgroundDrawable(skin != null ? skin.createBackground(false) : null);
            if (skin != null) {
                skin.applyTo(((RefreshLayout) row).label);
            }
        }
    }

    /**
     * A null key, or a lookup that returns null, falls back to the given English text.
     */
    private static String localize(String key, String fallback) {
        if (key == null) {
            return fallback;
        }
        String text = ny0k.I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{key});
        return text != null ? text : fallback;
    }

    /**
     * Index order is left, top, right, bottom.
     */
    public final void setPaddings(int[] paddings) {
        setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
    }

    // the list is laid out again with its current params
    public final void refreshView() {
        // applyLayoutParams acts only the first time, so later calls just request a layout.
        applyLayoutParams();
        requestLayout();
    }

    // the height a row view takes at the list's width
    public final int measureHeight(View view) {
        // The given view keeps this measured size afterwards; if the list has not been measured
        // yet, the width is 0.
        view.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    // The segment widget that owns this list (RecyclerSegUI).
    public interface DataChangeListener {
    }

    public interface DataChangeNotifier {
    }

    // Gives the views of section header rows and the view type of each position.
    public interface Listener {
        View getView(int position);

        int getItemViewType(int position);
    }
}
