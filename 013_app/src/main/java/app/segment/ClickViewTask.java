/*
 * Brings one row of a segment widget into view or selection for an automation step without
 * clicking it, then ends the step. The Lua table gives either a row alone, meaning section 0, or a
 * section and a row. A recycler list is smooth-scrolled to the row only when it is off screen, and
 * ScrollDoneListener ends the step once the list is at rest. A classic view selects the row
 * through its row selector. A cover flow scrolls to the page and fires the selection listener
 * itself.
 */
package app.segment;

import app.recycler.SegmentCollectionView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class ClickViewTask implements Runnable {

    private LuaTable table;

    private LuaWidget widget;

    /**
     * Read by ScrollDoneListener, which ends the step for this task once scrolling stops.
     */
    final AutomationHelper owner;


    ClickViewTask(AutomationHelper owner, LuaTable table, LuaWidget widget) {
        this.owner = owner;
        this.table = table;
        this.widget = widget;
    }


    @Override
    public final void run() {
        // A one-entry table such as {5} means section 0, row 5; {2, 5} means section 2, row 5. The
        // values are Double, and intValue truncates them.
        int secIndex = 0, rowIndex;
        Vector children = table.list;
        if (children.size() == 1) {
            rowIndex = ((Double) children.get(0)).intValue();
        } else {
            secIndex = ((Double) children.get(0)).intValue();
            rowIndex = ((Double) children.get(1)).intValue();
        }

        if (widget instanceof RecyclerSegUI) {
            SegmentCollectionView recyclerView = (SegmentCollectionView) widget.getViewForAutomation();

            final int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition();
            final int lastItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition();
            final int index = ((RecyclerSegUI) widget).getSegmentModel().
                    toAdapterPosition(secIndex, rowIndex);
            // A row that is already shown, even partly, needs no scroll, so the step ends at once.
            // Otherwise the listener is registered before smoothScrollToPosition so that the idle
            // state is not missed.
            if (index < firstItemPosition || index > lastItemPosition) {
                recyclerView.addOnScrollListener(new ScrollDoneListener(this));
                recyclerView.smoothScrollToPosition(index);
            } else {
                AutomationHelper.finishStep(owner);
            }
        } else if (widget instanceof ClassicSegUI) {
            ClassicSegView segView = (ClassicSegView) widget.getViewForAutomation();
            ClassicSegView.Section sec = (ClassicSegView.Section) segView.getSections().get(secIndex);

            View child = (View) sec.getRowViews().get(rowIndex);

            int[] loc1 = new int[2], loc2 = new int[2];
            segView.getLocationOnScreen(loc1);
            child.getLocationOnScreen(loc2);

            ((ClassicSegView.RowSelector) widget.getViewForAutomation()).selectRow(child);
            AutomationHelper.finishStep(owner);
        } else if (widget instanceof CoverFlowSegUI) {
            final CoverFlowView coverFlowView =
                    (CoverFlowView) widget.getViewForAutomation();

            int targetPos = TouchInjector.findPosition(
                    ((CoverFlowSegUI) widget).getItemSections(),
                    secIndex, rowIndex);
            if (targetPos != -1) {
                // When the pager already shows the target page, nothing is scrolled or fired, and
                // the step ends with no selection event.
                if (coverFlowView.pager.getCurrentItem() != targetPos) {
                    coverFlowView.scrollToPosition(targetPos);

                    // Selection is fired explicitly for the new position.
                    coverFlowView.getSelectionListener().onItemSelected(targetPos);
                }
            }

            // Ends the step for the cover flow case, whether or not a target page was found.
            AutomationHelper.finishStep(owner);
        } else {
            AutomationHelper.finishStep(owner);
        }
    }
}
