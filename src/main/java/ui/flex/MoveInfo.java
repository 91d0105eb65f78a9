package ui.flex;

import android.support.v7.widget.RecyclerView;

/**
 * A row moving to its new position; started after the pending removes.
 */
public abstract class MoveInfo extends ItemAnimInfo {
    MoveInfo(RecyclerView.ViewHolder holder) {
        super(holder);
    }
}
