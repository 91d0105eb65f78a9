/*
 * Clicks one row of a segment widget for an automation step, and handles three view kinds
 * differently. The target comes from the Lua table: a single number is a row in section 0, and two
 * numbers are a section and then a row. A recycler list clicks at once when the row is on screen;
 * otherwise it scrolls and lets ClickItemScrollListener click when scrolling stops. A classic view
 * clicks the row view directly, and a cover flow jumps to the page and clicks after a delay. The
 * step is ended through AutomationHelper.finishStep with owner, either at once or from a later
 * callback.
 */
package app.segment;

import app.recycler.SegmentCollectionView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class ClickItemTask implements Runnable {

    private LuaTable table;

    private LuaWidget widget;

    /**
     * Package-visible so ClickItemScrollListener can end the step for this task.
     */
    final AutomationHelper owner;


    ClickItemTask(AutomationHelper owner, LuaTable table, LuaWidget widget) {
        this.owner = owner;
        this.table = table;
        this.widget = widget;
    }


    @Override
    public final void run() {
        // secIndex defaults to 0, so a one-entry table addresses the first section: {3} gives
        // section 0, row 3, and {1, 4} gives section 1, row 4. Lua numbers arrive as Double, and
        // intValue drops any fraction.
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

            // The visible range from the layout manager counts partly shown rows; a target inside
            // it already has a view holder, so it can be clicked without scrolling.
            final int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition();
            final int lastItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition();
            // The section and row pair is converted into the adapter position that is compared
            // against the visible range and later scrolled to.
            final int index = ((RecyclerSegUI) widget).getSegmentModel().
                    toAdapterPosition(secIndex, rowIndex);
            if (index < firstItemPosition || index > lastItemPosition) {
                // The listener is added before scrolling starts so that the idle callback ending
                // this scroll is seen. It keeps index and does the click there.
                recyclerView.addOnScrollListener(new ClickItemScrollListener(this, index));
                recyclerView.smoothScrollToPosition(index);
            } else {
                RecyclerView.ViewHolder checkHolder = recyclerView.
                        findViewHolderForAdapterPosition(index);

                checkHolder.itemView.performClick();
                AutomationHelper.finishStep(owner);
            }
        } else if (widget instanceof ClassicSegUI) {
            // The classic view needs no scrolling: secIndex picks the section, rowIndex picks its
            // row view, and that view is clicked directly.
            ClassicSegView segView = (ClassicSegView) widget.getViewForAutomation();
            ClassicSegView.Section sec = (ClassicSegView.Section) segView.getSections().get(secIndex);

            View child = (View) ((ClassicSegView.Section) segView.getSections().get(secIndex)).getRowViews().get(rowIndex);

            int[] loc1 = new int[2], loc2 = new int[2];
            segView.getLocationOnScreen(loc1);
            child.getLocationOnScreen(loc2);

            ((ViewGroup) sec.getRowViews().get(rowIndex)).performClick();
            AutomationHelper.finishStep(owner);
        } else if (widget instanceof CoverFlowSegUI) {
            final CoverFlowView coverFlowView =
                    (CoverFlowView) widget.getViewForAutomation();
            final CoverFlowSegUI coverWidget = (CoverFlowSegUI) widget;

            // findPosition turns section and row into a pager position. A result of -1 is treated
            // as no target, so nothing is clicked and the step just ends.
            int targetPos = TouchInjector.findPosition(
                    ((CoverFlowSegUI) widget).getItemSections(),
                    secIndex, rowIndex);
            if (targetPos != -1) {
                if (coverFlowView.pager.getCurrentItem() != targetPos) {
                    coverFlowView.pager.setCurrentItem(targetPos, false);
                }

                // Try to click sometime after reaching the target.
                KonyMain.getMainHandler().postDelayed(new Runnable() {
                    // After the 500 ms delay the click goes to the first child of the carousel
                    // container's first child, which is read only once the new page is in place.
                    @Override
                    public final void run() {
                        ((ViewGroup) coverWidget.getCarousel().getContainer().getChildAt(0)).getChildAt(0).performClick();
                        AutomationHelper.finishStep(owner);
                    }
                }, 500);
            } else {
                AutomationHelper.finishStep(owner);
            }
        } else {
            // Widgets of any other kind are not clicked, but the step is still ended.
            AutomationHelper.finishStep(owner);
        }
    }
}
