/*
 * Scrolls a recycler segment list to its last position and raises the reaching-end event. The
 * event fires at once when that position is already the last visible one; otherwise
 * ScrollBottomScrollListener fires it when scrolling stops. Other widget kinds only end the step.
 */
package app.segment;

import app.recycler.SegmentCollectionView;
import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToBottomTask implements Runnable {

    private LuaWidget widget;

    final AutomationHelper owner;


    ScrollToBottomTask(AutomationHelper owner, LuaWidget widget) {
        this.owner = owner;
        this.widget = widget;
    }


    @Override
    public final void run() {
        if (widget instanceof RecyclerSegUI) {
            SegmentCollectionView recyclerView = (SegmentCollectionView) widget.getViewForAutomation();
            final RecyclerSegUI segWidget = (RecyclerSegUI) widget;

            final int lastItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition();
            final int lastIndex = segWidget.getSegmentModel().getLastPosition();
            // Only the last visible position is compared. If both values are 19, that row is
            // already the last one shown and no scroll is started.
            if (lastItemPosition != lastIndex) {
                recyclerView.addOnScrollListener(new ScrollBottomScrollListener(this, segWidget));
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
