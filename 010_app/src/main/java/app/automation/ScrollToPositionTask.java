/*
 * Scrolls a recycler-backed segment until the model's last position is visible and fires the
 * reaching-end event. Unlike ScrollToLastTask, it tests whether that position lies anywhere in the
 * visible window rather than at its end, so a list already showing the last item does not move. A
 * target out of range attaches a ScrollToPositionListener before scrolling, so the event and
 * completion arrive once scrolling stops.
 */
package app.automation;

import app.segment.RecyclerSegUI;
import app.recycler.SegmentCollectionView;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToPositionTask implements Runnable {

    private LuaWidget widget;
    final AutomationDriver host;


    ScrollToPositionTask(AutomationDriver driver, LuaWidget widget) {
        host = driver;
        this.widget = widget;
    }


    public final void run() {
        if (this.widget instanceof RecyclerSegUI) {
            SegmentCollectionView view           = (SegmentCollectionView) widget.getViewForAutomation();
            RecyclerSegUI     recyclerWidget = (RecyclerSegUI) this.widget;
            int                index          = recyclerWidget.getSegmentModel().getLastPosition();
            int                firstIndex     = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
            int                lastIndex      = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
            // Example: visible 3 to 9 with last position 12 causes a scroll, while visible 5 to 12
            // completes at once.
            if (index < firstIndex || index > lastIndex) {
                view.addOnScrollListener(new ScrollToPositionListener(this, recyclerWidget));
                view.smoothScrollToPosition(index);
            } else {
                recyclerWidget.getEventHelper().onReachingEnd();
                host.onAutomatedEventCompletion();
            }
        } else {
            host.onAutomatedEventCompletion();
        }
    }
}
