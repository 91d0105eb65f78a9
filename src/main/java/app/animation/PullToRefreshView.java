/*
 * Wraps one scrollable content view in a vertical LinearLayout between an optional header strip
 * and footer strip, which negative padding keeps out of sight. When the content sits at its top or
 * bottom edge, a vertical drag past the touch slop is intercepted. The view then scrolls itself by
 * two thirds of the finger's travel to reveal a strip, and switches the strip's text once the
 * travel exceeds the strip's height. On release it reports to the ScrollStateListener and scrolls
 * back. setContentView must run before any touch, because the edge checks read the content view,
 * and no pull starts without a listener.
 */
package app.animation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.Skin;

public final class PullToRefreshView extends LinearLayout {
	/**
	 * These values serve as pullDirection and pullState, and onInterceptTouchEvent also compares
	 * mode with them, so 1 and 2 there mean header-only and footer-only.
	 */
	private final int PULL_STATE_IDEAL = 0;
	private final int PULL_STATE_DOWN_TO_REFRESH = 1;
	private final int PULL_STATE_UP_TO_REFRESH = 2;

	// 0: neither header nor footer, 1: header only, 2: footer only, 3: both
	private int mode = 0;

	private final String pullLabelDefault = "Pull to refresh";
	private final String pushLabelDefault = "Push to refresh";
	private final String releaseLabelDefault = "Release to refresh";

	/**
	 * The header texts before and past the release point, then the footer texts; each setter
	 * restores the default on null.
	 */
	private String pullLabel = this.pullLabelDefault, releaseLabel = this.releaseLabelDefault, pushLabel = this.pushLabelDefault, pushReleaseLabel = this.releaseLabelDefault;

	private LinearLayout headerLayout, footerLayout;
	private int unusedCounter = 0;
	private TextView headerText, footerText;
	private Context context;
	/**
	 * startY is where the finger went down and is the base for the pull distance; lastY is the
	 * previous sample, used to detect a pull starting.
	 */
	private float lastY, lastX;
	private float startY, startX;
	/**
	 * pullState records whether the strip has been dragged past its full height, so that release
	 * would trigger. pullDirection records which strip the current pull reveals.
	 */
	private int pullState;
	private boolean isPulling;
	private float touchSlop;
	private ScrollStateListener refreshListener;
	private int pullDirection;
	/**
	 * Strip heights, used for the hiding padding and as the distance at which the label switches.
	 */
	private int headerHeight, footerHeight;
	private View contentView;
	private boolean headerEnabled;
	private boolean footerEnabled;

