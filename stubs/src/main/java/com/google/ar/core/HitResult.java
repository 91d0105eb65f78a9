// Stand-in for Google ARCore (com.google.ar.core; its runtime needs a device and native libraries): no AR session here, objects only hold their values.
package com.google.ar.core;

public class HitResult {
    private final Trackable trackable;
    private final Pose hitPose;
    private final float distance;

    public HitResult(Trackable trackable, Pose hitPose, float distance) {
        this.trackable = trackable;
        this.hitPose = hitPose;
        this.distance = distance;
    }

    public Trackable getTrackable() {
        return trackable;
    }

    public Pose getHitPose() {
        return hitPose;
    }

    public float getDistance() {
        return distance;
    }
}
