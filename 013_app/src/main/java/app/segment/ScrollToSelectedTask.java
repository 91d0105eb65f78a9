/*
 * Targets the position from getLastPosition(). If that position is outside the visible range, the
 * list is smooth-scrolled there and SelectScrollListener raises the reaching-end event when
 * scrolling stops; otherwise the event fires and the step ends at once. Non-recycler widgets only
 * end the step.
 */
package app.segment;

import app.recycler.SegmentCollectionView;
import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToSelectedTask implements Runnable {

    private LuaWidget widget;

    final AutomationHelper owner;


    ScrollToSelectedTask(AutomationHelper owner, LuaWidget widget) {
        this.owner = owner;
        this.widget = widget;
    }


    @Override
    public final void run() {
        if (widget instanceof RecyclerSegUI) {
            SegmentCollectionView recyclerView = (SegmentCollectionView) widget.getViewForAutomation();
            final RecyclerSegUI segWidget = (RecyclerSegUI) widget;

            final int lastIndex = segWidget.getSegmentModel().getLastPosition();
            final int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition();
            final int lastItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition();
            // Inside the range means partly or fully shown. For example, a last index of 40 with
            // rows 30 to 38 visible starts a scroll.
            if (lastIndex < firstItemPosition || lastIndex > lastItemPosition) {
                recyclerView.addOnScrollListener(new SelectScrollListener(this, segWidget));
                recyclerView.smoothScrollToPosition(lastIndex);
            } else {
                segWidget.getEventHelper().onReachingEnd();
                AutomationHelper.finishStep(owner);
            }
        } else {
            AutomationHelper.finishStep(owner);
        }
    }
}
