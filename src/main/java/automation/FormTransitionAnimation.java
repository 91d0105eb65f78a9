package automation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.solvavo.api.ui.FormLayout;

/**
 * A form transition that also moves the form's animated widget: prepare() is given the form's
 * container, the widget's view and the fraction of the container's height the widget starts from;
 * while the animation runs the view slides from there into its place. finish() puts it back.
 */
public class FormTransitionAnimation extends Animation {
    private View animatedView;
    private float startOffset;

    public void prepare(FormLayout container, View animatedView, float fraction) {
        this.animatedView = animatedView;
        this.startOffset = container != null ? container.getHeight() * fraction : 0;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (animatedView != null) {
            animatedView.setTranslationY(startOffset * (1 - interpolatedTime));
        }
    }

    public void finish() {
        if (animatedView != null) {
            animatedView.setTranslationY(0);
            animatedView = null;
        }
    }
}
