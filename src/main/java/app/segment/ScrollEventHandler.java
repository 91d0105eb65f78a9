package app.segment;

// Scrolling events of a segment (scrollingEvents table): edge reached, pull and push to refresh.
public interface ScrollEventHandler {
    void onReachingBeginning();

    void onReachingEnd();

    void onPull();

    void onPush();

    boolean isOnReachingBeginningSet();

    boolean isOnReachingEndSet();

    boolean isPullToRefreshEnabled();

    boolean isPushToRefreshEnabled();

    void resetPendingEvent();
}
