/*
 * Keeps the screen on while the window has focus and clears that flag when destroyed. On each
 * resume it registers a peek-touch listener on the Sceneform scene, which forwards touches that
 * land on no scene node to the ArRenderer passed to setRenderer.
 */
package app.ar;

import android.view.MotionEvent;
import android.view.WindowManager;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.ux.ArFragment;

public class ArRenderFragment extends ArFragment {

  private ArRenderer renderer = null;
  public void setRenderer(ArRenderer renderer) {
    this.renderer = renderer;
  }

  protected void onWindowFocusChanged(boolean hasFocus){
    if(hasFocus && getActivity() != null){
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    if(getActivity() != null){
    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  private Scene.OnPeekTouchListener touchListener = new Scene.OnPeekTouchListener() {
    @Override
    public void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
      // Touches that hit a node are left to Sceneform, so only touches on empty space reach the
      // renderer's gesture bindings; setRenderer must have been called before the first such
      // touch.
      if(hitTestResult.getNode() == null) {
        renderer.dispatchTouch(motionEvent);
      }
    }
  };
 @Override
  public void onResume() {
    super.onResume();
    getArSceneView().getScene().addOnPeekTouchListener(touchListener);
  }
}
