/*
 * Single-method callback that a scroll update calls, implemented by the widget scroll updater.
 */
package app.layout;

public interface ScrollListener {
    public void onScroll();
}
