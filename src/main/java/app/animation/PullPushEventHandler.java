/*
 * Turns raw touch events into two pull/push state machines, header states 0 to 3 and footer states
 * 4 to 7, and moves the header and footer views through PullPushListener. The press is recorded
 * only by onTouchDown, which sets the starting Y and puts both states and views back to hidden. On
 * each move, onTouchEvent asks the listener for the scroll state: at state 0 it drags the header,
 * otherwise it drags the footer when one exists. It switches between the pull and release states
 * as the dragged size crosses the heights given by setHeaderHeight and setFooterHeight. On release
 * it starts a refresh if the release state was reached, then clears the drag data for the next
 * gesture.
 */
package app.animation;

import android.view.MotionEvent;

import com.solvavo.android.KonyApplication;

/**
 * Tracks the touch gestures on a pull/push-to-refresh view and drives its
 * header and footer states.
 * <p>
 * Header states: 0 hidden, 1 pull to refresh, 2 release to refresh, 3 refreshing.
 * Footer states: 4 hidden, 5 push to refresh, 6 release to refresh, 7 refreshing.
 */

public final class PullPushEventHandler {
  private PullPushListener listener;
  /**
   * Header and footer states use separate ranges, 0 to 3 and 4 to 7; both start at their hidden
   * values and are put back there on every press.
   */
  private int              headerState        = 0;
  private int              footerState        = 4;
  private int              pendingHeaderState = 0;
  /**
   * Action code of the most recent event passed to onTouchDown or onTouchEvent.
   */
  private int              action             = 4;
  private int              pendingFooterState = 0;
  private int              unusedCounter     = 0;
  /**
   * Y that the current drag distance is measured from: set on press, moved to the first move at an
   * edge so the view starts from zero offset, and cleared to 0 on release.
   */
  private float            startY             = 0;
  /**
   * Thresholds compared with the current pull view height and the footer offset to switch between
   * the pull and release states.
   */
  private int              headerHeight         = 0;
  private int              footerHeight         = 0;
  private boolean          headerPulled       = false;
  private boolean          footerPulled       = false;
  /**
   * Last footer offset passed to moveFooter, which is the finger's upward travel since the footer
   * drag began.
   */
  private int              footerPadding     = 0;
  /**
   * True once the base Y has been re-taken for the current header or footer drag; cleared on
   * release, and headerStarted is also cleared on press and at scroll state 1.
   */
  private Boolean          headerStarted     = false;
  private Boolean          footerStarted     = false;

  private final float      pullRatio         = (float) 1.7;

  public PullPushEventHandler(PullPushListener listener) {
    this.listener = listener;
  }

  /**
   * Only state 0 also resets the header view; other states leave the view where moveHeader put it.
   */
  public final void setHeaderState(int state) {
    headerState = state;
    if (headerState == 0) {
      listener.resetHeader();
    }
  }

  /**
   * Only the hidden state 4 resets the footer view.
   */
  public final void setFooterState(int state) {
    footerState = state;
    if (footerState == 4)
      listener.resetFooter();
  }

  public final void setHeaderHeight(int height) {
    headerHeight = height;
  }

  public final void setFooterHeight(int height) {
    footerHeight = height;
  }

