// Stand-in for Google Sceneform (com.google.ar.sceneform; not on Maven Central, its renderer needs a device): nodes only hold their values, nothing is drawn.
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w;

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Rotation of angleDegrees around the given axis. */
    public static Quaternion axisAngle(Vector3 axis, float angleDegrees) {
        double half = Math.toRadians(angleDegrees) / 2.0;
        double len = Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        double s = len == 0 ? 0 : Math.sin(half) / len;
        return new Quaternion((float) (axis.x * s), (float) (axis.y * s), (float) (axis.z * s), (float) Math.cos(half));
    }
}
