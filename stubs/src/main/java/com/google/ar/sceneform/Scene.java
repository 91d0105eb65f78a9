// Stand-in for Google Sceneform (com.google.ar.sceneform; not on Maven Central, its renderer needs a device): nodes only hold their values, nothing is drawn.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {
    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    /**
     * No update listeners can be added, so none is ever called.
     */
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final List<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        peekTouchListeners.add(listener);
    }

    /** Hands a touch that hit no node to the peek listeners. */
    void dispatchTouchEvent(MotionEvent event) {
        for (OnPeekTouchListener listener : new ArrayList<>(peekTouchListeners)) {
            listener.onPeekTouch(new HitTestResult(null), event);
        }
    }
}
