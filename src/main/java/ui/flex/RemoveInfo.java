package ui.flex;

import android.support.v7.widget.RecyclerView;

/**
 * Animation info for a removed row; the holder must be a LuaViewHolder.
 */
public abstract class RemoveInfo extends ItemAnimInfo {
    public RemoveInfo(RecyclerView.ViewHolder holder) {
        super(holder);
    }
}
