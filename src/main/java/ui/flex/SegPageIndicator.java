/*
 * Shows a swipeable paged view with an optional row of page dots stacked under it. The ViewPager
 * subclass takes the height the dot row leaves, and the row holds as many dots as fit the screen
 * width, capped by maxDots. PageChangeHandler repaints dots and tracks currentPage, and
 * IndicatorClickListener turns dot taps into page moves. The adapter reads selection and image
 * names from this view. render adds the children only once, so margins, padding and the dot row
 * set before it take effect at that point; setIndicatorVisible adds the row itself if render
 * already ran.
 */
package ui.flex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import app.animation.FlexNativeView;
import app.layout.MeasurableView;

import java.util.LinkedHashMap;

public final class SegPageIndicator extends LinearLayout implements MeasurableView, ContainerView {
	public ViewPager pager; //ViewPager needed for pagination
	LinearLayout.LayoutParams params, pagerParams;
	View selectedView;
	LinearLayout indicatorLayout; //container with page dots
	Drawable activeDrawable, inactiveDrawable; //used for page indicators
	SegPagerAdapter adapter;
	SegmentListener selectionListener;
	com.solvavo.api.ui.PageListener pageEventListener;
	/**
	 * Maps a start and end pair to a flat page index for setRange; -1 means no page.
	 */
	IndexResolver indexResolver;

	/**
	 * dotCount is the number of dot views the row should hold; currentPage is the last page
	 * reported by onPageSelected and marks the active dot when below dotCount.
	 */
	int dotCount, currentPage;
	String inactiveImageName, activeImageName;
	private Rect padding;
	private Context context;
	/* mode to represent the different Seg modes*/
	private int mode, maxDots;
	/**
	 * programmaticScroll marks a scroll started from code so its closing idle state raises no page
	 * event; attached turns true once render has added the children.
	 */
	boolean attached, fillParent, selectable, programmaticScroll;

	/**
	 * Horizontal padding on each side of a dot, in pixels; it also counts toward the width per dot
	 * in computeDotCount.
	 */
	private static final int DOT_PADDING = com.solvavo.api.ui.Skin.dpToPx(5);
	//drawable state sets: enabled, pressed, focused, selected
	public static final int[] ENABLED_STATE = {android.R.attr.state_enabled};
	public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
	public static final int[] FOCUSED_STATE = {android.R.attr.state_focused};
	public static final int[] SELECTED_STATE = {android.R.attr.state_selected};

	private IndicatorClickListener dotClickListener;
	private com.solvavo.api.ui.Skin normalSkin, focusSkin, selectedSkin, disabledSkin;
	private GestureListener touchListener;

