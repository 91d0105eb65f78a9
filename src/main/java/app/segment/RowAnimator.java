package app.segment;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

/**
 * The segment's item animator: rows added, changed or shown are reported to the script's
 * onRowDisplay callback (widget, event, {sectionIndex, rowIndex}, first visible row, last visible
 * row; event 0 add, 2 change, 3 display), and animateRows runs an animation definition on rows or
 * on widgets inside them.
 */
final class RowAnimator extends DefaultItemAnimator {
    private static final String sectionKey = "sectionIndex";
    private static final String rowKey = "rowIndex";
    private final LuaWidget widget;
    private final RecyclerView recyclerView;
    private final SegData state;
    private Object callback;

    RowAnimator(LuaWidget widget, RecyclerView recyclerView, SegData state) {
        this.widget = widget;
        this.recyclerView = recyclerView;
        this.state = state;
        setSupportsChangeAnimations(false);
    }

    /** The onRowDisplay callback (a Function), or null. */
    void setAnimationData(Object callback) {
        this.callback = callback;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        invokeCallback(holder, 0);
        return super.animateAdd(holder);
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
            int fromX, int fromY, int toX, int toY) {
        invokeCallback(newHolder, 2);
        return super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
    }

    /** A row coming into view: the callback hears of it, or else the row runs the animation table. */
    void animate(Object animationTable, Object animationOptions, SegAdapterBase.RowHolder holder, Object unused) {
        if (callback != null) {
            invokeCallback(holder, 3);
            return;
        }
        applyAnimation(animationTable, holder);
    }

    /** Runs {definition, config, callbacks} on the row's template widget. */
    static void applyAnimation(Object animationTable, SegAdapterBase.RowHolder holder) {
        if (!(animationTable instanceof LuaTable) || holder == null || holder.templateWidget == null) {
            return;
        }
        LuaTable table = (LuaTable) animationTable;
        holder.templateWidget.setAnimation(table.getTable("definition"), table.getTable("config"), table.getTable("callbacks"));
    }

    /**
     * animateRows: the "animation" entry {definition, config, callbacks} runs on every row holder
     * or widget of the list; the callbacks go with the first one only.
     */
    static void animate(Vector<Object> rows, LuaTable dataAndAnim) {
        Object animation = dataAndAnim.getTable("animation");
        if (!(animation instanceof LuaTable)) {
            return;
        }
        Object definition = ((LuaTable) animation).getTable("definition");
        if (definition == LuaNil.nil) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
        Object config = ((LuaTable) animation).getTable("config");
        Object callbacks = ((LuaTable) animation).getTable("callbacks");
        for (Object row : rows) {
            LuaWidget target = row instanceof SegAdapterBase.RowHolder ? ((SegAdapterBase.RowHolder) row).templateWidget
                    : row instanceof LuaWidget ? (LuaWidget) row : null;
            if (target != null) {
                target.setAnimation(definition, config, callbacks);
                callbacks = null;
            }
        }
    }

    private void invokeCallback(RecyclerView.ViewHolder holder, int event) {
        if (!(callback instanceof Function) || holder == null) {
            return;
        }
        LuaTable rowTable = toIndexTable(holder.getAdapterPosition());
        if (rowTable == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        LuaTable first = toIndexTable(manager.findFirstVisibleItemPosition());
        LuaTable last = toIndexTable(manager.findLastVisibleItemPosition());
        if (first == null || last == null) {
            return;
        }
        try {
            ((Function) callback).execute(new Object[]{widget, (double) event, rowTable, first, last});
        } catch (Exception e) {
            if (KonyMain.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    private LuaTable toIndexTable(int position) {
        int[] index = position != RecyclerView.NO_POSITION ? state.fromAdapterPosition(position) : null;
        if (index == null) {
            return null;
        }
        LuaTable table = new LuaTable();
        table.setTable(sectionKey, (double) index[0]);
        table.setTable(rowKey, (double) index[1]);
        return table;
    }
}