  /**
   * Handles just ACTION_DOWN: the press Y becomes the drag base, and both machines and views
   * return to hidden so a new gesture starts fresh.
   */
  public final void onTouchDown(MotionEvent event) {
    action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        startY = event.getY();
        headerStarted = false;
        footerPadding = 0;
        headerState = 0;
        footerState = 4;

        listener.resetHeader();
        listener.resetFooter();
      }

    }
  }

  public final void onTouchEvent(MotionEvent event) {
    action = event.getAction();
	switch (action) {
    // The press itself is handled by onTouchDown; nothing happens here.
    case MotionEvent.ACTION_DOWN: {

		    }
        break;

      // On release at scroll state 0, a header in release state 2 moves to refreshing state 3 and
      // fires onHeaderRelease, while a header still in pull state 1 just collapses.
      case MotionEvent.ACTION_UP: {
        if (listener.getScrollState() == 0) {
          if (headerState == 2) {
            setHeaderState(3);
            listener.notifyHeaderState(3);

            listener.onHeaderRelease();
            listener.resetHeader();

          } else if (headerState == 1)
            listener.resetHeader();

          // Runs on every release at scroll state 0 when a header exists, whether or not a refresh
          // started.
          if (listener.hasHeader()) {
            listener.onHeaderHidden();
          }
        } else {
          // Away from scroll state 0 the footer gets the same treatment, with state 6 going to 7
          // to start a refresh; with no footer both machines are forced back to hidden.
          if (listener.hasFooter()) {
            if (footerState == 6) {
              setFooterState(7);
              listener.notifyFooterState(7);

              listener.onFooterRelease();
              listener.resetFooter();

            } else if (footerState == 5)
              listener.resetFooter();

            listener.onFooterHidden();
          } else {
            headerState = 0;
            footerState = 4;
            listener.resetHeader();
            listener.resetFooter();
          }

        }
        // Clearing the base and the start flags makes the next drag re-take its base on its first
        // move.
        headerStarted = footerStarted = false;
        footerPadding = 0;
        startY = 0;
      }

        break;

      case MotionEvent.ACTION_MOVE: {
        float endY = event.getY();

        // Positive when the finger has moved up since startY and negative when it moved down; for
        // example, startY 300 and endY 400 give -100.
        int diff = (int) (startY - endY);
        int scroll_state = listener.getScrollState();
        if (scroll_state == 0) {
          // The first move at scroll state 0 re-bases the drag, so the header starts at zero
          // offset instead of jumping by the distance travelled before that state was reached.
          if (!headerStarted) {
            // first move at the top edge: measure the drag from here
            startY = endY;
            diff = 0;
            headerStarted = true;

          }
          listener.moveHeader(diff);
          // The listener's current pull view height is compared with headerHeight; diff itself is
          // not.
          int highlightHeight = listener.getHeaderHeight();
          KonyApplication.getKonyLoggerInstance().log(
              1,
              "KonyPullPushEventHandler",
              " Reach Begin  diff == " + diff + " PullView height = " + highlightHeight + " PullView measuredHeight = "
                  + headerHeight);

          // State 0 always steps to 1 on the first header move. State 1 goes to 2 once the pull
          // view is taller than headerHeight, and state 2 falls back to 1 when it is shorter.
          // Equal heights keep the current state.
          if (headerState == 0) {
        	  setHeaderState(1);
        	  KonyApplication.getKonyLoggerInstance().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");
        	  listener.notifyHeaderState(1);
        	  return;


          } else if (headerState == 1){
            if (highlightHeight > headerHeight) {

              setHeaderState(2);
              KonyApplication.getKonyLoggerInstance().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_RELEASE_TO_REFRESH");
              listener.notifyHeaderState(2);
              return;
            }

          } else if(headerState == 2){
            if (highlightHeight < headerHeight) {

              setHeaderState(1);
              KonyApplication.getKonyLoggerInstance().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");
              listener.notifyHeaderState(1);
              return;
            }
          }

        } else {

          // Clearing headerStarted at scroll state 1 makes a later return to state 0 re-base the
          // header drag.
          if (scroll_state == 1) {
            headerStarted = false;
          }
          if (listener.hasFooter()) {
            if (!footerStarted) {
              startY = endY;
              diff = 0;
              footerStarted = true;
            }
            KonyApplication.getKonyLoggerInstance().log(4, "KonyPullPushEventHandler", " Reach Bottom  newFooterPadding ==== " + footerPadding + " diff==" + diff);

            // Example: a base of 500 with the finger at 420 gives a padding of 80; with
            // footerHeight 60, a footer in state 5 then moves to 6.
            footerPadding = diff;
            listener.moveFooter(footerPadding);

            if (footerState == 4) {
              setFooterState(5);
              KonyApplication.getKonyLoggerInstance().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
              listener.notifyFooterState(5);
              return;

            } else if (footerState == 5) {
              if (footerPadding > footerHeight) {
               
                setFooterState(6);
                KonyApplication.getKonyLoggerInstance().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_RELEASE_TO_REFRESH");

                listener.notifyFooterState(6);

                return;
              }

            } else if (footerState == 6) {
              if (footerPadding < footerHeight) {
                
                setFooterState(5);

                KonyApplication.getKonyLoggerInstance().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");

                listener.notifyFooterState(5);

                // The stored padding is zeroed here, and the next move sets it again from diff.
                footerPadding = 0;
                return;
              }
            }
          } else {
            // Without a footer nothing moves, and the flag is cleared so any later footer drag
            // re-bases.
            footerStarted = false;

          }
        }
      }
        break;

      default:
        break;
    }
  }
  
}
