/*
 * Static helpers that copy a transform value onto a widget's Android view. applyTransform checks
 * the value with isTransform. It either copies the TransformState's resulting scale, translation
 * and rotation onto the view or resets those properties to identity. If the widget has no view, it
 * returns before doing either.
 */
package app.animation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;

/** Checks on a keyframe's transform value, and putting a transform on a widget's view. */
public final class TransformUtil {
    private TransformUtil() {
    }

    /** A voltmx.ui.AnimationTransform (TransformState) rather than nil or another value. */
    static boolean isTransform(Object value) {
        return value instanceof TransformState;
    }

    /**
     * Shows a transform on the widget's view: the scale, translation and rotation it carries (an
     * animation's blended transform, or a script's once its matrix was worked out), and for a 3D
     * transform the x/y rotations and camera distance. Anything else resets the view.
     */
    public static void applyTransform(LuaWidget widget, Object transform) {
        View view = widget.getWidget();
        if (view == null) {
            return;
        }
        // The reset restores scale 1 and zero translation and rotation. Camera distance is not
        // reset.
        if (!isTransform(transform)) {
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            view.setRotation(0f);
            view.setRotationX(0f);
            view.setRotationY(0f);
            return;
        }
        TransformState state = (TransformState) transform;
        view.setScaleX(state.resultScaleX);
        view.setScaleY(state.resultScaleY);
        view.setTranslationX(state.resultTranslateX);
        view.setTranslationY(state.resultTranslateY);
        view.setRotation(state.resultRotation);
        // The x and y rotations are applied with their sign inverted, so rotationX 30 becomes -30.
        // A 2D state leaves the view's existing x and y rotation as they are.
        if (state.is3D) {
            view.setRotationX(-state.rotationX);
            view.setRotationY(-state.rotationY);
            // NaN means the view keeps its current camera distance.
            if (!Float.isNaN(state.cameraDistance)) {
                view.setCameraDistance(state.cameraDistance);
            }
        }
    }
}
