package ui.flex;

import android.support.v7.widget.RecyclerView;

/**
 * A row being removed; started first.
 */
public abstract class RemoveInfo extends ItemAnimInfo {
    RemoveInfo(RecyclerView.ViewHolder holder) {
        super(holder);
    }
}
