package automation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.segment.RecyclerSegUI;
import app.segment.SegAdapterBase;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * The segment actions of the automation (segmentedui: getItem, click, scrollToRow, scrollToTop,
 * scrollToBottom, pull, push) on a SegmentedUI2. Each runs on the main thread while the calling
 * thread waits on uiLock. A row that is not on screen is scrolled to first; the action then ends in
 * its scroll listener (ScrollIdle*, Segment*ScrollListener) once the list is idle, which notifies
 * uiLock.
 */
public final class ScrollWaitHelper {
    public static final Object uiLock = new Object();

    private ScrollWaitHelper() {
    }

    /** One action: the segment, its list, the row's adapter position and the action's result. */
    public static final class RowAction {
        public final RecyclerSegUI segment;
        final RecyclerView list;
        final int position;
        final Object[] result = new Object[1];

        RowAction(String[] segmentPath, LuaTable rowIndex) {
            LuaWidget widget = AutomationUtil.findWidget(segmentPath);
            if (!(widget instanceof RecyclerSegUI)) {
                throw new LuaError(208, "jasmineException",
                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
            }
            segment = (RecyclerSegUI) widget;
            list = (RecyclerView) segment.getViewForAutomation();
            if (rowIndex == null) {
                position = 0;
            } else {
                // {row} is a row of section 0; {section, row} names both.
                int count = rowIndex.list.size();
                int section = count > 1 ? ((Double) rowIndex.list.get(0)).intValue() : 0;
                int row = ((Double) rowIndex.list.get(count - 1)).intValue();
                position = segment.getSegmentModel().toAdapterPosition(section, row);
                if (position < 0) {
                    throw new LuaError(201, "Jasmine Exception", "The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions.");
                }
            }
        }

        /** Partly shown rows count as shown. */
        boolean isShown(int at) {
            LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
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
                            list.addOnScrollListener(whenIdle);
                            list.smoothScrollToPosition(at);
                        }
                    }
                }
            });
        }

        int last() {
            return list.getAdapter().getItemCount() - 1;
        }
    }

    /** Posts the action and waits until it (or its listener) notifies uiLock. */
    static void await(Runnable action) {
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(action);
                uiLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** The row's widgets (its template widget, as bound to the row's data). */
    public static Object[] getSegmentItem(String[] segmentPath, LuaTable rowIndex) {
        final RowAction action = new RowAction(segmentPath, rowIndex);
        action.run(action.position, new Runnable() {
            public void run() {
                action.result[0] = ((SegAdapterBase.RowHolder) action.list.findViewHolderForAdapterPosition(action.position)).templateWidget;
            }
        }, new ScrollIdleCapture(action, action.list, action.position));
        return action.result;
    }

    /** Clicks the row, as a tap on it does (the segment's onRowClick runs). */
    public static void clickSegmentRow(String[] segmentPath, LuaTable rowIndex) {
        final RowAction action = new RowAction(segmentPath, rowIndex);
        action.run(action.position, new Runnable() {
            public void run() {
                action.list.findViewHolderForAdapterPosition(action.position).itemView.performClick();
            }
        }, new ScrollIdleClick(action, action.position));
    }

    public static void scrollToSegmentRow(String[] segmentPath, LuaTable rowIndex) {
        RowAction action = new RowAction(segmentPath, rowIndex);
        scrollTo(action, action.position);
    }

    /** Scrolls to the first row; the segment hears that it reached its beginning. */
    public static void scrollSegmentToTop(String[] segmentPath) {
        final RowAction action = new RowAction(segmentPath, null);
        action.run(0, new Runnable() {
            public void run() {
                action.segment.getEventHelper().onReachingBeginning();
            }
        }, new app.automation.SegmentBeginningScrollListener(action, action.segment));
    }

    /** Scrolls to the last row; the segment hears that it reached its end. */
    public static void scrollSegmentToBottom(String[] segmentPath) {
        final RowAction action = new RowAction(segmentPath, null);
        action.run(action.last(), new Runnable() {
            public void run() {
                action.segment.getEventHelper().onReachingEnd();
            }
        }, new app.automation.SegmentEndScrollListener(action, action.segment));
    }

    /** A pull at the top of the list: scrolled to the first row, the segment's onPull. */
    public static void pullSegment(String[] segmentPath) {
        final RowAction action = new RowAction(segmentPath, null);
        scrollTo(action, 0);
        action.run(0, new Runnable() {
            public void run() {
                action.segment.getEventHelper().onPull();
            }
        }, new ScrollIdleRelease(action));
    }

    /** A push at the end of the list: scrolled to the last row, the segment's onPush. */
    public static void pushSegment(String[] segmentPath) {
        final RowAction action = new RowAction(segmentPath, null);
        scrollTo(action, action.last());
        action.run(action.last(), new Runnable() {
            public void run() {
                action.segment.getEventHelper().onPush();
            }
        }, new ScrollIdleRelease(action));
    }

    private static void scrollTo(RowAction action, int at) {
        action.run(at, new Runnable() {
            public void run() {
            }
        }, new ScrollIdleRelease(action));
    }
}
