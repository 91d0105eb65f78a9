/*
 * Static helpers that copy a transform state onto a view, set a pivot from fractions of the
 * measured size, test whether a script value is present, and zero all rotations.
 */
package app.layout;

import android.os.Build;
import android.view.View;

import app.animation.TransformState;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public final class ViewTransformUtil {

    private static float density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;

    public static void applyTransform(View v, TransformState t) {
        v.setScaleX(t.getScaleX());
        v.setScaleY(t.getScaleY());
        v.setTranslationX(t.getTranslateX());
        v.setTranslationY(t.getTranslateY());
        v.setRotation(t.getRotation());
        // For 3D, the rotations are negated, and rotationZ replaces the 2D rotation set just
        // above.
        if(t.is3D) {
            v.setRotationX(-t.rotationX);
            v.setRotationY(-t.rotationY);
            v.setRotation(-t.rotationZ);
        }
        // Camera distance is scaled by display density: 1000 at density 2 gives 2000. NaN leaves
        // it unchanged.
        if(KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB_MR1 && !Float.isNaN(t.cameraDistance)) {
            v.setCameraDistance(t.cameraDistance * density);
        }
    }

    public static void setPivot(View v, float x, float y) {
        // The arguments are fractions, not pixels: 0.5 on a 200-wide view puts the pivot at 100,
        // and an unmeasured view gives 0.
        v.setPivotX(x * v.getMeasuredWidth());
        v.setPivotY(y * v.getMeasuredHeight());
    }

    public static boolean hasValue(Object o) {
        // Null and the Lua nil, JS undefined and JS null sentinels all count as no value.
        return o != null && o != LuaNil.nil && o != JSUndefined.jsUndefined && o != JSNull.jsNull;
    }

    public static void resetRotation(View v) {
        v.setRotationX(0);
        v.setRotationY(0);
        v.setRotation(0);
    }

}
