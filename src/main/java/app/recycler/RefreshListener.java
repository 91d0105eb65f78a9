package app.recycler;

// Hears the list's scroll events (ScrollEvents codes).
public interface RefreshListener {
    /**
     * event is one of the ScrollEvents codes.
     */
    void onScrollEvent(int event);
}
