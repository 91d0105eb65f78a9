package ui.flex;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * A segment row's view holder: the row's template widget (which runs the row animations), the
 * add/change/remove animation tables the script gave for this row, the row's animation state
 * (0 add, 2 change, 3 animateRow, 5 group animation) and its cached {section,row} table.
 */
public class LuaViewHolder extends RecyclerView.ViewHolder {
    public LuaWidget animation;
    /**
     * Each table stays null until one is set for the row.
     */
    public LuaTable addTable;
    public LuaTable changeTable;
    public LuaTable removeTable;
    public LuaTable cachedTable;
    /**
     * Starts at 0, which is the add state.
     */
    public int animationState;

    public LuaViewHolder(View itemView) {
        super(itemView);
    }
}
