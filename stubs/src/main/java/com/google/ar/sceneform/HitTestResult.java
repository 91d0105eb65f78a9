// Stand-in for Google Sceneform (com.google.ar.sceneform; not on Maven Central, its renderer needs a device): nodes only hold their values, nothing is drawn.
package com.google.ar.sceneform;

public class HitTestResult {
    private final Node node;

    public HitTestResult(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
