/*
 * Static helpers that copy an animation TransformState onto a View, reset its rotation or
 * translation, set a pivot from fractions of its measured size, and test whether a script value is
 * present.
 */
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
  private static float density;
  
  public static void applyTransform(View view, TransformState transform)
  {
    view.setScaleX(transform.getScaleX());
    view.setScaleY(transform.getScaleY());
    view.setTranslationX(transform.getTranslateX());
    view.setTranslationY(transform.getTranslateY());
    view.setRotation(transform.getRotation());
    // In 3D mode the rotations are negated, and rotationZ replaces the rotation set just above.
    if (transform.is3D)
    {
      view.setRotationX(-transform.rotationX);
      view.setRotationY(-transform.rotationY);
      view.setRotation(-transform.rotationZ);
    }
    if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB_MR1)
    {
      float f = transform.cameraDistance;
      if (!Float.isNaN(f)) {
        // A NaN distance leaves the camera unchanged; any other value is scaled by the screen
        // density, which is read once when the class loads.
        view.setCameraDistance(f * density);
      }
    }
  }
  
  public static boolean isPresent(Object obj)
  {
    // Java null and the nil, undefined and null sentinels of the script runtimes all count as
    // absent.
    return (obj != null) && (obj != LuaNil.nil) && (obj != JSUndefined.jsUndefined) && (obj != JSNull.jsNull);
  }
  
  public static void resetRotation(View view)
  {
    view.setRotationX(0.0F);
    view.setRotationY(0.0F);
    view.setRotation(0.0F);
  }
  
  public static void resetTranslationX(View view)
  {
    view.setTranslationX(0.0F);
  }
  
  public static void setPivot(View view, float pivotX, float pivotY)
  {
    // The pivot values are fractions of the measured size, so 0.5 and 0.5 on a 200 by 100 view
    // give 100 and 50; before measurement both are 0.
    view.setPivotX(pivotX * view.getMeasuredWidth());
    view.setPivotY(pivotY * view.getMeasuredHeight());
  }
  
  static
  {
    density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
  }
  
  public ViewUtil() {}
}
