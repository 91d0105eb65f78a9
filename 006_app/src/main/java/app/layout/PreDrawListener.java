package app.layout;

import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;

/**
 * Pre-draw hook that refreshes clipping and re-runs the pending layout pass before drawing.
 */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private FlexItemHost owner;

    PreDrawListener(FlexItemHost owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreDraw() {

        boolean needClipped = owner.isClipped();

        owner.updateClip(needClipped);
        // inPreDraw reads false only while the layout call below runs.
        owner.inPreDraw = false;
        if(owner.layoutMode == 1) {
            owner.layoutFromStart(owner.layoutArg);
        }
        else if(owner.layoutMode == 2) {
            owner.layoutFromEnd(owner.layoutArg);
        }
        else if(owner.layoutMode == 3) {
            owner.layoutWithOffset(owner.layoutOffset, owner.layoutExtra);
        } else if(owner.layoutMode == 4) {
            owner.layoutWithRange(owner.rangeStart, owner.rangeEnd, owner.layoutExtra);
        } else {
            // With no mode set, directions 1 and 3 are skipped here. ViewGroupWrapper.onLayout
            // handles those two.
            if(owner.flexDirection != 1 
            && owner.flexDirection != 3) {
                owner.layoutFromStart(owner.layoutArg);
            }
        }
        owner.inPreDraw = true;

        ViewTreeObserver vto = owner.getViewTreeObserver();
        // When the flag is set and the owner is animating, the listener stays registered and runs
        // every frame. Otherwise it removes itself and resets the pre-draw state.
        if(!KonyMain.eventTrackingEnabled || !owner.animating) {
            vto.removeOnPreDrawListener(this);
            this.owner.updatePreDrawState(0);
        }
        // Returning true lets the current frame draw.
        return true;
    }

}
