/*
 * Scrolls a recycler segment list to adapter position 0 and raises the reaching-beginning event.
 * The event fires directly when position 0 is already the first visible row, or through
 * ScrollTopScrollListener after the scroll stops. Other widgets only end the step.
 */
package app.segment;

import app.recycler.SegmentCollectionView;
import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToTopTask implements Runnable {

    private LuaWidget widget;

    final AutomationHelper owner;


    ScrollToTopTask(AutomationHelper owner, LuaWidget widget) {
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
            // Only the first visible position is checked here, whereas ScrollToFirstTask compares
            // a mapped target against the whole visible range.
            if (firstItemPosition != 0) {
                recyclerView.addOnScrollListener(new ScrollTopScrollListener(this, segWidget));
                recyclerView.smoothScrollToPosition(0);
            } else {
                segWidget.getEventHelper().onReachingBeginning();
                AutomationHelper.finishStep(owner);
            }
        } else {
            AutomationHelper.finishStep(owner);
        }
    }
}
