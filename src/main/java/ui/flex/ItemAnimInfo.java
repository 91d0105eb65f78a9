package ui.flex;

import android.support.v7.widget.RecyclerView;

/**
 * Base for per-holder item animations; the constructor casts, so the holder must be a
 * LuaViewHolder.
 */
public abstract class ItemAnimInfo {
    LuaViewHolder holder;
    Object animator = null;

    /**
     * Called to start the animation; the listener receives progress callbacks.
     */
    abstract void startAnimation(AnimEndListener listener);

    abstract void cancel();

    public ItemAnimInfo(RecyclerView.ViewHolder holder) {
        // Any other holder type throws ClassCastException here, at construction.
        this.holder = (LuaViewHolder) holder;
    }
}
