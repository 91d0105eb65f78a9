package app.recycler;

// Codes of the list's scroll events handed to a RefreshListener.
public final class ScrollEvents {
    /**
     * Codes start at 1, so 0 is never an event.
     */
    public static final int REACHED_BEGINNING = 1;
    public static final int REACHED_END = 2;
    public static final int TOUCH_END = 3;

    private ScrollEvents() {
    }
}
