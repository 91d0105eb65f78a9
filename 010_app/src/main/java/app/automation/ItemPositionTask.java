package app.automation;

import app.segment.RecyclerSegUI;
import app.recycler.SegmentCollectionView;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Fetches a row's data by index, scrolling it into view when needed. For RecyclerWidget and
 * PagerWidget, completion may be signalled later from a listener or a delayed task rather than
 * here.
 */
final class ItemPositionTask implements Runnable {
    final AutomationDriver owner;
    private LuaTable indexTable;
    private LuaWidget widget;
    final Object[] output;

    ItemPositionTask(AutomationDriver owner, LuaTable indexTable, LuaWidget widget, Object[] output) {
        this.owner = owner;
        this.indexTable = indexTable;
        this.widget = widget;
        this.output = output;
    }

    @Override
    public final void run() {
        int primary = 0;
        int secondary;

        // One entry is a row index; two entries are section and row.
        Vector entries = this.indexTable.list;
        // An empty table goes to the else branch and throws.
        if (entries.size() == 1) {
            secondary = ((Double) entries.get(0)).intValue();
        } else {
            primary = ((Double) entries.get(0)).intValue();
            secondary = ((Double) entries.get(1)).intValue();
        }

        if (this.widget instanceof RecyclerSegUI) {
            final SegmentCollectionView rv = (SegmentCollectionView) this.widget.getViewForAutomation();
            LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
            int firstVis = layoutManager.findFirstVisibleItemPosition();
            int lastVis = layoutManager.findLastVisibleItemPosition();

            RecyclerSegUI adapter = (RecyclerSegUI) this.widget;
            final int targetPos = adapter.getSectionAdapter().getFlatPosition(primary, secondary);
            // -1 means the section and row map to no row, and a first visible position of -1 that
            // no row is laid out (the list is hidden or has no size), so it can't scroll and no idle
            // state would come: nothing is read.
            if (targetPos == -1 || firstVis == -1) {
                this.owner.actionDone = true;
            } else if (targetPos < firstVis || targetPos > lastVis) {
                // A row outside the visible range has no view holder yet, so it is read only after the
                // scroll goes idle.
                // The listener is added before scrolling starts so the idle state that ends the
                // scroll is not missed.
                rv.addOnScrollListener(new ScrollIdleListener(this, rv, targetPos));
                rv.smoothScrollToPosition(targetPos);
            } else {
                RowViewHolder holder = (RowViewHolder) rv.findViewHolderForAdapterPosition(targetPos);
                this.output[0] = holder.rowData;
                this.owner.actionDone = true;
            }
        } else if (this.widget instanceof ListWidget) {
            ListWidget lw = (ListWidget) this.widget;
            Vector<ListSection> sections = lw.getSections();
            // An index out of range leaves output[0] null instead of failing.
            if (sections.size() > primary) {
                ListSection section = sections.get(primary);
                Vector<ListRow> rows = section.getRows();
                if (rows.size() > secondary) {
                    ListRow row = rows.get(secondary);
                    this.output[0] = row.getData();
                }
            }
            this.owner.actionDone = true;
        } else if (this.widget instanceof PagerWidget) {
            PagerView pager = (PagerView) this.widget.getViewForAutomation();
            PagerWidget pw = (PagerWidget) this.widget;
            int flatIdx = AutomationUtil.computeFlatIndex(pw.getPageSections(), primary, secondary);
            if (flatIdx != -1) {
                if (pager.viewPager.getCurrentItem() != flatIdx) {
                    pager.scrollToPosition(flatIdx);
                }
                // Waits 500 ms for the page to settle before TagCaptureTask reads it.
                KonyMain.getMainHandler().postDelayed(new TagCaptureTask(this, pw), 500L);
            } else {
                this.owner.actionDone = true;
            }
        } else {
            this.owner.actionDone = true;
        }
    }
}