	/**
	 * The two flags fold into mode; without layout params the view fills its parent.
	 */
	public PullToRefreshView(Context context, boolean _headerEnabled, boolean _footerEnabled, ViewGroup.LayoutParams lp) {
		super(context);
		this.context = context;
		// A vertical move counts as a pull only once it passes the platform's touch slop.
		this.touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
		this.headerEnabled = _headerEnabled;
		this.footerEnabled = _footerEnabled;
		if (_headerEnabled && _footerEnabled) {
			this.mode = 0x3;
		} else if (_headerEnabled) {
			this.mode = 0x1;
		} else if (_footerEnabled) {
			this.mode = 0x2;
		} else {
			this.mode = 0x0;
		}
		if (lp != null) {
			this.setLayoutParams(lp);
		} else {
			this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Asks ancestors not to intercept on every event, so a possible pull is not taken away; the
	 * MOVE branch hands control back when the drag is sideways or the content is away from its
	 * edges.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent me) {
		((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
		// CANCEL and UP both end any pull. With no listener nothing is
		// intercepted, since onTouchEvent calls into it without a null check.
		if (me.getAction() == MotionEvent.ACTION_CANCEL || me.getAction() == MotionEvent.ACTION_UP || this.refreshListener == null) {
			this.isPulling = false;
			return false;
		}
		int action = me.getAction();
		// After a pull has begun, every later move is taken without recomputing.
		if (action == MotionEvent.ACTION_MOVE && this.isPulling) {
			return true;
		}
		action = me.getAction();
		float dx, dy;
		float fdx, fdy;
		switch (action) {
		// On DOWN the start point is only recorded when the content is at an edge.
		case MotionEvent.ACTION_DOWN:
			if (canPull()) {
				startY = this.lastY = me.getY();
				startX = this.lastX = me.getX();
				this.isPulling = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (canPull()) {
				// Distances are taken from lastX and lastY. A pull starts only when the vertical
				// move beats both the slop and the horizontal move; with a slop of 16, moving 20
				// down and 5 across at the top starts a pull down.
				dy = me.getY() - this.lastY;
				fdy = Math.abs(dy);
				dx = me.getX() - this.lastX;
				fdx = Math.abs(dx);
				if (fdy > this.touchSlop && fdy > fdx) {
					// Modes 1, 3 and 0 allow a pull down, which needs dy of at least 1 and the
					// content at its top. Failing that, modes 2, 3 and 0 allow a push, which needs
					// dy of at most -1 at the bottom.
					boolean bPullDown = this.mode == PULL_STATE_DOWN_TO_REFRESH || this.mode == 3 || this.mode == PULL_STATE_IDEAL;
					if (!bPullDown || dy < 1.0f || !isAtTop()) {
						boolean bPullUp = this.mode == PULL_STATE_UP_TO_REFRESH || this.mode == 3 || this.mode == PULL_STATE_IDEAL;
						if (bPullUp && dy <= -1.0f && isAtBottom()) {
							this.lastY = me.getY();
							this.isPulling = true;
							this.pullDirection = PULL_STATE_UP_TO_REFRESH;
						}
					} else {
						// lastY moves to the current point, but startY keeps the DOWN point, so
						// onTouchEvent measures the whole drag.
						this.lastY = me.getY();
						this.isPulling = true;
						this.pullDirection = PULL_STATE_DOWN_TO_REFRESH;
					}
				} else if (fdx > fdy) {
					((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
				}
			} else {
				((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			// Any other action returns the current decision unchanged.
			return this.isPulling;
		}
		return this.isPulling;
	}

	/**
	 * Mode 0 behaves like mode 3 here, so either edge can start a pull.
	 */
	private boolean canPull() {
		switch (mode) {
		case 0:
			return this.isAtBottom() || this.isAtTop();
		case 1:
			return this.isAtTop();
		case 2:
			return this.isAtBottom();
		case 3:
			return this.isAtBottom() || this.isAtTop();
		default:
			return false;
		}
	}

	/**
	 * For adapter views, showing position 0 counts as the top even if that row is partly scrolled
	 * off. Other content must have a scrollY of exactly 0.
	 */
	private boolean isAtTop() {
		if (this.contentView instanceof AdapterView) {
			final AdapterView adapterView = (AdapterView) this.contentView;
			return adapterView.getFirstVisiblePosition() == 0;
		}
		return this.contentView.getScrollY() == 0;
	}

	/**
	 * For adapter views, count is the last index, so with 10 items the last visible row may be 8
	 * or 9; that row's bottom is then compared with the content's bottom. For other content, a
	 * 2000 px first child in an 800 px view is at its bottom from scrollY 1200.
	 */
	private boolean isAtBottom() {
		if (this.contentView instanceof AdapterView) {
			final AdapterView adapterView = (AdapterView) this.contentView;
			int count = adapterView.getCount() - 1;
			int lastVisiblePos = adapterView.getLastVisiblePosition();

			if (lastVisiblePos >= count - 1) {
				final int childIndex = lastVisiblePos - adapterView.getFirstVisiblePosition();
				final View childAt = ((ViewGroup) this.contentView).getChildAt(childIndex);
				if (childAt != null) {
					return childAt.getBottom() <= this.contentView.getBottom();
				}
			}
		} else {
			final View childAt = ((ViewGroup) this.contentView).getChildAt(0);
			if (childAt != null) {
				return this.contentView.getScrollY() >= childAt.getHeight() - this.getHeight();
			}
		}
		// Content with no child counts as not at the bottom.
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent me) {
		int action;
		action = me.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Claiming DOWN at an edge keeps the rest of the gesture coming here.
			if (this.canPull()) {
				this.startY = this.lastY = me.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// isPulling is still set here because, once onInterceptTouchEvent has returned true,
			// the gesture's later events come straight to this method.
			if (this.isPulling) {
				this.isPulling = false;
				// Both edges are checked whatever was pulled, so content that fits on screen
				// reports both onHeaderHidden and onFooterHidden.
				if (this.isAtTop()) {
					KonyApplication
							.getKonyLoggerInstance()
							.log(0,
									"KonyPullPushView",
									"KonyRefreshView RAISE REACHED TO TOP--------");
					if (this.refreshListener.canScrollUp()) {
						this.refreshListener.onHeaderHidden();
					}
				}

				if (this.isAtBottom()) {
					KonyApplication
							.getKonyLoggerInstance()
							.log(0,
									"KonyPullPushView",
									"KonyRefreshView RAISE REACHED TO BOTTOM--------");
					if (this.refreshListener.canScrollDown()) {
						this.refreshListener.onFooterHidden();
					}
				}

				// Only a drag past the strip height sets pullState, so a short pull calls neither
				// method.
				if (this.pullState == PULL_STATE_DOWN_TO_REFRESH) {

					KonyApplication
							.getKonyLoggerInstance()
							.log(0, "KonyPullPushView",
									"KonyRefreshView RAISE_PULL_TO_REFRESH--------");
					if (this.refreshListener.isRefreshing()) {
						this.refreshListener.beginRefresh();
					}
				} else if (this.pullState == PULL_STATE_UP_TO_REFRESH) {
					KonyApplication
							.getKonyLoggerInstance()
							.log(0, "KonyPullPushView",
									"KonyRefreshView RAISE_PUSH_TO_REFRESH--------");
					if (this.refreshListener.isLoadingMore()) {
						this.refreshListener.endRefresh();
					}
				}
				isPulling = false;
				pullState = PULL_STATE_IDEAL;
				// The padding is recomputed from the text views' heights, and scrolling returns to
				// zero so the strips hide again.
				headerHeight = headerText != null ? headerText.getMeasuredHeight() : 0;
				footerHeight = footerText != null ? footerText.getMeasuredHeight() : 0;
				setPadding(0, -headerHeight, 0, -footerHeight);
				this.scrollTo(0, 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.isPulling) {
				this.lastY = me.getY();
				float moveDist = 0;
				// Down pulls give a negative offset that uncovers the header; up pushes give a
				// positive one toward the footer. With a 60 px header, a 90 px drag moves 60 and
				// keeps the pull text, while 120 px moves 80 and switches to the release text and
				// state.
				float overTapMovedTo = (this.lastY - this.startY) / 1.5f;
				switch (this.pullDirection) {
				case PULL_STATE_UP_TO_REFRESH:
					// If the listener answers false, the offset stays 0 and the view does not
					// move, but the gesture is still consumed.
					if (this.refreshListener.isLoadingMore()) {
						moveDist = Math.round(Math.max(-overTapMovedTo, 0));
						if (this.footerHeight >= Math.abs(moveDist)) {
							this.footerText.setText(this.pushLabel);
							this.pullState = PULL_STATE_IDEAL;
						} else {
							this.footerText.setText(this.pushReleaseLabel);
							this.pullState = PULL_STATE_UP_TO_REFRESH;
						}
					}
					break;
				default:
					if (this.refreshListener.isRefreshing()) {
						moveDist = Math.round(Math.min(-overTapMovedTo, 0));
						if (this.headerHeight >= Math.abs(moveDist)) {
							this.headerText.setText(this.pullLabel);
							this.pullState = PULL_STATE_IDEAL;
						} else {
							this.headerText.setText(this.releaseLabel);
							this.pullState = PULL_STATE_DOWN_TO_REFRESH;
						}
					}
					break;
				}

				this.scrollTo(0, (int) moveDist);
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Needs a listener, and calls it without any pull or scrolling.
	 */
	public final void triggerTopRefresh() {
		if (this.refreshListener.canScrollUp()) {
			this.refreshListener.onHeaderHidden();
		}
	}

	public final void triggerBottomRefresh() {
		if (this.refreshListener.canScrollDown()) {
			this.refreshListener.onFooterHidden();
		}
	}

	/**
	 * Measures a strip before layout so its height is known for the padding. A positive fixed
	 * height is measured exactly; anything else gets an unspecified spec, so the strip reports its
	 * natural height.
	 */
	private static void measureHeader(LinearLayout view) {

		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = getChildMeasureSpec(0, 0, layoutParams.width);
		int lpHeight = layoutParams.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Each strip is a vertical layout holding a tinted row with a centred black TextView, and only
	 * enabled strips are added. The header goes at index 0, the content takes the remaining height
	 * with weight 1, and the footer is appended. A disabled strip keeps height 0, but its text
	 * view still exists for the setters.
	 */
	public final void setContentView(ViewGroup viewgroup) {
		int headerPadding = 0;
		int footerPadding = 0;
		this.contentView = viewgroup;
		this.setOrientation(LinearLayout.VERTICAL);
		this.headerLayout = new LinearLayout(this.context);
		this.headerLayout.setOrientation(LinearLayout.VERTICAL);
		this.headerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout linearLayout = new LinearLayout(this.context);
		linearLayout.setBackgroundColor(Color.argb(255, 234, 243, 248));
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		this.headerText = new TextView(this.context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		this.headerText.setLayoutParams(textParams);
		this.headerText.setGravity(Gravity.CENTER_HORIZONTAL);
		this.headerText.setTextColor(this.getResources().getColor(android.R.color.black));
		this.headerText.setText(this.pullLabel);
		linearLayout.addView(this.headerText);

		this.headerLayout.addView(linearLayout);

		// Creating a footer view and editing its properties
		this.footerLayout = new LinearLayout(this.context);
		this.footerLayout.setOrientation(LinearLayout.VERTICAL);
		this.footerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		linearLayout = new LinearLayout(this.context);
		linearLayout.setBackgroundColor(Color.argb(255, 234, 243, 248));
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		this.footerText = new TextView(this.context);
		textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		this.footerText.setLayoutParams(textParams);
		this.footerText.setGravity(Gravity.CENTER_HORIZONTAL);
		this.footerText.setTextColor(this.getResources().getColor(android.R.color.black));
		this.footerText.setText(this.pushLabel);
		linearLayout.addView(this.footerText);

		this.footerLayout.addView(linearLayout);

		// If header is enabled
		if (this.headerEnabled) {
			this.addView(this.headerLayout, 0);
			PullToRefreshView.measureHeader(this.headerLayout);
			this.headerHeight = headerPadding = this.headerLayout.getMeasuredHeight();
		}

		final LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		addView(this.contentView, lp2);
		if (this.footerEnabled) {
			this.addView(this.footerLayout, -1);
			PullToRefreshView.measureHeader(this.footerLayout);
			this.footerHeight = footerPadding = this.footerLayout.getMeasuredHeight();
		}
		// Negative padding equal to each strip's height puts the strips just outside the visible
		// area until the view scrolls.
		this.setPadding(0, -headerPadding, 0, -footerPadding);
	}

	public final void setRefreshListener(ScrollStateListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * Direction 1 is content that scrolls sideways: its scrollY stays 0, so a vertical pull finds
	 * it at its top and bottom edges as it is, and nothing changes here.
	 */
	public final void setScrollDirection(int direction) {
	}

	/** The texts shown while pulling down, past the header, pushing up and past the footer; null keeps the default. */
	public final void setPullLabel(String label) {
		// During a pull the visible text is left alone; the new label shows on the pull's next
		// move.
		this.pullLabel = label != null ? label : this.pullLabelDefault;
		if (this.headerText != null && !this.isPulling) {
			this.headerText.setText(this.pullLabel);
		}
	}

	public final void setReleaseLabel(String label) {
		// Stored only; it shows the next time a pull passes the header height.
		this.releaseLabel = label != null ? label : this.releaseLabelDefault;
	}

	public final void setPushLabel(String label) {
		this.pushLabel = label != null ? label : this.pushLabelDefault;
		if (this.footerText != null && !this.isPulling) {
			this.footerText.setText(this.pushLabel);
		}
	}

	public final void setPushReleaseLabel(String label) {
		this.pushReleaseLabel = label != null ? label : this.releaseLabelDefault;
	}

	/** The header's (and setFooterStyle the footer's) text look; null keeps the default. */
	public final void setHeaderStyle(Skin style) {
		if (style != null && this.headerText != null) {
			style.applyTo(this.headerText);
		}
	}

	public final void setFooterStyle(Skin style) {
		if (style != null && this.footerText != null) {
			style.applyTo(this.footerText);
		}
	}

	/**
	 * Does nothing before setContentView has supplied the content.
	 */
	public final void setContentLayoutParams(ViewGroup.LayoutParams params) {
		if (this.contentView != null) {
			this.contentView.setLayoutParams(params);
		}
	}
}
