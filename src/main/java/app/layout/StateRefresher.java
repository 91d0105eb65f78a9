/*
 * Single-method callback to notify that some state has changed.
 */
package app.layout;

public interface StateRefresher {
    public void onStateChanged();
}