	public SegPageIndicator(Context context, boolean fillParent) {
		super(context);
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL); //needed to show the indicator layout
		// The same context is passed both as the view context and as the one used for the touch
		// slop.
		pager = new SegPageView(this, context, context);
		pageChangeHandler = new PageChangeHandler(this);
		pager.setOnPageChangeListener(pageChangeHandler);
		//create layout params
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				fillParent ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
		this.fillParent = fillParent;
		// Zero height with weight 1 lets the pager take whatever height the dot row leaves.
		pagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1);

		//create drawable
		activeDrawable = KonyMain.loadDrawable("page_indicator_active.png");
		inactiveDrawable = KonyMain.loadDrawable("page_indicator_inactive.png");
	}

	public final void setIndexResolver(IndexResolver resolver) {
		this.indexResolver = resolver;
	}

	public final void attachView(com.solvavo.api.ui.Skin skin) {
		setBackgroundDrawable(skin != null ? skin.createBackground(true) : null);
	}
	
	public final void bindView(com.solvavo.api.ui.Skin skin) {		
	}
	
	public final void detachView(com.solvavo.api.ui.Skin skin) {
		// Only stores the normal skin for getNormalSkin; the next setters do the same for the
		// focus, selected and disabled skins.
		normalSkin = skin;
	}
	
	public final com.solvavo.api.ui.Skin getNormalSkin() {
		return normalSkin;
	}
	
	public final void insertView(com.solvavo.api.ui.Skin skin) {
		focusSkin =skin;
	}

	public final com.solvavo.api.ui.Skin getFocusSkin() {
		return focusSkin;
	}
	
	public final void replaceView(com.solvavo.api.ui.Skin skin) {
		selectedSkin = skin;	
	}
	

	public final com.solvavo.api.ui.Skin getSelectedSkin(){
		return selectedSkin;
	}
	public final void unbindView(com.solvavo.api.ui.Skin skin){
		disabledSkin = skin;
	}
	
	public final com.solvavo.api.ui.Skin getDisabledSkin(){
		return disabledSkin;
	}
	
	public final	void applyLayout(SegmentListener listener) {
		selectionListener = listener;
	}

	//Kony related 
	public final void applyVisibility(int visibility) {
		super.setVisibility(visibility);		
	}

	public final void setRange(int start, int end) {
		//requires the indication for left or right movement
		if (indexResolver != null) {
			int nextSelection = indexResolver.flatIndexOf(start, end);
			// A -1 result leaves both the page and the selection unchanged.
			if (nextSelection != -1) {
				if(selectable)
					adapter.selectedIndex = nextSelection;
				if(nextSelection != pager.getCurrentItem()) {
					// Set before the animated move, so PageChangeHandler swallows the idle state
					// that ends it instead of reporting it to the page listener.
					programmaticScroll = true;
					pager.setCurrentItem(nextSelection, true);
				}
			}
		}
	}

	public final void setPadding2(int[] padVal) {
		// Stored as outer margins in params; they apply when render or setHeight sets the params,
		// and they shrink the width that computeDotCount divides.
		params.leftMargin = padVal[0];
		params.topMargin = padVal[1];
		params.rightMargin = padVal[2];
		params.bottomMargin = padVal[3];
	}


	public final void setMargins(int[] margins) {
		// Kept as inner padding; render applies it and computeDotCount subtracts it.
		padding = new Rect(margins[0], margins[1], margins[2], margins[3]);
	}

	public final void setHeight(int height) {
		params.height = height;
		setLayoutParams(params);
	}

	public final View getView() {
		return this;
	}

	public final View getNativeView() {
		return this;
	}

	public final void render() {
		// Later calls return at once, so the children are never added twice.
		if (attached) return;
		setLayoutParams(params);
		if (padding != null) {
			setPadding(padding.left, padding.top, padding.right, padding.bottom);
		}
		addView(pager, pagerParams);
		if (indicatorLayout != null) {
			addView(indicatorLayout);
		}
		attached = true;
	}
	
  /** Releases the touch listener. */
	public final void cleanup() {
		touchListener = null;
	}


	public final int getSize() {
		return 0;
	}


	//APIs implementation not applicable for Pageview

	public final void removeAll() {
		if(indicatorLayout != null)
			indicatorLayout.removeAllViews();
		// dotCount goes back to 0 to match the now empty row, so a later refreshDots adds the full
		// count again.
		dotCount = 0;
		currentPage = 0;
	}

	public final void refresh() {
	}

	public final void reset() {
	}

	public final void addView2(View child) {
	}

	public final void removeView2(View child) {
	}

	public final void layoutChildren() {
	}

	public final void setFocus() {
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setTextValue(String value) {
		activeImageName = value;
		if (adapter != null) adapter.setActiveImageName(value);
	}

	public final void setHint(String hint) {
		inactiveImageName = hint;
		if (adapter != null) adapter.setInactiveImageName(hint);
	}


	/* Selects the page given by the value of the first key when mode is 1 */
	public final void setItems(LinkedHashMap items) {
		//items -- null check.
		if ( adapter == null || items == null || items.isEmpty()) 
			return;
		if(mode == 1) {
			// LinkedHashMap iterates in insertion order, so the first inserted key is used; its
			// value must be an Integer page index or the cast throws.
			Object selectedKey = items.keySet().iterator().next();
			adapter.selectedIndex = (Integer) items.get(selectedKey);
		}
	}

	/** No effect for the page view **/
	public final void setDimensions(int widthDP, int heightDP) {
	}

	public final void setSelectable(boolean hasEvents) {
		selectable = hasEvents;
		// The flag is copied to the adapter because notifySelected reads the adapter's own copy.
		if(adapter != null) adapter.selectable = hasEvents;
		// Turning selection off also clears the highlighted view.
		if( ! hasEvents && selectedView != null) {
			selectedView.setSelected(false);
			selectedView = null;
		}
	}


	//------------------------------------------------------------
	//paging specific code

	public final void setAdapter(SegPagerAdapter pagerAdapter) {
		// The old selected view belongs to the previous adapter's pages, so the reference is
		// dropped.
		selectedView = null;
		adapter = pagerAdapter;
		pager.setAdapter(pagerAdapter);
	}

	public final void setIndicatorVisible(boolean isVisible) {
		if (isVisible) {
			if (indicatorLayout != null) return; //no change
			//create the indicator layout 
			dotClickListener = new IndicatorClickListener(this);
			indicatorLayout = new LinearLayout(context);
			indicatorLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			indicatorLayout.setLayoutParams(layoutParams);
			int pad = com.solvavo.api.ui.Skin.dpToPx(2);
			indicatorLayout.setPadding(0, pad, 0, pad);
			//add indicator views
			dotCount = computeDotCount();
			addDots(dotCount);
			if (currentPage < dotCount) {
		        ((ImageView)indicatorLayout.getChildAt(currentPage)).setImageDrawable(activeDrawable);
			}
			//available to add when render has already been invoked.
			if (attached) {
				// Before render the row is only kept here, and render adds it then.
				if (indicatorLayout != null) addView(indicatorLayout);
			}
		} else {
			if (indicatorLayout != null) removeView(indicatorLayout);
			indicatorLayout = null;
			dotClickListener = null;
		}
	}

	private void refreshDots() {
		int old = dotCount;
		int newCount = computeDotCount(); //recompute dot count
		if (newCount != old) {
			if (newCount > old) {
				//add
				addDots(newCount - old);
			} else {
				//remove
				if (newCount < old) {
					// Example: going from 10 dots to 6 gives a diff of 4, so with 10 children the
					// last four, indexes 6 to 9, are removed; if there are fewer children than the
					// diff, all of them are removed.
					int diff = old - newCount;
					int children = indicatorLayout.getChildCount();
					if (diff <= children) {
						indicatorLayout.removeViews(children - diff, diff); //remove from last
					} else {
						indicatorLayout.removeViews(0, children);
					}
				}
			}
			dotCount = newCount;
		}
	}

	private void addDots(int count) {
		// Tags continue from the current child count, so each dot's tag is its page index for
		// IndicatorClickListener.
		int index = indicatorLayout.getChildCount();
		ImageView iv;
		for (int i = 0; i < count; i++, index++) {
			iv = new ImageView(context);
			iv.setImageDrawable(inactiveDrawable);
			iv.setPadding(DOT_PADDING, 0, DOT_PADDING, 0);
			iv.setTag(index);
			iv.setOnClickListener(dotClickListener);
			// The description counts within this call only: i and count, not the whole row.
			iv.setContentDescription((i + 1) + " slash " + count);
			indicatorLayout.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	public final void setActiveIndicatorImage(String activeImage) {
		// A null name falls back to the default active asset that the constructor loads.
		if (activeImage == null) activeImage = "page_indicator_active.png";
		//update active indicator
		activeDrawable = KonyMain.loadDrawable(activeImage);
		if (indicatorLayout != null) {
			// The dot count depends on the active dot's width, so it is recomputed before
			// repainting.
			refreshDots();
			//re-render dots
			if (currentPage < indicatorLayout.getChildCount()) {
				((ImageView)indicatorLayout.getChildAt(currentPage)).setImageDrawable(activeDrawable);
			}
		}
	}
	
	public final void setInactiveIndicatorImage(String inactiveImage) {
		if (inactiveImage == null) inactiveImage = "page_indicator_inactive.png";
		//update inactive indicator
		inactiveDrawable = KonyMain.loadDrawable(inactiveImage);
		if (indicatorLayout != null) {
			refreshDots();
			for (int i = 0; i < dotCount; i++) {
				if (i != currentPage) {
					//reset only the inactive ones
					((ImageView)indicatorLayout.getChildAt(i)).setImageDrawable(inactiveDrawable);
				}
			}
		}
	}

	//computes the number of dots that can fit the screen
	private int computeDotCount() {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float activeDotWidth = activeDrawable.getIntrinsicWidth();
		float dotWidth = inactiveDrawable.getIntrinsicWidth();
		int screenWidth = metrics.widthPixels;
		// Starts from the full screen width, not this view's width, less the outer margins and the
		// inner padding.
		int availWidth = screenWidth - (params.leftMargin + params.rightMargin + (padding != null ? padding.left + padding.right : 0));
		// Example: 1080 px available, with 20 px dots and 10 px of DOT_PADDING on each side, gives
		// 1080 / 40 = 27 dots.
		int dotsToFit = (int)(availWidth / (dotWidth + 2 * DOT_PADDING));
		int activeFit = (int) Math.floor((activeDotWidth / dotWidth)); //number of dots in place of active dot
		// An active dot 45 px wide gives floor(45 / 20) = 2, so the 27 becomes 25.
		if (activeFit > 1) dotsToFit -= activeFit;
		// maxDots starts at 0, so until setMaxDots is called the count is at most 0 and no dots
		// are added; with maxDots 10 the 25 becomes 10.
		if (dotsToFit > maxDots) dotsToFit = maxDots;
		return dotsToFit;
	}

	public final void setMaxDots(int maxDots) {
		this.maxDots = maxDots;
		if (indicatorLayout != null) {
			// Changing the cap adds or removes dots at the end, then the active one is repainted.
			refreshDots();
			//re-render dots
			if (currentPage < dotCount) {
				((ImageView)indicatorLayout.getChildAt(currentPage)).setImageDrawable(activeDrawable);
			}
		}
	}

	public final void setPageListener(com.solvavo.api.ui.PageListener listener) {
		this.pageEventListener = listener;
	}

	public final int getMode() {
		return mode;
	}

	private PageChangeHandler pageChangeHandler;

	public final int getCurrentPage() {
		return currentPage;
	}

	public final void setCurrentPage(int pageIndex) {
		// Negative indexes are clamped to the first page.
		if (pageIndex < 0) pageIndex = 0;
		if (pager.getCurrentItem() != pageIndex) {
			programmaticScroll = true;
			pager.setCurrentItem(pageIndex, false);
			// A jump without animation may bring no idle state to clear the flag.
			programmaticScroll = false;
		}
	}

	public final void setOffset(int start, int end) {
		setRange(start, end);
	}

	public final long getDefaultWidth() {
		return FlexNativeView.FlexUnits.getDefaultSize("SegUIWidth");
	}

	public final long getDefaultHeight() {
		return FlexNativeView.FlexUnits.getDefaultSize("SegUIHeight");
	}

	public final void applyAttributes(GestureListener gestureListener) {
		touchListener = gestureListener;
	}
	
	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture listener only observes each event; normal dispatch to the pager always
		// follows.
		if (touchListener != null) touchListener.handleTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
	//------------------------------------------------------------

	public final void scrollToPosition(int pageNum) {
		// Like setRange but with the page index given directly; -1 means no move.
		if (pageNum != -1) {
			if(selectable) adapter.selectedIndex = pageNum;
			if(pageNum != pager.getCurrentItem()) {
				programmaticScroll = true;
				pager.setCurrentItem(pageNum, true);
			}
		}
	}

}
