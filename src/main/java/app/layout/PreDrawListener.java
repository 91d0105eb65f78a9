package app.layout;

import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;

import app.animation.FlexNativeView;

/**
 * Pre-draw hook that refreshes clipping and re-runs the pending layout pass before drawing.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private FlexNativeView owner;

    public PreDrawListener(FlexNativeView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreDraw() {

        boolean needClipped = owner.getClipChildren();

        owner.setClipBounds(needClipped);
        // inPreDraw reads false only while the layout call below runs.
        owner.inPreDraw = false;
        if(owner.scrollRequest == 1) {
            owner.scrollToStart(owner.scrollRequestIndex);
        }
        else if(owner.scrollRequest == 2) {
            owner.scrollToEnd(owner.scrollRequestIndex);
        }
        else if(owner.scrollRequest == 3) {
            owner.scrollToView(owner.scrollRequestView, owner.scrollRequestAnimated);
        } else if(owner.scrollRequest == 4) {
            owner.setContentOffset(owner.scrollRequestX, owner.scrollRequestY, owner.scrollRequestAnimated);
        } else {
            // With no request a container shows its start; a reversed one keeps the end that its
            // FlexContainer scrolls it to.
            if(!owner.isReverseLayout()) {
                owner.scrollToStart(owner.scrollRequestIndex);
            }
        }
        owner.inPreDraw = true;

        ViewTreeObserver vto = owner.getViewTreeObserver();
        // With event tracking on and a layout still pending, the listener stays registered and runs
        // every frame. Otherwise it removes itself and clears the request.
        if(!KonyMain.eventTrackingEnabled || !owner.isLayoutRequested()) {
            vto.removeOnPreDrawListener(this);
            this.owner.scrollRequest = 0;
        }
        // Returning true lets the current frame draw.
        return true;
    }

}
