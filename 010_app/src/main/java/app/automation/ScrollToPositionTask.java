package app.automation;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

/**
 * Brings the last position of the mapper into view and reports onScrolledToLastItem.
 */
final class ScrollToPositionTask implements Runnable {

    private LuaWidget widget;
    final AutomationDriver host;


    ScrollToPositionTask(AutomationDriver driver, LuaWidget widget) {
        host = driver;
        this.widget = widget;
    }


    public final void run() {
        if (this.widget instanceof RecyclerWidget) {
            RecyclerWidgetView view           = (RecyclerWidgetView) widget.getViewForAutomation();
            RecyclerWidget     recyclerWidget = (RecyclerWidget) this.widget;
            int                index          = recyclerWidget.getPositionMapper().getLastPosition();
            int                firstIndex     = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
            int                lastIndex      = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
            // A last item that is already visible gets the callback at once with no scrolling.
            if (index < firstIndex || index > lastIndex) {
                view.addOnScrollListener(new ScrollToPositionListener(this, recyclerWidget));
                view.smoothScrollToPosition(index);
            } else {
                recyclerWidget.getScrollCallbacks().onScrolledToLastItem();
                host.activityAction();
            }
        } else {
            // Non-recycler widgets only resume the driver.
            host.activityAction();
        }
    }
}
