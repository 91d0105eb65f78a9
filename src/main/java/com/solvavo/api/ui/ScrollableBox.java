/*
 * Wraps this box in a PagingScrollView and returns the outermost container from buildView(). If
 * setScrollCallback() was called first, the scroll view also goes inside a PullToRefreshView, and
 * if a header or footer exists everything goes into a RelativeLayout between them. Setters called
 * before the build only record flags and layout params, which buildView() reads once; setters
 * called afterwards push their change onto the views that exist. Each scroll request records a
 * pending action first, so a request made before the first layout is replayed by a one-shot global
 * layout listener, which then turns smoothScroll on for later calls. Header and footer boxes go
 * into their own vertical LinearLayouts, and once either exists, margins, height and weight go to
 * the outer layout's params instead of the content params.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;

import app.animation.PullToRefreshView;
import app.animation.ScrollStateListener;
import ny0k.I18nManager;

/**
 * Box widget that puts itself inside a PagingScrollView. When a pull-refresh callback is set, that
 * scroll view is also placed in a PullToRefreshView. When a header or footer exists, the result goes
 * into a RelativeLayout between the header and footer. buildView() returns whichever of these is
 * outermost.
 */
public final class ScrollableBox extends BaseBox implements BoxWidget {
	/**
	 * Horizontal scrolling mode
	 */
	public static int MODE_HORIZONTAL = 1;
	/**
	 * Vertical scrolling mode
	 */
	public static int MODE_VERTICAL = 2;
	/**
	 * Both horizontal and vertical scrolling mode
	 */
	public static int MODE_BOTH = 3;
	/**
	 * Not settable from outside through a public constant, but buildView() accepts it and
	 * scrollToEnd() handles it like MODE_HORIZONTAL.
	 */
	private static int MODE_NONE = 4;

	/**
	 * Codes kept in pendingAction to say which scroll request is waiting for the first layout;
	 * ACTION_NONE means none is waiting.
	 */
	public static int ACTION_SCROLL_X = 1;
	public static int ACTION_SCROLL_Y = 2;
	public static int ACTION_NONE = 0;
	public static int ACTION_SCROLL_VIEW = 3;
	/**
	 * Scrolling mode of ScrollableBox
	 */
	private int scrollMode;
	/**
	 * The horizontal width fraction
	 */
	private float width;
	/**
	 * boolean attribute to indicate if scroll bars are enabled or disabled
	 */
	private boolean scrollBarsEnabled;
	/**
	 * Whether fading edges are enabled on the scroll view
	 */
	private boolean fadingEdgeEnabled;
	/**
	 * @see android.view.View#getVerticalFadingEdgeLength()
	 */
	private int fadingEdgeLength;
	/**
	 * Becomes true only in setFadingEdgeLength(). buildView() applies fadingEdgeLength only when
	 * it is true, so otherwise the scroll view keeps its own fading edge length.
	 */
	private boolean fadingEdgeLengthSet;
	/**
	 * boolean attribute to indicate cases where the scroll() takes place before the scroll-view
	 * is drawn on screen i.e. before onGlobalLayout() is called.
	 * In such cases, scrollBy() of scrollview has no effect as its width and height is not known.
	 * These are handled in onGlobalLayout(), which is called right after the view has been measured
	 */
	private boolean smoothScroll;

	/**
	 * Holds the header, the scroll view and the footer when a header or footer exists.
	 */
	private RelativeLayout outerLayout;
	/**
	 * Params of outerLayout. Once a header or footer exists they receive margins, height and
	 * weight. A WRAP_CONTENT height makes buildView() stack the footer instead of pinning it to
	 * the parent's bottom.
	 */
	private LinearLayout.LayoutParams wrapperParams;
	/**
	 * layout params for the inner scrollView.
	 */
	private LinearLayout.LayoutParams contentParams;
	/**
	 * Layout params for the scrollView, when either a header or footer is attached to the scrollableBox
	 */
	private RelativeLayout.LayoutParams scrollLayoutParams;
	/**
	 * Parameters for header
	 */
	private RelativeLayout.LayoutParams headerParams;
	/**
	 * Parameters for footer
	 */
	private RelativeLayout.LayoutParams footerParams;
	/**
	 * buildView() adds this box to the scroll view with these params. setFullHeight() switches
	 * their height between MATCH_PARENT and WRAP_CONTENT.
	 */
	private android.widget.FrameLayout.LayoutParams frameParams;

