package ui.flex;

import android.support.v7.widget.RecyclerView;

/**
 * Animation info for a moved row; the holder must be a LuaViewHolder.
 */
public abstract class MoveInfo extends ItemAnimInfo {
    public MoveInfo(RecyclerView.ViewHolder holder) {
        super(holder);
    }
}
