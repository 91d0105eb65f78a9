/*
 * Static helpers that copy a TransformState onto a View's scale, translation, rotation and camera
 * distance, set pivots from fractions of measured size, and test whether a script value is
 * present.
 */
package automation;

import android.os.Build;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;
import app.animation.TransformState;

public final class ViewTransforms {
  private static float displayDensity;

  static {
    // Read once at class load; the camera distance is multiplied by it.
    displayDensity = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
  }

  public static void applyTransform(View view, TransformState state) {
    view.setScaleX(state.getScaleX());
    view.setScaleY(state.getScaleY());
    view.setTranslationX(state.getTranslateX());
    view.setTranslationY(state.getTranslateY());
    view.setRotation(state.getRotation());
    // 3D angles are negated, and rotationZ replaces the 2D rotation set just above.
    if (state.is3D) {
      view.setRotationX(-state.rotationX);
      view.setRotationY(-state.rotationY);
      view.setRotation(-state.rotationZ);
    }
    if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB_MR1
        && !Float.isNaN(state.cameraDistance)) {
      view.setCameraDistance(state.cameraDistance * displayDensity);
    }
  }

  public static void setPivot(View view, float pivotX, float pivotY) {
    // Fractions of measured size: 0.5 on a 200-pixel view gives pivot 100; before measurement the
    // result is 0.
    view.setPivotX(pivotX * view.getMeasuredWidth());
    view.setPivotY(pivotY * view.getMeasuredHeight());
  }

  public static boolean isPresent(Object obj) {
    // Lua nil, JS undefined and JS null count as absent, like Java null.
    return obj != null && obj != LuaNil.nil && obj != JSUndefined.jsUndefined
        && obj != JSNull.jsNull;
  }

  public static void resetRotation(View view) {
    view.setRotationX(0.0F);
    view.setRotationY(0.0F);
    view.setRotation(0.0F);
  }

  public static void resetTranslationX(View view) {
    view.setTranslationX(0);
  }
}
