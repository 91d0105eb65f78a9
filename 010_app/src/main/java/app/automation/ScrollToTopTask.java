/*
 * Scrolls a recycler-backed segment to position 0 and fires the reaching-beginning event. When the
 * first visible position is not 0, a ScrollToTopListener is added before the smooth scroll and
 * reports once scrolling stops. Otherwise the event and completion happen immediately, and other
 * widget types only report completion.
 */
package app.automation;

import app.segment.RecyclerSegUI;
import app.recycler.SegmentCollectionView;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToTopTask implements Runnable {

    private LuaWidget widget;
    final AutomationDriver host;


    ScrollToTopTask(AutomationDriver driver, LuaWidget widget) {
        host = driver;
        this.widget = widget;
    }


    public final void run() {
        if (this.widget instanceof RecyclerSegUI) {
            SegmentCollectionView view       = (SegmentCollectionView) widget.getViewForAutomation();
            RecyclerSegUI     recyclerWidget = (RecyclerSegUI) this.widget;
            int                index      = (((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition());
            // findFirstVisibleItemPosition returns -1 (NO_POSITION) when nothing is laid out, and
            // that also counts as not being at the top.
            if (index != 0) {
                view.addOnScrollListener(new ScrollToTopListener(this, recyclerWidget));
                view.smoothScrollToPosition(0);
            } else {
                // This branch fires the callback and then notifies the driver directly.
                recyclerWidget.getEventHelper().onReachingBeginning();
                host.onAutomatedEventCompletion();
            }
        } else {
            host.onAutomatedEventCompletion();
        }
    }
}
