/*
 * Forwards the BottomSheetBehavior state changes and slide offsets of a KonyBottomSheetDialog's
 * sheet to the listeners held in that dialog's package-private fields. Each listener field is read
 * when the event arrives, so replacing or clearing a listener takes effect on the next event.
 * KonyBottomSheetDialog.setContentView installs a new instance each time it is called.
 */
package com.solvavo.api.ui;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

final class BottomSheetCallbackAdapter extends BottomSheetBehavior.BottomSheetCallback {
    private KonyBottomSheetDialog owner;
    BottomSheetCallbackAdapter(KonyBottomSheetDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // States without a case here are ignored.
        switch (newState) {
            case BottomSheetBehavior.STATE_DRAGGING:
                if (this.owner.draggingListener != null) {
                    this.owner.draggingListener.onDragging();
                }
                break;
            case BottomSheetBehavior.STATE_SETTLING:
                if (this.owner.settlingListener != null) {
                    this.owner.settlingListener.onSettling();
                }
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                if (this.owner.expandedListener != null) {
                    this.owner.expandedListener.onExpanded();
                }
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                if (this.owner.collapsedListener != null) {
                    this.owner.collapsedListener.onCollapsed();
                }
                break;
            // Reaching the hidden state dismisses the dialog rather than calling a listener, and
            // the dismiss listener then runs through OnDismissHandler.
            case BottomSheetBehavior.STATE_HIDDEN:
                this.owner.dismiss();
                break;
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // The offset is passed through unchanged.
        if (this.owner.slideListener != null) {
            this.owner.slideListener.onSlide(slideOffset);
        }
    }
}
