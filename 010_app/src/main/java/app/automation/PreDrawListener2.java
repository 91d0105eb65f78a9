/*
 * Before a draw, applies the container's clip flag to its children and performs the pending scroll
 * request, then usually unregisters itself.
 */
package app.automation;

import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;

final class PreDrawListener2 implements ViewTreeObserver.OnPreDrawListener
{
    private Cleanable container;
    
    PreDrawListener2(final Cleanable container) {
        this.container = container;
    }
    
    public final boolean onPreDraw() {
        final boolean clipEdges = this.container.isClipEnabled();
        this.container.setClipRecursive(clipEdges);
        // preDrawing is false only while the scroll call below runs.
        this.container.preDrawing = false;
        // Request types 1 to 4 select index, edge, view or offset scrolling; with none of these,
        // scroll modes other than 1 and 3 scroll to scrollTarget by index.
        if (this.container.scrollRequestType == 1) {
            this.container.scrollToIndex(this.container.scrollTarget);
        }
        else if (this.container.scrollRequestType == 2) {
            this.container.scrollToEdge(this.container.scrollTarget);
        }
        else if (this.container.scrollRequestType == 3) {
            this.container.scrollToView(this.container.scrollTargetView, this.container.smoothScroll);
        }
        else if (this.container.scrollRequestType == 4) {
            this.container.scrollToOffset(this.container.scrollX, this.container.scrollY, this.container.smoothScroll);
        }
        else if (this.container.scrollMode != 1 && this.container.scrollMode != 3) {
            this.container.scrollToIndex(this.container.scrollTarget);
        }
        this.container.preDrawing = true;
        final ViewTreeObserver vto = this.container.getViewTreeObserver();
        // The listener stays registered only when event tracking is on and a layout is pending;
        // otherwise it removes itself and resets the pre-draw state.
        if (!KonyMain.eventTrackingEnabled || !this.container.layoutPending) {
            vto.removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener)this);
            Cleanable.resetPreDraw(this.container, 0);
        }
        // Returning true lets the draw continue.
        return true;
    }
}
