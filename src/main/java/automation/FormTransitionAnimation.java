package automation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.solvavo.api.ui.FormLayout;

/**
 * A form transition that also moves the form's animated widget: prepare() is given the form's
 * container, the widget's view and the share (0..1) of the widget's own animation already done;
 * while the transition runs the view slides the rest of the way up into its place, from the
 * matching part of the container's height. finish() puts it in its place.
 */
public class FormTransitionAnimation extends Animation {
    private View animatedView;
    private float startOffset;

    public void prepare(FormLayout container, View animatedView, float fraction) {
        this.animatedView = animatedView;
        // Example: an 800 px container with fraction 0.25 starts the view 600 px below its place.
        // With no container there is no offset.
        this.startOffset = container != null ? container.getHeight() * (1 - fraction) : 0;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (animatedView != null) {
            // Goes from startOffset down to 0 as the (already interpolated) time runs from 0 to 1.
            animatedView.setTranslationY(startOffset * (1 - interpolatedTime));
        }
    }

    public void finish() {
        if (animatedView != null) {
            animatedView.setTranslationY(0);
            // Cleared, so any later frame of this animation leaves the view alone.
            animatedView = null;
        }
    }
}
