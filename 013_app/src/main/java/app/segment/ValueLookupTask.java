/*
 * Looks up the value of one row of a segment widget, stores it in result[0], then ends the step.
 * The Lua table gives either a row, meaning section 0, or a section and a row. A recycler list
 * reads the view holder directly, or after scrolling the row into view with
 * ValueCaptureScrollListener. A classic widget reads from its section data without touching any
 * views. A cover flow moves to the page and reads the holder tag after a delay. When nothing is
 * found, result[0] is left unchanged.
 */
package app.segment;

import app.recycler.SegmentCollectionView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class ValueLookupTask implements Runnable {

    private LuaTable table;

    private LuaWidget widget;

    /**
     * This is the shared output: only slot 0 is written, by this task, its scroll listener or its
     * delayed runnable, so the array needs at least one element.
     */
    final Object[] result;

    /**
     * Package-visible so ValueCaptureScrollListener can end the step for this task.
     */
    final AutomationHelper owner;


    ValueLookupTask(AutomationHelper owner, LuaTable table,
                    LuaWidget widget, Object[] result) {
        this.owner = owner;
        this.table = table;
        this.widget = widget;
        this.result = result;
    }


    @Override
    public final void run() {
        // {7} reads row 7 of section 0, and {1, 7} reads row 7 of section 1. The numbers are
        // Double, and intValue drops any fraction.
        int secIndex = 0, rowIndex;
        Vector children = table.list;
        if (children.size() == 1) {
            rowIndex = ((Double) children.get(0)).intValue();
        } else {
            secIndex = ((Double) children.get(0)).intValue();
            rowIndex = ((Double) children.get(1)).intValue();
        }

        if (widget instanceof RecyclerSegUI) {
            SegmentCollectionView recyclerView =
                    (SegmentCollectionView) widget.getViewForAutomation();

            final int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition();
            final int lastItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition();
            final int index = ((RecyclerSegUI) widget).getSegmentModel().
                    toAdapterPosition(secIndex, rowIndex);
            // -1 means the section and row map to no row, and a first visible position of -1 that
            // no row is laid out (the list is hidden or has no size), so it can't scroll and no idle
            // state would come: nothing is read.
            if (index == -1 || firstItemPosition == -1) {
                AutomationHelper.finishStep(owner);
            } else if (index < firstItemPosition || index > lastItemPosition) {
                // Visible includes partly shown rows. Off-screen rows have no holder, so they must be
                // scrolled in before they can be read.
                // This listener reads the holder and ends the step once scrolling goes idle.
                recyclerView.addOnScrollListener(new ValueCaptureScrollListener(this,
                        recyclerView, index));
                recyclerView.smoothScrollToPosition(index);
            } else {
                SegAdapterBase.RowHolder checkHolder =
                        (SegAdapterBase.RowHolder) recyclerView.findViewHolderForAdapterPosition(index);
                // The holder is cast to RowHolder, whose rowValue field supplies the value that is
                // stored.
                result[0] = checkHolder.rowValue;
                AutomationHelper.finishStep(owner);
            }
        } else if (widget instanceof ClassicSegUI) {
            ClassicSegUI segWidget = (ClassicSegUI) widget;
            Vector sections = segWidget.getSectionData();
            // Both indices are checked against the sizes. For example, secIndex 3 with three
            // sections skips the read and leaves result[0] as it was, but the step still ends.
            if (sections.size() > secIndex) {
                SectionData.Section sec = (SectionData.Section) sections.get(secIndex);
                Vector rows = sec.getRows();
                if (rows.size() > rowIndex) {
                    RowData.Row row =
                            (RowData.Row) rows.get(rowIndex);
                    result[0] = row.getValue();
                }
            }
            AutomationHelper.finishStep(owner);
        } else if (widget instanceof CoverFlowSegUI) {
            final CoverFlowView coverFlowView =
                    (CoverFlowView) widget.getViewForAutomation();
            final CoverFlowSegUI coverWidget = (CoverFlowSegUI) widget;

            int targetPos = TouchInjector.findPosition(
                    ((CoverFlowSegUI) widget).getItemSections(),
                    secIndex, rowIndex);
            if (targetPos != -1) {
                // The pager is moved only when it is not already on the target; the delayed read
                // happens either way.
                if (coverFlowView.pager.getCurrentItem() != targetPos) {
                    coverFlowView.scrollToPosition(targetPos);
                }

                // Read the value sometime after reaching the target.
                KonyMain.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The value comes from the tag of the first child of the container's first
                        // child, cast to ItemHolder.
                        CoverFlowSegUI.ItemAdapter.ItemHolder holder = (CoverFlowSegUI.ItemAdapter.ItemHolder)
                                ((ViewGroup) coverWidget.getCarousel().getContainer().
                                        getChildAt(0)).getChildAt(0).getTag();
                        result[0] = holder.getItemValue();
                        AutomationHelper.finishStep(owner);
                    }
                }, 500);
            } else {
                AutomationHelper.finishStep(owner);
            }

        } else {
            // Other widget kinds leave result[0] untouched and only end the step.
            AutomationHelper.finishStep(owner);
        }
    }
}