	/**
	 * PagingScrollView to scroll contents of scrollableBox
	 */
	private PagingScrollView scrollView;
	/**
	 * LinearLayout that holds child Views to be shown at the top of scrollableBox
	 */
	private LinearLayout headerLayout;
	/**
	 * LinearLayout that holds child Views to be shown at the bottom of scrollableBox
	 */
	private LinearLayout footerLayout;
	/**
	 * boolean attribute to indicate if header or footer exists
	 */
	private boolean hasHeaderOrFooter;
	/**
	 * Boolean attribute that indicates headerAtTop (true) or headerAtBody (false)
	 */
	private boolean headerAtTop;
	/**
	 * Boolean attribute that indicates footerAtBottom (true) or footerAtBody (false)
	 */
	private boolean footerAtBottom;
	/**
	 * Whether paging is enabled on the scroll view
	 */
	private boolean pagingEnabled;

	/**
	 * The last scroll request: its kind, the child view it targets, or the x/y argument it
	 * carries. Every scroll method stores these before checking for a scroll view, so the layout
	 * listener can replay the request.
	 */
	private int pendingAction;
	private View pendingView;
	private int pendingValue;

	/**
	 * Visibility given to setViewVisibility() while no scroll view exists; buildView() applies it
	 * to the outermost view it returns.
	 */
	private int pendingVisibility;

	/**
	 * Passed to the scroll view in buildView(); setAutoScrollEnabled() forwards it only when the
	 * value changes.
	 */
	private boolean autoScroll = true;

	/**
	 * Posted by setWidth(int) so that requestLayout() on this box runs from the scroll view's
	 * message queue, after the new params have been set.
	 */
	private Runnable layoutRunnable = new Runnable() {

        @Override
        public final void run() {
        	requestLayout();
        }
	};

	/**
	 * Localized pull-to-refresh texts. They are kept so that buildView() can give them to a
	 * wrapper it creates later, and they are forwarded at once if the wrapper already exists.
	 */
	private String pullLabel;
	private String releaseLabel;
	private String pushLabel;
	private String pushReleaseLabel;

	/**
	 * Skins for the PullToRefreshView, stored and forwarded the same way as the labels.
	 */
	private Skin headerStyle;
	private Skin footerStyle;

	/**
	 * Created by buildView() only when wrapped is true; it stays null otherwise.
	 */
	private PullToRefreshView wrapper;

	/**
	 * Set true only by setScrollCallback(); no method shown here sets it back to false.
	 */
	private boolean wrapped;

	/**
	 * Listener that buildView() gives to the wrapper through setRefreshListener().
	 */
	private ScrollStateListener scrollCallback;

	private Context mContext;

