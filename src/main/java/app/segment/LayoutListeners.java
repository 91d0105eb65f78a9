package app.segment;

// What a span layout (GridLayoutManager) reports to its owner.
public final class LayoutListeners {
    /**
     * Only holds the nested listener types and is never instantiated.
     */
    private LayoutListeners() {
    }

    // The scroll crossed a lower (onReachStart) or upper (onReachEnd) bound; axis 0 horizontal, 1 vertical.
    public interface ScrollReachListener {
        void onReachStart(int axis);

        void onReachEnd(int axis);
    }

    // An item was laid out at this adapter position.
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
