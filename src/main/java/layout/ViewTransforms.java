package layout;

import android.os.Build;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

import app.animation.TransformState;

public final class ViewTransforms {
    
    // Display density of the screen
    private static float displayDensity = KonyMain.getAppContext().getResources().getDisplayMetrics().density;

    /*
     * Apply transform params to the view
     */
    public static void applyTransform(View view, TransformState transform) {
        // In 3D mode the axis rotations below replace the rotation set by the standard transforms.
        boolean is3d = transform.is3D;
        
        // Apply standard transforms
        view.setScaleX(transform.getScaleX());
        view.setScaleY(transform.getScaleY());
        view.setTranslationX(transform.getTranslateX());
        view.setTranslationY(transform.getTranslateY());
        view.setRotation(transform.getRotation());

        // Apply 3D transforms
        if (is3d) {
            // Rotation angles are negated before being applied to the view.
            view.setRotationX(-transform.rotationX);
            view.setRotationY(-transform.rotationY);
            view.setRotation(-transform.rotationZ);
        }
        
        // Camera distance is only applied on SDK level 12 and above.
        if(KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB_MR1){
            // Apply the camera distance
            float cameraDistance = transform.cameraDistance;
            // NaN means no camera distance was given, so the view keeps its current one.
            if (!Float.isNaN(cameraDistance)) {
                // Scaled by display density so the same value gives a similar perspective across
                // screen densities.
                view.setCameraDistance(cameraDistance * displayDensity);
            }
        }
        
    }

    /*
     * Set the view pivots for transformations
     */
    public static void setPivot(View view, float pivotX, float pivotY) {
        // Pivots are fractions of the measured size, so 0.5 puts the pivot at the center; the view
        // must be measured first.
        view.setPivotX(pivotX * view.getMeasuredWidth());
        view.setPivotY(pivotY * view.getMeasuredHeight());
    }
    
    /*
    * Return if the param is valid 
    */
    public static boolean isValid(Object obj) {
        // Null and the script-runtime nil, undefined and null values all count as invalid.
        if (obj == null || obj == LuaNil.nil || obj == JSUndefined.jsUndefined || obj == JSNull.jsNull) {
            return false;
        }

        return true;
    }
    
    //Resets the rotation on all axes
    public static void resetRotation(View view) {
        view.setRotationX(0.0F);
        view.setRotationY(0.0F);
        view.setRotation(0.0F);
    }
    
    //Resets the horizontal translation
    public static void resetTranslationX(View view) {
        view.setTranslationX(0.0F);
    }
}