	/**
	 * Sets the defaults: horizontal mode, width fraction 1, scroll bars and fading edges on, and
	 * no smooth scrolling until the first layout. The header and footer layouts are prepared but
	 * stay GONE until a header or footer box arrives. Nothing is attached to a parent here;
	 * buildView() does that.
	 */
	public ScrollableBox(Context context) {
		super(context);

		width = 1f;
		scrollBarsEnabled = true;
		fadingEdgeEnabled = true;
		fadingEdgeLength = Skin.dpToPx(12);
		fadingEdgeLengthSet = false;
		smoothScroll = false;
		hasHeaderOrFooter = false;
		headerAtTop = false;
		footerAtBottom = false;
		pagingEnabled = false;
		pendingVisibility = View.VISIBLE;
		scrollMode = MODE_HORIZONTAL;
		scrollView = null;
		wrapper = null;
		wrapped = false;
		mContext = context;

		pullLabel = null;
		releaseLabel = null;
		pushLabel = null;
		pushReleaseLabel = null;
		headerStyle = null;
		footerStyle = null;

		// The content fills the parent's width and wraps its height by default. Inside
		// outerLayout, scrollLayoutParams fills both axes before the RelativeLayout rules are
		// added.
		contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																					LinearLayout.LayoutParams.WRAP_CONTENT);
		frameParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																				LinearLayout.LayoutParams.WRAP_CONTENT);
		scrollLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
																				RelativeLayout.LayoutParams.MATCH_PARENT);
		wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																				LinearLayout.LayoutParams.WRAP_CONTENT);

		headerLayout = new LinearLayout(mContext);
		// The fixed id lets scrollLayoutParams and footerParams refer to the header through
		// RelativeLayout BELOW rules.
		headerLayout.setId(111);
		headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
																				RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setLayoutParams(headerParams);
		headerLayout.setVisibility(View.GONE);

		footerLayout = new LinearLayout(mContext);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		// The fixed id lets scrollLayoutParams refer to the footer through the ABOVE rule.
		footerLayout.setId(222);
		footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
																				RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerLayout.setLayoutParams(footerParams);
		footerLayout.setVisibility(View.GONE);
	}

	/**
	 * Returns null before buildView() and after cleanup().
	 */
	@Override
	public View getScrollView() {
		return scrollView;
	}

	/**
	 * Scrolls so the child's left and top edges sit at the viewport origin, using the child's
	 * position in its parent as the offset. Example: a child laid out at left 0, top 480 scrolls
	 * to (0, 480). pendingAction is cleared only once a scroll has been issued.
	 */
	private void scrollToView(PagingScrollView scroll, View view) {
		if (view == null) {
			return;
		}

		int scrollX = view.getLeft();
		int scrollY = view.getTop();
		if ((scroll == null) || (scrollView == null)) {
			return;
		}
		// smoothScroll stays false until the first global layout, so requests replayed at that
		// point jump directly.
		if (smoothScroll) {
			scroll.smoothScrollTo(scrollX, scrollY);
		}
		else {
			scroll.scrollTo(scrollX, scrollY);
		}
		pendingAction = ACTION_NONE;
	}

	/**
	 * Records the request first. With no scroll view it only waits for the layout listener. After
	 * the first layout the scroll is posted to the scroll view's queue, so a pending layout pass
	 * can finish and child positions are current when it runs.
	 */
	@Override
	public void scrollToChild(final View view) {
		pendingAction = ACTION_SCROLL_VIEW;
		pendingView = view;
		if (scrollView == null) {
			return;
		}

		final PagingScrollView scroll = scrollView;
		if (smoothScroll) {
			scroll.post(new Runnable() {
				@Override
				public final void run() {
					if (scroll != null) {
						invalidate();
						scrollToView(scroll, view);
					}
				}
			});
		}
		else {
			scrollToView(scroll, view);
		}
	}

	/**
	 * The argument is read as an edge code and compared with the MODE_ constants. Only in
	 * MODE_BOTH does it matter: MODE_HORIZONTAL moves x to 0 and keeps y, and MODE_VERTICAL moves
	 * y to 0 and keeps x. In every other case the target stays (0, 0). Example: in MODE_BOTH at
	 * (200, 900), edge 1 gives (0, 900).
	 */
	private void scrollToEdge(PagingScrollView scroll, int edge) {
		int scrollX = 0;
		int scrollY = 0;
		if ((scroll == null) || (scrollView == null)) {
			return;
		}
		if (scrollMode == MODE_BOTH) {
			if (edge == MODE_HORIZONTAL) {
				scrollX = 0;
				scrollY = scroll.getScrollY();
			}
			else
			if (edge == MODE_VERTICAL) {
				scrollX = scroll.getScrollX();
				scrollY = 0;
			}
		}
		// The direct path runs only before the first layout. There, the layout listener replays
		// the request and clears pendingAction itself.
		if (smoothScroll) {
			scroll.smoothScrollTo(scrollX, scrollY);
			pendingAction = ACTION_NONE;
		}
		else {
			scroll.scrollTo(scrollX, scrollY);
		}
	}

	/**
	 * Records the request, then runs scrollToEdge() with x as its edge code: directly before the
	 * first layout, or posted afterwards.
	 */
	@Override
	public void scrollToX(final int x) {
		pendingAction = ACTION_SCROLL_X;
		pendingValue = x;

		if (scrollView == null) {
			return;
		}

		final PagingScrollView scroll = scrollView;
		if (smoothScroll) {
			scroll.post(new Runnable(){
				@Override
				public final void run() {
					if (scroll != null) {
						invalidate();
						scrollToEdge(scroll, x);
					}
				}
			});
		}
		else {
			scrollToEdge(scroll, x);
		}
	}

	/**
	 * Scrolls toward the far end of the content, measured from the scroll view's first child,
	 * which buildView() makes this box. Each branch returns early when the viewport already ends
	 * exactly at that content edge. Example: vertical mode, content height 2000, viewport 800. At
	 * scrollY 1200, 1200+800 equals 2000, so nothing happens; at scrollY 500 the target becomes y
	 * 2000.
	 */
	private void scrollToEnd(PagingScrollView scroll, int edge) {
		int scrollX = 0;
		int scrollY = 0;
		// With no child there is no content size to measure.
		if ((scroll == null) || (scroll.getChildCount() == 0) || (scrollView == null)) {
			return;
		}

		int fullWidth = scroll.getChildAt(0).getMeasuredWidth();
		int fullHeight = scroll.getChildAt(0).getMeasuredHeight();

		if ((scrollMode == MODE_HORIZONTAL) || (scrollMode == MODE_NONE)) {
			if ((scroll.getScrollX() + scroll.getMeasuredWidth()) == fullWidth) {
				return;
			}
			scrollX = fullWidth;
			scrollY = 0;
		}
		else
		if (scrollMode == MODE_VERTICAL) {
			if ((scroll.getScrollY() + scroll.getMeasuredHeight()) == fullHeight) {
				return;
			}
			scrollX = 0;
			scrollY = fullHeight;
		}
		else
		if (scrollMode == MODE_BOTH) {
			// In MODE_BOTH the edge code picks the axis, and MODE_BOTH targets both ends. Any
			// other edge value leaves the target at (0, 0).
			if (edge == MODE_HORIZONTAL) {
				if ((scroll.getScrollX() + scroll.getMeasuredWidth()) == fullWidth) {
					return;
				}
				scrollX = fullWidth;
				scrollY = scroll.getScrollY();
			}
			else
			if (edge == MODE_VERTICAL) {
				if ((scroll.getScrollY() + scroll.getMeasuredHeight()) == fullHeight) {
					return;
				}
				scrollX = scroll.getScrollX();
				scrollY = fullHeight;
			}
			else
			if (edge == MODE_BOTH) {
				if (((scroll.getScrollX() + scroll.getMeasuredWidth()) == fullWidth)
						&& ((scroll.getScrollY() + scroll.getMeasuredHeight()) == fullHeight)) {
					return;
				}
				scrollX = fullWidth;
				scrollY = fullHeight;
			}
		}

		if (smoothScroll) {
			scroll.smoothScrollTo(scrollX, scrollY);
			pendingAction = ACTION_NONE;
		}
		else {
			scroll.scrollTo(scrollX, scrollY);
		}
	}

	/**
	 * Works like scrollToX(), but passes y to scrollToEnd() as its edge code. The posted task
	 * needs no null check because scroll was taken from a non-null scrollView.
	 */
	@Override
	public void scrollToY(final int y) {
		pendingAction = ACTION_SCROLL_Y;
		pendingValue = y;

		if (scrollView == null) {
			return;
		}

		final PagingScrollView scroll = scrollView;
		if (smoothScroll) {
			scroll.post(new Runnable() {
				@Override
				public final void run() {
					invalidate();
					scrollToEnd(scroll, y);
				}
			});
		}
		else {
			scrollToEnd(scroll, y);
		}
	}

	/**
	 * Once a scroll view exists, returns the outermost view already built and creates nothing. The
	 * first call creates and configures the scroll view and adds this box inside it. It then wraps
	 * the result in a PullToRefreshView if one is needed, registers the one-shot layout listener,
	 * and places the content in outerLayout if a header or footer exists.
	 */
	@Override
	public View buildView() {
		if (scrollView != null) {
			if (hasHeaderOrFooter) {
				return outerLayout;
			}
			else
			if (wrapped) {
				return wrapper;
			}
			else {
				return scrollView;
			}
		}
		// All four mode values build the same scroll view; the mode reaches it through
		// setScrollMode() below.
		switch (scrollMode) {
		case 1:
		case 2:
		case 3:
		case 4:
			scrollView = new PagingScrollView(mContext);
			scrollView.setId(333);

			scrollView.setScrollContainer(true);
			// On API 16 and later, where setImportantForAccessibility() exists, excluding this box
			// from accessibility also excludes the scroll view. The wrapper and outer layout below
			// get the same treatment.
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				if (getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
					scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
			}
			if (scrollBarsEnabled) {
				scrollView.setHorizontalScrollBarEnabled(true);
				scrollView.setVerticalScrollBarEnabled(true);
			}
			else {
				scrollView.setHorizontalScrollBarEnabled(false);
				scrollView.setVerticalScrollBarEnabled(false);
			}

			if (fadingEdgeEnabled) {
				scrollView.setVerticalFadingEdgeEnabled(true);
				scrollView.setHorizontalFadingEdgeEnabled(true);
			}
			else {
				scrollView.setVerticalFadingEdgeEnabled(false);
				scrollView.setHorizontalFadingEdgeEnabled(false);
			}

			if (fadingEdgeLengthSet) {
				scrollView.setFadingEdgeLength(this.fadingEdgeLength);
			}

			scrollView.setPagingEnabled(pagingEnabled);
			scrollView.setScrollMode(scrollMode);
			scrollView.setAutoScrollEnabled(autoScroll);

			// This box becomes the scroll view's child here; scrollToEnd() measures the content
			// through getChildAt(0).
			scrollView.addView(this, frameParams);
			break;
		}
		// A final local copy for the code below. v tracks the outermost view built so far and
		// decides what gets the layout listener and what is returned.
		final PagingScrollView scrollView = this.scrollView;
		final ScrollableBox box = this;
		View v = scrollView;
		scrollView.setLayoutParams(contentParams);

		// Inside outerLayout the wrapper uses the RelativeLayout params; otherwise it uses the
		// content params. A scroll direction is set on the wrapper only in horizontal mode.
		if (wrapped) {
			if (hasHeaderOrFooter) {
				wrapper = new PullToRefreshView(mContext, true, true, scrollLayoutParams);
			}
			else {
				wrapper = new PullToRefreshView(mContext, true, true, contentParams);
			}
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				if (getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
					wrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
			}
			v = wrapper;

			scrollView.setStandalone(false);

			if (scrollMode == MODE_HORIZONTAL) {
				wrapper.setScrollDirection(1);
			}
			wrapper.setContentView(scrollView);
			wrapper.setRefreshListener(scrollCallback);

			// Labels and skins set before the build are handed to the new wrapper here; setters
			// called later forward them directly.
			if (wrapped) {
				if (wrapper != null) {
					wrapper.setPullLabel(pullLabel);
					wrapper.setReleaseLabel(releaseLabel);
					wrapper.setPushLabel(pushLabel);
					wrapper.setPushReleaseLabel(pushReleaseLabel);
					wrapper.setHeaderStyle(headerStyle);
					wrapper.setFooterStyle(footerStyle);
				}
			}
		}

		// Runs a scroll request made before the first layout once the view is laid out
		final View layoutView = v;
		if (v.getViewTreeObserver().isAlive()) {
			v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public final void onGlobalLayout() {
					// The replay calls the public methods. They record the action again and take
					// the direct path, because smoothScroll is still false at this point.
					if (pendingAction == ACTION_SCROLL_X) {
						box.scrollToX(pendingValue);
					}
					else
					if (pendingAction == ACTION_SCROLL_Y) {
						box.scrollToY(pendingValue);
					}
					else
					if (pendingAction == ACTION_SCROLL_VIEW) {
						box.scrollToChild(pendingView);
					}
					// After the replay, smoothScroll turns on for all later requests and the
					// listener removes itself, so the replay runs for the first layout pass only.
					box.smoothScroll = true;
					box.pendingAction = ACTION_NONE;
					layoutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}

		if (hasHeaderOrFooter) {
			// cleanup() nulls only the scroll view and keeps outerLayout, so a rebuild clears the
			// old children before adding new ones.
			if (outerLayout == null) {
				outerLayout = new RelativeLayout(mContext);
				outerLayout.setLayoutParams(wrapperParams);
			}
			else {
				outerLayout.removeAllViews();
			}

			// The header is always pinned to the top. When headerAtTop is false the content starts
			// below the header. When it is true the content is also pinned to the top, and the
			// header, added after it, is drawn over it.
			headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			if (!headerAtTop) {
				scrollLayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
			}
			else {
				scrollLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			// With a fixed or MATCH_PARENT height, the footer is pinned to the bottom, and the
			// content ends above it unless footerAtBottom is true. With WRAP_CONTENT there is no
			// bottom to pin to, so the footer is placed below the content, or below the header
			// when footerAtBottom is true.
			if (wrapperParams.height != RelativeLayout.LayoutParams.WRAP_CONTENT) {
				footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				if (!footerAtBottom) {
					scrollLayoutParams.addRule(RelativeLayout.ABOVE, footerLayout.getId());
				}
			}
			else {
				footerParams.addRule(RelativeLayout.BELOW,
						(footerAtBottom ? headerLayout.getId() : scrollView.getId()));
			}

			outerLayout.addView(v, scrollLayoutParams);
			outerLayout.addView(headerLayout);
			outerLayout.addView(footerLayout);
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				if (getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
					outerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
			}

			v = outerLayout;
		}

		// Applies any visibility requested before the build.
		v.setVisibility(pendingVisibility);
		return v;
	}

    @Override
    public final void finishLayout() {
    	if (layoutFinished) {
    		return;
    	}

    	prepareLayout();

    	if ((!wrapped) && (scrollView != null)) {
    		scrollView.setLayoutParams(contentParams);
    	}

    	if (wrapped && (wrapper != null)) {
    		wrapper.setContentLayoutParams(contentParams);
    	}
    	layoutFinished = true;
    }

    @Override
    public final void setFullHeight(boolean fullHeight) {
    	frameParams.height = fullHeight ? RelativeLayout.LayoutParams.MATCH_PARENT :
    																RelativeLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void setWidth(int width) {
    	contentParams.width = width;
    	if ((!wrapped) && (scrollView != null)) {
	    	scrollView.setLayoutParams(contentParams);
	    	scrollView.post(layoutRunnable);
    	}
    	else
    	if (wrapped && (wrapper != null)) {
    		wrapper.setContentLayoutParams(contentParams);
    	}
    }

    @Override
    public void setMargins2(int[] margins) {
		int left = margins[0];
		int right = margins[2];
		int top = margins[1];
		int bottom = margins[3];
		if (hasHeaderOrFooter) {
			wrapperParams.setMargins(left, top, right, bottom);
		}
		else {
			contentParams.setMargins(left, top, right, bottom);
		}
    }

    @Override
    public final void setScrollMode(int mode) {
    	scrollMode = mode;
    }

    @Override
    public void setHeight(int height) {
    	if (hasHeaderOrFooter) {
    		wrapperParams.height = height;
        	if ((scrollView != null) && (outerLayout != null)) {
    			outerLayout.setLayoutParams(wrapperParams);
    	    	scrollView.post(new Runnable() {

    	            @Override
    	            public final void run() {
    	            	if (scrollView != null) {
    	            		scrollView.requestLayout();
    	            	}
    	            }
    	    	});
        	}
    	}
    	else {
    		contentParams.height = height;
        	if ((!wrapped) && (scrollView != null)) {
    	    	scrollView.setLayoutParams(contentParams);
    	    	scrollView.post(new Runnable() {

    	            @Override
    	            public final void run() {
    	            	if (scrollView != null) {
    	            		scrollView.requestLayout();
    	            	}
    	            }
    			});
        	}
        	else
        	if (wrapped && (wrapper != null)) {
        		wrapper.setContentLayoutParams(contentParams);
        	}
    	}
    }

    @Override
    public final void setWidth(float width) {
    	this.width = width;
    }

    @Override
    public void setWeight(float weight) {
    	if (hasHeaderOrFooter) {
    		wrapperParams.width = 0;
    		wrapperParams.weight = weight;
    	}
    	else {
    		contentParams.width = 0;
    		contentParams.weight = weight;
    	}
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int deviceWidth = 0;
		int maxWidth = 0;
		int newWidth;
		if (getOrientation() == HORIZONTAL) {
			if (widthSet) {
				newWidth = (int) (baseWidth * KonyMain.getActContext().getDeviceWidth());
				deviceWidth = (int) (width * KonyMain.getActContext().getDeviceWidth());
				deviceWidth = Math.max(deviceWidth, newWidth);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.EXACTLY);
			}
		}
		else {
			if ((scrollMode == MODE_HORIZONTAL) || (scrollMode == MODE_BOTH)) {
				measureChildren(0, 0);
				int count = getChildCount();
				for (int i = 0; i < count; i++) {
					View childView = getChildAt(i);
					newWidth = childView.getMeasuredWidth();
					if (newWidth > maxWidth) {
						maxWidth = newWidth;
					}
				}
				if (widthSet) {
					deviceWidth = (int) (width * KonyMain.getActContext().getDeviceWidth());
				}
				else {
					deviceWidth = (int) (baseWidth * KonyMain.getActContext().getDeviceWidth());
				}
				deviceWidth = Math.max(maxWidth, deviceWidth);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
	public void onDetached() {
    	// Nothing to do
	}

    @Override
    public void setScrollCallback(ScrollStateListener srlCallback) {
    	// Turns on wrapping in a PullToRefreshView. buildView() reads this flag, so it must be set
    	// before the view is built.
    	wrapped = true;
    	scrollCallback = srlCallback;
    }

    @Override
    public final void setScrollBarsEnabled(boolean enabled) {
    	scrollBarsEnabled = enabled;
    	if (scrollView != null) {
    		scrollView.setHorizontalScrollBarEnabled(scrollBarsEnabled);
    		scrollView.setVerticalScrollBarEnabled(scrollBarsEnabled);
    	}
    }

    @Override
    public final void setFadingEdgeEnabled(boolean enabled) {
    	fadingEdgeEnabled = enabled;
    	if (scrollView != null) {
    		scrollView.setHorizontalFadingEdgeEnabled(fadingEdgeEnabled);
    		scrollView.setVerticalFadingEdgeEnabled(fadingEdgeEnabled);
    	}
    }

    @Override
    public final void setFadingEdgeLength(int length) {
    	fadingEdgeLength = Skin.dpToPx(length);
    	this.fadingEdgeLengthSet = true;
    	if (scrollView != null) {
    		scrollView.setFadingEdgeLength(fadingEdgeLength);
    	}
    }

    @Override
	public final void insertView(View view, int pos) {
		if (view instanceof BaseBox) {
			BaseBox box = (BaseBox) view;
			if (box.isHeader()) {
				headerLayout.setVisibility(View.VISIBLE);
				hasHeaderOrFooter = true;
				int childCount = headerLayout.getChildCount();
				if (pos > childCount) {
					pos = childCount;
				}
				headerLayout.addView(view, pos);
			}
			else
			if (box.isFooter()) {
				footerLayout.setVisibility(View.VISIBLE);
				hasHeaderOrFooter = true;
				int childCount = footerLayout.getChildCount();
				if (pos > childCount) {
					pos = childCount;
				}
				footerLayout.addView(view, pos);
			}
			else {
				super.insertView(view, pos);
			}
		}
		else {
			super.insertView(view, pos);
		}
	}

    @Override
    public final void setPagingEnabled(boolean enabled) {
    	pagingEnabled = enabled;
    }

    @Override
	public final void setHeaderAtTop(boolean atTop) {
		headerAtTop = atTop;
	}

    @Override
	public final void setFooterAtBottom(boolean atBottom) {
		footerAtBottom = atBottom;
	}

    @Override
    public final void addHeaderOrFooterView(View view) {
		if (pagingEnabled) {
			view.setFocusable(true);
		}
		BaseBox box;
		if (view instanceof BaseBox) {
			box = (BaseBox) view;
    		if (box.isHeader()) {
				headerLayout.setVisibility(View.VISIBLE);
	    		hasHeaderOrFooter = true;
	    		box.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
	    		headerLayout.addView(view);
    		}
    		else
    		if (box.isFooter()) {
	    		footerLayout.setVisibility(View.VISIBLE);
	    		hasHeaderOrFooter = true;
	    		box.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
	    		footerLayout.addView(view);
    		}
    		else {
    			super.addHeaderOrFooterView(view);
    		}
		}
		else {
    		super.addHeaderOrFooterView(view);
		}
    }

    @Override
    public final void cleanup() {
    	if (scrollView != null) {
    		scrollView.removeAllViews();
    	}
    	if (headerLayout != null) {
    		headerLayout.removeAllViews();
    	}
    	if (footerLayout != null) {
    		footerLayout.removeAllViews();
    	}
    	pendingView = null;
    	scrollView = null;
    	super.cleanup();
    }

    @Override
    public final int getContentScrollX() {
    	if (scrollView == null) {
    		return 0;
    	}

    	return scrollView.getScrollX();
    }

    @Override
    public final int getContentScrollY() {
    	if (scrollView == null) {
    		return 0;
    	}

    	return scrollView.getScrollY();
    }

    @Override
    public void setScrollPosition(int x, int y) {
    	if (scrollView != null) {
       		scrollView.scrollTo(x, y);
    	}
    }

	/**
	 * Clears the label first, so a null argument leaves it null. Otherwise it stores the text
	 * resolved through I18nManager, and forwards the result to the wrapper if one exists.
	 */
	public final void setPullLabel(String label) {
		pullLabel = null;
		if (label != null) {
			String resolve = I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{label});
			// A null result from the resolver leaves the label cleared. The wrapper, if any, then
			// receives null.
			if ((resolve != null) && (resolve.length() >= 0)) {
				pullLabel = resolve;
			}
		}
		if (wrapped && (wrapper != null)) {
			wrapper.setPullLabel(pullLabel);
		}
	}

	/**
	 * Follows the same steps as setPullLabel() for the release text.
	 */
	public final void setReleaseLabel(String label) {
		releaseLabel = null;
		if (label != null) {
			String resolve = I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{label});
			if ((resolve != null) && (resolve.length() >= 0)) {
				releaseLabel = resolve;
			}
		}
		if (wrapped && (wrapper != null)) {
			wrapper.setReleaseLabel(releaseLabel);
		}
	}

	/**
	 * Follows the same steps as setPullLabel() for the push text.
	 */
	public final void setPushLabel(String label) {
		pushLabel = null;
		if (label != null) {
			String resolve = I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{label});
			if ((resolve != null) && (resolve.length() >= 0)) {
				pushLabel = resolve;
			}
		}
		if (wrapped && (wrapper != null)) {
			wrapper.setPushLabel(pushLabel);
		}
	}

	/**
	 * Follows the same steps as setPullLabel() for the push-release text.
	 */
	public final void setPushReleaseLabel(String label) {
		pushReleaseLabel = null;
		if (label != null) {
			String resolve = I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{label});
			if ((resolve != null) && (resolve.length() >= 0)) {
				pushReleaseLabel = resolve;
			}
		}
		if (wrapped && (wrapper != null)) {
			wrapper.setPushReleaseLabel(pushReleaseLabel);
		}
	}

	/**
	 * Stores the skin for a later build, and forwards it now if the wrapper exists.
	 */
	public final void setHeaderStyle(Skin style) {
		headerStyle = style;
		if (wrapped && (wrapper != null)) {
			wrapper.setHeaderStyle(headerStyle);
		}
	}

	/**
	 * Stores the skin for a later build, and forwards it now if the wrapper exists.
	 */
	public final void setFooterStyle(Skin style) {
		footerStyle = style;
		if (wrapped && (wrapper != null)) {
			wrapper.setFooterStyle(footerStyle);
		}
	}

    @Override
    public final void setViewVisibility(int visibility) {
    	setVisibility(visibility);

    	if (scrollView != null) {
        	if (hasHeaderOrFooter && (outerLayout != null)) {
        		outerLayout.setVisibility(visibility);
        	}
        	else
        	if (wrapped) {
        		wrapper.setVisibility(visibility);
        	}
        	else {
        		scrollView.setVisibility(visibility);
        	}
    	}
    	else {
    		pendingVisibility = visibility;
    	}
    }

    @Override
    public final void setAutoScrollEnabled(boolean enabled) {
    	if (enabled != autoScroll) {
	    	autoScroll = enabled;
	    	if (scrollView != null) {
	    		scrollView.setAutoScrollEnabled(autoScroll);
	    	}
    	}
    }

    @Override
    public String getWidgetType() {
    	return "KonyScrollableBox";
    }
}
