package app.recycler;

// The refresh header/footer row: whether pull (header) and push (footer) to refresh are on.
public interface PullRefreshConfig {
    /**
     * A header row answers for pull and a footer row for push.
     */
    boolean isPullToRefreshEnabled();

    boolean isPushToRefreshEnabled();
}
