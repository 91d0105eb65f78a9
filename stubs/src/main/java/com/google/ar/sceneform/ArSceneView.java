// Stand-in for Google Sceneform (com.google.ar.sceneform; not on Maven Central, its renderer needs a device): nodes only hold their values, nothing is drawn.
package com.google.ar.sceneform;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;

/** The camera view. No ARCore session can be made here, so getSession and getArFrame return null. */
public class ArSceneView extends FrameLayout {
    private final Scene scene = new Scene();

    public ArSceneView(Context context) {
        super(context);
    }

    public Scene getScene() {
        return scene;
    }

    public Session getSession() {
        return null;
    }

    public Frame getArFrame() {
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nodes are never hit-tested here, unlike Sceneform.
        scene.dispatchTouchEvent(event);
        return true;
    }
}
