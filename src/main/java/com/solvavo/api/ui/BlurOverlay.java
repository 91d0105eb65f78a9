package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import app.animation.FlexNativeView;
import com.solvavo.android.KonyMain;

/**
 * Places a blurred snapshot view next to a target view or inside a container, keeping the z-order
 * layout in step with it.
 */
public final class BlurOverlay {

    private BlurView blurView = null;
    private View targetView = null;
    private ViewGroup parentView = null;
    private int zOrder = Integer.MAX_VALUE;

    /**
     * Clears the flag so the next onDraw takes a new snapshot; without this the blur shows only
     * once.
     */
    final void resetBlurState() {
        blurView.drawing = false;
    }

    final void layoutBlur(int l, int t, int r, int b) {
        blurView.layout(l, t, r, b);
    }

    final void attachToView(View targetView, float blurLevel, int zIndex) {
        zOrder = zIndex;
        ViewGroup parentView = (ViewGroup) targetView.getParent();
        if (blurView != null) {
            parentView.removeView(blurView);
        }
        blurView = new BlurView(KonyMain.getActContext());
        this.targetView = targetView;
        this.parentView = parentView;
        // The blur level is divided by 4; a level of 80 gives radius 20.
        blurView.setBlurRadius(blurLevel / 4);
        blurView.setBlurTarget(this.targetView);
        FlexNativeView.FlexLayoutParams params = new FlexNativeView.FlexLayoutParams(0, 0);
        params.zIndex = zOrder;
        blurView.setLayoutParams(params);
        // Inserted right after the target, so it draws above the target inside a plain ViewGroup.
        this.parentView.addView(blurView, parentView.indexOfChild(targetView) + 1);
        // forcing container layout to re-calculate z-order index
        if(this.parentView instanceof  FlexNativeView) {
            ((FlexNativeView) this.parentView).childOrderMap.clear();
        }
        this.targetView.forceLayout();
    }

    final void detachFromView() {
        if (blurView != null) {
            parentView.removeView(blurView);
            blurView = null;
            // forcing container layout to re-calculate z-order index
            if(parentView instanceof  FlexNativeView) {
                ((FlexNativeView) parentView).childOrderMap.clear();
            }
        }
    }

    /**
     * Every add here increments LuaForm.blurViewCount and every removal decrements it, so the
     * count follows the number of attached container blurs.
     */
    public final void attachToContainer(FlexNativeView container, float blurLevel) {
        if(blurView != null) {
            // Removes the old view from the container it was added to.
            container.removeView(blurView);
            LuaForm.blurViewCount--;
        }
        blurView = new BlurView(KonyMain.getActContext());
        blurView.setBlurRadius(blurLevel / 4);
        blurView.setBlurTarget(container);
        FlexNativeView.FlexLayoutParams params = new FlexNativeView.FlexLayoutParams(0, 0);
        params.zIndex = zOrder;
        blurView.setLayoutParams(params);
        container.addView(blurView);
        // forcing container layout to re-calculate z-order index
        container.childOrderMap.clear();
        LuaForm.blurViewCount++;
    }

    public final void detachFromContainer(FlexNativeView container) {
        if (blurView != null) {
            container.removeView(blurView);
            blurView = null;
            // forcing container layout to re-calculate z-order index
            container.childOrderMap.clear();
            LuaForm.blurViewCount--;
        }
    }

    public final BlurView getBlurView() {
        return blurView;
    }
}
