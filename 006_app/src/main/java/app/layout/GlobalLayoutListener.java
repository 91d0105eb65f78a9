/*
 * While the owner has a scroll listener and an updater, each global layout reports scroll
 * positions, stores the recomputed scroll offset and posts a task that reports again and
 * unregisters the owner's listener after 100 ms. With no scroll view, it only unregisters that
 * listener.
 */
package app.layout;

import android.view.ViewTreeObserver;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final FlexItemHost owner;

    GlobalLayoutListener(FlexItemHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        if(!owner.hasScrollListener || owner.scrollUpdater == null) return;
        if(owner.scrollView == null) {
            if(owner.rootView != null && owner.rootView.getViewTreeObserver().isAlive()) {
                owner.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(owner.globalLayoutListener);
            }
            return;
        }
        owner.scrollUpdater.onScroll();
        owner.scrollOffset = this.owner.calculateScrollOffset();

        // A zero or negative offset also posts a settle task, which resets the stored offset to 0.
        if(owner.scrollOffset <= 0) {
           owner.scrollView.postDelayed(new ScrollSettleTask(this), 100L);
        }

        owner.scrollView.postDelayed(new ScrollEndTask(this), 100L);
    }

}
