package app.automation;

import android.support.v7.widget.RecyclerView;

/**
 * Base for per-holder item animations; the constructor casts, so the holder must be a
 * RowAdapter.RowHolder.
 */
abstract class ItemAnimation {
    RowAdapter.RowHolder holder;
    Object payload = null;

    /**
     * Called to start the animation; the listener receives progress callbacks.
     */
    abstract void animate(BaseItemAnimator.AnimationListener listener);

    abstract void cancel();

    public ItemAnimation(RecyclerView.ViewHolder holder) {
        this.holder = (RowAdapter.RowHolder) holder;
    }

    public static abstract class AddItemAnimation extends ItemAnimation {
        public AddItemAnimation(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }

    public static abstract class RemoveItemAnimation extends ItemAnimation {
        public RemoveItemAnimation(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }

    public static abstract class ChangeItemAnimation extends ItemAnimation {
        public ChangeItemAnimation(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }
}
