/*
 * Brings the row that toAdapterPosition(0, 0) maps to into view and raises the reaching-beginning
 * event. If that row is already inside the visible range, the event fires at once; otherwise
 * EnableScrollListener fires it when the smooth scroll stops. Non-recycler widgets just end the
 * step.
 */
package app.segment;

import app.recycler.SegmentCollectionView;
import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToFirstTask implements Runnable {

    private LuaWidget widget;

    final AutomationHelper owner;


    ScrollToFirstTask(AutomationHelper owner, LuaWidget widget) {
        this.owner = owner;
        this.widget = widget;
    }


    @Override
    public final void run() {
        if (widget instanceof RecyclerSegUI) {
            SegmentCollectionView recyclerView = (SegmentCollectionView) widget.getViewForAutomation();
            final RecyclerSegUI segWidget = (RecyclerSegUI) widget;

            final int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition();
            final int lastItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition();
            final int targetPos =
                    ((RecyclerSegUI) widget).getSegmentModel().toAdapterPosition(0, 0);
            // A row counts as visible even when only part of it shows. For example, with rows 3 to
            // 9 on screen and a target of 0 the list scrolls, while with rows 0 to 6 it does not.
            if (targetPos < firstItemPosition || targetPos > lastItemPosition) {
                recyclerView.addOnScrollListener(new EnableScrollListener(this, segWidget));
                recyclerView.smoothScrollToPosition(targetPos);
            } else {
                segWidget.getEventHelper().onReachingBeginning();
                AutomationHelper.finishStep(owner);
            }
        } else {
            AutomationHelper.finishStep(owner);
        }
    }
}
