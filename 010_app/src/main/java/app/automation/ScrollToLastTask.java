/*
 * Scrolls a recycler-backed segment to its last position and fires the reaching-end event. It
 * compares the last visible position with the model's last position. If they differ, a
 * ScrollToLastListener is attached before the smooth scroll, so the event and completion follow
 * when scrolling stops; if they match, both happen at once. Other widget types just report
 * completion.
 */
package app.automation;

import app.segment.RecyclerSegUI;
import app.recycler.SegmentCollectionView;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToLastTask implements Runnable {

    private LuaWidget widget;
    final AutomationDriver host;


    ScrollToLastTask(AutomationDriver driver, LuaWidget widget) {
        host = driver;
        this.widget = widget;
    }


    public final void run() {
        if (this.widget instanceof RecyclerSegUI) {
            SegmentCollectionView view = (SegmentCollectionView) widget.getViewForAutomation();
            RecyclerSegUI     recyclerWidget = (RecyclerSegUI) this.widget;
            int findLastVisibleItemPosition = (((LinearLayoutManager) view.getLayoutManager())
                    .findLastVisibleItemPosition());
            int lastPosition = recyclerWidget.getSegmentModel().getLastPosition();
            // Only an exact match counts as already at the end. For example, last visible 8 with
            // last position 10 causes a scroll.
            if (findLastVisibleItemPosition != lastPosition) {
                view.addOnScrollListener(new ScrollToLastListener(this, recyclerWidget));
                view.smoothScrollToPosition(lastPosition);
            } else {
                // As in ScrollToTopTask, this path fires the callback and then notifies the driver
                // directly.
                recyclerWidget.getEventHelper().onReachingEnd();
                host.onAutomatedEventCompletion();
            }
        } else {
            host.onAutomatedEventCompletion();
        }
    }
}
