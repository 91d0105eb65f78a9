package ui.flex;

import android.support.v7.widget.RecyclerView;

/**
 * A row being added (or changed); started after the pending removes and moves.
 */
public abstract class AddInfo extends ItemAnimInfo {
    AddInfo(RecyclerView.ViewHolder holder) {
        super(holder);
    }
}
