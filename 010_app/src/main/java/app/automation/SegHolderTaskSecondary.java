/*
 * Abstract SegHolderTask subtype that adds no members and only forwards the holder.
 */
package app.automation;

import android.support.v7.widget.RecyclerView;

public abstract class SegHolderTaskSecondary extends SegHolderTask {

    public SegHolderTaskSecondary(RecyclerView.ViewHolder viewHolder) {
        super(viewHolder);
    }
}
