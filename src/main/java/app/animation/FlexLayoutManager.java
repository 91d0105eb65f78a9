package app.animation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView layout manager whose items FlexLayoutEngine places like a flex container's
 * children (placeItem, layoutScrolledItem): each item's flex params and unit, and the scroll offset.
 * No list of this generation lays its items out through it.
 */
public abstract class FlexLayoutManager extends RecyclerView.LayoutManager implements LayoutContainer {
    /** Set when an item scrolled in and got its view: the next pass settles the scroll. */
    public boolean scrollPending;

    /**
     * The flex params FlexLayoutEngine places the item at position by. The result is written to
     * their frame.
     */
    public abstract FlexNativeView.FlexLayoutParams getLayoutParamsAt(int position);

    /** The unit of the item's unit-less flex values. */
    public abstract long getItemSize(int position);

    /** Whether the item is measured as a view (its height comes from its content). */
    public abstract boolean isRemeasured(int position);

    /**
     * Together with getScrollY, the offset that scrolled items are placed against.
     */
    public abstract int getScrollX();

    public abstract int getScrollY();

    /** Redraws an item that has just been laid out. */
    public abstract void refreshView(View child);
}
