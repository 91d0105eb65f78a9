package ui.flex;

import android.support.v7.widget.RecyclerView;

/**
 * Animation info for an added row; the holder must be a LuaViewHolder.
 */
public abstract class AddInfo extends ItemAnimInfo {
    public AddInfo(RecyclerView.ViewHolder holder) {
        super(holder);
    }
}
