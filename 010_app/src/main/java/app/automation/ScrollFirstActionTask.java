/*
 * Brings the first item, section 0 row 0, of a recycler-backed segment into view and fires the
 * reaching-beginning event. If that position lies outside the visible range, a
 * ScrollFirstActionListener is attached before a smooth scroll, so the event and completion follow
 * once scrolling stops. Otherwise both happen at once, and other widget types only report
 * completion.
 */
package app.automation;

import app.segment.RecyclerSegUI;
import app.recycler.SegmentCollectionView;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollFirstActionTask implements Runnable {

    private LuaWidget widget;
    /**
     * Package-visible so the listener can report completion through this task.
     */
    final AutomationDriver host;


    ScrollFirstActionTask(AutomationDriver driver, LuaWidget widget) {
        host = driver;
        this.widget = widget;
    }


    public final void run() {
        if (this.widget instanceof RecyclerSegUI) {
            SegmentCollectionView view = (SegmentCollectionView) widget.getViewForAutomation();
            RecyclerSegUI     recyclerWidget = (RecyclerSegUI) this.widget;
            int                firstIndex     = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
            int                lastIndex      = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
            int                index          = ((RecyclerSegUI) widget).getSegmentModel().toAdapterPosition(0, 0);
            if (index < firstIndex || index > lastIndex) {
                view.addOnScrollListener(new ScrollFirstActionListener(this, recyclerWidget));
                view.smoothScrollToPosition(index);
            } else {
                recyclerWidget.getEventHelper().onReachingBeginning();
                host.onAutomatedEventCompletion();
            }
        } else {
            host.onAutomatedEventCompletion();
        }
    }
}
