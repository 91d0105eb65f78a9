package automation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.ar.ScrollCaptureTask;
import app.ar.ScrollClickTask;
import app.ar.ScrollIdleTask;
import app.segment.RecyclerSegUI;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import ui.flex.SegPageIndicator;
import ui.flex.SegmentLayout;
import ui.flex.SegmentModel;

/**
 * The segment actions of the automation (segmentedui: getItem, click, scrollToRow, scrollToTop,
 * scrollToBottom, pull, push) on a SegmentedUI2. Each runs on the main thread while the calling
 * thread waits on uiLock. The row actions are 003's tasks (ScrollCaptureTask, ScrollClickTask,
 * ScrollIdleTask), which take the recycler segment, the page view and the table; a row that is not on
 * screen is scrolled to first. An action ends, now or in its scroll listener (ScrollIdle*,
 * Segment*ScrollListener) once the list is idle, by notifying uiLock.
 */
public final class ScrollWaitHelper {
    /**
     * Shared by all actions: the caller waits on it, and the main-thread action or its listener
     * notifies it.
     */
    public static final Object uiLock = new Object();

    private ScrollWaitHelper() {
    }

    /** The segment at the path: a recycler segment, a page view with page dots or a table (a gallery has no row tasks). */
    private static LuaWidget findSegment(String[] segmentPath) {
        LuaWidget widget = AutomationUtil.findWidget(segmentPath);
        // A SegmentModel counts only when its view is a page view or a table. Any other widget is
        // rejected with 208.
        if (!(widget instanceof RecyclerSegUI) && !(widget instanceof SegmentModel && (widget.getViewForAutomation() instanceof SegPageIndicator
                || widget.getViewForAutomation() instanceof SegmentLayout))) {
            throw new LuaError(208, "jasmineException",
                    "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
        }
        return widget;
    }

    /** One action on the whole list: the segment and its list. */
    public static final class RowAction {
        public final RecyclerSegUI segment;
        final RecyclerView list;

        RowAction(String[] segmentPath) {
            LuaWidget widget = AutomationUtil.findWidget(segmentPath);
            if (!(widget instanceof RecyclerSegUI)) {
                throw new LuaError(208, "jasmineException",
                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
            }
            segment = (RecyclerSegUI) widget;
            list = (RecyclerView) segment.getViewForAutomation();
        }

        /** Partly shown rows count as shown. */
        boolean isShown(int at) {
            // The cast needs a LinearLayoutManager. GridLayoutManager, and so
            // SegGridLayoutManager, is one.
            LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
            // On an empty list both give -1, so at = -1 from last() counts as shown and the action
            // runs at once.
            return at >= layout.findFirstVisibleItemPosition() && at <= layout.findLastVisibleItemPosition();
        }

        /** Runs now when the row at is shown, else scrolls to it and leaves the end to the listener. */
        void run(final int at, final Runnable whenShown, final RecyclerView.OnScrollListener whenIdle) {
            await(new Runnable() {
                public void run() {
                    synchronized (uiLock) {
                        if (isShown(at)) {
                            whenShown.run();
                            uiLock.notify();
                        } else {
                            // Not shown yet: the listener notifies uiLock once scrolling is idle,
                            // and the caller keeps waiting until then.
                            list.addOnScrollListener(whenIdle);
                            list.smoothScrollToPosition(at);
                        }
                    }
                }
            });
        }

        int last() {
            // Example: 20 items give 19, and an empty list gives -1.
            return list.getAdapter().getItemCount() - 1;
        }
    }

    /** Posts the action and waits until it (or its listener) notifies uiLock. */
    static void await(Runnable action) {
        try {
            synchronized (uiLock) {
                // Posted while the lock is held. The action's own synchronized block waits until
                // wait() below releases the lock, so its notify cannot come before the wait.
                KonyMain.runOnMainThread(action);
                uiLock.wait();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, while the action may still be running.
            e.printStackTrace();
        }
    }

    /** The row's widget (its template widget, as bound to the row's data). */
    public static Object[] getSegmentItem(String[] segmentPath, LuaTable rowIndex) {
        // A one-slot array the task fills in. It is returned as it is after the wait.
        Object[] result = new Object[1];
        await(new ScrollCaptureTask(rowIndex, findSegment(segmentPath), result));
        return result;
    }

    /** Clicks the row, as a tap on it does (the segment's onRowClick runs). */
    public static void clickSegmentRow(String[] segmentPath, LuaTable rowIndex) {
        await(new ScrollClickTask(rowIndex, findSegment(segmentPath)));
    }

    public static void scrollToSegmentRow(String[] segmentPath, LuaTable rowIndex) {
        await(new ScrollIdleTask(rowIndex, findSegment(segmentPath)));
    }

    /** Scrolls to the first row; the segment hears that it reached its beginning. */
    public static void scrollSegmentToTop(String[] segmentPath) {
        // Only a recycler segment is accepted here. A page view or table is rejected with 208,
        // unlike the row tasks.
        final RowAction action = new RowAction(segmentPath);
        action.run(0, new Runnable() {
            public void run() {
                action.segment.getEventHelper().onReachingBeginning();
            }
        }, new app.automation.SegmentBeginningScrollListener(action, action.segment));
    }

    /** Scrolls to the last row; the segment hears that it reached its end. */
    public static void scrollSegmentToBottom(String[] segmentPath) {
        final RowAction action = new RowAction(segmentPath);
        action.run(action.last(), new Runnable() {
            public void run() {
                action.segment.getEventHelper().onReachingEnd();
            }
        }, new app.automation.SegmentEndScrollListener(action, action.segment));
    }

    /** A pull at the top of the list: scrolled to the first row, the segment's onPull. */
    public static void pullSegment(String[] segmentPath) {
        final RowAction action = new RowAction(segmentPath);
        // Two waits: first scroll to row 0 until idle, then a second action fires onPull once row
        // 0 is shown.
        scrollTo(action, 0);
        action.run(0, new Runnable() {
            public void run() {
                action.segment.getEventHelper().onPull();
            }
        }, new ScrollIdleRelease(action));
    }

    /** A push at the end of the list: scrolled to the last row, the segment's onPush. */
    public static void pushSegment(String[] segmentPath) {
        final RowAction action = new RowAction(segmentPath);
        // As for pull: reach the last row first, then a second action fires onPush.
        scrollTo(action, action.last());
        action.run(action.last(), new Runnable() {
            public void run() {
                action.segment.getEventHelper().onPush();
            }
        }, new ScrollIdleRelease(action));
    }

    private static void scrollTo(RowAction action, int at) {
        // Nothing runs on arrival. This only waits until row at is on screen.
        action.run(at, new Runnable() {
            public void run() {
            }
        }, new ScrollIdleRelease(action));
    }
}
