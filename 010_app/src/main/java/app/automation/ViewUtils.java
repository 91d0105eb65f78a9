/*
 * Static helpers that apply scale, translation, rotation, pivot and camera distance to views, plus
 * a check for null-like script values.
 */
package app.automation;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public final class ViewUtils
{
    private static float displayDensity;

    static {
        // Density is read once from the app context, so that context must exist when the class
        // loads.
        ViewUtils.displayDensity = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
    }

    public static void applyTransform(final View view, final ViewTransformState source) {
        view.setScaleX((float)source.getScaleX());
        view.setScaleY((float)source.getScaleY());
        view.setTranslationX((float)source.getTranslationX());
        view.setTranslationY((float)source.getTranslationY());
        view.setRotation((float)source.getRotation());
        // With 3D rotation, the negated rotationZ replaces the rotation set above.
        if (source.use3dRotation) {
        	view.setRotationX((float) -source.rotationX);
            view.setRotationY((float)-source.rotationY);
            view.setRotation((float)-source.rotationZ);
        }
        //this is the 3d transformation in which it Specifies the distance of the camera in front of a view
        if (KonyMain.mSDKVersion >= 12) {
            final float cDistance = source.cameraDistance;
            // NaN means no camera distance; other values are scaled by density, so 1000 at density
            // 2 gives 2000.
            if (!Float.isNaN(cDistance)) {
                view.setCameraDistance(cDistance * ViewUtils.displayDensity);
            }
        }
    }

    public static void setPivotFraction(final View view, final float px, final float py) {
        // Fractions of the measured size: 0.5 on a width of 200 puts the pivot at 100.
        view.setPivotX(view.getMeasuredWidth() * px);
        view.setPivotY(view.getMeasuredHeight() * py);
    }

    public static boolean isDefined(final Object value) {
        // Java null, Lua nil, JavaScript undefined and JavaScript null all count as undefined.
        return value != null && value != LuaNil.nil && value != JSUndefined.jsUndefined && value != JSNull.jsNull;
    }

    public static void resetRotation(final View target) 
    {
        target.setRotationX(0);
        target.setRotationY(0);
        target.setRotation(0);
      
    }
}
