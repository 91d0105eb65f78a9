package app.recycler;

// The refresh header/footer row, told when a pull or a push to refresh starts.
public interface PullRefreshHandler {
    /**
     * Called when a pull (header) or push (footer) to refresh starts.
     */
    void onPullToRefresh(int state);

    void onPushToRefresh(int state);
}
