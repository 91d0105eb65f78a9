// Stand-in for Google Sceneform (com.google.ar.sceneform; not on Maven Central, its renderer needs a device): nodes only hold their values, nothing is drawn.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;

public class Node extends NodeParent {
    private NodeParent parent;
    private Vector3 localPosition = new Vector3(0f, 0f, 0f);
    /**
     * Starts null here; Sceneform starts at the identity rotation.
     */
    private Quaternion localRotation;
    private Vector3 localScale = new Vector3(1f, 1f, 1f);
    private Renderable renderable;

    public Node() {
    }

    public void setParent(NodeParent newParent) {
        if (parent != null) {
            parent.detach(this);
        }
        parent = newParent;
        if (newParent != null) {
            newParent.attach(this);
        }
    }

    public void setLocalPosition(Vector3 position) {
        localPosition = position;
    }

    public void setLocalRotation(Quaternion rotation) {
        localRotation = rotation;
    }

    public void setLocalScale(Vector3 scale) {
        localScale = scale;
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }
}
