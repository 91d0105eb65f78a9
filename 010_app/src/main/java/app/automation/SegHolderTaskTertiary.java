/*
 * Abstract SegHolderTask subtype that adds no members and only forwards the holder.
 */
package app.automation;

import android.support.v7.widget.RecyclerView;

public abstract class SegHolderTaskTertiary extends SegHolderTask {

    public SegHolderTaskTertiary(RecyclerView.ViewHolder viewHolder) {
        super(viewHolder);
    }
}
