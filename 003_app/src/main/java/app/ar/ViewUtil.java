package app.ar;

import android.os.Build;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;
import app.animation.TransformState;

public final class ViewUtil
{
  /**
   * Read once when the class loads; the camera distance is scaled by it to turn dp into pixels.
   */
  private static float density;
  
  public static void applyTransform(View paramView, TransformState paramViewTransform)
  {
    paramView.setScaleX(paramViewTransform.getScaleX());
    paramView.setScaleY(paramViewTransform.getScaleY());
    paramView.setTranslationX(paramViewTransform.getTranslateX());
    paramView.setTranslationY(paramViewTransform.getTranslateY());
    paramView.setRotation(paramViewTransform.getRotation());
    // In 3D mode the rotations are negated, and the Z rotation overrides the rotation set above.
    if (paramViewTransform.is3D)
    {
      paramView.setRotationX(-paramViewTransform.rotationX);
      paramView.setRotationY(-paramViewTransform.rotationY);
      paramView.setRotation(-paramViewTransform.rotationZ);
    }
    // setCameraDistance needs API 12; a NaN distance leaves the view's current value unchanged.
    if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB_MR1)
    {
      float f = paramViewTransform.cameraDistance;
      if (!Float.isNaN(f)) {
        paramView.setCameraDistance(f * density);
      }
    }
  }
  
  /**
   * Treats Java null and the script runtimes' nil, undefined and null singletons as absent.
   */
  public static boolean isPresent(Object paramObject)
  {
    return (paramObject != null) && (paramObject != LuaNil.nil) && (paramObject != JSUndefined.jsUndefined) && (paramObject != JSNull.jsNull);
  }
  
  public static void resetRotation(View paramView)
  {
    paramView.setRotationX(0.0F);
    paramView.setRotationY(0.0F);
    paramView.setRotation(0.0F);
  }
  
  public static void resetTranslationX(View paramView)
  {
    paramView.setTranslationX(0.0F);
  }
  
  /**
   * The pivot is a fraction of the measured size, so it should be set after measurement; 0.5, 0.5
   * gives the center.
   */
  public static void setPivot(View paramView, float paramFloat1, float paramFloat2)
  {
    paramView.setPivotX(paramFloat1 * paramView.getMeasuredWidth());
    paramView.setPivotY(paramFloat2 * paramView.getMeasuredHeight());
  }
  
  static
  {
    density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
  }
  
  public ViewUtil() {}
}
