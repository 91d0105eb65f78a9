package app.segment;

// Scrolling events of a segment (scrollingEvents table): edge reached, pull and push to refresh.
public interface ScrollEventHandler {
    void onReachingBeginning();

    void onReachingEnd();

    void onPull();

    void onPush();

    boolean isHeadersChanged();

    boolean isDragFlag();

    /**
     * Read by RefreshLayout. A header row needs pull enabled and a footer row needs push enabled.
     */
    boolean isPullToRefreshEnabled();

    boolean isPushToRefreshEnabled();

    void resetPendingEvent();
}
