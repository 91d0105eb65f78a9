/*
 * Base for view-holder tasks: the holder is cast to SegViewHolder, and subclasses supply execute,
 * cancel and a result.
 */
package app.automation;

import android.support.v7.widget.RecyclerView;

abstract class SegHolderTask {
    SegViewHolder holder;
    java.lang.Object result = null;

    public SegHolderTask(RecyclerView.ViewHolder viewHolder) {
        this.holder = (SegViewHolder) viewHolder;
    }

    abstract void execute(TaskContext context);

    abstract void cancel();
}
