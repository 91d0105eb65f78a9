package ny0k;

/**
 * Told when a calendar's picker or popup closes without a chosen date (cancel or back key).
 */
public interface PopupCloseListener {
    /**
     * Takes no arguments because a close without a chosen date has nothing to report.
     */
    void onPopupClosed();
}
