package app.recycler;

// The pull-to-refresh gesture's state machine: 0 idle, 1 pulling; action 2 is the release.
public interface PullController {
    int getState();

    /**
     * x and y are the touch point; action 2 ends the pull.
     */
    void onAction(int action, int x, int y);
}
