// Stand-in for Google Sceneform (com.google.ar.sceneform; not on Maven Central, its renderer needs a device): nodes only hold their values, nothing is drawn.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;

/** Fragment hosting the AR scene view; without ARCore the view has no session. */
public class ArFragment extends Fragment implements Scene.OnPeekTouchListener, Scene.OnUpdateListener {
    private ArSceneView arSceneView;
    private final TransformationSystem transformationSystem = new TransformationSystem();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arSceneView = new ArSceneView(requireContext());
        return arSceneView;
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    /**
     * Never called here; Sceneform's fragment calls it when it sets up the session.
     */
    protected Config getSessionConfiguration(Session session) {
        return new Config(session);
    }

    @Override
    public void onUpdate(FrameTime frameTime) {
    }

    @Override
    public void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
    }
}
