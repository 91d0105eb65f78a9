/*
 * A ViewPager that settles which view owns a touch gesture with its scrolling parents, and sizes
 * itself to its content when wrapped. On a down event it keeps parents from intercepting. Once a
 * move proves vertical beyond the touch slop it hands the gesture back to them, while a horizontal
 * move beyond the slop is taken for paging. onMeasure fixes the height from the first page's
 * content once known, and inside a flex parent it passes its measured height on to each page's
 * flex content.
 */
package ui.flex;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyBoxLayout;

import app.animation.FlexNativeView;

final class SegPageView extends ViewPager {

	private int measuredHeight;
	private Context context;
	private SegPageIndicator owner;
	/**
	 * Minimum move in pixels before a gesture counts as a drag, taken from the system's scaled
	 * touch slop.
	 */
	private int touchSlop;
	private boolean dragging = false;
	/**
	 * Position of the last down event, compared against each later move.
	 */
	private int lastX, lastY;

	SegPageView(SegPageIndicator owner, Context context, Context mainAct) {
		super(context);
		this.owner = owner;
		this.context = mainAct;
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Stays true if the superclass call throws before setting it.
		boolean ret = true ;
		try{
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN) {
				// Asked before the superclass sees the event, so no parent takes the gesture
				// before its direction is known.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			ret = super.onInterceptTouchEvent(event);
			int x, y;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				dragging = false;
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				x = (int) event.getX();
				y = (int) event.getY();
				if (!dragging) {
					int ydiff, xdiff;
					// Example: with a 16 px slop, a move of 30 px across and 10 px down starts a
					// drag and is intercepted, while 5 px across and 20 px down releases the
					// parent to scroll.
					ydiff = Math.abs(y - lastY);
					xdiff = Math.abs(x - lastX);
					//set drag is x diff is larger than y diff and diff pixels is greater than threshold
					if ((xdiff > ydiff) && (xdiff > touchSlop)) {
						dragging = true;
						// Returning true takes the rest of the gesture away from the page's
						// children.
						return true;
					} else if ((ydiff > xdiff) && (ydiff > touchSlop)) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}				
				break;
			//non-interactive cases, no change
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			}
		}catch (Exception e) {
			if (KonyMain.DEBUG) Log.d("KonySegUIPageView", " Exception -- " + e);
		}
		return ret;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean ret = true ;
		try {
			ret = super.onTouchEvent(event);
			// Without a page view that takes the touch, moves come here and not to
			// onInterceptTouchEvent: a vertical one lets the parents scroll as well.
			if (event.getAction() == MotionEvent.ACTION_MOVE && !dragging
					&& Math.abs(event.getY() - lastY) > Math.max(touchSlop, Math.abs(event.getX() - lastX))) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		} catch (Exception e) {
			if (KonyMain.DEBUG) Log.d("KonySegUIPageView", " Exception -- " + e);
		}
		return ret;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Once a content height is known, it is imposed exactly on every later measure.
		if (measuredHeight != 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!owner.fillParent && owner.params.height == ViewGroup.LayoutParams.WRAP_CONTENT &&
				measuredHeight == 0 && !(owner.getParent() instanceof FlexNativeView)) {
			//we need to measure page container
			View page = getChildAt(0);
			// The wrapped height comes from the first page container's first child, measured with
			// no height limit.
			if (page != null) page = ((ViewGroup) page).getChildAt(0);
			if (page != null) {
				page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				measuredHeight = page.getMeasuredHeight();
			}
			//update heightMeasureSpec
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED);
			setMeasuredDimension(getMeasuredWidth(), getDefaultSize(measuredHeight, heightMeasureSpec));
		}
		if (owner.getParent() instanceof FlexNativeView) {
			//need to remeasure page view for weight in flexcontainer
			View page;
			for (int i = 0; i < getChildCount(); i++) {
				page = getChildAt(i);
				// A page here is a KonyBoxLayout whose first child may be flex content; only that
				// content is remeasured, with the pager's measured height as its available height.
				if (page instanceof KonyBoxLayout) {
					page = ((KonyBoxLayout) page).getChildAt(0);
					if (page instanceof FlexNativeView) {
						((FlexNativeView) page).setAvailableHeight(getMeasuredHeight());
						page.measure(widthMeasureSpec, heightMeasureSpec);
					}
				}
			}
		}
	}

}
