/*
 * Static helpers that apply a TransformState to a View's scale, translation, rotation and camera
 * distance, set pivots as fractions of the measured size, and reset rotation or translation.
 * isPresent treats the script VM's null-like singletons as absent.
 */
package app.anchor;

import android.os.Build;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

import app.animation.TransformState;

public final class TransformUtils {
    /**
     * Density is read once at class load and converts the camera distance to pixels.
     */
    private static float density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;

    public static void applyTransform(View view, TransformState transform) {
        view.setScaleX(transform.getScaleX());
        view.setScaleY(transform.getScaleY());
        view.setTranslationX(transform.getTranslateX());
        view.setTranslationY(transform.getTranslateY());
        view.setRotation(transform.getRotation());

        // In 3D mode the Z rotation replaces the 2D rotation set above, and all three axes are
        // negated.
        if (transform.is3D) {
            view.setRotationX(-transform.rotationX);
            view.setRotationY(-transform.rotationY);
            view.setRotation(-transform.rotationZ);
        }

        // View.setCameraDistance exists only from API level 12.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // NaN marks an unset distance, leaving the view's current one.
            if (!Float.isNaN(transform.cameraDistance)) {
                view.setCameraDistance(transform.cameraDistance * density);
            }
        }
    }

    /**
     * Fractions of measured size, so 0.5 centres the pivot; before measurement both pivots become
     * 0.
     */
    public static void setPivot(View view, float x, float y) {
        view.setPivotX(x * view.getMeasuredWidth());
        view.setPivotY(y * view.getMeasuredHeight());
    }

    public static boolean isPresent(Object value) {
        if (value == null || value == LuaNil.nil || value == JSUndefined.jsUndefined
                || value == JSNull.jsNull) {
            return false;
        }
        return true;
    }

    public static void resetRotation(View view) {
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
    }

    public static void resetTranslation(View view) {
        view.setTranslationX(0);
        view.setTranslationY(0);
    }
}
