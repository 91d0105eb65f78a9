package app.recycler;

// A list with a pull-to-refresh header row and a push-to-refresh footer row.
public interface PullRefreshView {
    void setPullState(int pullState);

    void setPushState(int pushState);

    /**
     * These edge tests count the refresh rows when the list has them.
     */
    boolean isAtTop();

    boolean isAtBottom();
}
