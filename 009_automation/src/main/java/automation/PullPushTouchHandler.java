/*
 * Turns a vertical drag on a pull/push view into two state machines, header 0 to 3 and footer 4 to
 * 7, and reports each change to the view. A gesture starts with onTouchDown on ACTION_DOWN, which
 * resets everything. It continues through onTouchEvent: each ACTION_MOVE sets header or footer
 * padding from the distance to startY and moves the matching state, and ACTION_UP starts a refresh
 * if the release state was reached. The header and footer compare against measuredHeight and
 * footerThreshold, so both should be set before a drag.
 */
package automation;

import android.view.MotionEvent;

import com.solvavo.android.KonyApplication;

public final class PullPushTouchHandler
{
	private PullPushView pullPushView;
	// header states: 0 idle, 1 pull to refresh, 2 release to refresh, 3 refreshing
	private int headerState = 0;
	// footer states: 4 idle, 5 push to refresh, 6 release to refresh, 7 refreshing
	private int footerState = 4;
	private int action = 4;
	/**
	 * Anchor Y for the drag; it is zeroed on ACTION_UP and moved to the current point when a
	 * header or footer drag first starts.
	 */
	private float startY = 0;
	/**
	 * The header height must go above this for state 1 to become 2; it stays 0 until set.
	 */
	private int measuredHeight = 0;
	private int footerThreshold = 0;
	public PullPushTouchHandler(final PullPushView pullPushView)
	{
		this.pullPushView = pullPushView;
	}
	/**
	 * @param headerState
	 *            the headerState to set
	 */
	public final void setHeaderState(final int headerState)
	{
		// Only idle (0) also resets the header view; other states are just stored.
		this.headerState = headerState;
		if (this.headerState == 0)
		{
			pullPushView.resetHeader();
		}
	}
	/**
	 * @param footerState
	 *            the footerState to set
	 */
	public final void setFooterState(final int footerState)
	{
		// Only idle (4) also resets the footer view.
		this.footerState = footerState;
		if (this.footerState == 4)
		{
			pullPushView.resetFooter();
		}
	}
	public final void setMeasuredHeight(final int measuredHeight)
	{
		this.measuredHeight = measuredHeight;
	}
	public final void setFooterThreshold(final int footerThreshold)
	{
		this.footerThreshold = footerThreshold;
	}
	private boolean touchLocked = false;
	private boolean touchReleased = false;
	public final void onTouchDown(final MotionEvent event)
	{
		// Only ACTION_DOWN clears the gesture state; other actions are only recorded.
		action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
		{
			startY = event.getY();
			headerDragStarted = false;
			footerPadding = 0;
			headerState = 0;
			footerState = 4;
			pullPushView.resetHeader();
			pullPushView.resetFooter();
		}
	}
	private int footerPadding = 0;
	private Boolean headerDragStarted = false;
	private Boolean footerDragStarted = false;
	public final void onTouchEvent(final MotionEvent event)
	{
		action = event.getAction();
		switch (action)
		{
			case MotionEvent.ACTION_UP:
				// The header branch wins over the footer branch when both could apply.
				if (pullPushView.getHeaderVisibility() == 0)
				{
					if (headerState == 2)
					{
						// Release-to-refresh becomes refreshing, and the view is told to start its
						// refresh. Pull-to-refresh only snaps back.
						setHeaderState(3);
						{
							pullPushView.setHeaderRefreshState(3);
							pullPushView.startHeaderRefresh();
							pullPushView.resetHeader();
						}
					}
					else if (headerState == 1)
					{
						pullPushView.resetHeader();
					}
					// The header callback needs a registered listener, but the footer callback at
					// release is always called.
					if (pullPushView.hasHeaderReleaseListener())
					{
						pullPushView.onHeaderReleased();
					}
				}
				else if (pullPushView.isFooterReached())
				{
					if (footerState == 6)
					{
						setFooterState(7);
						{
							pullPushView.setFooterRefreshState(7);
							pullPushView.startFooterRefresh();
							pullPushView.resetFooter();
						}
					}
					else if (footerState == 5)
					{
						pullPushView.resetFooter();
					}
					pullPushView.onFooterReleased();
				}
				else
				{
					// A release with no visible header and no reached footer returns both machines
					// to idle.
					headerState = 0;
					footerState = 4;
					pullPushView.resetHeader();
					pullPushView.resetFooter();
				}
				// These are cleared so the next drag sets a new anchor.
				headerDragStarted = false;
				footerDragStarted = false;
				footerPadding = 0;
				startY = 0;
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				{
					final float newY = event.getY();
					// This is positive when the finger moves up. For example, startY 300 and newY
					// 250 give 50, and the fraction is truncated.
					int diff = (int) (startY - newY);
					// This local holds the header visibility and hides the state field, so the
					// state is read through this.headerState.
					final int headerState = pullPushView.getHeaderVisibility();
					if (headerState == 0)
					{
						// The first move with the header visible re-anchors, so the padding starts
						// from 0 and not from the down point.
						if (!headerDragStarted)
						{
							startY = newY;
							diff = 0;
							headerDragStarted = true;
						}
						pullPushView.setHeaderPadding(diff);
						final int viewHeight = pullPushView.getHeaderHeight();
						KonyApplication.getKonyLoggerInstance().log(1, "KonyPullPushEventHandler",
								" Reach Begin  diff == " + diff + " PullView height = " + viewHeight + " PullView measuredHeight = "
								+ measuredHeight);

						// PULL PUSH STATE
						if (this.headerState == 0)
						{
							// The first move always enters state 1. Later moves switch between 1
							// and 2 against measuredHeight. With 100, a height of 120 gives 2, 90
							// gives 1 again, and exactly 100 keeps the state.
							setHeaderState(1);
							KonyApplication.getKonyLoggerInstance().log(1, "KonyPullPushEventHandler",
									"PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");
							pullPushView.setHeaderRefreshState(1);
						}
						else if ((this.headerState == 1) && (viewHeight > measuredHeight))
						{
							setHeaderState(2);
							KonyApplication.getKonyLoggerInstance().log(1, "KonyPullPushEventHandler",
									"PULL PUSH STATE CURRENT STATE == HEADER_RELEASE_TO_REFRESH");
							pullPushView.setHeaderRefreshState(2);
						}
						else if ((this.headerState == 2) && (viewHeight < measuredHeight))
						{
							setHeaderState(1);
							KonyApplication.getKonyLoggerInstance().log(1, "KonyPullPushEventHandler",
									"PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");
							pullPushView.setHeaderRefreshState(1);
						}
					}
					else
					{
						// Only a visibility of 1 clears the flag, so showing the header again
						// re-anchors.
						if (headerState == 1)
						{
							headerDragStarted = false;
						}
						if (pullPushView.isFooterReached())
						{
							if (!footerDragStarted)
							{
								startY = newY;
								diff = 0;
								footerDragStarted = true;
							}
							KonyApplication.getKonyLoggerInstance().log(4, "KonyPullPushEventHandler",
									" Reach Bottom  newFooterPadding ==== " + footerPadding + " diff==" + diff);

							// With footerThreshold 80, a padding of 100 moves 5 to 6, and then 60
							// moves 6 back to 5.
							footerPadding = diff;
							pullPushView.setFooterPadding(footerPadding);
							// PULL PUSH STATE
							if (this.footerState == 4)
							{
								setFooterState(5);
								KonyApplication.getKonyLoggerInstance().log(4, "KonyPullPushEventHandler",
										"PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
								pullPushView.setFooterRefreshState(5);
							}
							else if ((this.footerState == 5) && (footerPadding > footerThreshold))
							{
								setFooterState(6);
								KonyApplication.getKonyLoggerInstance().log(4, "KonyPullPushEventHandler",
										"PULL PUSH STATE CURRENT STATE == FOOTER_RELEASE_TO_REFRESH");
								pullPushView.setFooterRefreshState(6);
							}
							else if ((this.footerState == 6) && (footerPadding < footerThreshold))
							{
								setFooterState(5);
								KonyApplication.getKonyLoggerInstance().log(4, "KonyPullPushEventHandler",
										"PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
								pullPushView.setFooterRefreshState(5);
								footerPadding = 0;
							}
						}
						else
						{
							// Leaving the footer means a return to it re-anchors startY.
							footerDragStarted = false;
						}
					}
				}
				break;
		}
	}
}
