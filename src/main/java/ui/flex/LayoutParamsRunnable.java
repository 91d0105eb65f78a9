/*
 * When run, applies the PageView's stored layoutParams again, so changes made to that shared
 * object take effect.
 */
package ui.flex;

final class LayoutParamsRunnable implements Runnable {

    private PageView pageView;

    LayoutParamsRunnable(PageView pageView) {
        this.pageView = pageView;
    }

    public final void run() {
        pageView.setLayoutParams(pageView.layoutParams);
    }
}
