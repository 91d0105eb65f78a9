package ui.flex;

import android.support.v7.widget.RecyclerView;

/**
 * One queued row animation step of a LuaItemAnimator: its row holder (always a LuaViewHolder),
 * the animator that runs it (set by the step once started) and how to start and cancel it.
 */
public abstract class ItemAnimInfo {
    LuaViewHolder holder;
    Object animator;

    ItemAnimInfo(RecyclerView.ViewHolder holder) {
        this.holder = (LuaViewHolder) holder;
    }

    /** Starts the step; the listener ends it (drops it from the running list and dispatches the finish). */
    abstract void startAnimation(AnimEndListener listener);

    abstract void cancel();
}
