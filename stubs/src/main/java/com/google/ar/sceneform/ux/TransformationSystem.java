// Stand-in for Google Sceneform (com.google.ar.sceneform; not on Maven Central, its renderer needs a device): nodes only hold their values, nothing is drawn.
package com.google.ar.sceneform.ux;

public class TransformationSystem {
}
